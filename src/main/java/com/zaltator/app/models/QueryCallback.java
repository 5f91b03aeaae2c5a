/*
 * Receives finished query results delivered by QueryHandlerBase's task callback.
 */
package com.zaltator.app.models;

public interface QueryCallback {
    public void onQueryResult(QueryResult result);
}
