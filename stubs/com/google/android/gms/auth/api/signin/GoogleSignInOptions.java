// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInOptions (not
// served here): the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.fitness.FitnessOptions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new LinkedHashSet<>(java.util.Arrays.asList("openid", "profile")));

    private final Set<String> mScopes;

    GoogleSignInOptions(Set<String> scopes) {
        mScopes = Collections.unmodifiableSet(scopes);
    }

    /**
     * Gives scope names as strings; the library's getScopes returns a list of Scope objects.
     */
    public Set<String> getScopes() {
        return mScopes;
    }

    public static final class Builder {
        private final Set<String> mScopes = new LinkedHashSet<>();

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            mScopes.addAll(options.getScopes());
        }

        public Builder requestEmail() {
            mScopes.add("email");
            return this;
        }

        public Builder requestId() {
            mScopes.add("openid");
            return this;
        }

        public Builder requestProfile() {
            mScopes.add("profile");
            return this;
        }

        public Builder addExtension(FitnessOptions extension) {
            mScopes.addAll(extension.getScopes());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(mScopes));
        }
    }
}
