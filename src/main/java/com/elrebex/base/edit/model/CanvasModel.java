/*
 * Loads, saves and queries a design page held as JSON. parseFromJsonFile reads the file as UTF-8
 * and passes the text to parseFromJson, which parses with the Gson from createGson and then strips
 * nulls left by unreadable elements; toJson and saveToJsonFile write back through the same Gson.
 * The image URI helpers walk the background's mask, texture, frame and effect layers, then each
 * element. getAdjustTransform works out how content moves when the canvas is resized.
 */
package com.elrebex.base.edit.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One design page as saved in its data.json: the logical canvas size, the background and the
 * elements. Image URIs are relative to the design folder ("images/…") or absolute URLs.
 */
public class CanvasModel {
    public String version = "1.0.1";
    public CanvasData data = null;

    public static class CanvasData {
        /**
         * Logical canvas size; getAdjustTransform returns null unless both values are positive.
         */
        public int width = 0;
        public int height = 0;
        public CanvasBackground background = null;
        public List<CanvasContent> contents = null;
        public String customData = null;
    }

    public static Gson createGson() {
        // Registers the reader and writer for CanvasContent, so List<CanvasContent> entries are
        // read as the subclass named by their type field and written with that subclass's fields.
        return new GsonBuilder()
                .registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser())
                .registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer())
                .create();
    }

    public static CanvasModel parseFromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        CanvasModel model;
        try {
            // Any parse failure, including malformed JSON, is printed and turned into null, so
            // callers have one failure value to check.
            model = createGson().fromJson(json, CanvasModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (model != null && model.data != null && model.data.contents != null) {
            // The Deserialiser returns null for an unknown type, which leaves holes in the lists;
            // removing them lets later loops call methods on every entry without null checks.
            removeNulls(model.data.contents);
        }
        return model;
    }

    private static void removeNulls(List<CanvasContent> contents) {
        Iterator<CanvasContent> it = contents.iterator();
        while (it.hasNext()) {
            CanvasContent c = it.next();
            if (c == null) {
                // Removing through the iterator avoids ConcurrentModificationException during the
                // walk; group members are cleaned recursively.
                it.remove();
            } else if (c instanceof CanvasGroupContent && ((CanvasGroupContent) c).members != null) {
                removeNulls(((CanvasGroupContent) c).members);
            }
        }
    }

    public static CanvasModel parseFromJsonFile(String path) {
        // A null path, a directory or a file that does not exist gives null without any attempt to
        // open it.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            char[] buf = new char[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; chunks are decoded as
            // UTF-8 as they are read.
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parseFromJson(sb.toString());
    }

    public String toJson() {
        return createGson().toJson(this);
    }

    public boolean saveToJsonFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Missing parent folders are created first so that opening the stream does not fail in a
        // new design folder; an existing file is overwritten.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(toJson());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The change that moves this canvas's content into a canvas of the new size, as the resize
     * dialog previews it: {scale, offsetX, offsetY}. With smart adaptation (1) the old content fits
     * inside, otherwise it covers the new canvas; alignMode places it on the free axis (100 centre,
     * 101 left or top, 102 right or bottom). Example: 1000×1000 into 2000×1000, fitted and centred,
     * gives {1, 500, 0}.
     */
    public float[] getAdjustTransform(int smartAdaptMode, int alignMode, int newWidth, int newHeight) {
        // Non-positive sizes return null, which also keeps the divisions below from producing
        // infinity or NaN.
        if (data == null || data.width <= 0 || data.height <= 0 || newWidth <= 0 || newHeight <= 0) {
            return null;
        }
        float scaleX = newWidth * 1f / data.width;
        float scaleY = newHeight * 1f / data.height;
        // Smart adaptation takes the smaller ratio so the old canvas fits; any other mode takes
        // the larger ratio so it covers. Example: covering 2000×1000 from 1000×1000 gives scale 2
        // and, centred, offsets {0, -500}.
        float scale = smartAdaptMode == 1 ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        // Any alignMode other than 101 or 102 centres. The factor applies to both axes, but an
        // axis that matches exactly has zero slack, so only the free axis moves.
        float position = alignMode == 101 ? 0f : (alignMode == 102 ? 1f : 0.5f);
        return new float[]{scale, (newWidth - data.width * scale) * position, (newHeight - data.height * scale) * position};
    }

    /**
     * Gathers URIs in this order: background mask, texture, frame, each effect layer's mask and
     * texture, then each element's own URIs. Duplicates are left in for getImageList to drop.
     */
    private List<String> collectImageUris() {
        List<String> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        CanvasBackground bg = data.background;
        if (bg != null) {
            CanvasPhotoContent.add(list, bg.maskURI);
            if (bg.texture != null) {
                CanvasPhotoContent.add(list, bg.texture.uri);
            }
            if (bg.frame != null) {
                CanvasPhotoContent.add(list, bg.frame.uri);
            }
            if (bg.effectLayers != null) {
                for (CanvasEffectLayer layer : bg.effectLayers) {
                    CanvasPhotoContent.add(list, layer.maskURI);
                    if (layer.texture != null) {
                        CanvasPhotoContent.add(list, layer.texture.uri);
                    }
                }
            }
        }
        if (data.contents != null) {
            for (CanvasContent content : data.contents) {
                // Relies on parseFromJson having removed null entries.
                content.collectImageUris(list);
            }
        }
        return list;
    }

    /**
     * The distinct image URIs that start with one of the prefixes (all of them when prefixes is
     * null or empty).
     */
    public List<String> getImageList(String[] prefixes) {
        List<String> result = new ArrayList<>();
        for (String uri : collectImageUris()) {
            boolean match = prefixes == null || prefixes.length == 0;
            if (!match) {
                for (String prefix : prefixes) {
                    if (prefix != null && uri.startsWith(prefix)) {
                        match = true;
                        break;
                    }
                }
            }
            // Keeps first-seen order; contains is a linear search, so the cost grows with the
            // square of the URI count.
            if (match && !result.contains(uri)) {
                result.add(uri);
            }
        }
        return result;
    }

    /**
     * Rewrites every image URI that starts with one of oldPrefixes to start with newPrefix.
     */
    public void replaceImagePrefix(String[] oldPrefixes, String newPrefix) {
        if (data == null || oldPrefixes == null) {
            return;
        }
        // Each prefix is applied to every URI before the next prefix, so a rewritten URI can match
        // a later prefix. Example: oldPrefixes {"a/", "b/"} with newPrefix "b/x/" turn "a/p" into
        // "b/x/p" and then into "b/x/x/p".
        for (String oldPrefix : oldPrefixes) {
            CanvasBackground bg = data.background;
            if (bg != null) {
                // replacePrefix leaves null URIs unchanged, and skips null or empty prefixes.
                bg.maskURI = CanvasContent.replacePrefix(bg.maskURI, oldPrefix, newPrefix);
                if (bg.texture != null) {
                    bg.texture.uri = CanvasContent.replacePrefix(bg.texture.uri, oldPrefix, newPrefix);
                }
                if (bg.frame != null) {
                    bg.frame.uri = CanvasContent.replacePrefix(bg.frame.uri, oldPrefix, newPrefix);
                }
                if (bg.effectLayers != null) {
                    for (CanvasEffectLayer layer : bg.effectLayers) {
                        layer.maskURI = CanvasContent.replacePrefix(layer.maskURI, oldPrefix, newPrefix);
                        if (layer.texture != null) {
                            layer.texture.uri = CanvasContent.replacePrefix(layer.texture.uri, oldPrefix, newPrefix);
                        }
                    }
                }
            }
            if (data.contents != null) {
                for (CanvasContent content : data.contents) {
                    content.replaceImagePrefix(oldPrefix, newPrefix);
                }
            }
        }
    }
}
