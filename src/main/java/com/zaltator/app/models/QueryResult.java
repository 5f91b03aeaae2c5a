package com.zaltator.app.models;

/**
 * A query task's outcome, carrying the receipt of the QueryParam it answers.
 */
public class QueryResult {
    private final String receipt;
    private final Object result;

    public QueryResult(String receipt, Object result) {
        this.receipt = receipt;
        this.result = result;
    }

    public String getReceipt() {
        return receipt;
    }

    public Object getResult() {
        return result;
    }
}
