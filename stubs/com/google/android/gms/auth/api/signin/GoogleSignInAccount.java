// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInAccount (not
// served here): the signed-in account (id, e-mail, name) and the scopes granted to the app. The
// last signed-in account is kept in the "google_sign_in" preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleSignInAccount {
    static final String PREFS = "google_sign_in";
    static final String EXTRA_ID = "googleSignInAccount.id";
    static final String EXTRA_EMAIL = "googleSignInAccount.email";
    static final String EXTRA_NAME = "googleSignInAccount.displayName";
    static final String EXTRA_SCOPES = "googleSignInAccount.scopes";

    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final Set<String> mGrantedScopes;

    public GoogleSignInAccount(String id, String email, String displayName, Set<String> grantedScopes) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mGrantedScopes = new LinkedHashSet<>(grantedScopes);
    }

    /** An account for an e-mail address: the id is derived from the address, the name is its local part. */
    public static GoogleSignInAccount forEmail(String email, Set<String> grantedScopes) {
        String id = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).toString();
        int at = email.indexOf('@');
        return new GoogleSignInAccount(id, email, at > 0 ? email.substring(0, at) : email, grantedScopes);
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Set<String> getGrantedScopes() {
        return Collections.unmodifiableSet(mGrantedScopes);
    }

    /** True when the scope (or, for a ".read" scope, its ".write" scope) was granted. */
    public boolean hasScope(String scope) {
        if (mGrantedScopes.contains(scope)) return true;
        return scope.endsWith(".read") && mGrantedScopes.contains(scope.substring(0, scope.length() - 5) + ".write");
    }

    /** This account with the given scopes granted as well. */
    public GoogleSignInAccount withScopes(Set<String> scopes) {
        Set<String> all = new LinkedHashSet<>(mGrantedScopes);
        all.addAll(scopes);
        return new GoogleSignInAccount(mId, mEmail, mDisplayName, all);
    }

    /** Writes the account into result data. */
    public void putInto(Intent intent) {
        intent.putExtra(EXTRA_ID, mId);
        intent.putExtra(EXTRA_EMAIL, mEmail);
        intent.putExtra(EXTRA_NAME, mDisplayName);
        intent.putExtra(EXTRA_SCOPES, mGrantedScopes.toArray(new String[0]));
    }

    /** The account in result data, or null. */
    public static GoogleSignInAccount fromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        String[] scopes = intent.getStringArrayExtra(EXTRA_SCOPES);
        return new GoogleSignInAccount(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_EMAIL),
                intent.getStringExtra(EXTRA_NAME), scopes == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(scopes)));
    }

    /** Keeps the account as the last signed-in account. */
    public void store(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("id", mId).putString("email", mEmail).putString("displayName", mDisplayName)
                .putStringSet("scopes", new HashSet<>(mGrantedScopes)).apply();
    }

    public static GoogleSignInAccount load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("displayName", null),
                prefs.getStringSet("scopes", new HashSet<String>()));
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + mEmail + ", scopes=" + mGrantedScopes + "}";
    }
}
