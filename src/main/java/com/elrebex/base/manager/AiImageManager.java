/*
 * Keeps one process-wide instance that holds the bitmaps and canvas state the editing screens
 * share, and sends images to the remote image services. The getters and setters only store or
 * return references, so a value stays in place until its setter is called again. Remote work
 * follows two patterns. In the first, one request is made and its subscriber turns the reply into
 * a callback value. In the second, a submit returns a task ID, and a poller posted on a
 * main-looper Handler re-queries every 500 or 1000 ms until it gets a result, fails or reaches 60
 * queries. Local bitmaps are first written to a temporary file named by a random UUID, and the
 * subscribers delete that file when the request ends.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.ResultCallback;
import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.StorageUtils;

import java.util.UUID;

/*
 **编辑页面所有需要使用到的Bitmap都使用AiImageManager缓存
 */
public class AiImageManager {
    /**
     * Created lazily by getInstance and never reassigned afterwards, so every bitmap and state
     * object referenced below stays reachable for the life of the process until its setter
     * replaces it.
     */
    private static AiImageManager sInstance;
    private Bitmap sourceBitmap = null;
    /**
     * Written only by setCutoutBitmap, which ignores null, so once a cutout is stored it can only
     * be replaced by another non-null bitmap.
     */
    private Bitmap cutoutBitmap = null;
    private Bitmap matteBitmap = null;
    //编辑页面添加属性之后的Bitmap
    private Bitmap editBitmap = null;
    //编辑页面添加的变换属性
    private CanvasTransform editTransform = null;
    //编辑页面添加的特效属性
    private CanvasEffectStyle editEffect = null;
    /**
     * The array reference is stored as passed to setEditState, so later writes by the caller to
     * that array are visible through getEditPixels.
     */
    private int[] editPixels = null;
    //编辑页面背景属性
    private CanvasBackground editBackground = null;
    /**
     * These five snapshot fields mirror the edit fields and are written only together by
     * setSnapshotState, which is separate from setEditState, so updating one group leaves the
     * other untouched.
     */
    private Bitmap snapshotBitmap = null;
    private CanvasTransform snapshotTransform = null;
    private CanvasEffectStyle snapshotEffect = null;
    private int[] snapshotPixels = null;
    private CanvasBackground snapshotBackground = null;
    /**
     * Written as a pair by setOverlay; the flag is stored whether or not the bitmap is null.
     */
    private Bitmap overlayBitmap = null;
    private boolean overlayEnabled = false;
    private Bitmap thumbnailBitmap = null;
    private Bitmap previewBitmap = null;
    /**
     * Written together with previewResultFlag by setPreviewResult, so the bitmap and its flag
     * always come from the same call.
     */
    private Bitmap previewResult = null;
    private boolean previewResultFlag = false;
    //背景图片
    private Bitmap backgroundBitmap = null;
    //背景结果标志
    private boolean backgroundFlag = false;
    //裁剪图片
    private Bitmap cropBitmap = null;
    //裁剪图片结果
    private boolean cropFlag = false;
    //裁剪区域资源
    private Rect cropRect = null;
    //最终缓存图片
    private Bitmap finalBitmap = null;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each creating an instance.
     */
    public static AiImageManager getInstance() {
        if (sInstance == null) {
            synchronized (AiImageManager.class) {
                if (sInstance == null) {
                    sInstance = new AiImageManager();
                }
            }
        }

        return sInstance;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public Bitmap getPreviewResult() {
        return previewResult;
    }

    public boolean isPreviewResultFlag() {
        return previewResultFlag;
    }

    /**
     * 从服务器获取抠图结果
     */
    public void requestAiSegment(int type, String url, ResultCallback<AISegmentResult.AISegmentData> callback) {

        // An empty or null URL returns at once without invoking the callback, so a caller waiting
        // on it gets no result at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Passes an empty task ID together with the type and URL to get the segmentation result in
        // a single request. This differs from requestSegmentTask, where SegmentPoller queries with
        // the task ID, type 0 and an empty URL.
        ApiManager.getInstance().getSegmentResult("", type, url).subscribe(new ResponseSubscriber<BaseResponse<AISegmentResult>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onResponse(BaseResponse<AISegmentResult> response) {
                // Only a successful reply whose result has non-null data and code 0 yields that
                // data. A failed reply, null data or any non-zero code each give the callback
                // null.
                if (response != null && response.isSucceed()) {
                    if (response.getResult().data == null) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        if (response.getResult().code == 0) {
                            if (callback != null) {
                                callback.onComplete(response.getResult().data);
                            }
                        } else if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                } else if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * 从服务器获取超分辨率放大的图片
     */
    public void requestSuperResolutionImage(String url, ResultCallback<Bitmap> callback) {
        // Uses the same empty-URL guard as requestAiSegment: nothing is sent and the callback is
        // not called.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // SuperResolutionCallback checks the reply and has Glide load the returned image URL into
        // a Bitmap before calling back.
        ApiManager.getInstance().getSuperResolutionResult("", url).subscribe(new SuperResolutionCallback(this, callback));
    }

    /**
     * 设置背景图片
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap, boolean backgroundFlag) {
        this.backgroundBitmap = backgroundBitmap;
        this.backgroundFlag = backgroundFlag;

    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * 设置编辑页面状态
     */
    public void setEditState(Bitmap bitmap, CanvasTransform editTransform, CanvasEffectStyle editEffect, int[] editPixels, CanvasBackground canvasBackground) {
        // Replaces all five edit fields in one call. Passing null for any of them clears that
        // field, unlike setCutoutBitmap, which ignores null.
        this.editBitmap = bitmap;
        this.editTransform = editTransform;
        this.editEffect = editEffect;
        this.editPixels = editPixels;
        this.editBackground = canvasBackground;
    }

    /**
     * 保留Bitmap
     */
    public void setCutoutBitmap(Bitmap bitmap, boolean isForeground) {
        // A null bitmap leaves the previous cutout in place instead of clearing it.
        if (bitmap == null) {
            return;
        }
        cutoutBitmap = bitmap;
    }


    /**
     * 上传本地保存的Bitmap给Ai服务
     */
    public void uploadBitmapForAi(Bitmap bitmap, ResultCallback<String> callback) {
        //Bitmap为空直接处理失败
        if (bitmap == null) {
            // A null bitmap is reported as a failed upload with a null URL, so the callback still
            // runs, unlike the empty-URL guards in the request methods.
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        //将Bitmap保存到本地，再上传到服务器
        String path = StorageUtils.getImagePath(UUID.randomUUID().toString(), false);
        // The bitmap is saved in the non-PNG form, and the random UUID name gives each upload its
        // own file.
        boolean isSucceed = BitmapUtils.saveBitmap(bitmap, path, false);
        // If the save fails there is nothing to upload, so the callback gets null at once.
        if (!isSucceed) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        // The temporary file is deleted in onError and at the end of onResponse, in each case
        // after the callback has been invoked.
        ApiManager.getInstance().uploadSrcImage(path)
                .subscribe(new ResponseSubscriber<BaseResponse<AIUploadResult>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                        //删除保存到本地的Bitmap文件
                        FileUtils.deleteFile(path);
                    }

                    @Override
                    public void onResponse(BaseResponse<AIUploadResult> response) {
                        // Starts as null, so a failed reply or a missing result still reaches the
                        // callback as null rather than skipping it.
                        String imageUrl = null;
                        if (response != null && response.isSucceed() && response.getResult() != null) {
                            AIUploadResult result = response.getResult();
                            imageUrl = result.imgUrl;
                        }
                        if (callback != null) {
                            callback.onComplete(imageUrl);
                        }
                        //删除保存到本地的Bitmap文件
                        FileUtils.deleteFile(path);
                    }
                });
    }

    /**
     * 上传本地保存的Bitmap给Ai服务
     */
    public void uploadBitmapWithOptions(Bitmap bitmap, boolean isPng, ResultCallback<String> callback) {
        //Bitmap为空直接处理失败
        if (bitmap == null) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        //将Bitmap保存到本地，再上传到服务器
        String path = StorageUtils.getImagePath(UUID.randomUUID().toString(), isPng);
        // Same flow as uploadBitmapForAi, except that isPng is passed to both the path lookup and
        // the save, and the upload goes through uploadSourceImage.
        boolean isSucceed = BitmapUtils.saveBitmap(bitmap, path, isPng);
        // A failed save reports null at once.
        if (!isSucceed) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        ApiManager.getInstance().uploadSourceImage(path).subscribe(new ResponseSubscriber<BaseResponse<AIUploadResult>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (callback != null) {
                    callback.onComplete(null);
                }
                //删除保存到本地的Bitmap文件
                FileUtils.deleteFile(path);
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> response) {
                String imageUrl = null;
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    AIUploadResult result = response.getResult();
                    imageUrl = result.imgUrl;
                }
                if (callback != null) {
                    callback.onComplete(imageUrl);
                }
                //删除保存到本地的Bitmap文件
                FileUtils.deleteFile(path);
            }
        });
    }

    /**
     * 请求智能抠图Service
     */
    public void requestSegmentTask(String imageUrl, int type, ResultCallback<AISegmentResult.AISegmentData> callback) {
        // An empty URL returns without any callback, as in requestAiSegment.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // The single-element arrays give the submit subscriber and the whole chain of
        // SegmentPoller instances one shared, mutable task ID and counter. Anonymous classes can
        // only capture effectively final locals, so plain int or String variables could not be
        // updated this way.
        final String[] handleTaskID = {null};
        final int[] requestCount = {0};
        // The counter rises on every status reply or error, and the chain gives up with null when
        // it reaches 60, so at most 60 status queries are made. With a 1000 ms first delay and 500
        // ms retries, that is 1 + 59 × 0.5 = 30.5 s of waiting plus request time.
        final int[] maxRequestCount = {60};

        //轮询Handler
        final Handler pollHandler = new Handler(Looper.getMainLooper());
        // The Handler is bound to the main Looper, so each SegmentPoller.run, and with it each
        // status request, starts on the main thread.
        ApiManager.getInstance().submitSegmentTask(imageUrl, type).subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // A failed submit is reported once as null, and no poller is posted.
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                // A reply without a non-empty task ID ends the flow with null before any poll is
                // scheduled.
                if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().taskId)) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }

                // The ID is written into the shared array before the first poller is posted,
                // because every poller reads handleTaskID[0] when it runs.
                handleTaskID[0] = response.getResult().taskId;
                //延迟1s后执行查询
                pollHandler.postDelayed(new SegmentPoller(AiImageManager.this, handleTaskID, requestCount, callback, maxRequestCount, pollHandler), 1000);
            }
        });
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public boolean isBackgroundFlag() {
        return backgroundFlag;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public CanvasBackground getEditBackground() {
        return editBackground;
    }

    public Bitmap getCutoutBitmap() {
        return cutoutBitmap;
    }

    public Bitmap getFinalBitmap() {
        return finalBitmap;
    }

    public void setFinalBitmap(Bitmap bitmap) {
        finalBitmap = bitmap;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public boolean isCropFlag() {
        return cropFlag;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public CanvasEffectStyle getEditEffect() {
        return editEffect;
    }

    public Bitmap getEditBitmap() {
        return editBitmap;
    }

    public CanvasBackground getSnapshotBackground() {
        return snapshotBackground;
    }

    public CanvasEffectStyle getSnapshotEffect() {
        return snapshotEffect;
    }

    public Bitmap getSnapshotBitmap() {
        return snapshotBitmap;
    }

    public int[] getSnapshotPixels() {
        return snapshotPixels;
    }

    public CanvasTransform getSnapshotTransform() {
        return snapshotTransform;
    }

    public Bitmap getMatteBitmap() {
        return matteBitmap;
    }

    public int[] getEditPixels() {
        return editPixels;
    }

    public CanvasTransform getEditTransform() {
        return editTransform;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    /**
     * 设置裁剪区域状态
     */
    public void setCropState(Bitmap bitmap, boolean cropFlag, Rect cropRect) {
        // Replaces the crop bitmap, flag and rectangle together, so the three getters always
        // return values from the same call.
        this.cropBitmap = bitmap;
        this.cropFlag = cropFlag;
        this.cropRect = cropRect;
    }

    /**
     * 设置快照状态
     */
    public void setSnapshotState(Bitmap bitmap, CanvasTransform editTransform, CanvasEffectStyle editEffect, int[] editPixels, CanvasBackground canvasBackground) {
        // The parameters keep the edit-field names but are written only to the snapshot fields;
        // the edit fields are left as they were.
        this.snapshotBitmap = bitmap;
        this.snapshotTransform = editTransform;
        this.snapshotEffect = editEffect;
        this.snapshotPixels = editPixels;
        this.snapshotBackground = canvasBackground;
    }

    public void setMatteBitmap(Bitmap bitmap) {
        this.matteBitmap = bitmap;
    }

    public void setThumbnailBitmap(Bitmap bitmap) {
        this.thumbnailBitmap = bitmap;
    }

    public void setOverlay(Bitmap bitmap, boolean enabled) {
        this.overlayBitmap = bitmap;
        this.overlayEnabled = enabled;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        this.previewBitmap = bitmap;
    }

    public void setPreviewResult(Bitmap bitmap, boolean resultFlag) {
        this.previewResult = bitmap;
        this.previewResultFlag = resultFlag;
    }

    public boolean requestCutImage(Bitmap originBitmap, boolean isPng, Bitmap scribbleBitmap, ResultCallback<Bitmap> callback) {
        // The request is refused with false, without calling the callback, when either bitmap is
        // null or their sizes differ. For example, an 800x600 origin with an 800x601 scribble
        // returns false.
        if (originBitmap == null || scribbleBitmap == null || originBitmap.getWidth() != scribbleBitmap.getWidth() || originBitmap.getHeight() != scribbleBitmap.getHeight()) {
            return false;
        }
        // The origin is saved with isPng, but the scribble is always saved without it.
        final String originImagePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), isPng);
        // If the origin cannot be saved, nothing has been written yet, so false is returned with
        // no cleanup.
        boolean isRes = BitmapUtils.saveBitmap(originBitmap, originImagePath, isPng);
        if (!isRes) {
            return false;
        }
        final String scribbleImagePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), false);
        isRes = BitmapUtils.saveBitmap(scribbleBitmap, scribbleImagePath, false);
        if (!isRes) {
            // The origin file already exists at this point, so it is deleted before returning to
            // avoid leaving it on storage.
            FileUtils.deleteFile(originImagePath);
            return false;
        }
        // Shared task ID and counter for the CutImagePoller chain. With a 1000 ms first delay and
        // 1000 ms retries, the 60-query limit comes to about 1 + 59 = 60 s of waiting plus request
        // time.
        final String[] handleTaskID = {null};
        final int[] requestCount = {0};
        final int[] maxRequestCount = {60};

        //轮询Handler
        final Handler pollHandler = new Handler(Looper.getMainLooper());

        // Both temporary files are deleted in onCompleted and in onError. Polling uses only the
        // task ID, not the files.
        ApiManager.getInstance().doImageInpaint(originImagePath, scribbleImagePath).subscribe(new ResponseSubscriber<BaseResponse<CutImageResponse>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                FileUtils.deleteFile(originImagePath);
                FileUtils.deleteFile(scribbleImagePath);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                FileUtils.deleteFile(originImagePath);
                FileUtils.deleteFile(scribbleImagePath);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onResponse(BaseResponse<CutImageResponse> response) {
                // The task ID is read through getTaskId() here, while the other submit flows read
                // a taskId field.
                if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().getTaskId())) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                handleTaskID[0] = response.getResult().getTaskId();
                //延迟1s后执行查询
                pollHandler.postDelayed(new CutImagePoller(AiImageManager.this, handleTaskID, requestCount, callback, maxRequestCount, pollHandler), 1000);
            }
        });
        // True only means the inpaint request was subscribed; the bitmap, or null, arrives later
        // through the callback.
        return true;
    }

    /**
     * 对图片进行处理
     *
     * @param bitmap   需要处理的Bitmap
     * @param type     处理类型
     * @param callback 处理结果回调
     */
    public boolean requestHandleImage(Bitmap bitmap, int type, PairCallback<Bitmap, CanvasTransform> callback) {
        // A null bitmap returns false, and the callback is never called.
        if (bitmap == null) {
            return false;
        }
        //长或者宽大于1500，对图片进行缩放
        if (bitmap.getWidth() > 1500 || bitmap.getHeight() > 1500) {
            // Only the local variable is reassigned, so the resized bitmap is what gets saved. A
            // 3000x1000 input exceeds 1500 in width and is resized, while a 1500x1500 input is
            // not, because the test is strictly greater than.
            bitmap = BitmapUtils.resizeBitmap(bitmap, 1500, 1500);
        }
        //保存到本地
        String path = StorageUtils.getImagePath(UUID.randomUUID().toString(), false);
        // Saved in the non-PNG form; a failed save returns false without calling the callback.
        boolean isSucceed = BitmapUtils.saveBitmap(bitmap, path, false);
        if (!isSucceed) {
            return false;
        }
        // HandleImageCallback deletes this file when the request completes or fails, and passes
        // the result image with its translation and scale to the callback.
        ApiManager.getInstance().handleImageTemplate(path, type).subscribe(new HandleImageCallback(this, callback, path));
        // True means the request was sent. The Bitmap and CanvasTransform pair, or two nulls on
        // failure, come later through the PairCallback.
        return true;
    }

    /**
     * 对图片进行处理
     *
     * @param imageUrl 图片Url
     * @param callback 处理结果回调
     */
    public void requestSuperResolutionTask(String imageUrl, ResultCallback<Bitmap> callback) {
        // An empty URL returns without calling back, as in requestSuperResolutionImage.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // Shared state for the SuperResolutionPoller chain: at most 60 queries, spaced 1000 ms
        // apart after the first 1000 ms delay.
        final String[] handleTaskID = {null};
        final int[] requestCount = {0};
        final int[] maxRequestCount = {60};

        //轮询Handler
        final Handler pollHandler = new Handler(Looper.getMainLooper());
        // Unlike requestSuperResolutionImage, this submits a task and then polls getSuperResolutionResult with
        // the task ID and an empty URL.
        ApiManager.getInstance().submitSuperResolutionTask(imageUrl).subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                // Any missing part of the submit reply, including an empty task ID, ends the flow
                // with null, and nothing is polled.
                if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().taskId)) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }

                // Stored before posting, because SuperResolutionPoller reads handleTaskID[0] on
                // each run.
                handleTaskID[0] = response.getResult().taskId;
                //延迟1s后执行查询
                pollHandler.postDelayed(new SuperResolutionPoller(AiImageManager.this, handleTaskID, requestCount, callback, maxRequestCount, pollHandler), 1000);
            }
        });
    }
}
