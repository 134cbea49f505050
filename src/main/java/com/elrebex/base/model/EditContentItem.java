/*
 * Stores one draft page with LitePal; saving and deleting both key the row on designId, so saving
 * a page again replaces its earlier row. EditContent saves and deletes each of its pages through
 * these methods.
 */
package com.elrebex.base.model;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * One page of a design being edited, stored locally: where its json, detect json, splice json,
 * images and thumb are.
 */
public class EditContentItem extends LitePalSupport {
    public long designId;
    public long typeTemplateId;
    public String jsonPath;
    public String detectJsonPath;
    public String spliceJsonPath;
    public String imageResRoot;
    public String thumbURI;

    public EditContentItem() {
    }

    /**
     * All paths and the thumb are stored as given.
     */
    public EditContentItem(long designId, long typeTemplateId, String jsonPath, String detectJsonPath, String spliceJsonPath, String imageResRoot, String thumbURI) {
        this.designId = designId;
        this.typeTemplateId = typeTemplateId;
        this.jsonPath = jsonPath;
        this.detectJsonPath = detectJsonPath;
        this.spliceJsonPath = spliceJsonPath;
        this.imageResRoot = imageResRoot;
        this.thumbURI = thumbURI;
    }

    public boolean saveToDB() {
        // Updates the row with this designId or inserts one if none exists; the result is
        // LitePal's success flag.
        return saveOrUpdate("designId=?", String.valueOf(designId));
    }

    public void deleteFromDB() {
        // Removes every row with this designId, whichever draft it was saved under.
        LitePal.deleteAll(EditContentItem.class, "designId=?", String.valueOf(designId));
    }
}
