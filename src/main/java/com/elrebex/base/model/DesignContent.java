package com.elrebex.base.model;

import java.util.List;

/**
 * A design as the lists, the preview and the editor see it: a template (DesignTemplateContent),
 * one of the user's works (DesignWorksContent) or a collected one of these
 * (DesignCollectContent). Design types: 1 image, 2 video, 3 H5.
 */
public abstract class DesignContent {
    public abstract long getID();

    /**
     * Id of the template or works itself; differs from getID() only for a collect entry.
     */
    public long getConcreteID() {
        return getID();
    }

    public abstract int getDesignType();

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getPreviewImageURL();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getWidthMM();

    public abstract int getHeightMM();

    public abstract int getBleedMM();

    public abstract int getSizeType();

    public abstract String getResDomain();

    public abstract long getTemplateID();

    public abstract long getUserID();

    public abstract long getTeamID();

    public abstract boolean isVip();

    public abstract boolean isBuy();

    public abstract boolean isCollect();

    public abstract void setCollect(boolean collect);

    public abstract boolean isLocal();

    public abstract int getEditState();

    public abstract void setEditState(int editState);

    public abstract List<? extends DesignContentItem> getItemList();
}
