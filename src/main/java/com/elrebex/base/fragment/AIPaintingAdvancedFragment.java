/*
 * Drives the advanced AI painting editor: it collects a prompt, an optional reference image with
 * its crop transform, a reference mode, a similarity level from 0 to 4, a style, an aspect ratio
 * and an image count, and passes them to AIPaintingMakeActivity when the generate button is
 * pressed. initView binds views, listeners and adapters, and initData fills the defaults, requests
 * the style list and builds the fixed ratio list; initData uses views and adapters that only
 * initView creates, so initView must run first. Callbacks from the text field, seek bar, mode
 * dialog and both adapters update the selection fields that onClick reads. The host pushes the
 * prompt, style, ratio and edited reference image in through the public setters, and
 * setReferenceImage also adds or removes an original-image ratio entry.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIPaintingMakeActivity;
import com.elrebex.base.activity.AIPaintingPhotoTransformActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.adapter.AIPaintingRatioListAdapter;
import com.elrebex.base.adapter.AIPaintingStyleListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIPaintingReferenceModeDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc AI绘画高级模式编辑页面
 */
public class AIPaintingAdvancedFragment extends BaseFragment implements View.OnClickListener, TextWatcher, SeekBar
        .OnSeekBarChangeListener, AIPaintingReferenceModeDialog.ModeSelectListener, AIPaintingStyleListAdapter
        .OnStyleClickListener, AIPaintingRatioListAdapter.OnRatioClickListener
{
    private EditText mPromptEditText;
    private FrameLayout mUploadReferenceImageLayout;
    private CardView mReferenceImageContainer;
    private ImageView mReferenceImageView;
    private ImageView mDeleteReferenceImageView;
    private TextView mReferenceModeTextView;
    private SeekBar mSimilaritySeekBar;
    /**
     * Five markers, one per similarity level 0 to 4; a marker's index equals the seek bar progress
     * it stands for, which refreshSimilarityIcons relies on.
     */
    private List<ImageView> mSimilaritySelectImageViewList;
    private TextView mSimilarityNameTextView;
    private RecyclerView mStyleRecyclerView;
    private RecyclerView mRatioRecyclerView;
    private FrameLayout mGenNumOneLayout;
    private FrameLayout mGenNumTwoLayout;
    private FrameLayout mGenNumFourLayout;
    private LinearLayout mGenerateLayout;
    private TextView mRemainingNumTextView;
    private AIPaintingReferenceModeDialog mReferenceModeDialog;
    private AIPaintingStyleListAdapter mStyleListAdapter;
    private AIPaintingRatioListAdapter mRatioListAdapter;

    /**
     * Mirror of the prompt text, updated on every text change; it also holds a prompt given
     * through setPrompt before the view exists, and initView copies it into the field.
     */
    private String mPrompt;
    /**
     * Null until the style request succeeds or the user picks a style; while null, the generate
     * click does nothing.
     */
    private AIPaintingStyleDetail mCurrentSelectedStyleDetail;
    private AIPaintingRatioDetail mCurrentSelectedRatioDetail;
    /**
     * The unedited picked image; the crop transform fields below are kept apart from it, and
     * buildReferenceBitmap applies them on demand, so the original is never replaced by a cropped
     * copy.
     */
    private Bitmap mReferenceImageBitmap = null;
    // 输出图片宽高比
    private float mReferenceImageScale = 1.0f;
    // 图片偏移X
    private float mReferenceImageOffsetX = 0.0f;
    // 图片偏移Y
    private float mReferenceImageOffsetY = 0.0f;
    // 图片当前缩放系数
    private float mCurrentImageScale = 1.0f;
    // 图片当前旋转角度
    private float mCurrentImageRotation = 0.0f;
    // 生成数量
    private int mGenerateCount = 1;
    // 参考图生成方式
    private int mReferenceMode = 0;
    // 参考图相似度
    private int mSimilaritySelect = 2;

    /**
     * Only callback to the host; it is told when the inspiration entry is tapped and may be null.
     */
    private OnInspirationListener mListener;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_ai_painting_advanced;
    }

    @Override
    public void initView()
    {
        super.initView();

        // Every view lookup must finish before any listener below fires, because the callbacks use
        // these fields directly.
        mPromptEditText = rootView.findViewById(R.id.et_painting_prompt);
        mUploadReferenceImageLayout = rootView.findViewById(R.id.flayout_upload_referece_image);
        mReferenceImageView = rootView.findViewById(R.id.imgv_reference_image);
        mReferenceImageContainer = rootView.findViewById(R.id.cardv_reference_image_container);
        mDeleteReferenceImageView = rootView.findViewById(R.id.imgv_delete_reference_image);
        mReferenceModeTextView = rootView.findViewById(R.id.txt_reference_mode);
        mSimilaritySeekBar = rootView.findViewById(R.id.sb_referece_similarity);

        mSimilaritySelectImageViewList = new ArrayList<>();
        mSimilaritySelectImageViewList.add(rootView.findViewById(R.id.imgv_referece_similarity_sel1));
        mSimilaritySelectImageViewList.add(rootView.findViewById(R.id.imgv_referece_similarity_sel2));
        mSimilaritySelectImageViewList.add(rootView.findViewById(R.id.imgv_referece_similarity_sel3));
        mSimilaritySelectImageViewList.add(rootView.findViewById(R.id.imgv_referece_similarity_sel4));
        mSimilaritySelectImageViewList.add(rootView.findViewById(R.id.imgv_referece_similarity_sel5));

        mSimilarityNameTextView = rootView.findViewById(R.id.txt_referece_similarity_name);
        mStyleRecyclerView = rootView.findViewById(R.id.recyv_painting_style);
        mRatioRecyclerView = rootView.findViewById(R.id.recyv_painting_ratio);
        mGenNumOneLayout = rootView.findViewById(R.id.flayout_gen_num_one);
        mGenNumTwoLayout = rootView.findViewById(R.id.flayout_gen_num_two);
        mGenNumFourLayout = rootView.findViewById(R.id.flayout_gen_num_four);
        mGenerateLayout = rootView.findViewById(R.id.llayout_generate);
        mRemainingNumTextView = rootView.findViewById(R.id.txt_remaining_num);

        // 注册点击事件
        rootView.findViewById(R.id.txt_painting_random_prompt).setOnClickListener(this);
        rootView.findViewById(R.id.txt_painting_inspiration).setOnClickListener(this);
        rootView.findViewById(R.id.txt_painting_clear_prompt).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_reference_mode).setOnClickListener(this);
        mUploadReferenceImageLayout.setOnClickListener(this);
        mReferenceImageView.setOnClickListener(this);
        mDeleteReferenceImageView.setOnClickListener(this);
        mGenNumOneLayout.setOnClickListener(this);
        mGenNumTwoLayout.setOnClickListener(this);
        mGenNumFourLayout.setOnClickListener(this);
        mGenerateLayout.setOnClickListener(this);
        mPromptEditText.addTextChangedListener(this);
        mSimilaritySeekBar.setOnSeekBarChangeListener(this);

        // Restores a prompt that was set or typed before the view was (re)created.
        if (!TextUtils.isEmpty(mPrompt))
        {
            mPromptEditText.setText(mPrompt);
        }

        // On devices flagged by DeviceUtils the similarity label is widened to 45dp.
        if (DeviceUtils.needsWideLabel())
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSimilarityNameTextView.getLayoutParams
                    ();
            layoutParams.width = DensityUtil.dp2px(45);
            mSimilarityNameTextView.setLayoutParams(layoutParams);
        }

        // Horizontal grid with two rows, so styles scroll sideways in two lines.
        mStyleRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL,
                false));
        mStyleListAdapter = new AIPaintingStyleListAdapter();
        mStyleListAdapter.setOnAIPaintingStyleClickListener(this);
        mStyleRecyclerView.setAdapter(mStyleListAdapter);
        mStyleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull
                    RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                // Gives each style cell 7dp on the left and right and 8dp above and below;
                // neighbouring cells therefore sit 14dp apart.
                outRect.set(DensityUtil.dp2px(7), DensityUtil.dp2px(8), DensityUtil.dp2px(7), DensityUtil.dp2px(8));
            }
        });

        mRatioRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        mRatioListAdapter = new AIPaintingRatioListAdapter();
        mRatioListAdapter.setOnAIPaintingRatioClickListener(this);
        mRatioRecyclerView.setAdapter(mRatioListAdapter);
        mRatioRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull
                    RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                // Ratio items get only horizontal spacing, 7dp on each side.
                outRect.set(DensityUtil.dp2px(7), 0, DensityUtil.dp2px(7), 0);
            }
        });

        // Sets the generate button's starting enabled state before the user has typed anything.
        updateGenerateEnabled();
    }

    @Override
    public void initData()
    {
        super.initData();

        // Resets the reference mode to 0 and shows its label directly, because the dialog callback
        // that normally sets the label has not run yet.
        mReferenceMode = 0;
        mReferenceModeTextView.setText(getString(R.string.intelligent_redraw2));

        // 默认中等相似度
        setSimilarity(2);

        // 请求风格列表
        ApiManager.getInstance().listPaintingStyles(0, 20).subscribe(new
                ResponseSubscriber<BaseListResponse<AIPaintingStyleDetail>>()
        {
            @Override
            public void onResponse(BaseListResponse<AIPaintingStyleDetail> response)
            {
                // On a failed or empty response the adapter keeps whatever list it had and no
                // style is chosen.
                if (response == null || !response.isSucceed())
                {
                    return;
                }

                List<AIPaintingStyleDetail> list = response.getResultList().getList();
                if (list == null || list.isEmpty())
                {
                    return;
                }

                mStyleListAdapter.setStyleList(list);
                // The first returned style becomes the default selection.
                mCurrentSelectedStyleDetail = list.get(0);
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        });

        // 默认比例
        List<AIPaintingRatioDetail> aiPaintingRatioDetailList = new ArrayList<>();
        aiPaintingRatioDetailList.add(new AIPaintingRatioDetail(1, 1f, "1:1",
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_1x1)));
        aiPaintingRatioDetailList.add(new AIPaintingRatioDetail(2, 3f / 4, "3:4",
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_3x4)));
        aiPaintingRatioDetailList.add(new AIPaintingRatioDetail(3, 4f / 3, "4:3",
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_4x3)));
        aiPaintingRatioDetailList.add(new AIPaintingRatioDetail(4, 9f / 16,
                "9:16", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_9x16)));
        aiPaintingRatioDetailList.add(new AIPaintingRatioDetail(5, 16f / 9,
                "16:9", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_16x9)));
        mRatioListAdapter.setRatioList(aiPaintingRatioDetailList);
        // 1:1 is the default ratio, matching adapter position 0.
        mCurrentSelectedRatioDetail = aiPaintingRatioDetailList.get(0);

        // 生成数量默认一张
        mGenerateCount = 1;
        // Selection flags of the three count buttons are set by hand so that exactly one shows as
        // chosen.
        mGenNumOneLayout.setSelected(true);
        mGenNumTwoLayout.setSelected(false);
        mGenNumFourLayout.setSelected(false);
    }

    /**
     * Generation needs a non-empty prompt or a reference image; with either one present the button
     * is enabled.
     */
    private void updateGenerateEnabled()
    {
        if (TextUtils.isEmpty(mPromptEditText.getText().toString()) && mReferenceImageBitmap == null)
        {
            mGenerateLayout.setEnabled(false);
        }
        else
        {
            mGenerateLayout.setEnabled(true);
        }
    }

    /**
     * Renders the reference image as the user framed it in the crop page, at the chosen output
     * aspect, and returns null when there is no image.
     */
    private Bitmap buildReferenceBitmap()
    {
        if (mReferenceImageBitmap == null)
        {
            return null;
        }

        // 构建图片矩阵
        Matrix matrix = new Matrix();
        // Post operations apply in call order: first the user's zoom, then rotation about the
        // origin, then the user's offset; the output fitting steps below are appended after these.
        matrix.postScale(mCurrentImageScale, mCurrentImageScale);
        matrix.postRotate(mCurrentImageRotation);
        matrix.postTranslate(mReferenceImageOffsetX, mReferenceImageOffsetY);

        // 目标图片输出高度固定为原图高度
        float targetWidth = mReferenceImageBitmap.getHeight() * mReferenceImageScale;
        float targetHeight = mReferenceImageBitmap.getHeight();

        // 如果输出图片宽度超出原图, 则用原图宽度确定输出图片大小
        if (targetWidth > mReferenceImageBitmap.getWidth())
        {
            targetWidth = mReferenceImageBitmap.getWidth();
            targetHeight = mReferenceImageBitmap.getWidth() / mReferenceImageScale;
        }

        // 输出图片时的缩放比例
        float targetScale;
        // 取宽高中较大的缩放比例
        if (targetWidth / mReferenceImageBitmap.getWidth() > targetHeight / mReferenceImageBitmap
                .getHeight())
        {
            targetScale = targetWidth / mReferenceImageBitmap.getWidth();
        }
        else
        {
            targetScale = targetHeight / mReferenceImageBitmap.getHeight();
        }

        // 输出图片时的缩放矩阵
        matrix.postScale(targetScale, targetScale);
        // 目标图片输出时的居中平移矩阵
        float translateX = (targetWidth - mReferenceImageBitmap.getWidth() * targetScale) / 2f;
        float translateY = (targetHeight - mReferenceImageBitmap.getHeight() * targetScale) / 2f;
        matrix.postTranslate(translateX, translateY);

        // The float sizes are truncated to whole pixels here, e.g. 562.5 becomes 562.
        return BitmapUtils.transformBitmap(mReferenceImageBitmap, (int) targetWidth, (int) targetHeight,
                matrix);
    }

    /**
     * 显示参考图生成方式弹窗
     */
    private void showReferenceModeDialog()
    {
        // The dialog is created once and reused, and the fragment registers itself as its
        // listener.
        if (mReferenceModeDialog == null)
        {
            mReferenceModeDialog = new AIPaintingReferenceModeDialog();
            mReferenceModeDialog.setListener(this);
        }

        // A second tap while the dialog is showing is ignored, so it is never shown twice.
        if (mReferenceModeDialog.getDialog() != null && mReferenceModeDialog.getDialog().isShowing())
        {
            return;
        }

        // Preselects the current mode so the dialog opens on the active choice.
        mReferenceModeDialog.setMode(mReferenceMode);
        mReferenceModeDialog.showAllowingStateLoss(getChildFragmentManager(), "");
    }

    /**
     * 刷新相似度按钮选中状态
     */
    private void refreshSimilarityIcons(int similaritySelected)
    {
        // Keeps the seek bar in step when this is called from setSimilarity; when the value is
        // unchanged the seek bar does not report a change.
        mSimilaritySeekBar.setProgress(similaritySelected);
        for (int i = 0; i < mSimilaritySelectImageViewList.size(); i++)
        {
            ImageView tempImgView = mSimilaritySelectImageViewList.get(i);
            if (tempImgView == null)
            {
                continue;
            }

            // The marker at the chosen level is hidden, markers below it show as selected and
            // markers above it as unselected. Example level 2: markers 0 and 1 selected, 2 hidden,
            // 3 and 4 unselected.
            if (i == similaritySelected)
            {
                tempImgView.setVisibility(View.GONE);
            }
            else
            {
                tempImgView.setVisibility(View.VISIBLE);
                tempImgView.setSelected(i < similaritySelected);
            }
        }

        // 刷新相似度提示
        if (0 == similaritySelected)
        {
            mSimilarityNameTextView.setText(R.string.lowest_similarity);
        }
        else if (1 == similaritySelected)
        {
            mSimilarityNameTextView.setText(R.string.low_similarity);
        }
        else if (2 == similaritySelected)
        {
            mSimilarityNameTextView.setText(R.string.middle_similarity);
        }
        else if (3 == similaritySelected)
        {
            mSimilarityNameTextView.setText(R.string.high_similarity);
        }
        else if (4 == similaritySelected)
        {
            mSimilarityNameTextView.setText(R.string.highest_similarity);
        }
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (R.id.txt_painting_random_prompt == viewId)
        {
            // An empty random prompt leaves the current text untouched.
            String prompt = AIPaintingManager.getInstance().getRandomPrompt(getActivity());
            if (!TextUtils.isEmpty(prompt))
            {
                mPromptEditText.setText(prompt);
            }
        }
        else if (R.id.txt_painting_inspiration == viewId)
        {
            if (mListener != null)
            {
                mListener.onInspiration();
            }
        }
        else if (R.id.txt_painting_clear_prompt == viewId)
        {
            // Clearing the text fires onTextChanged, which clears mPrompt and may disable the
            // generate button.
            mPromptEditText.setText("");
        }
        else if (R.id.flayout_upload_referece_image == viewId)
        {
            // Opens the photo picker with request code 4003 and 1 as its count argument.
            PhotoPickerActivity.launchForResultDefaultCamera(getActivity(), 4003,
                    false, 1, "");
        }
        else if (R.id.imgv_reference_image == viewId)
        {
            if (mReferenceImageBitmap != null)
            {
                // Reopens the crop page with the current transform, so editing resumes from where
                // the user left it.
                AIPaintingPhotoTransformActivity.launch(getActivity(), 4004,
                        mReferenceImageBitmap, mCurrentSelectedRatioDetail.id, mReferenceImageScale,
                        mReferenceImageOffsetX, mReferenceImageOffsetY, mCurrentImageScale, mCurrentImageRotation);
            }
        }
        else if (R.id.imgv_delete_reference_image == viewId)
        {
            // 清空参考图
            setReferenceImage(null, 1.0f, 0, 0, 1.0f, 0);
            // 如果选择了原图比例, 则重置为第一个比例
            if (mCurrentSelectedRatioDetail.id == AIPaintingRatioDetail.ORIGIN_RATIO_ID)
            {
                // Runs after the removal, so position 0 is now the first remaining ratio, 1:1 in
                // the default list.
                mRatioListAdapter.setSelectedPosition(0);
                mCurrentSelectedRatioDetail = mRatioListAdapter.getItem(0);
            }
        }
        else if (R.id.llayout_reference_mode == viewId)
        {
            showReferenceModeDialog();
        }
        else if (R.id.flayout_gen_num_one == viewId)
        {
            mGenerateCount = 1;
            mGenNumOneLayout.setSelected(true);
            mGenNumTwoLayout.setSelected(false);
            mGenNumFourLayout.setSelected(false);
        }
        else if (R.id.flayout_gen_num_two == viewId)
        {
            // Two or four images are VIP only; other users are sent to the VIP page and the count
            // stays as it was.
            if (!UserCache.getInstance().isVip())
            {
                LoginNavigator.openVipPage(getActivity(), "vippage_ai_painting");
            }
            else
            {
                mGenerateCount = 2;
                mGenNumOneLayout.setSelected(false);
                mGenNumTwoLayout.setSelected(true);
                mGenNumFourLayout.setSelected(false);
            }
        }
        else if (R.id.flayout_gen_num_four == viewId)
        {
            if (!UserCache.getInstance().isVip())
            {
                LoginNavigator.openVipPage(getActivity(), "vippage_ai_painting");
            }
            else
            {
                mGenerateCount = 4;
                mGenNumOneLayout.setSelected(false);
                mGenNumTwoLayout.setSelected(false);
                mGenNumFourLayout.setSelected(true);
            }
        }
        else if (R.id.llayout_generate == viewId)
        {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // Missing user info counts as zero remaining free paintings.
            int remainingFreePaintingNum = userInfo != null ? userInfo.getTxt2ImageQuota() : 0;
            // Non-VIP users need at least one free painting left; VIP users skip the quota check.
            if (!UserCache.getInstance().isVip() && remainingFreePaintingNum <= 0)
            {
                LoginNavigator.openVipPage(getActivity(), "vippage_ai_painting");
                return;
            }

            // No style means the style list never loaded, so nothing can be submitted.
            if (mCurrentSelectedStyleDetail == null)
            {
                return;
            }

            String prompt = mPromptEditText.getText().toString();
            // Built at submit time from the raw bitmap and current transform; null when no
            // reference image is set.
            Bitmap referenceImageBitmap = buildReferenceBitmap();
            AIPaintingMakeActivity.startMake(getActivity(), mGenerateCount, prompt, referenceImageBitmap, mReferenceMode,
                    mSimilaritySelect, mCurrentSelectedStyleDetail.styleId, mCurrentSelectedRatioDetail.aspect);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-read on every resume so the shown count follows the cached user info; VIP users see
        // no counter.
        if (UserCache.getInstance().isVip())
        {
            mRemainingNumTextView.setVisibility(View.GONE);
        }
        else
        {
            mRemainingNumTextView.setVisibility(View.VISIBLE);
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int remainingNum = userInfo != null ? userInfo.getTxt2ImageQuota() : 0;
            mRemainingNumTextView.setText(String.format(getString(R.string.remaining_num_format), remainingNum));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Keeps mPrompt equal to the field on every keystroke and re-evaluates whether generation
        // is allowed.
        mPrompt = s.toString();
        updateGenerateEnabled();
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Ignores any other seek bar that might share this listener.
        if (seekBar != mSimilaritySeekBar)
        {
            return;
        }

        // The seek bar progress is used directly as the similarity level, so its range must match
        // the five markers.
        mSimilaritySelect = progress;
        refreshSimilarityIcons(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onModeSelected(int mode)
    {
        mReferenceMode = mode;

        // Modes 0 to 3 have labels; any other value is still stored but leaves the label
        // unchanged.
        if (mode == 0)
        {
            mReferenceModeTextView.setText(R.string.intelligent_redraw2);
        }
        else if (1 == mode)
        {
            mReferenceModeTextView.setText(R.string.pose_recognition2);
        }
        else if (2 == mode)
        {
            mReferenceModeTextView.setText(R.string.sketch_coloring2);
        }
        else if (3 == mode)
        {
            mReferenceModeTextView.setText(R.string.line_draft_coloring2);
        }
    }

    @Override
    public void onStyleSelected(AIPaintingStyleDetail styleDetail)
    {
        mCurrentSelectedStyleDetail = styleDetail;
    }

    @Override
    public void onRatioSelected(AIPaintingRatioDetail ratioDetail)
    {
        // The selection is stored first, so it holds even when no crop page is opened.
        mCurrentSelectedRatioDetail = ratioDetail;

        // With a reference image present the new aspect needs a fresh crop: the crop page opens
        // with request code 4004, the new ratio, and offsets, zoom and rotation reset to 0, 0, 1
        // and 0.
        if (mReferenceImageBitmap != null && ratioDetail != null)
        {
            // 切换比例时自动跳转图片裁剪页面
            AIPaintingPhotoTransformActivity.launch(getActivity(), 4004,
                    mReferenceImageBitmap, ratioDetail.id, ratioDetail.aspect, 0, 0, 1.0f, 0);
        }
    }

    /**
     * 设置提示词
     */
    public void setPrompt(String prompt)
    {
        mPrompt = prompt;
        // Before the view exists only mPrompt is stored, and initView applies it later.
        if (mPromptEditText != null)
        {
            mPromptEditText.setText(prompt);
        }
    }

    /**
     * 选中风格
     */
    public void selectStyle(int position)
    {
        // A null adapter means initView has not run, so the call is dropped.
        if (mStyleListAdapter == null)
        {
            return;
        }

        mStyleListAdapter.setSelectedPosition(position);
        mStyleRecyclerView.smoothScrollToPosition(position);
        // The selection only changes when the adapter returns an item for the position.
        AIPaintingStyleDetail styleDetail = mStyleListAdapter.getItem(position);
        if (styleDetail != null)
        {
            mCurrentSelectedStyleDetail = styleDetail;
        }
    }

    /**
     * 选中比例
     */
    public void selectRatio(int ratioId)
    {
        if (mRatioListAdapter == null)
        {
            return;
        }

        // Takes a ratio id, not a position; an unknown id returns -1 and the call does nothing.
        int selectIndex = mRatioListAdapter.findPositionById(ratioId);
        if (selectIndex == -1)
        {
            return;
        }

        mRatioListAdapter.setSelectedPosition(selectIndex);
        mRatioRecyclerView.smoothScrollToPosition(selectIndex);
        AIPaintingRatioDetail ratioDetail = mRatioListAdapter.getItem(selectIndex);
        if (ratioDetail != null)
        {
            mCurrentSelectedRatioDetail = ratioDetail;
        }
    }

    /**
     * 设置编辑后的参考图
     */
    public void setReferenceImage(Bitmap referenceImage, float imageScale, float offsetX, float offsetY, float
            currentImageScale, float currentImageRotation)
    {
        // All transform values are stored before the preview is built, since buildReferenceBitmap
        // reads these fields.
        mReferenceImageBitmap = referenceImage;
        mReferenceImageScale = imageScale;
        mReferenceImageOffsetX = offsetX;
        mReferenceImageOffsetY = offsetY;
        mCurrentImageScale = currentImageScale;
        mCurrentImageRotation = currentImageRotation;

        if (referenceImage != null)
        {
            mUploadReferenceImageLayout.setVisibility(View.GONE);
            mReferenceImageContainer.setVisibility(View.VISIBLE);
            // The preview shows the cropped result, not the raw image.
            Bitmap bitmap = buildReferenceBitmap();
            mReferenceImageView.setImageBitmap(bitmap);
            mDeleteReferenceImageView.setVisibility(View.VISIBLE);

            // 在比例列表首位插入原图比例选项
            int originIndex = mRatioListAdapter.findPositionById(AIPaintingRatioDetail.ORIGIN_RATIO_ID);
            if (originIndex >= 0)
            {
                mRatioListAdapter.removeItem(originIndex);
            }
            mRatioListAdapter.addItem(0, new AIPaintingRatioDetail(AIPaintingRatioDetail.ORIGIN_RATIO_ID,
                    (float) referenceImage.getWidth() / referenceImage.getHeight(), getString(R.string.origin_image),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image2)));
        }
        else
        {
            mUploadReferenceImageLayout.setVisibility(View.VISIBLE);
            mReferenceImageContainer.setVisibility(View.GONE);
            mReferenceImageView.setImageBitmap(null);
            mDeleteReferenceImageView.setVisibility(View.GONE);

            // 如果存在原图比例选项, 则删除
            int selectIndex = mRatioListAdapter.findPositionById(AIPaintingRatioDetail.ORIGIN_RATIO_ID);
            // Removes the original-image entry when present; the current ratio selection itself is
            // not changed here.
            if (selectIndex >= 0)
            {
                mRatioListAdapter.removeItem(selectIndex);
            }
        }

        // Adding or clearing the image can change whether generation is allowed.
        updateGenerateEnabled();
    }

    /**
     * 设置参考图相似度
     */
    public void setSimilarity(int similarity)
    {
        // Values outside 0 to 4 are ignored, matching the five markers.
        if (similarity < 0 || similarity > 4)
        {
            return;
        }

        mSimilaritySelect = similarity;
        mSimilaritySeekBar.setProgress(mSimilaritySelect);
        refreshSimilarityIcons(mSimilaritySelect);
    }

    public void setOnAIPaintingAdvancedListener(OnInspirationListener listener)
    {
        mListener = listener;
    }

    /**
     * Implemented by the host to react when the user taps the inspiration entry.
     */
    public interface OnInspirationListener
    {
        void onInspiration();
    }
}
