// Stand-in for Google sign-in's sign-in screen (com.google.android.gms.auth.api.signin.internal.
// SignInHubActivity; not served here): a plain screen built in code. In sign-in mode the user
// enters an e-mail address; the account for it (with the requested scopes) becomes the last
// signed-in account. In consent mode the user allows or denies the listed scopes for the current
// account. The result data carries the status and the account; leaving the screen cancels.
// Needs <activity android:name="com.google.android.gms.auth.api.signin.internal.SignInHubActivity"/>
// in the manifest.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_STATUS = "googleSignInStatus";
    static final String EXTRA_MODE = "signInHub.mode";
    static final String EXTRA_REQUESTED_SCOPES = "signInHub.scopes";
    static final String MODE_SIGN_IN = "signIn";
    static final String MODE_CONSENT = "consent";

    private EditText mEmailEdit;

    public static Intent signInIntent(Context context, Set<String> scopes) {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(EXTRA_MODE, MODE_SIGN_IN)
                .putExtra(EXTRA_REQUESTED_SCOPES, scopes.toArray(new String[0]));
    }

    public static Intent consentIntent(Context context, GoogleSignInAccount account, Set<String> scopes) {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(EXTRA_MODE, MODE_CONSENT)
                .putExtra(EXTRA_REQUESTED_SCOPES, scopes.toArray(new String[0]));
    }

    static GoogleSignInAccount accountFromIntent(Intent data) {
        return GoogleSignInAccount.fromIntent(data);
    }

    private Set<String> requestedScopes() {
        String[] scopes = getIntent().getStringArrayExtra(EXTRA_REQUESTED_SCOPES);
        return scopes == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(Arrays.asList(scopes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving the screen in any other way reports a cancelled sign-in
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(18f);
        layout.addView(title);

        final GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(this);
        Button ok = new Button(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (MODE_CONSENT.equals(getIntent().getStringExtra(EXTRA_MODE)) && current != null) {
            title.setText("Allow access for " + current.getEmail() + "?");
            TextView scopes = new TextView(this);
            scopes.setText(android.text.TextUtils.join("\n", requestedScopes()));
            layout.addView(scopes);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAccount(current.withScopes(requestedScopes()));
                }
            });
        } else {
            title.setText("Sign in");
            mEmailEdit = new EditText(this);
            mEmailEdit.setHint("E-mail");
            mEmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (current != null && current.getEmail() != null) {
                mEmailEdit.setText(current.getEmail());
            }
            layout.addView(mEmailEdit);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = mEmailEdit.getText().toString().trim();
                    // Any text that merely matches the e-mail pattern is signed in, with no
                    // password or server check, unlike the library's screen, which signs in a
                    // Google account the user holds.
                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        mEmailEdit.setError("E-mail");
                        return;
                    }
                    GoogleSignInAccount account = GoogleSignInAccount.forEmail(email, requestedScopes());
                    // The same account keeps the scopes it was granted before
                    if (current != null && current.getId().equals(account.getId())) {
                        account = current.withScopes(requestedScopes());
                    }
                    finishWithAccount(account);
                }
            });
        }
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void finishWithAccount(GoogleSignInAccount account) {
        account.store(this);
        Intent data = new Intent().putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SUCCESS);
        account.putInto(data);
        setResult(RESULT_OK, data);
        finish();
    }
}
