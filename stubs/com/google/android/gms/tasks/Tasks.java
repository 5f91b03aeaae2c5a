// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks (not served here):
// completed tasks from a result or an exception.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    /**
     * A null exception here makes a successful task with a null result, unlike the library, which
     * throws NullPointerException.
     */
    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult mResult;
        private final Exception mException;

        CompletedTask(TResult result, Exception exception) {
            mResult = result;
            mException = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return mException == null;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public TResult getResult() {
            if (mException != null) {
                throw new RuntimeExecutionException(mException);
            }
            return mResult;
        }

        @Override
        public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
            if (mException != null) {
                if (exceptionType.isInstance(mException)) {
                    throw exceptionType.cast(mException);
                }
                throw new RuntimeExecutionException(mException);
            }
            return mResult;
        }

        @Override
        public Exception getException() {
            return mException;
        }
    }
}
