/*
 * Base for background queries. doInBackground runs the subclass's doQuery on the first parameter
 * and wraps a non-null answer, together with the query's receipt, in a QueryResult. Context and
 * callback are held weakly. The pre- and post-execute hooks reach the callback only while both
 * references still resolve and the task is not cancelled.
 */
package com.zaltator.app.models;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.Logger;

import java.lang.ref.WeakReference;

public abstract class QueryTaskBase extends AsyncTask<QueryParam, Integer, QueryResult> {

    private WeakReference<Context> mContextWeakReference;
    private WeakReference<QueryTaskCallback> mTaskCallBackWeakReference;


    private QueryParam mQueryParam;

    public QueryTaskBase(Context context, QueryTaskCallback taskCallback) {
        mContextWeakReference = new WeakReference<>(context);
        mTaskCallBackWeakReference = new WeakReference<>(taskCallback);
    }

    private boolean isValid() {
        return AppUtils.isWeakPreferenceValid(mContextWeakReference) && AppUtils.isWeakPreferenceValid(mTaskCallBackWeakReference) && !isCancelled();
    }

    protected Context getContext(){
        return mContextWeakReference.get();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (isValid()) {
            mTaskCallBackWeakReference.get().onPreExecute();
        }
    }

    protected abstract Object doQuery(QueryParam queryParam);

    @Override
    protected QueryResult doInBackground(QueryParam... params) {
        // Only params[0] is used. A missing or null parameter, or a null answer from doQuery,
        // yields a null result.
        if (params.length > 0) {
            mQueryParam = params[0];
            if (mQueryParam != null) {
                Object dataList = doQuery(mQueryParam);
                if (dataList != null) {
                    Logger.d(" #### 进入3333");
                    return new QueryResult(mQueryParam.getReceipt(), dataList);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(QueryResult result) {
        // mQueryParam is set only in doInBackground, so a task given no parameter never calls
        // back. A null answer from doQuery with a valid parameter is still delivered as null.
        if (isValid() && mQueryParam != null) {
            mTaskCallBackWeakReference.get().onPostExecute(result);
        }
    }
}
