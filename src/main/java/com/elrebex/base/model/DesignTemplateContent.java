/*
 * Holds one template as the server sends it and serves it through the DesignContent getters, so
 * lists, preview and editor can treat it like a works. The flag fields stay as ints: the getters
 * turn any non-zero value into true, and setCollect writes back 1 or 0. Owner, team, local and
 * edit-state queries return fixed values because a template has none of these, and setEditState
 * stores nothing.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * A template (template/v2/detail and the template lists). Flags are 0/1 as the server sends them.
 */
public class DesignTemplateContent extends DesignContent {
    /**
     * Backs both getID() and getTemplateID(), so for a template the two ids are always equal.
     */
    public long templateId;
    public String name;
    public int designType;
    /** 1: its preview also lists recommended templates. */
    public int type;
    public String imgUrl;
    public String imgDomain;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public int sizeType;
    /**
     * Read through isVip(); any non-zero value, for example 2, counts as true, like the other 0/1
     * flags below.
     */
    public int isVipTemplate;
    public int isBuyTemplate;
    public int isCollect;
    public int isPassport;
    public int isSplice;
    public List<DesignTemplateItem> itemList;

    @Override
    public long getID() {
        return templateId;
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

    @Override
    public String getPreviewImageURL() {
        return imgUrl;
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

    /**
     * The resource domain of a template is its image domain.
     */
    @Override
    public String getResDomain() {
        return imgDomain;
    }

    @Override
    public long getTemplateID() {
        return templateId;
    }

    /**
     * A template has no owner or team here, so both ids are fixed at 0.
     */
    @Override
    public long getUserID() {
        return 0;
    }

    @Override
    public long getTeamID() {
        return 0;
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
        isCollect = collect ? 1 : 0;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public int getEditState() {
        return 0;
    }

    /**
     * The value is dropped, so getEditState keeps returning 0 for a template.
     */
    @Override
    public void setEditState(int editState) {
    }

    /**
     * Narrows the return type to DesignTemplateItem; this is null unless the server sent or code
     * set itemList.
     */
    @Override
    public List<DesignTemplateItem> getItemList() {
        return itemList;
    }
}
