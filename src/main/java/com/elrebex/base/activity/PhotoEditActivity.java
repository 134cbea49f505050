/*
 * Runs the photo editor opened by start, which stores the cut-out bitmap and any earlier edit
 * state in the AiImageManager singleton and passes only a tool-visibility flag in the Intent.
 * onCreate posts createCanvas, which builds a CanvasModel and asks CanvasEditFactory for a
 * CanvasEditManager. The manager then calls onCanvasLoaded, which adds the photo as the single
 * editable element, held in selectedElement. Toolbar clicks switch among move/zoom, erase, repair,
 * outline style, background and crop modes, and the popups report back through the listener
 * methods here. confirmEdit saves the state for a later session, captures the canvas
 * asynchronously, stores the result and finishes with RESULT_OK.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.AppPaths;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.ui.GestureAlphaAreaView;
import com.elrebex.base.ui.popupWindow.BackgroundPopup;
import com.elrebex.base.ui.popupWindow.ColorPickerPopup;
import com.elrebex.base.ui.popupWindow.PhotoEffectStylePopup;
import com.elrebex.base.ui.popupWindow.RotateAndRatioPopup;
import com.elrebex.base.ui.popupWindow.ThicknessPopup;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DataCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 照片编辑页
 */
public class PhotoEditActivity extends BaseFragmentActivity
        implements CanvasEditListener,
        View.OnClickListener,
        ThicknessPopup.ThicknessListener,
        PhotoEffectStylePopup.EditEffectStyleListener,
        RotateAndRatioPopup.RotateAndRatioListener,
        BackgroundPopup.OnBackgroundSelectListener {
    // 画布编辑布局
    private CanvasEditLayout editLayout;
    // 手势放大缩小区域
    private GestureAlphaAreaView gestureArea;
    // 底部工具栏
    private LinearLayout bottomBar;
    // 快照视图
    private ImageView snapshotView;

    // 底部工具栏按钮
    private TextView confirmText;
    /**
     * Repair mode shows previewText in place of confirmText. Move/zoom, erase and crop modes show
     * confirmText again.
     */
    private TextView previewText;
    private TextView moveZoomText;
    private TextView eraseText;
    private TextView repairText;
    private TextView backgroundText;
    private TextView strokeText;
    private TextView cropText;
    private TextView undoText;
    private TextView redoText;

    // 默认的底边安全偏移
    private final int defaultPanelHeight = DensityUtil.dp2px(120f);
    // 底边安全区域的偏移
    private float bottomOffset;

    // 编辑管理器
    private CanvasEditManager editManager = null;
    // 当前选中的元素
    private CanvasBitmapElement selectedElement = null;
    // 编辑特效样式
    private CanvasEffectStyle effectStyle = null;

    // 线条粗细弹窗
    private ThicknessPopup thicknessPopup = null;
    // 照片特效样式弹窗
    private PhotoEffectStylePopup effectStylePopup = null;
    // 背景弹窗
    private BackgroundPopup backgroundPopup = null;
    /**
     * Background as it was when the background tool was switched on. The popup's close listener
     * restores it, and it is passed as the old state when a background change is recorded for
     * undo.
     */
    private CanvasBackground backgroundBackup;
    // 旋转裁剪弹窗
    private RotateAndRatioPopup rotatePopup = null;

    // ---------------------------------------------------------------
    // 以下为抠图期间状态
    // 线条粗细
    private int thickness = 0;
    // 不透明度
    private float effectAlpha = 1;
    // 进入旋转或者裁剪模式时的元素的位置、大小、角度信息
    private CanvasTransform rotateBaseTransform;
    // 旋转角度
    private float rotationDegrees = 0;
    // 左右切换90度的旋转角度
    private float rotationOffset = 0;
    // 保存的轮廓信息
    private String savedStrokeState;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);

        editLayout = findViewById(R.id.customv_canvas_edit_layout);
        gestureArea = findViewById(R.id.customv_gesture_alpha_area);
        bottomBar = findViewById(R.id.llayout_bottom_editbar);

        snapshotView = findViewById(R.id.imgv_edit_snapshot);
        confirmText = findViewById(R.id.txt_confirm);
        previewText = findViewById(R.id.txt_preview);
        moveZoomText = findViewById(R.id.txt_move_or_zoom);
        eraseText = findViewById(R.id.txt_erase);
        repairText = findViewById(R.id.txt_repair);
        backgroundText = findViewById(R.id.txt_background);
        strokeText = findViewById(R.id.txt_stroke);
        cropText = findViewById(R.id.txt_crop);
        undoText = findViewById(R.id.txt_undo);
        redoText = findViewById(R.id.txt_redo);

        findViewById(R.id.imgv_cancel).setOnClickListener(this);
        confirmText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        moveZoomText.setOnClickListener(this);
        eraseText.setOnClickListener(this);
        repairText.setOnClickListener(this);
        backgroundText.setOnClickListener(this);
        strokeText.setOnClickListener(this);
        cropText.setOnClickListener(this);
        undoText.setOnClickListener(this);
        redoText.setOnClickListener(this);
        findViewById(R.id.txt_manual_matting).setOnClickListener(this);

        // The tools stay visible when there is no Intent or the extra is absent.
        boolean extraShowButtons = true;
        Intent intent = getIntent();
        if (intent != null) {
            // When false, the background and crop tools are hidden. start sets this flag.
            extraShowButtons = getIntent().getBooleanExtra("EXTRA_DATAS", true);
        }
        // GONE rather than INVISIBLE, so the remaining toolbar items take up the freed space.
        backgroundText.setVisibility(extraShowButtons ? View.VISIBLE : View.GONE);
        cropText.setVisibility(extraShowButtons ? View.VISIBLE : View.GONE);

        // 默认擦除和修复粗细
        thickness = 50;

        // Posted to the layout so the canvas is built after onCreate returns, not while the views
        // are still being set up.
        editLayout.post(() -> createCanvas());

        // Confirm stays disabled until onCanvasLoaded has added the element.
        confirmText.setEnabled(false);
        // Undo and redo stay off until the edit manager reports history through onUndoStateChanged
        // and onRedoStateChanged, or until updateActionButtons enables them.
        undoText.setEnabled(false);
        redoText.setEnabled(false);
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * Only runs cleanup when createCanvas got far enough to build a manager. The design directory
     * is deleted before the manager is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editManager != null) {
            // 清空设计目录
            FileUtils.deleteFile(editManager.getDesignPath());
            // 释放编辑管理器
            editManager.release();
        }
    }

    // 创建画布
    private void createCanvas() {
        // With no usable cut-out bitmap, this returns before any manager exists. Every toolbar
        // action then returns early, because each checks editManager first.
        Bitmap originBitmap = AiImageManager.getInstance().getCutoutBitmap();
        if (originBitmap == null || originBitmap.getWidth() <= 0 || originBitmap.getHeight() <= 0) {
            return;
        }
        CanvasModel canvasModel = new CanvasModel();
        canvasModel.data = new CanvasModel.CanvasData();
        int[] editPixels = AiImageManager.getInstance().getEditPixels();
        // A saved canvas size is used only when it holds exactly two positive values. For example,
        // {1080, 1920} gives a 1080 by 1920 canvas. Anything else falls back to the bitmap's own
        // size.
        if (editPixels != null && editPixels.length == 2 && editPixels[0] > 0 && editPixels[1] > 0) {
            canvasModel.data.width = editPixels[0];
            canvasModel.data.height = editPixels[1];
        } else {
            canvasModel.data.width = originBitmap.getWidth();
            canvasModel.data.height = originBitmap.getHeight();
        }
        // A background saved by an earlier confirmEdit is reused. Otherwise a solid single-colour
        // default is built, the same as the backup default in toggleBackground.
        canvasModel.data.background = AiImageManager.getInstance().getEditBackground();
        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
            canvasModel.data.background.colour = new CanvasColour();
            canvasModel.data.background.colour.type = "solid";
            canvasModel.data.background.colour.colors = Arrays.asList("#00000000");
        }

        // The design directory sits under the app files directory and is created if needed.
        // onDestroy deletes it through the manager's design path.
        String designUUid = AppPaths.filesDir + "image_edit/";
        File filePathDir = new File(designUUid);
        if (!filePathDir.exists()) {
            filePathDir.mkdirs();
        }
        // The photo element itself is added in onCanvasLoaded, not here.
        editManager = CanvasEditFactory.getInstance().createEditManager(canvasModel, -100L, -100L, -100L,
                designUUid, "https://cdn.example/", editLayout, this);
    }

    /**
     * Does nothing if activity or pictureMatting is null. The bitmaps and edit state go into the
     * AiImageManager singleton instead of the Intent, and createCanvas and onCanvasLoaded read
     * them back.
     */
    public static void start(Activity activity, int requestCode, Bitmap pictureMatting, boolean isForeground,
                              Bitmap editBitmap, CanvasTransform editTransform, CanvasEffectStyle effectStyle, int[] editPixels, CanvasBackground editBackground, boolean showTools) {
        if (activity == null || pictureMatting == null) {
            return;
        }
        AiImageManager.getInstance().setCutoutBitmap(pictureMatting, isForeground);
        AiImageManager.getInstance().setEditState(editBitmap, editTransform, effectStyle, editPixels, editBackground);
        Intent intent = new Intent(activity, PhotoEditActivity.class);
        // Read back in onCreate to show or hide the background and crop tools.
        intent.putExtra("EXTRA_DATAS", showTools);
        activity.startActivityForResult(intent, requestCode);
    }

    // 关闭编辑器
    public void closeEditor() {
        finish();
    }

    // 确认编辑
    public void confirmEdit() {
        // The state saved here is what start passes back in the next time this editor opens.
        if (editManager == null) {
            return;
        }
        // 保存最终的快照到新的本地图
        confirmText.setEnabled(false);

        // 记录当前的背景状态，用来后续再次进入编辑恢复
        // 记录位置更新
        AiImageManager.getInstance().setSnapshotState(
                selectedElement != null ? selectedElement.getResultBitmap() : null,
                selectedElement != null ? selectedElement.getContentData().transform : null,
                selectedElement != null ? editManager.getEffectStyle(selectedElement) : null,
                new int[]{editManager.getCanvasWidth(), editManager.getCanvasHeight()},
                editManager.getCanvasModel().data.background);

        // 获取抠图编辑结果
        editManager.hideMarkDraw();
        // A synchronous capture of the canvas view is shown on top while the asynchronous snapshot
        // is produced. The mark drawing is hidden before either capture.
        snapshotView.setImageBitmap(editManager.captureCanvasView(true));
        snapshotView.setVisibility(View.VISIBLE);
        // Confirm stays disabled until the callback runs. The callback clears the placeholder,
        // stores the snapshot as the matte bitmap, sets RESULT_OK and closes the screen.
        editManager.captureSnapshotAsync(new CanvasEditFactory.CanvasResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                snapshotView.setImageBitmap(null);
                snapshotView.setVisibility(View.GONE);
                confirmText.setEnabled(true);

                // 设置到结果模型中
                AiImageManager.getInstance().setMatteBitmap(bitmap);
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    // 背景编辑
    public void toggleBackground() {
        // Flips the tool's selected state and acts on the new state. When switching off, only the
        // popup is dismissed, because its dismiss listener clears the selection and refreshes
        // buttons and margins.
        if (editManager == null) {
            return;
        }

        if (backgroundText == null) {
            return;
        }

        // The selection flag is the only record of whether the background tool is on.
        boolean selected = backgroundText.isSelected();
        backgroundText.setSelected(!selected);

        if (backgroundText.isSelected()) {
            // 备份当前背景
            if (editManager.getCanvasModel().data != null && editManager.getCanvasModel().data.background != null) {
                // Takes a clone, so later preview changes to the live background do not alter the
                // backup.
                backgroundBackup = editManager.getCanvasModel().data.background.clone();
            }
            // Covers a model with no data or no background. The default matches the one built in
            // createCanvas.
            if (backgroundBackup == null) {
                backgroundBackup = new CanvasBackground();
                backgroundBackup.colour = new CanvasColour();
                backgroundBackup.colour.type = "solid";
                backgroundBackup.colour.colors = Arrays.asList("#00000000");
            }
            // The popup is shown before margins are updated, because updateCanvasMargins sizes the
            // bottom margin from whichever popup is showing.
            showBackgroundPopup();
            enterMoveZoomMode();
            updateCanvasMargins();
        } else {
            // Dismissing triggers the popup's dismiss listener set in showBackgroundPopup.
            dismissColorPopup();
        }

        updateActionButtons();
    }

    // 显示调色盘
    private void showColorPopup() {
        // Only opens while the background popup is showing, because the callbacks below update
        // that popup's selected colour and texture.
        if (backgroundPopup != null && backgroundPopup.isShowing()) {
            // Stays empty unless the model has at least one background colour. When present, the
            // first entry is what a revert restores.
            String originColor = "";
            if (editManager != null && editManager.getCanvasModel() != null &&
                    editManager.getCanvasModel().data != null &&
                    editManager.getCanvasModel().data.background != null &&
                    editManager.getCanvasModel().data.background.colour != null &&
                    editManager.getCanvasModel().data.background.colour.colors != null &&
                    !editManager.getCanvasModel().data.background.colour.colors.isEmpty()) {
                originColor = editManager.getCanvasModel().data.background.colour.colors.get(0);
            }

            // 显示调色盘
            ColorPickerPopup colorPickerPopup = new ColorPickerPopup(this);
            String finalOriginColor = originColor;
            // Changes made here are applied with record set to false, so none of them enters the
            // undo history.
            colorPickerPopup.setOnColorConfirmListener(new ColorPickerPopup.ColorPickerCallback() {
                @Override
                public void onColorReverted(@Nullable String color) {
                    // Revert puts back the colour held when the picker opened, together with the
                    // texture currently selected in the background popup.
                    backgroundPopup.setColorPosition(ColorUtils.indexOfColor(finalOriginColor));
                    String backgroundUrl = backgroundPopup.getSelectedTextureUrl();
                    if (editManager != null) {
                        editManager.setBackgroundColor("repeat", backgroundUrl, finalOriginColor, false);
                    }
                }

                @Override
                public void onColorConfirmed(String color) {
                    // Confirm only moves the background popup's colour selection. The colour was
                    // already applied by the last preview.
                    backgroundPopup.setColorPosition(ColorUtils.indexOfColor(color));
                }

                @Override
                public void onColorPreview(String color) {
                    // Each preview applies the colour live, on the background popup's current
                    // texture.
                    String backgroundUrl = backgroundPopup.getSelectedTextureUrl();
                    if (editManager != null) {
                        editManager.setBackgroundColor("repeat", backgroundUrl, color, false);
                    }
                }
            });

            if (getWindow() != null && getWindow().getDecorView() != null) {
                colorPickerPopup.show(getWindow().getDecorView());
            }
        }
    }

    // 展示背景弹窗
    private void showBackgroundPopup() {
        // If either storage permission is denied, permission is requested and the method returns
        // without showing the popup.
        String[] permissionArray = {"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
        if (PermissionUtils.hasAnyPermissionDenied(permissionArray)) {
            PermissionUtils.requestPermissions(this, permissionArray, 10100);
            return;
        }

        // 显示背景选择图片
        if (backgroundPopup == null) {
            // The popup is built once and reused. Its listeners are set again on every show.
            backgroundPopup = new BackgroundPopup(this);
        }
        // Syncs the popup's colour selection with the colour currently drawn by the background
        // view.
        if (editManager != null && editManager.getBackgroundView() != null) {
            backgroundPopup.setColorPosition(ColorUtils.indexOfColor(editManager.getBackgroundView().getColor()));
        }
        // 监听背景图选择回调
        backgroundPopup.setOnSelectBackgroundListener(this);
        // Closing restores the backup. Mode and uri come from its texture, and the colour from its
        // first colour entry. Each stays an empty string when missing, and the change is not
        // recorded.
        backgroundPopup.setOnCloseListener(new BackgroundPopup.OnCloseListener() {
            @Override
            public void onClose() {
                // No restore happens if the background tool was never switched on in this session,
                // because the backup is still null.
                if (editManager != null && backgroundBackup != null) {
                    // 恢复背景图到原来的图片
                    String mode = "";
                    String uri = "";
                    String backgroundColor = "";
                    if (backgroundBackup.texture != null) {
                        mode = backgroundBackup.texture.mode;
                        uri = backgroundBackup.texture.uri;
                    }
                    if (backgroundBackup.colour != null && backgroundBackup.colour.colors != null && !backgroundBackup.colour.colors.isEmpty()) {
                        backgroundColor = backgroundBackup.colour.colors.get(0);
                    }
                    editManager.setBackgroundColor(mode, uri, backgroundColor, false);
                }
            }
        });
        // Every way of dismissing the popup ends here, so the tool's selection, the action buttons
        // and the canvas margins are brought back in line.
        backgroundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (backgroundText != null) {
                    backgroundText.setSelected(false);
                }
                updateActionButtons();
                updateCanvasMargins();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            backgroundPopup.showAt(getWindow().getDecorView(), 1);
        }
    }

    /**
     * The name aside, this dismisses the background popup, which then runs the dismiss listener
     * set in showBackgroundPopup.
     */
    private void dismissColorPopup() {
        if (backgroundPopup != null && backgroundPopup.isShowing()) {
            backgroundPopup.dismiss();
        }
    }

    // 轮廓编辑
    public void toggleStroke() {
        // Needs both the manager and the photo element, because the outline style is read and
        // written on selectedElement.
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        if (strokeText == null) {
            return;
        }

        boolean selected = strokeText.isSelected();
        strokeText.setSelected(!selected);

        // When switching on, the current style string is saved first. The popup's dismiss listener
        // then records the change from that string to the new one.
        if (strokeText.isSelected()) {
            // 保存轮廓状态
            savedStrokeState = editManager.getEffectStyleString(selectedElement);
            showEffectStylePopup();
            enterMoveZoomMode();
            updateCanvasMargins();
        } else {
            dismissEffectStylePopup();
        }
        updateActionButtons();
    }

    /**
     * Built once and reused. The dismiss listener is set again each time, so it uses the current
     * savedStrokeState.
     */
    private void showEffectStylePopup() {
        if (effectStylePopup == null) {
            effectStylePopup = new PhotoEffectStylePopup(this, this);
        }
        effectStylePopup.setOnEditEffectStyleListener(this);
        // Dismissing always records a style change, from the saved style to the current one, so
        // undo can put the outline back.
        effectStylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (strokeText != null) {
                    strokeText.setSelected(false);
                }

                // 记录样式改变
                // 修改成新的样式
                if (editManager != null) {
                    // Read after the popup closes, so it includes every colour, alpha and style
                    // change made while the popup was open.
                    String newStyle = editManager.getEffectStyleString(selectedElement);
                    editManager.recordTextChange(selectedElement, savedStrokeState, newStyle);
                }

                updateActionButtons();
                updateCanvasMargins();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            effectStylePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void dismissEffectStylePopup() {
        if (effectStylePopup != null && effectStylePopup.isShowing()) {
            effectStylePopup.dismiss();
        }
    }

    // 裁剪编辑
    public void toggleCrop() {
        // Switching on saves the element's transform as the rotation base. Switching off dismisses
        // the rotate popup, whose listener crops the canvas.
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        if (cropText == null) {
            return;
        }

        boolean selected = cropText.isSelected();
        cropText.setSelected(!selected);

        // Rotation starts again from the saved transform. rotationDegrees and rotationOffset are
        // reset, so onDegreeChanged adds only this session's changes.
        if (cropText.isSelected()) {
            // 保存旋转前的数据
            rotateBaseTransform = selectedElement.getContentData().transform.clone();
            // Both values are zeroed, so a slider change made before any 90-degree turn gives the
            // base angle plus the slider value.
            rotationDegrees = 0;
            rotationOffset = 0;
            showRotatePopup();
            updateCanvasMargins();
            enterCropMode();
        } else {
            // The dismiss listener set in showRotatePopup does the crop, so dismissing here
            // applies it.
            if (rotatePopup != null && rotatePopup.isShowing()) {
                rotatePopup.dismiss();
            }
        }
        updateActionButtons();
    }

    private void showRotatePopup() {
        // A new popup is created on every show, unlike the thickness, style and background popups,
        // which are reused.
        rotatePopup = new RotateAndRatioPopup(this, this);
        rotatePopup.setOnEditRotateAndRatioListener(this);
        // The dismiss listener clears the crop tool's selection, resizes the canvas to the crop
        // area, then returns to move/zoom and refreshes buttons and margins.
        rotatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (cropText != null) {
                    cropText.setSelected(false);
                }

                // 裁剪
                if (editManager != null && editLayout != null) {
                    // The crop rectangle is in view pixels. Dividing by the content scale turns it
                    // into canvas units.
                    float scale = editManager.getContentScale();
                    RectF cutRect = gestureArea.getAreaRect();
                    if (cutRect != null && !cutRect.isEmpty()) {
                        // Example: scale 0.5 with a 400 by 300 px crop area gives an 800 by 600
                        // canvas. Content at x 100 with the crop starting at x 150 gives an x
                        // offset of (100 - 150) / 0.5 = -100.
                        int cutWidth = (int) (cutRect.width() / scale);
                        int cutHeight = (int) (cutRect.height() / scale);
                        float augOffsetX = (editLayout.getContentPositionX() - cutRect.left) / scale;
                        float augOffsetY = (editLayout.getContentPositionY() - cutRect.top) / scale;
                        // 旋转或者裁剪之后改变画布的大小
                        editManager.resizeCanvas(cutWidth, cutHeight, 1.0f, augOffsetX, augOffsetY, true);
                        // Posted so the bottom offset is computed after the resized content has
                        // been laid out, because computeBottomOffset reads the content height.
                        editLayout.post(() -> refreshBottomOffset());
                    }
                }

                enterMoveZoomMode();
                updateActionButtons();
                updateCanvasMargins();
            }

            // Helper that the posted lambda calls to recompute the bottom offset.
            private void refreshBottomOffset() {
                computeBottomOffset();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            rotatePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The popup is reused. Its range is set to 1 to 100 and its value to the current thickness on
     * each show. It opens with bottomBar as the anchor, passing Gravity.TOP.
     */
    private void showThicknessPopup() {
        if (thicknessPopup == null) {
            thicknessPopup = new ThicknessPopup(this, this);
        }
        thicknessPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#282828")));
        thicknessPopup.setMin(1);
        thicknessPopup.setMax(100);
        thicknessPopup.setOnEditThicknessListener(this);
        thicknessPopup.setValue(thickness);
        if (bottomBar != null) {
            thicknessPopup.showAsDropDown(bottomBar, 0, 0, Gravity.TOP);
        }
    }

    private void dismissThicknessPopup() {
        if (thicknessPopup != null && thicknessPopup.isShowing()) {
            thicknessPopup.dismiss();
        }
    }

    // 进入裁剪模式
    private void enterCropMode() {
        // Unlike enterMoveZoomMode, this does not select the move/zoom tool or hide the gesture
        // area. The gesture area is shown by updateCropArea instead.
        if (editManager == null) {
            return;
        }

        if (editLayout == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        // 取消擦除和修复
        eraseText.setSelected(false);
        // Erase and repair are switched off, because mark drawing is hidden below.
        repairText.setSelected(false);

        confirmText.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.GONE);

        // Posted so the crop area reads the content bounds after the margins set just before in
        // toggleCrop have been applied.
        editLayout.post(() -> updateCropArea());

        // 该元素进入裁剪模式
        if (selectedElement.getEditView() != null) {
            selectedElement.getEditView().setGestureRotateEnable(false);
        }
        // Gesture rotation is off in this mode. Rotation comes only from the rotate popup, through
        // onDegreeChanged and onRotate90.
        selectedElement.setMode(2);

        // The thickness popup is also dismissed, because erase and repair are no longer active.
        editManager.hideMarkDraw();

        dismissThicknessPopup();
    }

    /**
     * While any popup is showing, confirm, undo and redo are all disabled. Otherwise all three are
     * enabled, which replaces whatever onUndoStateChanged and onRedoStateChanged last set until the
     * manager calls them again.
     */
    private void updateActionButtons() {
        // 弹窗显示时，不能下一步操作
        if (backgroundPopup != null && backgroundPopup.isShowing()) {
            confirmText.setEnabled(false);
            undoText.setEnabled(false);
            redoText.setEnabled(false);
            return;
        }

        if (effectStylePopup != null && effectStylePopup.isShowing()) {
            confirmText.setEnabled(false);
            undoText.setEnabled(false);
            redoText.setEnabled(false);
            return;
        }

        // Reaching this check means the style popup itself is closed. Its colour popup is checked
        // on its own, so the buttons stay disabled while only the colour popup shows.
        if (effectStylePopup != null && effectStylePopup.getColorPopup() != null && effectStylePopup.getColorPopup().isShowing()) {
            confirmText.setEnabled(false);
            undoText.setEnabled(false);
            redoText.setEnabled(false);
            return;
        }

        if (rotatePopup != null && rotatePopup.isShowing()) {
            confirmText.setEnabled(false);
            undoText.setEnabled(false);
            redoText.setEnabled(false);
            return;
        }

        confirmText.setEnabled(true);
        undoText.setEnabled(true);
        redoText.setEnabled(true);
    }

    // 计算画布底部偏移
    private void computeBottomOffset() {
        // Example: with 2000 px of usable height and a 360 px default panel, 1640 px is available.
        // For content 1000 px tall, bottomOffset = 640 / 2 + 360 = 680. For content 1700 px tall
        // it stays at 360.
        int screenAvailableHeight = DensityUtil.getScreenHeight(this) - DensityUtil.getStatusBarHeight(this) - getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
        float availableHeight = screenAvailableHeight - defaultPanelHeight;
        if (availableHeight <= editLayout.getContentHeight()) {
            bottomOffset = defaultPanelHeight;
        } else {
            bottomOffset = (availableHeight - editLayout.getContentHeight()) / 2 + defaultPanelHeight;
        }
    }

    /**
     * Matches the gesture area to the current content bounds and locks its ratio to the content's
     * own width-to-height ratio. For example, 800 by 600 content gives a ratio of about 1.33.
     */
    private void updateCropArea() {
        // 显示缩放区域
        gestureArea.setVisibility(View.VISIBLE);
        gestureArea.setContentRect(editLayout.getContentPositionX(),
                editLayout.getContentPositionY(),
                editLayout.getContentPositionX() + editLayout.getContentWidth(),
                editLayout.getContentPositionY() + editLayout.getContentHeight());
        // This is the same value that onRatioSelected uses for ratio option 0.
        float contentRatio = editLayout.getContentWidth() / editLayout.getContentHeight();
        gestureArea.setAreaRatio(contentRatio);
        gestureArea.setAreaMode(1);
    }

    // 进入移动和缩放模式
    private void enterMoveZoomMode() {
        // Most modes return here: after toggling erase or repair off, on preview, before manual
        // matting, after crop and when the background or style tool opens.
        if (editManager == null) {
            return;
        }

        if (editLayout == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        // Only one of move/zoom, erase and repair is shown as selected at a time.
        moveZoomText.setSelected(true);
        eraseText.setSelected(false);
        repairText.setSelected(false);

        confirmText.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.GONE);

        // Hides the crop area that updateCropArea showed.
        gestureArea.setVisibility(View.GONE);

        // 该元素进入移动缩放模式
        if (selectedElement.getEditView() != null) {
            selectedElement.getEditView().setGestureRotateEnable(true);
        }
        // Uses the same element mode as crop, but gesture rotation is on here and off in crop.
        selectedElement.setMode(2);

        editManager.hideMarkDraw();

        // 关闭线条粗细弹窗
        dismissThicknessPopup();
    }

    // 移动或者缩放，一样
    public void selectMoveZoom() {
        // Same checks as enterMoveZoomMode. Clicking the tool only ever selects move/zoom and
        // never switches it off.
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        enterMoveZoomMode();
    }

    // 擦除编辑
    public void toggleErase() {
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        // Switching erase off returns to move/zoom rather than leaving no tool selected.
        boolean selected = eraseText.isSelected();
        eraseText.setSelected(!selected);

        if (eraseText.isSelected()) {
            enterEraseMode();
        } else {
            enterMoveZoomMode();
        }
    }

    // 进入擦除模式
    private void enterEraseMode() {
        // Mark drawing starts with the current thickness, converted by toScaleValue, and the
        // thickness popup opens so it can be changed while erasing.
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        moveZoomText.setSelected(false);
        eraseText.setSelected(true);
        repairText.setSelected(false);

        // Erase keeps confirmText visible. Repair swaps it for previewText.
        confirmText.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.GONE);

        gestureArea.setVisibility(View.GONE);

        if (selectedElement.getEditView() != null) {
            selectedElement.getEditView().setGestureRotateEnable(true);
        }
        // 设置编辑模式为擦除
        editManager.enableMarkDraw(7,
                toScaleValue(thickness),
                "#FFFFFF",
                selectedElement);

        // 展示线条粗细弹窗
        showThicknessPopup();
    }

    // 配置的粗细值映射成画布缩放之后的值
    private int toScaleValue(int thickness) {
        // Passes the 1 to 100 thickness with bounds 0.01 and 0.1 to ColorUtils.mapProgress. The
        // int it returns is used both when mark drawing is enabled and when the slider moves.
        return ColorUtils.mapProgress(0.01f, 0.1f, thickness);
    }

    // 修复编辑
    public void toggleRepair() {
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        // Works like toggleErase. Switching repair off returns to move/zoom.
        boolean selected = repairText.isSelected();
        repairText.setSelected(!selected);

        if (repairText.isSelected()) {
            enterRepairMode();
        } else {
            enterMoveZoomMode();
        }
    }

    /**
     * Like enterEraseMode, but uses the repair mark mode and shows preview instead of confirm.
     * previewEdit later restores confirm through enterMoveZoomMode.
     */
    private void enterRepairMode() {
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        moveZoomText.setSelected(false);
        eraseText.setSelected(false);
        repairText.setSelected(true);

        // While repairing, confirm is hidden, so the user must preview, which returns to
        // move/zoom, before confirming.
        confirmText.setVisibility(View.GONE);
        previewText.setVisibility(View.VISIBLE);

        gestureArea.setVisibility(View.GONE);

        if (selectedElement.getEditView() != null) {
            selectedElement.getEditView().setGestureRotateEnable(true);
        }

        // 设置编辑模式为修复
        editManager.enableMarkDraw(8,
                toScaleValue(thickness),
                "#FFFFFF",
                selectedElement);

        // 展示线条粗细弹窗
        showThicknessPopup();
    }

    // 手动抠图
    public void openManualMatting() {
        // Switches to move/zoom first, so mark drawing is hidden before the screen changes.
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        enterMoveZoomMode();

        // 跳转到手动抠图界面
        Bitmap matteBitmap = selectedElement.getMatteBitmap();
        // An empty or missing matte leaves the move/zoom switch in place without opening the
        // matting screen.
        if (matteBitmap == null || matteBitmap.getWidth() <= 0 || matteBitmap.getHeight() <= 0) {
            return;
        }
        // 保存数据到内存中
        DataCache.getInstance().put("KEY_MATTING_BITMAP", matteBitmap);
        // 打开手动抠图界面
        MattingActivity.startForResult(this, 4001);
    }

    // 预览
    public void previewEdit() {
        // Preview only takes the editor back to move/zoom mode.
        if (editManager == null) {
            return;
        }

        if (selectedElement == null) {
            return;
        }

        enterMoveZoomMode();
    }

    // 添加照片元素
    @Override
    public void onCanvasLoaded() {
        // 添加照片元素到画布
        Bitmap editBitmap = AiImageManager.getInstance().getCutoutBitmap();
        // The cut-out bitmap is read again here, the same source createCanvas checked.
        if (editManager == null || editLayout == null) {
            return;
        }

        if (editBitmap == null || editBitmap.getWidth() <= 0 || editBitmap.getHeight() <= 0) {
            return;
        }

        // 生成元素
        Bitmap extraSnapshot = AiImageManager.getInstance().getEditBitmap();
        // selectedElement is assigned only here. Every tool checks it for null and returns early
        // when the element could not be added.
        selectedElement = editManager.addPhotoFromBitmap(editBitmap, true, extraSnapshot, false);
        if (selectedElement != null) {
            CanvasTransform editTransform = AiImageManager.getInstance().getEditTransform();
            if (editTransform != null) {
                selectedElement.setPosition(editTransform.left, editTransform.top);
                // The saved transform holds the displayed size, so dividing by the bitmap size
                // gives the element's scale. Example: width 200, scaleX 1.5 and a 600 px wide
                // bitmap give 0.5.
                float graphX = editTransform.width * editTransform.scaleX / editBitmap.getWidth();
                float graphY = editTransform.height * editTransform.scaleY / editBitmap.getHeight();
                selectedElement.setScale(graphX, graphY);
                selectedElement.setRotation(editTransform.rotate);
            }

            // This local shadows the effectStyle field. The saved style is applied at alpha 1,
            // while the field stays null until onStyleApplied runs.
            CanvasEffectStyle effectStyle = AiImageManager.getInstance().getEditEffect();
            if (effectStyle != null) {
                editManager.applyStyleToElement(selectedElement, effectStyle, 1.0f);
            }

            // The element starts without its selection frame or auxiliary controls, and in the
            // same mode that move/zoom uses.
            selectedElement.setMode(2);
            if (selectedElement.getEditView() != null) {
                selectedElement.getEditView().setSelectedFrameVisible(false);
                selectedElement.getEditView().setAllAuxiliaryEnable(false);
            }
        }

        // Alignment lines are turned off for the whole layout.
        editLayout.setIsShowAlignLine(false);

        // Confirm is enabled even when the element could not be added.
        confirmText.setEnabled(true);

        // Needs the content height of the loaded canvas, so it runs before enterMoveZoomMode and
        // any later margin update.
        computeBottomOffset();

        // 默认移动缩放模式
        enterMoveZoomMode();
    }

    @Override
    public void onElementClicked(int requestCode, CanvasElement element) {

    }

    public void onGroupElementSelected(CanvasEditElementGroup group, int index, CanvasElement element) {

    }

    @Override
    public void onElementSelected(int index, CanvasElement element) {

    }

    @Override
    public void onGroupElementChanged(CanvasEditElementGroup parentElement, int subCount, CanvasElement subElement) {

    }

    @Override
    public void onUndoStateChanged(boolean enabled) {
        // The manager's undo state controls both enabled and selected. The same applies to redo
        // below.
        undoText.setEnabled(enabled);
        undoText.setSelected(enabled);
    }

    @Override
    public void onRedoStateChanged(boolean enabled) {
        redoText.setEnabled(enabled);
        redoText.setSelected(enabled);
    }

    @Override
    public void onBackgroundSelected(CanvasBackground background) {

    }

    @Override
    public void onElementScaled(CanvasEditTextElement element, float scaleTextSize) {

    }

    @Override
    public void onBoxedElementsChanged(List<CanvasElement> elements) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only forwards to the base class. Results from the manual matting screen are not read
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onThicknessChanged(int thicknessValue) {
        // Kept so erase and repair reopen with this value. The live mark view, if any, gets the
        // converted width straight away.
        thickness = thicknessValue;
        if (editManager != null && editManager.getMarkDrawView() != null) {
            editManager.getMarkDrawView().setMarkWidth(toScaleValue(thicknessValue));
        }
    }

    @Override
    public void onThicknessChanged(float alphaValue) {
        // Needs a style set by onStyleApplied, the only place the effectStyle field is assigned.
        // Before a style is chosen, alpha changes are ignored and effectAlpha keeps its old value.
        if (editManager == null) {
            return;
        }

        if (selectedElement == null || effectStyle == null) {
            return;
        }

        // An unchanged alpha skips reapplying the whole style.
        if (effectAlpha == alphaValue) {
            return;
        }
        effectAlpha = alphaValue;

        editManager.applyStyleToElement(selectedElement, effectStyle, alphaValue);
    }

    @Override
    public void onColorPanelToggled(boolean isShowColorPanel) {
        // The colour panel changes the style popup's height, which updateCanvasMargins reads from
        // the colour popup's visibility.
        updateCanvasMargins();
    }

    @Override
    public void onColorsSelected(List<CanvasEffectColor> colorArray) {
        if (editManager == null || selectedElement == null) {
            return;
        }

        if (colorArray == null || colorArray.isEmpty()) {
            return;
        }

        // Each colour is applied to the element and copied into effectStyle, so a later alpha
        // change, which reapplies effectStyle, keeps the new colours.
        for (CanvasEffectColor color : colorArray) {
            editManager.applyEffectColor(selectedElement, color.layerIndex, color.type, color.index, color.color);
            if (effectStyle != null) {
                effectStyle.modifyEffectStyleColor(color);
            }
        }
    }

    @Override
    public void onStyleApplied(CanvasEffectStyle style) {
        if (editManager == null || selectedElement == null) {
            return;
        }

        // Assumes the element's content data is a photo content, because its mask URI is needed
        // below.
        CanvasPhotoContent contentData = (CanvasPhotoContent) selectedElement.getContentData();
        // No style means a new one sized to the element's displayed size. For example, width 400
        // at scaleX 0.5 gives 200. A chosen style is cloned so edits here do not change the
        // popup's copy.
        if (style == null) {
            effectStyle = new CanvasEffectStyle();
            effectStyle.imageAdjustSize = Arrays.asList(contentData.transform.width * contentData.transform.scaleX,
                    contentData.transform.height * contentData.transform.scaleY);
        } else {
            effectStyle = style.clone();
        }

        // At least one effect layer is guaranteed, so the mask fill below always has a layer to
        // act on.
        if (effectStyle.effects == null) {
            effectStyle.effects = new ArrayList<>();
        }
        if (effectStyle.effects.isEmpty()) {
            effectStyle.effects.add(new CanvasEffectLayer());
        }

        // Layers with no mask use the photo's own mask URI.
        for (CanvasEffectLayer effectLayer : effectStyle.effects) {
            if (TextUtils.isEmpty(effectLayer.maskURI)) {
                // 如果蒙版为空，则使用最初的照片蒙版
                effectLayer.maskURI = contentData.imageMaskURI;
            }
        }

        // Applied with the last alpha set by onThicknessChanged(float), which starts at 1.
        editManager.applyStyleToElement(selectedElement, effectStyle, effectAlpha);
    }

    @Override
    public void onDegreeChanged(int degrees) {
        // Final angle = base angle + slider degrees + 90-degree offset, modulo 360. Example: base
        // 30, slider 20 and offset 90 give 140.
        rotationDegrees = degrees;
        if (selectedElement != null) {
            // With no saved base transform, the base angle is taken as 0.
            selectedElement.setRotation(((rotateBaseTransform != null ? rotateBaseTransform.rotate : 0) + rotationDegrees + rotationOffset) % 360f);
        }
    }

    @Override
    public void onRotate90() {
        // The offset wraps at 360. Four turns bring it back to 0, so the angle is then reapplied
        // with the current slider degrees.
        rotationOffset += 90;
        rotationOffset = rotationOffset % 360f;
        onDegreeChanged((int) rotationDegrees);
    }

    @Override
    public void onRatioSelected(int cropRatio) {
        // Option 1 keeps mode 1 and the current ratio. Option 0 uses the content's own ratio.
        // Options 2 to 8 set fixed ratios, such as 7 giving 9/16 = 0.5625. Every option except 1
        // sets mode 0, including unlisted values, which leave the ratio unchanged.
        int forceRatioMode = 1;
        if (cropRatio == 0) {
            if (editLayout != null) {
                float contentRatio = editLayout.getContentWidth() / editLayout.getContentHeight();
                gestureArea.setAreaRatio(contentRatio);
            }
            forceRatioMode = 0;
        } else if (1 != cropRatio) {
            if (2 == cropRatio) {
                gestureArea.setAreaRatio(1);
            } else if (3 == cropRatio) {
                gestureArea.setAreaRatio(2f / 3.f);
            } else if (4 == cropRatio) {
                gestureArea.setAreaRatio(3f / 2.f);
            } else if (5 == cropRatio) {
                gestureArea.setAreaRatio(3f / 4.f);
            } else if (6 == cropRatio) {
                gestureArea.setAreaRatio(4f / 3.f);
            } else if (7 == cropRatio) {
                gestureArea.setAreaRatio(9f / 16.f);
            } else if (8 == cropRatio) {
                gestureArea.setAreaRatio(16f / 9.f);
            }
            forceRatioMode = 0;
        }
        gestureArea.setAreaMode(forceRatioMode);
    }

    @Override
    public void onBackgroundSelected(boolean isRecord, int selectedType, String filePath, String suffix, int color, String textureUrl) {
        // A colour value of 100 with isRecord false opens the colour picker instead of applying
        // anything.
        if (100 == color && !isRecord) {
            // 显示调色盘
            showColorPopup();
            return;
        }

        // Types 1 and 2 are images. Type 1 takes its path from suffix and only uses it if that
        // file exists. Type 2 uses filePath. Types 0 and 3 apply colour with a texture. Any other
        // type does nothing.
        if (selectedType == 1 || selectedType == 2) {
            String imagePath = null;
            // suffix is used as the path here, as it stands.
            if (1 == selectedType && !TextUtils.isEmpty(suffix) && FileUtils.exists(suffix)) {
                imagePath = suffix;
            } else if (2 == selectedType && !TextUtils.isEmpty(filePath)) {
                imagePath = filePath;
            }

            if (editManager != null && !TextUtils.isEmpty(imagePath)) {
                // The PNG check passes the file extension to setBackgroundBitmap.
                boolean isPng = TextUtils.equals(FileExtUtils.getExtension(imagePath), "png");
                // Loads asynchronously through Glide. The crop and background change happen only
                // when the load finishes, and a cleared load does nothing.
                Glide.with(this).asBitmap().load(imagePath).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (null == resource) {
                            return;
                        }

                        // 根据画布的宽高，截取中心最大的图片
                        Rect cropRect = BitmapUtils.getCenterCropRect(resource, editManager.getCanvasWidth(), editManager.getCanvasHeight());
                        // Cuts the centre region that BitmapUtils.getCenterCropRect picks for the
                        // canvas width and height, and uses it as the background.
                        Bitmap centerCropBitmap = Bitmap.createBitmap(resource, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());

                        // Without recording, the background view is changed in place and the model
                        // is left alone, so the close listener can still restore the backup. If
                        // there is no background view, the bitmap is set on the canvas without a
                        // callback.
                        if (!isRecord) {
                            // 不记录时直接修改背景视图
                            if (editManager.getBackgroundView() != null) {
                                // 临时修改背景图和颜色,不改变数据
                                editManager.getBackgroundView().setImage("centerCrop", centerCropBitmap, editManager.getCanvasWidth(), editManager.getCanvasHeight());
                                editManager.getBackgroundView().setImageTransform(0, 0, 1, 1, 0);
                            } else {
                                // 设置背景图片到画布中
                                // 图片填充
                                editManager.setBackgroundBitmap("centerCrop", centerCropBitmap, isPng,
                                        "", null, null, false, null);
                            }
                        } else {
                            // 设置背景图片到画布中
                            // 图片填充
                            editManager.setBackgroundBitmap("centerCrop", centerCropBitmap, isPng,
                                    "", null, null, false, new CanvasEditFactory.CanvasResultCallback<CanvasBackground>() {
                                        @Override
                                        public void onResult(CanvasBackground canvasBackground) {
                                            // 记录背景操作，支持回退操作
                                            CanvasBackground result = canvasBackground.clone();
                                            // The backup taken when the tool opened is the old
                                            // state, and a clone of the result is the new one, so
                                            // undo goes back to the background from before the
                                            // popup opened.
                                            editManager.recordChange(0, backgroundBackup, result);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } else if (0 == selectedType || 3 == selectedType) {
            if (editManager != null) {
                // Applies the colour with the selected texture, then records against the backup
                // only when asked to. The change is on screen either way.
                CanvasBackground result = editManager.setBackgroundColor("repeat", textureUrl, ColorUtils.toColorString(color, true), false);
                if (isRecord) {
                    editManager.recordChange(0, backgroundBackup, result.clone());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches each toolbar view by id. An unknown id does nothing.
        int id = v.getId();
        if (R.id.imgv_cancel == id) {
            closeEditor();
        } else if (R.id.txt_confirm == id) {
            confirmEdit();
        } else if (R.id.txt_preview == id) {
            previewEdit();
        } else if (R.id.txt_move_or_zoom == id) {
            selectMoveZoom();
        } else if (R.id.txt_erase == id) {
            toggleErase();
        } else if (R.id.txt_repair == id) {
            toggleRepair();
        } else if (R.id.txt_background == id) {
            toggleBackground();
        } else if (R.id.txt_stroke == id) {
            toggleStroke();
        } else if (R.id.txt_crop == id) {
            toggleCrop();
        } else if (R.id.txt_manual_matting == id) {
            openManualMatting();
        } else if (R.id.txt_undo == id) {
            undo();
        } else if (R.id.txt_redo == id) {
            redo();
        }
    }

    /**
     * 撤销操作
     */
    public void undo() {
        // The style popup is reset before each undo or redo.
        if (effectStylePopup != null) {
            // Resets the style popup before the history step.
            effectStylePopup.resetState();
        }

        if (editManager != null) {
            editManager.undo();
        }
    }

    /**
     * 恢复撤销的操作
     */
    public void redo() {
        if (effectStylePopup != null) {
            effectStylePopup.resetState();
        }

        if (editManager != null) {
            editManager.redo();
        }
    }

    /**
     * 更新画布的外边距
     */
    private void updateCanvasMargins() {
        if (editLayout == null) {
            return;
        }

        // Lays out the content first, then sets margins based on which popup is showing. The
        // margins are cleared when no popup shows.
        editLayout.updateContentLayout();
        // Example: with the default 360 px offset and the background popup at 870 px, the bottom
        // margin is 870 - 360 + 180 = 690. With an offset of 680 it is 2 × (870 - 680) + 180 =
        // 560. When the popup height is at or below the offset, the margin is just 180.
        int maxHeight = 0;

        if (backgroundPopup != null && backgroundPopup.isShowing()) {
            maxHeight = DensityUtil.dp2px(290f);
        } else if (effectStylePopup != null && effectStylePopup.isShowing()) {
            PopupWindow colorPopup = effectStylePopup.getColorPopup();
            if (colorPopup != null && colorPopup.isShowing()) {
                maxHeight = DensityUtil.dp2px(275f);
            } else {
                maxHeight = DensityUtil.dp2px(150f);
            }
        } else if (rotatePopup != null && rotatePopup.isShowing()) {
            maxHeight = DensityUtil.dp2px(186f);
        } else {
            maxHeight = defaultPanelHeight;
        }

        // 底部偏移为默认值时按差值计算，否则按两倍差值计算
        int offsetHeight = bottomOffset == defaultPanelHeight ? (maxHeight > bottomOffset ? (int) ((maxHeight - bottomOffset) + DensityUtil.dp2px(60f)) : DensityUtil.dp2px(60f))
                : (maxHeight > bottomOffset ? (int) (2 * (maxHeight - bottomOffset) + DensityUtil.dp2px(60f)) : DensityUtil.dp2px(60f));

        int topHeight = 0;
        int leftWidth = 0;
        int rightWidth = 0;
        // While rotating, 15 dp padding is added on the top, left and right, and to the bottom
        // margin as well, so the crop area is not flush with the edges.
        if (rotatePopup != null && rotatePopup.isShowing()) {
            int defaultPadding = DensityUtil.dp2px(15f);
            topHeight = defaultPadding;
            offsetHeight += defaultPadding;
            leftWidth = topHeight;
            rightWidth = topHeight;
        }

        // Assumes editLayout sits directly in a ConstraintLayout. The cast fails otherwise.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) editLayout.getLayoutParams();
        layoutParams.topMargin = topHeight;
        layoutParams.bottomMargin = offsetHeight;
        layoutParams.leftMargin = leftWidth;
        layoutParams.rightMargin = rightWidth;
        editLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onEvent(int messageCode, Intent intent) {
        super.onEvent(messageCode, intent);
        // Message code 68 from the base class's event channel closes the editor.
        if (messageCode == 68) {
            finish();
        }
    }
}
