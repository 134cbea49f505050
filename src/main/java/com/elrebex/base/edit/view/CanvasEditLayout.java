/*
 * Lays out the editor's layers at the content size, centred, and keeps the selection state: one
 * selected element in the container, or a list of boxed elements, never both at once. Background
 * setters forward to the background view, putting imageUrlPrefix in front of relative paths and
 * loading images through its loadImage. A gesture that no child takes and that ends in ACTION_UP
 * resets the selection, and the forbid flag blocks all touches. After the children draw,
 * dispatchDraw adds a content outline, centre alignment lines for the selected element and a 2×
 * magnifier for mark drawing.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elrebex.base.edit.model.CanvasEffectLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's canvas area. The content (contentWidth × contentHeight view pixels, the logical
 * canvas times contentScale) is centred in the layout. Stacked over it, bottom to top: the
 * background view, the element container (one CropContent per element), the repeat-group layer,
 * the box-select layer, the mark-draw layer, the crop mask, the custom view container and the
 * resume-size button.
 */
public class CanvasEditLayout extends FrameLayout {
    /**
     * Boxed (multi-selected) views changed, or a touch left every view unfocused.
     */
    public interface BoxedViewsListener {
        /**
         * Receives a copy of the boxed list, so later changes to the layout's list do not reach
         * it.
         */
        void onBoxedViewsChanged(List<CropContent> boxedEditViewList);

        /**
         * Called by resetSelection, whether or not anything was selected.
         */
        void onNoViewFocus();
    }

    /**
     * Holds the elements' views in stacking order and tracks the selected one.
     */
    public static class ViewContainer extends FrameLayout {
        private CropContent selectedEditView = null;
        private boolean fullFrameVisible = true;
        private final Paint framePaint;

        public ViewContainer(Context context) {
            super(context);
            // Lets elements draw past the container's bounds.
            setClipChildren(false);
            setWillNotDraw(false);
            framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2);
            framePaint.setColor(Color.parseColor("#FF3D7EFF"));
        }

        public CropContent getSelectedEditView() {
            return selectedEditView;
        }

        public void setSelectedEditView(CropContent view) {
            // The old view is only deselected when it differs; passing the same view again sets
            // its selected state once more.
            if (selectedEditView != null && selectedEditView != view) {
                selectedEditView.setSelectedState(false);
            }
            selectedEditView = view;
            if (view != null) {
                view.setSelectedState(true);
            }
            invalidate();
        }

        public void setFullFrameVisible(boolean visible) {
            fullFrameVisible = visible;
            invalidate();
        }

        public boolean isFullFrameVisible() {
            return fullFrameVisible;
        }

        @Override
        public void removeAllViews() {
            // Clears the reference so the selection never points to a removed view.
            selectedEditView = null;
            super.removeAllViews();
        }
    }

    private CanvasBgView mBGViewCtrl;
    private ViewContainer mContainerLayout;
    private CanvasRepeatGroupContainer mRepeatGroupContainer;
    private CanvasBoxSelectView mBoxSelectView;
    private CanvasMarkDrawView mMarkDrawViewCtrl;
    private CanvasCropMaskView mCropMaskViewCtrl;
    private FrameLayout mCustomContainerLayout;
    private Button mResumeSizeBtn;

    /**
     * Content size in view pixels: the logical canvas size times contentScale, as passed to
     * resizeContent.
     */
    private float contentScale = 1f;
    private float contentWidth = 0;
    private float contentHeight = 0;
    /**
     * Reset to 1 by the resume-size button.
     */
    private float zoomFactor = 1f;
    /**
     * Put in front of image paths that are neither http URLs nor absolute paths; see resolve.
     */
    private String imageUrlPrefix = "";

    /**
     * When true, dispatchTouchEvent swallows every event before any child sees it.
     */
    private boolean isForbidTouch = false;
    private boolean isShowAlignLine = true;
    private boolean isShowFullFrame = true;
    private boolean isShowAuxiliary = false;

    private boolean isShowMarkMagnifier = false;
    private Bitmap magnifierBitmap = null;
    private float magnifierOffset = 0;
    /**
     * -1 means the magnifier shows the bitmap without the stroke.
     */
    private int magnifierColor = -1;
    private List<PointF> magnifierPoints = null;

    /**
     * Elements in the current box selection; emptied whenever a single element is selected.
     */
    private final List<CropContent> boxedEditViewList = new ArrayList<>();
    private BoxedViewsListener boxedViewsListener = null;
    private CanvasLayoutListeners.TransformListener transformListener = null;
    private CanvasLayoutListeners.ContentScaleListener contentScaleListener = null;

    private final Paint auxPaint;

    public CanvasEditLayout(Context context) {
        this(context, null);
    }

    public CanvasEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the layers and the magnifier draw outside the children's bounds.
        setClipChildren(false);
        setWillNotDraw(false);
        auxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        auxPaint.setStyle(Paint.Style.STROKE);
        auxPaint.setStrokeWidth(2);

        // Views are added bottom to top, so the order here is the drawing order and the reverse of
        // touch order.
        mBGViewCtrl = new CanvasBgView(context);
        mContainerLayout = new ViewContainer(context);
        mRepeatGroupContainer = new CanvasRepeatGroupContainer(context);
        mBoxSelectView = new CanvasBoxSelectView(context);
        mMarkDrawViewCtrl = new CanvasMarkDrawView(context);
        mCropMaskViewCtrl = new CanvasCropMaskView(context, null);
        mCustomContainerLayout = new FrameLayout(context);
        mResumeSizeBtn = new Button(context);
        mResumeSizeBtn.setText("1:1");
        mResumeSizeBtn.setOnClickListener(v -> onResumeSizeClick());

        addView(mBGViewCtrl);
        addView(mContainerLayout);
        addView(mRepeatGroupContainer);
        addView(mBoxSelectView);
        addView(mMarkDrawViewCtrl);
        addView(mCropMaskViewCtrl);
        addView(mCustomContainerLayout);
        // The button keeps its wrap-content size; updateContentLayout sizes only the other layers.
        addView(mResumeSizeBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Invisible layers get no touches, so until shown they let touches reach the element
        // container.
        mBoxSelectView.setVisibility(View.INVISIBLE);
        mMarkDrawViewCtrl.setVisibility(View.INVISIBLE);
        mCropMaskViewCtrl.setVisibility(View.INVISIBLE);
        mResumeSizeBtn.setVisibility(View.GONE);
        mCropMaskViewCtrl.setParentEditLayout(this);
        // Not clickable, so a touch none of its children takes falls through to the layers below.
        mCustomContainerLayout.setClickable(false);
    }

    // ---------------- parts ----------------

    public CanvasBgView getBackgroundView() {
        return mBGViewCtrl;
    }

    public ViewContainer getViewContainer() {
        return mContainerLayout;
    }

    public CanvasRepeatGroupContainer getRepeatGroupContainer() {
        return mRepeatGroupContainer;
    }

    public CanvasBoxSelectView getBoxSelectView() {
        return mBoxSelectView;
    }

    public CanvasMarkDrawView getMarkDrawView() {
        return mMarkDrawViewCtrl;
    }

    public CanvasCropMaskView getCropMaskView() {
        return mCropMaskViewCtrl;
    }

    public FrameLayout getCustomContainerLayout() {
        return mCustomContainerLayout;
    }

    public Button getResumeSizeBtn() {
        return mResumeSizeBtn;
    }

    // ---------------- listeners ----------------

    public void setImageUrlPrefix(String imageUrlPrefix) {
        // Null becomes empty, so resolve never puts the text "null" in front of a path.
        this.imageUrlPrefix = imageUrlPrefix == null ? "" : imageUrlPrefix;
    }

    public void setOnLayoutContentScaleListener(CanvasLayoutListeners.ContentScaleListener listener) {
        contentScaleListener = listener;
    }

    public void setOnBgViewUpdateListener(CanvasBgView.BackgroundTouchListener listener) {
        mBGViewCtrl.setOnBackgroundTouchListener(listener);
    }

    public void setOnNoViewFocusListener(BoxedViewsListener listener) {
        boxedViewsListener = listener;
    }

    public void setOnMutilViewsTransformListener(CanvasLayoutListeners.TransformListener listener) {
        transformListener = listener;
    }

    public void setOnMarkDrawListener(CanvasMarkDrawView.MarkDrawListener listener) {
        mMarkDrawViewCtrl.setOnMarkDrawListener(listener);
    }

    public void setOnBoxSelectListener(CanvasBoxSelectView.BoxSelectListener listener) {
        mBoxSelectView.setOnBoxSelectListener(listener);
    }

    public void setOnGroupLayoutSelectedListener(CanvasRepeatGroupContainer.GroupSelectListener listener) {
        mRepeatGroupContainer.setOnGroupSelectListener(listener);
    }

    // ---------------- content geometry ----------------

    public float getContentScale() {
        return contentScale;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getContentPositionX() {
        // The content is centred. Example: layout 1080 wide, content 900 gives x = 90.
        return (getWidth() - contentWidth) / 2f;
    }

    public float getContentPositionY() {
        return (getHeight() - contentHeight) / 2f;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sizes every layer to the content and tells the scale listener.
     */
    public void resizeContent(float scale, int width, int height) {
        // Only the background, box-select and mark-draw views are given the scale; the other
        // layers are only resized.
        contentScale = scale;
        contentWidth = width;
        contentHeight = height;
        mBGViewCtrl.setContentScale(scale);
        mBoxSelectView.setContentScale(scale);
        mMarkDrawViewCtrl.setContentScale(scale);
        updateContentLayout();
        // Told after the layers have new layout params.
        if (contentScaleListener != null) {
            contentScaleListener.onScaleChanged(scale);
        }
    }

    /**
     * Lays the layers out again, centred, at the current content size.
     */
    public void updateContentLayout() {
        // Layer sizes are whole pixels, rounded from the float content size.
        int w = Math.round(contentWidth);
        int h = Math.round(contentHeight);
        View[] layers = {mBGViewCtrl, mContainerLayout, mRepeatGroupContainer, mBoxSelectView, mMarkDrawViewCtrl, mCropMaskViewCtrl, mCustomContainerLayout};
        for (View v : layers) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // A child without params gets new ones; either way the size and centring are
            // overwritten.
            if (lp == null) {
                lp = new LayoutParams(w, h);
            }
            lp.width = w;
            lp.height = h;
            // Centre gravity matches getContentPositionX/Y, which the overlays in dispatchDraw
            // rely on.
            lp.gravity = android.view.Gravity.CENTER;
            v.setLayoutParams(lp);
        }
        requestLayout();
        invalidate();
    }

    public void refreshView() {
        mContainerLayout.invalidate();
        mCropMaskViewCtrl.invalidate();
        invalidate();
    }

    // ---------------- elements ----------------

    public void addEditView(CropContent view, int index) {
        if (view == null) {
            return;
        }
        // A negative or too large index appends the view on top.
        if (index < 0 || index > mContainerLayout.getChildCount()) {
            index = mContainerLayout.getChildCount();
        }
        mContainerLayout.addView(view, index);
    }

    public void removeEditView(CropContent view) {
        if (view == null) {
            return;
        }
        // Selection and boxed state are cleared before the view is detached; it is only removed if
        // the container is its parent.
        if (mContainerLayout.getSelectedEditView() == view) {
            mContainerLayout.setSelectedEditView(null);
        }
        boxedEditViewList.remove(view);
        view.setBoxedState(false);
        if (view.getParent() == mContainerLayout) {
            mContainerLayout.removeView(view);
        }
    }

    public void setSelectedEditView(CropContent view) {
        // Selecting an element ends any box selection; passing null deselects and leaves the boxed
        // list as it is.
        if (view != null) {
            clearBoxed();
        }
        mContainerLayout.setSelectedEditView(view);
    }

    public CropContent getSelectedEditView() {
        return mContainerLayout.getSelectedEditView();
    }

    private void clearBoxed() {
        for (CropContent v : boxedEditViewList) {
            v.setBoxedState(false);
        }
        boxedEditViewList.clear();
    }

    public void setBoxedEditViewList(List<CropContent> list) {
        // A null list only clears the boxed views; any non-null list, even an empty one, also
        // clears the single selection.
        clearBoxed();
        if (list != null) {
            mContainerLayout.setSelectedEditView(null);
            for (CropContent v : list) {
                if (v != null) {
                    v.setBoxedState(true);
                    boxedEditViewList.add(v);
                }
            }
        }
        // The listener is only told when at least one view ends up boxed.
        if (boxedViewsListener != null && !boxedEditViewList.isEmpty()) {
            boxedViewsListener.onBoxedViewsChanged(new ArrayList<>(boxedEditViewList));
        }
    }

    /**
     * The layout's own list, not a copy.
     */
    public List<CropContent> getBoxedEditViewList() {
        return boxedEditViewList;
    }

    /**
     * A gesture on one boxed view moves the whole box selection: the other boxed views follow.
     * Returns false when the view is not boxed.
     */
    public boolean onBoxedViewMoving(CropContent view) {
        // Only notifies the transform listener that a move is under way; returns false without
        // notifying when the view is not boxed.
        if (!boxedEditViewList.contains(view)) {
            return false;
        }
        if (transformListener != null) {
            transformListener.onTransformsChanging();
        }
        return true;
    }

    public void onBoxedViewsMoved() {
        // Both listeners are skipped when nothing is boxed.
        if (transformListener != null && !boxedEditViewList.isEmpty()) {
            transformListener.onTransformsChanged();
        }
        if (boxedViewsListener != null && !boxedEditViewList.isEmpty()) {
            boxedViewsListener.onBoxedViewsChanged(new ArrayList<>(boxedEditViewList));
        }
    }

    public void resetSelection() {
        clearBoxed();
        mContainerLayout.setSelectedEditView(null);
        if (boxedViewsListener != null) {
            boxedViewsListener.onNoViewFocus();
        }
    }

    // ---------------- background ----------------

    private String resolve(String uri) {
        // Empty values, http URLs and absolute paths pass unchanged; anything else gets
        // imageUrlPrefix in front, e.g. prefix "p/" and "a.png" give "p/a.png".
        if (TextUtils.isEmpty(uri) || uri.startsWith("http") || uri.startsWith("/")) {
            return uri;
        }
        return imageUrlPrefix + uri;
    }

    public boolean setBackgroundTexture(String mode, String uri, String fillColor, int canvasWidth, int canvasHeight) {
        // The fill colour is applied at once; for http URLs the texture arrives later through the
        // callback. Returns true in every case.
        mBGViewCtrl.setFillColor(fillColor);
        mBGViewCtrl.setCanvasSize(canvasWidth, canvasHeight);
        if (TextUtils.isEmpty(uri)) {
            mBGViewCtrl.setImage(mode, null, canvasWidth, canvasHeight);
            return true;
        }
        CanvasBgView.loadImage(getContext(), resolve(uri), bitmap -> mBGViewCtrl.setImage(mode, bitmap, canvasWidth, canvasHeight));
        return true;
    }

    public boolean setBackgroundTransform(float left, float top, float scaleX, float scaleY, float rotate) {
        mBGViewCtrl.setImageTransform(left, top, scaleX, scaleY, rotate);
        return true;
    }

    public boolean setBackgroundFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scale, float opacity) {
        if (TextUtils.isEmpty(uri)) {
            // A scale of 0 makes the background render skip the frame.
            mBGViewCtrl.setFrame(null, null, null, 0, 1);
            return true;
        }
        CanvasBgView.loadImage(getContext(), resolve(uri), bitmap -> mBGViewCtrl.setFrame(bitmap, stretchArea, displayArea, scale, opacity));
        return true;
    }

    public boolean setBackgroundMask(String uri) {
        if (TextUtils.isEmpty(uri)) {
            mBGViewCtrl.setMaskBitmap(null);
            return true;
        }
        CanvasBgView.loadImage(getContext(), resolve(uri), bitmap -> mBGViewCtrl.setMaskBitmap(bitmap));
        return true;
    }

    public boolean setEffectLayers(List<CanvasEffectLayer> effectLayers) {
        mBGViewCtrl.setEffectLayers(effectLayers);
        return true;
    }

    // ---------------- state flags ----------------

    public void setIsForbidTouch(boolean forbid) {
        isForbidTouch = forbid;
    }

    public void setIsShowAlignLine(boolean show) {
        isShowAlignLine = show;
        invalidate();
    }

    public void setIsShowFullFrame(boolean show) {
        isShowFullFrame = show;
        mContainerLayout.setFullFrameVisible(show);
        invalidate();
    }

    public void setIsShowAuxilary(boolean show) {
        isShowAuxiliary = show;
        invalidate();
    }

    public void setIsShowMarkMagnifier(boolean show) {
        isShowMarkMagnifier = show;
        invalidate();
    }

    public void setMagnifierBitmap(Bitmap bitmap) {
        magnifierBitmap = bitmap;
        invalidate();
    }

    /**
     * Shows a loupe in the top-left corner, centred on the last point of the stroke, with the
     * stroke so far drawn in markColor (-1 for none).
     */
    public void showMarkMagnifier(float offset, int markColor, List<PointF> points) {
        magnifierOffset = offset;
        magnifierColor = markColor;
        magnifierPoints = points;
        invalidate();
    }

    public void onResumeSizeClick() {
        zoomFactor = 1f;
        mResumeSizeBtn.setVisibility(View.GONE);
        updateContentLayout();
    }

    public void onEmptyClick() {
        resetSelection();
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // Consumed without dispatching, so no child gets the gesture.
        if (isForbidTouch) {
            return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // An UP no child consumed counts as a tap on empty canvas. Returning true even for an
        // unhandled DOWN keeps the gesture here, so its UP arrives.
        if (!handled && ev.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
            onEmptyClick();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = getContentPositionX();
        float y = getContentPositionY();
        // The content outline needs the auxiliary flag and both full-frame flags.
        if (isShowFullFrame && mContainerLayout.isFullFrameVisible() && isShowAuxiliary) {
            auxPaint.setColor(Color.parseColor("#FF3D7EFF"));
            canvas.drawRect(x, y, x + contentWidth, y + contentHeight, auxPaint);
        }
        if (isShowAlignLine && mContainerLayout.getSelectedEditView() != null && isShowAuxiliary) {
            CropContent v = mContainerLayout.getSelectedEditView();
            RectF f = v.getContentViewFrame();
            auxPaint.setColor(Color.parseColor("#FFFF4081"));
            // The element frame is compared with half the content size, so it is taken in content
            // coordinates; a centre within 2 px draws the line, offset by the content position.
            if (Math.abs(f.centerX() - contentWidth / 2f) < 2) {
                canvas.drawLine(x + contentWidth / 2f, y, x + contentWidth / 2f, y + contentHeight, auxPaint);
            }
            if (Math.abs(f.centerY() - contentHeight / 2f) < 2) {
                canvas.drawLine(x, y + contentHeight / 2f, x + contentWidth, y + contentHeight / 2f, auxPaint);
            }
        }
        // The magnifier needs the flag, a bitmap and at least one point.
        if (isShowMarkMagnifier && magnifierBitmap != null && magnifierPoints != null && !magnifierPoints.isEmpty()) {
            drawMagnifier(canvas, x, y);
        }
    }

    private void drawMagnifier(Canvas canvas, float contentX, float contentY) {
        // The loupe is a square a third of the layout's shorter side.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        PointF p = magnifierPoints.get(magnifierPoints.size() - 1);
        canvas.save();
        canvas.clipRect(0, 0, size, size);
        canvas.drawColor(Color.WHITE);
        // Puts the last point, doubled, at the loupe centre. Example: size 300, point (100, 50)
        // gives translate (-50, 50), and 2×100−50 = 150, 2×50+50 = 150.
        canvas.translate(size / 2f - p.x * 2, size / 2f - p.y * 2);
        canvas.scale(2, 2);
        canvas.drawBitmap(magnifierBitmap, 0, 0, null);
        // The stroke needs a colour other than -1 and at least two points.
        if (magnifierColor != -1 && magnifierPoints.size() > 1) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeCap(Paint.Cap.ROUND);
            // Twice the offset before the 2× scale, so four times it on screen.
            stroke.setStrokeWidth(magnifierOffset * 2);
            stroke.setColor(magnifierColor);
            Path path = new Path();
            path.moveTo(magnifierPoints.get(0).x, magnifierPoints.get(0).y);
            for (int i = 1; i < magnifierPoints.size(); i++) {
                path.lineTo(magnifierPoints.get(i).x, magnifierPoints.get(i).y);
            }
            canvas.drawPath(path, stroke);
        }
        // The white outline is drawn after restore, unclipped and unscaled, around the loupe.
        canvas.restore();
        auxPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, size, size, auxPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until resizeContent sets a size, the content takes the whole layout.
        if (contentWidth <= 0 || contentHeight <= 0) {
            contentWidth = w;
            contentHeight = h;
        }
    }
}
