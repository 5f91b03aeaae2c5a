// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage (no served artifact
// resolves here): a push message read from the extras of the intent the service is started with.
// Extras "gcm.notification.title" / "gcm.notification.body" make the notification, "from" the
// sender; other extras not starting with "google." or "gcm." are the data map.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TITLE = "gcm.notification.title";
    public static final String EXTRA_BODY = "gcm.notification.body";
    public static final String EXTRA_MESSAGE_ID = "google.message_id";

    private final Bundle mBundle;
    private Map<String, String> mData;
    private Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    static RemoteMessage fromIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return new RemoteMessage(extras == null ? new Bundle() : new Bundle(extras));
    }

    public String getFrom() {
        return mBundle.getString(EXTRA_FROM);
    }

    public String getMessageId() {
        return mBundle.getString(EXTRA_MESSAGE_ID);
    }

    public Map<String, String> getData() {
        if (mData == null) {
            Map<String, String> data = new HashMap<>();
            for (String key : mBundle.keySet()) {
                if (key.equals(EXTRA_FROM) || key.startsWith("google.") || key.startsWith("gcm.")) {
                    continue;
                }
                Object value = mBundle.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
            mData = data;
        }
        return mData;
    }

    /** The notification part, or null when the message has neither title nor body. */
    public Notification getNotification() {
        if (mNotification == null && (mBundle.containsKey(EXTRA_TITLE) || mBundle.containsKey(EXTRA_BODY))) {
            mNotification = new Notification(mBundle.getString(EXTRA_TITLE), mBundle.getString(EXTRA_BODY));
        }
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
