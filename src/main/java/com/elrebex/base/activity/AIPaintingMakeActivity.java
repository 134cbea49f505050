/*
 * Runs one AI painting session on screen, either making new images from a prompt and optional
 * reference bitmap or showing one earlier result. The static start methods put the settings into
 * intent extras and pass the reference bitmap through the AIPaintingManager singleton; onCreate
 * reads both back, builds the result slots with setupList and, in making mode only, writes a local
 * copy of the reference. onResume starts generation once per screen after checking login and
 * quota. generateImages, or a retry from onItemClick, fills slots through requestPainting, which
 * also saves each image to disk and the database. After generating, consumeQuota may lower the
 * cached quota, and saveSelectedImages copies the chosen slots to the album.
 */
package com.elrebex.base.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * 使用AI画图进行创作
 */

public class AIPaintingMakeActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingMakeListAdapter.OnMakeClickListener {
    /**
     * Keys for the extras that the two start methods write and onCreate reads back;
     * startResultView writes no generation count, so result mode falls back to one slot.
     */
    private static final String EXTRA_USE_MODE = "EXTRA_USE_MODE";
    // 生成图片的数量 1 2 4
    private static final String EXTRA_AI_PAINTING_GEN_NUM = "EXTRA_AI_PAINTING_GEN_NUM";
    private static final String EXTRA_AI_PAINTING_PROMPT = "EXTRA_AI_PAINTING_PROMPT";
    private static final String EXTRA_AI_PAINTING_REFERENCE_MODE = "EXTRA_AI_PAINTING_REFERENCE_MODE";
    private static final String EXTRA_AI_PAINTING_REFERENCE_SIMILARITY = "EXTRA_AI_PAINTING_REFERENCE_SIMILARITY";
    private static final String EXTRA_AI_PAINTING_STYLE = "EXTRA_AI_PAINTING_STYLE";
    private static final String EXTRA_AI_PAINTING_ASPECT = "EXTRA_AI_PAINTING_ASPECT";
    // 结果图片地址
    private static final String EXTRA_AI_PAINTING_RESULT_IMAGE = "EXTRA_AI_PAINTING_RESULT_IMAGE";

    private ConstraintLayout mClayoutTopbar;
    private ImageView mImgvFeedback;

    private RecyclerView mRecyvMakeList;
    private LinearLayout mLlayoutExtraContent;
    private TextView mTxtProcessDesc;

    private TextView mTxtStyleName;
    private ImageView mImgvReferenceImage;
    private EditText mEtPrompt;

    // 使用模式: 0-生成图片 1-展示已有结果
    private int mUseMode = 0;
    /**
     * Number of result slots and parallel requests; setupList sizes the list only for 1, 2 or 4,
     * and other values keep the list's layout size from the XML.
     */
    private int mGenNum = 1;
    private String mPrompt;
    // 参考模式
    private int mReferenceMode = 0;
    private int mReferenceSimilarity = 2;
    private int mStyleId = 0;
    private float mAspect = 1.0f;
    /**
     * Remote address of the uploaded reference image; it stays null until an upload completes, and
     * the retry path in onItemClick uploads again while it is still empty.
     */
    private String mReferenceUrl;
    private String mResultImage;
    /**
     * Local copy of the reference, written in onCreate in making mode and stored in every
     * AIPaintingRecord that requestPainting saves; in result mode it stays null.
     */
    private String mReferenceImagePath;
    /**
     * Taken from the singleton in onCreate, not from the intent; it sets the slot aspect ratio and
     * decides whether an upload happens before generating.
     */
    private Bitmap mReferenceBitmap;

    /**
     * Holds one AIPaintingMakeDetail per slot; slot results, the save selection and the all-done
     * quota check are all read back from its data list.
     */
    private AIPaintingMakeListAdapter mAdapter;

    // 保存的图片
    private ArrayList<String> mSavedImagePaths;
    // 是否加载标记
    private boolean mIsLoadRequested = false;

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * Opens the screen in making mode; when the prompt is empty and there is no reference bitmap
     * it returns without starting anything.
     */
    public static void startMake(Context context, int genNum, String prompt, Bitmap referenceBitmap, int referenceMode, int referenceSimilarity, int styleId, float aspect) {
        if (TextUtils.isEmpty(prompt) && referenceBitmap == null) {
            return;
        }
        // The bitmap is passed through the singleton instead of the intent, so a null here also
        // clears any bitmap left by an earlier session.
        AIPaintingManager.getInstance().setResultBitmap(referenceBitmap);

        Intent intent = new Intent(context, AIPaintingMakeActivity.class);
        intent.putExtra(EXTRA_USE_MODE, 0);
        intent.putExtra(EXTRA_AI_PAINTING_GEN_NUM, genNum);
        intent.putExtra(EXTRA_AI_PAINTING_PROMPT, prompt);
        intent.putExtra(EXTRA_AI_PAINTING_REFERENCE_MODE, referenceMode);
        intent.putExtra(EXTRA_AI_PAINTING_REFERENCE_SIMILARITY, referenceSimilarity);
        intent.putExtra(EXTRA_AI_PAINTING_STYLE, styleId);
        intent.putExtra(EXTRA_AI_PAINTING_ASPECT, aspect);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in result mode to show a finished image; an empty result address makes it
     * return at once, while the prompt and the reference bitmap may be missing.
     */
    public static void startResultView(Context context, String prompt, Bitmap referenceBitmap, int styleId, float aspect, String resultImage) {
        if (TextUtils.isEmpty(resultImage)) {
            return;
        }
        AIPaintingManager.getInstance().setResultBitmap(referenceBitmap);

        Intent intent = new Intent(context, AIPaintingMakeActivity.class);
        intent.putExtra(EXTRA_USE_MODE, 1);
        intent.putExtra(EXTRA_AI_PAINTING_PROMPT, prompt);
        intent.putExtra(EXTRA_AI_PAINTING_STYLE, styleId);
        intent.putExtra(EXTRA_AI_PAINTING_ASPECT, aspect);
        intent.putExtra(EXTRA_AI_PAINTING_RESULT_IMAGE, resultImage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_make);

        mClayoutTopbar = findViewById(R.id.clayout_topbar);
        mImgvFeedback = findViewById(R.id.imgv_feedback);
        mRecyvMakeList = findViewById(R.id.recyv_make_list);
        mLlayoutExtraContent = findViewById(R.id.llayout_extra_content);
        mTxtProcessDesc = findViewById(R.id.txt_process_desc);

        mTxtStyleName = findViewById(R.id.txt_style_name);
        mImgvReferenceImage = findViewById(R.id.imgv_reference_image);
        mEtPrompt = findViewById(R.id.et_prompt);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_copy).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);
        mImgvReferenceImage.setOnClickListener(this);
        mImgvFeedback.setOnClickListener(this);

        mClayoutTopbar.setElevation(DensityUtil.dp2px(2));

        // These values match the defaults of the intent reads below, so they only take effect when
        // there is no intent.
        mUseMode = 0;
        mGenNum = 1;
        mReferenceMode = 0;
        mReferenceSimilarity = 2;
        mStyleId = 0;
        mAspect = 1.0f;
        mResultImage = "";

        // 获取传递过来的参数
        if (getIntent() != null) {
            mUseMode  = getIntent().getIntExtra(EXTRA_USE_MODE, 0);
            mGenNum = getIntent().getIntExtra(EXTRA_AI_PAINTING_GEN_NUM, 1);
            mPrompt = getIntent().getStringExtra(EXTRA_AI_PAINTING_PROMPT);
            mReferenceMode = getIntent().getIntExtra(EXTRA_AI_PAINTING_REFERENCE_MODE, 0);
            mReferenceSimilarity = getIntent().getIntExtra(EXTRA_AI_PAINTING_REFERENCE_SIMILARITY, 2);
            mStyleId = getIntent().getIntExtra(EXTRA_AI_PAINTING_STYLE, 0);
            mAspect = getIntent().getFloatExtra(EXTRA_AI_PAINTING_ASPECT, 1.0f);
            // getStringExtra may return null here; the later checks use TextUtils.isEmpty, which
            // treats null and "" alike.
            mResultImage = getIntent().getStringExtra(EXTRA_AI_PAINTING_RESULT_IMAGE);
        }

        // Must run before setupList, which takes the slot ratio from this bitmap when it is
        // present.
        mReferenceBitmap = AIPaintingManager.getInstance().getResultBitmap();
        // 初始化列表
        setupList();

        // 设置界面内容
        String modelName = AIPaintingManager.getInstance().getModelName(this, mStyleId);
        // The style line is set only when a model name is found for mStyleId, so an unknown id
        // leaves the layout's default text.
        if(!TextUtils.isEmpty(modelName))
        {
            mTxtStyleName.setText(String.format(getString(R.string.style_format),modelName));
        }
        if(mReferenceBitmap != null)
        {
            mImgvReferenceImage.setVisibility(View.VISIBLE);

            // Only making mode writes the copy; it goes to the public painting folder under a
            // random UUID name, so each session makes a new file.
            if (mUseMode == 0) {
                // 保存到本地
                String referencePath = StorageUtils.getPublicPath(AppPaths.paintingDir);
                StorageUtils.createDir(referencePath);
                String referenceImage = String.format("%s%s.jpg", referencePath, UUID.randomUUID().toString());
                mReferenceImagePath = referenceImage;

                // 保存到本地
                BitmapUtils.saveBitmap(mReferenceBitmap, referenceImage, false);
            }
        }
        else
        {
            mImgvReferenceImage.setVisibility(View.GONE);
        }

        // The prompt field is display only: it cannot take focus and shows no cursor, though the
        // copy button still reads its text.
        mEtPrompt.setFocusable(false);
        mEtPrompt.setClickable(true);
        mEtPrompt.setCursorVisible(false);
        // 展示描述
        if (!TextUtils.isEmpty(mPrompt)) {
            mEtPrompt.setText(mPrompt);
        }

        // 判断是否需要登录, 如果没有登录需要去登录页面进行登录
        if (!UserCache.getInstance().isUserLogin()) {
            // The login screen is opened over this one; onResume returns early until the user is
            // logged in, so generation starts on a later resume.
            LoginNavigator.startLogin(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the login screen opened in onCreate.
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }

        if (mUseMode == 0) {
            // 是否有数量
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // A missing user info counts as zero quota; a VIP may go ahead with zero quota, while
            // anyone else is sent to the VIP page and this screen closes.
            int quota = userInfo != null ? userInfo.getTxt2ImageQuota() : 0;
            if (!UserCache.getInstance().isVip() && quota <= 0) {
                // 如果不是VIP，而且没有了配额
                ToastHelper.showToastResId(R.string.no_quota);
                LoginNavigator.openVipPage(AIPaintingMakeActivity.this, "vippage_ai_painting");
                finish();
            } else {
                // Same guard as startMake, for an intent that reaches this screen without a prompt
                // or a reference.
                if (TextUtils.isEmpty(mPrompt) && mReferenceBitmap == null) {
                    return;
                }

                // onResume fires again after any pause, such as a preview or permission dialog,
                // and the flag keeps generation from being requested more than once.
                if (!mIsLoadRequested) {
                    mTxtProcessDesc.setVisibility(View.VISIBLE);
                    mLlayoutExtraContent.setVisibility(View.INVISIBLE);
                    // 开始生成
                    startMaking();
                    mIsLoadRequested = true;
                }
            }
        } else if (1 == mUseMode) {
            if (TextUtils.isEmpty(mResultImage)) {
                return;
            }

            mTxtProcessDesc.setVisibility(View.INVISIBLE);
            mLlayoutExtraContent.setVisibility(View.VISIBLE);
            // Result mode loads the stored image into slot 0, marked succeeded and safe; with the
            // default count there is only that one slot.
            Glide.with(BaseApplication.getInstance()).asBitmap().load(mResultImage).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mAdapter.updateMakeResult(0, AIPaintingMakeDetail.MAKE_STATUS_SUCCEED, resource, mResultImage, false, true);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    /**
     * Sends mGenNum separate one-image requests and reports through callback whether any of them
     * succeeded, once every request has answered.
     */
    private void generateImages(String referenceUrl, ResultCallback<Boolean> callback) {
        // One-element arrays let the anonymous callbacks change the shared counters, since
        // captured locals must be effectively final.
        int[] counts = new int[1];
        counts[0] = 0;
        boolean[] isAnySucceed = new boolean[1];
        isAnySucceed[0] = false;
        for (int i = 0; i < mGenNum; i++) {
            requestPainting(referenceUrl, new TripleCallback<Bitmap, String, Boolean>() {
                @Override
                public void accept(Bitmap resultBitmap, String resultUrl, Boolean isUnsafe) {
                    int paintingStatus;
                    if (resultBitmap == null || TextUtils.isEmpty(resultUrl)) {
                        paintingStatus = AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                    } else {
                        paintingStatus = AIPaintingMakeDetail.MAKE_STATUS_SUCCEED;
                    }

                    if (mAdapter != null) {
                        // The slot is chosen by how many answers have arrived, not by which
                        // request this was, so slots fill top to bottom in the order of arrival.
                        mAdapter.updateMakeResult(counts[0], paintingStatus, resultBitmap, resultUrl, isUnsafe, !isUnsafe);
                    }

                    // 是否有图片成功
                    if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == paintingStatus) {
                        isAnySucceed[0] = true;
                    }

                    counts[0]++;
                    // Example with mGenNum 2: the first answer fails and goes to slot 0 with the
                    // count at 1; the second succeeds, goes to slot 1, sets isAnySucceed, and at a
                    // count of 2 the callback gets true.
                    if (counts[0] >= mGenNum) {
                        callback.onComplete(isAnySucceed[0]);

                        if (mUseMode == 0) {
                            // 显示反馈按钮
                            if (!DeviceUtils.isFeedbackDisabled()) {
                                mImgvFeedback.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Hidden after the first answer of any kind, while the other slots may still
                    // be processing.
                    mTxtProcessDesc.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * With a reference bitmap the image is uploaded first and its address goes to every request;
     * with none, the requests go out with an empty reference address.
     */
    private void startMaking() {
        // 是否有参考图片需要上传
        if (mReferenceBitmap != null) {
            // 更新参考图片
            AIPaintingManager.getInstance().uploadReferenceImage(mReferenceBitmap, false, new ResultCallback<String>() {
                @Override
                public void onComplete(String url) {
                    // Kept in the field so that a retry from onItemClick can reuse the upload
                    // without sending it again.
                    mReferenceUrl = url;
                    generateImages(mReferenceUrl, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean isAnySucceed) {
                            // The extra content stays hidden when every request failed, and the
                            // retry path in onItemClick can reveal it later.
                            mLlayoutExtraContent.setVisibility(isAnySucceed ? View.VISIBLE : View.INVISIBLE);

                            // 消耗配额
                            consumeQuota();
                        }
                    });
                }
            });
        } else {
            // 直接生成
            generateImages("", new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean isAnySucceed) {
                    mLlayoutExtraContent.setVisibility(isAnySucceed ? View.VISIBLE : View.INVISIBLE);
                    // 消耗配额
                    consumeQuota();
                }
            });
        }
    }

    /**
     * For non-VIP users, asks the server to take off one unit of quota, and then lowers the cached
     * count, only when every slot holds a bitmap.
     */
    private void consumeQuota() {
        // 如果是VIP就不用进行配置更新
        if (UserCache.getInstance().isVip()) {
            return;
        }

        // 判断是否全部成功
        boolean isAllDone = true;
        // Any slot still without a bitmap, such as a failed one, stops the update; once a retry
        // fills the last empty slot, that retry's call goes through.
        for (AIPaintingMakeDetail detail : mAdapter.getDataList()) {
            if (detail.resultBitmap == null) {
                isAllDone = false;
                break;
            }
        }

        if (isAllDone) {
            // 刷新配额
            ApiManager.getInstance().decreaseAiPaintQuota().subscribe(new ResponseSubscriber<BaseResponse>() {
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
                    // 返回的时候检查quota
                    if (response != null && response.isSucceed()) {
                        UserInfo userInfo = UserCache.getInstance().getUserInfo();
                        int quota = userInfo != null ? userInfo.getTxt2ImageQuota() : 0;
                        // The cached quota is never lowered below zero, and this is the value
                        // onResume checks on the next making session.
                        if (quota > 0) {
                            quota--;
                            userInfo.setTxt2ImageQuota(quota);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing until requestPainting has saved at least one image; the saved file paths go to
     * the feedback screen with the report text.
     */
    private void reportViolation() {
        if (mSavedImagePaths == null || mSavedImagePaths.isEmpty()) {
            return;
        }
        FeedbackActivity.startWithContent(this, getString(R.string.report_ai_image_violations), mSavedImagePaths);
    }

    /**
     * Requests a single image per task and loads the first result address into a bitmap with
     * Glide; the callback gets the bitmap, its address and whether it was flagged unsafe.
     */
    private void requestPainting(String referenceUrl, TripleCallback<Bitmap, String, Boolean> callback) {
        AIPaintingManager.getInstance().createPaintingTask(this.mPrompt, 1, this.mStyleId, referenceUrl,mReferenceMode, mReferenceSimilarity, mAspect,false, new ResultCallback<AIPaintingResult.AIPaintingData>() {
            @Override
            public void onComplete(AIPaintingResult.AIPaintingData resultData) {
                // An empty or missing result is reported as a failure with the unsafe flag set, so
                // the adapter gets true for unsafe and false for the last flag.
                if (resultData == null || resultData.result_images == null || resultData.result_images.isEmpty()) {
                    if (callback != null) {
                        callback.accept(null, null, true);
                    }
                    return;
                }

                Glide.with(BaseApplication.getInstance()).asBitmap().load(resultData.result_images.get(0).imageUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        if (callback != null) {
                            // The callback runs before the file is written, so the slot shows the
                            // image even if saving to disk fails.
                            callback.accept(resource, resultData.result_images.get(0).imageUrl, resultData.result_images.get(0).isUnsafe != 0);
                        }

                        if (resource != null) {
                            // Each image is saved under the current user's painting folder with a
                            // fresh UUID name, and the same UUID becomes the record id.
                            String recordId = UUID.randomUUID().toString();
                            String imagePath = StorageUtils.getUserDir(AppPaths.paintingDir, UserCache.getInstance().getUserId());
                            StorageUtils.createDir(imagePath);
                            String path = String.format("%s%s.jpg", imagePath, recordId);
                            // 保存图片
                            boolean isSaved = BitmapUtils.saveBitmap(resource, path, false);
                            if (isSaved) {
                                // 保存到数据库
                                AIPaintingRecord record = new AIPaintingRecord(recordId, UserCache.getInstance().getUserId(), mStyleId, mPrompt, mReferenceImagePath, path, resource.getWidth(), resource.getHeight());
                                record.saveToDB();

                                // 记录保存的图片
                                if (mSavedImagePaths == null) {
                                    mSavedImagePaths = new ArrayList<>();
                                }

                                mSavedImagePaths.add(path);
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed image download takes the same failure path as an empty result.
                        if (callback != null) {
                            callback.accept(null, null, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the list layout, works out each slot's size from the screen and the image ratio, and
     * fills the adapter with one empty detail per slot.
     */
    private void setupList() {
        RecyclerView.LayoutManager layoutManager;
        // One or two images are stacked in a single column; any other count uses a two-column
        // grid.
        if (1 == mGenNum || 2 == mGenNum) {
            layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        } else {
            layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        }
        mRecyvMakeList.setLayoutManager(layoutManager);

        mAdapter = new AIPaintingMakeListAdapter();
        mAdapter.setOnAIPaintingMakeClickListener(this);
        mRecyvMakeList.setAdapter(mAdapter);


        // 计算列表中每个Item的宽度
        float ratio = mReferenceBitmap != null ? ((float) mReferenceBitmap.getWidth()) / mReferenceBitmap.getHeight() : mAspect;
        // The usable area is 89.6 percent of the screen width and the screen height minus 330 dp
        // kept for the rest of the layout.
        float screenWidth = DensityUtil.getScreenWidth(this) * 0.896f;
        float screenHeight = DensityUtil.getScreenHeight(this) - DensityUtil.dp2px(330);

        float cellWidth = screenWidth;
        float cellHeight = screenHeight;

        if (2 == mGenNum) {
            // 单列
            cellHeight = screenHeight * 0.5f;
        } else if (4 == mGenNum) {
            cellWidth = screenWidth * 0.5f;
            cellHeight = screenHeight * 0.5f;
        }

        // Fits the ratio inside the cell: a 967 by 1350 cell holding a 0.5625 image has a ratio of
        // about 0.716, which is wider, so the width becomes 1350 × 0.5625, about 759.
        if (cellWidth / cellHeight < ratio) {
            cellHeight = cellWidth / ratio;
        } else {
            cellWidth = cellHeight * ratio;
        }

        // The cast assumes the list sits inside a LinearLayout; the list is sized to hold all
        // slots, so it does not need to scroll.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecyvMakeList.getLayoutParams();
        if (1 == mGenNum) {
            layoutParams.width = (int) cellWidth;
            layoutParams.height = (int) cellHeight;
        } else if (2 == mGenNum) {
            layoutParams.width = (int) cellWidth;
            // The height is cast to int before doubling, so the list height is exactly two whole
            // slot heights.
            layoutParams.height = (int) cellHeight * 2;
        } else if (4 == mGenNum) {
            layoutParams.width = (int) cellWidth * 2;
            layoutParams.height = (int) cellHeight * 2;
        }
        mRecyvMakeList.setLayoutParams(layoutParams);

        // 首先设置宽度
        mAdapter.setItemWidth((int) cellWidth);
        // Each detail gets the same ratio, so every slot keeps the shape worked out above.
        List<AIPaintingMakeDetail> detailList = new ArrayList<>();
        for (int i = 0; i < mGenNum; i++) {
            detailList.add(new AIPaintingMakeDetail(ratio));
        }
        mAdapter.setDataList(detailList);
    }

    /**
     * A succeeded slot opens a preview of the succeeded, safe images; a failed slot is reset to
     * processing and asked for again; slots in other states do nothing.
     */
    @Override
    public void onItemClick(int position, AIPaintingMakeDetail detail) {
        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail.status) {
            // 应该去掉不安全和非成功的图片
            List<String> urls = new ArrayList<>();
            // The preview index is counted in the filtered list: if slot 0 is unsafe and the user
            // taps slot 2, the list holds slots 1 and 2 and the index is 1.
            int selectPosition = -1;
            for (AIPaintingMakeDetail item : mAdapter.getDataList()) {
                if (item != null && AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == item.status && !item.isUnsafeResult) {
                    urls.add(item.resultUrl);
                    if (TextUtils.equals(detail.resultUrl, item.resultUrl)) {
                        selectPosition = urls.size() - 1;
                    }
                }
            }

            // A tapped image that is itself unsafe is not in the filtered list, so no preview
            // opens.
            if (selectPosition < 0 || selectPosition >= urls.size()) {
                return;
            }

            // 成功直接预览大图
            ImagePreviewDialog.showWithUrls(getSupportFragmentManager(), "", urls, selectPosition, true, true);
        } else if (AIPaintingMakeDetail.MAKE_STATUS_FAILED == detail.status) {
            // 失败重新生成
            if (mAdapter != null) {
                // The slot is set to processing at once so the grid shows the retry before the
                // request returns.
                mAdapter.updateMakeResult(position, AIPaintingMakeDetail.MAKE_STATUS_PROCESSING, null, null, true, false);
            }

            // The upload is repeated only when a reference exists but no address was saved, such
            // as when the first upload returned nothing.
            if (TextUtils.isEmpty(mReferenceUrl) && mReferenceBitmap != null) {
                // 更新参考图片
                AIPaintingManager.getInstance().uploadReferenceImage(mReferenceBitmap, false, new ResultCallback<String>() {
                    @Override
                    public void onComplete(String url) {
                        mReferenceUrl = url;

                        requestPainting(mReferenceUrl, new TripleCallback<Bitmap, String, Boolean>() {
                            @Override
                            public void accept(Bitmap resultBitmap, String resultUrl, Boolean isUnsafe) {
                                int paintingStatus;
                                if (resultBitmap == null || TextUtils.isEmpty(resultUrl)) {
                                    paintingStatus = AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                                } else {
                                    paintingStatus = AIPaintingMakeDetail.MAKE_STATUS_SUCCEED;
                                }

                                if (mAdapter != null) {
                                    mAdapter.updateMakeResult(position, paintingStatus, resultBitmap, resultUrl, isUnsafe, !isUnsafe);
                                }

                                // 是否有图片成功
                                if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == paintingStatus) {
                                    // Unlike generateImages, a failed retry leaves the extra
                                    // content as it was and does not hide it.
                                    mLlayoutExtraContent.setVisibility(View.VISIBLE);
                                }

                                // 消耗配额
                                consumeQuota();
                            }
                        });
                    }
                });
            } else {
                // 已上传的参考图片直接使用
                requestPainting(TextUtils.isEmpty(mReferenceUrl) ? "" : mReferenceUrl, new TripleCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void accept(Bitmap resultBitmap, String resultUrl, Boolean isUnsafe) {
                        // Same result handling as the upload branch, but written into the tapped
                        // slot with whatever reference address is saved, or an empty one.
                        int paintingStatus;
                        if (resultBitmap == null || TextUtils.isEmpty(resultUrl)) {
                            paintingStatus = AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        } else {
                            paintingStatus = AIPaintingMakeDetail.MAKE_STATUS_SUCCEED;
                        }

                        if (mAdapter != null) {
                            mAdapter.updateMakeResult(position, paintingStatus, resultBitmap, resultUrl, isUnsafe, !isUnsafe);
                        }

                        // 是否有图片成功
                        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == paintingStatus) {
                            mLlayoutExtraContent.setVisibility(View.VISIBLE);
                        }

                        // 消耗配额
                        consumeQuota();
                    }
                });
            }
        }
    }

    /**
     * Sends each view click to its action by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.imgv_reference_image == id) {
            // 预览参考图
            if (mReferenceBitmap != null) {
                ImagePreviewDialog.showWithBitmaps(getSupportFragmentManager(), "", Arrays.asList(mReferenceBitmap), 0, true, true);
            }
        } else if (R.id.imgv_copy == id) {
            // 复制到剪切板
            String content = mEtPrompt.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", content);
                // A copy is made only when the prompt field has text, and the toast confirms it.
                cm.setPrimaryClip(mClipData);

                ToastHelper.showToastResId(R.string.copy_succeed);
            }
        } else if (R.id.llayout_continue == id) {
            // 继续生图
            if (mUseMode == 0) {
                // 直接退出
                finish();
            } else if (1 == mUseMode) {
                // In result mode, continuing opens the advanced painting screen with the same
                // prompt before this one closes; in making mode it just closes.
                AIPaintingAdvancedActivity.start(this, 0, mPrompt);
                // 直接退出
                finish();
            }
        } else if (R.id.llayout_save == id) {
            // 保存选中的图片
            saveSelectedImages();
        } else if (R.id.imgv_feedback == id) {
            reportViolation();
        }
    }

    /**
     * Saves every selected, succeeded and safe slot to the album in the background and shows one
     * toast when every list entry has been counted.
     */
    private void saveSelectedImages() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without both storage permissions, it asks for them and returns; the user must tap save
        // again after granting them.
        if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
            // 需要申请存储权限
            PermissionUtils.requestPermissions(this, permissions, 10100);
            return;
        }

        ProgressDialogUtils.show(this, getString(R.string.saving), 1);

        int[] counter = new int[1];
        counter[0] = 0;
        // Set by a save that fails, so the last one tells the user of the failure, not success.
        boolean[] saveFailed = {false};
        // Every entry adds one to the counter, whether it is saved or skipped, so the final toast
        // and the dialog dismissal come when the count reaches the list size.
        List<AIPaintingMakeDetail> list = mAdapter.getDataList();
        for (AIPaintingMakeDetail detail : list) {
            if (detail.status == AIPaintingMakeDetail.MAKE_STATUS_SUCCEED && !detail.isUnsafeResult && detail.isSelected) {
                if (detail.resultBitmap != null) {
                    // Each save runs on the io scheduler and its result comes back on the main
                    // thread, so the counter and the flag are changed only on the main thread.
                    rx.Observable.just(detail.resultBitmap).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Bitmap, Boolean>() {
                        @Override
                        public Boolean call(Bitmap bitmap) {
                            // 存储图片到相册
                            return BitmapUtils.saveToAlbum(AIPaintingMakeActivity.this, bitmap, false, 100);
                        }
                    }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            counter[0]++;
                            saveFailed[0] |= !result;
                            // The list size is read again on each answer instead of once before
                            // the loop.
                            if (counter[0] >= mAdapter.getDataList().size()) {
                                ToastHelper.showToastResId(saveFailed[0] ? R.string.save_failed : R.string.save_succeed);
                                ProgressDialogUtils.dismiss();
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            counter[0]++;
                            saveFailed[0] = true;
                            if (counter[0] >= mAdapter.getDataList().size()) {
                                ToastHelper.showToastResId(saveFailed[0] ? R.string.save_failed : R.string.save_succeed);
                                ProgressDialogUtils.dismiss();
                            }
                        }
                    });

                    continue;
                }
            }

            // Skipped entries are counted in the loop itself, so when nothing was selected the
            // last step of the loop shows the toast and closes the dialog.
            counter[0]++;
            if (counter[0] >= mAdapter.getDataList().size()) {
                ToastHelper.showToastResId(saveFailed[0] ? R.string.save_failed : R.string.save_succeed);
                ProgressDialogUtils.dismiss();
            }
        }
    }

    /**
     * Closes the screen when the base class delivers event id 4 or 6; every other event is only
     * passed on to the superclass.
     */
    @Override
    public void onEvent(int eventId, Intent intent) {
        super.onEvent(eventId, intent);

        if (eventId == 4 || eventId == 6) {
            finish();
        }
    }
}
