// Stand-in for org.litepal.crud.LitePalSupport of LitePal, which is not served: the base class of
// the stored models, with the calls the app makes. The rows are kept by DataHandler.
package org.litepal.crud;

public class LitePalSupport {
    /** The row id of this model, 0 until it is saved or read from the database. */
    long baseObjId;

    /**
     * Updates every stored row that matches the conditions (a where clause with '?' and its
     * arguments) with this model's values, or saves it as a new row when none matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        return DataHandler.saveOrUpdate(this, conditions);
    }

    /** Deletes this model's row; returns the number of rows deleted (0 if it was never saved). */
    public int delete() {
        return DataHandler.delete(this);
    }
}
