// Stand-in for org.litepal.FluentQuery of LitePal, which is not served: the chained query that
// LitePal.where/order start, with the calls the app makes.
package org.litepal;

import org.litepal.crud.DataHandler;

import java.util.List;

public class FluentQuery {
    private String[] mConditions;
    private String mOrderBy;
    private String mLimit;

    FluentQuery() {
    }

    /** A where clause with '?' placeholders followed by its arguments, e.g. ("userId=?", "7"). */
    public FluentQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    /** Sort order as SQL, e.g. "time desc". */
    public FluentQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    /** With isEager, List fields of other model classes are filled from their tables as well. */
    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return DataHandler.query(modelClass, mConditions, mOrderBy, mLimit, isEager);
    }
}
