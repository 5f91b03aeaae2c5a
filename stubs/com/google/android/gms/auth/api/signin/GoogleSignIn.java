// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignIn (not served
// here): clients, the stored last signed-in account, results from the sign-in screen's data, and
// Fit permission checks / requests (the request opens SignInHubActivity's consent screen).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account of the last successful sign-in, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.load(context);
    }

    /** The signed-in account, or a failed task with an ApiException carrying the sign-in status. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = zzh.getSignInResultFromIntent(data);
        if (result.isSuccess() && result.getSignInAccount() != null) {
            return Tasks.forResult(result.getSignInAccount());
        }
        return Tasks.forException(new ApiException(result.getStatus()));
    }

    /** True when the account holds every scope the options need (false for no account). */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        if (account == null) {
            return false;
        }
        for (String scope : options.getScopes()) {
            if (!account.hasScope(scope)) {
                return false;
            }
        }
        return true;
    }

    /** Opens the consent screen for the options' scopes; its result comes back with requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        activity.startActivityForResult(SignInHubActivity.consentIntent(activity, account, options.getScopes()),
                requestCode);
    }

    /** The signed-in account, or an account without any scope when nobody signed in. */
    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        GoogleSignInAccount account = getLastSignedInAccount(context);
        if (account != null) {
            return account;
        }
        return new GoogleSignInAccount("<<default account>>", null, null, new java.util.HashSet<String>());
    }
}
