package com.elrebex.base.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A collect entry (collect/v2/list): what was collected (type 1 image or video template, 2 works,
 * 3 H5 template; typeId its id) and its detail as the server sent it. Everything but the ids is
 * read from that detail.
 */
public class DesignCollectContent extends DesignContent {
    public long collectId;
    public int type;
    public long typeId;
    public JsonObject detail;

    private transient DesignContent detailContent;

    /**
     * The detail as a template or works; null when there is no detail.
     */
    public DesignContent detailToDesignContent() {
        if (detailContent == null && detail != null) {
            Class<? extends DesignContent> contentClass = 2 == type ? DesignWorksContent.class : DesignTemplateContent.class;
            detailContent = new Gson().fromJson(detail, contentClass);
        }
        return detailContent;
    }

    @Override
    public long getID() {
        return collectId;
    }

    @Override
    public long getConcreteID() {
        return typeId;
    }

    @Override
    public int getDesignType() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getDesignType() : 0;
    }

    @Override
    public String getName() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getName() : null;
    }

    @Override
    public void setName(String name) {
        DesignContent content = detailToDesignContent();
        if (content != null) {
            content.setName(name);
        }
    }

    @Override
    public String getPreviewImageURL() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getPreviewImageURL() : null;
    }

    @Override
    public int getWidth() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getHeight() : 0;
    }

    @Override
    public int getWidthMM() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getWidthMM() : 0;
    }

    @Override
    public int getHeightMM() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getHeightMM() : 0;
    }

    @Override
    public int getBleedMM() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getBleedMM() : 0;
    }

    @Override
    public int getSizeType() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getSizeType() : 0;
    }

    @Override
    public String getResDomain() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getResDomain() : null;
    }

    @Override
    public long getTemplateID() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getTemplateID() : 0;
    }

    @Override
    public long getUserID() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getUserID() : 0;
    }

    @Override
    public long getTeamID() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getTeamID() : 0;
    }

    @Override
    public boolean isVip() {
        DesignContent content = detailToDesignContent();
        return content != null && content.isVip();
    }

    @Override
    public boolean isBuy() {
        DesignContent content = detailToDesignContent();
        return content != null && content.isBuy();
    }

    @Override
    public boolean isCollect() {
        DesignContent content = detailToDesignContent();
        return content != null && content.isCollect();
    }

    @Override
    public void setCollect(boolean collect) {
        DesignContent content = detailToDesignContent();
        if (content != null) {
            content.setCollect(collect);
        }
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public int getEditState() {
        return 0;
    }

    @Override
    public void setEditState(int editState) {
    }

    @Override
    public List<? extends DesignContentItem> getItemList() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getItemList() : null;
    }
}
