/*
 * Lets the user mark regions of a photo, either by freehand brush and eraser strokes or by picking
 * AI-detected person, item or text segments, then sends the image and mask to AiImageManager for
 * inpainting and saves the result to the album. The image comes from one of two sources: a URL
 * plus MD5 passed as intent extras and loaded with Glide, with segments looked up by MD5; or an
 * overlay bitmap held by AiImageManager, which is uploaded once and then segmented by the returned
 * URL. PhotoInpaintView holds the bitmaps, segment lists, scribble mode and undo/redo stacks, and
 * reports changes back through OnPhotoInpaintListener so the activity can restyle its buttons.
 * Saving requires a logged-in VIP user, and the view's working directory is handed to
 * FileUtils.deleteFile when the activity is destroyed.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.AppPaths;
import com.elrebex.base.PairCallback;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.AIInstanceSegmentContent;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AITextSegmentContent;
import com.elrebex.base.ui.PhotoInpaintView;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * The activity is its own listener for clicks, for touches on the compare button, for the inpaint
 * view's undo, redo and clear callbacks, and for the thickness seek bar, so each handler below
 * dispatches by view id or callback type.
 */
public class PhotoInpaintActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, PhotoInpaintView.OnPhotoInpaintListener, SeekBar.OnSeekBarChangeListener {
    // 标题栏
    // 撤销
    private TextView undoText;
    // 恢复
    private TextView redoText;
    // 保存
    private LinearLayout saveLayout;
    /**
     * Toggled together with saveLayout by setSaveEnabled; both start disabled in onCreate, and the
     * only place that enables them is a successful inpaint result in runInpaint.
     */
    private TextView saveText;
    /**
     * Visible only for non-VIP users; the check runs in onCreate and again when onEvent receives
     * code 0.
     */
    private ImageView vipIcon;

    // 页面遮罩
    private FrameLayout topbarMask;

    // 涂抹视图
    private PhotoInpaintView inpaintView;
    // 扫描动画
    private LottieAnimationView scanAnimation;
    // 对比
    private ImageView compareImage;

    // 涂抹模式
    private LinearLayout bottomBarLayout;
    /**
     * Made visible by runInpaint while an inpaint request is in flight, together with topbarMask,
     * and hidden again in the request's callback.
     */
    private FrameLayout bottomBarMask;
    /**
     * Each select...Tab method sets the selected flag on all four tab texts, so exactly one of
     * them ends up selected after any tab switch.
     */
    private TextView scribbleTabText;  // 涂鸦
    private TextView personTabText;    // 人物
    private TextView textTabText;      // 文字
    private TextView itemTabText;      // 物品
    // 涂抹按钮
    private LinearLayout inpaintLayout;
    /**
     * setInpaintEnabled changes only the layout background, this icon and the text color; it never
     * calls setEnabled, so taps still reach runInpaint in either style.
     */
    private ImageView inpaintIcon;
    private TextView inpaintText;

    // 涂鸦专属功能
    // 画笔粗细调整
    private LinearLayout brushEraserLayout;
    /**
     * The brush and eraser frames and their icons carry the selected state that selectBrushMode
     * and selectEraserMode swap between them.
     */
    private FrameLayout brushLayout;
    private ImageView brushIcon;
    private FrameLayout eraserFrame;
    private ImageView eraserIcon;
    /**
     * The progress is the raw thickness shown in thicknessValueText; onProgressChanged converts it
     * with toScribbleThickness before it reaches the view.
     */
    private SeekBar thicknessSeekBar;
    private TextView thicknessValueText;
    // 找到的对象及全选
    private LinearLayout foundObjectsLayout;
    /**
     * Shows how many segments of the current AI mode are not yet inpainted; selectAllText next to
     * it is hidden when that count is zero.
     */
    private TextView foundObjectsText;
    private TextView selectAllText;

    //当前的笔的粗细值
    private int thickness = 0;
    /**
     * Read from the EXTRA_IMAGE_URL and EXTRA_MD5 extras. When both are non-empty, the image is
     * loaded from the URL and segments are requested by MD5; otherwise the overlay bitmap is used
     * and uploaded on demand.
     */
    private String imageUrl;
    /**
     * Holds the URL returned by the first successful upload of the view's bitmap, so later segment
     * requests reuse it instead of uploading again. It stays null on the URL/MD5 path.
     */
    private String uploadedImageUrl;
    private String imageMd5;
    /**
     * False on the URL/MD5 path; on the overlay path it is copied from
     * AiImageManager.isOverlayEnabled in onCreate. It is forwarded to the inpaint request and to
     * saveToAlbum.
     */
    private boolean watermarkEnabled = false;

    /**
     * Passes the seek bar progress to ColorUtils.mapProgress with the bounds 0.04 and 0.2; the int
     * it returns is the thickness the view receives.
     */
    private int toScribbleThickness(int thickness) {
        return ColorUtils.mapProgress(0.04f, 0.2f, thickness);
    }

    /**
     * Returns without calling the callback when either bitmap is null. runInpaint checks both
     * bitmaps before showing its masks, so its calls never take this early return.
     */
    private void inpaintBitmap(Bitmap bgBitmap, boolean withWatermark, Bitmap maskBitmap, final ResultCallback<Bitmap> callback) {
        if (bgBitmap == null || maskBitmap == null) {
            return;
        }
        AiImageManager.getInstance().requestCutImage(bgBitmap, withWatermark, maskBitmap, callback);
    }

    /**
     * Fetches instance segments and splits them by cls_name: entries equal to "person" go to the
     * first list and all others to the second. The callback receives (null, null) when the segment
     * data is null or the upload returns no URL.
     */
    private void requestAiSegments(PairCallback<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>> callback) {
        ResultCallback<AISegmentResult.AISegmentData> resultCallback = new ResultCallback<AISegmentResult.AISegmentData>() {
            @Override
            public void onComplete(AISegmentResult.AISegmentData aiSegmentData) {
                if (aiSegmentData != null) {
                    List<AIInstanceSegmentContent> personList = new ArrayList<>();
                    List<AIInstanceSegmentContent> itemList = new ArrayList<>();
                    // Example: classes person, cup and person give a person list of two and an
                    // item list of one, each keeping the order of instance_seg.
                    for (AIInstanceSegmentContent content : aiSegmentData.instance_seg) {
                        if (TextUtils.equals(content.cls_name, "person")) {
                            personList.add(content);
                        } else {
                            itemList.add(content);
                        }
                    }

                    if (callback != null) {
                        callback.accept(personList, itemList);
                    }
                } else {
                    if (callback != null) {
                        callback.accept(null, null);
                    }
                }
            }
        };

        // When both intent extras are present, segments are looked up by MD5 after a one-second
        // delay. The Handler created here binds to the calling thread's looper.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5)) {
            // 延迟一秒后按MD5请求分割信息
            new Handler().postDelayed(() -> requestInstanceSegments(resultCallback), 1000);
        } else {
            // On the overlay path, the view's current bitmap is uploaded only once and its URL is
            // cached. Task type 1 is passed here, while requestTextSegments passes 2.
            if (TextUtils.isEmpty(uploadedImageUrl)) {
                AiImageManager.getInstance().uploadBitmapForAi(inpaintView.getBitmap(), new ResultCallback<String>() {
                    @Override
                    public void onComplete(String imageUrl) {
                        // This parameter shadows the imageUrl field; only uploadedImageUrl is
                        // written, so the choice of source path made from the field is unchanged.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            uploadedImageUrl = imageUrl;
                            AiImageManager.getInstance().requestSegmentTask(uploadedImageUrl, 1, resultCallback);
                        } else {
                            if (callback != null) {
                                callback.accept(null, null);
                            }
                        }
                    }
                });
            } else {
                AiImageManager.getInstance().requestSegmentTask(uploadedImageUrl, 1, resultCallback);
            }
        }
    }

    /**
     * Does nothing for non-VIP users. For VIP users, watermarking and the album write run on the
     * io scheduler, and the result is handled on the main thread, where the progress dialog and
     * toasts are touched.
     */
    private void saveBitmapToAlbum(Bitmap bitmap, boolean withWatermark) {
        if (bitmap == null) {
            return;
        }

        if (UserCache.getInstance().isVip()) {
            ProgressDialogUtils.show(this, getString(R.string.saving), 1);
            rx.Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Bitmap, Boolean>() {
                @Override
                public Boolean call(Bitmap bitmapToSave) {
                    // withWatermark adds the BIG_MARKER watermark before saving; the activity's
                    // watermarkEnabled flag is passed separately to saveToAlbum along with the
                    // value 100.
                    if (withWatermark) {
                        bitmapToSave = BitmapUtils.addWatermark(PhotoInpaintActivity.this, bitmapToSave, BitmapUtils.WatermarkType.BIG_MARKER);
                    }
                    return BitmapUtils.saveToAlbum(PhotoInpaintActivity.this, bitmapToSave, watermarkEnabled, 100);
                }
            }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Boolean>() {
                @Override
                public void call(Boolean saved) {
                    ProgressDialogUtils.dismiss();
                    // On success, an empty Intent is broadcast with event code 66 and the activity
                    // finishes; on a false result it stays open so the user can save again.
                    if (saved) {
                        ToastHelper.showToastResId(R.string.image_save_album_succeed);
                        EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
                        finish();
                    } else {
                        ToastHelper.showToastResId(R.string.save_failed);
                    }
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Any exception thrown during watermarking or saving ends here, so the
                    // progress dialog is dismissed on the error path as well as on the result
                    // path.
                    ProgressDialogUtils.dismiss();
                    ToastHelper.showToastResId(R.string.save_failed);
                }
            });
        }
    }

    /**
     * Chooses its source the same way as requestAiSegments, but for text: the MD5 path uses
     * requestTextSegmentsByMd5 and the upload path uses task type 2. The callback gets
     * aiSegmentData.text_seg, or null when the data or the upload URL is missing.
     */
    private void requestTextSegments(ResultCallback<List<AITextSegmentContent>> callback) {
        ResultCallback<AISegmentResult.AISegmentData> resultCallback = new ResultCallback<AISegmentResult.AISegmentData>() {
            @Override
            public void onComplete(AISegmentResult.AISegmentData aiSegmentData) {
                List<AITextSegmentContent> textList = aiSegmentData != null ? aiSegmentData.text_seg : null;

                if (callback != null) {
                    callback.onComplete(textList);
                }
            }
        };

        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5)) {
            // 延迟一秒后按MD5请求分割信息
            new Handler().postDelayed(() -> requestTextSegmentsByMd5(resultCallback), 1000);
        } else {
            if (TextUtils.isEmpty(uploadedImageUrl)) {
                AiImageManager.getInstance().uploadBitmapForAi(inpaintView.getBitmap(), new ResultCallback<String>() {
                    @Override
                    public void onComplete(String imageUrl) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            uploadedImageUrl = imageUrl;
                            AiImageManager.getInstance().requestSegmentTask(uploadedImageUrl, 2, resultCallback);
                        } else {
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                        }
                    }
                });
            } else {
                AiImageManager.getInstance().requestSegmentTask(uploadedImageUrl, 2, resultCallback);
            }
        }
    }

    /**
     * Both MD5 helpers pass imageMd5 with type 1 here and type 2 in the text variant, and they
     * take a raw ResultCallback.
     */
    private void requestInstanceSegments(ResultCallback callback) {
        AiImageManager.getInstance().requestAiSegment(1, imageMd5, callback);
    }

    private void requestTextSegmentsByMd5(ResultCallback callback) {
        AiImageManager.getInstance().requestAiSegment(2, imageMd5, callback);
    }

    /**
     * Reads AiImageManager's overlay bitmap, which startWithBitmap stores with setOverlay; when it
     * is null, the view gets no image. A side longer than 2048 triggers one uniform scale:
     * 4000x3000 gives min(0.512, 0.683) = 0.512, which is about 2048x1536.
     */
    private void setCachedBitmap() {
        // 获取缓存图片
        Bitmap bitmap = AiImageManager.getInstance().getOverlayBitmap();
        if (bitmap != null) {
            if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
                float scale = Math.min(2048.0f / bitmap.getWidth(), 2048.0f / bitmap.getHeight());
                bitmap = BitmapUtils.scaleBitmap(bitmap, scale, scale);
            }
            // The origin and the current bitmap start as the same instance; runInpaint later
            // replaces only the current one through setBitmap.
            inpaintView.setOriginBitmap(bitmap);
            inpaintView.setBitmap(bitmap);
        }
    }

    private void selectDefaultTab() {
        // 默认选中涂鸦Tab
        selectScribbleTab();
    }

    /**
     * A null bitmap is ignored. The bitmap and the watermark flag are handed over through the
     * AiImageManager singleton rather than the Intent, and onCreate reads them back when no URL
     * extras are present.
     */
    public static void startWithBitmap(Context context, Bitmap bmp, boolean withWatermark) {
        if (bmp == null) {
            return;
        }
        AiImageManager.getInstance().setOverlay(bmp, withWatermark);
        Intent intent = new Intent(context, PhotoInpaintActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both values are required, and either one being empty means nothing is launched. They travel
     * as the EXTRA_IMAGE_URL and EXTRA_MD5 extras read in onCreate.
     */
    public static void startWithImageUrl(Context context, String imageUrl, String md5) {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(md5)) {
            return;
        }

        Intent intent = new Intent(context, PhotoInpaintActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imageUrl);
        intent.putExtra("EXTRA_MD5", md5);
        context.startActivity(intent);
    }

    /**
     * Brush and eraser differ only in which pair is selected and which scribble mode is passed to
     * the view: 1 for brush and 100 for eraser.
     */
    private void selectBrushMode() {
        brushLayout.setSelected(true);
        brushIcon.setSelected(true);

        eraserFrame.setSelected(false);
        eraserIcon.setSelected(false);

        if (inpaintView != null) {
            inpaintView.setScribbleEnable(true);
            inpaintView.setScribbleMode(1);
        }
    }

    private void selectEraserMode() {
        brushLayout.setSelected(false);
        brushIcon.setSelected(false);

        eraserFrame.setSelected(true);
        eraserIcon.setSelected(true);

        if (inpaintView != null) {
            inpaintView.setScribbleEnable(true);
            inpaintView.setScribbleMode(100);
        }
    }

    /**
     * Takes the current bitmap and the scribble mask, blocks interaction, plays the scan animation
     * and sends both bitmaps to the inpaint request. A result replaces the view's bitmap and
     * enables saving; a null result restores the inpaint button style and shows a toast.
     */
    private void runInpaint() {
        Bitmap originBitmap = inpaintView.getBitmap();
        Bitmap brushStrokesBitmap = inpaintView.getScribbleBitmap();
        Bitmap showBitmap = inpaintView.getShowBitmap();

        if (originBitmap == null || brushStrokesBitmap == null || showBitmap == null) {
            return;
        }

        inpaintView.setShowState(PhotoInpaintView.PHOTO_INPAINT_STATE_EDITABLE);

        // The animation view is sized to showBitmap's pixel dimensions so the scan covers the
        // displayed image; its params are modified in place.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) scanAnimation.getLayoutParams();
        layoutParams.width = showBitmap.getWidth();
        layoutParams.height = showBitmap.getHeight();
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.playAnimation();
        // The masks, disabled touch and greyed inpaint button set here are all reset at the top of
        // the callback below, before it branches, so both success and failure release the UI.
        topbarMask.setVisibility(View.VISIBLE);
        bottomBarMask.setVisibility(View.VISIBLE);
        inpaintView.setTouchable(false);
        setInpaintEnabled(false);

        inpaintBitmap(originBitmap, watermarkEnabled, brushStrokesBitmap, new ResultCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap bitmap) {
                topbarMask.setVisibility(View.GONE);
                bottomBarMask.setVisibility(View.GONE);
                inpaintView.setTouchable(true);
                scanAnimation.cancelAnimation();
                scanAnimation.setVisibility(View.GONE);

                // On success the inpaint button keeps its disabled style; onUndoAvailableChanged
                // later restyles it from hasScribbleBitmap.
                if (bitmap != null) {
                    inpaintView.setBitmap(bitmap);
                    setSaveEnabled(true);
                } else {
                    setInpaintEnabled(true);
                    ToastHelper.showToastResId(R.string.inpaint_failed);
                }
            }
        });
    }

    // 选中物品Tab
    private void selectItemTab() {
        scribbleTabText.setSelected(false);
        personTabText.setSelected(false);
        textTabText.setSelected(false);
        itemTabText.setSelected(true);

        // 隐藏画笔和橡皮擦相关UI
        brushEraserLayout.setVisibility(View.GONE);
        foundObjectsLayout.setVisibility(View.VISIBLE);

        // Segments are requested only while the item list is still null. One request fills both
        // the person and item lists, so a later switch to the person tab reuses them. Mode 4 makes
        // updateFoundObjectsPrompt count the item list.
        if (inpaintView.getItemSegmentList() == null) {
            ProgressDialogUtils.showDialog(this, "", 1, true, false, -1, null);
            requestAiSegments(new PairCallback<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>>() {
                @Override
                public void accept(List<AIInstanceSegmentContent> personSegments, List<AIInstanceSegmentContent> itemSegments) {
                    ProgressDialogUtils.dismiss();
                    // Both lists must be non-null to be stored; after a failure they stay null, so
                    // the next click on either tab sends the request again.
                    if (personSegments != null && itemSegments != null) {
                        if (inpaintView != null) {
                            inpaintView.setPersonSegmentList(personSegments);
                            inpaintView.setItemSegmentList(itemSegments);
                            inpaintView.setScribbleEnable(true);
                            inpaintView.setScribbleMode(4);
                        }

                        updateFoundObjectsPrompt();
                    } else {
                        ToastHelper.showToastTextApp("(doAISegment) " + getString(R.string.request_failed));
                    }
                }
            });
        } else {
            if (inpaintView != null) {
                inpaintView.setScribbleEnable(true);
                inpaintView.setScribbleMode(4);
            }

            updateFoundObjectsPrompt();
        }
    }

    // 选中人物Tab
    private void selectPersonTab() {
        scribbleTabText.setSelected(false);
        personTabText.setSelected(true);
        textTabText.setSelected(false);
        itemTabText.setSelected(false);

        // 隐藏画笔和橡皮擦相关UI
        brushEraserLayout.setVisibility(View.GONE);
        foundObjectsLayout.setVisibility(View.VISIBLE);

        // Follows the same flow as selectItemTab but with mode 3, which selects the person list;
        // whichever of the two tabs is opened first fetches both lists.
        if (inpaintView.getPersonSegmentList() == null) {
            ProgressDialogUtils.showDialog(this, "", 1, true, false, -1, null);
            requestAiSegments(new PairCallback<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>>() {
                @Override
                public void accept(List<AIInstanceSegmentContent> personSegments, List<AIInstanceSegmentContent> itemSegments) {
                    ProgressDialogUtils.dismiss();
                    if (personSegments != null && itemSegments != null) {
                        if (inpaintView != null) {
                            inpaintView.setPersonSegmentList(personSegments);
                            inpaintView.setItemSegmentList(itemSegments);
                            inpaintView.setScribbleEnable(true);
                            inpaintView.setScribbleMode(3);
                        }

                        updateFoundObjectsPrompt();
                    } else {
                        ToastHelper.showToastTextApp("(doAISegment) " + getString(R.string.request_failed));
                    }
                }
            });
        } else {
            if (inpaintView != null) {
                inpaintView.setScribbleEnable(true);
                inpaintView.setScribbleMode(3);
            }

            updateFoundObjectsPrompt();
        }
    }

    /**
     * The checks run in order: a bitmap must exist, the user must be logged in, and then VIP
     * status decides between saving without the extra watermark and opening the VIP page with the
     * tag vippage_save_pop_hd.
     */
    private void onSaveClicked() {
        Bitmap bitmap = inpaintView.getBitmap();
        if (bitmap == null) {
            return;
        }

        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(this);
            return;
        }

        if (UserCache.getInstance().isVip()) {
            saveBitmapToAlbum(bitmap, false);
        } else {
            LoginNavigator.openVipPage(this, "vippage_save_pop_hd");
        }
    }

    // 选中涂鸦Tab
    private void selectScribbleTab() {
        // Shows the brush tools, hides the found-objects row and always returns to brush mode,
        // even if the eraser was active before.
        scribbleTabText.setSelected(true);
        personTabText.setSelected(false);
        textTabText.setSelected(false);
        itemTabText.setSelected(false);

        // 显示画笔和橡皮擦相关UI
        brushEraserLayout.setVisibility(View.VISIBLE);
        foundObjectsLayout.setVisibility(View.GONE);

        selectBrushMode();
        if (inpaintView != null) {
            inpaintView.setScribbleEnable(true);
            inpaintView.setScribbleMode(1);
        }
    }

    /**
     * Delegates entirely to commitScribble on the view. The found count is not updated here; it
     * refreshes when the view reports a change in undo or redo availability.
     */
    private void selectAllObjects() {
        if (inpaintView != null) {
            inpaintView.commitScribble();
        }
    }

    // 选中文字Tab
    private void selectTextTab() {
        scribbleTabText.setSelected(false);
        personTabText.setSelected(false);
        textTabText.setSelected(true);
        itemTabText.setSelected(false);

        // 隐藏画笔和橡皮擦相关UI
        brushEraserLayout.setVisibility(View.GONE);
        foundObjectsLayout.setVisibility(View.VISIBLE);

        // Text segments are cached apart from the person and item lists and fetched by their own
        // request; mode 5 makes updateFoundObjectsPrompt count the text list.
        if (inpaintView.getTextSegmentList() == null) {
            ProgressDialogUtils.showDialog(this, "", 1, true, false, -1, null);
            requestTextSegments(new ResultCallback<List<AITextSegmentContent>>() {
                @Override
                public void onComplete(List<AITextSegmentContent> textSegmentList) {
                    ProgressDialogUtils.dismiss();
                    if (textSegmentList != null) {
                        if (inpaintView != null) {
                            inpaintView.setTextSegmentList(textSegmentList);
                            inpaintView.setScribbleEnable(true);
                            inpaintView.setScribbleMode(5);
                        }

                        updateFoundObjectsPrompt();
                    } else {
                        ToastHelper.showToastTextApp("(doAISegment) " + getString(R.string.request_failed));
                    }
                }
            });
        } else {
            if (inpaintView != null) {
                inpaintView.setScribbleEnable(true);
                inpaintView.setScribbleMode(5);
            }

            updateFoundObjectsPrompt();
        }
    }

    /**
     * Changes only the background, icon and text color; the layout stays clickable in both states.
     */
    private void setInpaintEnabled(boolean enabled) {
        if (enabled) {
            inpaintLayout.setBackgroundResource(R.drawable.bg_rounded_corner_9dp_6);
            inpaintIcon.setImageResource(R.drawable.ic_lighting2);
            inpaintText.setTextColor(Color.parseColor("#1F1F1E"));
        } else {
            inpaintLayout.setBackgroundResource(R.drawable.bg_rounded_corner_9dp_4);
            inpaintIcon.setImageResource(R.drawable.ic_lighting);
            inpaintText.setTextColor(Color.parseColor("#666666"));
        }
    }

    private void setSaveEnabled(boolean enabled) {
        saveLayout.setEnabled(enabled);
        saveText.setEnabled(enabled);
    }

    /**
     * Counts the segments of the current mode, minus those whose id is in the view's inpainted
     * list. Example: 5 person segments with 2 ids inpainted show 3 and keep select-all visible.
     * Brush and eraser modes have no list, so the count is 0 and select-all is hidden.
     */
    private void updateFoundObjectsPrompt() {
        if (inpaintView == null) {
            return;
        }

        int mode = inpaintView.getScribbleMode();
        List<PhotoInpaintView.Segment> segmentList = null;
        if (3 == mode) {
            segmentList = inpaintView.getPersonSegmentList();
        } else if (5 == mode) {
            segmentList = inpaintView.getTextSegmentList();
        } else if (4 == mode) {
            segmentList = inpaintView.getItemSegmentList();
        }

        List<String> inpaintedSegList = inpaintView.getInpaintedSegmentList();
        int foundCount = 0;
        if (segmentList != null && !segmentList.isEmpty()) {
            foundCount = segmentList.size();
            // 涂抹过的对象不要计算在内
            for (PhotoInpaintView.Segment segment : segmentList) {
                // Each segment lowers the count at most once, so the count never drops below zero,
                // even with duplicate ids in the inpainted list.
                if (inpaintedSegList != null && inpaintedSegList.contains(segment.id)) {
                    --foundCount;
                }
            }
        }

        if (foundObjectsText != null) {
            foundObjectsText.setText(String.format(getString(R.string.found_objects_format), foundCount));
        }
        if (selectAllText != null) {
            selectAllText.setVisibility(foundCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The inpaint button style follows whether the view holds a scribble mask, not the undo flag
     * itself, and the found count is recomputed after each change.
     */
    @Override
    public void onUndoAvailableChanged(boolean enabled) {
        undoText.setEnabled(enabled);
        undoText.setSelected(enabled);
        setInpaintEnabled(inpaintView.hasScribbleBitmap());

        updateFoundObjectsPrompt();
    }

    /**
     * The compare button is enabled and disabled together with the view's clear availability.
     */
    @Override
    public void onClearAvailableChanged(boolean enabled) {
        if (compareImage != null) {
            compareImage.setEnabled(enabled);
        }
    }

    /**
     * Null-guarded forwarder used by onClick; undo below works the same way.
     */
    public void redo() {
        if (inpaintView != null) {
            inpaintView.redo();
        }
    }

    @Override
    public void onRedoAvailableChanged(boolean enabled) {
        redoText.setEnabled(enabled);
        redoText.setSelected(enabled);

        updateFoundObjectsPrompt();
    }

    public void undo() {
        if (inpaintView != null) {
            inpaintView.undo();
        }
    }

    /**
     * Dispatches by view id, and ids not listed are ignored. Back finishes the activity without
     * saving.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.llayout_save == id) {
            onSaveClicked();
        } else if (R.id.txt_undo == id) {
            undo();
        } else if (R.id.txt_redo == id) {
            redo();
        } else if (R.id.txt_scribble_mark == id) {
            selectScribbleTab();
        } else if (R.id.txt_person_mark == id) {
            selectPersonTab();
        } else if (R.id.txt_text_mark == id) {
            selectTextTab();
        } else if (R.id.txt_item_mark == id) {
            selectItemTab();
        } else if (R.id.llayout_inpaint == id) {
            runInpaint();
        } else if (R.id.flayout_brush == id) {
            selectBrushMode();
        } else if (R.id.flayout_eraser == id) {
            selectEraserMode();
        } else if (R.id.txt_select_all_objects == id) {
            selectAllObjects();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_inpaint);

        // 初始化视图及事件绑定
        undoText = findViewById(R.id.txt_undo);
        redoText = findViewById(R.id.txt_redo);
        saveLayout = findViewById(R.id.llayout_save);
        saveText = findViewById(R.id.txt_save);
        vipIcon = findViewById(R.id.imgv_vip);

        topbarMask = findViewById(R.id.flayout_topbar_mask);
        inpaintView = findViewById(R.id.customv_inpaint_view);
        scanAnimation = findViewById(R.id.lottiev_anim_scan);
        compareImage = findViewById(R.id.imgv_compare);
        bottomBarLayout = findViewById(R.id.llayout_bottombar);
        bottomBarMask = findViewById(R.id.flayout_bottombar_mask);
        scribbleTabText = findViewById(R.id.txt_scribble_mark);
        personTabText = findViewById(R.id.txt_person_mark);
        textTabText = findViewById(R.id.txt_text_mark);
        itemTabText = findViewById(R.id.txt_item_mark);
        inpaintLayout = findViewById(R.id.llayout_inpaint);
        inpaintIcon = findViewById(R.id.imgv_inpaint);
        inpaintText = findViewById(R.id.txt_inpaint);

        brushEraserLayout = findViewById(R.id.llayout_brush_and_eraser);
        brushLayout = findViewById(R.id.flayout_brush);
        brushIcon = findViewById(R.id.imgv_brush);
        eraserFrame = findViewById(R.id.flayout_eraser);
        eraserIcon = findViewById(R.id.imgv_eraser);
        thicknessSeekBar = findViewById(R.id.sb_thickness);
        thicknessValueText = findViewById(R.id.txt_thickness_value);

        foundObjectsLayout = findViewById(R.id.llayout_object_found_and_select);
        foundObjectsText = findViewById(R.id.txt_found_objects_prompt);
        selectAllText = findViewById(R.id.txt_select_all_objects);
        //--------------------【事件注册】--------------------
        findViewById(R.id.imgv_back).setOnClickListener(this);
        undoText.setOnClickListener(this);
        redoText.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        //--------------------【涂鸦工具】--------------------
        scribbleTabText.setOnClickListener(this);
        personTabText.setOnClickListener(this);
        textTabText.setOnClickListener(this);
        itemTabText.setOnClickListener(this);
        inpaintLayout.setOnClickListener(this);

        brushLayout.setOnClickListener(this);
        eraserFrame.setOnClickListener(this);
        thicknessSeekBar.setOnSeekBarChangeListener(this);

        //--------------------【全选对象】--------------------
        selectAllText.setOnClickListener(this);

        compareImage.setOnTouchListener(this);

        // Undo, redo, save and inpaint all start disabled; the listener callbacks and a successful
        // runInpaint turn them on later.
        undoText.setEnabled(false);
        redoText.setEnabled(false);
        setSaveEnabled(false);
        setInpaintEnabled(false);

        vipIcon.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);

        // Working directory for the inpaint view under AppPaths.filesDir; it is created when
        // missing, and onDestroy hands it to FileUtils.deleteFile.
        String rootPath = AppPaths.filesDir + "image_inpaint/";
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        inpaintView.setRootPath(rootPath);

        inpaintView.setOnPhotoInpaintListener(this);

        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
            imageMd5 = getIntent().getStringExtra("EXTRA_MD5");
        }

        // URL path: Glide loads the image with both memory and disk cache skipped, then applies
        // the same 2048 cap as setCachedBitmap. Watermarking is off for this path.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5)) {
            Glide.with(this).asBitmap().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).load(imageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    if (bitmap != null) {
                        if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
                            float scale = Math.min(2048.0f / bitmap.getWidth(), 2048.0f / bitmap.getHeight());
                            bitmap = BitmapUtils.scaleBitmap(bitmap, scale, scale);
                        }

                        inpaintView.setOriginBitmap(bitmap);
                        inpaintView.setBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
            this.watermarkEnabled = false;
        } else {
            // Overlay path: setCachedBitmap is posted to the view instead of running inline, so it
            // runs after onCreate returns.
            inpaintView.post(() -> setCachedBitmap());
            this.watermarkEnabled = AiImageManager.getInstance().isOverlayEnabled();
        }

        // 画笔和橡皮擦调整SeekBar
        thickness = 35;
        if (thicknessSeekBar != null) {
            thicknessSeekBar.setProgress(thickness);
        }

        // Posted so the default tab is selected after onCreate; it ends in selectScribbleTab and
        // brush mode.
        bottomBarLayout.post(() -> selectDefaultTab());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (inpaintView != null) {
            FileUtils.deleteFile(inpaintView.getRootPath());
        }
    }

    // SeekBar事件
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores and shows the raw progress, and only the view receives the mapped value. This
        // also runs for programmatic changes such as the setProgress call in onCreate.
        thickness = progress;
        if (thicknessValueText != null) {
            thicknessValueText.setText(String.valueOf(progress));
        }

        if (inpaintView != null) {
            inpaintView.setScribbleThickness(toScribbleThickness(thickness));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // SeekBar事件
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Holding the compare button sets show state 1, and release or cancel sets 0. Returning
        // true consumes the gesture from ACTION_DOWN onward, so the later UP or CANCEL also
        // reaches this listener.
        if (v.getId() == R.id.imgv_compare) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (inpaintView != null) {
                        inpaintView.setShowState(1);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (inpaintView != null) {
                        inpaintView.setShowState(0);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        return false;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * The superclass handles the event first. Event 0 refreshes the VIP icon and runs
     * onSaveClicked again, which saves if the user is now a VIP; event 20 opens the VIP invite
     * dialog.
     */
    @Override
    public void onEvent(int what, Intent intent) {
        super.onEvent(what, intent);

        if (what == 0) {
            vipIcon.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
            onSaveClicked();
        } else if (what == 20) {
            VipInviteDialog.showInviteDialog(getSupportFragmentManager());
        }
    }
}
