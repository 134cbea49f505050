/*
 * Turns one photo into four cartoon variants and lets the user preview, retry, save or report
 * them. start() hands the bitmap over through AiImageManager, and onCreate reads it back and sizes
 * a 2x2 grid. If the user is logged in, refreshQuota runs generation once. Generation uploads the
 * photo, then asks the painting service for four results with different sub-action ids. When all
 * four have reported, the screen shows its buttons, stores local records if the user is VIP or has
 * quota, and charges one quota through consumeQuota, at most once per screen. Every loaded result
 * is also copied into a temporary directory. Those copies can be attached to a violation report,
 * and the directory is deleted in onDestroy.
 */
package com.elrebex.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.AppPaths;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.adapter.AIPaintingMakeListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.AIPhoto2CartoonRecord;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * Photo2cartoon 拍照变卡通
 */
public class AIPhoto2CartoonActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingMakeListAdapter.OnMakeClickListener {
    private ConstraintLayout topBarLayout;
    private TextView quotaText;
    private ImageView feedbackButton;
    private RecyclerView makeListView;
    private TextView processDescText;
    private LinearLayout continueAndSaveLayout;
    private ImageView vipImage;

    /**
     * Read from AiImageManager in onCreate. While it is null the grid is never set up, and
     * uploadSourceImage reports false straight away.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Picks PNG or JPEG for the upload, the local records and the album copies.
     */
    private boolean usePng = false;
    private AIPaintingMakeListAdapter makeListAdapter;
    /**
     * Paths of the temporary copies written in generateCartoon. The list is created on first use
     * and only grows; reportViolations sends it as attachments.
     */
    private ArrayList<String> savedImagePaths;
    /**
     * URL of the uploaded source photo. It is set even when the upload returns empty, and a retry
     * in onItemClick re-uploads only when it is empty.
     */
    private String uploadedImageUrl;

    /**
     * Makes refreshQuota start generation only on its first run. Later calls, such as from event
     * 0, only update the quota text.
     */
    private boolean quotaLoaded = false;
    /**
     * Snapshot taken in startGeneration of whether the cached quota was above zero. Together with
     * VIP status it gates saving and the preview dialog's flag.
     */
    private boolean hasQuota = false;

    private boolean quotaDeducted = false; //已扣除生成额度标志

    /**
     * Random-named directory from StorageUtils.getOrCreateDir, used for the temporary copies and
     * deleted in onDestroy.
     */
    private String savedImageDir;

    /**
     * Uploads sourceBitmap once, then starts all four slot generations at the same time, reusing
     * the one uploaded URL. resultCallback gets false right away when there is no bitmap or the
     * upload returns empty.
     */
    private void uploadSourceImage(ResultCallback<Boolean> resultCallback) {
        if (sourceBitmap == null) {
            resultCallback.onComplete(false);
            return;
        }
        // The upload result is stored before it is checked, so an empty result leaves
        // uploadedImageUrl empty and a later retry uploads again.
        AIPaintingManager.getInstance().uploadReferenceImage(sourceBitmap, usePng, new ResultCallback<String>() {
            @Override
            public void onComplete(String result) {
                uploadedImageUrl = result;
                if (!TextUtils.isEmpty(result)) {
                    // Each of the four slots reports back through its own callback. The shared
                    // counter makes resultCallback fire exactly once, when the fourth report
                    // arrives, whatever order they come in. anySucceeded[0] starts false and turns true
                    // as soon as any slot succeeds. So the caller gets true when at least one of
                    // the four cartoons came back with both a bitmap and a URL.
                    final int[] reportCount = {0};
                    final boolean[] anySucceeded = {false};
                    // Slot 0. The four callbacks below differ only in the slot index. Each one
                    // also hides the progress text, so the text disappears at the first report,
                    // not the last.
                    generateCartoon(0, result, new TripleCallback<Bitmap, String, Boolean>() {
                        @Override
                        public void accept(Bitmap resultBitmap, String resultUrl, Boolean unSafe) {
                            // A slot counts as succeeded only with both a bitmap and a non-empty
                            // URL. The unsafe flag is passed through, and the adapter's last
                            // argument is its negation.
                            int status = (null != resultBitmap && !TextUtils.isEmpty(resultUrl)) ?
                                    AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                            if (makeListAdapter != null) {
                                makeListAdapter.updateMakeResult(0, status, resultBitmap, resultUrl, unSafe, !unSafe);
                            }
                            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                                anySucceeded[0] = true;
                            }

                            reportCount[0]++;
                            if (reportCount[0] >= 4) {
                                resultCallback.onComplete(anySucceeded[0]);
                            }

                            processDescText.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Slot 1, same handling as slot 0.
                    generateCartoon(1, result, new TripleCallback<Bitmap, String, Boolean>() {
                        @Override
                        public void accept(Bitmap resultBitmap, String resultUrl, Boolean unSafe) {
                            int status = (null != resultBitmap && !TextUtils.isEmpty(resultUrl)) ?
                                    AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                            if (makeListAdapter != null) {
                                makeListAdapter.updateMakeResult(1, status, resultBitmap, resultUrl, unSafe, !unSafe);
                            }
                            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                                anySucceeded[0] = true;
                            }

                            reportCount[0]++;
                            if (reportCount[0] >= 4) {
                                resultCallback.onComplete(anySucceeded[0]);
                            }
                            processDescText.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Slot 2, same handling as slot 0.
                    generateCartoon(2, result, new TripleCallback<Bitmap, String, Boolean>() {
                        @Override
                        public void accept(Bitmap resultBitmap, String resultUrl, Boolean unSafe) {
                            int status = (null != resultBitmap && !TextUtils.isEmpty(resultUrl)) ?
                                    AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                            if (makeListAdapter != null) {
                                makeListAdapter.updateMakeResult(2, status, resultBitmap, resultUrl, unSafe, !unSafe);
                            }
                            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                                anySucceeded[0] = true;
                            }

                            reportCount[0]++;
                            if (reportCount[0] >= 4) {
                                resultCallback.onComplete(anySucceeded[0]);
                            }
                            processDescText.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Slot 3, same handling as slot 0. Its report may arrive before the others.
                    generateCartoon(3, result, new TripleCallback<Bitmap, String, Boolean>() {
                        @Override
                        public void accept(Bitmap resultBitmap, String resultUrl, Boolean unSafe) {
                            int status = (null != resultBitmap && !TextUtils.isEmpty(resultUrl)) ?
                                    AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                            if (makeListAdapter != null) {
                                makeListAdapter.updateMakeResult(3, status, resultBitmap, resultUrl, unSafe, !unSafe);
                            }
                            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                                anySucceeded[0] = true;
                            }

                            reportCount[0]++;
                            if (reportCount[0] >= 4) {
                                resultCallback.onComplete(anySucceeded[0]);
                            }
                            processDescText.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    // The upload failed, so no generation starts. All four slots are marked failed
                    // with the unsafe flag set, and the false result hides the continue and save
                    // buttons.
                    if (makeListAdapter != null) {
                        makeListAdapter.updateMakeResult(0, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                        makeListAdapter.updateMakeResult(1, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                        makeListAdapter.updateMakeResult(2, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                        makeListAdapter.updateMakeResult(3, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                    }
                    processDescText.setVisibility(View.INVISIBLE);
                    resultCallback.onComplete(false);
                }
            }
        });
    }

    /**
     * Charges one generation against the user's quota once results exist. It runs after the first
     * round and again after each retry in onItemClick. VIP users are never charged, and
     * quotaDeducted stops further charges once the server has confirmed one.
     */
    private void consumeQuota() {
        //非会员才需要额度
        if (UserCache.getInstance().isVip()) {
            return;
        }
        //已扣除过额度
        if (quotaDeducted) {
            return;
        }
        //是否有生成结果
        boolean hasResult = false;
        // hasResult becomes true when any slot holds a bitmap. The quota is charged only in that
        // case, so a round with no results costs nothing. This requires makeListAdapter to exist.
        for (AIPaintingMakeDetail detail : makeListAdapter.getDataList()) {
            if (detail.resultBitmap != null) {
                hasResult = true;
                break;
            }
        }

        if (hasResult) {
            // Server-side decrement. onCompleted and onError only delegate to the base subscriber,
            // so a failed request leaves quotaDeducted false and a later call may try again.
            ApiManager.getInstance().decreasePhoto2cartoonQuota().subscribe(new ResponseSubscriber<BaseResponse>() {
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
                    // Only a succeeded response changes anything. The cached quota is lowered by
                    // one but never below zero, so refreshQuota can show the new value without
                    // refetching.
                    if (response != null && response.isSucceed()) {
                        UserInfo userInfo = UserCache.getInstance().getUserInfo();
                        // With no cached user info the quota reads as 0, so only the flag is set.
                        int quota = userInfo != null ? userInfo.getPhoto2cartoonQuota() : 0;
                        if (quota > 0) {
                            userInfo.setPhoto2cartoonQuota(quota - 1);
                        }
                        quotaDeducted = true;
                    }
                }
            });
        }
    }


    /**
     * Takes the quota before uploading, so hasQuota and the VIP-button choice use the value from
     * before this round's charge. For example, a quota of 1 gives hasQuota true even after
     * consumeQuota brings the cache to 0.
     */
    private void startGeneration() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        final int quota = userInfo != null ? userInfo.getPhoto2cartoonQuota() : 0;
        hasQuota = quota > 0;
        uploadSourceImage(new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // The continue and save row appears only when at least one of the four slots
                // succeeded.
                continueAndSaveLayout.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
                if (!DeviceUtils.isFeedbackDisabled()) {
                    feedbackButton.setVisibility(View.VISIBLE);
                }

                //无会员或者额度则显示VIP按钮
                if (!UserCache.getInstance().isVip() && quota <= 0) {
                    vipImage.setVisibility(View.VISIBLE);
                } else {
                    //保存生成记录
                    saveGeneratedRecords();
                    vipImage.setVisibility(View.GONE);
                }

                //消耗额度
                consumeQuota();
            }
        });
    }

    /**
     * Opens the feedback screen with the temporary copies attached. It does nothing until at least
     * one result image has been written.
     */
    private void reportViolations() {
        if (savedImagePaths == null || savedImagePaths.isEmpty()) {
            return;
        }
        FeedbackActivity.startWithContent(this, getString(R.string.report_ai_image_violations), savedImagePaths);
    }

    /**
     * Builds a 2-column grid of four slots. Each cell keeps the source aspect ratio and fits
     * inside a 2x2 area that is 89.6% of the screen width wide and the screen height minus 190dp
     * tall.
     */
    private void initResultList() {
        makeListView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        makeListAdapter = new AIPaintingMakeListAdapter();
        makeListAdapter.setOnAIPaintingMakeClickListener(this);
        makeListView.setAdapter(makeListAdapter);

        // Needs sourceBitmap to be non-null, which onCreate checks before calling this method.
        float dataRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        float viewWidth = DensityUtil.getScreenWidth(this) * 0.896f;
        float viewHeight = DensityUtil.getScreenHeight(this) - DensityUtil.dp2px(190.0f);
        float itemWidth = viewWidth / 2.0f;
        float itemHeight = viewHeight / 2.0f;
        // If the cell is narrower than the image, width wins and height shrinks; otherwise height
        // wins and width shrinks. Example: a 1080x2340 screen with 190dp = 570px gives 483.84x885
        // cells. A square source has 483.84/885 < 1, so the height becomes 483.84.
        if (itemWidth / itemHeight < dataRatio) {
            itemHeight = itemWidth / dataRatio;
        } else {
            itemWidth = itemHeight * dataRatio;
        }

        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) makeListView.getLayoutParams();
        // The cast applies before the multiplication, so the truncated cell size is doubled. In
        // the example that is 483*2 = 966px, which matches the width given to the adapter.
        layoutParams.width = (int) itemWidth * 2;
        layoutParams.height = (int) itemHeight * 2;
        makeListView.setLayoutParams(layoutParams);
        makeListAdapter.setItemWidth((int) itemWidth);

        // Four slots, matching the four generateCartoon calls and the reportCount threshold. Each
        // slot carries the source ratio.
        List<AIPaintingMakeDetail> detailList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            detailList.add(new AIPaintingMakeDetail(dataRatio));
        }
        makeListAdapter.setDataList(detailList);
    }

    /**
     * Passes the bitmap through the AiImageManager singleton, not through the Intent, and onCreate
     * reads it back. A null bitmap starts nothing.
     */
    public static void start(Context context, Bitmap bitmap, boolean usePng) {
        if (bitmap == null) {
            return;
        }
        AiImageManager.getInstance().setBackgroundBitmap(bitmap, usePng);
        Intent intent = new Intent(context, AIPhoto2CartoonActivity.class);
        context.startActivity(intent);
    }

    /**
     * Maps the slot index to a sub-action id: 0 gives 1, 1 gives 5, 2 gives 4, 3 gives 10, and any
     * other index also gives 1. The other task arguments are fixed. Only the first result image is
     * used, and the callback gets either (bitmap, url, unsafe) or (null, null, true).
     */
    private void generateCartoon(int cartoonIndex, String sourceImageUrl, TripleCallback<Bitmap, String, Boolean> tripleCallback) {
        int subActionId = 1;
        if (1 == cartoonIndex) {
            subActionId = 5;
        } else if (2 == cartoonIndex) {
            subActionId = 4;
        } else if (3 == cartoonIndex) {
            subActionId = 10;
        }

        AIPaintingManager.getInstance().createPaintingTask(
                "",
                1,
                subActionId,
                sourceImageUrl,
                2,
                4,
                1.0f,
                false,
                new ResultCallback<AIPaintingResult.AIPaintingData>() {
                    @Override
                    public void onComplete(AIPaintingResult.AIPaintingData aiPaintingResult) {
                        // A null result, a null image list or an empty image list all count as
                        // failure, and no image load is started.
                        if (null == aiPaintingResult
                                || null == aiPaintingResult.result_images
                                || aiPaintingResult.result_images.isEmpty()) {
                            if (null != tripleCallback) {
                                tripleCallback.accept(null, null, true);
                            }
                            return;
                        }

                        // Glide loads into the application context, so the request is not bound to
                        // this activity's lifecycle.
                        Glide.with(BaseApplication.getInstance())
                                .asBitmap()
                                .load(aiPaintingResult.result_images.get(0).imageUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (null != tripleCallback) {
                                            // Any non-zero isUnsafe value marks the result unsafe.
                                            tripleCallback.accept(resource, aiPaintingResult.result_images.get(0).imageUrl,
                                                    aiPaintingResult.result_images.get(0).isUnsafe != 0);
                                        }

                                        // The callback runs first, then the image is written as a
                                        // JPEG into the temporary directory, whatever its unsafe
                                        // flag. Only writes that succeed are added to the report
                                        // list.
                                        if (null != resource) {
                                            if (savedImagePaths == null) {
                                                savedImagePaths = new ArrayList<>();
                                            }
                                            String bitmapFilePath = savedImageDir + UUID.randomUUID().toString() + ".jpg";
                                            boolean success = BitmapUtils.saveBitmap(resource, bitmapFilePath, false);
                                            if (success) {
                                                savedImagePaths.add(bitmapFilePath);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        // A failed image load is reported just like an empty
                                        // result.
                                        if (null != tripleCallback) {
                                            tripleCallback.accept(null, null, true);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                }
        );
    }

    /**
     * Saves the chosen safe results to the album, then finishes the screen. If either storage
     * permission is denied, it requests them with code 10100 and returns without saving, so the
     * user has to tap save again.
     */
    private void saveSelectedImages() {
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
            PermissionUtils.requestPermissions(this, permissions, 10100);
            return;
        }

        ProgressDialogUtils.show(this, getString(R.string.saving), 1);

        //保存选中的卡通形象
        final int[] savedCount = {0};
        final boolean[] saveFailed = {false};
        // Every slot bumps savedCount exactly once, whether it is skipped, saved, or fails to
        // save. The dialog is dismissed and the screen finishes only when the count reaches the
        // list size. If every slot is skipped, that happens inside this loop. If any save failed,
        // the user is told so and the screen stays open.
        for (AIPaintingMakeDetail detail : makeListAdapter.getDataList()) {
            // Slots that are not succeeded, are unsafe, are unselected or have no bitmap are
            // skipped, but still counted.
            if (detail.status != AIPaintingMakeDetail.MAKE_STATUS_SUCCEED
                    || detail.isUnsafeResult || !detail.isSelected || (detail.resultBitmap == null)) {
                savedCount[0]++;
                if (savedCount[0] >= makeListAdapter.getDataList().size()) {
                    ProgressDialogUtils.dismiss();
                    ToastHelper.showToastResId(R.string.save_succeed);
                    // Event 66 is broadcast just before finishing, on both the all-skipped path
                    // and the success path.
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
                    finish();
                }
                continue;
            }

            Bitmap bitmap = detail.resultBitmap;
            // Each album write runs on the io scheduler and its result comes back on the main
            // thread. So savedCount and saveFailed are only ever changed on the main thread.
            rx.Observable.just(bitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1<Bitmap, Boolean>() {
                        @Override
                        public Boolean call(Bitmap bitmap) {
                            // Quality 100, in PNG or JPEG according to usePng.
                            return BitmapUtils.saveToAlbum(AIPhoto2CartoonActivity.this, bitmap, usePng, 100);
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            savedCount[0]++;
                            // One false result is enough to mark the whole batch failed. Later
                            // successes cannot clear it.
                            saveFailed[0] |= !aBoolean;
                            if (savedCount[0] >= makeListAdapter.getDataList().size()) {
                                if (saveFailed[0]) {
                                    ProgressDialogUtils.dismiss();
                                    ToastHelper.showToastResId(R.string.save_failed);
                                    return;
                                }
                                ToastHelper.showToastResId(R.string.save_succeed);
                                ProgressDialogUtils.dismiss();
                                EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
                                finish();
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An exception counts as both a finished slot and a failure, so the
                            // count still reaches the list size.
                            savedCount[0]++;
                            saveFailed[0] = true;
                            if (savedCount[0] >= makeListAdapter.getDataList().size()) {
                                if (saveFailed[0]) {
                                    ProgressDialogUtils.dismiss();
                                    ToastHelper.showToastResId(R.string.save_failed);
                                    return;
                                }
                                ToastHelper.showToastResId(R.string.save_succeed);
                                ProgressDialogUtils.dismiss();
                                EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Runs on the calling thread. For each safe succeeded slot it writes the bitmap into the
     * user's cartoon directory and then stores a database record. The record has the same UUID as
     * the file name, plus the bitmap's width and height. A record is created only if the file
     * write succeeded.
     */
    private void saveGeneratedRecords() {
        for (AIPaintingMakeDetail detail : makeListAdapter.getDataList()) {
            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail.status && !detail.isUnsafeResult && detail.resultBitmap != null) {
                String id = UUID.randomUUID().toString();
                String dir = StorageUtils.getUserDir(AppPaths.photo2CartoonDir, UserCache.getInstance().getUserId());
                StorageUtils.createDir(dir);
                // The file extension follows usePng, but saveBitmap is called the same way in both
                // cases.
                String path = String.format("%s%s.%s", dir, id, usePng ? "png" : "jpg");
                boolean saveSucceed = BitmapUtils.saveBitmap(detail.resultBitmap, path, false);
                if (saveSucceed) {
                    AIPhoto2CartoonRecord cartoonRecord = new AIPhoto2CartoonRecord(
                            id, UserCache.getInstance().getUserId(), path, detail.resultBitmap.getWidth(), detail.resultBitmap.getHeight());
                    cartoonRecord.saveToDB();
                }
            }
        }
    }

    /**
     * VIP users see no quota text. Others see the cached quota, or 0 when no user info is cached.
     */
    private void refreshQuota() {
        if (UserCache.getInstance().isVip()) {
            quotaText.setVisibility(View.GONE);
        } else {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            final int quota = userInfo != null ? userInfo.getPhoto2cartoonQuota() : 0;
            quotaText.setVisibility(View.VISIBLE);
            quotaText.setText(String.format(getString(R.string.quota_format), quota));
        }
        // The first call starts generation. Events that refresh the quota later only change the
        // text.
        if (!quotaLoaded) {
            startGeneration();
            quotaLoaded = true;
        }
    }

    /******************************* 实现 OnMakeClickListener 接口 ***********************************/
    @Override
    public void onItemClick(int position, AIPaintingMakeDetail detail) {
        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail.status) {
            List<String> selectedResultList = new ArrayList<>();
            int selectedIndex = -1;
            // Null, failed and unsafe slots are left out of the preview. The start index is found
            // by matching URLs, so if two slots share a URL, the later one wins.
            for (AIPaintingMakeDetail resultItem : makeListAdapter.getDataList()) {
                if (null != resultItem && AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == resultItem.status && !resultItem.isUnsafeResult) {
                    selectedResultList.add(resultItem.resultUrl);
                    if (TextUtils.equals(detail.resultUrl, resultItem.resultUrl)) {
                        selectedIndex = selectedResultList.size() - 1;
                    }
                }
            }

            // Guards against an index outside the filtered list before opening the
            // preview.
            if (selectedIndex < 0 || selectedIndex >= selectedResultList.size()) {
                return;
            }

            // The fifth argument is true for VIP users or when hasQuota was set at generation
            // time.
            ImagePreviewDialog.showWithUrls(
                    getSupportFragmentManager(),
                    "",
                    selectedResultList,
                    selectedIndex,
                    UserCache.getInstance().isVip() || hasQuota,
                    true);
        } else if (AIPaintingMakeDetail.MAKE_STATUS_FAILED == detail.status) {
            if (makeListAdapter != null) {
                // Marks the slot as processing before the request, which makes it neither
                // succeeded nor failed, so taps on it are ignored meanwhile.
                makeListAdapter.updateMakeResult(position, AIPaintingMakeDetail.MAKE_STATUS_PROCESSING, null, null, true, false);
            }
            // Reuses the uploaded URL when there is one, and uploads the source again otherwise.
            if (!TextUtils.isEmpty(uploadedImageUrl)) {
                generateCartoon(position, uploadedImageUrl, new TripleCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void accept(Bitmap resultBitmap, String resultUrl, Boolean unSafe) {
                        int status = (null != resultBitmap && !TextUtils.isEmpty(resultUrl)) ?
                                AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        if (makeListAdapter != null) {
                            makeListAdapter.updateMakeResult(position, status, resultBitmap, resultUrl, unSafe, !unSafe);
                        }
                        // Retries call consumeQuota, so a round whose first result comes from a
                        // retry can still be charged.
                        consumeQuota();
                    }
                });
            } else {
                AIPaintingManager.getInstance().uploadReferenceImage(sourceBitmap, usePng, new ResultCallback<String>() {
                    @Override
                    public void onComplete(String result) {
                        uploadedImageUrl = result;
                        if (!TextUtils.isEmpty(result)) {
                            generateCartoon(position, uploadedImageUrl, new TripleCallback<Bitmap, String, Boolean>() {
                                @Override
                                public void accept(Bitmap resultBitmap, String resultUrl, Boolean unSafe) {
                                    int status = (null != resultBitmap && !TextUtils.isEmpty(resultUrl)) ?
                                            AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                                    if (makeListAdapter != null) {
                                        makeListAdapter.updateMakeResult(position, status, resultBitmap, resultUrl, unSafe, !unSafe);
                                    }
                                    consumeQuota();
                                }
                            });
                        } else {
                            // When the re-upload also returns empty, the slot goes back to failed
                            // with the same arguments as the first-round failure.
                            if (makeListAdapter != null) {
                                makeListAdapter.updateMakeResult(position, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Leaves without any extra handling, even while generation is still running.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Back and continue both just finish the screen. Save works for VIP users or when hasQuota
        // is set, and otherwise opens the VIP page. Feedback sends the violation report.
        int viewId = v.getId();
        if (R.id.imgv_back == viewId || R.id.llayout_continue == viewId) {
            finish();
        } else if (R.id.llayout_save == viewId) {
            if (UserCache.getInstance().isVip() || hasQuota) {
                saveSelectedImages();
            } else {
                LoginNavigator.openVipPage(this, "vippage_photo2cartoon");
            }
        } else if (R.id.imgv_feedback == viewId) {
            reportViolations();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Binds the views, reads the handed-over bitmap, creates the temporary directory, and then
        // either opens login or starts the quota and generation flow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_photo2cartoon);

        topBarLayout = findViewById(R.id.clayout_topbar);
        quotaText = findViewById(R.id.txt_quota);
        feedbackButton = findViewById(R.id.imgv_feedback);
        makeListView = findViewById(R.id.recyv_make_list);
        processDescText = findViewById(R.id.txt_process_desc);
        continueAndSaveLayout = findViewById(R.id.llayout_continue_and_save);
        vipImage = findViewById(R.id.imgv_vip);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        topBarLayout.setElevation(DensityUtil.dp2px(2.0f));

        sourceBitmap = AiImageManager.getInstance().getBackgroundBitmap();
        usePng = AiImageManager.getInstance().isBackgroundFlag();
        // The grid is set up only when a bitmap arrived, because initResultList divides by its
        // height.
        if (sourceBitmap != null) {
            initResultList();
        }

        // Each screen instance gets its own random-named directory, which onDestroy removes.
        savedImageDir = StorageUtils.getOrCreateDir(UUID.randomUUID().toString());

        // Without a login no generation starts here. Event 0 later calls refreshQuota, which
        // starts generation on its first run.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(this);
        } else {
            refreshQuota();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary directory, including every path listed in savedImagePaths.
        FileUtils.deleteFile(savedImageDir);
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onEvent(int eventCode, Intent intent) {
        super.onEvent(eventCode, intent);
        switch (eventCode) {
            case 0:
                refreshQuota();
                break;
            case 4:
            case 6:
                finish();
                break;
            case 20:
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
                break;
        }
    }
}
