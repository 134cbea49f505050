/*
 * Holds shared state for an AI background-change flow (source bitmap, make detail, preview and
 * crop rectangles) in a lazily created instance from getInstance, and supplies the steps around
 * it. Images are scaled and uploaded to get an image URL and a mask URL. Those URLs start a server
 * task whose id is reported through a callback, and TaskPoller then queries the result from the
 * main looper until it succeeds, fails or runs out of attempts. The remaining methods are bitmap
 * and rectangle helpers for cropping, masking, compositing and fitting a crop area to a ratio, and
 * none of them read the fields.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.PairCallback;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.UploadResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * AI改背景数据处理
 **/
public class BackgroundMaker {

    private Bitmap bitmap;
    private AIBackgroundMakeDetail makeDetail;
    private Rect previewRect;
    // 裁剪区域
    private Rect cropRect;

    /**
     * Created on the first getInstance call; every caller of getInstance then shares the same
     * bitmap, detail and rectangles, so state set by one screen is seen by the next.
     */
    private static BackgroundMaker instance;

    /**
     * Double-checked: the unlocked null test skips locking once the instance exists, and the
     * second test inside the lock keeps two threads racing on first use from each constructing
     * one.
     */
    public static BackgroundMaker getInstance() {
        if (instance == null) {
            synchronized (BackgroundMaker.class) {
                if (instance == null) {
                    instance = new BackgroundMaker();
                }
            }
        }
        return instance;
    }

    public AIBackgroundMakeDetail getMakeDetail() {
        return makeDetail;
    }

    public Rect getPreviewRect() {
        return previewRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Rect getCropRect() {
        return cropRect;
    }


    public void setMakeDetail(AIBackgroundMakeDetail makeDetail) {
        this.makeDetail = makeDetail;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 设置预览区域和裁剪区域
     *
     * @param previewRect 预览区域
     * @param cropRect    裁剪区域
     */
    public void setRects(Rect previewRect, Rect cropRect) {
        // Both rectangles are kept by reference, so later changes the caller makes to these Rect
        // objects show through getPreviewRect and getCropRect.
        this.previewRect = previewRect;
        this.cropRect = cropRect;
    }


    /**
     * 上传两张图片获取image_url和mask_url。
     *
     * @param image    bitmap
     * @param mask     mask图
     * @param callback {@code PairCallback<image_url, mask_url>}，失败时两者均为null
     */
    public void uploadImages(Bitmap image, Bitmap mask, final PairCallback<String, String> callback) {
        // 基础判断
        if (image == null || mask == null) {
            // A missing bitmap reports failure at once with both URLs null; no file is written and
            // no request is sent.
            if (callback != null) {
                callback.accept(null, null);
            }
            return;
        }

        // 图片超过最大值缩小图片
        float scale = 1.0f;
        Bitmap imageTemp = image;
        Bitmap maskTemp = mask;
        // The longer side is capped at 1500 px and the aspect ratio is kept: a 3000x2000 image
        // gives scaleWidth 0.5 and scaleHeight 0.75, the smaller 0.5 wins, and 1500x1000 is
        // uploaded. Images within the cap keep scale 1.0 and are uploaded as given.
        if (image.getWidth() > 1500 || image.getHeight() > 1500) {
            float scaleWidth = 1500.0f / image.getWidth();
            float scaleHeight = 1500.0f / image.getHeight();
            scale = Math.min(scaleWidth, scaleHeight);
        }

        if (scale != 1.0f) {
            imageTemp = BitmapUtils.scaleBitmap(image, scale, scale);
            // The mask is scaled by the image's factor, not by its own size, so a mask that
            // matched the image still matches it after scaling.
            maskTemp = BitmapUtils.scaleBitmap(mask, scale, scale);
        }

        // 写入本地文件
        final String imagePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), false);
        final String maskPath = StorageUtils.getImagePath(UUID.randomUUID().toString(), false);
        // Each temp file gets a random UUID name so calls don't overwrite each other's files; the
        // && skips writing the mask once the image write has failed.
        boolean writeResult = BitmapUtils.saveBitmap(imageTemp, imagePath, false);
        writeResult = writeResult && BitmapUtils.saveBitmap(maskTemp, maskPath, false);
        if (!writeResult) {
            FileUtils.deleteFile(imagePath);
            if (callback != null) {
                callback.accept(null, null);
            }
            return;
        }

        // Single-element arrays are mutable holders the anonymous subscribers can update. The
        // counter and both URL slots are shared by the two uploads, so whichever finishes second
        // sees both results and fires the callback.
        final int[] uploadCount = new int[]{0};
        final String[] responseImage = new String[]{""};
        final String[] responseMask = new String[]{""};

        // The two uploads start back to back without waiting for each other, so either may finish
        // first.
        ApiManager.getInstance().uploadFile(imagePath).subscribe(new ResponseSubscriber<BaseResponse<UploadResult>>() {
            @Override
            public void onResponse(BaseResponse<UploadResult> response) {
                // Only a successful response with a result records the URL; otherwise the slot
                // stays empty, which the final check treats as failure.
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    responseImage[0] = response.getResult().imageUrl;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                uploadCount[0] = uploadCount[0] + 1;
                if (uploadCount[0] >= 2) {
                    if (callback != null) {
                        // Both URLs must be non-empty; if either upload returned nothing, both
                        // values passed are null.
                        boolean failed = TextUtils.isEmpty(responseImage[0]) || TextUtils.isEmpty(responseMask[0]);
                        callback.accept(failed ? null : responseImage[0], failed ? null : responseMask[0]);
                    }
                }
                // 删除本地文件
                FileUtils.deleteFile(imagePath);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // An error still counts as one finished upload, so the other upload can reach the
                // count of two; if the count is reached here, failure is reported whatever the
                // other URL was.
                uploadCount[0] = uploadCount[0] + 1;
                if (uploadCount[0] >= 2) {
                    if (callback != null) {
                        callback.accept(null, null);
                    }
                }
                // 删除本地文件
                FileUtils.deleteFile(imagePath);
            }
        });

        ApiManager.getInstance().uploadFile(maskPath).subscribe(new ResponseSubscriber<BaseResponse<UploadResult>>() {
            @Override
            public void onResponse(BaseResponse<UploadResult> response) {
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    responseMask[0] = response.getResult().imageUrl;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                uploadCount[0] = uploadCount[0] + 1;
                if (uploadCount[0] >= 2) {
                    if (callback != null) {
                        boolean failed = TextUtils.isEmpty(responseImage[0]) || TextUtils.isEmpty(responseMask[0]);
                        callback.accept(failed ? null : responseImage[0], failed ? null : responseMask[0]);
                    }
                }
                // 删除本地文件
                FileUtils.deleteFile(maskPath);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                uploadCount[0] = uploadCount[0] + 1;
                if (uploadCount[0] >= 2) {
                    if (callback != null) {
                        callback.accept(null, null);
                    }
                }
                // 删除本地文件
                FileUtils.deleteFile(maskPath);
            }
        });
    }

    /**
     * 提交AI画图任务
     *
     * @param url      图片url
     * @param maskUrl  mask url
     * @param desc     描述词
     * @param level    等级
     * @param taskTime 任务时长（分钟），决定轮询次数和首次查询的延时
     * @param groupId  分组Id
     * @param callback TripleCallback<任务Id, 任务状态, 画图结果>
     * @return 是否合法
     */
    public boolean startMakeBackground(final String url, final String maskUrl, final String desc, final String level,
                                       final int taskTime, final long groupId,
                                       final TripleCallback<String, Integer, AIPaintingResult.AIPaintingData> callback) {
        // Empty URLs or a zero taskTime return false before any request is made, and the callback
        // is then never called.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(maskUrl) || taskTime == 0) {
            return false;
        }

        // serviceId is an array so TaskPoller can read the id set later in onResponse;
        // pollingCount is the attempt counter shared by the whole polling chain.
        final String[] serviceId = new String[]{null};
        final int[] pollingCount = {0};
        // One poll per second of task time: taskTime 3 allows 180 polls.
        final int maxPollingCount = taskTime * 60;
        // Bound to the main looper, so every TaskPoller run starts on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().generateAiBackground(url, maskUrl, desc, level, taskTime, groupId, false)
                .subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        if (callback != null) {
                            // Failures before a task id exists report an empty id, not null.
                            callback.accept("", AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<HandleTaskID> response) {
                        if (response != null && response.isSucceed() &&
                                response.getResult() != null && !TextUtils.isEmpty(response.getResult().taskId)) {
                            // The id is reported as PROCESSING first so the caller can keep it,
                            // for example for cancelPainting. The first poll then waits taskTime*2
                            // seconds (6000 ms for taskTime 3) before TaskPoller continues in 1 s
                            // steps.
                            serviceId[0] = response.getResult().taskId;
                            if (callback != null) {
                                callback.accept(serviceId[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                            }
                            // 延时获取画图结果
                            handler.postDelayed(new TaskPoller(BackgroundMaker.this, serviceId, pollingCount,
                                    callback, new int[]{maxPollingCount}, handler), taskTime * 2 * 1000);
                        } else {
                            if (callback != null) {
                                callback.accept("", AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                            }
                        }
                    }
                });

        // True only means the request was sent; progress, success and failure all arrive later
        // through the callback.
        return true;
    }

    /**
     * 图片混合
     *
     * @param source 原始图片
     * @param mask   混合图片
     * @return 生成的图片
     */
    public Bitmap applyMask(Bitmap source, Bitmap mask) {
        if (source == null || mask == null) {
            return null;
        }

        // 填充底色到背景图上
        Bitmap bitmapTemp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
        // The output is an opaque RGB_565 canvas filled white, so wherever the masked bitmap drawn
        // on top is transparent the result shows white.
        Canvas canvas = new Canvas(bitmapTemp);
        canvas.drawColor(Color.WHITE);

        // 缩放mask大小到与背景一样
        if (mask.getWidth() != source.getWidth() || mask.getHeight() != source.getHeight()) {
            // A mismatched mask is resized to the source's pixel size so the native calls below
            // get bitmaps of equal size.
            mask = BitmapUtils.scaleBitmap(mask, source.getWidth(), source.getHeight());
        }

        // mask膨胀处理
        Bitmap bitmapFeather = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.RGB_565);
        // The dilation radius is 2% of the mask's shorter side, at least 1: a 1000x800 mask is
        // dilated by 16 px, while a 30 px mask computes 0 and is raised to 1.
        int dilateLength = (int) (Math.min(mask.getWidth(), mask.getHeight()) * 0.02f);
        NativeImageUtils.dilateBitmap(mask, bitmapFeather, Math.max(1, dilateLength));

        // 膨胀后的mask应用到原图上，失败时使用原图
        Bitmap crop = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // If the native masking call returns false, the unmasked source is drawn instead, so a
        // bitmap is still returned.
        Bitmap applyMaskBitmap = NativeImageUtils.applyMaskBitmap(source, bitmapFeather, crop) ? crop : source;
        canvas.drawBitmap(applyMaskBitmap, 0, 0, null);
        return bitmapTemp;
    }

    /**
     * 根据指定区域和角度裁剪获取图片
     *
     * @param source        原始图片
     * @param cropRect      裁剪区域
     * @param rotateDegrees 旋转角度
     * @param outWidth      输出宽度
     * @param outHeight     输出高度
     * @return 裁剪后的不同类型图片数组
     */
    public List<Bitmap> cropAndRotate(Bitmap source, Rect cropRect, float rotateDegrees, int outWidth, int outHeight) {
        // Missing input, an empty crop rectangle or a non-positive output size returns null, not
        // an empty list.
        if (source == null || cropRect == null || cropRect.isEmpty() || outWidth <= 0 || outHeight <= 0) {
            return null;
        }

        // 存放返回的图片
        List<Bitmap> bitmapList = new ArrayList<>();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Matrix matrix = new Matrix();
        // 计算图片缩放和移动到目标位置
        matrix.postScale(((float) cropRect.width()) / source.getWidth(), ((float) cropRect.height()) / source.getHeight());
        matrix.postTranslate(cropRect.left, cropRect.top);
        // 图片旋转
        if (rotateDegrees != 0) {
            matrix.postRotate(rotateDegrees, cropRect.centerX(), cropRect.centerY());
        }
        // Index 0 of the list is the full-colour render; output pixels the transformed source
        // doesn't cover stay white.
        Bitmap resultBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, matrix, paint);
        bitmapList.add(resultBitmap);

        // 黑白图片
        resultBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        // Index 1 draws, with the same matrix, the bitmap BitmapUtils.createColorBitmap builds
        // from source with black, so it lines up pixel for pixel with index 0 on a white ground.
        Bitmap blackBitmap = BitmapUtils.createColorBitmap(source, Color.BLACK);
        canvas.drawBitmap(blackBitmap, matrix, paint);
        bitmapList.add(resultBitmap);
        return bitmapList;
    }

    /**
     * 画完的图片放置到第一步画上（第一步画图完成后）
     *
     * @param background                背景图片
     * @param overlay                   需要加上背景的图片
     * @param cropRect                  裁剪得到overlay的区域
     * @param makeFirstPaintingViewSize 第一步画图当时的预览区域大小
     * @return 合成后的图片
     */
    public Bitmap drawOverlay(Bitmap background, Bitmap overlay, Rect cropRect, int makeFirstPaintingViewSize, int cropBitmapSize) {
        // Null or empty inputs and non-positive sizes return null.
        if (background == null || overlay == null || cropRect == null
                || cropRect.isEmpty() || makeFirstPaintingViewSize <= 0 || cropBitmapSize <= 0) {
            return null;
        }

        // 缩放合成图在原始背景图所在区域
        RectF dstRect = new RectF(cropRect);
        // cropRect is in the coordinates of a preview makeFirstPaintingViewSize wide and is scaled
        // by the background's width ratio on both axes: with a 2000 px background and a 1000 px
        // view the scale is 2, and (100,200,500,600) becomes (200,400,1000,1200).
        if (background.getWidth() != makeFirstPaintingViewSize) {
            float scale = ((float) background.getWidth()) / makeFirstPaintingViewSize;
            dstRect.top = dstRect.top * scale;
            dstRect.bottom = dstRect.bottom * scale;
            dstRect.left = dstRect.left * scale;
            dstRect.right = dstRect.right * scale;
        }

        // 合成原始图和生成的图片用于第一步画图
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Drawing into a new RGB_565 bitmap leaves background unchanged; overlay is stretched to
        // fill dstRect whatever its own size.
        Bitmap temp = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(temp);
        canvas.drawBitmap(background, 0, 0, paint);
        canvas.drawBitmap(overlay, null, dstRect, paint);
        return temp;
    }

    /**
     * 裁剪区域适应到指定的比例上
     *
     * @param ratioWidth  比例的宽
     * @param ratioHeight 比例的高
     * @param inRect      待适应的区域
     * @return 适应后的区域
     */
    public Rect fitRectToRatio(int ratioWidth, int ratioHeight, Rect inRect) {
        // A non-positive ratio part or a null or empty rectangle returns null.
        if (ratioWidth <= 0 || ratioHeight <= 0 || inRect == null || inRect.isEmpty()) {
            return null;
        }

        // 裁剪区域进行计算
        Rect outRect = new Rect();
        float ratio = (float) ratioWidth / ratioHeight;
        float cropRatio = (float) inRect.width() / inRect.height();
        // The result is the largest centred rectangle of the target ratio inside inRect: when
        // inRect is narrower than the ratio its width is kept and its height trimmed, otherwise
        // its height is kept and its width trimmed.
        if (cropRatio < ratio) {
            // 进行上下裁剪
            outRect.left = inRect.left;
            outRect.right = inRect.right;
            // For 16:9 in (0,0,900,900): outHeight is 506.25, top = (int)(393.75 / 2) = 196, and
            // bottom = (int)(196 + 506.25) = 702.
            float outHeight = outRect.width() / ratio;
            outRect.top = (int) (inRect.top + (inRect.height() - outHeight) / 2.0f);
            outRect.bottom = (int) (outRect.top + outHeight);
        } else {
            // 进行左右裁剪
            outRect.top = inRect.top;
            outRect.bottom = inRect.bottom;
            // For 1:1 in (0,0,1600,900): outWidth is 900, left = (1600 - 900) / 2 = 350, and right
            // = 1250.
            float outWidth = outRect.height() * ratio;
            outRect.left = (int) (inRect.left + (inRect.width() - outWidth) / 2.0f);
            outRect.right = (int) (outRect.left + outWidth);
        }

        return outRect;
    }

    /**
     * 根据预览区大小，获取默认的裁剪区域
     *
     * @param previewWidth  预览区宽度
     * @param previewHeight 预览区高度
     * @return 裁剪区域
     */
    public Rect getDefaultCropRect(int previewWidth, int previewHeight) {
        if (previewWidth <= 0 || previewHeight <= 0) {
            return null;
        }

        Rect defaultRect = new Rect();
        // Fixed fractions of the preview size, truncated to int: a 1000x1000 preview gives
        // (191,254,808,871).
        defaultRect.left = (int) (previewWidth * 0.19150001f);
        defaultRect.top = (int) (previewHeight * 0.254f);
        defaultRect.right = (int) (previewWidth * 0.8085f);
        defaultRect.bottom = (int) (previewHeight * 0.871f);
        return defaultRect;
    }

    // 取消AI处理
    public void cancelPainting(String taskId) {
        // An empty id sends no request.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        // The reply is not read; errors get only the base subscriber's handling.
        ApiManager.getInstance().cancelTaskById(taskId).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseResponse response) {
            }
        });
    }
}
