/*
 * Shows a two-column grid of AI-generated backgrounds for a cut-out subject and lets the user
 * generate more, repair the matte, or change the canvas size. The static start method checks its
 * inputs, puts the bitmaps, rects and seed detail in the MattingManager and BackgroundMaker
 * singletons, and passes only scalars through the Intent. onCreate reads them back, builds the
 * origin/mask pair with cropAndRotate and calls generateBatch. generateBatch adds placeholder
 * items and uploads the pair once to get two cache keys; startMakeTasks then sends one painting
 * request per item. Each result comes back through PaintingCallback and ImageLoadTarget, which
 * read this activity's fields directly. Returning from the matte-repair or canvas-size editor
 * rebuilds the pair, clears the keys and starts a new batch.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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

import com.elrebex.base.QuintCallback;
import com.elrebex.base.PairCallback;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.AIBackgroundMakeListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.BackgroundMaker;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.user.UserCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AIBackgroundMakeActivity extends BaseFragmentActivity implements View.OnClickListener, AIBackgroundMakeListAdapter.ItemClickListener {
    private ConstraintLayout topBarLayout;
    private TextView nameText;
    private ImageView feedbackImage;
    private RecyclerView recyclerList;
    private TextView matteRepairText;
    private TextView canvasSizeText;
    private LinearLayout generateMoreLayout;
    private TextView quotaText;

    private AIBackgroundMakeListAdapter listAdapter;
    private String name;        // 名称
    private long styleId = 0;
    private String prompt;
    private String negativePrompt;
    private Bitmap sourceBitmap;
    /**
     * Keep-original flag that goes with sourceBitmap; it is stored in MattingManager by start,
     * read back in onCreate and passed on to the matte-repair editor.
     */
    private boolean sourceFlag;
    private MattingResult mattingResult;

    /**
     * Package-private, like maskBitmap, canvasRect, statusMap and the canvas size, because
     * ImageLoadTarget and PaintingCallback read or write these fields directly while compositing
     * results and tracking task status.
     */
    Bitmap cutoutBitmap;
    Rect canvasRect;
    private Rect cropRect;
    Bitmap maskBitmap;
    private Bitmap originBitmap;
    /**
     * Keys returned by uploadImages for the current origin/mask pair. When either key is empty,
     * the pair must be uploaded again before painting. Both keys are cleared each time the pair is
     * rebuilt from an editor result.
     */
    private String maskCacheKey;
    private String depthCacheKey;
    /**
     * Latest status for each painting task key. PaintingCallback creates it on the first update
     * that has a non-empty key, so it stays null if no task ever reported a key.
     */
    Map<String, Integer> statusMap;

    /**
     * Used only when the Intent lacks the size extras. The canvas-size editor result later
     * replaces both values with the edited bitmap's dimensions.
     */
    int canvasWidth = 1200;
    int canvasHeight = 1200;

    /**
     * Returns without launching anything if the canvas size is not positive, originBitmap is null,
     * or either rect is null or empty. The bitmaps, rects and seed detail go through singletons
     * rather than the Intent. onCreate reads the bitmap and rects back from BackgroundMaker.
     */
    public static void start(Context context, int canvasWidth, int canvasHeight,
                             Bitmap originBitmap, Rect cropRect, Rect canvasRect,
                             String name, long styleId, String prompt, String negativePrompt,
                             AIBackgroundMakeDetail makeDetail, Bitmap sourceBitmap, boolean sourceFlag,
                             MattingResult mattingResult) {
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        if (null == originBitmap) {
            return;
        }
        if (null == cropRect || cropRect.isEmpty()) {
            return;
        }
        if (null == canvasRect || canvasRect.isEmpty()) {
            return;
        }
        // sourceBitmap and mattingResult are not checked, so null values are stored as they are.
        // The matte-repair button later refuses to open when they are missing.
        MattingManager.getInstance().setSourceBitmap(sourceBitmap, sourceFlag);
        MattingManager.getInstance().setResult(mattingResult);



        BackgroundMaker.getInstance().setBitmap(originBitmap);
        BackgroundMaker.getInstance().setRects(cropRect, canvasRect);
        BackgroundMaker.getInstance().setMakeDetail(makeDetail);
        Intent intent = new Intent(context, AIBackgroundMakeActivity.class);
        intent.putExtra("EXTRA_WIDTH", canvasWidth);
        intent.putExtra("EXTRA_HEIGHT", canvasHeight);
        intent.putExtra("EXTRA_AI_BACKGROUND_NAME", name);
        intent.putExtra("EXTRA_AI_BACKGROUND_STYLE", styleId);
        intent.putExtra("EXTRA_AI_BACKGROUND_PROMPT", prompt);
        intent.putExtra("EXTRA_AI_BACKGROUND_NEGATIVE_PROMPT", negativePrompt);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3003 is the request code onClick uses for PhotoEditActivity. The edited matte is taken
        // from AiImageManager, not from the returned Intent.
        if (3003 == requestCode) {
            if (RESULT_OK == resultCode) {
                Bitmap bitmap = AiImageManager.getInstance().getMatteBitmap();
                if (null != bitmap) {
                    int[] roi = new int[] {0, 0, 0, 0};
                    // roi is filled as x, y, width, height. For example, {10, 20, 100, 50} becomes
                    // Rect(10, 20, 110, 70). If detection fails or gives an empty box, every field
                    // is left unchanged and no batch starts.
                    boolean result = NativeImageUtils.getWholeCoutoursROI(bitmap, roi);
                    if (!result) {
                        return;
                    }
                    Rect cutoutRect = new Rect(roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3]);
                    if (cutoutRect.isEmpty()) {
                        return;
                    }
                    // mattingResult is updated in place, so opening repair again starts from this
                    // matte. It cannot be null here because the repair button requires it.
                    mattingResult.resultBitmap = bitmap;
                    mattingResult.cropArea = cutoutRect;

                    cutoutBitmap = BitmapUtils.cropBitmap(bitmap, cutoutRect);
                    // canvasRect is refit to the new cutout's aspect ratio inside the unchanged
                    // cropRect, then the origin and mask are rebuilt at the current canvas size.
                    canvasRect = BackgroundMaker.getInstance().fitRectToRatio(cutoutBitmap.getWidth(), cutoutBitmap.getHeight(), cropRect);
                    List<Bitmap> bitmaps = BackgroundMaker.getInstance().cropAndRotate(cutoutBitmap, canvasRect, 0, canvasWidth, canvasHeight);
                    // cropAndRotate must return exactly two bitmaps: the first is used as the
                    // origin and the second as the mask. Anything else aborts the result.
                    if (null == bitmaps || 2 != bitmaps.size()) {
                        return;
                    }
                    originBitmap = bitmaps.get(0);
                    maskBitmap = bitmaps.get(1);
                    // Clearing both keys forces generateBatch to upload the rebuilt pair instead
                    // of reusing keys that belong to the old matte.
                    depthCacheKey = "";
                    maskCacheKey = "";
                    this.generateBatch();
                }
            }
        } else if (3014 == requestCode) {
            if (RESULT_OK == resultCode) {
                Bitmap bitmap = AiImageManager.getInstance().getFinalBitmap();
                if (null != bitmap) {
                    // Each side is rounded down to a multiple of 8. For example, 1203x900 gives
                    // 1200x896, so the crop starts at left 1.5, top 2 and stays centred. A side
                    // shorter than 8 rounds to 0 and the whole result is ignored.
                    int width = bitmap.getWidth() / 8 * 8;
                    int height = bitmap.getHeight() / 8 * 8;
                    if (width > 0 && height > 0) {
                        //裁剪不是8的倍数的多余画布
                        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
                            float left = (bitmap.getWidth() - width) / 2f;
                            float top = (bitmap.getHeight() - height) / 2f;
                            bitmap = BitmapUtils.rotateCrop(bitmap, left, top, left + width, top + height, 0);
                        }
                        if (null == bitmap) {
                            return;
                        }
                        // The canvas size takes the edited bitmap's size, so later items use its
                        // aspect ratio and scaled previews match it.
                        canvasWidth = bitmap.getWidth();
                        canvasHeight = bitmap.getHeight();

                        //调整抠图和画布之间的距离
                        int[] roi = new int[] {0, 0, 0, 0};
                        boolean result = NativeImageUtils.getWholeCoutoursROI(bitmap, roi);
                        if (result) {
                            Rect cutoutRect = new Rect(roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3]);
                            if (!cutoutRect.isEmpty()) {
                                // If contour detection fails or gives an empty box, the previous
                                // cropRect is kept and used to crop the new bitmap.
                                cropRect = cutoutRect;
                            }
                        }
                        cutoutBitmap = BitmapUtils.cropBitmap(bitmap, cropRect);
                        canvasRect = BackgroundMaker.getInstance().fitRectToRatio(cutoutBitmap.getWidth(), cutoutBitmap.getHeight(), cropRect);
                        List<Bitmap> bitmaps = BackgroundMaker.getInstance().cropAndRotate(cutoutBitmap, canvasRect, 0, canvasWidth, canvasHeight);
                        if (null == bitmaps || 2 != bitmaps.size()) {
                            return;
                        }
                        originBitmap = bitmaps.get(0);
                        maskBitmap = bitmaps.get(1);
                        depthCacheKey = "";
                        maskCacheKey = "";
                        this.generateBatch();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.imgv_feedback == id) {
            FeedbackActivity.start(this);
        } else if (R.id.txt_matting_repair == id) {
            // The quota is checked before the inputs, so the quota dialog can appear even when
            // there is nothing to repair.
            if (!hasQuota()) {
                QuotaPromptDialog.showPrompt(this.getSupportFragmentManager(),  getString(R.string.ai_background_quota_used_up));
                return;
            }
            if (null == sourceBitmap || null == mattingResult || null == mattingResult.resultBitmap) {
                return;
            }
            // The current matte result is filled with black before being handed to the editor
            // together with the source image. The result arrives in the 3003 branch of
            // onActivityResult.
            Bitmap bitmap = BitmapUtils.fillBitmap(mattingResult.resultBitmap, Color.BLACK);
            PhotoEditActivity.start(this, 3003, sourceBitmap, sourceFlag, bitmap, null, null, null, null, false);
        } else if (R.id.txt_canvas_size == id) {
            if (!hasQuota()) {
                QuotaPromptDialog.showPrompt(this.getSupportFragmentManager(),  getString(R.string.ai_background_quota_used_up));
                return;
            }
            if (null == cutoutBitmap || null == canvasRect || canvasRect.isEmpty()) {
                return;
            }
            // Passes the current canvas size, cutout and its placement. The edited bitmap arrives
            // in the 3014 branch of onActivityResult.
            EditDimensionActivity.start(this, 3014, canvasWidth, canvasHeight, cutoutBitmap, true, canvasRect);
        } else if (R.id.llayout_generate_more == id) {
            if (!hasQuota()) {
                QuotaPromptDialog.showPrompt(this.getSupportFragmentManager(),  getString(R.string.ai_background_quota_used_up));
                return;
            }
            generateBatch();
        }
    }

    private void generateBatch() {
        // Does nothing until onCreate or an editor result has built both bitmaps.
        if (null == originBitmap || null == maskBitmap) {
            return;
        }
        // Index that the first new item will take in the adapter. It is used for scrolling, as the
        // base position of each task, and as the start of the range refreshed on upload failure.
        int loadMoreScrollPosition = null != listAdapter.getItems() ? listAdapter.getItems().size() : 0;
        // One transparent preview the size of the origin, with the cutout drawn into canvasRect.
        // The same preview is shared by every new placeholder until its result replaces it.
        Bitmap bitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (null != cutoutBitmap && null != canvasRect) {
            Canvas cutoutBitmapCanvas = new Canvas(bitmap);
            cutoutBitmapCanvas.drawBitmap(cutoutBitmap, null, canvasRect, null);
        }

        List<AIBackgroundMakeDetail> details = new ArrayList<>();
        //补足到4的倍数个
        int size = 4;
        if (null != listAdapter.getItems()) {
            // Fills the list up to the next multiple of 4, always adding 1 to 4 items. For
            // example, 1 item adds 3, 5 items add 3, and 0 or 8 items add 4.
            size = 4 - listAdapter.getItems().size() % 4;
        }
        for (int i = 0; i < size; ++i) {
            // Aspect ratio uses float division. For example, 1200 by 900 gives about 1.333.
            AIBackgroundMakeDetail detail = new AIBackgroundMakeDetail(name, styleId, prompt, negativePrompt, (float) (canvasWidth) / canvasHeight);
            if (null != bitmap) {
                detail.resultPreviewBitmap = bitmap;
            }
            details.add(detail);
        }

        listAdapter.addItems(details);
        // Scrolls to the last new item so the whole new batch is in view.
        recyclerList.scrollToPosition(loadMoreScrollPosition + details.size() - 1);

        // The three actions stay disabled until every task reports back or the upload fails. This
        // keeps the editors from rebuilding the bitmaps while tasks are still running.
        matteRepairText.setEnabled(false);
        canvasSizeText.setEnabled(false);
        generateMoreLayout.setEnabled(false);

        // Runs once per batch, whatever its size, and before the upload outcome is known.
        refreshQuota();

        // The upload runs only when a key is missing. Later batches and item retries reuse the
        // stored keys.
        if (TextUtils.isEmpty(maskCacheKey) || TextUtils.isEmpty(depthCacheKey)) {
            BackgroundMaker.getInstance().uploadImages(originBitmap, maskBitmap, new PairCallback<String, String>() {
                @Override
                public void accept(String maskKey, String depthKey) {
                    // On upload failure every new item is marked failed, only their rows are
                    // refreshed, and the actions are re-enabled. No painting task starts.
                    if (TextUtils.isEmpty(maskKey) || TextUtils.isEmpty(depthKey)) {
                        for (AIBackgroundMakeDetail detail : details) {
                            detail.status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                        }
                        if (null != listAdapter) {
                            listAdapter.notifyItemRangeChanged(loadMoreScrollPosition, details.size());
                        }
                        matteRepairText.setEnabled(true);
                        canvasSizeText.setEnabled(true);
                        generateMoreLayout.setEnabled(true);
                        return;
                    }
                    maskCacheKey = maskKey;
                    depthCacheKey = depthKey;
                    // The completion flag is ignored here; the callback only re-enables the
                    // actions after every task has reported.
                    startMakeTasks(maskKey, depthKey, details, loadMoreScrollPosition, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            matteRepairText.setEnabled(true);
                            canvasSizeText.setEnabled(true);
                            generateMoreLayout.setEnabled(true);
                        }
                    });
                }
            });
        } else {
            startMakeTasks(maskCacheKey, depthCacheKey, details, loadMoreScrollPosition, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    matteRepairText.setEnabled(true);
                    canvasSizeText.setEnabled(true);
                    generateMoreLayout.setEnabled(true);
                }
            });
        }
    }

    private void startMakeTasks(
            String maskCacheKey, String depthCacheKey, List<AIBackgroundMakeDetail> details,
            int scrollPosition, ResultCallback<Boolean> callback) {
        // Single-element arrays act as counters that the anonymous callbacks can change, because
        // captured locals must be effectively final.
        int[] finished = {0};
        boolean[] has_result = {false};
        int taskCount = details.size();
        for (int i = 0; i < taskCount; ++i) {
            AIBackgroundMakeDetail detail = details.get(i);
            // Position scrollPosition + i ties each task's result to its own adapter row.
            requestPainting(scrollPosition + i, maskCacheKey, depthCacheKey, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                @Override
                public void accept(Integer idx, Bitmap resultBitmap, Bitmap showBitmap, String resultUrl, Boolean isUnsafeResult) {
                    int status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                    // A result counts as succeeded only with both bitmaps and a non-empty URL. A
                    // PaintingCallback failure reports nulls and so becomes failed.
                    if (null != resultBitmap && null != showBitmap && !TextUtils.isEmpty(resultUrl)) {
                        status = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                    }
                    if (null != listAdapter) {
                        listAdapter.updateItem(idx, status, resultBitmap, showBitmap, resultUrl, isUnsafeResult);
                    }
                    if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == status) {
                        has_result[0] = true;
                    }
                    finished[0]++;
                    // The callback fires when the count reaches the number of items. Because
                    // generateBatch always passes 1 to 4 items, at least one task reports.
                    if (finished[0] >= details.size()) {
                        callback.onComplete(has_result[0]);
                    }
                }
            });
        }
    }

    /**
     * For non-VIP users, decreases the server-side background quota and on success lowers the cached one by
     * one, never below 0. It then shows the new value. VIP users get the label hidden.
     */
    private void refreshQuota() {
        if (!UserCache.getInstance().isVip()) {
            // Sent when each batch starts. onCompleted and onError only defer to the base
            // subscriber, so a failed request leaves the label unchanged.
            ApiManager.getInstance().decreaseAiBackgroundQuota().subscribe(new ResponseSubscriber<BaseResponse>() {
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
                    if (null == response || !response.isSucceed()) {
                        return;
                    }
                    UserInfo userInfo = UserCache.getInstance().getUserInfo();
                    int quota = null != userInfo ? userInfo.getBackgroundQuota() : 0;
                    if (quota > 0) {
                        userInfo.setBackgroundQuota(quota - 1);
                    }
                    quotaText.setVisibility(View.VISIBLE);
                    quotaText.setText(String.format(getString(R.string.quota_format2), null != userInfo ? userInfo.getBackgroundQuota() : 0));
                }
            });
        } else {
            quotaText.setVisibility(View.GONE);
        }
    }

    private void requestPainting(int position, String maskUrl, String depthUrl, String prompt, String negativePrompt, long styleId, QuintCallback<Integer, Bitmap, Bitmap, String, Boolean> callback) {
        // Requests one image per call. PaintingCallback carries the position so the result lands
        // in the right row.
        BackgroundMaker.getInstance().startMakeBackground(maskUrl, depthUrl, prompt, negativePrompt, 1, styleId, new PaintingCallback(this, callback, position));
    }

    private boolean hasQuota() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int quota = null != userInfo ? userInfo.getBackgroundQuota() : 0;
        // VIP users pass without a quota. A non-VIP user with no cached user info counts as having
        // 0.
        return UserCache.getInstance().isVip() || quota > 0;
    }

    private void initList() {
        // Two-column grid. Item width is screen width minus DensityUtil.dp2px(40), halved. Each item
        // gets a 4dp offset on every side.
        recyclerList.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        listAdapter = new AIBackgroundMakeListAdapter();
        int width = DensityUtil.getScreenWidth(this);
        int resWidth = (int) ((width - DensityUtil.dp2px(40)) / 2f);
        listAdapter.setItemWidth(resWidth);
        // Detail mode is turned off for this list.
        listAdapter.setDetailEnabled(false);
        listAdapter.setOnAIBackgroundMakeClickListener(this);
        recyclerList.setAdapter(listAdapter);
        recyclerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int padding = DensityUtil.dp2px(4);
                outRect.set(padding, padding, padding, padding);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_make);

        topBarLayout = findViewById(R.id.clayout_topbar);
        nameText = findViewById(R.id.txt_name);

        feedbackImage = findViewById(R.id.imgv_feedback);
        recyclerList = findViewById(R.id.recyv_make_list);
        matteRepairText = findViewById(R.id.txt_matting_repair);
        canvasSizeText = findViewById(R.id.txt_canvas_size);
        generateMoreLayout = findViewById(R.id.llayout_generate_more);
        quotaText = findViewById(R.id.txt_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        feedbackImage.setOnClickListener(this);
        matteRepairText.setOnClickListener(this);
        canvasSizeText.setOnClickListener(this);
        generateMoreLayout.setOnClickListener(this);

        topBarLayout.setElevation(DensityUtil.dp2px(2));
        // The feedback entry is hidden on low-end devices.
        feedbackImage.setVisibility(DeviceUtils.isLowEndDevice() ? View.GONE : View.VISIBLE);
        initList();

        // styleId is reset so the Intent value, or 0, is used even if the instance is reused.
        styleId = 0;
        if (null != getIntent()) {
            canvasWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            canvasHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
            name = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_NAME");
            styleId = getIntent().getLongExtra("EXTRA_AI_BACKGROUND_STYLE", 0);
            prompt = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_PROMPT");
            negativePrompt = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_NEGATIVE_PROMPT");
        }
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
        // Reads back the matting state that start stored, for the matte-repair action.
        sourceBitmap = MattingManager.getInstance().getBitmap();
        sourceFlag = MattingManager.getInstance().isKeepOriginal();
        mattingResult = MattingManager.getInstance().getResult();

        // The detail chosen on the previous screen becomes the first row, so the first batch adds
        // 3 placeholders to make 4.
        AIBackgroundMakeDetail detail = BackgroundMaker.getInstance().getMakeDetail();
        if (null != detail) {
            List<AIBackgroundMakeDetail> details = new ArrayList<>();
            details.add(detail);
            listAdapter.setItems(details);
        }

        cutoutBitmap = BackgroundMaker.getInstance().getBitmap();
        cropRect = BackgroundMaker.getInstance().getPreviewRect();
        canvasRect = BackgroundMaker.getInstance().getCropRect();
        // If the bitmap or rect is missing, only the seeded row is shown and no batch starts,
        // because originBitmap and maskBitmap stay null.
        if (null == cutoutBitmap || null == canvasRect || canvasRect.isEmpty()) {
            return;
        }
        // Rotation 0; the two returned bitmaps become the origin and mask used for the upload,
        // masking and placeholders.
        List<Bitmap> bitmaps = BackgroundMaker.getInstance().cropAndRotate(cutoutBitmap, canvasRect, 0, canvasWidth, canvasHeight);
        if (null == bitmaps || 2 != bitmaps.size()) {
            return;
        }
        originBitmap = bitmaps.get(0);
        maskBitmap = bitmaps.get(1);
        this.generateBatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null == statusMap) {
            return;
        }
        // Cancels only the tasks whose last recorded status is processing. Finished and failed
        // tasks are left as they are.
        Set<Map.Entry<String, Integer>> entries = statusMap.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            String key = entry.getKey();
            Integer status = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING == status) {
                BackgroundMaker.getInstance().cancelPainting(key);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so quota changes made on other screens appear in the label.
        if (UserCache.getInstance().isVip()) {
            quotaText.setVisibility(View.GONE);
        } else {
            quotaText.setVisibility(View.VISIBLE);

            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int quota = null != userInfo ? userInfo.getBackgroundQuota() : 0;
            quotaText.setText(String.format(getString(R.string.quota_format2), quota));
        }
    }

    @Override
    public void onEvent(int event, Intent intent) {
        super.onEvent(event, intent);
        // Closes this screen when event 78 is broadcast.
        if (event == 78) {
            finish();
        }
    }

    @Override
    public void onItemClick(int position, AIBackgroundMakeDetail detail) {
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        // Only succeeded results that are not flagged unsafe open the preview. Clicks on items
        // still processing do nothing.
        if (null != detail && AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == detail.status) {
            if (detail.isUnsafeResult) {
                return;
            }
            List<Bitmap> bitmaps = new ArrayList<>();
            int index = 0;
            // Collects every succeeded, safe preview in list order and scales any preview that
            // differs from the current canvas size to that size.
            for (AIBackgroundMakeDetail item : listAdapter.getItems()) {
                if (null != item && AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == item.status && !item.isUnsafeResult) {
                    Bitmap previewBitmap = item.resultPreviewBitmap;
                    if (null != previewBitmap) {
                        if (canvasWidth != previewBitmap.getWidth() || canvasHeight != previewBitmap.getHeight()) {
                            previewBitmap = BitmapUtils.scaleBitmap(item.resultPreviewBitmap, canvasWidth, canvasHeight);
                        }
                        bitmaps.add(previewBitmap);
                    }
                }
                // The clicked item is found by its result URL. index becomes the position of the
                // last preview added so far, so if the clicked item is the third usable one, index
                // is 2.
                if (TextUtils.equals(detail.resultUrl, item.resultUrl)) {
                    index = bitmaps.size() - 1;
                }
            }
            if (index >= bitmaps.size()) {
                return;
            }
            // hasQuota is passed so the dialog knows whether more generation is allowed.
            ImagePreviewDialog.showWithBitmaps(getSupportFragmentManager(), "", bitmaps, index, hasQuota(), true);
        } else if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == detail.status) {
            if (null != listAdapter) {
                // The failed row is reset to processing, with the same cutout-on-transparent
                // preview that new placeholders use.
                Bitmap bitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                if (null != cutoutBitmap && null != canvasRect) {
                    Canvas cutoutBitmapCanvas = new Canvas(bitmap);
                    cutoutBitmapCanvas.drawBitmap(cutoutBitmap, null, canvasRect, null);
                }
                listAdapter.updateItem(position, AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null, bitmap, "", false);
            }
            //创建mask和depth失败的时候，尝试重试抠图组件失败的
            if (TextUtils.isEmpty(maskCacheKey) || TextUtils.isEmpty(depthCacheKey)) {
                // Retries never change the action views' enabled state or the quota. An empty key
                // marks the item failed again.
                BackgroundMaker.getInstance().uploadImages(originBitmap, maskBitmap, new PairCallback<String, String>() {
                    @Override
                    public void accept(String maskKey, String depthKey) {
                        if (TextUtils.isEmpty(maskKey) || TextUtils.isEmpty(depthKey)) {
                            if (null != listAdapter) {
                                listAdapter.updateItem(position, AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null, null, "", false);
                            }
                            return;
                        }
                        maskCacheKey = maskKey;
                        depthCacheKey = depthKey;
                        // The retry callback only updates its own row. It does not change the
                        // batch counters or the action buttons.
                        requestPainting(position, maskCacheKey, depthCacheKey, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                            @Override
                            public void accept(Integer idx, Bitmap resultBitmap, Bitmap showBitmap, String resultUrl, Boolean isUnsafeResult) {
                                int status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                                if (null != resultBitmap && null != showBitmap && !TextUtils.isEmpty(resultUrl)) {
                                    status = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                                }
                                if (null != listAdapter) {
                                    listAdapter.updateItem(idx, status, resultBitmap, showBitmap, resultUrl, isUnsafeResult);
                                }
                            }
                        });
                    }
                });
                return;
            }
            //创建mask和depth成功的，重新提交生图任务
            requestPainting(position, maskCacheKey, depthCacheKey, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                @Override
                public void accept(Integer idx, Bitmap resultBitmap, Bitmap showBitmap, String resultUrl, Boolean isUnsafeResult) {
                    int status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                    if (null != resultBitmap && null != showBitmap && !TextUtils.isEmpty(resultUrl)) {
                        status = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                    }
                    if (null != listAdapter) {
                        listAdapter.updateItem(idx, status, resultBitmap, showBitmap, resultUrl, isUnsafeResult);
                    }
                }
            });
        }
    }
}
