/*
 * Prepares designs for export and saves them to the device gallery. Font helpers walk a canvas's
 * text content, including text nested in groups at any depth, to find typefaces whose .ttf file is
 * absent from the resource directory. They download the missing ones in one batch and later
 * re-apply fonts to live text elements once their files exist. The save methods first check
 * storage permissions and return after requesting them. They then fetch images through Glide or
 * files through DownloadHelper and report the outcome with a toast. A lazily created singleton
 * also holds a current design, a pending design and a current design id.
 */
package com.elrebex.base.manager;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DesignExporter
{
    private static DesignExporter instance;

    private DesignContent currentDesign = null;
    private DesignContent pendingDesign = null;
    /**
     * Stays -1 until setCurrentDesignId is called.
     */
    private long currentDesignId = -1;

    /**
     * Callback for downloadFonts. onProgress forwards download progress, and onFinished reports
     * the outcome along with the design serialized to JSON before any download started.
     */
    public interface ExportListener {
        void onProgress(float progress);
        void onFinished(boolean success, String designJson);
    }

    /**
     * Depth-first search that returns true at the first text item whose typeface is set but has no
     * local file. A type of "text" or "group" is relied on to match the concrete class for the
     * cast, and other types are ignored.
     */
    private static boolean hasMissingFont(List<CanvasContent> contents) {
        for (CanvasContent content : contents) {
            if ("text".equals(content.type)) {
                String font = ((CanvasTextContent) content).textTypeface;
                if (!TextUtils.isEmpty(font) && !isFontDownloaded(font)) {
                    return true;
                }
            } else if ("group".equals(content.type)) {
                if (hasMissingFont(((CanvasGroupContent) content).members)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends every text item, at any group depth, to out in document order. out is not cleared
     * first.
     */
    private static void collectTextContents(List<CanvasContent> contents, List<CanvasTextContent> out) {
        for (CanvasContent content : contents) {
            if ("text".equals(content.type)) {
                out.add((CanvasTextContent) content);
            } else if ("group".equals(content.type)) {
                collectTextContents(((CanvasGroupContent) content).members, out);
            }
        }
    }

    /**
     * Returns false for a null element, null content, or any type other than text or group. A text
     * element needs a download when its typeface is non-empty and its file is missing. A group
     * defers to hasMissingFont over its members.
     */
    public static boolean needsFontDownload(CanvasElement element) {
        if (element == null) {
            return false;
        }
        CanvasContent content = element.getContentData();
        if (content == null) {
            return false;
        }
        boolean flag = false;
        if (TextUtils.equals("text", content.type)) {
            String typeface = ((CanvasTextContent) content).textTypeface;
            if (!TextUtils.isEmpty(typeface) && !isFontDownloaded(typeface)) {
                flag = true;
            }
        } else if (TextUtils.equals("group", content.type)) {
            return hasMissingFont(((CanvasGroupContent) content).members);
        }
        return flag;
    }

    /**
     * An empty or null id counts as downloaded, so callers never try to fetch it. The id becomes a
     * file name by appending .ttf unless it already ends that way: "f1" becomes "f1.ttf" and
     * "f1.ttf" stays as it is. The check is whether that file exists under
     * StorageUtils.getResourceDir.
     */
    public static boolean isFontDownloaded(String fontId) {
        if (TextUtils.isEmpty(fontId)) {
            return true;
        }
        String fileName = fontId;
        if (!fileName.endsWith(".ttf")) {
            fileName = fileName + ".ttf";
        }
        String path = StorageUtils.getResourceDir(fileName);
        File file = new File(path);
        return file.exists();
    }

    /**
     * A null model ends at once with failure and an empty string. The JSON is taken before any
     * download, so it reflects the model as passed in. Null contents, or no missing fonts, end at
     * once with success and no progress calls.
     */
    public static void downloadFonts(CanvasModel canvasModel, String fontBaseUrl, ExportListener listener) {
        if (canvasModel == null) {
            listener.onFinished(false, "");
            return;
        }
        List<CanvasContent> contents = canvasModel.data.contents;
        String designJson = new Gson().toJson(canvasModel);
        if (contents == null) {
            listener.onFinished(true, designJson);
            return;
        }
        List<String> urls = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        List<CanvasTextContent> textContentList = new ArrayList<>();
        // Gathers text items from the top level and from first-level groups. Deeper groups go
        // through collectTextContents, so every depth is covered.
        for (CanvasContent content : contents) {
            if ("text".equals(content.type)) {
                textContentList.add((CanvasTextContent) content);
            } else if ("group".equals(content.type)) {
                List<CanvasContent> members = ((CanvasGroupContent) content).members;
                for (CanvasContent member : members) {
                    if ("text".equals(member.type)) {
                        textContentList.add((CanvasTextContent) member);
                    } else if ("group".equals(member.type)) {
                        collectTextContents(((CanvasGroupContent) member).members, textContentList);
                    }
                }
            }
        }
        for (CanvasTextContent textContent : textContentList) {
            String fontName = textContent.textTypeface;
            if (isFontDownloaded(fontName)) {
                continue;
            }
            // The URL is a plain concatenation, so fontBaseUrl must end with its own separator. A
            // base ending in "/fonts/" and typeface "f1" give ".../fonts/f1.ttf".
            String fileName = fontName;
            if (!fileName.endsWith(".ttf")) {
                fileName = fileName + ".ttf";
            }
            String fontUrl = fontBaseUrl + fileName;
            String localPath = StorageUtils.getResourceDir(fileName);
            // Two text items with the same font add only one URL. urls and paths grow together, so
            // index i of each refers to the same font file.
            if (!urls.contains(fontUrl)) {
                urls.add(fontUrl);
                paths.add(localPath);
            }
        }
        if (urls.isEmpty()) {
            listener.onFinished(true, designJson);
            return;
        }
        // Progress passes straight through. The completion flag from DownloadHelper becomes the
        // listener's success value, alongside the JSON captured earlier.
        DownloadHelper.downloadAll(urls, paths, new DownloadHelper.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onComplete(boolean success) {
                listener.onFinished(success, designJson);
            }
        });
    }

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static DesignExporter getInstance()
    {
        if(instance == null) {
            synchronized (DesignExporter.class) {
                if (instance == null)
                {
                    instance = new DesignExporter();
                }
            }
        }
        return instance;
    }

    /**
     * 保存到相册
     */
    public static void saveDesignToAlbum(FragmentActivity activity, DesignContent design, boolean showProgress)
    {
        if(activity == null || design == null)
            return;

        // When either storage permission is denied, the method requests both and returns without
        // saving. The caller has to start the save again after the user grants them.
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 检查权限
        if(PermissionUtils.hasAnyPermissionDenied(permissions))
        {
            PermissionUtils.requestPermissions(activity, permissions, 10100);
            return;
        }

        // Type 1 saves every item's image, type 2 saves only the first item's video, and any other
        // type saves nothing.
        int designType = design.getDesignType();
        if(1 == designType)
        {
            if(design.getItemList() == null || design.getItemList().isEmpty())
                return;

            if(showProgress)
                ProgressDialogUtils.show(activity, activity.getString(R.string.saving), Toast.LENGTH_SHORT);

            // The one-element arrays let the callbacks share counters. The result toast appears
            // when every item has loaded or failed, and reports success only when none failed.
            final int[] successNum = {0};
            final int[] failNum = {0};
            for (DesignContentItem item : design.getItemList())
            {
                // Chooses PNG output only when the URL's extension is exactly png. The flag is
                // passed to saveToAlbum for each bitmap.
                final boolean isPng = TextUtils.equals(FileExtUtils.getExtension(item.getImageURL()), "png");
                // Both the memory and disk caches are bypassed, so each image is fetched fresh.
                // Each loaded bitmap gets a watermark chosen from the design's vip and bought
                // flags before it is written at quality 100.
                Glide.with(activity).asBitmap().load(item.getImageURL()).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The count rises as soon as the bitmap arrives, ahead of the watermark
                        // and save calls.
                        successNum[0]++;
                        BitmapUtils.WatermarkType watermarkType = BitmapUtils.getWatermarkType(design.isVip(), design.isBuy());
                        BitmapUtils.saveToAlbum(activity, BitmapUtils.addWatermark(activity, resource, watermarkType), isPng, 100);
                        if (successNum[0] + failNum[0] >= design.getItemList().size())
                        {
                            if (showProgress)
                                ProgressDialogUtils.dismiss();
                            ToastHelper.showToastResId(failNum[0] == 0 ? R.string.image_save_album_succeed : R.string.save_failed);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        failNum[0]++;
                        if (successNum[0] + failNum[0] >= design.getItemList().size())
                        {
                            if (showProgress)
                                ProgressDialogUtils.dismiss();
                            ToastHelper.showToastResId(R.string.save_failed);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        }
        else if(2 == designType)
        {
            // 仅保存第一个视频
            if(design.getItemList() == null || design.getItemList().isEmpty())
                return;

            // Only the first item is used. saveVideoToAlbum is called with isVideo true, so the
            // file lands in the movies directory with an mp4 fallback extension.
            DesignContentItem item = design.getItemList().get(0);
            if(item == null || TextUtils.isEmpty(item.getVideoURL()))
                return;

            saveVideoToAlbum(activity, item.getVideoURL(), true, showProgress);
        }
    }

    /**
     * 保存图片到相册
     */
    public static void saveImagesToAlbum(FragmentActivity activity, List<String> imageUrls, boolean isVideo, boolean showProgress)
    {
        if(activity == null || imageUrls == null || imageUrls.isEmpty())
            return;

        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 检查权限
        if(PermissionUtils.hasAnyPermissionDenied(permissions))
        {
            PermissionUtils.requestPermissions(activity, permissions, 10100);
            return;
        }

        // Images go to the app's pictures directory, or to the movies directory when isVideo is
        // set.
        String directoryPath = StorageUtils.getPicturesAppDir() + File.separator;
        if(isVideo)
            directoryPath = StorageUtils.getMoviesAppDir() + File.separator;

        final List<String> savePaths = new ArrayList<>();
        for(int i = 0; i < imageUrls.size(); i++)
        {
            // An extension that is empty or longer than three characters is replaced. With isVideo
            // false, a four-letter "jpeg" becomes png.
            String ext = FileExtUtils.getExtension(imageUrls.get(i));
            if(TextUtils.isEmpty(ext) || ext.length() > 3)
                ext = isVideo? "mp4" : "png";

            // A random UUID names each file, so repeated saves of the same URL never overwrite one
            // another. savePaths stays index-aligned with imageUrls, so URL i is written to path
            // i.
            String path = directoryPath + UUID.randomUUID().toString() + "." + ext;
            savePaths.add(path);
        }

        if(showProgress)
            ProgressDialogUtils.show(activity, activity.getString(R.string.saving), Toast.LENGTH_SHORT);

        // Progress is ignored. On success the media scanner indexes every saved path so the files
        // show up in the gallery. The dialog closes after the toast either way.
        DownloadHelper.downloadAll(imageUrls, savePaths, new DownloadHelper.ProgressCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onComplete(boolean success) {
                if(success) {
                    MediaScannerConnection.scanFile(BaseApplication.getInstance(), savePaths.toArray(new String[0]), null, null);
                    ToastHelper.showToastResId(R.string.save_succeed);
                }
                else {
                    ToastHelper.showToastResId(R.string.save_failed);
                }
                if(showProgress)
                    ProgressDialogUtils.dismiss();
            }
        });
    }

    /**
     * 保存视频到相册
     */
    public static void saveVideoToAlbum(FragmentActivity activity, String videoUrl, boolean isVideo, boolean showProgress) {
        if (activity == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 检查权限
        if(PermissionUtils.hasAnyPermissionDenied(permissions))
        {
            PermissionUtils.requestPermissions(activity, permissions, 10100);
            return;
        }

        // Uses the same extension fallback as saveImagesToAlbum. isVideo also picks the movies
        // directory over the pictures directory.
        String ext = FileExtUtils.getExtension(videoUrl);
        if(TextUtils.isEmpty(ext) || ext.length() > 3)
            ext = isVideo? "mp4" : "png";

        String destPath = StorageUtils.getPicturesAppDir() + File.separator + UUID.randomUUID().toString() + "." + ext;
        if(isVideo)
            destPath = StorageUtils.getMoviesAppDir() + File.separator + UUID.randomUUID().toString() + "." + ext;

        if (showProgress)
            ProgressDialogUtils.show(activity, activity.getString(R.string.saving), Toast.LENGTH_SHORT);

        // destPath is reassigned above, so this final copy is what the anonymous callback can
        // capture.
        final String destCopy = destPath;
        DownloadHelper.downloadFile(videoUrl, destPath, new DownloadHelper.ProgressCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onComplete(boolean success) {
                if(success) {
                    MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[]{destCopy}, null, null);
                    ToastHelper.showToastResId(R.string.save_succeed);
                }
                else {
                    ToastHelper.showToastResId(R.string.save_failed);
                }
                if(showProgress)
                    ProgressDialogUtils.dismiss();
            }
        });
    }

    /**
     * Walks top-level elements and the direct members of each group. It re-applies the stored
     * typeface and font name to every text element whose font file now exists, for instance after
     * downloadFonts completes. Text in a group nested inside another group is not visited.
     */
    public static void reapplyMissingFonts(CanvasEditManager editManager) {
        for (CanvasElement element : editManager.getElementList()) {
            if (element instanceof CanvasEditTextElement) {
                CanvasEditTextElement textElement = (CanvasEditTextElement) element;
                CanvasTextContent textContent = (CanvasTextContent) textElement.getContentData();
                if (isFontDownloaded(textContent.textTypeface)) {
                    textElement.reapplyFont(textContent.textTypeface, textContent.textFontName, true, false);
                }
            } else if (element instanceof CanvasEditElementGroup) {
                for (CanvasEditElementGroup.GroupMember member : ((CanvasEditElementGroup) element).getGroupMemberList()) {
                    if (member.element instanceof CanvasEditTextElement) {
                        CanvasEditTextElement textElement = (CanvasEditTextElement) member.element;
                        CanvasTextContent textContent = (CanvasTextContent) textElement.getContentData();
                        if (isFontDownloaded(textContent.textTypeface)) {
                            textElement.reapplyFont(textContent.textTypeface, textContent.textFontName, true, false);
                        }
                    }
                }
            }
        }
    }

    public DesignContent getPendingDesign()
    {
        return pendingDesign;
    }

    public DesignContent getCurrentDesign()
    {
        return currentDesign;
    }

    public long getCurrentDesignId() { return currentDesignId; }

    public void setPendingDesign(DesignContent design)
    {
        pendingDesign = design;
    }

    public void setCurrentDesign(DesignContent design)
    {
        currentDesign = design;
    }

    public void setCurrentDesignId(long designId) {
        this.currentDesignId = designId;
    }
}
