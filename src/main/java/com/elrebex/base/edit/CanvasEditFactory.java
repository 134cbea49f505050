/*
 * Keeps one process-wide instance that gives font file paths and copies a design's images into a
 * target folder. init must run first: it stores the application context and creates fonts/ and
 * fonts/min/ under the files folder; until then the font path methods return "". buildContent and
 * saveCanvasModel both gather image URIs and pass them to copyImages. copyImages copies local
 * files, downloads the others through DownloadHelper and answers once through the callback, with
 * the new relative URIs or with null.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide entry to the editor: creates edit managers, knows where fonts are kept and
 * copies designs and their images between folders.
 */
public class CanvasEditFactory {
    public interface CanvasResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Lazily created by the synchronized getInstance.
     */
    private static CanvasEditFactory instance = null;
    private Context context = null;
    private String typefaceDir = null;
    private String minTypefaceDir = null;

    public static synchronized CanvasEditFactory getInstance() {
        if (instance == null) {
            instance = new CanvasEditFactory();
        }
        return instance;
    }

    /**
     * Sets up the font folders under the app's files folder.
     */
    public void init(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // a screen's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        typefaceDir = this.context.getFilesDir().getAbsolutePath() + "/fonts/";
        minTypefaceDir = this.context.getFilesDir().getAbsolutePath() + "/fonts/min/";
        new File(typefaceDir).mkdirs();
        new File(minTypefaceDir).mkdirs();
    }

    public CanvasEditManager createEditManager(CanvasModel canvasModel, long userId, long designId, long pageId, String rootPath,
                                               String imageUrlPrefix, CanvasEditLayout editLayout, CanvasEditListener listener) {
        // Null when the model, the layout or the root path is missing.
        if (canvasModel == null || editLayout == null || TextUtils.isEmpty(rootPath)) {
            return null;
        }
        return new CanvasEditManager(editLayout.getContext(), canvasModel, userId, designId, pageId, rootPath, imageUrlPrefix, editLayout, listener);
    }

    private static String fileNameOf(String name) {
        // For a URL the name is the hex hash of the whole URL, "_", then the last segment without
        // its extension. A URL ending in "/Serif.otf" thus gives hash + "_Serif", and two URLs
        // with the same file name still differ. Other names are used as given.
        if (name.startsWith("http")) {
            int slash = name.lastIndexOf('/');
            String last = slash >= 0 ? name.substring(slash + 1) : name;
            int dot = last.lastIndexOf('.');
            return Integer.toHexString(name.hashCode()) + "_" + (dot > 0 ? last.substring(0, dot) : last);
        }
        return name;
    }

    public String getTypefacePath(String typeface) {
        if (typefaceDir == null || TextUtils.isEmpty(typeface)) {
            return "";
        }
        // ".ttf" is appended whatever the source file's extension was.
        return typefaceDir + fileNameOf(typeface) + ".ttf";
    }

    public String getMinTypefacePath(String typeface) {
        if (minTypefaceDir == null || TextUtils.isEmpty(typeface)) {
            return "";
        }
        return minTypefaceDir + fileNameOf(typeface) + ".ttf";
    }

    private static String findLocal(String uri, String... roots) {
        // An existing absolute path is used as is; otherwise each non-null root is tried in order
        // and the first existing file wins.
        if (uri.startsWith("/") && FileUtils.exists(uri)) {
            return uri;
        }
        for (String root : roots) {
            if (root != null && FileUtils.exists(root + uri)) {
                return root + uri;
            }
        }
        return null;
    }

    /**
     * Copies each image into targetDir/images/ (downloading from remoteRoot when not found
     * locally), then calls back with the relative URIs "images/…", or null when any copy failed.
     */
    private void copyImages(List<String> uris, String remoteRoot, String targetDir, String[] localRoots, CanvasResultCallback<List<String>> callback) {
        List<String> newUris = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        List<String> targets = new ArrayList<>();
        for (String uri : uris) {
            // The target keeps only the URI's last segment, so images with the same file name in
            // different folders share one target; after the first, the others find it existing.
            String name = "images/" + new File(uri).getName();
            String target = targetDir + name;
            newUris.add(name);
            // A target that already exists is not copied again but is still listed in the result.
            if (FileUtils.exists(target)) {
                continue;
            }
            String local = findLocal(uri, localRoots);
            if (local != null) {
                // The first failed copy answers null and stops the loop; files copied before it
                // stay.
                if (!FileUtils.copyFile(local, target)) {
                    callback.onResult(null);
                    return;
                }
            } else {
                // Relative URIs are downloaded from remoteRoot + uri; full URLs are used as given.
                urls.add(uri.startsWith("http") ? uri : remoteRoot + uri);
                targets.add(target);
            }
        }
        // When nothing needs downloading the callback runs at once, on the caller's thread;
        // otherwise it runs from the download's completion.
        if (urls.isEmpty()) {
            callback.onResult(newUris);
            return;
        }
        new File(targetDir + "images").mkdirs();
        DownloadHelper.downloadAll(urls, targets, new DownloadHelper.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onComplete(boolean success) {
                // A single failed download makes the whole result null.
                callback.onResult(success ? newUris : null);
            }
        });
    }

    /**
     * A copy of content whose images live in targetDir/images/.
     */
    public void buildContent(CanvasContent content, String rootPath, String userDesignPath, String designPath, String targetDir,
                             CanvasResultCallback<CanvasContent> callback) {
        if (content == null || TextUtils.isEmpty(targetDir)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        // The work is done on a clone, so the passed content keeps its original image URIs.
        final CanvasContent copy = content.clone();
        List<String> uris = new ArrayList<>();
        copy.collectImageUris(uris);
        new File(targetDir + "images").mkdirs();
        copyImages(uris, rootPath, targetDir, new String[]{designPath, rootPath, rootPath + userDesignPath}, newUris -> {
            if (newUris == null) {
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }
            for (int i = 0; i < uris.size(); i++) {
                String uri = uris.get(i);
                // dir is the URI without its file name; e.g. "a/b/c.png" gives "a/b/", and every
                // image under that prefix is rewritten to "images/".
                String dir = uri.substring(0, uri.length() - new File(uri).getName().length());
                copy.replaceImagePrefix(dir, "images/");
            }
            if (callback != null) {
                callback.onResult(copy);
            }
        });
    }

    /**
     * Brings the images of a saved works page into the edit folder of a page
     * (editDir/user/{userId}/design_new/{designId}/{pageId}/images/), from worksDir when present
     * or else from resDomain, then calls back with the model (null on failure). The caller
     * rewrites the image prefixes.
     */
    public void saveCanvasModel(CanvasModel canvasModel, String worksDir, long worksUserId, long teamId, long concreteId, long worksDesignId,
                                String resDomain, String editDir, long userId, long designId, long pageId, CanvasResultCallback<CanvasModel> callback) {
        if (canvasModel == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        String userPrefix = String.format("user/%s/design_new/%s/%s/", worksUserId, concreteId, worksDesignId);
        String teamPrefix = String.format("team/%s/works/%s/%s/", teamId, concreteId, worksDesignId);
        // The team prefix is passed only when teamId is non-zero.
        List<String> uris = canvasModel.getImageList(teamId != 0 ? new String[]{userPrefix, teamPrefix} : new String[]{userPrefix});
        // Each page gets its own target folder under editDir.
        String targetDir = editDir + String.format("user/%s/design_new/%s/%s/", userId, designId, pageId);
        new File(targetDir + "images").mkdirs();
        // A null resDomain makes relative URIs download from the URI as given.
        copyImages(uris, resDomain == null ? "" : resDomain, targetDir, new String[]{worksDir}, newUris -> {
            if (callback != null) {
                // The model is returned unchanged on success; its image prefixes are not rewritten
                // here.
                callback.onResult(newUris == null ? null : canvasModel);
            }
        });
    }
}
