/*
 * Shows a bottom-sheet preview of how the current canvas would fit into a new design size, and
 * applies that resize when asked. show() hands over the editor, the unit and the target sizes, and
 * setEditor captures background and element bitmaps before the dialog appears. After layout, a
 * delayed resetAdjust builds the alignment options and selects the centre entry. That selection
 * runs onItemSelected and then updatePreview, which gets scale and offsets from calcAdjustParams
 * and draws rescaled bitmaps into the preview view. Drags in the preview overwrite the offsets
 * through onTransformChanged, and onConvertClick hands the stored scale and offsets to the editor
 * and saves the new size on the current content.
 */
package com.elrebex.base.ui.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.DesignAdjustSizePreviewView;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import java.util.Arrays;
import java.util.List;

/**
 * 调整设计尺寸的弹窗
 */
public class DesignAdjustSizeDialog extends DialogFragment implements DesignAdjustSizePreviewView.OnAdjustTransformListener,
        AdapterView.OnItemSelectedListener {

    private CanvasEditManager editor;
    /**
     * Captured once in setEditor and never refreshed, so every updatePreview call rescales from
     * these two bitmaps as they were when the dialog opened.
     */
    private Bitmap backgroundBitmap;
    private Bitmap contentBitmap;
    private View rootView;

    @BindView(R.id.customv_adjust_preview)
    DesignAdjustSizePreviewView mPreviewCustomView;
    @BindView(R.id.view_highlight_anim)
    View mHighlightAnimView;
    @BindView(R.id.spinner_adjust)
    Spinner mAdjustSpinner;
    @BindView(R.id.llayout_ud_adjust_guide)
    LinearLayout mUDAdjustGuideLayout;
    @BindView(R.id.llayout_lr_adjust_guide)
    LinearLayout mLRAdjustGuideLayout;
    @BindView(R.id.cb_smart_adaptation)
    CheckBox mSmartAdaptCheckBox;
    @BindView(R.id.clayout_start_convert)
    ConstraintLayout mStartConvertLayout;

    /**
     * Only written into the saved content on convert; nothing in this dialog reads it otherwise.
     */
    private int sizeUnit = 1;
    private int designWidth;
    private int designHeight;
    /**
     * The millimetre sizes are only stored on the content; all layout maths uses designWidth and
     * designHeight.
     */
    private int mmWidth;
    private int mmHeight;

    // 调整模式，智能适应[1]，未勾选智能适应[0]
    private int adjustMode;
    private int layoutAlign; // 适应对齐方式[101 左|上][100 中心][102 右|下]

    /**
     * Scale and offsets in design units, set by updatePreview; onTransformChanged later replaces
     * the offsets but keeps this scale.
     */
    private float scale;
    private float offsetX;
    private float offsetY;

    private AlphaAnimation highlightAnim = null;
    /**
     * These flags make the highlight flash play only the first time each mode is previewed; later
     * previews just show the view.
     */
    private boolean animatedModeZero = false; // 记录模式0的动画展示状态
    private boolean animatedModeOne = false; // 记录智能适应的动画展示状态

    /**
     * Returns silently on a null manager or editor. setEditor runs before show so the bitmaps are
     * captured before any view exists.
     */
    public static void show(FragmentManager fm, CanvasEditManager editor, int sizeUnit, int designWidth,
                                        int designHeight, int mmWidth, int mmHeight) {
        if (fm == null || editor == null) {
            return;
        }
        DesignAdjustSizeDialog adjustDialog = new DesignAdjustSizeDialog();
        adjustDialog.setEditor(editor);
        adjustDialog.setSizeUnit(sizeUnit);
        adjustDialog.setSize(designWidth, designHeight, mmWidth, mmHeight);
        adjustDialog.show(fm, "");
    }

    public void setEditor(CanvasEditManager editor) {
        this.editor = editor;
        if (editor != null) {
            // Both captures happen only when the editor is non-null; otherwise the bitmaps stay
            // null and updatePreview skips drawing them.
            this.backgroundBitmap = editor.captureBackground(true);
            this.contentBitmap = editor.captureElements();
        }
    }

    public void setSizeUnit(int sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public void setSize(int designWidth, int designHeight, int mmWidth, int mmHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
    }

    /**
     * Converts a drag in preview pixels back to design units by dividing by the same fit scale
     * updatePreview uses. For example, a 300x600 preview of a 600x1200 design gives scale 0.5, so
     * tx 20 becomes offsetX 40. The local scale shadows the field, so the field keeps its value.
     */
    @Override
    public void onTransformChanged(float tx, float ty) {
        if (designWidth <= 0 || designHeight <= 0) {
            return;
        }

        /**
         * 原图压缩展示缩放
         */
        float scale = Math.min(mPreviewCustomView.getWidth() / (float) designWidth,
                mPreviewCustomView.getHeight() / (float) designHeight);

        offsetX = tx / scale;
        offsetY = ty / scale;
    }

    @OnClick(R.id.clayout_start_convert)
    public void onConvertClick() {
        // Login is checked first, then VIP status; the resize runs only when both checks pass.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(requireContext());
            ToastHelper.showToastResId(R.string.please_login_first);
            return;
        }

        if (!UserCache.getInstance().isVip()) {
            LoginNavigator.openVipPage(requireContext(), "vippage_design_detail_pop_resize");
            return;
        }

        // With a null editor, nothing is resized or saved, but the event is still sent and the
        // dialog is still dismissed.
        if (editor != null) {
            editor.resizeCanvas(designWidth, designHeight, scale, offsetX,
                    offsetY, true);

            EditContent content = DesignManager.getInstance().getCurrentContent();
            if (content != null) {
                content.sizeUnit = sizeUnit;
                content.width = designWidth;
                content.height = designHeight;
                content.mmWidth = mmWidth;
                content.mmHeight = mmHeight;
                content.saveToDB();
            }
        }
        EventBroadcaster.getInstance().sendEvent(new Intent(), 11);

        // dismissAllowingStateLoss avoids the exception a normal dismiss throws once the host's
        // state has been saved.
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();

        View decorView = window.getDecorView();
        // Zero decor padding together with MATCH_PARENT width lets the sheet span the whole screen
        // width.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();

        // 调整View的大小，高度为屏幕高度的90%
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 2000px screen gives a sheet 1800px tall.
        windowParams.height = (int) (DensityUtil.getScreenHeight(getContext()) * 0.9f);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.windowAnimations = R.style.BottomDialogStyle;

        window.setAttributes(windowParams);
        // A ColorDrawable with no colour is transparent, which removes the default dialog frame
        // behind the layout.
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_design_adjust_size, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // These defaults do not read the checkbox; adjustMode changes only when
        // onSmartAdaptCheckedChanged fires.
        adjustMode = 1; // 默认传入智能适应
        layoutAlign = 100; // 默认传入中心对齐
        mPreviewCustomView.setOnAdjustTransformListener(this);

        mAdjustSpinner.setOnItemSelectedListener(this);

        // With repeat count 2 in REVERSE mode, the animation plays three 500ms passes (fade out,
        // fade in, fade out). fillAfter then holds the final alpha of 0.
        highlightAnim = new AlphaAnimation(0.6f, 0f);
        highlightAnim.setDuration(500);
        highlightAnim.setRepeatCount(2);
        highlightAnim.setRepeatMode(AlphaAnimation.REVERSE);
        highlightAnim.setFillAfter(true);

        // 200毫秒后再进行实际的适应操作
        view.postDelayed(() -> {
            resetAdjust();
        }, 200L);

    }

    private void resetAdjust() {
        // Runs late from a posted callback, so it stops if the fragment is no longer attached.
        if (getContext() == null) {
            return;
        }
        // The options must be rebuilt before the selection, because setting a new adapter resets
        // the spinner's selection.
        updateAdjustOptions();

        // 注：setSelection()会重新调用onItemSelected()接口动作
        mAdjustSpinner.setSelection(1);
    }

    /**
     * Positions map to 101, 100 and 102 in order. Any other position leaves layoutAlign as it was,
     * and the preview is redrawn either way.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            layoutAlign = 101;
        } else if (1 == position) {
            layoutAlign = 100;
        } else if (2 == position) {
            layoutAlign = 102;
        }

        updatePreview();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void updatePreview() {
        if (editor == null || editor.getCanvasModel() == null || designWidth <= 0 || designHeight <= 0) {
            return;
        }

        float[] args = calcAdjustParams(adjustMode, layoutAlign, designWidth, designHeight);
        // 本次计算出内容图片的缩放参数和位移参数
        scale = args[0];
        offsetX = args[1];
        offsetY = args[2];

        // A fit-inside scale from design units to preview pixels. For example, a 300x400 view and
        // a 600x600 design give min(0.5, 0.667) = 0.5, so the preview becomes 300x300.
        float previewScale = Math.min(
                (float) mPreviewCustomView.getWidth() / (float) designWidth,
                (float) mPreviewCustomView.getHeight() / (float) designHeight);

        float previewWidth = designWidth * previewScale;
        float previewHeight = designHeight * previewScale;

        ViewGroup.LayoutParams params = mPreviewCustomView.getLayoutParams();
        params.width = (int) previewWidth;
        params.height = (int) previewHeight;
        mPreviewCustomView.setLayoutParams(params);

        // Centre-crops the background so it covers the preview. For example, a 100x200 bitmap in a
        // 300x300 preview gets scale max(3, 1.5) = 3, which makes it 300x600 with bitmapY = -150.
        if (backgroundBitmap != null && backgroundBitmap.getWidth() > 0 && backgroundBitmap.getHeight() > 0) {
            // 将背景图更新成合适大小的位图展示
            float scale = Math.max(previewWidth / backgroundBitmap.getWidth(), previewHeight / backgroundBitmap.getHeight());
            float bitmapX = (previewWidth - backgroundBitmap.getWidth() * scale) / 2;
            float bitmapY = (previewHeight - backgroundBitmap.getHeight() * scale) / 2;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(bitmapX, bitmapY);

            Bitmap target = BitmapUtils.transformBitmap(backgroundBitmap, (int) previewWidth,
                    (int) previewHeight, matrix);
            mPreviewCustomView.setBackgroundBitmap(target);
        }

        if (contentBitmap != null && contentBitmap.getWidth() > 0 && contentBitmap.getHeight() > 0) {
            // 将原图更新成合适大小的位图展示
            float scale = this.scale * previewScale / editor.getContentScale();
            Bitmap target = BitmapUtils.scaleBitmap(contentBitmap, scale, scale);
            mPreviewCustomView.setContentBitmap(target);
            // The transform scale is 1 because the bitmap is already scaled; the offsets are
            // multiplied by previewScale to turn them into preview pixels.
            mPreviewCustomView.setTransform(1f, offsetX * previewScale, offsetY * previewScale);

            // When this mode has already flashed, the view is only made visible and the method
            // returns before any animation.
            if ((0 == adjustMode && animatedModeZero) || (1 == adjustMode && animatedModeOne)) {
                mHighlightAnimView.setVisibility(View.VISIBLE);
                return;
            }

            // 对可见部分进行局部高亮动画
            mHighlightAnimView.setVisibility(View.VISIBLE);
            // The highlight takes the size of the scaled content bitmap, so it covers just the
            // part the content occupies.
            ViewGroup.LayoutParams layoutParams = mHighlightAnimView.getLayoutParams();
            layoutParams.width = target.getWidth();
            layoutParams.height = target.getHeight();

            mHighlightAnimView.setLayoutParams(layoutParams);
            if (highlightAnim != null) {
                mHighlightAnimView.startAnimation(highlightAnim);
            }

            if (0 == adjustMode) {
                animatedModeZero = true;
            }
            if (1 == adjustMode) {
                animatedModeOne = true;
            }
        }
    }

    /**
     * Scale and offsets, in design units, that take the current canvas into the new size: mode 1
     * (smart adaptation) fits the whole canvas inside, mode 0 fills the new size. The content is
     * aligned to the left/top (101), the centre (100) or the right/bottom (102).
     */
    private float[] calcAdjustParams(int mode, int align, int width, int height) {
        // In mode 1 the smaller ratio fits the whole canvas; otherwise the larger ratio fills the
        // new size. For example, a 1000x500 canvas going to 500x500 with centre alignment: mode 1
        // gives scale 0.5 and offsets (0, 125), and mode 0 gives scale 1 and offsets (-250, 0).
        float scaleX = (float) width / editor.getCanvasWidth();
        float scaleY = (float) height / editor.getCanvasHeight();
        float scale = 1 == mode ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        float factor = 101 == align ? 0f : 102 == align ? 1f : 0.5f;
        return new float[]{scale, (width - editor.getCanvasWidth() * scale) * factor,
                (height - editor.getCanvasHeight() * scale) * factor};
    }

    /**
     * Picks which axis the alignment spinner controls, and shows that axis's guide bubble once.
     * The preference is set to false as soon as a guide appears, so each guide is shown at most
     * once. A guide shows only when the aspect ratios differ by at least 0.03.
     */
    private void updateAdjustOptions() {
        if (editor == null || designWidth <= 0 || designHeight <= 0) {
            return;
        }

        // 检查是否需要展示指导气泡
        boolean shouldShowGuide = Math.abs(
                (float) editor.getCanvasWidth() / editor.getCanvasHeight() - (float) designWidth / designHeight) >= 0.03f;
        boolean verticalAdjust = false;
        // True when the width shrinks less than the height, as with a 1000x500 canvas going to
        // 500x500 (2 > 1). In fill mode that leaves horizontal overflow, so the left/centre/right
        // labels apply. Fit mode leaves vertical gaps instead, so the checked state flips the
        // result.
        if ((float) editor.getCanvasWidth() / designWidth > (float) editor.getCanvasHeight() / designHeight) {
            verticalAdjust = true;
        }

        // 注：需要反选状态
        if (mSmartAdaptCheckBox.isChecked()) {
            // 智能适应
            verticalAdjust = !verticalAdjust;
        }

        List<String> options;
        if (verticalAdjust) {
            options = Arrays.asList(getString(R.string.layout_left),
                    getString(R.string.layout_center), getString(R.string.layout_right));
            mUDAdjustGuideLayout.setVisibility(View.GONE);

            if (shouldShowGuide && PreferenceUtils.getBoolean("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", true)) {
                mLRAdjustGuideLayout.setVisibility(View.VISIBLE);
                PreferenceUtils.putBoolean("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", false);
            } else {
                mLRAdjustGuideLayout.setVisibility(View.GONE);
            }
        } else {
            options = Arrays.asList(getString(R.string.layout_top),
                    getString(R.string.layout_center), getString(R.string.layout_bottom));
            mLRAdjustGuideLayout.setVisibility(View.GONE);

            if (shouldShowGuide && PreferenceUtils.getBoolean("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", true)) {
                mUDAdjustGuideLayout.setVisibility(View.VISIBLE);
                PreferenceUtils.putBoolean("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", false);
            } else {
                mUDAdjustGuideLayout.setVisibility(View.GONE);
            }
        }

        // Replacing the adapter resets the selection, so every caller follows this with
        // setSelection(1).
        mAdjustSpinner.setAdapter(new ArrayAdapter<>(requireContext(),
                R.layout.item_spinner_adjust_stage_size, options));
    }

    @OnClick(R.id.imgv_takeback)
    public void onTakebackClick() {
        // Closes the dialog without resizing anything or saving the content.
        dismiss();
    }

    @OnCheckedChanged(R.id.cb_smart_adaptation)
    public void onSmartAdaptCheckedChanged() {
        // Rebuilds the options and reselects the centre entry, which through onItemSelected
        // redraws the preview for the new mode.
        adjustMode = mSmartAdaptCheckBox.isChecked() ? 1 : 0;
        updateAdjustOptions();

        mAdjustSpinner.setSelection(1);
    }

    @OnClick(R.id.llayout_ud_adjust_guide)
    public void onUDAdjustGuideClick() {
        mUDAdjustGuideLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.llayout_lr_adjust_guide)
    public void onLRAdjustGuideClick() {
        mLRAdjustGuideLayout.setVisibility(View.GONE);
    }
}
