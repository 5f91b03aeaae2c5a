// Stand-in for Google Play services' com.google.android.gms.tasks.Task (not served here): the
// outcome of a call; the stand-ins only hand out tasks that are already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws a RuntimeExecutionException wrapping the failure when the task failed. */
    public abstract TResult getResult();

    /** The result; throws the failure itself when it is of the given type. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();
}
