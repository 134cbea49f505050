/*
 * Shows a bottom sheet that previews the current poster canvas resized to a target size and, when
 * the user confirms, applies that resize to the canvas and the stored design. showDialog hands
 * over the editor, unit and target size before the sheet is shown, and the view callbacks later
 * read them. The smart-adaptation checkbox and the alignment spinner set smartAdaptMode and
 * alignMode. Each change rebuilds the spinner options or redraws the preview, using a per-dialog
 * bitmap cache keyed by those two values. The convert button checks login and VIP status before it
 * calls adjustCanvas, and a downward swipe on the gesture view closes the sheet.
 */
package com.elrebex.base.ui.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignResizeDialog extends DialogFragment implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    @BindView(R.id.imgv_preview)
    ImageView mPreviewImgView;

    @BindView(R.id.view_gesture_touch)
    View mGestureTouchView;
    @BindView(R.id.cb_smart_adaptation)
    CheckBox mSmartAdaptCheckBox;

    @BindView(R.id.spinner_adjust)
    Spinner mAdjustSpinner;

    @BindView(R.id.clayout_start_convert)
    ConstraintLayout mStartConvertLayout;

    //for update poster
    private CanvasEditManager posterEditor;
    /**
     * Only stored here and copied into the saved EditContent on convert, so this dialog never
     * reads its meaning.
     */
    private int sizeUnit = 1;
    private int targetWidth;
    private int targetHeight;
    // 0 or 1 智能适配
    private int smartAdaptMode;
    // 对齐方式：100 居中、101 居左或居上、102 居右或居下
    private int alignMode;

    /**
     * Holds one preview per mode/align pair for this dialog's fixed target size, so each
     * combination is drawn at most once while the dialog lives.
     */
    private Map<String, Bitmap> previewCache;
    private View rootView;

    /**
     * Y position of the last ACTION_DOWN on the gesture view, compared against the ACTION_UP
     * position to detect a downward swipe.
     */
    private float touchStartY = 0;

    /**
     * Does nothing when either argument is null. The setters run before show() so the fields are
     * filled before onViewCreated and the delayed spinner setup read them.
     */
    public static void showDialog(FragmentManager fragmentManager, CanvasEditManager editor,
                                  int sizeUnit, int targetWidth, int targetHeight) {
        if (fragmentManager == null || editor == null) {
            return;
        }
        DesignResizeDialog dialog = new DesignResizeDialog();
        dialog.setPosterEditor(editor);
        dialog.setSizeUnit(sizeUnit);
        dialog.setTargetSize(targetWidth, targetHeight);
        dialog.show(fragmentManager, "");
    }

    private void onPreviewReady() {
        KeyboardUtils.hideSoftInput(getActivity());
    }

    private void initAdjustSpinner() {
        // The call is posted 200 ms after view creation, so the dialog may already be detached
        // when it runs; the context check stops work in that case.
        if (getContext() == null) {
            return;
        }
        updateAdjustOptions();
        //原版当前画布大小为居中显示
        mAdjustSpinner.setSelection(1);
    }

    private void updatePreview() {
        if (posterEditor == null || targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        if (previewCache == null) {
            previewCache = new HashMap<>();
        }
        // For example, smart mode 1 with left/top alignment gives the key "1_101".
        String key = smartAdaptMode + "_" + alignMode;
        Bitmap previewBitmap = previewCache.get(key);
        // A failed capture stores null, and get() returns null for it again, so the next update
        // retries the capture.
        if (previewBitmap == null) {
            previewBitmap = createResizePreview(smartAdaptMode, alignMode, targetWidth, targetHeight);
            previewCache.put(key, previewBitmap);
        }
        if (previewBitmap != null) {
            mPreviewImgView.setImageBitmap(previewBitmap);
        }
    }

    /**
     * Draws the current canvas into the target size, at most 600 px on the longer side. Without
     * smart adaptation the poster covers the target and overflows on one axis; with it the poster
     * fits inside. alignMode places it on the free axis: 100 centre, 101 left or top, 102 right or
     * bottom.
     */
    private Bitmap createResizePreview(int smartAdapt, int align, int width, int height) {
        Bitmap canvasBitmap = posterEditor.captureCanvas(false);
        if (canvasBitmap == null || canvasBitmap.getWidth() <= 0 || canvasBitmap.getHeight() <= 0) {
            return null;
        }
        // Example: target 1200x800 with a 600x600 canvas gives previewScale 0.5 and a 600x400
        // preview. scaleX is 1 and scaleY is about 0.667.
        float previewScale = Math.min(1f, 600f / Math.max(width, height));
        int previewWidth = Math.max(1, Math.round(width * previewScale));
        int previewHeight = Math.max(1, Math.round(height * previewScale));
        float scaleX = (float) previewWidth / canvasBitmap.getWidth();
        float scaleY = (float) previewHeight / canvasBitmap.getHeight();
        // Continuing the example: smart mode takes 0.667, so the canvas is drawn 400x400. Without
        // smart mode it takes 1, so the canvas is drawn 600x600 and 200 px of its height falls
        // outside the preview.
        float scale = smartAdapt == 1 ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        float position = align == 101 ? 0f : (align == 102 ? 1f : 0.5f);
        // The leftover space, negative when the canvas overflows, is shared by position. Centred
        // smart mode gives dx = (600 - 400) * 0.5 = 100 and dy = 0. Centred cover mode gives dy =
        // (400 - 600) * 0.5 = -100, which crops evenly from top and bottom.
        float dx = (previewWidth - canvasBitmap.getWidth() * scale) * position;
        float dy = (previewHeight - canvasBitmap.getHeight() * scale) * position;

        Bitmap preview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(canvasBitmap, matrix, null);
        return preview;
    }

    private void updateAdjustOptions() {
        if (posterEditor == null || targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        int emptyHorizontal = 0;
        // A value of 1 means the canvas is relatively wider than the target. Example: a 600x600
        // canvas into 1200x800 gives 0.5 versus 0.75, so the value stays 0.
        if ((float) posterEditor.getCanvasWidth() / (float) targetWidth
                > (float) posterEditor.getCanvasHeight() / (float) targetHeight) {
            emptyHorizontal = 1;
        }
        // Smart mode fits the canvas instead of covering the target, which swaps the axis with
        // free space. In the example, fitting leaves horizontal space, so the options become left,
        // centre and right.
        if (mSmartAdaptCheckBox.isChecked()) {
            emptyHorizontal ^= 1;
        }
        List<String> adjustOptions;
        if (emptyHorizontal != 0) {
            // 水平居 居左 居中 居右
            adjustOptions = Arrays.asList("居左", "居中", "居右");
        } else {
            // 垂直居 居上 居中 居下
            adjustOptions = Arrays.asList("居上", "居中", "居下");
        }
        // Replacing the adapter resets the selection, which is why each caller selects index 1
        // (centre) afterwards. The entry order matches the 0/1/2 mapping in onItemSelected.
        mAdjustSpinner.setAdapter(new ArrayAdapter<>(
                getContext(), R.layout.item_spinner_adjust_stage_size, adjustOptions));
    }

    public void setSizeUnit(int sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    @OnClick(R.id.clayout_start_convert)
    public void onConvertClick() {
        // A guest is sent to login and a non-VIP user to the VIP page; in both cases nothing is
        // changed and the sheet stays open.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(getContext());
            ToastHelper.showToastResId(R.string.please_login_first);
            return;
        }
        if (!UserCache.getInstance().isVip()) {
            VipActivity.start(getContext(), 0, "vippage_design_detail_pop_resize", null);
            return;
        }
        if (posterEditor != null) {
            posterEditor.adjustCanvas(smartAdaptMode, alignMode, targetWidth, targetHeight, true);

            // The design record is updated only after the canvas has been adjusted, and only when
            // DesignManager holds a current content.
            EditContent editContent = DesignManager.getInstance().getCurrentContent();
            if (editContent != null) {
                editContent.sizeUnit = sizeUnit;
                editContent.width = targetWidth;
                editContent.height = targetHeight;
                // The stored millimetre size comes from the pixel target, converted by
                // DesignManager.
                int[] mmSize = DesignManager.getInstance().calcScaledSize(targetWidth, targetHeight);
                editContent.mmWidth = mmSize[0];
                editContent.mmHeight = mmSize[1];
                editContent.saveToDB();
            }
        }
        // The event is sent and the sheet closed even when posterEditor is null.
        EventBroadcaster.getInstance().sendEvent(new Intent(), 11);
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The sheet fills the width and 90% of the screen height at the bottom; for example, a
        // 2000 px tall screen gives 1800 px.
        lp.height = (int) (DensityUtil.getScreenHeight(getContext()) * 0.9f);
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        // A ColorDrawable with no color is transparent, so only the inflated layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_design_resize, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mPreviewImgView.post(this::onPreviewReady);
        // The initial state is smart adaptation with centred alignment, which matches the
        // spinner's later default selection of index 1.
        smartAdaptMode = 1;
        alignMode = 100;
        mGestureTouchView.setOnTouchListener(this);
        // Spinner setup is delayed so that updateAdjustOptions and setSelection run after the view
        // is laid out.
        mAdjustSpinner.setOnItemSelectedListener(this);
        //晚点初始化Spinner对应选择
        view.postDelayed(this::initAdjustSpinner, 200);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The options are ordered start, centre, end on either axis, so position 0 maps to 101, 1
        // to 100 and 2 to 102.
        if (0 == position) {
            alignMode = 101;
        } else if(1 == position) {
            alignMode = 100;
        } else if(2 == position) {
            alignMode = 102;
        }
        updatePreview();
        KeyboardUtils.hideSoftInput(getActivity());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setPosterEditor(CanvasEditManager editor) {
        this.posterEditor = editor;
    }

    @OnCheckedChanged(R.id.cb_smart_adaptation)
    public void onSmartAdaptCheckedChanged() {
        // The options depend on the mode, because the free axis flips when the mode changes.
        // Resetting to centre then redraws the preview through onItemSelected.
        smartAdaptMode = mSmartAdaptCheckBox.isChecked() ? 1 : 0;
        //需根据当前大小是否需要竖向移动or横向移动来初始化对应的选项
        updateAdjustOptions();
        //原版当前画布大小为居中显示
        mAdjustSpinner.setSelection(1);
    }

    @OnClick(R.id.imgv_takeback)
    public void onTakebackClick() {
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // The pointer that caused this action is read, rather than always the first one.
        float y = event.getY(event.getActionIndex());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = y;
                // Consuming DOWN is required for this view to receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a drag of more than 30 dp downward closes the sheet; a shorter or upward
                // movement falls through and returns false.
                if (y - touchStartY > DensityUtil.dp2px(30f)) {
                    dismiss();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
