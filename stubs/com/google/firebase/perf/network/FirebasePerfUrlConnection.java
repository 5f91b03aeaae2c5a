// Stand-in for Firebase Performance's com.google.firebase.perf.network.FirebasePerfUrlConnection
// (no served artifact resolves here): no measuring; the connection / stream is returned as is.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection it is given. */
    public static Object instrument(Object connection) {
        return connection;
    }

    /** As URL.openStream(). */
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
