// Stand-in for Google Fit's com.google.android.gms.fitness.FitnessOptions (not served here): the
// data types and access an app asks for, as the set of scopes a signed-in account must hold.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FitnessOptions {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> mScopes;

    private FitnessOptions(Set<String> scopes) {
        mScopes = Collections.unmodifiableSet(scopes);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The scopes these options need. */
    public Set<String> getScopes() {
        return mScopes;
    }

    public static final class Builder {
        private final Set<String> mScopes = new LinkedHashSet<>();

        Builder() {
        }

        /** Adds the read or write scope of the data type. */
        public Builder addDataType(DataType dataType, int access) {
            mScopes.add(dataType.getScope(access == ACCESS_WRITE));
            return this;
        }

        public Builder addDataType(DataType dataType) {
            return addDataType(dataType, ACCESS_READ);
        }

        public FitnessOptions build() {
            return new FitnessOptions(new LinkedHashSet<>(mScopes));
        }
    }
}
