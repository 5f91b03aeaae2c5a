package com.zaltator.app.models;

/**
 * What a query task runs on: the caller's receipt plus the query argument.
 */
public class QueryParam {
    private final String receipt;
    private final Object param;

    public QueryParam(String receipt, Object param) {
        this.receipt = receipt;
        this.param = param;
    }

    public String getReceipt() {
        return receipt;
    }

    public Object getParam() {
        return param;
    }
}
