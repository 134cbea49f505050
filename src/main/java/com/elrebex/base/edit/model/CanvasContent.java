package com.elrebex.base.edit.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One element of a design page. type tells the concrete kind in the JSON: "photo", "text",
 * "svg", "mark" or "group". zorder orders the elements from bottom (low) to top.
 */
public class CanvasContent implements Cloneable {
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SVG = "svg";
    public static final String TYPE_MARK = "mark";
    public static final String TYPE_GROUP = "group";

    public String type = "";
    public String name = "";
    public String customData = "";
    public int zorder = 0;
    public float opacity = 1;
    public boolean locked = false;
    public CanvasTransform transform = new CanvasTransform();

    public CanvasContent() {
    }

    protected CanvasContent(String type) {
        this.type = type;
    }

    public static Class<? extends CanvasContent> classOfType(String type) {
        if (TYPE_PHOTO.equals(type)) {
            return CanvasPhotoContent.class;
        } else if (TYPE_TEXT.equals(type)) {
            return CanvasTextContent.class;
        } else if (TYPE_SVG.equals(type)) {
            return CanvasSvgContent.class;
        } else if (TYPE_MARK.equals(type)) {
            return CanvasMarkContent.class;
        } else if (TYPE_GROUP.equals(type)) {
            return CanvasGroupContent.class;
        }
        return null;
    }

    /**
     * Every image URI this content refers to, appended to list.
     */
    public void collectImageUris(List<String> list) {
    }

    /**
     * Replaces oldPrefix at the start of each image URI by newPrefix.
     */
    public void replaceImagePrefix(String oldPrefix, String newPrefix) {
    }

    protected static String replacePrefix(String uri, String oldPrefix, String newPrefix) {
        if (uri != null && oldPrefix != null && !oldPrefix.isEmpty() && uri.startsWith(oldPrefix)) {
            return newPrefix + uri.substring(oldPrefix.length());
        }
        return uri;
    }

    protected void copyBaseTo(CanvasContent c) {
        c.type = type;
        c.name = name;
        c.customData = customData;
        c.zorder = zorder;
        c.opacity = opacity;
        c.locked = locked;
        c.transform = transform == null ? new CanvasTransform() : transform.clone();
    }

    @Override
    public CanvasContent clone() {
        CanvasContent c = new CanvasContent();
        copyBaseTo(c);
        return c;
    }

    /**
     * Reads a content object as the subclass its "type" names; an unknown type is skipped (null).
     */
    public static class Deserialiser implements JsonDeserializer<CanvasContent> {
        @Override
        public CanvasContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement typeElement = object.get("type");
            Class<? extends CanvasContent> cls = classOfType(typeElement == null || typeElement.isJsonNull() ? null : typeElement.getAsString());
            if (cls == null) {
                return null;
            }
            return context.deserialize(json, cls);
        }
    }

    /**
     * Writes a content with all the fields of its concrete class.
     */
    public static class Serializer implements JsonSerializer<CanvasContent> {
        @Override
        public JsonElement serialize(CanvasContent src, Type typeOfSrc, JsonSerializationContext context) {
            if (src.getClass() == CanvasContent.class) {
                return new com.google.gson.Gson().toJsonTree(src);
            }
            return context.serialize(src, src.getClass());
        }
    }
}
