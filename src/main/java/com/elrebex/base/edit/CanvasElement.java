/*
 * Ties one canvas content model to a CropContent view and keeps the two in step.
 * constructEditElement picks the element subclass from the content's class. renderEditView creates
 * the content view only if the view has none, places the frame at the transform times the
 * manager's content scale, then pushes the content's look. Setters change the transform in logical
 * units and redraw only once the view exists. A touch-down snapshots the transform, moves apply
 * deltas to this element (or to every boxed element), and the gesture end pushes a
 * TransformCommand when the transform differs from the snapshot.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.view.View;

import com.elrebex.base.edit.command.TransformCommand;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CropContent;

import java.util.List;

/**
 * One element on the canvas: its content (the model, in logical canvas pixels) and its view, a
 * CropContent placed at the content's transform times the manager's content scale. Gestures on
 * the view move, scale and rotate the element and are recorded for undo.
 */
public class CanvasElement implements CropContent.OnContentListener {
    /**
     * Property ids passed to appendModifyRecord and applyProperty; of these, this class's
     * applyProperty acts only on PROPERTY_OPACITY.
     */
    public static final int PROPERTY_IMAGE_URI = 4096;
    public static final int PROPERTY_IMAGE_MASK = 4097;
    public static final int PROPERTY_IMAGE_TRANSFORM = 4099;
    public static final int PROPERTY_TEXT = 8192;
    public static final int PROPERTY_TEXT_SIZE = 8193;
    public static final int PROPERTY_LETTER_SPACING = 8201;
    public static final int PROPERTY_LINE_SPACING = 8202;
    public static final int PROPERTY_TEXT_COLOUR = 8203;
    public static final int PROPERTY_DRAW_PATH = 8208;
    public static final int PROPERTY_OPACITY = 34952;

    protected final Context mContext;
    protected final CanvasEditManager mEditManager;
    protected CanvasContent mContentData = null;
    protected CropContent mEditView = null;
    protected CanvasEditListener mEditListener = null;
    protected CanvasEditElementGroup mParentGroup = null;
    protected View mCustomTopView = null;
    protected int mMode = 0;
    protected boolean mLongClickEnable = true;
    protected boolean mRestrictTransform = false;
    /**
     * Transform snapshot from the start of the current gesture; onContentTransformEnd compares it
     * with the final transform to decide whether an undo command is needed.
     */
    private CanvasTransform mGestureStart = null;

    public CanvasElement(Context context, CanvasEditManager manager) {
        mContext = context;
        mEditManager = manager;
    }

    /**
     * Builds the element kind that the content's class calls for; null for an unknown content.
     */
    public static CanvasElement constructEditElement(Context context, CanvasEditManager manager, CanvasContent content) {
        // A null content yields a null element, just as an unrecognised content class does.
        if (content == null) {
            return null;
        }
        CanvasElement element;
        if (content instanceof CanvasPhotoContent) {
            element = new CanvasBitmapElement(context, manager);
        } else if (content instanceof CanvasTextContent) {
            element = new CanvasEditTextElement(context, manager);
        } else if (content instanceof CanvasSvgContent) {
            element = new CanvasSvgElement(context, manager);
        } else if (content instanceof CanvasMarkContent) {
            element = new CanvasMarkElement(context, manager);
        } else if (content instanceof CanvasGroupContent) {
            element = new CanvasEditElementGroup(context, manager);
        } else {
            return null;
        }
        // setContentData makes sure the transform is non-null, which the setters and gesture code
        // rely on without checking.
        element.setContentData(content);
        return element;
    }

    /**
     * 1 photo, 2 sticker, 3 text, 4 mark, 10 group.
     */
    public int getElementType() {
        // The base class returns 0, which matches none of the listed kinds.
        return 0;
    }

    public CanvasContent getContentData() {
        return mContentData;
    }

    public void setContentData(CanvasContent content) {
        mContentData = content;
        // Filling in a missing transform lets later code use mContentData.transform whenever
        // mContentData is non-null.
        if (mContentData != null && mContentData.transform == null) {
            mContentData.transform = new CanvasTransform();
        }
    }

    public CanvasEditManager getEditStage() {
        return mEditManager;
    }

    public CropContent getEditView() {
        // The view is created lazily, once. Registering this element as its listener routes
        // touches to the gesture callbacks below. Until this runs, mEditView stays null, and
        // setOpacity and onTransformChanged skip redrawing.
        if (mEditView == null) {
            mEditView = new CropContent(mContext);
            mEditView.setOnContentListener(this);
        }
        return mEditView;
    }

    public int getZOrder() {
        return mContentData == null ? 0 : mContentData.zorder;
    }

    public void setEditListener(CanvasEditListener listener) {
        mEditListener = listener;
    }

    protected float contentScale() {
        return mEditManager == null ? 1f : mEditManager.getContentScale();
    }

    /**
     * Builds or refreshes the view from the content.
     */
    public void renderEditView() {
        CropContent view = getEditView();
        View content = view.getContentView();
        // createContentView is asked only when the view holds no content view yet.
        if (content == null) {
            content = createContentView();
        }
        // The content view is set again if it is not attached to this view.
        if (content != null && (content.getParent() != view || view.getContentView() != content)) {
            view.setContentView(content);
        }
        // The frame is placed before the content's look is refreshed.
        updateEditViewFrame();
        updateContentView();
    }

    protected View createContentView() {
        return null;
    }

    /**
     * Pushes the content's look into the content view.
     */
    protected void updateContentView() {
    }

    /**
     * Places the view at the transform.
     */
    protected void updateEditViewFrame() {
        if (mContentData == null) {
            return;
        }
        // Model units are scaled to view pixels, e.g. left 100, width 200, scaleX 1.5 and content
        // scale 0.5 give left 50 and width 150.
        float cs = contentScale();
        CanvasTransform t = mContentData.transform;
        CropContent view = getEditView();
        view.setContentScale(cs);
        view.setContentFrame(t.left * cs, t.top * cs, t.width * t.scaleX * cs, t.height * t.scaleY * cs, t.rotate);
        // The effective alpha is the element's opacity times its group's, clamped to 0..1, e.g.
        // 0.8 × 0.5 = 0.4.
        view.setAlpha(Math.max(0, Math.min(1, getOpacity() * (mParentGroup == null ? 1 : mParentGroup.getOpacity()))));
        view.setLocked(mContentData.locked);
    }

    public boolean getLongClickEnable() {
        return mLongClickEnable;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * 0 normal editing; other modes are owned by a tool (crop, erase...) and are not reselected by
     * undo or redo.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setRestrictTransformEnable(boolean enable) {
        mRestrictTransform = enable;
    }

    public CanvasEditElementGroup getParentGroup() {
        return mParentGroup;
    }

    public void setParentGroup(CanvasEditElementGroup group) {
        mParentGroup = group;
    }

    public String getCustomData() {
        // Returns an empty string when there is no content.
        return mContentData == null ? "" : mContentData.customData;
    }

    public void setCustomData(String customData) {
        if (mContentData != null) {
            mContentData.customData = customData;
        }
    }

    public View getCustomTopView() {
        return mCustomTopView;
    }

    public void setCustomTopView(View view) {
        // The previous custom view is taken off the manager before the new one is added, so each
        // element keeps at most one there.
        if (mCustomTopView != null && mEditManager != null) {
            mEditManager.removeCustomView(mCustomTopView);
        }
        mCustomTopView = view;
        if (view != null && mEditManager != null) {
            mEditManager.addCustomView(view);
        }
    }

    public float getOpacity() {
        return mContentData == null ? 1f : mContentData.opacity;
    }

    public void setOpacity(float opacity) {
        if (mContentData == null) {
            return;
        }
        // Opacity is clamped to 0..1, e.g. 1.3 is stored as 1.
        mContentData.opacity = Math.max(0, Math.min(1, opacity));
        // Before the view exists, only the model changes; the next renderEditView picks it up.
        if (mEditView != null) {
            updateEditViewFrame();
        }
    }

    public void setPosition(float left, float top) {
        if (mContentData == null) {
            return;
        }
        mContentData.transform.left = left;
        mContentData.transform.top = top;
        onTransformChanged();
    }

    public void setScale(float scaleX, float scaleY) {
        if (mContentData == null) {
            return;
        }
        mContentData.transform.scaleX = scaleX;
        mContentData.transform.scaleY = scaleY;
        onTransformChanged();
    }

    public void setRotation(float rotate) {
        if (mContentData == null) {
            return;
        }
        mContentData.transform.rotate = rotate;
        onTransformChanged();
    }

    public void setTransform(CanvasTransform transform) {
        if (mContentData == null || transform == null) {
            return;
        }
        // The given object itself is stored, not a copy, so later edits through this element
        // change the caller's transform too.
        mContentData.transform = transform;
        onTransformChanged();
    }

    /**
     * Moves the element with its canvas: scaled by scale about the canvas origin, then shifted by
     * (offsetX, offsetY).
     */
    public void adjustContent(float scale, float offsetX, float offsetY) {
        if (mContentData == null) {
            return;
        }
        CanvasTransform t = mContentData.transform;
        // Position and scale grow with the canvas, e.g. scale 2, offset (10, 0) and left 30 give
        // left 70, and scaleX 1 becomes 2; width stays as it is.
        t.left = t.left * scale + offsetX;
        t.top = t.top * scale + offsetY;
        t.scaleX *= scale;
        t.scaleY *= scale;
        onTransformChanged();
    }

    protected void onTransformChanged() {
        // A full render happens only once the view has been created.
        if (mEditView != null) {
            renderEditView();
        }
    }

    /**
     * Sets one recorded property back or forward (undo and redo of appendModifyRecord).
     */
    public void applyProperty(int propertyId, Object value) {
        // Other property ids, or a non-numeric value, are ignored here.
        if (PROPERTY_OPACITY == propertyId && value instanceof Number) {
            setOpacity(((Number) value).floatValue());
        }
    }

    /**
     * Records a property change made earlier without a record.
     */
    public <T> void appendModifyRecord(int propertyId, T oldValue, T newValue) {
        if (mEditManager != null) {
            // Without a manager, nothing is recorded.
            mEditManager.recordPropertyChange(this, propertyId, oldValue, newValue);
        }
    }

    // ---------------- gestures ----------------

    private boolean isBoxed() {
        // An element is boxed when its view is in the layout's boxed view list; gestures then act
        // on all boxed elements together.
        CanvasEditLayout layout = mEditManager == null ? null : mEditManager.getEditLayout();
        return layout != null && mEditView != null && layout.getBoxedEditViewList().contains(mEditView);
    }

    @Override
    public void onContentTouchDown(CropContent view) {
        // The snapshot is taken before the early return, so boxed or tool-mode gestures also have
        // a starting transform.
        mGestureStart = mContentData == null ? null : mContentData.transform.clone();
        // Boxed elements and tool modes other than 0 skip selection.
        if (isBoxed() || mMode != 0) {
            return;
        }
        if (mEditManager != null && mEditManager.getEditLayout() != null) {
            // Selection changes only if this view is not already selected, but the listener hears
            // about every touch-down while a layout exists.
            if (mEditManager.getEditLayout().getSelectedEditView() != view) {
                mEditManager.selectElement(this);
            }
            if (mEditListener != null) {
                mEditListener.onElementSelected(getElementType(), this);
            }
        }
    }

    @Override
    public void onContentClicked(CropContent view) {
        if (mEditListener != null && !isBoxed()) {
            mEditListener.onElementClicked(getElementType(), this);
        }
    }

    @Override
    public void onContentLongClicked(CropContent view) {
        // A long click is reported as a plain click; mLongClickEnable is not consulted here.
        onContentClicked(view);
    }

    @Override
    public void onContentTransform(CropContent view, float dx, float dy, float scale, float rotate) {
        // Fallback snapshot in case no touch-down was received first.
        if (mGestureStart == null && mContentData != null) {
            mGestureStart = mContentData.transform.clone();
        }
        // A boxed view can only be found through the manager, so mEditManager is non-null here.
        // Each element whose view is in boxed state gets the same deltas, and the return keeps
        // this element from getting them twice.
        if (isBoxed()) {
            mEditManager.getEditLayout().onBoxedViewMoving(view);
            List<CanvasElement> elements = mEditManager.getElementList();
            for (CanvasElement element : elements) {
                if (element.mEditView != null && element.mEditView.isBoxedState()) {
                    element.applyGesture(dx, dy, scale, rotate);
                }
            }
            return;
        }
        applyGesture(dx, dy, scale, rotate);
    }

    protected void applyGesture(float dx, float dy, float scale, float rotate) {
        if (mContentData == null) {
            return;
        }
        float cs = contentScale();
        CanvasTransform t = mContentData.transform;
        // View-pixel deltas are converted to canvas units, e.g. dx 30 at content scale 0.5 moves
        // left by 60.
        t.left += dx / cs;
        t.top += dy / cs;
        // Scaling keeps the centre fixed, e.g. left 0, width 100, scaleX 1 gives cx 50; at scale
        // 2, scaleX becomes 2 and left becomes 50 − 100 = −50.
        if (scale != 1 && scale > 0) {
            float cx = t.left + t.width * t.scaleX / 2f;
            float cy = t.top + t.height * t.scaleY / 2f;
            t.scaleX *= scale;
            t.scaleY *= scale;
            t.left = cx - t.width * t.scaleX / 2f;
            t.top = cy - t.height * t.scaleY / 2f;
        }
        // Java's % keeps the rotation between −360 and 360 and keeps the sign of a negative sum.
        t.rotate = (t.rotate + rotate) % 360;
        if (mRestrictTransform && mEditManager != null) {
            float w = t.width * t.scaleX;
            float h = t.height * t.scaleY;
            // The top-left corner is kept so at least half the element stays toward the canvas,
            // e.g. w 200 on a 1000-wide canvas limits left to −100..900.
            t.left = Math.max(Math.min(t.left, mEditManager.getCanvasWidth() - w / 2f), -w / 2f);
            t.top = Math.max(Math.min(t.top, mEditManager.getCanvasHeight() - h / 2f), -h / 2f);
        }
        // During a gesture only the frame is updated; the content view is not refreshed until the
        // gesture ends.
        updateEditViewFrame();
        // The subclass hook runs whenever the gesture's scale differs from 1.
        if (scale != 1) {
            onGestureScaled();
        }
    }

    protected void onGestureScaled() {
    }

    @Override
    public void onContentTransformEnd(CropContent view) {
        // For boxed elements, the layout finishes the group move and no command is pushed here.
        if (isBoxed()) {
            mEditManager.getEditLayout().onBoxedViewsMoved();
            return;
        }
        // A command is pushed only when the transform really changed. The end state is cloned so
        // further edits to the live transform do not alter what undo records.
        if (mGestureStart != null && mContentData != null && !mContentData.transform.equals(mGestureStart) && mEditManager != null) {
            mEditManager.pushCommand(new TransformCommand(mContext, this, mGestureStart, mContentData.transform.clone()));
            renderEditView();
        }
        // Cleared so that the next gesture takes a fresh snapshot.
        mGestureStart = null;
    }

    /**
     * The base element does nothing when the crop changes.
     */
    @Override
    public void onCropChanged(CropContent view) {
    }
}
