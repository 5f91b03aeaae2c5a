/*
 * Runs one query at a time on a background task that the subclass creates, and routes the result
 * to a QueryCallback. A new query first cancels a still-running task. onStop cancels without
 * interrupting and clears the callback, so late results are dropped.
 */
package com.zaltator.app.models;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltator.protocol.Logger;

public abstract class QueryHandlerBase<QParam> {
    protected Context mContext;
    protected QueryCallback mCallback;
    protected QueryTaskBase mAsyncTask;

    public QueryHandlerBase(Context context, QueryCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void onStop() {
        if (needsCancel()) {
            mAsyncTask.cancel(false);
            mAsyncTask = null;
        }
        mCallback = null;
    }

    public void onStart() {

    }


    /**
     * Reads mCallback at delivery time, so a result that arrives after onStop is silently
     * discarded.
     */
    protected final QueryTaskCallback mTaskCallback = new QueryTaskCallback() {
        @Override
        public void onPostExecute(QueryResult result) {
            if (mCallback != null) {
                Logger.d(" #### 进入4444");
                mCallback.onQueryResult(result);
            }
        }
    };

    public synchronized void query(String receipt, QParam param) {
        // Only a RUNNING task is cancelled, with interruption allowed. A PENDING task is not
        // cancelled; its reference is just replaced.
        if (needsCancel()) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }

        mAsyncTask = onCreateTask();
        if (mAsyncTask != null) {
            QueryParam queryParam = new QueryParam(receipt, param);
            mAsyncTask.execute(queryParam);
        }
    }

    private boolean needsCancel() {
        return mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    protected abstract QueryTaskBase onCreateTask();


}
