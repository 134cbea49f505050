/*
 * Manages design drafts stored on the device. It creates them from a blank size, a bitmap or a
 * server template, loads them from the LitePal database and prunes broken ones, and fills in the
 * user's business info and splice photos. It also packs drafts into zip archives for upload and
 * opens the native or H5 editor. One shared instance holds the draft being edited, the editor's
 * CanvasEditManager, the preview dialog, the flags handed to EditActivity and the current splice
 * detect items, so openEditActivity must run before openEditIfReady, and setCanvasEditor before
 * saveElementsJson or restoreElements. File work runs on the RxJava io scheduler and results
 * return on the Android main thread through callbacks; flows that fan out into several
 * asynchronous pieces count completions in one-element arrays and report once the last piece
 * arrives.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.AppPaths;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.CompleteCallback;
import com.elrebex.base.PairCallback;
import com.elrebex.base.QuadCallback;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.H5EditActivity;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.DesignUploadDetail;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DateTimeUtil;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileCopyUtils;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.WatermarkHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no constructor arguments; callers reach it only through getInstance, and all draft state
 * below is shared by every caller of that instance.
 */
public class DesignManager {
    /**
     * Created lazily by getInstance on first use and kept for the rest of the process.
     */
    private static DesignManager instance;
    /**
     * Draft most recently handed to openEditActivity; removeInvalidContents never prunes the
     * content with the same worksId, and migrateGuestContents swaps in the refreshed object after
     * guest files move.
     */
    private EditContent currentContent;
    /**
     * Editor bound by setCanvasEditor; saveElementsJson returns without a callback and
     * restoreElements returns false while it is null, because both need its root, design path and
     * context.
     */
    private CanvasEditManager canvasEditor;
    /**
     * Single dialog instance reused by every showPreviewDialog call; it is reconfigured and shown
     * again rather than recreated.
     */
    private DesignContentPreviewDialog previewDialog;
    /**
     * Edit mode remembered by openEditActivity so openEditIfReady can relaunch EditActivity with
     * the same mode after the permission request.
     */
    private int editMode;
    /**
     * Remembered with editMode and passed to EditActivity again by openEditIfReady.
     */
    private boolean isFromDraft;
    /**
     * Stored by openEditActivity and read back through isAutoSaveEnabled; createBlankDesign and
     * createDesignFromBitmap always store false.
     */
    private boolean isAutoSave;
    /**
     * Splice photo slots of the draft being edited; set only after updateEditContent has applied
     * them, changed one entry at a time by updateDetectItemValue and dropped by clearDetectItems.
     */
    List<DesignDetectItem> detectItems;

    // Copy design folder from source to target root path. True for success.
    private boolean copyDesignFile(long designId, String sourceRootPath, String targetRootPath) {
        // Same roots count as failure here, whereas moveDesignFile treats same roots as success
        // and never reaches this line in that case.
        if (TextUtils.equals(sourceRootPath, targetRootPath)) {
            return false;
        }

        // Paths are built for the current logged-in user; callers pass a works id as designId, so
        // the whole works folder is what gets copied.
        long userId = UserCache.getInstance().getUserId();
        String sourceDesignPath = StorageUtils.getDesignDir(sourceRootPath, userId, designId);
        // A missing source folder counts as success, so moving or restoring a draft that has never
        // written files still reports true.
        if (!FileUtils.exists(sourceDesignPath)) {
            return true;
        }
        String targetDesignPath = StorageUtils.getDesignDir(targetRootPath, userId, designId);
        // The target is cleared first so the copy does not merge with stale files from an earlier
        // run.
        FileUtils.deleteFile(targetDesignPath);
        try {
            if (!FileUtils.copyDir(sourceDesignPath, targetDesignPath)) {
                // A failed or partial copy is removed so a later existence check does not mistake
                // it for a complete works folder.
                FileUtils.deleteFile(targetDesignPath);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.deleteFile(targetDesignPath);
            return false;
        }
        return true;
    }

    /**
     * Uses the user id it is given rather than the current user, which lets clearExpiredContents
     * delete folders of any owner.
     */
    private boolean deleteDesignFile(long userId, long designId, String rootPath) {
        String designPath = StorageUtils.getDesignDir(rootPath, userId, designId);
        return FileUtils.deleteFile(designPath);
    }

    /**
     * Takes four lists that must line up by index: one design id per entry and one data, detect
     * and splice URL per id. Mismatched sizes or a null callback return without calling the
     * callback. Empty URLs are skipped but leave an empty string in the result list at the same
     * position, so index i of each returned list still belongs to designIDList[i]. All downloads
     * run as one batch, and the callback gets the three path lists on success or three nulls on
     * failure.
     */
    final void writeDesignJsonFiles(String designRootPath, List<Long> designIDList, List<String> dataJsonUrlList, List<String> detectJsonUrlList, List<String> spliceJsonUrlList, QuadCallback<Boolean, List<String>, List<String>, List<String>> callback) {
        if ((designIDList.size() != dataJsonUrlList.size()) || (designIDList.size() != detectJsonUrlList.size()) || (designIDList.size() != spliceJsonUrlList.size())) {
            return;
        }

        if (callback == null) {
            return;
        }

        // The three result lists grow by exactly one entry per design; urlList and fileList grow
        // only for non-empty URLs and always together, so entry k of one matches entry k of the
        // other.
        List<String> newDataJsonPathList = new ArrayList<>();
        List<String> newDetectJsonPathList = new ArrayList<>();
        List<String> newSpliceJsonPathList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        List<String> fileList = new ArrayList<>();

        // Example: ids [7, 8], data URLs [a, ""], detect URLs ["", b], splice URLs ["", ""] give
        // urlList [a, b], fileList [root/7/data.json, root/8/detect.json], data paths
        // [root/7/data.json, ""], detect paths ["", root/8/detect.json] and splice paths ["", ""].
        for (int i = 0; i < designIDList.size(); i++) {
            Long designID = designIDList.get(i);
            // designRootPath must already end with a separator, since the id is appended directly
            // to it.
            String designDir = designRootPath + designID + File.separator;
            StorageUtils.createDir(designDir);

            // write data json file into content folder
            if (!TextUtils.isEmpty(dataJsonUrlList.get(i))) {
                String dataJsonPath = designDir + "data.json";
                // The old file is removed before the download so a failed download cannot leave a
                // stale file that looks current.
                FileUtils.deleteFile(dataJsonPath);
                newDataJsonPathList.add(dataJsonPath);

                urlList.add(dataJsonUrlList.get(i));
                fileList.add(dataJsonPath);
            } else {
                // Empty placeholder keeps this list aligned with designIDList for callers reading
                // by index.
                newDataJsonPathList.add("");
            }

            // write detect json file into content folder
            if (!TextUtils.isEmpty(detectJsonUrlList.get(i))) {
                String detectJsonPath = designDir + "detect.json";
                FileUtils.deleteFile(detectJsonPath);
                newDetectJsonPathList.add(detectJsonPath);

                urlList.add(detectJsonUrlList.get(i));
                fileList.add(detectJsonPath);
            } else {
                newDetectJsonPathList.add("");
            }

            // write splice json file into content folder
            if (!TextUtils.isEmpty(spliceJsonUrlList.get(i))) {
                String spliceJsonPath = designDir + "splice.json";
                FileUtils.deleteFile(spliceJsonPath);
                newSpliceJsonPathList.add(spliceJsonPath);

                urlList.add(spliceJsonUrlList.get(i));
                fileList.add(spliceJsonPath);
            } else {
                newSpliceJsonPathList.add("");
            }
        }

        // Progress is ignored; only the combined success of every download decides which branch
        // the callback takes.
        DownloadHelper.downloadAll(urlList, fileList, new DownloadHelper.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onComplete(boolean success) {
                if (success) {
                    callback.accept(true, newDataJsonPathList, newDetectJsonPathList, newSpliceJsonPathList);
                } else {
                    // On failure no paths are returned, even for files that did download.
                    callback.accept(false, null, null, null);
                }
            }
        });
    }

    /**
     * Requests two ids, the works id plus one design id, matching the itemListCount + 1 layout
     * used in requestDesignIds for a single item. It passes every size and image argument together
     * with the callback to DesignCreateResponseHandler. A null callback returns before any request
     * is made.
     */
    private void createEditContent(int sizeFrom, int sizeUnit, int width, int height,
                                  int scaledWidth, int scaledHeight, int dpi,
                                  String localImagePath, Bitmap localImageBitmap,
                                  boolean isTransparent, PairCallback<Boolean, EditContent> callback) {
        if (callback == null) {
            return;
        }

        ApiManager.getInstance().generateDesignId(2).subscribe(new DesignCreateResponseHandler(
                this, sizeFrom, width, height,
                localImagePath, localImageBitmap, isTransparent,
                callback, sizeUnit, scaledWidth, scaledHeight, dpi));
    }

    /**
     * Resolves ids for a template, collected or works content through requestDesignIds and hands
     * them with the content to DesignIdResponseHandler, which receives the callback.
     */
    private void loadDesignContent(DesignContent designContent, PairCallback<Boolean, EditContent> callback) {
        // Content without items returns without calling the callback, so callers relying on it see
        // no result for empty content.
        if (designContent == null || designContent.getItemList() == null || designContent.getItemList().isEmpty()) {
            return;
        }

        if (callback == null) {
            return;
        }

        Observable<BaseResponse<DesignIDDetail>> designIDDetailObservable = requestDesignIds(designContent);
        // requestDesignIds returns null for content types it does not handle, which is reported as
        // a failed load.
        if (designIDDetailObservable == null) {
            callback.accept(false, null);
            return;
        }

        DesignIdResponseHandler designLoadCb = new DesignIdResponseHandler(this, designContent, callback);
        designIDDetailObservable.subscribe(designLoadCb);
    }

    /**
     * Title is the localized prefix joined to the formatted current time; when no activity is on
     * top, the fixed "Works" prefix is used so a title is always produced.
     */
    final String getWorksTitle() {
        String worksTitle = "Works-" + DateTimeUtil.format(DateTimeUtil.now());

        Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity != null) {
            worksTitle = activity.getString(R.string.shejigao) + "-" +
                    DateTimeUtil.format(DateTimeUtil.now());
        }

        return worksTitle;
    }

    /**
     * Returns an observable of id lists whose first id is the works id and whose remaining ids
     * belong to the designs. Template and collected content ask the server for itemListCount + 1
     * ids; for example, three items request four ids. Works content already has ids, so a local
     * response is built from userWorksId followed by each item's designId; for example, works 50
     * with designs 51 and 52 yields [50, 51, 52]. Any other content type returns null.
     */
    private Observable<BaseResponse<DesignIDDetail>> requestDesignIds(DesignContent designContent) {
        Observable<BaseResponse<DesignIDDetail>> designIDDetailObservable = null;
        if (designContent instanceof DesignTemplateContent || designContent instanceof DesignCollectContent) {
            int itemListCount = designContent.getItemList().size();
            designIDDetailObservable = ApiManager.getInstance().generateDesignId(itemListCount + 1);
        } else if (designContent instanceof DesignWorksContent) {
            // The works branch runs on the io scheduler because it checks and copies files, and
            // delivers on the main thread like the network branch.
            designIDDetailObservable = Observable.just((DesignWorksContent) designContent)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<DesignWorksContent, BaseResponse<DesignIDDetail>>() {

                        @Override
                        public BaseResponse<DesignIDDetail> call(DesignWorksContent designWorksContent) {
                            long userWorksId = designWorksContent.userWorksId;
                            List<Long> designIdList = new ArrayList<>();
                            for (DesignWorksItem designWorksItem : designWorksContent.itemList) {
                                designIdList.add(designWorksItem.designId);
                            }

                            // Works that are not local may already have downloaded design files in
                            // the works folder; each design must have a data.json there before the
                            // folder is reused.
                            if (!designWorksContent.isLocal()) {
                                // Check if designs exist in works folder or not.
                                boolean allDesignFilesExits = true;
                                // The scan stops at the first design whose data.json is missing,
                                // and then no copy happens at all.
                                for (long designId : designIdList) {
                                    String worksDesignDataJsonPath = StorageUtils.getDesignNewDir(AppPaths.worksDir, UserCache.getInstance().getUserId(), userWorksId, designId) + "data.json";
                                    if (!FileUtils.exists(worksDesignDataJsonPath)) {
                                        allDesignFilesExits = false;
                                        break;
                                    }
                                }

                                // If designs exist in works folder, copy them into edit folder.
                                if (allDesignFilesExits) {
                                    // The whole works folder is copied into the edit folder,
                                    // because edit sessions read design files from the edit
                                    // folder.
                                    copyDesignFile(userWorksId, AppPaths.worksDir, AppPaths.editDir);
                                }
                            }

                            DesignIDDetail designIDDetail = new DesignIDDetail();
                            designIDDetail.idList = new ArrayList<>();
                            designIDDetail.idList.add(userWorksId);
                            designIDDetail.idList.addAll(designIdList);

                            // Ret 0 and the id list make the local response look like a successful
                            // server reply, so one handler serves both branches.
                            BaseResponse<DesignIDDetail> response = new BaseResponse<>();
                            response.setRet(0);
                            response.setResult(designIDDetail);

                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return designIDDetailObservable;
    }

    /**
     * Double-checked creation: the unsynchronized check skips locking once the instance exists,
     * and the inner check stops two threads that both passed the first check from each creating
     * one.
     */
    public static DesignManager getInstance() {
        if (instance == null) {
            synchronized (DesignManager.class) {
                if (instance == null) {
                    instance = new DesignManager();
                }
            }
        }
        return instance;
    }

    /**
     * 替换Photo元素的图片并将新图片保存到图片库内
     */
    private void replacePhotoLogo(CanvasPhotoContent canvasPhotoContent, DesignTemplateDetectInfo saveDetectInfo, UserBusinessInfo usedUserBusinessInfo, String imageResRoot, ResultCallback<String> callback) {
        // The new image is always named with a random UUID and a .png extension, whatever format
        // the downloaded file has.
        String newImageUuid = UUID.randomUUID().toString();
        String newImageRelativePath = "images/" + newImageUuid + ".png";
        // imageResRoot must end with a separator; the relative path is what gets stored in the
        // canvas model, and the joined path is where the file is written.
        String newImagePath = imageResRoot + newImageRelativePath;

        String newImageUrl = null;
        // The element is matched to the logo slot before the qrcode slot, so if both slots share
        // this element's name the logo URL wins; a slot is used only when the business info has a
        // non-empty value for it.
        if (saveDetectInfo.logo != null && TextUtils.equals(canvasPhotoContent.name, saveDetectInfo.logo.name) && !TextUtils.isEmpty(usedUserBusinessInfo.logo)) {
            // Use the logo of the business info
            newImageUrl = usedUserBusinessInfo.logo;
        } else if (saveDetectInfo.qrcode != null && TextUtils.equals(canvasPhotoContent.name, saveDetectInfo.qrcode.name) && !TextUtils.isEmpty(usedUserBusinessInfo.qrcode)) {
            // Use the qrcode of the business info
            newImageUrl = usedUserBusinessInfo.qrcode;
        }

        // No matching slot, or an empty business value, reports an empty string at once without
        // any download.
        if (!TextUtils.isEmpty(newImageUrl)) {
            DownloadHelper.downloadFile(newImageUrl,
                    newImagePath,
                    new DownloadHelper.ProgressCallback() {
                        @Override
                        public void onProgress(float progress) {
                            // do nothing
                        }

                        @Override
                        public void onComplete(boolean success) {
                            if (callback != null) {
                                // Success returns the relative path, for example
                                // images/<uuid>.png; a failed download returns an empty string so
                                // callers keep the old image.
                                callback.onComplete(success ? newImageRelativePath : "");
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onComplete("");
            }
        }
    }

    /**
     * 替换Text元素文字，返回一个pair，第一个是替换后的新文字，第二个为新字体的地址：新文字与原文字相等表示未替换，新字体地址为空表示文本中没有任何替换，或者没有下载到字体，或者字体不需要
     */
    private void replaceTextBusinessInfo(CanvasTextContent textContent,
                                         DesignTemplateDetectInfo detectInfo,
                                         UserBusinessInfo businessInfo,
                                         PairCallback<String, String> callback) {
        // Each field applies only when the element's name equals that field's detected name and
        // the business value is non-empty. String.replace swaps every occurrence of the template's
        // placeholder value. Fields run in a fixed order on the text already replaced, so two
        // fields sharing the element name both apply. Example: text "Tel: 000", detected telephone
        // value "000" and business telephone "123" give "Tel: 123".
        String newText = textContent.text;
        if (detectInfo.brand != null && TextUtils.equals(textContent.name, detectInfo.brand.name) && !TextUtils.isEmpty(businessInfo.brand)) {
            newText = newText.replace(detectInfo.brand.value, businessInfo.brand);
        }

        if (detectInfo.company != null && TextUtils.equals(textContent.name, detectInfo.company.name) && !TextUtils.isEmpty(businessInfo.company)) {
            newText = newText.replace(detectInfo.company.value, businessInfo.company);
        }

        if (detectInfo.personName != null && TextUtils.equals(textContent.name, detectInfo.personName.name) && !TextUtils.isEmpty(businessInfo.personName)) {
            newText = newText.replace(detectInfo.personName.value, businessInfo.personName);
        }

        if (detectInfo.address != null && TextUtils.equals(textContent.name, detectInfo.address.name) && !TextUtils.isEmpty(businessInfo.address)) {
            newText = newText.replace(detectInfo.address.value, businessInfo.address);
        }

        if (detectInfo.mobile != null && TextUtils.equals(textContent.name, detectInfo.mobile.name) && !TextUtils.isEmpty(businessInfo.mobile)) {
            newText = newText.replace(detectInfo.mobile.value, businessInfo.mobile);
        }

        if (detectInfo.areaCode != null && TextUtils.equals(textContent.name, detectInfo.areaCode.name) && !TextUtils.isEmpty(businessInfo.areaCode)) {
            newText = newText.replace(detectInfo.areaCode.value, businessInfo.areaCode);
        }

        if (detectInfo.telephone != null && TextUtils.equals(textContent.name, detectInfo.telephone.name) && !TextUtils.isEmpty(businessInfo.telephone)) {
            newText = newText.replace(detectInfo.telephone.value, businessInfo.telephone);
        }

        if (detectInfo.website != null && TextUtils.equals(textContent.name, detectInfo.website.name) && !TextUtils.isEmpty(businessInfo.website)) {
            newText = newText.replace(detectInfo.website.value, businessInfo.website);
        }

        if (detectInfo.email != null && TextUtils.equals(textContent.name, detectInfo.email.name) && !TextUtils.isEmpty(businessInfo.email)) {
            newText = newText.replace(detectInfo.email.value, businessInfo.email);
        }

        if (detectInfo.wechat != null && TextUtils.equals(textContent.name, detectInfo.wechat.name) && !TextUtils.isEmpty(businessInfo.wechat)) {
            newText = newText.replace(detectInfo.wechat.value, businessInfo.wechat);
        }

        if (detectInfo.qq != null && TextUtils.equals(textContent.name, detectInfo.qq.name) && !TextUtils.isEmpty(businessInfo.qq)) {
            newText = newText.replace(detectInfo.qq.value, businessInfo.qq);
        }

        // The typeface service is asked only when the text actually changed, since the new
        // characters may need a different typeface file.
        if (!TextUtils.equals(textContent.text, newText)) {
            // The new text is different from original text and we should check whether the original typeface file should be changed
            String textTypeFaceName = textContent.textFontName;
            final String newTextFinal = newText;
            // The request sends the font name and the full new text, and the callback is called
            // once from whichever of onResponse or onError runs.
            ApiManager.getInstance().getTypefaceUrls(textTypeFaceName, newText)
                    .subscribe(new ResponseSubscriber<BaseListResponse<TypefaceUrlInfo>>() {
                        @Override
                        public void onResponse(BaseListResponse<TypefaceUrlInfo> response) {
                            // Stays empty unless the response succeeds and its first entry has the
                            // same font name, so a different font is never handed back.
                            String newTypeFaceUrl = "";
                            if (response != null && response.isSucceed()) {
                                List<TypefaceUrlInfo> typeFaceInfoList = response.getResultList().getList();
                                if (typeFaceInfoList != null && !typeFaceInfoList.isEmpty()) {
                                    // Only the first list entry is checked; other entries are
                                    // ignored even if they match.
                                    if (TextUtils.equals(textTypeFaceName, typeFaceInfoList.get(0).psdTypefaceName)) {
                                        newTypeFaceUrl = typeFaceInfoList.get(0).url;
                                    }
                                }
                            }

                            if (callback != null) {
                                callback.accept(newTextFinal, newTypeFaceUrl);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // On error, pass the new text without a typeface url.
                            if (callback != null) {
                                callback.accept(newTextFinal, "");
                            }
                        }
                    });
        } else {
            // Unchanged text returns the original text and no font URL, which callers read as
            // "nothing replaced".
            if (callback != null) {
                callback.accept(newText, "");
            }
        }
    }

    /**
     * Builds a temporary folder with one subfolder per design holding its images, data.json and
     * optional thumb. It adds a top-level data.json manifest describing size and items, then
     * compresses the folder into zipCacheDir/<uuid>.zip. The temporary folder is deleted whether
     * packing worked or not. Any failed copy, write or compression makes the map throw, so the
     * subscriber's error action runs instead of receiving a path.
     */
    private Observable<String> packEditContent(EditContent editContent) {
        return Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, String>() {

                    @Override
                    public String call(EditContent taskContent) {
                        // A random UUID names both the temporary folder and the zip, so concurrent
                        // packs do not collide.
                        String tempPackUuid = UUID.randomUUID().toString();
                        String tempUnzipPath = StorageUtils.getOrCreateDownloadDir(tempPackUuid);
                        String resultZipPath = AppPaths.zipCacheDir + tempPackUuid + ".zip";

                        // Create data json entity object
                        DesignUploadDetail uploadDetail = new DesignUploadDetail();
                        // The manifest copies the content's unit, pixel size, millimetre size and
                        // bleed.
                        uploadDetail.version = "1.0.0";
                        uploadDetail.sizeType = taskContent.sizeUnit;
                        uploadDetail.width = taskContent.width;
                        uploadDetail.height = taskContent.height;
                        uploadDetail.mmWidth = taskContent.mmWidth;
                        uploadDetail.mmHeight = taskContent.mmHeight;
                        uploadDetail.mmBleed = taskContent.mmBleed;
                        uploadDetail.items = new ArrayList<>();

                        boolean packSuccess = true;
                        // The first failed copy stops the loop; items after it are not packed.
                        for (int index = 0; index < taskContent.itemList.size(); index++) {
                            // Add upload item into data json object
                            EditContentItem editContentItem = taskContent.itemList.get(index);
                            DesignUploadDetail.UploadItem uploadItem = new DesignUploadDetail.UploadItem();
                            // index records the item's position in itemList, and name is the
                            // design id as text, matching the subfolder the item's files go into.
                            uploadItem.index = index;
                            uploadItem.name = String.valueOf(editContentItem.designId);
                            uploadItem.typeTemplateId = editContentItem.typeTemplateId;
                            uploadItem.designId = editContentItem.designId;
                            uploadDetail.items.add(uploadItem);

                            // Content design path
                            String contentDesignPath = StorageUtils.getDesignNewDir(AppPaths.editDir, UserCache.getInstance().getUserId(), taskContent.worksId, editContentItem.designId);

                            // Copy image resources
                            String imageResSourceRoot = contentDesignPath + "images";
                            // Images go to <tmp>/<designId>/images; the folder is created even
                            // when the source has no images.
                            String imageResDestinationRoot = tempUnzipPath + editContentItem.designId + File.separator + "images";
                            StorageUtils.createDir(imageResDestinationRoot);
                            // A design without an images folder is packed without images rather
                            // than treated as a failure.
                            if (FileUtils.exists(imageResSourceRoot)) {
                                try {
                                    if (!FileUtils.copyDir(imageResSourceRoot, imageResDestinationRoot)) {
                                        packSuccess = false;
                                        break;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    packSuccess = false;
                                    break;
                                }
                            }

                            // Copy data json file
                            String dataJsonSourcePath = editContentItem.jsonPath;
                            String dataJsonDestinationPath = tempUnzipPath + editContentItem.designId + File.separator + "data.json";
                            // The data.json copy is required; a missing or unreadable file fails
                            // the whole pack.
                            if (!FileUtils.copyFile(dataJsonSourcePath, dataJsonDestinationPath)) {
                                packSuccess = false;
                                break;
                            }

                            // Copy thumb file
                            if (!TextUtils.isEmpty(editContentItem.thumbURI) &&
                                    !editContentItem.thumbURI.startsWith("http") &&
                                    !editContentItem.thumbURI.startsWith("https")) {
                                // Only local thumbs are copied; thumbs whose URI starts with http
                                // are left out of the archive.
                                String thumbSourcePath = editContentItem.thumbURI;
                                String thumbFileExt = FileExtUtils.getExtension(thumbSourcePath);
                                // A png source becomes thumb.png and every other extension becomes
                                // thumb.jpg; for example, a .webp thumb is copied as thumb.jpg.
                                String thumbFileName = TextUtils.equals(thumbFileExt, "png") ? "thumb.png" : "thumb.jpg";

                                String thumbDestinationPath = tempUnzipPath + editContentItem.designId + File.separator + thumbFileName;
                                // A failed thumb copy does not change packSuccess, so the archive
                                // is still built without it.
                                FileUtils.copyFile(thumbSourcePath, thumbDestinationPath);
                            }
                        }

                        // Write data json file
                        if (packSuccess) {
                            String dataJsonPath = tempUnzipPath + "data.json";
                            Gson gson = new GsonBuilder().create();
                            String uploadDetailUrl = gson.toJson(uploadDetail);
                            // The manifest goes at the top of the temporary folder, next to the
                            // per-design subfolders.
                            packSuccess = FileUtils.writeString(uploadDetailUrl, dataJsonPath);
                        }

                        // Compress temp folder into zip file
                        if (packSuccess) {
                            try {
                                // The flag is passed to FileCopyUtils.compressDir together with
                                // the folder and zip paths.
                                boolean keepRoot = true;
                                FileCopyUtils.compressDir(tempUnzipPath, resultZipPath , keepRoot);
                            } catch (IOException e) {
                                e.printStackTrace();
                                packSuccess = false;
                            }
                        }

                        // Delete temp folder
                        FileUtils.deleteFile(tempUnzipPath);
                        // Thrown only after the temporary folder is gone, so a failed pack leaves
                        // no temporary files behind.
                        if (!packSuccess) {
                            throw new IllegalStateException("Packing edit content failed.");
                        }

                        // Return result zip file path
                        return resultZipPath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * True only when the passport flag is non-zero, there is exactly one item, and that item has a
     * splice JSON URL; any other case is not opened as a passport template.
     */
    private boolean isPassportTemplate(DesignTemplateContent designTemplateContent) {
        if (designTemplateContent.isPassport == 0) {
            return false;
        }

        if (designTemplateContent.itemList == null || designTemplateContent.itemList.size() != 1) {
            return false;
        }

        if (TextUtils.isEmpty(designTemplateContent.itemList.get(0).spliceJsonUrl)) {
            return false;
        }

        return true;
    }

    /**
     * Same three checks as isPassportTemplate, but keyed on the splice flag; openTemplateEdit and
     * updateEditContent rely on it.
     */
    private boolean isSpliceTemplate(DesignTemplateContent designTemplateContent) {
        if (designTemplateContent.isSplice == 0) {
            return false;
        }

        if (designTemplateContent.itemList == null || designTemplateContent.itemList.size() != 1) {
            return false;
        }

        if (TextUtils.isEmpty(designTemplateContent.itemList.get(0).spliceJsonUrl)) {
            return false;
        }

        return true;
    }

    /**
     * Same roots are a no-op that reports success, because copying into itself would clear the
     * source.
     */
    private boolean moveDesignFile(long designId, String sourceRootPath, String targetRootPath) {
        // Source and target root path are the same, returns true.
        if (TextUtils.equals(sourceRootPath, targetRootPath)) {
            return true;
        }

        // The source is deleted only after a successful copy, so a failed move leaves the original
        // files in place.
        if (!copyDesignFile(designId, sourceRootPath, targetRootPath)) {
            return false;
        }

        // The delete result is not part of the return value; a move counts as done once the copy
        // succeeded.
        deleteDesignFile(UserCache.getInstance().getUserId(), designId, sourceRootPath);

        return true;
    }

    /**
     * Loads the item's canvas model and detect info and replaces business info in every top-level
     * content. Each content counts as one unit: photos and texts finish through asynchronous
     * callbacks, and other types finish at once. When the count reaches the number of contents,
     * the model is saved once if anything changed and the callback fires. Example: contents
     * [shape, photo, text] count shape synchronously, then the photo and text callbacks arrive in
     * either order, and the third arrival saves and completes.
     */
    private void processEditItem(long userId, long worksId, EditContentItem editContentItem, UserBusinessInfo businessInfo, CompleteCallback callback) {
        CanvasModel canvasModel = null;
        DesignTemplateDetectInfo detectInfo = null;
        // Both files must exist before parsing; if either is missing the item completes without
        // changes.
        if (FileUtils.exists(editContentItem.jsonPath) && FileUtils.exists(editContentItem.detectJsonPath)) {
            canvasModel = CanvasModel.parseFromJsonFile(editContentItem.jsonPath);
            detectInfo = DesignTemplateDetectInfo.parseFromJsonFile(editContentItem.detectJsonPath);
        }
        // A missing model, detect info or business info completes the item immediately so
        // processEditContentItems still counts it.
        if (canvasModel == null || detectInfo == null || businessInfo == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // Processing business info
        final boolean[] isCanvasModelChanged = new boolean[]{false};
        final int[] totalProcessed = {0};
        final int totalNeedProcess = canvasModel.data.contents.size();

        // Design folder of this item under the edit root; replacePhotoLogo appends
        // images/<uuid>.png to it.
        String imageResRoot = StorageUtils.getDesignNewDir(AppPaths.editDir, userId, worksId, editContentItem.designId);
        for (CanvasContent canvasContent : canvasModel.data.contents) {
            if (TextUtils.equals("photo", canvasContent.type)) {
                CanvasPhotoContent photoContent = (CanvasPhotoContent) canvasContent;
                final CanvasModel canvasModelFinal = canvasModel;
                final CanvasPhotoContent photoContentFinal = photoContent;
                replacePhotoLogo(photoContent, detectInfo, businessInfo, imageResRoot, new ResultCallback<String>() {
                    @Override
                    public void onComplete(String newImagePath) {
                        // An empty path means no slot matched or the download failed, and the
                        // photo keeps its current image.
                        if (!TextUtils.isEmpty(newImagePath)) {
                            photoContentFinal.imageURI = newImagePath;
                            isCanvasModelChanged[0] = true;
                        }

                        // The same counter serves photos, texts and other contents, so whichever
                        // finishes last saves the model.
                        ++totalProcessed[0];
                        if (totalProcessed[0] >= totalNeedProcess) {
                            // Save canvas model when it has been changed
                            if (callback != null) {
                                if (isCanvasModelChanged[0]) {
                                    canvasModelFinal.saveToJsonFile(editContentItem.jsonPath);
                                }
                                callback.onComplete();
                            }
                        }
                    }
                });
            } else if (TextUtils.equals("text", canvasContent.type)) {
                CanvasTextContent textContent = (CanvasTextContent) canvasContent;
                final CanvasTextContent textContentFinal = textContent;
                final DesignTemplateDetectInfo detectInfoFinal = detectInfo;
                final boolean[] isCanvasModelChangedTemp = isCanvasModelChanged;
                final int[] totalProcessedTemp = totalProcessed;
                final int totalNeedProcessTemp = totalNeedProcess;
                final CanvasModel canvasModelFinal = canvasModel;
                replaceTextBusinessInfo(textContent, detectInfo, businessInfo, new PairCallback<String, String>() {
                    @Override
                    public void accept(String textAfterReplace, String fontUrl) {
                        // Text is written back only when replacement changed it; a returned font
                        // URL is stored as the minimal typeface only in that case.
                        if (!TextUtils.equals(textContentFinal.text, textAfterReplace)) {
                            // When text changed, update text
                            textContentFinal.text = textAfterReplace;
                            isCanvasModelChangedTemp[0] = true;
                            if (!TextUtils.isEmpty(fontUrl)) {
                                // Use returned font url as minimal typeface
                                textContentFinal.textMinTypeface = fontUrl;
                            }
                        }
                        // Brand
                        if (textContentFinal.textAlignment.equals("left") &&
                                detectInfoFinal.brand != null &&
                                TextUtils.equals(textContentFinal.name, detectInfoFinal.brand.name) &&
                                !TextUtils.isEmpty(businessInfo.brand)){
                            // A left-aligned brand text with a non-empty business brand gets three
                            // times its horizontal scale, for example 0.5 becomes 1.5. This step
                            // does not depend on whether the text changed.
                            textContentFinal.transform.scaleX *= 3.0F;
                            isCanvasModelChangedTemp[0] = true;
                        }
                        ++totalProcessedTemp[0];
                        if (totalProcessedTemp[0] >= totalNeedProcessTemp) {
                            // Save canvas model when it has been changed
                            if (callback != null) {
                                if (isCanvasModelChangedTemp[0]) {
                                    canvasModelFinal.saveToJsonFile(editContentItem.jsonPath);
                                }

                                callback.onComplete();
                            }
                        }
                    }
                });
            } else {
                // Contents that are neither photo nor text count as done at once, and may be the
                // last unit if the async ones already finished.
                ++totalProcessed[0];
                if (totalProcessed[0] >= totalNeedProcess) {
                    // Save canvas model when it has been changed
                    if (callback != null) {
                        if (isCanvasModelChanged[0]) {
                            canvasModel.saveToJsonFile(editContentItem.jsonPath);
                        }
                        callback.onComplete();
                    }
                }
            }
        }
    }

    // 这是个耗时相对较长的操作，需要用异步
    // Write the blank template info into blank json, and save into design folder.
    final void createDesignJson(String designRootPath, long designId,
                                        int sizeFrom, int width, int height,
                                        String localImagePath, Bitmap localImageBitmap, boolean isTransparent,
                                        PairCallback<Boolean, String> callback) {
        // A null callback returns before any work, since the result would have nowhere to go.
        if (callback == null) {
            return;
        }

        // RxJava 1 emits the single null item, so the map body runs once on the io scheduler and
        // the result comes back on the main thread.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object object) {
                        // designRootPath must end with a separator; the images subfolder is
                        // created first so a copied or saved image has a target folder.
                        String designDir = designRootPath + designId + File.separator;
                        StorageUtils.createDir(designDir + "images");
                        boolean createDraftFileSuccess = true;
                        // Stays empty when no image is stored, and is then written as the texture
                        // URI.
                        String newImageUrl = "";

                        // Copy image file into design dir and rename it.
                        if (1 == sizeFrom || 2 == sizeFrom) {
                            // For a local file, a png keeps .png and every other extension becomes
                            // .jpg; for example, photo.jpeg is stored as images/<uuid>.jpg. An
                            // empty or missing path skips the copy and leaves success true with an
                            // empty image path.
                            if (1 == sizeFrom) {
                                // Read from local image
                                if (!TextUtils.isEmpty(localImagePath) && FileUtils.exists(localImagePath)) {
                                    String fileExt = FileExtUtils.getExtension(localImagePath);

                                    String newImageUuid = UUID.randomUUID().toString();
                                    newImageUrl = "images/" + newImageUuid + ((!TextUtils.equals(fileExt, "png")) ? ".jpg" : ".png");
                                    String newImagePathAfterEdit = designDir + newImageUrl;
                                    createDraftFileSuccess = FileUtils.copyFile(localImagePath, newImagePathAfterEdit);
                                }
                            } else if (2 == sizeFrom){
                                // Save the given bitmap
                                if (localImageBitmap != null) {
                                    String newImageUuid = UUID.randomUUID().toString();
                                    // A transparent bitmap is saved as png, other bitmaps as jpg,
                                    // and the chosen extension is used in the stored relative
                                    // path.
                                    newImageUrl = "images/" + newImageUuid + (isTransparent ? ".png" : ".jpg");
                                    String newImagePathAfterEdit = designDir + newImageUrl;
                                    createDraftFileSuccess = BitmapUtils.saveBitmap(localImageBitmap, newImagePathAfterEdit, isTransparent);
                                }
                            }
                        } else if (0 == sizeFrom && (width <= 0 || height <= 0)) {
                            // A blank canvas needs a valid size
                            createDraftFileSuccess = false;
                        }

                        // Write blank json file into content folder.
                        String blankJsonPath = designDir + "data.json";
                        // The model records the given width and height and a solid white colour
                        // background, so a blank canvas renders as white.
                        if (createDraftFileSuccess) {
                            // Create blank model.json draft files
                            CanvasModel blankCanvasModel = new CanvasModel();
                            blankCanvasModel.version = "1.0.1";
                            blankCanvasModel.data = new CanvasModel.CanvasData();

                            blankCanvasModel.data.width = width;
                            blankCanvasModel.data.height = height;

                            // Set default canvas background
                            blankCanvasModel.data.background = new CanvasBackground();
                            // Set default colour background.
                            if (0 == sizeFrom ||
                                    1 == sizeFrom ||
                                    2 == sizeFrom) {
                                // Every handled size source gets the white colour; image sources
                                // also get a centerCrop texture whose URI is the relative image
                                // path.
                                blankCanvasModel.data.background.colour = new CanvasColour();
                                blankCanvasModel.data.background.colour.type = "solid";
                                blankCanvasModel.data.background.colour.colors = Arrays.asList(new String[]{"#FFFFFF"});
                                // Set texture background for image sources.
                                if (1 == sizeFrom ||
                                        2 == sizeFrom) {
                                    blankCanvasModel.data.background.texture = new CanvasTexture();
                                    blankCanvasModel.data.background.texture.mode = "centerCrop";
                                    blankCanvasModel.data.background.texture.uri = newImageUrl;
                                }
                            }

                            // The JSON write result decides success, so a failed write reports
                            // failure even after the image was stored.
                            createDraftFileSuccess = blankCanvasModel.saveToJsonFile(blankJsonPath);
                        }

                        // A failed step removes data.json so no half-created draft looks valid.
                        if (!createDraftFileSuccess) {
                            // Delete model draft file if create fails.
                            FileUtils.deleteFile(blankJsonPath);
                        }

                        // Null on failure makes the callback report false with a null path; an
                        // exception in the map reports false with an empty path.
                        return !createDraftFileSuccess ? null : blankJsonPath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        callback.accept(!TextUtils.isEmpty(path), path);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.accept(false, "");
                    }
                });
    }

    // 这是个耗时相对较长的操作，需要用异步
    // Replace business info in all items of the edit content
    final void processEditContentItems(EditContent editContent, long userId, UserBusinessInfo businessInfo, CompleteCallback callback) {
        // Empty or missing item lists complete at once, so callers always get one completion when
        // a callback is given.
        if (editContent == null || editContent.itemList == null || editContent.itemList.isEmpty()) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        // Count projects which include detect file -> detectFileCount
        int detectFileCount = 0;
        // Only items whose detect file exists on disk are counted. Every item reports one
        // completion, so the wait ends after all items have reported.
        for (int index = 0; index < editContent.itemList.size(); index++) {
            String editContentItemDetectFilePath = editContent.itemList.get(index).detectJsonPath;
            if (!TextUtils.isEmpty(editContentItemDetectFilePath) && FileUtils.exists(editContentItemDetectFilePath)) {
                ++detectFileCount;
            }
        }
        // Every item's processEditItem reports exactly once, and the final callback fires when the
        // shared count reaches the number of items. Items start in order but may finish in any
        // order.
        final int[] totalProcessed = {0};
        for (EditContentItem editContentItem : editContent.itemList) {
            final int totalNeedProcess = editContent.itemList.size();
            processEditItem(userId, editContent.worksId, editContentItem, businessInfo, new CompleteCallback() {
                @Override
                public void onComplete() {
                    ++totalProcessed[0];
                    if (totalProcessed[0] >= totalNeedProcess) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
            });
        }
    }

    /**
     * Works only on the first item of the content: its data.json is parsed, its photos are
     * replaced from the detect items on the io scheduler, and the model is saved back. The
     * callback runs on the main thread after success or error alike. When there is no item or no
     * readable model, it returns without calling the callback.
     */
    final void applyDetectItems(EditContent editContent, List<DesignDetectItem> detectItems, long userId, CompleteCallback callback) {
        CanvasModel canvasModel = null;
        EditContentItem editContentItem = null;
        if (editContent != null && editContent.itemList != null && !editContent.itemList.isEmpty()) {
            editContentItem = editContent.itemList.get(0);
            if (editContentItem != null && FileUtils.exists(editContentItem.jsonPath)) {
                canvasModel = CanvasModel.parseFromJsonFile(editContentItem.jsonPath);
            }
        }
        if (canvasModel == null || editContentItem == null) {
            return;
        }

        // The first item's design folder; applyPhotoDetectItem copies local photos into its images
        // subfolder.
        String imageResRoot = StorageUtils.getDesignNewDir(AppPaths.editDir, userId, editContent.worksId, editContentItem.designId);
        // Create image res root if not exists
        StorageUtils.createDir(imageResRoot + "images");
        final CanvasModel canvasModelFinal = canvasModel;
        final EditContentItem editContentItemFinal = editContentItem;
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {

                    @Override
                    public Boolean call(Object object) {
                        // Replacement and saving both run off the main thread, since they copy
                        // files and write JSON.
                        replacePhotoImages(canvasModelFinal, detectItems, imageResRoot);
                        // Save the updated canvas model
                        canvasModelFinal.saveToJsonFile(editContentItemFinal.jsonPath);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    // Move guest (user id 0) drafts into the folder of the logged-in user
    private void fixContentPaths(List<EditContent> editContentList) {
        // Null or empty lists have nothing to move.
        if (editContentList == null || editContentList.isEmpty()) {
            return;
        }

        for (EditContent editContent : editContentList) {
            // Check user id and create new path for using.
            boolean fileExists = false;
            // A works folder counts as a guest draft when any one of its items has data.json under
            // user id 0.
            for (EditContentItem editContentItem : editContent.itemList) {
                String srcPath = StorageUtils.getDesignNewDir(AppPaths.editDir, 0L, editContent.worksId, editContentItem.designId) + "data.json";
                if (FileUtils.exists(srcPath)) {
                    fileExists = true;
                    break;
                }
            }

            // Moving happens only for a logged-in user, so the guest folder is left untouched
            // while nobody is signed in.
            if (fileExists && UserCache.getInstance().isUserLogin()) {
                long newUserId = UserCache.getInstance().getUserId();
                // The whole works folder is moved from user 0 to the current user, not each design
                // on its own.
                String srcPath = StorageUtils.getDesignDir(AppPaths.editDir, 0L, editContent.worksId);
                String targetPath = StorageUtils.getDesignDir(AppPaths.editDir, newUserId, editContent.worksId);
                try {
                    boolean moveSuccess = FileUtils.moveDir(srcPath, targetPath);
                    // Ids and paths change only after a successful move; a failed move or
                    // IOException leaves the content pointing at the guest folder.
                    if (moveSuccess) {
                        editContent.userId = newUserId;
                        // Update path info of edit content json files
                        for (EditContentItem editContentItem : editContent.itemList) {
                            String currentRoot = StorageUtils.getDesignNewDir(AppPaths.editDir, newUserId, editContent.worksId, editContentItem.designId);
                            // Each item's JSON path and image root are rebuilt for the new user so
                            // later loads read from the moved folder.
                            editContentItem.jsonPath = currentRoot + "data.json";
                            editContentItem.imageResRoot = currentRoot + "images";
                        }

                        // The updated owner and paths are written back so the next database query
                        // finds them under the new user.
                        editContent.saveToDB();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 删除无法打开编辑的草稿
    private void removeInvalidContents(long userId, List<EditContent> editContentList) {
        // Null or empty lists return unchanged.
        if (editContentList == null || editContentList.isEmpty()) {
            return;
        }

        // Indexed while loop because removing an entry shifts later ones down; the index advances
        // only when the entry stays.
        int index = 0;
        while (index < editContentList.size()) {
            EditContent editContent = editContentList.get(index);
            // Current edit content object should not be removed.
            if (currentContent == null || currentContent.worksId != editContent.worksId) {
                int brokenProjectCount = 0;
                for (EditContentItem editContentItem : editContent.itemList) {
                    String editDesignRoot = StorageUtils.getDesignNewDir(AppPaths.editDir, userId, editContent.worksId, editContentItem.designId);
                    // An item is broken when its data.json is missing or it has neither thumb.jpg
                    // nor thumb.png.
                    boolean isBrokenProject = !FileUtils.exists(editDesignRoot + "data.json") ||
                            !(FileUtils.exists(editDesignRoot + "thumb.jpg") ||
                                    FileUtils.exists(editDesignRoot + "thumb.png"));
                    if (isBrokenProject) {
                        ++brokenProjectCount;
                    }
                }
                // A content is removed only when every item is broken; for example, two items with
                // one missing thumb give 1 of 2 and the content stays. An empty item list gives 0
                // of 0 and is removed.
                if (brokenProjectCount == editContent.itemList.size()) {
                    // Delete the whole content and all items.
                    String designRootPath = StorageUtils.getDesignDir(AppPaths.editDir, userId, editContent.worksId);
                    // The whole works folder, the list entry and the database row are removed
                    // together.
                    FileUtils.deleteFile(designRootPath);
                    editContentList.remove(index);
                    // Delete content data from DB.
                    editContent.deleteFromDB();
                } else {
                    ++index;
                }
            } else {
                ++index;
            }
        }
    }

    /**
     * Visits top-level photos and photos that sit directly inside a group; deeper nesting is not
     * visited.
     */
    private void replacePhotoImages(CanvasModel canvasModel, List<DesignDetectItem> detectItems, String imageResRoot) {
        for (CanvasContent canvasContent : canvasModel.data.contents) {
            if (TextUtils.equals(canvasContent.type, "photo")) {
                applyPhotoDetectItem((CanvasPhotoContent) canvasContent, detectItems, imageResRoot);
            } else if (TextUtils.equals(canvasContent.type, "group")) {
                CanvasGroupContent canvasGroupContent = (CanvasGroupContent) canvasContent;
                for (CanvasContent groupChild : canvasGroupContent.members) {
                    if (TextUtils.equals(groupChild.type, "photo")) {
                        applyPhotoDetectItem((CanvasPhotoContent) groupChild, detectItems, imageResRoot);
                    }
                }
            }
        }
    }

    private void applyPhotoDetectItem(CanvasPhotoContent editPhotoContent, List<DesignDetectItem> detectItems, String imageResRoot) {
        // The first detect item whose name matches the photo and whose value is non-empty is
        // applied, and the loop stops there.
        for (DesignDetectItem detectItem : detectItems) {
            if (!TextUtils.equals(editPhotoContent.name, detectItem.name) || TextUtils.isEmpty(detectItem.value)) {
                continue;
            }

            // Replace image content with detect item info
            if (detectItem.value.startsWith("http") || detectItem.value.startsWith("https")) {
                editPhotoContent.imageURI = detectItem.value;
            } else {
                // A local file is copied into the design's images folder under a new png name so
                // the draft does not depend on the original file staying in place.
                if (FileUtils.exists(detectItem.value)) {
                    String newImageUuid = UUID.randomUUID().toString();
                    String newImageRelativePath = "images/" + newImageUuid + ".png";
                    String newImagePath = imageResRoot + newImageRelativePath;
                    boolean success = FileUtils.copyFile(detectItem.value, newImagePath);
                    // If the copy fails the old image URI stays, but the transform below is still
                    // applied.
                    if (success) {
                        editPhotoContent.imageURI = newImageRelativePath;
                    }
                }
            }
            // Update image transform if needed
            if (detectItem.transform != null) {
                // The transform is cloned so later edits to the photo do not change the detect
                // item's copy.
                editPhotoContent.imageTransform = detectItem.transform.clone();
            }
            break;
        }
    }

    /**
     * 计算修改后画布的尺寸
     * @return 返回修改后画布宽高
     */
    public int[] calcScaledSize(int width, int height) {
        // Each dimension goes through ColorUtils.fitSize with the fixed value 300 on its own, and
        // the pair is returned as width then height.
        int preProcessSize = 300;
        int previewSurfaceScaledWidth = ColorUtils.fitSize(width, preProcessSize);
        int previewSurfaceScaledHeight = ColorUtils.fitSize(height, preProcessSize);
        return new int[]{previewSurfaceScaledWidth, previewSurfaceScaledHeight};
    }

    /**
     * Marks the content state 3, persisted, before packing; a packing error reverts it to state 2
     * and reports code -200 with a message and no result. A successful pack passes the zip path to
     * ZipUploadAction with the content and callback. A null content or callback returns without
     * doing anything.
     */
    public void uploadEditContent(EditContent content, TripleCallback<Integer, String, DesignSaveResult> callback) {
        if (content == null || callback == null) {
            return;
        }

        content.updateState(3, true);

        packEditContent(content).subscribe(new ZipUploadAction(this, content, callback), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                content.updateState(2, true);
                callback.accept(-200, "other throwable.", null);
            }
        });
    }

    /**
     * Builds a content copy of every element into the copy folder through CanvasEditFactory, then
     * writes all contents to elements.json there. Results may arrive in any order; each one
     * increments the count, and the callback fires once the count reaches the element count. Any
     * null result marks the whole save as failed, and contents arriving after that are not
     * collected. Empty input or a missing editor returns without calling the callback.
     */
    public void saveElementsJson(List<CanvasElement> elements, ResultCallback<Boolean> callback) {
        if (elements == null || elements.isEmpty()) {
            return;
        }
        if (canvasEditor == null) {
            return;
        }
        String copyDir = StorageUtils.getCopyDir();
        if (FileUtils.exists(copyDir)) {
            FileUtils.deleteFile(copyDir);
        } else {
            StorageUtils.createDir(copyDir);
        }

        // Shared counters let each factory callback see how many results came before it.
        final int[] curIndex = {0};
        final boolean[] isSuccess = {true};
        final List<CanvasContent> savedContents = new ArrayList<>();
        final int totalCount = elements.size();

        for (CanvasElement element : elements) {
            CanvasEditFactory.getInstance().buildContent(element.getContentData(),
                    canvasEditor.getRootPath(),
                    canvasEditor.getUserDesignPath(),
                    canvasEditor.getDesignPath(),
                    copyDir, new CanvasEditFactory.CanvasResultCallback<CanvasContent>() {
                @Override
                public void onResult(CanvasContent content) {
                    ++curIndex[0];
                    // Once false the flag stays false, so a single failed element fails the whole
                    // save.
                    isSuccess[0] = isSuccess[0] && (content != null);
                    if (isSuccess[0]) {
                        savedContents.add(content);
                    }
                    // Only the last result writes the file, so elements.json holds every collected
                    // content at once.
                    if (curIndex[0] >= totalCount) {
                        if (isSuccess[0] && !savedContents.isEmpty()) {
                            // The custom serializer is needed to write content subtypes;
                            // restoreElements reads the file with the matching Deserialiser.
                            Gson gson = new GsonBuilder().registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer()).create();
                            String elementJsonString = gson.toJson(savedContents);
                            isSuccess[0] = FileUtils.writeString(elementJsonString, copyDir + "elements.json");
                        }

                        if (callback != null) {
                            callback.onComplete(isSuccess[0]);
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes the works folder under the current user's edit root, then the database row, and
     * reports the folder deletion result; the row is deleted whether or not the folder deletion
     * worked. A null content or callback returns without doing anything.
     */
    public void deleteEditContent(final EditContent editContent, final ResultCallback<Boolean> callback) {
        if (editContent == null || callback == null) {
            return;
        }
        Observable.just(editContent).subscribeOn(Schedulers.io()).map(new Func1<EditContent, Boolean>() {

            @Override
            public Boolean call(EditContent editContent) {
                long userId = UserCache.getInstance().getUserId();
                boolean result = deleteDesignFile(userId, editContent.worksId, AppPaths.editDir);

                editContent.deleteFromDB();

                return result;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                callback.onComplete(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onComplete(false);
            }
        });
    }

    public void dismissPreviewDialog() {
        // Dismisses only when the dialog is actually showing; the state-loss variant lets this run
        // after the activity has saved its state.
        if (previewDialog != null && previewDialog.getDialog() != null && previewDialog.getDialog().isShowing()) {
            previewDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Deletes every file in the design's images folder whose file name does not appear among the
     * used paths. Only the name part is compared, so a relative path like images/a.png and an
     * absolute path to a.png both keep a.png. Example: used [images/a.png] with a.png and b.jpg
     * present deletes b.jpg. An empty or null list returns without deleting anything.
     */
    public void deleteUnusedImages(EditContent editContent, int index, List<String> usingImagePathList) {
        if (editContent == null || editContent.itemList == null || index >= editContent.itemList.size()) {
            return;
        }

        EditContentItem editContentItem = editContent.itemList.get(index);
        if (editContentItem == null) {
            return;
        }

        if (usingImagePathList == null || usingImagePathList.isEmpty()) {
            return;
        }

        //当前设计图片文件夹
        String designRootPath = StorageUtils.getDesignNewDir(AppPaths.editDir, UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
        // The design folder is built for the current user under the edit root.
        String imagesPath = designRootPath + "images";

        if (!FileUtils.exists(imagesPath)) {
            return;
        }
        File imagesDir = new File(imagesPath);
        File[] files = imagesDir.listFiles();
        for (File file : files) {
            boolean deleteFlag = true;
            for (String usingImagePath : usingImagePathList) {
                // Stops at the first used path with the same name, since one match is enough to
                // keep the file.
                if (file.getName().equals(new File(usingImagePath).getName())) {
                    deleteFlag = false;
                    break;
                }
            }
            if (deleteFlag) {
                file.delete();
            }
        }
    }

    public EditContent getCurrentContent() {
        return currentContent;
    }

    public CanvasEditManager getCanvasEditor() {
        return canvasEditor;
    }

    /**
     * Queries newest-first for the given user and works id, prunes broken drafts, and returns the
     * newest valid one. It returns null when none remain or the query throws.
     */
    public void loadLatestEditContent(final long userId, final long worksId, final ResultCallback<EditContent> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(userId).subscribeOn(Schedulers.io()).map(new Func1<Long, EditContent>() {

            @Override
            public EditContent call(Long userId) {
                // The true argument asks LitePal to load associated rows eagerly, so each content
                // arrives with its itemList filled.
                List<EditContent> editContentList = LitePal.order("time desc").
                        where("userId=? and worksId=?", String.valueOf(userId), String.valueOf(worksId))
                        .find(EditContent.class, true);
                if (editContentList != null && !editContentList.isEmpty()) {
                    // Pruning happens before choosing, so a broken newer draft never shadows a
                    // valid older one.
                    removeInvalidContents(userId, editContentList);
                }

                return (editContentList == null || editContentList.isEmpty()) ? null : editContentList.get(0);
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<EditContent>() {
            @Override
            public void call(EditContent editContent) {
                callback.onComplete(editContent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onComplete(null);
            }
        });
    }

    /**
     * Same query and pruning as loadLatestEditContent, filtered by state instead of works id; the
     * whole pruned list is returned, and null is returned on error.
     */
    public void loadEditContentsByState(final long userId, final int state, final ResultCallback<List<EditContent>> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(userId).subscribeOn(Schedulers.io()).map(new Func1<Long, List<EditContent>>() {

            @Override
            public List<EditContent> call(Long userId) {

                List<EditContent> editContentList = LitePal.order("time desc").
                        where("userId=? and state=?", String.valueOf(userId), String.valueOf(state))
                        .find(EditContent.class, true);
                if (editContentList != null && !editContentList.isEmpty()) {
                    removeInvalidContents(userId, editContentList);
                }

                return editContentList;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<EditContent>>() {
            @Override
            public void call(List<EditContent> editContentList) {
                callback.onComplete(editContentList);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onComplete(null);
            }
        });
    }

    /**
     * Returns every draft of the user, newest first, after pruning broken ones; null is returned
     * on error.
     */
    public void loadEditContentsByUser(final long userId, final ResultCallback<List<EditContent>> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(userId).subscribeOn(Schedulers.io()).map(new Func1<Long, List<EditContent>>() {
            @Override
            public List<EditContent> call(Long userId) {
                List<EditContent> editContentList = LitePal.order("time desc").
                        where("userId=?", String.valueOf(userId)).find(EditContent.class, true);
                if (editContentList != null && !editContentList.isEmpty()) {
                    removeInvalidContents(userId, editContentList);
                }

                return editContentList;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<EditContent>>() {
            @Override
            public void call(List<EditContent> editContentList) {
                callback.onComplete(editContentList);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onComplete(null);
            }
        });
    }

    /**
     * Picks a DPI from the larger side: below 400 gives 300, 400 to 999 gives 150, and 1000 or
     * more gives 72. For example, 800 by 300 has a larger side of 800 and gives 150.
     */
    public int calcDpi(int width, int height) {
        int maxSize = Math.max(width, height);
        if (maxSize <  400) {
            return 300;
        } else if (maxSize >= 400 && maxSize < 1000 ) {
            return 150;
        } else {
            return 72;
        }
    }

    /**
     * Null until updateEditContent finishes and after clearDetectItems.
     */
    public List<DesignDetectItem> getDetectItems() {
        return detectItems;
    }

    /**
     * Tells whether saveElementsJson has left elements waiting in the copy folder for
     * restoreElements.
     */
    public boolean hasElementsJson() {
        String copyDir = StorageUtils.getCopyDir();
        return FileUtils.exists(copyDir + "elements.json");
    }

    public boolean isAutoSaveEnabled() {
        return isAutoSave;
    }

    /**
     * Deleting moves the edit folder into the works folder and removes the database row; the row
     * goes even when the move fails. Restoring copies the edit folder into the works folder and
     * keeps both the edit files and the row. The callback gets the file result, or false when the
     * work throws.
     */
    public void deleteOrRestoreContent(final EditContent editContent, final boolean delete, final ResultCallback<Boolean> callback) {
        if (editContent == null || callback == null) {
            return;
        }

        Observable.just(editContent).subscribeOn(Schedulers.io()).map(new Func1<EditContent, Boolean>() {
            @Override
            public Boolean call(EditContent editContent) {
                boolean success;
                if (delete) {
                    success = moveDesignFile(editContent.worksId, AppPaths.editDir, AppPaths.worksDir);
                    editContent.deleteFromDB();
                } else {
                    success = copyDesignFile(editContent.worksId, AppPaths.editDir, AppPaths.worksDir);
                }
                return success;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                callback.onComplete(success);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onComplete(false);
            }
        });
    }

    /**
     * Copies the copy folder's images into the current design, reads elements.json back into
     * contents, and adds each one to the canvas with undo recording. It returns false at the first
     * failure, leaving any elements already added on the canvas. A single element is positioned
     * and selected. For several elements, the first is positioned and the rest are moved by the
     * same offset so the group keeps its shape, then they are boxed together. The copy folder is
     * deleted only after full success.
     */
    public boolean restoreElements() {
        if (canvasEditor == null) {
            return false;
        }
        String copyDir = StorageUtils.getCopyDir();
        String copyImageDir = copyDir + "images";
        // Images are copied into the design being edited, so the relative image paths stored in
        // elements.json resolve against it.
        String targetImageDirectory = canvasEditor.getDesignPath() + "images";
        if (!FileUtils.exists(targetImageDirectory)) {
            StorageUtils.createDir(targetImageDirectory);
        }
        if (FileUtils.exists(copyImageDir)) {
            // Copy images into target directory
            try {
                boolean success = FileUtils.copyDir(copyImageDir, targetImageDirectory);
                if (!success) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        String elementsJsonPath = copyDir + "elements.json";
        if (!FileUtils.exists(elementsJsonPath)) {
            return false;
        }
        String jsonString = FileUtils.readFileToString(new File(elementsJsonPath));
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        // Parse canvas elements from json file
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The Deserialiser is needed to rebuild the right content subtype for each entry written
        // by saveElementsJson.
        gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson gson = gsonBuilder.create();
        List<CanvasContent> canvasContents = gson.fromJson(jsonString, new TypeToken<ArrayList<CanvasContent>>() {}.getType());
        if (canvasContents == null || canvasContents.isEmpty()) {
            return false;
        }

        // Create elements and add into canvas
        List<CanvasElement> elementList = new ArrayList<>();
        for (CanvasContent canvasContent : canvasContents) {
            // Every content becomes an element before positioning, so the whole batch is built and
            // selected in the order it was saved.
            CanvasElement templateElement = CanvasElement.constructEditElement(canvasEditor.getContext(), canvasEditor, canvasContent);
            if (templateElement == null) {
                return false;
            }
            boolean addElementSuccess = canvasEditor.addElementWithRecord(templateElement);
            if (!addElementSuccess) {
                return false;
            }
            canvasEditor.selectElement(templateElement);
            elementList.add(templateElement);
        }
        if (!elementList.isEmpty() && canvasEditor.getEditLayout() != null) {
            if (1 == elementList.size()) {
                // Position the element in the edit layout
                WatermarkHelper.positionElement(canvasEditor, canvasEditor.getEditLayout(), elementList.get(0));
                // Select element
                canvasEditor.selectElement(elementList.get(0));
            } else if (elementList.size() > 1) {
                // The first element's position is recorded before positioning so the shift applied
                // to it can be measured.
                float prevLeftForBox = elementList.get(0).getContentData().transform.left;
                float prevTopForBox = elementList.get(0).getContentData().transform.top;

                // Position the first element in the edit layout
                WatermarkHelper.positionElement(canvasEditor, canvasEditor.getEditLayout(), elementList.get(0));
                // Calculate the offset of the first element
                float offsetX = elementList.get(0).getContentData().transform.left - prevLeftForBox;
                // Example: the first element moves from left 100 to 40, giving an offset of -60,
                // so another element at left 150 is placed at 90.
                float offsetY = elementList.get(0).getContentData().transform.top - prevTopForBox;

                // Move the other elements by the same offset
                for (int i = 1; i < elementList.size(); i++) {
                    float prevLeft = elementList.get(i).getContentData().transform.left;
                    float prevTop = elementList.get(i).getContentData().transform.top;
                    elementList.get(i).setPosition(prevLeft + offsetX, prevTop + offsetY);
                }

                // Boxing groups the pasted elements in the editor after they have been shifted.
                canvasEditor.setBoxedElements(elementList);
            }
        }
        // The copy folder is removed only on full success, so a failed restore can be retried from
        // the same files.
        FileUtils.deleteFile(copyDir);
        return true;
    }

    /**
     * Across every user, drafts in state 4 lose their edit folder and database row. The callback
     * runs after success or error alike.
     */
    public void clearExpiredContents(CompleteCallback callback) {
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, Void>() {
            @Override
            public Void call(Object object) {
                // The true argument loads associations eagerly, although only state, user id and
                // works id are read here.
                List<EditContent> editContents = LitePal.findAll(EditContent.class, true);
                for (EditContent editContent : editContents) {
                    if (4 == editContent.state) {
                        deleteDesignFile(editContent.userId, editContent.worksId, AppPaths.editDir);
                        editContent.deleteFromDB();
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Must be called before saveElementsJson or restoreElements, which both need the editor's
     * paths.
     */
    public void setCanvasEditor(CanvasEditManager editor) {
        canvasEditor = editor;
    }

    /**
     * Reuses the single dialog instance: a visible one is dismissed, reconfigured with the new
     * content and flags, then shown again with an empty tag. A null fragment manager or content
     * returns without showing anything.
     */
    public void showPreviewDialog(FragmentManager fragmentManager, DesignContent designContent, int sourceType, int contentMode, int editMode,
                                  boolean showCollect, boolean showRecommend, final DesignContentPreviewDialog.DismissListener listener) {
        if (fragmentManager == null || designContent == null) {
            return;
        }

        if (previewDialog == null) {
            previewDialog = new DesignContentPreviewDialog();
        } else {
            if (previewDialog.getDialog() != null && previewDialog.getDialog().isShowing()) {
                previewDialog.dismissAllowingStateLoss();
            }
        }

        previewDialog.setContentMode(contentMode);
        previewDialog.setSourceType(sourceType);
        previewDialog.setDesignContent(designContent);
        previewDialog.setEditMode(editMode);
        previewDialog.setShowCollect(showCollect);
        previewDialog.setShowRecommend(showRecommend);
        previewDialog.setOnDismissListener(listener);
        previewDialog.showDesign(fragmentManager, "");
    }

    public void showPreviewDialogWithMode(FragmentManager fragmentManager, DesignContent designContent, int sourceType, int editMode, boolean showCollect, boolean showRecommend, final DesignContentPreviewDialog.DismissListener listener) {
        // Uses content mode 0 and passes every other argument through.
        showPreviewDialog(fragmentManager, designContent, sourceType, 0, editMode, showCollect, showRecommend, listener);
    }

    public void showTemplatePreview(FragmentManager fragmentManager, DesignContent designContent, int sourceType, final DesignContentPreviewDialog.DismissListener listener) {
        // Template preview uses content mode 1, edit mode -1, shows collect and hides
        // recommendations.
        showPreviewDialog(fragmentManager, designContent, sourceType, 1, -1, true, false, listener);
    }

    /**
     * Asks the server for a default splice template sized to the number of photos, then opens it
     * through openTemplateEdit. A failed response or request error reports false. A null activity
     * or an empty photo list returns without calling the callback.
     */
    public void requestTemplatesAndOpen(final FragmentActivity activity, final List<String> userPhotoList, final ResultCallback<Boolean> callback) {
        if (activity == null || userPhotoList == null || userPhotoList.isEmpty()) {
            return;
        }

        // Several photos use template type 1 and open with edit mode 6; a single photo uses type 2
        // and edit mode 7.
        final int templateType = (userPhotoList.size() > 1) ? 1 : 2;
        ApiManager.getInstance().getDefaultSpliceTemplate(templateType, userPhotoList.size())
                .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (response != null && response.isSucceed()) {
                            DesignTemplateContent designTemplateContent = response.getResult();
                            int openMode = (1 == templateType) ? 6 : 7;
                            openTemplateEdit(activity, openMode, designTemplateContent, userPhotoList, callback);
                        } else {
                            if (callback != null) {
                                callback.onComplete(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                });
    }

    /**
     * Records the draft and flags, sets its state to 1 (persisted when persistState is true), and
     * for edit modes 1 to 5 rewrites each item's data.json with canvas purpose 1 in its custom
     * data. It then launches EditActivity, or requests storage permissions first when either is
     * denied. After the permission result, openEditIfReady can launch it, because the state here
     * is already 1.
     */
    public void openEditActivity(FragmentActivity activity, int editMode, EditContent editContent, boolean persistState, boolean isFromDraft, boolean isAutoSave) {
        if (activity == null || editContent == null) {
            return;
        }
        currentContent = editContent;
        currentContent.updateState(1, persistState);
        this.editMode = editMode;
        this.isFromDraft = isFromDraft;
        this.isAutoSave = isAutoSave;

        if (1 == editMode ||
                2 == editMode ||
                3 == editMode ||
                4 == editMode ||
                5 == editMode) {
            // Mark the canvas purpose as edit
            if (editContent.itemList != null) {
                for (EditContentItem editContentItem : editContent.itemList ) {
                    // Items with an unreadable data.json are skipped and keep their custom data
                    // unchanged.
                    CanvasModel canvasModel = CanvasModel.parseFromJsonFile(editContentItem.jsonPath);
                    if (canvasModel != null) {
                        canvasModel.data.customData = WatermarkHelper.putCanvasPurpose(canvasModel.data.customData, 1);
                        canvasModel.saveToJsonFile(editContentItem.jsonPath);
                    }
                }
            }
        }
        // Both storage permissions are checked together; either one being denied triggers the
        // request.
        String[] permissions = new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        // Check permission and request
        if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
            // The editor is not started here; the activity's permission result must lead to
            // openEditIfReady.
            PermissionUtils.requestPermissions(activity, permissions, 10100);
        } else {
            EditActivity.startEditActivity(activity, editMode, AppPaths.editDir, isFromDraft);
        }
    }

    /**
     * Creates a blank draft from size alone with size source 0 and no image, then opens it with
     * auto-save off. The callback gets the creation result. Non-positive sizes or a null activity
     * return without calling the callback.
     */
    public void createBlankDesign(final FragmentActivity activity, final int editMode, int sizeType, int width, int height,
                                  int scaledWidth, int scaledHeight, int valueDPI, final boolean isFromDraft, final ResultCallback<Boolean> callback) {
        if (activity == null || width <= 0 || height <= 0) {
            return;
        }
        createEditContent(0, sizeType, width, height, scaledWidth, scaledHeight, valueDPI,
                null, null, false,
                new PairCallback<Boolean, EditContent>() {
                    @Override
                    public void accept(Boolean result, EditContent newContent) {
                        if (result) {
                            DesignManager.this.openEditActivity(activity, editMode, newContent, true, isFromDraft, false);
                        }
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                    }
                });
    }

    /**
     * Moves the guest (user 0) drafts into the logged-in user's folders on the io scheduler. It
     * then points currentContent at the refreshed object with the same worksId so its paths follow
     * the move. The callback gets true even when no draft needed moving, and false only if the
     * work threw.
     */
    public void migrateGuestContents(final ResultCallback<Boolean> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, List<EditContent>>() {
            @Override
            public List<EditContent> call(Object object) {
                // 获取用于迁移路径的游客用户草稿列表
                List<EditContent> editContentList = LitePal.order("time desc").
                        where("userId=0").find(EditContent.class, true);
                fixContentPaths(editContentList);

                return editContentList;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<EditContent>>() {
            @Override
            public void call(List<EditContent> editContentList) {
                // Update current content path
                if (currentContent != null && editContentList != null) {
                    // The refreshed object replaces the held one rather than patching it, so its
                    // item paths match the moved folder.
                    for (EditContent editContent : editContentList) {
                        if (currentContent.worksId == editContent.worksId) {
                            currentContent = editContent;
                            break;
                        }
                    }
                }
                callback.onComplete(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onComplete(false);
            }
        });
    }

    /**
     * Sizes the canvas from the bitmap's pixels, computes scaled surface dimensions through
     * calcScaledSize, and creates a draft with size source 2, unit 1 and DPI 0 from the bitmap,
     * then opens it with auto-save off. A null activity or bitmap returns without calling the
     * callback.
     */
    public void createDesignFromBitmap(final FragmentActivity activity, final int editMode, final Bitmap bitmap, final boolean isFileTransparent, final boolean isFromDraft, final ResultCallback<Boolean> callback) {
        if (activity == null || bitmap == null) {
            return;
        }
        int[] scaledSize = DesignManager.getInstance().calcScaledSize(bitmap.getWidth(), bitmap.getHeight());
        int surfaceWidth = scaledSize[0];
        int surfaceHeight = scaledSize[1];
        createEditContent(2, 1,
                bitmap.getWidth(), bitmap.getHeight(),
                surfaceWidth, surfaceHeight, 0, null, bitmap, isFileTransparent,
                new PairCallback<Boolean, EditContent>() {
                    @Override
                    public void accept(Boolean created, EditContent editContent) {
                        if (created) {
                            DesignManager.this.openEditActivity(activity, editMode, editContent, true, isFromDraft, false);
                        }
                        if (callback != null) {
                            callback.onComplete(created);
                        }
                    }
                });
    }

    /**
     * Loads ids for the content and lets DesignLoadCallback open the editor with the given mode
     * and auto-save flag; the callback is passed through to it.
     */
    public void openDesignContent(FragmentActivity activity, int editMode, DesignContent designContent, boolean isAutoSave, ResultCallback<Boolean> callback) {
        if (activity == null || designContent == null) {
            return;
        }
        loadDesignContent(designContent, new DesignLoadCallback(this, designContent, activity, editMode, isAutoSave, callback));
    }

    /**
     * Fills business info into the text members (type 3) and bitmap members (type 1) of a group,
     * counting them first. The callback fires once every counted member has reported, whether or
     * not it changed. A missing group, member list or detect info, or a group with neither type,
     * completes at once.
     */
    public void applyGroupBusinessInfo(CanvasEditElementGroup groupElement, DesignTemplateDetectInfo detectInfo, String imageResourceRoot, final CompleteCallback callback) {
        if (groupElement == null || groupElement.getGroupMemberList() == null || detectInfo == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        int editCount = 0;
        for (CanvasEditElementGroup.GroupMember member : groupElement.getGroupMemberList()) {
            if (3 == member.element.getElementType() || 1 == member.element.getElementType()) {
                ++editCount;
            }
        }

        if (editCount > 0) {
            // One counter is shared by text and photo members so the last to finish, of either
            // type, completes the group.
            final int[] editTextCount = {0};
            for (CanvasEditElementGroup.GroupMember member : groupElement.getGroupMemberList()) {
                if (3 == member.element.getElementType()) {
                    final int editCountFinal = editCount;
                    applyTextElement((CanvasEditTextElement) member.element, detectInfo, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            editTextCount[0] += 1;
                            if (editTextCount[0] >= editCountFinal) {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        }
                    });
                } else if (1 == member.element.getElementType()) {
                    final int editCountFinal = editCount;
                    applyPhotoElement((CanvasBitmapElement) member.element, detectInfo, imageResourceRoot, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            editTextCount[0] += 1;
                            if (editTextCount[0] >= editCountFinal) {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Opens only passport templates: their ids are loaded and TransformDetectCallback receives the
     * detect file and the largest photo transform. Other templates report false. A missing
     * activity, content or detect file returns without calling the callback.
     */
    public void openSpliceTemplate(FragmentActivity activity, DesignTemplateContent designTemplateContent, String detectJsonPath, CanvasTransform maxPhotoTransform, ResultCallback<Boolean> callback) {
        if (activity == null || designTemplateContent == null || TextUtils.isEmpty(detectJsonPath) || !FileUtils.exists(detectJsonPath)) {
            return;
        }

        if (isPassportTemplate(designTemplateContent)) {
            loadDesignContent(designTemplateContent, new TransformDetectCallback(this, detectJsonPath, maxPhotoTransform, activity, callback));
        } else {
            if (callback != null) {
                callback.onComplete(false);
            }
        }
    }

    /**
     * Replaces a bitmap element's logo or qrcode with the logged-in user's business image stored
     * under the given image root. It reports true only when a new image was applied. A missing
     * element, detect info or cached business info reports false.
     */
    public void applyPhotoElement(CanvasBitmapElement element, DesignTemplateDetectInfo detectInfo, String currentImageResourceRoot, final ResultCallback<Boolean> callback) {
        CanvasPhotoContent canvasContent = null;
        UserBusinessInfo businessInfo = null;
        if (element != null &&
                detectInfo != null &&
                ((businessInfo = UserCache.getInstance().getBusinessInfo()) != null)) {
            canvasContent = (CanvasPhotoContent) element.getContentData();
        }

        if (canvasContent != null && businessInfo != null) {
            // Process content with user business info
            replacePhotoLogo(canvasContent,
                    detectInfo,
                    businessInfo,
                    currentImageResourceRoot, new ResultCallback<String>() {
                        @Override
                        public void onComplete(String newImagePath) {
                            if (!TextUtils.isEmpty(newImagePath)) {
                                // The relative path from replacePhotoLogo is handed to the
                                // element, so the image root given here must be the element's own
                                // design folder.
                                element.replaceImage(newImagePath, false);
                                if (callback != null) {
                                    callback.onComplete(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onComplete(false);
                                }
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onComplete(false);
            }
        }
    }

    /**
     * Only edit modes 6 and 7 and splice templates are accepted. Ids are loaded and
     * DetectContentCallback receives the photos so they can fill the template's photo slots.
     * Invalid input or mode returns without calling the callback; a non-splice template reports
     * false.
     */
    public void openTemplateEdit(final FragmentActivity activity, final int editMode, final DesignTemplateContent designTemplateContent, final List<String> originPhotoList, final ResultCallback<Boolean> callback) {
        if (activity == null || designTemplateContent == null || originPhotoList == null || originPhotoList.isEmpty()) {
            return;
        }
        if (editMode != 6 && editMode != 7) {
            return;
        }
        if (isSpliceTemplate(designTemplateContent)) {
            loadDesignContent(designTemplateContent, new DetectContentCallback(this, originPhotoList, activity, editMode, callback));
        } else {
            if (callback != null) {
                callback.onComplete(false);
            }
        }
    }

    /**
     * Replaces business placeholders in a text element and updates it on screen. A returned font
     * URL is stored and downloaded, and a left-aligned brand text gets three times its horizontal
     * scale unless the element is being edited. It reports true only when the text changed.
     */
    public void applyTextElement(CanvasEditTextElement element, DesignTemplateDetectInfo detectInfo, final ResultCallback<Boolean> callback) {
        CanvasTextContent canvasContent = null;
        UserBusinessInfo businessInfo = null;
        if (element != null &&
                detectInfo != null &&
                ((businessInfo = UserCache.getInstance().getBusinessInfo()) != null)) {
            canvasContent = (CanvasTextContent) element.getContentData();
        }

        if (canvasContent != null && businessInfo != null) {
            final CanvasTextContent canvasContentFinal = canvasContent;
            final UserBusinessInfo businessInfoFinal = businessInfo;
            replaceTextBusinessInfo(canvasContent, detectInfo, businessInfo, new PairCallback<String, String>() {
                @Override
                public void accept(String textAfterReplace, String fontUrl) {
                    if (!TextUtils.equals(textAfterReplace, canvasContentFinal.text)) {
                        // Unchanged text skips every update, including the brand scale, and
                        // reports false.
                        element.setText(textAfterReplace, true, false);
                        if (!TextUtils.isEmpty(fontUrl)) {
                            canvasContentFinal.textMinTypeface = fontUrl;
                            element.getEditStage().downloadTypeface(canvasContentFinal.textMinTypeface, fontUrl, null);
                        }
                        // Scaling is skipped while the text is being edited, so an open edit
                        // session does not jump in size.
                        if (!element.getEditView().isEditing() &&
                                canvasContentFinal.textAlignment.equals("left") &&
                                detectInfo.brand != null &&
                                TextUtils.equals(canvasContentFinal.name, detectInfo.brand.name) &&
                                !TextUtils.isEmpty(businessInfoFinal.brand)){
                            element.setScale(canvasContentFinal.transform.scaleX * 3.0F, canvasContentFinal.transform.scaleY);
                        }
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onComplete(false);
            }
        }
    }

    /**
     * Asks the server for an H5 editor code and URL and starts H5EditActivity with them. Collected
     * content is first converted to its detail content. Templates are looked up by template id
     * with an empty code, and works by -1 with the first item's code. A works content without a
     * code reports false. A content that is neither template nor works after conversion sends no
     * request and gets no callback.
     */
    public void openH5Design(final FragmentActivity activity, DesignContent designContent, final ResultCallback<Boolean> callback) {
        if (activity == null || designContent == null) {
            return;
        }

        final ResponseSubscriber<BaseResponse<H5DesignUrl>> subscriber = new ResponseSubscriber<BaseResponse<H5DesignUrl>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<H5DesignUrl> response) {
                if (response == null || !response.isSucceed()) {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                } else {
                    H5DesignUrl h5DesignUrl = response.getResult();
                    // Both the code and the URL must be non-empty; either one missing reports
                    // false without starting anything.
                    if (h5DesignUrl != null &&
                            !TextUtils.isEmpty(h5DesignUrl.code) &&
                            !TextUtils.isEmpty(h5DesignUrl.designUrl)) {
                        H5EditActivity.start(activity, h5DesignUrl.code, h5DesignUrl.designUrl);
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        };

        if (designContent instanceof DesignCollectContent) {
            designContent = ((DesignCollectContent) designContent).detailToDesignContent();
        }
        if (designContent instanceof DesignTemplateContent) {
            ApiManager.getInstance().getH5DesignUrl(designContent.getTemplateID(), "").subscribe(subscriber);
        } else if (designContent instanceof DesignWorksContent) {
            DesignWorksContent designWorksContent = (DesignWorksContent) designContent;
            if (designWorksContent.itemList == null || designWorksContent.itemList.isEmpty() || TextUtils.isEmpty(designWorksContent.itemList.get(0).code)) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            } else {
                ApiManager.getInstance().getH5DesignUrl(-1L, designWorksContent.itemList.get(0).code).subscribe(subscriber);
            }
        }
    }

    /**
     * Requests one id per template item and hands them to DesignTemplateSubscriber, together with
     * the origin draft's works folder under the current user, the legacy-removal flag and the
     * callback. Empty or missing input returns without calling the callback.
     */
    public void prepareSpliceContents(EditContent originContent, DesignTemplateContent designTemplateContent, boolean shouldRemoveLegacyContents, final ResultCallback<Boolean> callback) {
        if (originContent == null || originContent.itemList == null || originContent.itemList.isEmpty() ||
                designTemplateContent == null || designTemplateContent.itemList == null || designTemplateContent.itemList.isEmpty() ||
                callback == null) {
            return;
        }

        String designSavePath = StorageUtils.getDesignDir(AppPaths.editDir, UserCache.getInstance().getUserId(), originContent.worksId);
        final EditContent originContentFinal = originContent;
        final boolean shouldRemoveLegacyContentsFinal = shouldRemoveLegacyContents;
        ApiManager.getInstance().generateDesignId(designTemplateContent.itemList.size())
                .subscribe(new DesignTemplateSubscriber(this, designTemplateContent, designSavePath, originContentFinal, shouldRemoveLegacyContentsFinal, callback));
    }

    /**
     * True only for a logged-in user, a text or photo content, cached business info, and at least
     * one detected field whose name equals the content's name while the matching business value is
     * non-empty. The logo and qrcode slots are checked here too, so a photo can qualify.
     */
    public boolean hasBusinessInfo(CanvasContent canvasContent, DesignTemplateDetectInfo detectInfo) {
        if ((canvasContent == null) || (detectInfo == null)) {
            return false;
        }

        if (!UserCache.getInstance().isUserLogin()) {
            return false;
        }

        if (!TextUtils.equals("text", canvasContent.type) &&
                !TextUtils.equals("photo", canvasContent.type)) {
            return false;
        }

        // Retrieve user business info from login info
        UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();

        if (businessInfo == null) {
            return false;
        }

        if ((detectInfo.brand != null && TextUtils.equals(canvasContent.name, detectInfo.brand.name) && !TextUtils.isEmpty(businessInfo.brand)) ||
                (detectInfo.company != null && TextUtils.equals(canvasContent.name, detectInfo.company.name) && !TextUtils.isEmpty(businessInfo.company)) ||
                (detectInfo.personName != null && TextUtils.equals(canvasContent.name, detectInfo.personName.name) && !TextUtils.isEmpty(businessInfo.personName)) ||
                (detectInfo.address != null && TextUtils.equals(canvasContent.name, detectInfo.address.name) && !TextUtils.isEmpty(businessInfo.address)) ||
                (detectInfo.mobile != null && TextUtils.equals(canvasContent.name, detectInfo.mobile.name) && !TextUtils.isEmpty(businessInfo.mobile)) ||
                (detectInfo.telephone != null && TextUtils.equals(canvasContent.name, detectInfo.telephone.name) && !TextUtils.isEmpty(businessInfo.telephone)) ||
                (detectInfo.website != null && TextUtils.equals(canvasContent.name, detectInfo.website.name) && !TextUtils.isEmpty(businessInfo.website)) ||
                (detectInfo.email != null && TextUtils.equals(canvasContent.name, detectInfo.email.name) && !TextUtils.isEmpty(businessInfo.email)) ||
                (detectInfo.wechat != null && TextUtils.equals(canvasContent.name, detectInfo.wechat.name) && !TextUtils.isEmpty(businessInfo.wechat)) ||
                (detectInfo.qq != null && TextUtils.equals(canvasContent.name, detectInfo.qq.name) && !TextUtils.isEmpty(businessInfo.qq)) ||
                (detectInfo.logo != null && TextUtils.equals(canvasContent.name, detectInfo.logo.name) && !TextUtils.isEmpty(businessInfo.logo)) ||
                (detectInfo.qrcode != null && TextUtils.equals(canvasContent.name, detectInfo.qrcode.name) &&!TextUtils.isEmpty(businessInfo.qrcode))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs in order: prepareSpliceContents rebuilds the draft from the splice template, then the
     * single item's splice JSON is read into detect items. Each item takes the photo at the same
     * index when that photo is a URL or an existing file. applyDetectItems writes the photos into
     * the model, and the items are finally kept in detectItems. Every failure along the way
     * reports false, and a template that is not a splice template reports false at once.
     */
    public void updateEditContent(EditContent originContent, DesignTemplateContent designTemplateContent, List<String> originPhotoList, final ResultCallback<Boolean> callback) {
        if (originContent == null || originContent.itemList == null || originContent.itemList.isEmpty() ||
                designTemplateContent == null || designTemplateContent.itemList == null || designTemplateContent.itemList.isEmpty() ||
                originPhotoList == null || originPhotoList.isEmpty() ||
                (callback == null)) {
            return;
        }

        if (isSpliceTemplate(designTemplateContent)) {
            final EditContent originContentFinal = originContent;
            final List<String> originPhotoListFinal = originPhotoList;
            prepareSpliceContents(originContent, designTemplateContent, false, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean success) {
                    Log.i("TEST", "updateEditContent: " + success);
                    if (!success) {
                        callback.onComplete(false);
                        return;
                    }

                    // The draft must now have exactly one item with an existing splice JSON, as
                    // the splice template check required.
                    if (originContentFinal.itemList == null ||
                            originContentFinal.itemList.size() != 1 ||
                            !FileUtils.exists(originContentFinal.itemList.get(0).spliceJsonPath)) {
                        callback.onComplete(false);
                        return;
                    }

                    String spliceJsonString = FileUtils.readFileToString(new File(originContentFinal.itemList.get(0).spliceJsonPath));
                    if (TextUtils.isEmpty(spliceJsonString)) {
                        callback.onComplete(false);
                        return;
                    }

                    Gson gson = new Gson();
                    final List<DesignDetectItem> detectItemList = gson.fromJson(spliceJsonString, new TypeToken<ArrayList<DesignDetectItem>>() {}.getType());
                    // Photos match slots by position: photo i fills detect item i, and an empty or
                    // missing local photo leaves that slot's template value in place.
                    for (int i = 0; i < detectItemList.size(); ++i) {
                        String photoImagePath = originPhotoListFinal.get(i);
                        if (!TextUtils.isEmpty(photoImagePath)) {
                            if (photoImagePath.startsWith("http") || photoImagePath.startsWith("https")) {
                                detectItemList.get(i).value = photoImagePath;
                            } else if (FileUtils.exists(photoImagePath)) {
                                detectItemList.get(i).value = photoImagePath;
                            }
                        }
                    }
                    applyDetectItems(originContentFinal, detectItemList, UserCache.getInstance().getUserId(), new CompleteCallback() {
                        @Override
                        public void onComplete() {
                            // The items are stored only after they have been applied, so
                            // getDetectItems never returns slots that are not in the saved model.
                            DesignManager.this.detectItems = detectItemList;
                            callback.onComplete(true);
                        }
                    });
                }
            });
        } else {
            callback.onComplete(false);
        }
    }

    /**
     * Null element or detect info gives false; otherwise it checks the element's content data with
     * hasBusinessInfo.
     */
    public boolean hasBusinessInfoForElement(CanvasElement element, DesignTemplateDetectInfo detectInfo) {
        if (element != null && detectInfo != null) {
            return hasBusinessInfo(element.getContentData(), detectInfo);
        }

        return false;
    }

    /**
     * Drops the splice slots so getDetectItems returns null and updateDetectItemValue does nothing
     * until they are set again.
     */
    public void clearDetectItems() {
        this.detectItems = null;
    }

    /**
     * Launches the editor with the stored mode and draft flag only when a draft is held and its
     * state is 1, as set by openEditActivity.
     */
    public void openEditIfReady(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        if (currentContent != null && currentContent.state == 1) {
            EditActivity.startEditActivity(activity, editMode, AppPaths.editDir, isFromDraft);
        }
    }

    /**
     * Updates the first slot whose name matches, but only when the new value is an http URL or an
     * existing file; empty arguments or no stored slots do nothing.
     */
    public void updateDetectItemValue(String targetName, String newValue) {
        if (TextUtils.isEmpty(targetName) || TextUtils.isEmpty(newValue)) {
            return;
        }

        if (detectItems == null || detectItems.isEmpty()) {
            return;
        }

        if (newValue.startsWith("http") || newValue.startsWith("https") || FileUtils.exists(newValue)) {
            for (DesignDetectItem detectItem : detectItems) {
                if (TextUtils.equals(detectItem.name, targetName)) {
                    detectItem.value = newValue;
                    break;
                }
            }
        }
    }
}
