/*
 * Stores a draft and its pages locally with LitePal and turns it into a works for display.
 * fromWorksContent finds a stored draft by user and works id; toWorksContent builds a
 * DesignWorksContent whose pages point at local files; updateState changes the state and can
 * persist it. saveToDB and deleteFromDB handle the pages first and then the draft row, matching
 * the draft on worksId and each page on its designId.
 */
package com.elrebex.base.model;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A design being edited, stored locally per user until it is uploaded.
 * state: 1 open in the editor (offered for restore after a crash), 2 saved locally,
 * 3 being uploaded, 4 uploaded (removed by DesignManager.clearExpiredContents).
 */
public class EditContent extends LitePalSupport {
    public long worksId;
    public long templateId;
    public long userId;
    public String name;
    public int sizeUnit;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public String resDomain;
    public boolean isVipTemplate;
    public boolean isBuyTemplate;
    public int state;
    public long time;
    public List<EditContentItem> itemList = new ArrayList<>();

    public EditContent() {
    }

    /**
     * The list is kept as the given reference, not copied, and time is stamped with the current
     * clock; state stays 0 until updateState sets it.
     */
    public EditContent(long worksId, long templateId, long userId, String name, int sizeUnit, int width, int height,
                       int mmWidth, int mmHeight, int mmBleed, String resDomain, boolean isVipTemplate, boolean isBuyTemplate,
                       List<EditContentItem> itemList) {
        this.worksId = worksId;
        this.templateId = templateId;
        this.userId = userId;
        this.name = name;
        this.sizeUnit = sizeUnit;
        this.width = width;
        this.height = height;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.mmBleed = mmBleed;
        this.resDomain = resDomain;
        this.isVipTemplate = isVipTemplate;
        this.isBuyTemplate = isBuyTemplate;
        this.itemList = itemList;
        this.time = System.currentTimeMillis();
    }

    /**
     * The stored draft of this user for the given works, or null when there is none.
     */
    public static EditContent fromWorksContent(long userId, DesignWorksContent worksContent) {
        if (worksContent == null) {
            return null;
        }
        // Ids go in as strings for the query placeholders; the eager flag loads the itemList pages
        // together with the draft.
        List<EditContent> list = LitePal.where("userId=? and worksId=?", String.valueOf(userId), String.valueOf(worksContent.getID()))
                .find(EditContent.class, true);
        // With several matching rows only the first is returned.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * The draft as a works for the works and draft lists; its pages point at the local files.
     */
    public DesignWorksContent toWorksContent() {
        DesignWorksContent worksContent = new DesignWorksContent();
        worksContent.userWorksId = worksId;
        worksContent.templateId = templateId;
        worksContent.userId = userId;
        worksContent.name = name;
        // A draft always becomes design type 1 (image), whatever template it came from.
        worksContent.designType = 1;
        worksContent.sizeType = sizeUnit;
        worksContent.width = width;
        worksContent.height = height;
        worksContent.mmWidth = mmWidth;
        worksContent.mmHeight = mmHeight;
        worksContent.mmBleed = mmBleed;
        worksContent.imgDomain = resDomain;
        worksContent.isVipTemplate = isVipTemplate ? 1 : 0;
        worksContent.isBuyTemplate = isBuyTemplate ? 1 : 0;
        // The draft's edit state and single saved time pass through: a draft saved at time T shows
        // created and updated both as T.
        worksContent.editState = state;
        worksContent.createdTimeMillis = time;
        worksContent.updatedTimeMillis = time;
        worksContent.itemList = new ArrayList<>();
        if (itemList != null) {
            for (EditContentItem item : itemList) {
                DesignWorksItem worksItem = new DesignWorksItem();
                worksItem.designId = item.designId;
                worksItem.typeTemplateId = item.typeTemplateId;
                // The page thumb stands in for the image url, and jsonPath points the works page
                // at the local json; every page takes the draft's width and height.
                worksItem.imgUrl = item.thumbURI;
                worksItem.jsonPath = item.jsonPath;
                worksItem.width = width;
                worksItem.height = height;
                worksContent.itemList.add(worksItem);
            }
            // The cover is the first page's thumb; with no pages the cover stays null.
            if (!itemList.isEmpty()) {
                worksContent.cover = itemList.get(0).thumbURI;
            }
        }
        return worksContent;
    }

    /**
     * With saveToDb false only the in-memory state changes; the stored row keeps its old state
     * until a later saveToDB.
     */
    public void updateState(int state, boolean saveToDb) {
        this.state = state;
        if (saveToDb) {
            saveToDB();
        }
    }

    /**
     * Stores the draft and its pages; a draft of the same works replaces the stored one.
     */
    public boolean saveToDB() {
        // Pages are stored first, each matched on its own designId, so saving again replaces their
        // rows instead of adding new ones.
        if (itemList != null) {
            for (EditContentItem item : itemList) {
                item.saveToDB();
            }
        }
        // Updates the stored row whose worksId matches, or inserts one when none does; the match
        // is on worksId alone, and the result is LitePal's success flag.
        return saveOrUpdate("worksId=?", String.valueOf(worksId));
    }

    public void deleteFromDB() {
        if (itemList != null) {
            for (EditContentItem item : itemList) {
                item.deleteFromDB();
            }
        }
        // Deletes every draft row with this worksId after its page rows are removed.
        LitePal.deleteAll(EditContent.class, "worksId=?", String.valueOf(worksId));
    }
}
