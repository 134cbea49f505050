/*
 * Holds an editor element's custom data and moves it to and from json with Gson. toJson writes all
 * three fields as they are; create reads customType and isSticky first, then decodes data into the
 * class that customType picks, so the type must be known before the data. A parse failure gives a
 * fresh empty object rather than a partly filled one.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The json an editor element keeps in its custom data: what kind of element it is (customType 1
 * photo effect sticker, 2 text effect, 3 colour sticker), whether it is a sticker, and the data of
 * that kind.
 */
public class EditElementCustomData {
    private int customType;
    private boolean isSticky;
    /**
     * After create this is a PhotoEffectInfo, TextEffectInfo or StickyInfo, or null when
     * customType is another value or data is not a json object.
     */
    private Object data;

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setSticky(boolean sticky) {
        isSticky = sticky;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toJson() {
        // Gson writes an Object field by its runtime class, so the fields of the held info object
        // appear under data.
        return new Gson().toJson(this);
    }

    /**
     * Reads an element's custom data; empty or unreadable json gives empty custom data.
     */
    public static EditElementCustomData create(String json) {
        EditElementCustomData customData = new EditElementCustomData();
        if (TextUtils.isEmpty(json)) {
            return customData;
        }
        try {
            // Throws when the text is not a json object, for example "[]" or "5"; the catch below
            // turns that into empty custom data.
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            Gson gson = new Gson();
            if (object.has("customType")) {
                customData.customType = object.get("customType").getAsInt();
            }
            if (object.has("isSticky")) {
                customData.isSticky = object.get("isSticky").getAsBoolean();
            }
            JsonElement dataElement = object.get("data");
            if (dataElement != null && dataElement.isJsonObject()) {
                // For example {"customType":2,"data":{"wordTemplateId":7}} gives a TextEffectInfo
                // with wordTemplateId 7, while customType 4 leaves data null.
                if (1 == customData.customType) {
                    customData.data = gson.fromJson(dataElement, PhotoEffectInfo.class);
                } else if (2 == customData.customType) {
                    customData.data = gson.fromJson(dataElement, TextEffectInfo.class);
                } else if (3 == customData.customType) {
                    customData.data = gson.fromJson(dataElement, StickyInfo.class);
                }
            }
        } catch (Exception e) {
            // Returns a new object rather than customData, so values read before the failure, such
            // as customType, are dropped.
            return new EditElementCustomData();
        }
        return customData;
    }

    public static class StickyInfo {
        private long stickyTagId;

        public long getStickyTagId() {
            return stickyTagId;
        }

        public void setStickyTagId(long stickyTagId) {
            this.stickyTagId = stickyTagId;
        }
    }

    /**
     * Adds no fields, so type 1 data also carries only a stickyTagId; it differs from type 3 data
     * only by its class.
     */
    public static class PhotoEffectInfo extends StickyInfo {
    }

    public static class TextEffectInfo {
        private long wordTemplateId;

        public long getWordTemplateId() {
            return wordTemplateId;
        }

        public void setWordTemplateId(long wordTemplateId) {
            this.wordTemplateId = wordTemplateId;
        }
    }
}
