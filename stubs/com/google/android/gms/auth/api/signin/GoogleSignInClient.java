// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInClient (not
// served here): hands out the intent of the sign-in screen (SignInHubActivity) and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    /** The intent to start for a result; the result data goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return SignInHubActivity.signInIntent(mContext, mOptions.getScopes());
    }

    public Task<Void> signOut() {
        GoogleSignInAccount.clear(mContext);
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }
}
