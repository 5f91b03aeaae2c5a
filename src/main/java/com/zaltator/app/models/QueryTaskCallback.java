package com.zaltator.app.models;

/**
 * Callback of a QueryTaskBase, called on the main thread.
 */
public abstract class QueryTaskCallback {

    public void onPreExecute() {
    }

    public abstract void onPostExecute(QueryResult result);
}
