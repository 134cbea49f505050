// Stand-in for org.litepal.LitePal, the entry point of the LitePal ORM, which is not served. It
// keeps the calls the app makes over Android's own SQLite (see org.litepal.crud.DataHandler):
// the database is named, versioned and mapped by assets/litepal.xml and opened on first use.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.DataHandler;

import java.util.List;

public class LitePal {
    private LitePal() {
    }

    public static void initialize(Context context) {
        DataHandler.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        return DataHandler.query(modelClass, null, null, null, isEager);
    }

    /** Deletes the rows matching the conditions (all rows when none are given); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataHandler.deleteAll(modelClass, conditions);
    }

    /** Sets the given column values on the rows matching the conditions; returns how many. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return DataHandler.updateAll(modelClass, values, conditions);
    }
}
