/*
 * Turns a design's video template into a generated video through a server round trip.
 * setDesignContent parses a VideoTemplateConfig from the first item of a DesignContent and stores
 * both on the singleton. generateVideo then hands that config to uploadImages, whose
 * ImageUploadTask rotates and uploads local photos one after another and reports through
 * UploadCallback. A successful upload leads to submitGenerate, which serializes image and text
 * parameters into JSON array strings and requests generation, while checkGenerateStatus polls an
 * existing task; both map the returned generateStatus onto GenerateCallback. loadTemplates pages
 * through templates for the stored design, separately from that flow.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.StorageUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * Lazily created singleton whose designContent and videoConfig fields are shared by every caller,
 * so a later setDesignContent replaces the design that loadTemplates and generateVideo read.
 */
public class VideoTemplateManager {
    public interface TemplateLoadCallback {
        void onTemplateLoaded(TemplateModel templateModel);
        void onLoadFailed(String errorMsg);
    }

    /**
     * onGenerateProgress carries upload progress from 0 to 100, and onGenerateReady is raised when
     * the server reports generateStatus 1. onGenerateFinished ends the flow with responseCode 0
     * and the content when the server reports 2, or with -1 or the server's ret code and null
     * content otherwise.
     */
    public interface GenerateCallback {
        void onGenerateProgress(long templateId, String contentId, int progress);
        void onGenerateReady(long templateId, String contentId, long videoId, long readyTimestamp);
        void onGenerateFinished(long templateId, String contentId, int responseCode, String errorMsg, VideoTemplateContent videoTemplateContent);
    }

    public interface UploadCallback {
        void onUploadStart(long templateId, String contentId);
        void onUploadProgress(long templateId, String contentId, int progress);
        void onUploadResult(long templateId, String contentId, boolean success);
    }

    /**
     * Work is split across threads: doInBackground prepares rotated copies and builds one upload
     * Observable per local photo. onPostExecute, on the main thread, subscribes to them in order
     * and reports progress and the overall result to the UploadCallback.
     */
    class ImageUploadTask extends AsyncTask<Void, Integer, List<Observable<BaseResponse>>> {
        private String contentId;
        private long templateId = 0;
        private VideoTemplateConfig config = null;
        private UploadCallback callback = null;

        public ImageUploadTask(String contentId, long templateId, VideoTemplateConfig videoTemplateConfig, UploadCallback callback) {
            this.contentId = contentId;
            this.templateId = templateId;
            this.config = videoTemplateConfig;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Observable<BaseResponse>> doInBackground(Void... voids) {
            List<Observable<BaseResponse>> observableList = new ArrayList<>();
            // Index i pairs imageParam with assets, so a missing list or a size mismatch yields an
            // empty list. Concatenating no Observables completes at once, and onCompleted then
            // reports success with nothing uploaded.
            if (null == config || null == config.assets || null == config.imageParam || config.assets.size() != config.imageParam.size()) {
                return observableList;
            }

            for (int i = 0; i < config.imageParam.size(); i++) {
                String filePath = null != config.imageParam.get(i) ? config.imageParam.get(i).fileName : null;
                // Empty names and remote URLs need no upload; submitGenerate sends a URL name as
                // given instead of the asset path.
                if (TextUtils.isEmpty(filePath) || filePath.startsWith("http") || filePath.startsWith("https")) {
                    continue;
                }

                // Skip if the pic is not exist
                if (!FileUtils.exists(filePath)) {
                    continue;
                }

                // The asset's p value names both the upload target and the rotated copy inside the
                // per-content directory.
                String ossPath = config.assets.get(i).p;
                String tmpFilePath = StorageUtils.getOrCreateSubDir(contentId) + ossPath;
                boolean bSave =  saveRotatedBitmap(filePath, tmpFilePath);
                // If the file cannot be decoded or saved, the original file is uploaded without
                // EXIF rotation.
                if (bSave) {
                    filePath = tmpFilePath;
                }

                Observable<BaseResponse> observable =
                            ApiManager.getInstance().uploadTemplateFile(contentId, templateId, ossPath, filePath);
                observableList.add(observable);
            }

            return observableList;
        }

        @Override
        protected void onPostExecute(List<Observable<BaseResponse>> observableList) {
            super.onPostExecute(observableList);

            // One-element arrays give the anonymous subscriber mutable counters, since captured
            // locals must be effectively final.
            final int[] progress = {1};
            final boolean[] bUploadResult = {true};
            // concat subscribes to the uploads one after another; the first error ends the
            // sequence, skips the remaining uploads and goes to onError instead of onCompleted.
            Observable.concat(observableList)
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Report upload result
                        if (null != callback) {
                            callback.onUploadResult(templateId, contentId, false);
                        }

                        // The per-content directory holding the rotated copies is deleted on both
                        // terminal paths, error and completion.
                        FileUtils.deleteFile(StorageUtils.getOrCreateSubDir(contentId));
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        if (null != callback) {
                            int curProgress = 100;
                            // Progress counts responses against the number of uploads: with 4
                            // uploads the reports are 25, 50, 75 and 100. If more responses arrive
                            // than uploads, the guard falls back to 100.
                            if (!observableList.isEmpty() && progress[0] <= observableList.size()) {
                                // Callback for process changed
                                curProgress = (int)((float) progress[0] / observableList.size() * 100);
                            }

                            progress[0]++;
                            callback.onUploadProgress(templateId, contentId, curProgress);
                        }

                        // A null or unsuccessful response marks the whole upload failed, but later
                        // uploads still run, because only a thrown error stops concat.
                        if (null == baseResponse) {
                            bUploadResult[0] = false;
                        } else {
                            bUploadResult[0] = bUploadResult[0] && baseResponse.isSucceed();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Report upload result
                        if (null != callback) {
                            callback.onUploadResult(templateId, contentId, bUploadResult[0]);
                        }

                        FileUtils.deleteFile(StorageUtils.getOrCreateSubDir(contentId));
                    }
                });

        }
    }



    private static VideoTemplateManager instance = null;

    /**
     * Double-checked creation under the class lock builds the instance on first use.
     */
    public static VideoTemplateManager getInstance() {
        if (null == instance) {
            synchronized (VideoTemplateManager.class) {
                if (null == instance) {
                    instance = new VideoTemplateManager();
                }
            }
        }

        return instance;
    }

    private DesignContent designContent = null;
    private VideoTemplateConfig videoConfig = null;

    /**
     * Clears the previous config before parsing, so an empty design or a null first item leaves
     * getVideoConfig returning null and generateVideo doing nothing. Only the first item is read:
     * a DesignTemplateItem supplies the JSON from getJsonURL and a DesignWorksItem from videoInfo.
     */
    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
        videoConfig = null;

        // Get item list
        if (designContent == null || designContent.getItemList() == null || designContent.getItemList().isEmpty()) {
            return;
        }

        List<? extends DesignContentItem> itemList = designContent.getItemList();
        DesignContentItem itemContent = itemList.get(0);
        if (itemContent == null) {
            return;
        }

        // Get template json url
        if (itemContent instanceof DesignTemplateItem) {
            String jsonUrl = itemContent.getJsonURL();
            if (!TextUtils.isEmpty(jsonUrl)) {
                // Parse json
                videoConfig = new Gson().fromJson(jsonUrl, VideoTemplateConfig.class);
            }
        } else if (itemContent instanceof DesignWorksItem) {
            DesignWorksItem worksItem = (DesignWorksItem)itemContent;
            if (worksItem.videoInfo != null) {
                // Parse json
                videoConfig = new Gson().fromJson(worksItem.videoInfo, VideoTemplateConfig.class);
            }
        }

        // Pads imageParam with one null per asset so both lists have the same size, which
        // ImageUploadTask and submitGenerate require before walking them by index; both skip the
        // null entries.
        if (null != videoConfig && null != videoConfig.assets && null == videoConfig.imageParam) {
            videoConfig.imageParam = new ArrayList<>();
            for (int i = 0; i < videoConfig.assets.size(); i++) {
                videoConfig.imageParam.add(null);
            }
        }
    }

    public VideoTemplateConfig getVideoConfig() {
        return videoConfig;
    }

    /**
     * Falls back to template ID 0 when no design is set and always asks for pages of 10. A
     * transport error reports "onError.", and a failed response reports its message or an empty
     * string. A successful response with no result calls neither callback method.
     */
    public void loadTemplates(int page, TemplateLoadCallback callback) {
        long templateID = 0;
        if (null != designContent) {
            templateID = designContent.getTemplateID();
        }

        ApiManager.getInstance().getTemplateModel(templateID, page, 10)
                .subscribe(new ResponseSubscriber<BaseResponse<TemplateModel>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != callback) {
                            callback.onLoadFailed("onError." );
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<TemplateModel> response) {
                        if (null == response || !response.isSucceed()) {
                            if (null != callback) {
                                callback.onLoadFailed(null != response ? response.getMsg() : "");
                            }
                            return;
                        }

                        TemplateModel templateModel = response.getResult();
                        if (null != callback && null != templateModel) {
                            callback.onTemplateLoaded(templateModel);
                        }
                    }
                });
    }

    /**
     * Polls one task by passing taskId as the id string. A transport error reports nothing; a
     * failed response or a missing list ends with -1. Otherwise the first listed item's
     * generateStatus picks the callback, mapped the same way as in submitGenerate.
     */
    public void checkGenerateStatus(String contentId, long templateId, long taskId, GenerateCallback callback) {
        ApiManager.getInstance().getVideosByIds(String.valueOf(taskId))
                .subscribe(new ResponseSubscriber<BaseListResponse<VideoTemplateContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<VideoTemplateContent> response) {

                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            if (null != callback) {
                                callback.onGenerateFinished(templateId, contentId, -1, "", null);
                            }

                            return;
                        }

                        List<VideoTemplateContent> contentList = response.getResultList().getList();
                        // An empty list or a null callback reports nothing, so a caller waiting
                        // for a result gets no signal.
                        if (null != callback && null != contentList && !contentList.isEmpty()) {
                            VideoTemplateContent videoTemplateContent = contentList.get(0);
                            int status = videoTemplateContent.generateStatus;

                            if (1 == status) {
                                callback.onGenerateReady(templateId, contentId,
                                        videoTemplateContent.videoId, videoTemplateContent.finishTimeStamp);
                            } else if (2 == status) {
                                callback.onGenerateFinished(templateId, contentId,0, "", videoTemplateContent);
                            } else {
                                callback.onGenerateFinished(templateId, contentId, -1, "", null);
                            }
                        }

                    }
                });
    }

    /**
     * Needs setDesignContent to have produced a config. With an empty contentId, no design, no
     * first item or no config, it returns without invoking the callback. The template ID comes
     * from the first item's getTypeTemplateID, not from designContent.getTemplateID as in
     * loadTemplates.
     */
    public void generateVideo(String contentId, GenerateCallback callback) {
        if (TextUtils.isEmpty(contentId) || null == designContent ||
                    null == designContent.getItemList() || designContent.getItemList().isEmpty()) {
            return;
        }

        DesignContentItem itemContent = (DesignContentItem)designContent.getItemList().get(0);
        if (null == itemContent) {
            return;
        }

        long templateId = itemContent.getTypeTemplateID();
        // The upload and submit steps both use the object returned by clone here rather than the
        // shared videoConfig field.
        final VideoTemplateConfig config = null != videoConfig ? videoConfig.clone() : null;
        if (null == config) {
            return;
        }

        // Upload events are adapted into generate progress. Only a successful upload result goes
        // on to submitGenerate with the same config; a failed one ends with -1 and "upload error".
        uploadImages(contentId, templateId, config, new UploadCallback() {
            @Override
            public void onUploadStart(long templateId, String contentId) {
                if (null != callback) {
                    callback.onGenerateProgress(templateId, contentId, 0);
                }
            }

            @Override
            public void onUploadProgress(long templateId, String contentId, int progress) {
                if (null != callback) {
                    callback.onGenerateProgress(templateId, contentId, progress);
                }
            }

            @Override
            public void onUploadResult(long templateId, String contentId, boolean success) {
                if (!success) {
                    if (null != callback) {
                        callback.onGenerateFinished(templateId, contentId, -1, "upload error", null);
                    }
                } else {
                    // Submit generate task
                    submitGenerate(contentId, templateId, config, callback);
                }
            }
        });
    }

    // Upload local photos of the template
    private void uploadImages(String contentId, long templateId, VideoTemplateConfig config, UploadCallback callback) {
        // onUploadStart fires before the task runs, and generateVideo turns it into progress 0. An
        // empty contentId or a null config returns without any callback.
        if (TextUtils.isEmpty(contentId) || null == config) {
            return;
        }

        if (null != callback) {
            callback.onUploadStart(templateId, contentId);
        }

        // AsyncTask.execute runs doInBackground on a background thread and onPostExecute on the
        // main thread, where the uploads are subscribed.
        new ImageUploadTask(contentId, templateId, config, callback).execute();
    }

    // Submit generate task
    private void submitGenerate(String contentId, long templateId, VideoTemplateConfig config, GenerateCallback callback) {
        // Neither guard calls the callback, so an empty contentId or a null config leaves the
        // caller without a finish event.
        if (TextUtils.isEmpty(contentId)) {
            return;
        }

        if (null == config) {
            return;
        }

        // Image entries are built only for config type 1 with matching list sizes; in any other
        // case the empty array "[]" is sent.
        int generateType = config.type;
        String imgArray = "[";
        String textArray = "[";
        if (1 == generateType && null != config.imageParam && null != config.assets &&
                    config.imageParam.size() == config.assets.size()) {
            for (int i = 0; i < config.imageParam.size(); i++) {
                // Uploaded photos are referenced by their asset path p, the name ImageUploadTask
                // uploaded them under; a remote URL in fileName replaces it.
                String filePath = config.assets.get(i).p;
                VideoTemplateConfig.ImageBean item = config.imageParam.get(i);
                if (null != item && !TextUtils.isEmpty(item.fileName) &&
                           (item.fileName.startsWith("http") || item.fileName.startsWith("https"))) {
                    filePath = item.fileName;
                }

                // A null image parameter or an empty path drops the entry, which can leave a
                // trailing comma that is stripped below.
                if (TextUtils.isEmpty(filePath) || null == item) {
                    continue;
                }

                // Locale.US keeps a decimal point in %f: a scale of 1.5 and a rotate of 90 are
                // written as 1.500000 and 90.000000. dstWidth and dstHeight come from the asset's
                // w and h.
                imgArray += String.format(Locale.US, "{\"fileName\":\"%s\", \"x\":%d, \"y\":%d, \"width\":%d, \"height\":%d, \"scale\":%f, \"rotate\":%f, \"dstWidth\":%d, \"dstHeight\":%d}",
                        filePath,
                        item.x,
                        item.y,
                        item.width,
                        item.height,
                        item.scale,
                        item.rotate,
                        config.assets.get(i).w,
                        config.assets.get(i).h);

                // A comma follows every entry except the last index. With three items whose third
                // is null, the string becomes "[{a},{b}," and the check below trims it to
                // "[{a},{b}]".
                if (i < config.imageParam.size() - 1) {
                    imgArray += ",";
                }
            }
        }
        if (imgArray.endsWith(",")) {
            imgArray = imgArray.substring(0, imgArray.length() - 1);
        }
        imgArray += "]";

        if (null != config.textParam) {
            for (int i = 0; i < config.textParam.size(); i++) {
                VideoTemplateConfig.TextBean item = config.textParam.get(i);
                if (null == item) {
                    continue;
                }

                // Gson.toJson writes the text as a quoted, escaped JSON string, which is why this
                // %s has no quotes around it, while bgImgUrl is inserted between quotes as is.
                textArray += String.format("{\"idx\":%d, \"text\":%s, \"bgImgUrl\":\"%s\"}",
                        item.idx,
                        new Gson().toJson(item.text),
                        item.bgImgUrl);

                if (i < config.textParam.size() - 1) {
                    textArray += ",";
                }
            }
        }
        if (textArray.endsWith(",")) {
            textArray = textArray.substring(0, textArray.length() - 1);
        }
        textArray += "]";

        // Sends both arrays with the current user name. A failed response passes the server's ret
        // code and message instead of the fixed -1 used for transport errors.
        ApiManager.getInstance().generateVideo(contentId, templateId, UserCache.getInstance().getUserName(), imgArray, textArray)
                    .subscribe(new ResponseSubscriber<BaseResponse<VideoTemplateContent>>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (null != callback) {
                                callback.onGenerateFinished(templateId, contentId, -1, "", null);
                            }
                        }

                        @Override
                        public void onResponse(BaseResponse<VideoTemplateContent> response) {
                            if (null == response || !response.isSucceed()) {
                                if (null != callback) {
                                    callback.onGenerateFinished(templateId, contentId, null != response ? response.getRet() : -1, null != response ? response.getMsg() : "",null);
                                }
                                return;
                            }

                            // A successful response without content, or a null callback, ends with
                            // no callback at all.
                            VideoTemplateContent templateContent = response.getResult();
                            if (null != callback && null != templateContent) {
                                int status = templateContent.generateStatus;
                                if (1 == status) {
                                    callback.onGenerateReady(templateId, contentId, templateContent.videoId, templateContent.finishTimeStamp);
                                } else if (2 == status) {
                                    callback.onGenerateFinished(templateId, contentId, 0, "", templateContent);
                                } else {
                                    callback.onGenerateFinished(templateId, contentId, -1, "", null);
                                }
                            }
                        }
                    });

    }
    
    
    /**
     * Writes an upright copy of filePath to the target path: the decoded bitmap is rotated by the
     * EXIF degree when it is nonzero, then saved through BitmapUtils.saveBitmap. Returns false
     * when the file is missing or cannot be decoded, so the caller uploads the original instead.
     */
    private boolean saveRotatedBitmap(String filePath, String ossPath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (null == bitmap) {
            return false;
        }

        int degree = BitmapUtils.getExifRotation(filePath);
        if (0 != degree) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // createBitmap with the rotation matrix returns a new bitmap whose width and height
            // are swapped for 90 or 270 degrees.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        boolean success = BitmapUtils.saveBitmap(bitmap, ossPath, false, 90);
        return success;
    }
}
