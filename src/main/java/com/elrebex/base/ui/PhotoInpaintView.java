/*
 * Shows an editable photo in a view, collects the user's marks on it as a list of strokes, and
 * renders those strokes into a translucent overlay mask. The same mask can also be exported at
 * full image size through getScribbleBitmap. Touch points are mapped through the inverse of
 * imageMatrix into showBitmap coordinates, and every stroke, mask and segment uses those
 * coordinates. One finger draws or pans and two fingers pinch-zoom, while segment lists built from
 * detection results can be tapped in or out of the mask. Each committed change pushes a
 * HistoryState (image file path, stroke clones, inpainted segment ids) that undo, redo and
 * setBitmap walk, with images and masks written as PNG files under recordsPath, so setRootPath has
 * to run before anything is saved.
 */
package com.elrebex.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.edit.view.TouchUtils;
import com.elrebex.base.model.AIInstanceSegmentContent;
import com.elrebex.base.model.AITextSegmentContent;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.MatrixUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PhotoInpaintView extends View {
    /**
     * Overlay color for on-screen masks; its leading alpha byte 0x80 is 128 of 255, so
     * renderMaskBitmap passes about 0.5 as the alpha fraction.
     */
    private static final int MASK_COLOR = ColorUtils.parseColor("#800CFBAA");
    /**
     * Stroke kinds stored in Stroke.type; RECT, PATH, COLOR and CLEAR are private, so they are
     * only reached by passing these raw values to setScribbleMode.
     */
    private static final int STROKE_TYPE_RECT = 0;
    private static final int STROKE_TYPE_PATH = 1;
    private static final int STROKE_TYPE_COLOR = 2;
    private static final int STROKE_TYPE_CLEAR = 100;
    /**
     * While scribbleMode holds UNKNOWN, ACTION_DOWN creates no stroke, so a one-finger drag pans
     * the image instead of drawing.
     */
    public static final int STROKE_TYPE_UNKNOWN = -1;
    /**
     * In the three select modes a tap toggles one segment, and commitScribble selects every
     * segment of the matching list.
     */
    public static final int STROKE_TYPE_PERSON_SELECT = 3;
    public static final int STROKE_TYPE_ITEM_SELECT = 4;
    public static final int STROKE_TYPE_TEXT_SELECT = 5;

    /**
     * Values for setShowState: EDITABLE draws the working image with its overlay and outlines,
     * ORIGIN draws only originShowBitmap through the same imageMatrix.
     */
    public static final int PHOTO_INPAINT_STATE_EDITABLE = 0;
    public static final int PHOTO_INPAINT_STATE_ORIGIN = 1;

    /**
     * Gesture state held in the touchAction field: DRAW from the first finger down, TRANSFORM once
     * a second finger lands, NONE after the finger lifts.
     */
    private static final int TOUCH_ACTION_NONE = 0;
    private static final int TOUCH_ACTION_DRAW = 1;
    private static final int TOUCH_ACTION_TRANSFORM = 2;

    /**
     * Default stroke width in showBitmap pixels; it is copied into Stroke.size at each
     * ACTION_DOWN.
     */
    private static final int DEFAULT_THICKNESS = 30;
    /**
     * The magnifier radius is the canvas width divided by this, e.g. 1080 / 7.5 = 144 px.
     */
    private static final float PREVIEW_RADIUS_RATIO = 7.5f;

    /**
     * Magnification applied in the preview lens on top of the current zoom, unless drawPreview
     * lowers it to fit a large brush.
     */
    private static final float PREVIEW_ZOOM = 2.0f;


    // 绘制资源
    private Paint paint;
    /**
     * Icon drawn at each segment's center in select modes; its pixel size also sets the tap
     * rectangle that toggles a segment in ACTION_UP.
     */
    private Bitmap brushBitmap;
    private OnPhotoInpaintListener inpaintListener;

    // 数据
    private String rootPath = null;
    /**
     * Folder for every PNG this view writes (inpainted images and stroke masks); it stays null
     * until setRootPath runs.
     */
    private String recordsPath = null;

    private int showState = PHOTO_INPAINT_STATE_EDITABLE;
    /**
     * originBitmap and originShowBitmap feed only the ORIGIN display; inpaintedBitmap is the
     * full-size working image and showBitmap its fit-to-view copy, whose size defines the
     * coordinate space of strokes, masks and segments.
     */
    private Bitmap originBitmap = null;
    private Bitmap originShowBitmap = null;
    private Bitmap inpaintedBitmap = null;
    /**
     * File holding inpaintedBitmap, recorded in each HistoryState; restoreState compares against
     * it to decide whether the image must be decoded again.
     */
    private String currentImagePath = null;
    private Bitmap showBitmap = null;
    /**
     * Overlay of strokeList rendered in MASK_COLOR at showBitmap size; it is null whenever the
     * stroke list is empty.
     */
    private Bitmap scribbleBitmap = null;
    /**
     * Segments per select mode in showBitmap coordinates; each build gives them fresh random ids,
     * so a rebuilt list no longer matches ids already held by strokes or inpaintedSegmentIds.
     */
    private List<Segment> personSegments;
    private List<Segment> itemSegments;
    private List<Segment> textSegments;

    /**
     * Both constructors take an AttributeSet, so the view is created from layout XML or with
     * explicit attributes.
     */
    public PhotoInpaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoInpaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Decoded once here; drawSegmentOutlines draws it, and ACTION_UP uses its width and height
        // as the tap target around each segment's center.
        brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_4);

        touchable = true;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
        // rootPath is concatenated as is, so it needs a trailing separator: "work/" gives
        // "work/records/".
        this.recordsPath = this.rootPath + "records/";

        File recordsFolder = new File(recordsPath);
        if (!recordsFolder.exists()) {
            recordsFolder.mkdirs();
        }
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Keeps the untouched image for the ORIGIN state and fits it with the same rule as setBitmap,
     * so both line up under imageMatrix.
     */
    public void setOriginBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        originBitmap = bitmap;
        originShowBitmap = bitmap;

        // The fit scale is the smaller axis ratio; a 1080x1920 view and a 2160x3000 image give
        // min(0.5, 0.64) = 0.5. Before layout getWidth() is 0, the scale is 0, and the bitmap is
        // kept unscaled.
        float scale = Math.min((float) getWidth() / originBitmap.getWidth(), (float) getHeight() / originBitmap.getHeight());
        if (scale > 0) {
            originShowBitmap = BitmapUtils.scaleBitmap(originBitmap, scale, scale);
        }
    }

    /**
     * Takes a new inpainted result: saves it as a PNG, marks the segments of the current strokes
     * as inpainted, pushes a stroke-free state, prunes history, clears the scribble, then refits
     * and recenters the display.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        inpaintedBitmap = bitmap;

        String path = recordsPath + UUID.randomUUID().toString() + ".png";
        // currentImagePath changes only when the write succeeds; the state built below records
        // whatever path it holds at that point.
        if (NativeImageUtils.writeBitmap(bitmap, path)) {
            currentImagePath = path;
        }
        if (inpaintedSegmentIds == null) {
            inpaintedSegmentIds = new ArrayList<>();
        }
        // Each stroke tied to a segment marks that segment as inpainted, so addSegmentStroke
        // refuses it and drawSegmentOutlines hides it from now on.
        for (Stroke stroke : strokeList) {
            if (!TextUtils.isEmpty(stroke.segmentId)) {
                inpaintedSegmentIds.add(stroke.segmentId);
            }
        }

        // The new state tops the history with an empty stroke list, so undoing a later stroke on
        // this image returns to the clean image.
        HistoryState state = new HistoryState();
        state.imagePath = currentImagePath;
        state.strokes = new ArrayList<>();
        state.inpaintedIds = new ArrayList<>(inpaintedSegmentIds);
        historyStates.add(state);

        // Keeps states on the current image and states without strokes (the base state of each
        // earlier image) and drops stroke states of earlier images; e.g. [A0, A1, A2, B0] becomes
        // [A0, B0], so undo then steps back one image at a time.
        Iterator<HistoryState> iterator = historyStates.iterator();
        while (iterator.hasNext()) {
            HistoryState historyState = iterator.next();
            if (TextUtils.equals(historyState.imagePath, currentImagePath)) {
                continue;
            }

            if (historyState.strokes == null || historyState.strokes.isEmpty()) {
                continue;
            }

            iterator.remove();
        }
        // The strokes and redo states belong to the previous image, so both are cleared and the
        // overlay is dropped.
        redoStates.clear();
        strokeList.clear();
        scribbleBitmap = null;

        // Undo needs at least two states, because it restores the state below the top.
        if (inpaintListener != null) {
            inpaintListener.onUndoAvailableChanged(historyStates.size() > 1);
            inpaintListener.onRedoAvailableChanged(!redoStates.isEmpty());
            inpaintListener.onClearAvailableChanged(hasMultipleHistoryImages());
        }

        // Same fit rule as setOriginBitmap; centerImage then resets zoom and pan around the new
        // showBitmap.
        showBitmap = inpaintedBitmap;
        float scale = Math.min((float) getWidth() / inpaintedBitmap.getWidth(), (float) getHeight() / inpaintedBitmap.getHeight());
        if (scale > 0) {
            showBitmap = BitmapUtils.scaleBitmap(inpaintedBitmap, scale, scale);
        }

        centerImage();
    }

    public Bitmap getBitmap() {
        return inpaintedBitmap;
    }

    /**
     * Builds the mask colored white and draws it onto a fresh RGB_565 bitmap, which has no alpha
     * channel and starts black. The result is scaled to inpaintedBitmap size, so a 1080x1500 mask
     * becomes 2160x3000; without an image or strokes it returns null.
     */
    public Bitmap getScribbleBitmap() {
        if (inpaintedBitmap == null) {
            return null;
        }

        Bitmap maskBitmap = renderMaskBitmap(Color.WHITE);
        if (maskBitmap == null) {
            return null;
        }

        Bitmap scaleMaskBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(scaleMaskBitmap);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return Bitmap.createScaledBitmap(scaleMaskBitmap, inpaintedBitmap.getWidth(), inpaintedBitmap.getHeight(), true);
    }

    /**
     * Both bitmaps are required because coordinates are scaled by showBitmap width over
     * inpaintedBitmap width; calls made before setBitmap are ignored.
     */
    public void setPersonSegmentList(List<AIInstanceSegmentContent> segmentList) {
        if (inpaintedBitmap == null || showBitmap == null || segmentList == null) {
            return;
        }
        personSegments = buildSegments(segmentList);
        invalidate();
    }

    public List<Segment> getPersonSegmentList() {
        return personSegments;
    }

    public void setItemSegmentList(List<AIInstanceSegmentContent> segmentList) {
        if (inpaintedBitmap == null || showBitmap == null || segmentList == null) {
            return;
        }
        itemSegments = buildSegments(segmentList);
        invalidate();
    }

    public List<Segment> getItemSegmentList() {
        return itemSegments;
    }

    public void setTextSegmentList(List<AITextSegmentContent> segmentList) {
        if (inpaintedBitmap == null || showBitmap == null || segmentList == null) {
            return;
        }
        textSegments = buildTextSegments(segmentList);
        invalidate();
    }

    public List<Segment> getTextSegmentList() {
        return textSegments;
    }

    public void setOnPhotoInpaintListener(OnPhotoInpaintListener listener) {
        this.inpaintListener = listener;
    }

    /**
     * Switching state only redraws; strokes and history stay as they are.
     */
    public void setShowState(int showState) {
        if (this.showState == showState) {
            return;
        }

        this.showState = showState;
        invalidate();
    }

    public int getScribbleMode() {
        return scribbleMode;
    }

    // 笔触大小
    public void setScribbleThickness(int size) {
        // Read at each ACTION_DOWN and by drawPreview, so a change applies to the next stroke and
        // existing strokes keep their own size.
        this.scribbleThickness = size;
    }

    public int getScribbleThickness() {
        return this.scribbleThickness;
    }

    /**
     * Redraw because onDraw picks which segment outlines to show from the mode.
     */
    public void setScribbleMode(int scribbleMode) {
        if (this.scribbleMode == scribbleMode) {
            return;
        }

        this.scribbleMode = scribbleMode;
        invalidate();
    }

    // 获取编辑图片
    public Bitmap getShowBitmap() {
        return showBitmap;
    }

    // 是否允许绘制
    public void setScribbleEnable(boolean enabled) {
        // When false, a one-finger drag pans the image instead of drawing.
        this.scribbleEnabled = enabled;
    }

    /**
     * Counts distinct image paths among history states whose files still exist; two or more means
     * an earlier image can be returned to, which drives onClearAvailableChanged. A null or empty
     * history gives false.
     */
    private boolean hasMultipleHistoryImages() {
        List<String> differentPaths = new ArrayList<>();
        if (historyStates == null || historyStates.isEmpty()) {
            return differentPaths.size() > 1;
        }

        for (HistoryState state : historyStates) {
            if (!FileUtils.exists(state.imagePath) || differentPaths.contains(state.imagePath)) {
                continue;
            }
            differentPaths.add(state.imagePath);
        }
        return differentPaths.size() > 1;
    }

    // 是否有绘制
    public boolean hasScribbleBitmap() {
        // renderMaskBitmap returns null for an empty stroke list, so this is true only while
        // strokes exist.
        return scribbleBitmap != null && scribbleBitmap.getWidth() > 0 && scribbleBitmap.getHeight() > 0;
    }

    /**
     * The top of historyStates is the state on screen, so undo moves it onto redoStates and
     * restores the new top; with one state nothing happens.
     */
    public void undo() {
        if (this.historyStates.size() <= 1) {
            return;
        }

        HistoryState state = this.historyStates.get(this.historyStates.size() - 1);
        this.historyStates.remove(state);
        this.redoStates.add(state);
        state = this.historyStates.get(this.historyStates.size() - 1);
        restoreState(state);

        if (inpaintListener != null) {
            inpaintListener.onUndoAvailableChanged(this.historyStates.size() > 1);
            inpaintListener.onRedoAvailableChanged(!this.redoStates.isEmpty());
            inpaintListener.onClearAvailableChanged(hasMultipleHistoryImages());
        }
    }

    /**
     * Moves the last undone state back onto history and restores it directly, since it becomes the
     * new top.
     */
    public void redo() {
        if (this.redoStates.isEmpty()) {
            return;
        }

        HistoryState state = this.redoStates.get(this.redoStates.size() - 1);
        this.redoStates.remove(state);
        this.historyStates.add(state);
        restoreState(state);

        if (inpaintListener != null) {
            inpaintListener.onUndoAvailableChanged(this.historyStates.size() > 1);
            inpaintListener.onRedoAvailableChanged(!this.redoStates.isEmpty());
            inpaintListener.onClearAvailableChanged(hasMultipleHistoryImages());
        }
    }

    /**
     * Selects every segment of the list for the current select mode at once. addSegmentStroke
     * skips inpainted segments and strokes already on top, and a single history state is pushed
     * only if at least one stroke was added or moved.
     */
    public void commitScribble() {
        List<Segment> segments = null;
        if (STROKE_TYPE_PERSON_SELECT == scribbleMode) {
            segments = personSegments;
        } else if (STROKE_TYPE_TEXT_SELECT == scribbleMode) {
            segments = textSegments;
        } else if (STROKE_TYPE_ITEM_SELECT == scribbleMode) {
            segments = itemSegments;
        }

        if (segments == null || segments.isEmpty()) {
            return;
        }

        boolean valid = false;
        for (Segment item : segments) {
            if (!addSegmentStroke(scribbleMode, item)) {
                continue;
            }

            // 绘制有效
            valid = true;
        }

        if (!valid) {
            return;
        }

        // Render before taking the snapshot so the overlay matches the stroke list the new state
        // records.
        scribbleBitmap = renderMaskBitmap(MASK_COLOR);
        invalidate();

        // Strokes are cloned because later edits extend or reorder strokeList; clones carry no
        // mask bitmap, which restoreState decodes again from maskPath.
        HistoryState state = new HistoryState();
        state.imagePath = currentImagePath;
        state.inpaintedIds = new ArrayList<>(inpaintedSegmentIds);
        state.strokes = new ArrayList<>();
        for (Stroke stroke : strokeList) {
            state.strokes.add(stroke.clone());
        }
        this.historyStates.add(state);
        this.redoStates.clear();

        if (inpaintListener != null) {
            inpaintListener.onUndoAvailableChanged(historyStates.size() > 1);
            inpaintListener.onRedoAvailableChanged(!redoStates.isEmpty());
        }
    }

    /**
     * In EDITABLE state the image, overlay and segment outlines share imageMatrix, while the
     * magnifier is drawn in view coordinates after the restore.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (showState == PHOTO_INPAINT_STATE_EDITABLE) {
            // imageMatrix stays null until centerImage runs, which setBitmap triggers.
            if (inpaintedBitmap == null || showBitmap == null || imageMatrix == null) {
                return;
            }

            canvas.save();
            canvas.drawBitmap(BitmapUtils.getDrawableBitmap(showBitmap), imageMatrix, paint);
            if (scribbleBitmap != null) {
                canvas.drawBitmap(scribbleBitmap, imageMatrix, paint);
            }

            if (STROKE_TYPE_PERSON_SELECT == scribbleMode) {
                drawSegmentOutlines(canvas, personSegments);
            } else if (STROKE_TYPE_TEXT_SELECT == scribbleMode) {
                drawSegmentOutlines(canvas, textSegments);
            } else if (STROKE_TYPE_ITEM_SELECT == scribbleMode) {
                drawSegmentOutlines(canvas, itemSegments);
            }

            canvas.restore();
            // The lens appears only during a drawing gesture that has touched the image, after the
            // 200 ms delay set in ACTION_DOWN; select modes never show it.
            if (showPreview && TOUCH_ACTION_DRAW == touchAction && currentStrokeInImage
                    && currentStroke != null && currentStroke.points != null) {
                // 绘制区域在图片内且不为空
                if (STROKE_TYPE_PERSON_SELECT != scribbleMode
                        && STROKE_TYPE_ITEM_SELECT != scribbleMode
                        && STROKE_TYPE_TEXT_SELECT != scribbleMode) {
                    drawPreview(canvas);
                }
            }
        } else if (showState == PHOTO_INPAINT_STATE_ORIGIN) {
            if (originShowBitmap == null) {
                return;
            }

            // ORIGIN reuses imageMatrix, so the original lines up with the working image when both
            // were fitted to the same size.
            canvas.save();
            canvas.drawBitmap(BitmapUtils.getDrawableBitmap(originShowBitmap), imageMatrix, paint);
            canvas.restore();
        }
    }

    // 是否允许触摸
    private boolean touchable = true;
    // 缩放矩阵，由用户操作更新
    private Matrix imageMatrix = null;

    private int touchAction = TOUCH_ACTION_NONE;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Pointer distance at the last pinch step; each move scales by the new distance divided by
     * this value.
     */
    private float lastPinchDistance = 1.0f;

    /**
     * Stroke of the active gesture; it joins strokeList at ACTION_DOWN so live renders include it,
     * and is removed again if the gesture ends up invalid.
     */
    private Stroke currentStroke = null;
    private List<Stroke> strokeList = new ArrayList<>();
    // 是否允许绘制，默认允许
    private boolean scribbleEnabled = true;
    private int scribbleMode = STROKE_TYPE_UNKNOWN;
    private int scribbleThickness = DEFAULT_THICKNESS;
    /**
     * Once any point of the gesture lands inside showBitmap this stays true until ACTION_UP resets
     * it.
     */
    private boolean currentStrokeInImage = false;       // 绘制区域在图片以内
    private boolean showPreview = false;
    /**
     * historyStates holds the state on screen at its top; redoStates is a stack of undone states,
     * cleared whenever a new state is pushed.
     */
    private List<HistoryState> historyStates = new ArrayList<>();
    private List<HistoryState> redoStates = new ArrayList<>();
    /**
     * Ids of segments already sent for inpainting; restoreState replaces this list object, so a
     * list obtained from getInpaintedSegmentList goes stale after undo or redo.
     */
    private List<String> inpaintedSegmentIds = new ArrayList<>();

    /**
     * Color under the color-pick point; Color.TRANSPARENT means none, so a pixel whose value is 0
     * counts as no pick.
     */
    private int pickedColor = Color.TRANSPARENT;


    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }

        // This local shadows the touchAction field; the gesture state is always reached through
        // this.touchAction.
        int touchAction = event.getActionMasked();
        int touchIndex = event.getActionIndex();
        // The action index selects the pointer that went down or up; for ACTION_MOVE it is 0, the
        // first pointer.
        float touchX = event.getX(touchIndex);
        float touchY = event.getY(touchIndex);
        // Touch point in showBitmap coordinates; with zoom 2 and translation (-100, 50), view
        // point (300, 250) maps to (200, 100).
        float[] imagePoint = mapToImage(touchX, touchY);
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN: {
                this.touchAction = TOUCH_ACTION_DRAW;
                lastTouchX = touchX;
                lastTouchY = touchY;

                currentStroke = null;
                // Without drawing enabled and a mode set, currentStroke stays null and the
                // ACTION_MOVE branch pans the image instead.
                if (scribbleEnabled && this.scribbleMode != STROKE_TYPE_UNKNOWN) {
                    currentStroke = new Stroke();
                    currentStroke.type = this.scribbleMode;
                    currentStroke.size = scribbleThickness;
                    currentStroke.points = new ArrayList<>();
                    currentStroke.points.add(new PointF(imagePoint[0], imagePoint[1]));

                    currentStrokeInImage = false;
                    if (this.showBitmap != null) {
                        // Bounds are half-open against showBitmap size, so a width of 1080 accepts
                        // x from 0 up to but not including 1080.
                        currentStrokeInImage = imagePoint[0] >= 0 && imagePoint[0] < this.showBitmap.getWidth()
                                && imagePoint[1] >= 0 && imagePoint[1] < this.showBitmap.getHeight();
                    }

                    strokeList.add(currentStroke);

                    // Color mode samples the pixel under the finger right away, so the preview
                    // swatch and ACTION_UP have a color even without a move.
                    if (STROKE_TYPE_COLOR == currentStroke.type && this.showBitmap != null
                            && imagePoint[0] >= 0 && imagePoint[0] < this.showBitmap.getWidth()
                            && imagePoint[1] >= 0 && imagePoint[1] < this.showBitmap.getHeight()) {
                        pickedColor = this.showBitmap.getPixel((int) (imagePoint[0]), (int) (imagePoint[1]));
                    }

                    // 为什么要绘制预览？
                    // 预览会显示两个内容：该点出笔触绘制范围，该点处的图片像素
                    // 笔触绘制范围：更直观的感受笔触的大小范围
                    // 图片像素：方便根据图片内容确定绘制范围
                    showPreview = false;
                    // Handler() binds to the current thread's looper; the delay lets a quick tap
                    // finish without showing the lens, because onScribbleDelay only sets
                    // showPreview while drawing is still active.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        onScribbleDelay();
                    }, 200);
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into pinch-zoom, discards the stroke begun by
                // the first finger and re-renders the overlay without it.
                this.touchAction = TOUCH_ACTION_TRANSFORM;
                lastPinchDistance = TouchUtils.getPointerDistance(event);

                strokeList.remove(currentStroke);
                scribbleBitmap = renderMaskBitmap(MASK_COLOR);

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (TOUCH_ACTION_DRAW == this.touchAction) {
                    if (scribbleEnabled && currentStroke != null) {
                        boolean shouldAdd = false;

                        // Color strokes skip points within 3 view pixels of the last kept one; a
                        // move from (100, 100) to (102, 102) is 2.83 away and is ignored.
                        if (STROKE_TYPE_COLOR == currentStroke.type) {
                            // 取色点移动距离超过阈值才会添加
                            if (Math.sqrt((touchX - lastTouchX) * (touchX - lastTouchX)
                                    + (touchY - lastTouchY) * (touchY - lastTouchY)) > 3) {
                                shouldAdd = true;
                            }
                        } else {
                            shouldAdd = true;
                        }

                        if (shouldAdd) {
                            if (currentStroke.points != null) {
                                currentStroke.points.add(new PointF(imagePoint[0], imagePoint[1]));

                                // The whole mask is rebuilt on each added point so the overlay
                                // follows the finger.
                                scribbleBitmap = renderMaskBitmap(MASK_COLOR);
                            }

                            if (STROKE_TYPE_COLOR == currentStroke.type && this.showBitmap != null) {
                                if (imagePoint[0] >= 0 && imagePoint[0] < this.showBitmap.getWidth()
                                        && imagePoint[1] >= 0 && imagePoint[1] < this.showBitmap.getHeight()) {
                                    pickedColor = this.showBitmap.getPixel((int) (imagePoint[0]), (int) (imagePoint[1]));
                                }
                            }

                            if (!currentStrokeInImage && this.showBitmap != null) {
                                currentStrokeInImage = imagePoint[0] >= 0 && imagePoint[0] < this.showBitmap.getWidth()
                                        && imagePoint[1] >= 0 && imagePoint[1] < this.showBitmap.getHeight();
                            }

                            lastTouchX = touchX;
                            lastTouchY = touchY;
                        }
                    } else if (imageMatrix != null && this.showBitmap != null) {
                        // Panning is clamped so the zoomed image keeps covering the centered fit
                        // rectangle: its left edge may not pass (W - w) / 2 and its right edge may
                        // not fall below (W + w) / 2. With W = w = 1080 at zoom 2, translation x
                        // stays between -1080 and 0; at zoom 1 both limits meet and no pan is
                        // possible.
                        float translateX = touchX - lastTouchX;
                        float translateY = touchY - lastTouchY;

                        // value is read as translation x, translation y and scale of imageMatrix.
                        float[] value = MatrixUtils.getTranslateAndScale(imageMatrix);
                        if (value[0] + translateX > (getWidth() - this.showBitmap.getWidth()) / 2.0f) {
                            translateX = (getWidth() - this.showBitmap.getWidth()) / 2.0f - value[0];
                        } else if (value[0] + translateX + this.showBitmap.getWidth() * value[2] < (getWidth() + this.showBitmap.getWidth()) / 2.0f) {
                            translateX = (getWidth() + this.showBitmap.getWidth()) / 2.0f - value[0] - this.showBitmap.getWidth() * value[2];
                        }

                        if (value[1] + translateY > (getHeight() - this.showBitmap.getHeight()) / 2.0f) {
                            translateY = (getHeight() - this.showBitmap.getHeight()) / 2.0f - value[1];
                        } else if (value[1] + translateY + this.showBitmap.getHeight() * value[2] < (getHeight() + this.showBitmap.getHeight()) / 2.0f) {
                            translateY = (getHeight() + this.showBitmap.getHeight()) / 2.0f - value[1] - this.showBitmap.getHeight() * value[2];
                        }

                        imageMatrix.postTranslate(translateX, translateY);
                        lastTouchX = touchX;
                        lastTouchY = touchY;
                    }
                } else if (TOUCH_ACTION_TRANSFORM == this.touchAction) {
                    float pinchDistance = TouchUtils.getPointerDistance(event);
                    // A NaN distance skips the step and keeps the previous reference values.
                    if (!Float.isNaN(pinchDistance)) {
                        PointF pinchCenter = TouchUtils.getPointerCenter(event);
                        if (imageMatrix != null) {
                            // Total zoom is held between 1 and 10; at zoom 9 a pinch ratio of 1.5
                            // would reach 13.5, so the step becomes 10 / 9.
                            float scale = pinchDistance / lastPinchDistance;
                            float[] value = MatrixUtils.getTranslateAndScale(imageMatrix);
                            if (value[2] * scale < 1.0f) {
                                scale = 1.0f / value[2];
                            } else if (value[2] * scale > 10.0f) {
                                scale = 10.0f / value[2];
                            }
                            imageMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);

                            // After scaling about the pinch center, the first pointer's movement
                            // pans the image under the same clamp as a one-finger drag.
                            float translateX = touchX - lastTouchX;
                            float translateY = touchY - lastTouchY;

                            value = MatrixUtils.getTranslateAndScale(imageMatrix);
                            if (value[0] + translateX > (getWidth() - this.showBitmap.getWidth()) / 2.0f) {
                                translateX = (getWidth() - this.showBitmap.getWidth()) / 2.0f - value[0];
                            } else if (value[0] + translateX + this.showBitmap.getWidth() * value[2] < (getWidth() + this.showBitmap.getWidth()) / 2.0f) {
                                translateX = (getWidth() + this.showBitmap.getWidth()) / 2.0f - value[0] - this.showBitmap.getWidth() * value[2];
                            }

                            if (value[1] + translateY > (getHeight() - this.showBitmap.getHeight()) / 2.0f) {
                                translateY = (getHeight() - this.showBitmap.getHeight()) / 2.0f - value[1];
                            } else if (value[1] + translateY + this.showBitmap.getHeight() * value[2] < (getHeight() + this.showBitmap.getHeight()) / 2.0f) {
                                translateY = (getHeight() + this.showBitmap.getHeight()) / 2.0f - value[1] - this.showBitmap.getHeight() * value[2];
                            }

                            imageMatrix.postTranslate(translateX, translateY);
                        }

                        lastTouchX = touchX;
                        lastTouchY = touchY;
                        lastPinchDistance = pinchDistance;
                    }
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP: {
                // Only a drawing gesture is finalized here; a pinch ends without touching strokes
                // or history.
                if (TOUCH_ACTION_DRAW == this.touchAction) {
                    // 绘制结束
                    if (currentStrokeInImage && currentStroke != null) {
                        boolean valid = false;
                        // A color pick becomes a mask stroke: the native call receives the picked
                        // RGB with 30.0f and white with 1.0f, the mask is dilated with 15, and the
                        // stroke counts as valid only if its PNG is written, so restoreState can
                        // reload it.
                        if (STROKE_TYPE_COLOR == currentStroke.type && pickedColor != Color.TRANSPARENT) {
                            Bitmap maskBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            NativeImageUtils.generateMaskByColor(showBitmap, maskBitmap,
                                    Color.red(pickedColor), Color.green(pickedColor), Color.blue(pickedColor), 30.0f,
                                    255, 255, 255, 1.0f);
                            NativeImageUtils.dilateBitmap(maskBitmap, maskBitmap, 15);
                            String filePath = recordsPath + UUID.randomUUID().toString() + ".png";
                            if (NativeImageUtils.writeBitmap(maskBitmap, filePath)) {
                                currentStroke.maskBitmap = maskBitmap;
                                currentStroke.maskPath = filePath;
                                scribbleBitmap = renderMaskBitmap(MASK_COLOR);
                                valid = true;
                            }
                        } else if (STROKE_TYPE_PERSON_SELECT == currentStroke.type
                                || STROKE_TYPE_TEXT_SELECT == currentStroke.type
                                || STROKE_TYPE_ITEM_SELECT == currentStroke.type) {
                            // 移除笔迹，后续会重新绘制
                            strokeList.remove(currentStroke);
                            // The finger's raw points are not kept; a selection is represented by
                            // the stroke that addSegmentStroke creates.
                            List<Segment> segments = null;
                            if (STROKE_TYPE_PERSON_SELECT == currentStroke.type) {
                                segments = personSegments;
                            } else if (STROKE_TYPE_TEXT_SELECT == currentStroke.type) {
                                segments = textSegments;
                            } else if (STROKE_TYPE_ITEM_SELECT == currentStroke.type) {
                                segments = itemSegments;
                            }

                            if (segments != null && !segments.isEmpty()) {
                                for (Segment item : segments) {
                                    // A segment is hit when the tap's pixel in its mask is exactly
                                    // opaque white, or when the tap lies in an icon-sized
                                    // rectangle centered on its bounds in showBitmap coordinates;
                                    // the break below means only the first hit segment is handled.
                                    if (item.maskBitmap != null && imagePoint[0] >= 0 && imagePoint[0] < item.maskBitmap.getWidth()
                                            && imagePoint[1] >= 0 && imagePoint[1] < item.maskBitmap.getHeight()) {
                                        // 生成笔刷绘制两个区域内都可以触发选中和取消选中
                                        int mask = item.maskBitmap.getPixel((int) (imagePoint[0]), (int) (imagePoint[1]));
                                        RectF brushRectF = new RectF();
                                        // Integer division halves the icon size, so a 48 px icon
                                        // gives an offset of 24.
                                        brushRectF.left = item.bounds.centerX() - brushBitmap.getWidth() / 2;
                                        brushRectF.top = item.bounds.centerY() - brushBitmap.getHeight() / 2;
                                        brushRectF.right = brushRectF.left + brushBitmap.getWidth();
                                        brushRectF.bottom = brushRectF.top + brushBitmap.getHeight();
                                        if (Color.WHITE == mask || brushRectF.contains(imagePoint[0], imagePoint[1])) {
                                            // add 属于当前绘制item
                                            if (isSegmentUncovered(item)) {
                                                // A selected segment whose stroke no later clear
                                                // stroke touches is deselected; otherwise it is
                                                // selected, or its stroke is moved above the clear
                                                // strokes.
                                                if (removeSegmentStroke(item)) {
                                                    // 需要重新绘制
                                                    scribbleBitmap = renderMaskBitmap(MASK_COLOR);
                                                    valid = true;
                                                }
                                            } else {
                                                if (addSegmentStroke(currentStroke.type, item)) {
                                                    // 需要重新绘制
                                                    scribbleBitmap = renderMaskBitmap(MASK_COLOR);
                                                    valid = true;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Rect, path and clear strokes that touched the image are always kept
                            // and recorded.
                            valid = true;
                        }

                        if (valid) {
                            // Same snapshot as in commitScribble: cloned strokes plus a copy of
                            // the inpainted ids.
                            HistoryState state = new HistoryState();
                            state.imagePath = currentImagePath;
                            state.inpaintedIds = new ArrayList<>(inpaintedSegmentIds);
                            state.strokes = new ArrayList<>();
                            for (Stroke stroke : strokeList) {
                                state.strokes.add(stroke.clone());
                            }
                            this.historyStates.add(state);
                            this.redoStates.clear();

                            if (inpaintListener != null) {
                                inpaintListener.onUndoAvailableChanged(historyStates.size() > 1);
                                inpaintListener.onRedoAvailableChanged(!redoStates.isEmpty());
                            }
                        }
                    } else {
                        // A stroke that never entered the image is dropped without a history
                        // entry.
                        strokeList.remove(currentStroke);
                    }
                }

                // Resets for the next gesture; setting NONE also keeps a pending onScribbleDelay
                // from turning the lens on.
                this.touchAction = TOUCH_ACTION_NONE;
                pickedColor = Color.TRANSPARENT;
                currentStroke = null;
                currentStrokeInImage = false;
                showPreview = false;

                invalidate();
                break;
            }
            default:
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * Draws strokeList in list order onto a transparent showBitmap-sized canvas in black. The
     * native setSolidColor then receives the overlay RGB and its alpha as a fraction, e.g. 0x80
     * gives 128 / 255 = 0.502. Order matters because clear strokes only erase what was drawn
     * before them; with no showBitmap or no strokes the result is null.
     */
    private Bitmap renderMaskBitmap(int maskColor) {
        if (showBitmap == null || strokeList == null || strokeList.isEmpty()) {
            return null;
        }
        // 1.绘制mask
        Bitmap maskBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        canvas.save();
        for (Stroke stroke : strokeList) {
            if (stroke == null) {
                continue;
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.BLACK);
            // A rectangle uses only the first and last points, taking min and max so any drag
            // direction works; (300, 40) to (100, 200) fills 100,40 to 300,200.
            if (STROKE_TYPE_RECT == stroke.type) {
                paint.setStyle(Paint.Style.FILL);
                if (stroke.points != null && stroke.points.size() >= 2) {
                    PointF startPoint = stroke.points.get(0);
                    PointF endPoint = stroke.points.get(stroke.points.size() - 1);
                    canvas.drawRect(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
                            Math.max(startPoint.x, endPoint.x), Math.max(startPoint.y, endPoint.y), paint);
                }
            } else if (STROKE_TYPE_PATH == stroke.type || STROKE_TYPE_CLEAR == stroke.type) {
                if (stroke.points != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setPathEffect(new CornerPathEffect(DensityUtil.dp2px(1.0f)));
                    paint.setStrokeWidth(stroke.size);
                    // DST_IN with a zero-alpha color multiplies the covered destination by 0,
                    // which erases earlier strokes along the path and leaves the rest.
                    if (STROKE_TYPE_CLEAR == stroke.type) {
                        paint.setColor(ColorUtils.parseColor("#00000000"));
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    }
                    if (stroke.points.size() > 1) {
                        // 采用二次贝塞尔曲线，处理一下平滑
                        Path path = new Path();
                        // Each earlier point acts as a control point and the curve runs to the
                        // midpoint of it and the next point; for p0, p1, p2 the path goes p0,
                        // mid(p0,p1), mid(p1,p2), ending at the last midpoint rather than at p2.
                        for (int i = 0; i < stroke.points.size(); i++) {
                            PointF point = stroke.points.get(i);
                            if (i == 0) {
                                path.moveTo(point.x, point.y);
                            } else {
                                PointF lastPoint = stroke.points.get(i - 1);
                                path.quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2, (point.y + lastPoint.y) / 2);
                            }
                        }
                        canvas.drawPath(path, paint);
                    } else if (1 == stroke.points.size()) {
                        // A single point is drawn with the round cap, giving a dot as wide as the
                        // stroke.
                        canvas.drawPoint(stroke.points.get(0).x, stroke.points.get(0).y, paint);
                    }
                }
            } else if (STROKE_TYPE_COLOR == stroke.type
                    || STROKE_TYPE_PERSON_SELECT == stroke.type
                    || STROKE_TYPE_TEXT_SELECT == stroke.type
                    || STROKE_TYPE_ITEM_SELECT == stroke.type) {
                // Mask strokes draw their stored mask at the origin; both are showBitmap-sized, so
                // no scaling is needed. A stroke whose mask was not reloaded draws nothing.
                paint.setFilterBitmap(true);
                if (stroke.maskBitmap != null) {
                    canvas.drawBitmap(stroke.maskBitmap, 0, 0, paint);
                }
            }
        }
        canvas.restore();
        // 2.绿幕+mask生成遮罩bitmap
        NativeImageUtils.setSolidColor(maskBitmap, maskBitmap, Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor),
                Color.alpha(maskColor) / 255.0f);
        return maskBitmap;
    }

    /**
     * Inverts imageMatrix to turn view coordinates into showBitmap coordinates; without a matrix
     * the point comes back unchanged.
     */
    private float[] mapToImage(float x, float y) {
        float[] xy = new float[]{x, y};
        if (imageMatrix != null) {
            Matrix inverseMatrix = new Matrix();
            imageMatrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(xy);
        }
        return xy;
    }

    /**
     * Draws the magnifier in a top corner: a white ring, the image and overlay around the last
     * stroke point magnified, crosshairs, a brush-size disc for path and clear strokes, and a
     * pickedColor swatch for color picks.
     */
    private void drawPreview(Canvas canvas) {
        if (currentStroke == null || currentStroke.points == null || currentStroke.points.isEmpty()) {
            return;
        }
        float scale = 1.0f;
        if (imageMatrix != null) {
            float[] value = MatrixUtils.getTranslateAndScale(imageMatrix);
            scale = value[2];
        }
        // With a canvas 1080 wide the radius is 144 and the disc cap is 57.6. Thickness 30 at zoom
        // 3 gives 90, above the cap, so the disc shrinks to 57.6 and magnification becomes 115.2 /
        // 90 = 1.28 instead of 2.
        float radius = canvas.getWidth() / PREVIEW_RADIUS_RATIO;
        float magnifyScale = PREVIEW_ZOOM;
        float brushRadius = scribbleThickness * scale;
        if (brushRadius > radius * 0.4f) {
            // 笔触绘制范围过大，此时缩放倍数失效，按照笔触进行放大缩小
            brushRadius = radius * 0.4f;
            magnifyScale = brushRadius * 2 / (scribbleThickness * scale);
        }
        float margin = DensityUtil.dp2px(3.0f);
        // 预览块在左边还是右边
        float originX = margin;
        // 取色框位置
        float colorRectF = originX + radius * 1.8f;
        float colorRectTop = margin + radius * 0.05f;
        // When the finger is inside the left lens's square, with x and y up to margin + 2 * radius
        // in view pixels, the lens moves to the right edge so the finger does not cover it.
        if (lastTouchX <= originX + radius * 2f && lastTouchY <= margin + radius * 2f) {
            originX = canvas.getWidth() - margin - radius * 2f;
            // 预览块放右边时，取色框也要放过去
            colorRectF = originX - radius * 0.2f;
        }
        Path path = new Path();
        path.addCircle(originX + radius, margin + radius, radius, Path.Direction.CCW);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(4.0f));
        canvas.drawPath(path, paint);

        float magnifyOffsetX = originX + radius;
        float magnifyOffsetY = radius + margin;
        PointF lastPoint = currentStroke.points.get(currentStroke.points.size() - 1);
        canvas.save();
        canvas.clipPath(path);
        // Translating and then scaling puts the last point, scaled by zoom times magnification, at
        // the lens center, while clipPath keeps drawing inside the circle.
        canvas.translate(magnifyOffsetX - lastPoint.x * scale * magnifyScale
                , magnifyOffsetY - lastPoint.y * scale * magnifyScale);
        canvas.scale(scale * magnifyScale, scale * magnifyScale);
        // 绘制图片
        if (showBitmap != null) {
            canvas.drawBitmap(showBitmap, 0, 0, null);
        }
        // 绘制笔迹
        if (scribbleBitmap != null) {
            canvas.drawBitmap(scribbleBitmap, 0, 0, null);
        }
        canvas.restore();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dp2px(1.0f));
        // 绘制横线
        canvas.drawLine(magnifyOffsetX - radius, magnifyOffsetY, magnifyOffsetX + radius, magnifyOffsetY, paint);
        // 绘制竖线
        canvas.drawLine(magnifyOffsetX, magnifyOffsetY - radius, magnifyOffsetX, magnifyOffsetY + radius, paint);
        if (STROKE_TYPE_RECT != currentStroke.type && STROKE_TYPE_COLOR != currentStroke.type) {
            // 绘制圆
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(magnifyOffsetX, magnifyOffsetY, brushRadius, paint);
        }

        // 绘制取色框
        if (STROKE_TYPE_COLOR == currentStroke.type && pickedColor != Color.TRANSPARENT) {
            // The swatch radius is a fifth of the lens radius; it straddles the lens's right edge
            // when the lens is on the left, and its left edge when the lens is on the right.
            float colorRectRadius = radius * 0.2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pickedColor);
            canvas.drawCircle(colorRectF + colorRectRadius, colorRectTop + colorRectRadius, colorRectRadius, paint);
        }
    }

    /**
     * Runs from the delayed post set at ACTION_DOWN and turns the lens on only if a drawing
     * gesture is still active.
     */
    private void onScribbleDelay() {
        if (TOUCH_ACTION_DRAW == touchAction) {
            showPreview = true;
        }

        invalidate();
    }

    /**
     * Resets zoom and pan to scale 1 with the fit-sized showBitmap centered; 1080x1500 in a
     * 1080x1920 view gets translation (0, 210).
     */
    public void centerImage() {
        if (showBitmap == null) {
            return;
        }

        if (imageMatrix == null) {
            imageMatrix = new Matrix();
        }

        imageMatrix.reset();
        imageMatrix.postTranslate((getWidth() - showBitmap.getWidth()) / 2.0f, (getHeight() - showBitmap.getHeight()) / 2.0f);

        invalidate();
    }

    /**
     * Makes a history state current. The stroke list is rebuilt from the state's strokes, and
     * their masks are decoded from PNG because clones carry none. The overlay is then re-rendered,
     * the image is reloaded and refitted only when its path differs, and the inpainted ids are
     * copied.
     */
    private void restoreState(HistoryState state) {
        // A new list, so later reordering leaves the state's own list intact; the Stroke objects
        // themselves are shared with the state.
        strokeList = new ArrayList<>();
        strokeList.addAll(state.strokes);
        for (Stroke stroke : strokeList) {
            if (STROKE_TYPE_COLOR == stroke.type
                    || STROKE_TYPE_PERSON_SELECT == stroke.type
                    || STROKE_TYPE_TEXT_SELECT == stroke.type
                    || STROKE_TYPE_ITEM_SELECT == stroke.type) {
                if (!TextUtils.isEmpty(stroke.maskPath)) {
                    stroke.maskBitmap = BitmapFactory.decodeFile(stroke.maskPath);
                }
            }
        }

        scribbleBitmap = renderMaskBitmap(MASK_COLOR);

        if (!TextUtils.isEmpty(state.imagePath)) {
            if (!TextUtils.equals(state.imagePath, currentImagePath)) {
                inpaintedBitmap = BitmapFactory.decodeFile(state.imagePath);
                currentImagePath = state.imagePath;
                float scale = Math.min((float) getWidth() / inpaintedBitmap.getWidth(), (float) getHeight() / inpaintedBitmap.getHeight());
                if (scale > 0) {
                    showBitmap = BitmapUtils.scaleBitmap(inpaintedBitmap, scale, scale);
                }
            }
        }

        inpaintedSegmentIds = new ArrayList<>();
        if (state.inpaintedIds != null) {
            inpaintedSegmentIds.addAll(state.inpaintedIds);
        }

        invalidate();
    }

    public List<String> getInpaintedSegmentList() {
        return inpaintedSegmentIds;
    }

    /**
     * Adds or raises the stroke that selects a segment and reports whether strokeList changed;
     * only the three select types are accepted and inpainted segments are refused.
     */
    public boolean addSegmentStroke(int operateType, Segment segment) {
        if (segment == null) {
            return false;
        }

        if (!(STROKE_TYPE_PERSON_SELECT == operateType
                || STROKE_TYPE_ITEM_SELECT == operateType
                || STROKE_TYPE_TEXT_SELECT == operateType)) {
            return false;
        }

        if (inpaintedSegmentIds.contains(segment.id)) {
            // 已经擦除的实例，不允许重复操作
            return false;
        }

        // An existing stroke moves to the top only when a stroke without a segment id, such as a
        // clear stroke, lies above it, which lets renderMaskBitmap show its full mask again. [seg,
        // clear] becomes [clear, seg], while [seg] or [seg, otherSeg] stay as they are and return
        // false.
        int currentIndex = -1;
        for (int i = 0; i < strokeList.size(); i++) {
            if (TextUtils.equals(strokeList.get(i).segmentId, segment.id)) {
                currentIndex = i;
                break;
            }
        }

        if (-1 != currentIndex) {
            // 该item已经有笔迹了
            if (currentIndex == strokeList.size() - 1) {
                // 已在最顶层，无需操作
                return false;
            }

            boolean operable = false;
            // 后续笔迹中存在未关联实例的笔迹时可操作
            for (int i = currentIndex + 1; i < strokeList.size(); i++) {
                if (TextUtils.isEmpty(strokeList.get(i).segmentId)) {
                    operable = true;
                    break;
                }
            }
            if (operable) {
                // 将当前笔迹移至最顶层
                strokeList.add(strokeList.remove(currentIndex));
                return true;
            } else {
                return false;
            }
        }
        Stroke stroke = new Stroke();
        stroke.type = operateType;
        stroke.segmentId = segment.id;
        Bitmap bitmap = Bitmap.createBitmap(segment.maskBitmap);
        if (STROKE_TYPE_PERSON_SELECT == operateType
                || STROKE_TYPE_ITEM_SELECT == operateType) {
            // 挖空偏小，像素上需要有一些放大
            int radius = (int) (Math.sqrt(segment.bounds.width() * segment.bounds.height()) * 0.02);
            radius = Math.max(radius, 1);
            NativeImageUtils.dilateBitmap(bitmap, bitmap, radius);
        }
        String path = recordsPath + UUID.randomUUID().toString() + ".png";
        // The mask is attached only if the PNG is written, while the stroke is added and true
        // returned either way.
        if (NativeImageUtils.writeBitmap(bitmap, path)) {
            stroke.maskBitmap = bitmap;
            stroke.maskPath = path;
        }
        strokeList.add(stroke);
        return true;
    }

    /**
     * Removes the first stroke tied to the segment, which deselects it; returns false when there
     * is none.
     */
    public boolean removeSegmentStroke(Segment segment) {
        if (segment == null) {
            return false;
        }

        Stroke targetStroke = null;
        for (Stroke item : strokeList) {
            if (TextUtils.equals(item.segmentId, segment.id)) {
                targetStroke = item;
                break;
            }
        }

        if (targetStroke != null) {
            // find item，移除对应笔迹
            strokeList.remove(targetStroke);
            return true;
        }
        return false;
    }

    /**
     * Walks strokeList from the top down to the segment's stroke, collecting clear strokes above
     * it in bottom-to-top order. True when the stroke exists and hasPaintedPixels finds no clear
     * stroke touching its mask, including when there are no clear strokes; false when there is no
     * stroke or a clear stroke touched it.
     */
    public boolean isSegmentUncovered(Segment segment) {
        // item笔迹是否被涂抹面积完全涂抹
        if (segment == null) {
            return false;
        }

        Stroke targetStroke = null;
        List<Stroke> clearStrokes = new ArrayList<>();
        for (int i = strokeList.size() - 1; i >= 0; i--) {
            Stroke stroke = strokeList.get(i);
            if (TextUtils.equals(stroke.segmentId, segment.id)) {
                targetStroke = stroke;
                break;
            }
            if (STROKE_TYPE_CLEAR == stroke.type) {
                clearStrokes.add(0, stroke);
            }
        }

        if (targetStroke != null) {
            // 判断绘制像素是否完全被清除
            return !hasPaintedPixels(targetStroke, clearStrokes);
        }
        return false;
    }

    /**
     * Reports whether any clear-stroke point's square brush area, stroke.size on a side, covers a
     * non-transparent pixel of the segment mask; empty clear lists and missing masks give false.
     */
    private boolean hasPaintedPixels(Stroke itemStroke, List<Stroke> clearStrokes) {
        if (itemStroke == null || itemStroke.maskBitmap == null || clearStrokes == null || clearStrokes.isEmpty()) {
            return false;
        }

        Bitmap paintBitmap = itemStroke.maskBitmap;
        // 可以逐个擦除对比
        boolean paintedPixelExist = false;
        boolean foundPixel;
        for (Stroke stroke : clearStrokes) {
            foundPixel = false;
            for (PointF point : stroke.points) {
                int brushPixelSize = stroke.size * stroke.size;
                int[] paintPixels = new int[brushPixelSize];
                // The square is centered on the point with integer halving, clamped at 0 and
                // clipped at the mask's right and bottom edges; size 30 at (10, 50) gives left 0
                // and top 35.
                int left = Math.max((int) (point.x - stroke.size / 2), 0);
                int top = Math.max((int) (point.y - stroke.size / 2), 0);
                int brushPaintWidth = stroke.size;
                int brushPaintHeight = stroke.size;
                if (stroke.size + left > paintBitmap.getWidth()) {
                    brushPaintWidth = paintBitmap.getWidth() - left;
                }
                if (stroke.size + top > paintBitmap.getHeight()) {
                    brushPaintHeight = paintBitmap.getHeight() - top;
                }

                brushPaintWidth = Math.max(brushPaintWidth, 0);
                brushPaintHeight = Math.max(brushPaintHeight, 0);
                // Pixels are read into a buffer with the stroke size as its row width; slots left
                // unfilled by clipping stay 0, equal to Color.TRANSPARENT, so they never count.
                paintBitmap.getPixels(paintPixels, 0, stroke.size, left, top, brushPaintWidth, brushPaintHeight);
                for (int j = 0; j < brushPixelSize; j++) {
                    if (paintPixels[j] != Color.TRANSPARENT) {
                        foundPixel = true;
                        break;
                    }
                }

                if (foundPixel) {
                    paintedPixelExist = true;
                    break;
                }
            }

            if (foundPixel) {
                // 已经找到有效像素，退出关于当前笔迹元素clear的遍历
                break;
            }
        }

        return paintedPixelExist;
    }

    /**
     * Converts detection results into Segments in showBitmap coordinates using showBitmap width /
     * inpaintedBitmap width; 1080 / 2160 = 0.5 maps box [100, 200, 500, 600] to 50, 100, 250, 300.
     * All contours of a result are filled white into one showBitmap-sized mask, and their points
     * are kept for outline drawing.
     */
    private List<Segment> buildSegments(List<AIInstanceSegmentContent> boxes) {
        List<Segment> segments = new ArrayList<>();
        // 所有的坐标点都是相对与原图的，但是实际操作是针对于showBitmap，所以需要进行一步映射
        float size = (float) showBitmap.getWidth() / inpaintedBitmap.getWidth();
        for (AIInstanceSegmentContent box : boxes) {
            Segment segment = new Segment();
            segment.id = UUID.randomUUID().toString();
            // box is read as left, top, right, bottom; a result without it leaves the segment's
            // bounds null.
            if (box.box != null && !box.box.isEmpty()) {
                segment.bounds = new RectF(box.box.get(0) * size, box.box.get(1) * size,
                        box.box.get(2) * size, box.box.get(3) * size);
            }
            if (box.mask_contours != null && !box.mask_contours.isEmpty()) {
                segment.contours = new ArrayList<>();
                // 在显示尺寸下生成mask绿幕
                segment.maskBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(segment.maskBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setColor(Color.WHITE);
                for (int i = 0; i < box.mask_contours.size(); i++) {
                    List<PointF> points = new ArrayList<>();
                    Path path = new Path();
                    List<List<Float>> tempPoints = box.mask_contours.get(i);
                    for (int j = 0; j < tempPoints.size(); j++) {
                        List<Float> tempPoint = tempPoints.get(j);
                        points.add(new PointF(tempPoint.get(0) * size, tempPoint.get(1) * size));
                        if (j == 0) {
                            path.moveTo(tempPoint.get(0) * size, tempPoint.get(1) * size);
                        } else {
                            path.lineTo(tempPoint.get(0) * size, tempPoint.get(1) * size);
                        }
                    }
                    path.close();
                    canvas.drawPath(path, paint);
                    segment.contours.add(points);
                }
            }
            segments.add(segment);
        }

        return segments;
    }

    /**
     * <h3>构建文本所在区域</h3>
     */
    private List<Segment> buildTextSegments(List<AITextSegmentContent> boxes) {
        List<Segment> segments = new ArrayList<>();
        // 所有的坐标点都是相对与原图的，但是实际操作是针对于showBitmap，所以需要进行一步映射
        float size = (float) showBitmap.getWidth() / inpaintedBitmap.getWidth();
        for (AITextSegmentContent box : boxes) {
            Segment segment = new Segment();
            segment.id = UUID.randomUUID().toString();
            // box_coord is one polygon, so each text segment has a single contour; without it the
            // segment gets no bounds, mask or contours.
            if (box.box_coord != null && !box.box_coord.isEmpty()) {
                // 初始化，遍历顶点后确定
                segment.bounds = new RectF(showBitmap.getWidth(), showBitmap.getHeight(), 0, 0);
                segment.contours = new ArrayList<>();
                // 在显示尺寸下生成mask绿幕
                segment.maskBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(segment.maskBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setColor(Color.WHITE);
                List<PointF> points = new ArrayList<>();
                Path path = new Path();
                for (int i = 0; i < box.box_coord.size(); i++) {
                    List<Float> tempPoint = box.box_coord.get(i);
                    // box_coord是单个多边形的顶点
                    segment.bounds.left = Math.min(segment.bounds.left, tempPoint.get(0) * size);
                    segment.bounds.top = Math.min(segment.bounds.top, tempPoint.get(1) * size);
                    segment.bounds.right = Math.max(segment.bounds.right, tempPoint.get(0) * size);
                    segment.bounds.bottom = Math.max(segment.bounds.bottom, tempPoint.get(1) * size);
                    points.add(new PointF(tempPoint.get(0) * size, tempPoint.get(1) * size));
                    if (i == 0) {
                        path.moveTo(tempPoint.get(0) * size, tempPoint.get(1) * size);
                    } else {
                        path.lineTo(tempPoint.get(0) * size, tempPoint.get(1) * size);
                    }
                }
                path.close();
                canvas.drawPath(path, paint);
                segment.contours.add(points);
            }
            segments.add(segment);
        }

        return segments;
    }

    /**
     * Draws dashed outlines and the brush icon for segments that are neither inpainted nor
     * selected; a segment counts as selected when it has a stroke and no clear stroke above it
     * touches its mask.
     */
    private void drawSegmentOutlines(Canvas canvas, List<Segment> segments) {
        if (segments == null || segments.isEmpty()) {
            return;
        }

        float scale = 1.0f;
        if (imageMatrix != null) {
            float[] value = MatrixUtils.getTranslateAndScale(imageMatrix);
            scale = value[2];
        }
        // "#0CFBAA" 虚线描绘实例轮廓
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.parseColor("#0CFBAA"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(2.0f));
        paint.setPathEffect(new DashPathEffect(new float[]{DensityUtil.dp2px(10.0f), DensityUtil.dp2px(6.0f)}, 0));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (Segment segment : segments) {
            if (inpaintedSegmentIds.contains(segment.id)) {
                continue;
            }
            Stroke targetStroke = null;
            List<Stroke> clearStrokes = new ArrayList<>();
            for (int i = strokeList.size() - 1; i >= 0; i--) {
                Stroke stroke = strokeList.get(i);
                if (TextUtils.equals(stroke.segmentId, segment.id)) {
                    targetStroke = stroke;
                    break;
                }
                if (STROKE_TYPE_CLEAR == stroke.type) {
                    clearStrokes.add(0, stroke);
                }
            }
            // 1.擦除操作后不显示
            // 2.无擦除操作正常显示
            if (targetStroke != null && !hasPaintedPixels(targetStroke, clearStrokes)) {
                continue;
            }

            if (segment.contours == null) {
                continue;
            }
            for (int i = 0; i < segment.contours.size(); i++) {
                Path path = new Path();
                List<PointF> points = segment.contours.get(i);
                for (int j = 0; j < points.size(); j++) {
                    PointF point = points.get(j);
                    if (j == 0) {
                        path.moveTo(point.x, point.y);
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }
                path.close();
                // The path is transformed instead of the canvas, so line width and dash lengths
                // stay the same on screen at any zoom.
                path.transform(imageMatrix);
                canvas.drawPath(path, paint);
            }

            if (brushBitmap != null) {
                // Only the icon's center is mapped into view coordinates; the icon itself is drawn
                // at its own pixel size.
                float[] center = new float[]{segment.bounds.centerX(), segment.bounds.centerY()};
                imageMatrix.mapPoints(center);
                canvas.drawBitmap(brushBitmap, center[0] - brushBitmap.getWidth() / 2.0f, center[1] - brushBitmap.getHeight() / 2.0f, paint);
            }
        }
    }

    /**
     * Receives availability changes after history updates: undo needs two states, redo a non-empty
     * redo stack, and clear two distinct existing image files.
     */
    public interface OnPhotoInpaintListener {
        void onUndoAvailableChanged(boolean available);

        void onClearAvailableChanged(boolean available);

        void onRedoAvailableChanged(boolean available);
    }

    /**
     * Detected region in showBitmap coordinates: the mask is white inside the region on a
     * transparent bitmap, bounds is its box, and contours are the outline polygons.
     */
    public static class Segment {
        public String id;
        public Bitmap maskBitmap;
        public RectF bounds;
        public List<List<PointF>> contours;
    }

    /**
     * One mark on the image: points in showBitmap coordinates for rect and path kinds, a mask
     * bitmap with its PNG path for color and select kinds, size as the stroke width, and segmentId
     * tying a select stroke to its Segment.
     */
    private class Stroke {
        public int type;
        public List<PointF> points;
        public Bitmap maskBitmap;
        public String maskPath;
        public int size;
        public String segmentId;

        @Override
        public Stroke clone() {
            // Points are copied one by one; maskBitmap stays null here and restoreState decodes it
            // again from maskPath.
            Stroke stroke = new Stroke();
            stroke.type = this.type;
            if (this.points != null) {
                stroke.points = new ArrayList<>();
                for (PointF point : points) {
                    stroke.points.add(new PointF(point.x, point.y));
                }
            }
            stroke.maskPath = this.maskPath;
            stroke.size = this.size;
            stroke.segmentId = this.segmentId;
            return stroke;
        }
    }

    /**
     * Snapshot pushed onto history: the image file, cloned strokes and the inpainted ids at that
     * moment.
     */
    private class HistoryState {
        public String imagePath;
        public List<Stroke> strokes;
        public List<String> inpaintedIds;
    }
}
