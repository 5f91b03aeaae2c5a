// Stand-in for LitePal's org.litepal.FluentQuery (library not served here): the query chain
// where / order / limit / offset, ended by find / findFirst / findLast / count.
package org.litepal;

import java.util.List;

public class FluentQuery {

    String[] mConditions;
    String mOrderBy;
    int mLimit = -1;
    int mOffset = -1;

    public FluentQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalDatabase.get().query(modelClass, mConditions, mOrderBy, mLimit, mOffset);
    }

    /** The first row in the chain's order (id order when none is given), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePalDatabase.get().query(modelClass, mConditions, mOrderBy, 1, mOffset);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last row of what find would return, or null. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return LitePalDatabase.get().count(modelClass, mConditions);
    }
}
