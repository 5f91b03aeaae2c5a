// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes (not served here).
package com.google.android.gms.auth.api.signin;

/**
 * Unlike Google's class, this does not extend CommonStatusCodes.
 */
public final class GoogleSignInStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
