/*
 * Singleton that drives the AI painting feature: it submits a generation task, uploads a reference
 * image, loads a user's saved painting and photo-to-cartoon records, and holds a template and two
 * bitmaps that callers hand to one another. createPaintingTask sends the task through ApiManager.
 * Once a task id comes back, it hands polling to AIPaintingPoller on a main-looper Handler,
 * sharing the id, a poll counter and a poll cap through one-element arrays. The record loaders run
 * the LitePal query and prune entries whose image file is gone on an io thread, then deliver the
 * list on the main thread. Failures on the asynchronous paths reach the ResultCallback as null.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPaintingReferenceImage;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.model.AIPhoto2CartoonRecord;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AIPaintingManager {
    /**
     * Created lazily by getInstance; the fields below belong to this single instance, so every
     * caller that reaches it sees the same template and bitmaps.
     */
    private static AIPaintingManager instance;
    private AIPaintingTemplateContent templateContent;
    private Bitmap sourceBitmap = null;
    private Bitmap resultBitmap = null;

    /**
     * Drops in place every record whose image file no longer exists: deleteFile gets the path, the
     * row is removed from the database and the entry leaves the list, so callers get back only
     * records whose files exist.
     */
    private void removeInvalidPaintingRecords(List<AIPaintingRecord> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return;
        }
        // Example: for [A missing, B present], A is removed at i=0, i drops to -1, the loop raises
        // it to 0, and B, now at index 0, is checked next.
        for (int i = 0; i < recordList.size(); i++) {
            AIPaintingRecord paintingRecord = recordList.get(i);
            if (!FileUtils.exists(paintingRecord.imagePath)) {
                FileUtils.deleteFile(paintingRecord.imagePath);
                paintingRecord.deleteFromDB();
                // 移除失效记录，下一轮仍检查当前位置
                recordList.remove(i);
                i--;
            }
        }
    }

    /**
     * Same pruning as removeInvalidPaintingRecords, applied to photo-to-cartoon records.
     */
    private void removeInvalidCartoonRecords(List<AIPhoto2CartoonRecord> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return;
        }
        for (int i = 0; i < recordList.size(); i++) {
            AIPhoto2CartoonRecord photo2CartoonRecord = recordList.get(i);
            if (!FileUtils.exists(photo2CartoonRecord.imagePath)) {
                FileUtils.deleteFile(photo2CartoonRecord.imagePath);
                photo2CartoonRecord.deleteFromDB();
                // 移除失效记录，下一轮仍检查当前位置
                recordList.remove(i);
                i--;
            }
        }
    }

    public static AIPaintingManager getInstance() {
        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test keeps two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AIPaintingManager.class) {
                if (instance == null) {
                    instance = new AIPaintingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交AI绘画任务，并轮询任务结果
     *
     * @param originUrl     原图url
     * @param timeoutMin    超时时间
     * @param mode          模式
     * @param prompt        提示词
     * @param width         宽度
     * @param height        高度
     * @param strength      强度
     * @param keepOriginal  是否保留原图
     * @param callback      获取图像的回调
     * @return              是否发起了请求
     */
    public boolean createPaintingTask(String originUrl, int timeoutMin, int mode, String prompt, int width, int height, float strength, boolean keepOriginal, ResultCallback<AIPaintingResult.AIPaintingData> callback) {
        // A zero timeout would give a poll cap of zero; the method returns false here without
        // calling the callback.
        if (timeoutMin == 0) {
            return false;
        }
        // One-element arrays let the anonymous subscriber and each AIPaintingPoller share and
        // update the task id and the poll count; queryInterval is that counter and starts at 0.
        final String[] taskIds = new String[]{null};
        final int[] queryInterval = {0};
        // Retries are one second apart, so the cap allows one query per second of the timeout:
        // timeoutMin 3 gives 180 queries.
        final int[] maxQueryCount = {timeoutMin * 60}; // 最大轮询次数
        // Polls are posted to the main looper, so each query is started from the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // 提交任务
        ApiManager.getInstance().generateAiPainting(originUrl, timeoutMin, mode, prompt, width,height, strength, keepOriginal)
                .subscribe(new ResponseSubscriber<BaseResponse<CutImageResponse>>() {
                    @Override
                    public void onResponse(BaseResponse<CutImageResponse> response) {
                        // A missing, failed or id-less response ends the flow with null, since
                        // polling cannot start without a task id.
                        if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().getTaskId())) {// 任务提交失败
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                            return;
                        }

                        // 查询任务结果
                        taskIds[0] = response.getResult().getTaskId();
                        // The first query waits timeoutMin * 2000 ms, e.g. 6000 ms for timeoutMin
                        // 3; the one-second retries in AIPaintingPoller follow.
                        handler.postDelayed(new AIPaintingPoller(AIPaintingManager.this, taskIds, queryInterval, callback, maxQueryCount, handler), timeoutMin * 2000);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error during submission also reports null, and no polling
                        // starts.
                        super.onError(e);
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                });
        // True only means the submission was sent; the painting data or null arrives later through
        // the callback.
        return true;
    }


    /**
     * Without a callback the query is skipped, since its result would have nowhere to go.
     */
    public void loadPaintingRecords(long userId, final ResultCallback<List<AIPaintingRecord>> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<AIPaintingRecord>>() {
                    @Override
                    public List<AIPaintingRecord> call(Long userId) {
                        // Newest records first for this user; the true argument makes LitePal load
                        // associated models eagerly. Pruning runs here on the io thread, which
                        // keeps the file and database deletes off the main thread.
                        List<AIPaintingRecord> recordList = LitePal.order("time desc").where("userId=?", String.valueOf(userId)).find(AIPaintingRecord.class, true);
                        if (recordList != null && !recordList.isEmpty()) {
                            removeInvalidPaintingRecords(recordList);
                        }
                        return recordList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AIPaintingRecord>>() {
                    @Override
                    public void call(List<AIPaintingRecord> recordList) {
                        // Delivered on the main thread; the list can be shorter than the query
                        // result, or empty, after pruning.
                        callback.onComplete(recordList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error in the query or the pruning is reported as null, so callers
                        // can tell a failure from an empty list.
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * Mirrors loadPaintingRecords for AIPhoto2CartoonRecord rows, with the same threading and the
     * same null-on-error result.
     */
    public void loadCartoonRecords(long userId, final ResultCallback<List<AIPhoto2CartoonRecord>> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<AIPhoto2CartoonRecord>>() {
                    @Override
                    public List<AIPhoto2CartoonRecord> call(Long userId) {
                        List<AIPhoto2CartoonRecord> recordList = LitePal.order("time desc").where("userId=?", String.valueOf(userId)).find(AIPhoto2CartoonRecord.class, true);
                        if (recordList != null && !recordList.isEmpty()) {
                            removeInvalidCartoonRecords(recordList);
                        }
                        return recordList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AIPhoto2CartoonRecord>>() {
                    @Override
                    public void call(List<AIPhoto2CartoonRecord> recordList) {
                        callback.onComplete(recordList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(null);
                    }
                });
    }

    public AIPaintingTemplateContent getTemplateContent() {
        return templateContent;
    }

    public String getRandomPrompt(Activity activity) {
        List<String> prompts = new ArrayList<>();
        prompts.add(activity.getString(R.string.ai_painting_random_prompt1));
        prompts.add(activity.getString(R.string.ai_painting_random_prompt2));
        prompts.add(activity.getString(R.string.ai_painting_random_prompt3));
        prompts.add(activity.getString(R.string.ai_painting_random_prompt4));
        prompts.add(activity.getString(R.string.ai_painting_random_prompt5));
        // Math.random() lies in [0, 1), so 0.99 * 5 = 4.95 casts to index 4; the check below caps
        // the index at the last prompt.
        int index = (int) (Math.random() * prompts.size());
        if (index >= prompts.size()) {
            index = prompts.size() - 1;
        }
        return prompts.get(index);
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public String getModelName(Activity activity,int index){
    // Indexes 0 to 11 map to model name resources; any other index, negative ones included, yields
    // an empty string.
    return index==0?activity.getString(R.string.deliberate_name):1==index?activity.getString(R.string.anything_name)
            :2==index?activity.getString(R.string.guofeng_name):3==index?activity.getString(R.string.chilloutmix_name)
            :4==index?activity.getString(R.string.comic_name):5==index?activity.getString(R.string.pixar_name)
                    :6==index?activity.getString(R.string.thirdD_name):7==index?activity.getString(R.string.oil_name)
                    :8==index?activity.getString(R.string.cg_name):9==index?activity.getString(R.string.ghibli_name):
                    10==index?activity.getString(R.string.sc_name):11==index?activity.getString(R.string.backroom_name):"";
    }

    public void setTemplateContent(AIPaintingTemplateContent templateContent) {
        this.templateContent = templateContent;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    /**
     * A null bmp returns false without calling back, but a failed save calls back with null and
     * then returns false.
     */
    public boolean uploadReferenceImage(Bitmap bmp, boolean keepOriginal, final ResultCallback<String> callback) {
        if (bmp == null) {
            return false;
        }
        // 宽或高超过1500时进行缩放
        if (bmp.getWidth() > 1500 || bmp.getHeight() > 1500) {
            // Either side over 1500 triggers resizeBitmap with a 1500 by 1500 limit; smaller
            // images are uploaded unchanged.
            bmp = BitmapUtils.resizeBitmap(bmp, 1500, 1500);
        }

        // A random UUID gives each upload its own cache file, so concurrent calls do not overwrite
        // each other's image.
        String resultCachePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), keepOriginal);
        if (!BitmapUtils.saveBitmap(bmp, resultCachePath, keepOriginal)) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return false;
        }

        // 上传参考图
        ApiManager.getInstance().uploadReferenceImage(resultCachePath).subscribe(new ResponseSubscriber<BaseResponse<AIPaintingReferenceImage>>() {
            @Override
            public void onResponse(BaseResponse<AIPaintingReferenceImage> response) {
                // On success the callback gets the server's referenceImageUrl; otherwise it gets
                // null.
                if (response == null || !response.isSucceed() || response.getResult() == null) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                } else {
                    if (callback != null) {
                        callback.onComplete(response.getResult().referenceImageUrl);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                // The cache copy is only needed for the request, so it is removed here on normal
                // completion and in onError on failure.
                FileUtils.deleteFile(resultCachePath);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                FileUtils.deleteFile(resultCachePath);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });

        // True means the upload was started; the URL or null comes through the callback.
        return true;
    }
}
