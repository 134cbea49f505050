/*
 * Holds one user works, either parsed from the server or built from a local draft by
 * EditContent.toWorksContent, and serves it through DesignContent. As with templates, the int
 * flags become booleans (non-zero is true) and setCollect writes 1 or 0. Unlike a template it has
 * real owner and team ids, and isLocal and editState are mutable so draft lists can mark a draft
 * and its state.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * One of the user's works (userWorks/v2/detail and the works lists), or a local draft turned
 * into one (EditContent.toWorksContent). Times are epoch milliseconds, size is in bytes.
 */
public class DesignWorksContent extends DesignContent {
    /**
     * Returned by getID(); templateId keeps the template the works was made from, so getID() and
     * getTemplateID() usually hold different ids.
     */
    public long userWorksId;
    public long templateId;
    public long userId;
    public long teamId;
    public String name;
    public int designType;
    public String cover;
    public String imgDomain;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public int sizeType;
    public int isVipTemplate;
    public int isBuyTemplate;
    public int isCollect;
    /**
     * Both times are epoch milliseconds; for a local draft both hold the draft's single saved
     * time.
     */
    public long createdTimeMillis;
    public long updatedTimeMillis;
    public long size;
    /** 0 while sharing this works is held for review. */
    public int shareContr;
    public List<DesignWorksItem> itemList;
    /** Set for works that exist only as a local draft. */
    public boolean isLocal;
    /** State of the local draft: see EditContent.state. */
    public int editState;

    @Override
    public long getID() {
        return userWorksId;
    }

    @Override
    public int getDesignType() {
        return designType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gives the same cover url as getPreviewImageURL, for callers that hold the concrete type.
     */
    public String getCover() {
        return cover;
    }

    @Override
    public String getPreviewImageURL() {
        return cover;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidthMM() {
        return mmWidth;
    }

    @Override
    public int getHeightMM() {
        return mmHeight;
    }

    @Override
    public int getBleedMM() {
        return mmBleed;
    }

    @Override
    public int getSizeType() {
        return sizeType;
    }

    @Override
    public String getResDomain() {
        return imgDomain;
    }

    @Override
    public long getTemplateID() {
        return templateId;
    }

    @Override
    public long getUserID() {
        return userId;
    }

    @Override
    public long getTeamID() {
        return teamId;
    }

    @Override
    public boolean isVip() {
        return isVipTemplate != 0;
    }

    @Override
    public boolean isBuy() {
        return isBuyTemplate != 0;
    }

    @Override
    public boolean isCollect() {
        return isCollect != 0;
    }

    @Override
    public void setCollect(boolean collect) {
        // Stores the flag in the server's 0/1 form so isCollect() reads it back with the non-zero
        // test.
        isCollect = collect ? 1 : 0;
    }

    @Override
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Not part of DesignContent, so only code holding a DesignWorksContent can mark a works as
     * local.
     */
    public void setLocal(boolean local) {
        isLocal = local;
    }

    @Override
    public int getEditState() {
        return editState;
    }

    /**
     * Unlike the template version this keeps the value, so a later getEditState returns it;
     * toWorksContent fills it from the draft's state.
     */
    @Override
    public void setEditState(int editState) {
        this.editState = editState;
    }

    /**
     * Null unless itemList was set; toWorksContent always sets a list, possibly empty.
     */
    @Override
    public List<DesignWorksItem> getItemList() {
        return itemList;
    }
}
