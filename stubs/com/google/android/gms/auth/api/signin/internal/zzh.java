// Stand-in for Google sign-in's internal class com.google.android.gms.auth.api.signin.internal.zzh
// (MainActivity imports it; not served here): reads the sign-in result from the data the
// sign-in screen returned. No data (the screen left without a result) counts as cancelled.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

public final class zzh {

    private zzh() {
    }

    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        int code = data.getIntExtra(SignInHubActivity.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED);
        GoogleSignInAccount account = SignInHubActivity.accountFromIntent(data);
        if (code == GoogleSignInStatusCodes.SUCCESS && account == null) {
            code = GoogleSignInStatusCodes.SIGN_IN_FAILED;
        }
        return new GoogleSignInResult(code == GoogleSignInStatusCodes.SUCCESS ? account : null, new Status(code));
    }
}
