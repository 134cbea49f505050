/*
 * Shows a painted mark as a view stretched over the element's transform box. updateContentView
 * sizes the MarkView from the transform and contentScale, loads the stroke bitmap once through the
 * manager, then calls refreshContent. For the mosaic or blur style, refreshContent replaces
 * mDisplayBitmap with a pixelated or blurred copy of the background region under the box, cut to
 * the stroke's shape. It does this only when the background view has a render bitmap. In every
 * other case the view draws the stroke bitmap itself.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasBgView;

/**
 * A painted mark. Style "none" shows the stroke bitmap itself; "mosaic" and "blur" show the
 * background under the stroke pixelated or blurred, so they are rebuilt when the background
 * changes (refreshContent).
 */
public class CanvasMarkElement extends CanvasElement {
    /**
     * Loaded once from imageURI. Its alpha is the mask for the effects, and its pixel size sets
     * the size of the effect bitmap.
     */
    private Bitmap mStrokeBitmap = null;
    /**
     * Result of buildEffect. While it is null, onDraw falls back to the stroke bitmap.
     */
    private Bitmap mDisplayBitmap = null;

    public CanvasMarkElement(Context context, CanvasEditManager manager) {
        super(context, manager);
    }

    @Override
    public int getElementType() {
        return 4;
    }

    private CanvasMarkContent mark() {
        return (CanvasMarkContent) mContentData;
    }

    private class MarkView extends View {
        /**
         * Box size in view pixels, written by updateContentView before requestLayout. onMeasure
         * rounds up, so a width of 100.2 measures as 101.
         */
        float boxWidth = 0;
        float boxHeight = 0;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        MarkView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension((int) Math.ceil(boxWidth), (int) Math.ceil(boxHeight));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bitmap = mDisplayBitmap != null ? mDisplayBitmap : mStrokeBitmap;
            if (bitmap != null) {
                // A null source rect takes the whole bitmap, so a bitmap of any pixel size is
                // stretched to fill the box.
                canvas.drawBitmap(bitmap, null, new RectF(0, 0, boxWidth, boxHeight), paint);
            }
        }
    }

    @Override
    protected View createContentView() {
        return new MarkView(mContext);
    }

    @Override
    protected void updateContentView() {
        if (mEditView == null || !(mEditView.getContentView() instanceof MarkView)) {
            return;
        }
        MarkView view = (MarkView) mEditView.getContentView();
        float cs = contentScale();
        CanvasTransform t = mark().transform;
        view.boxWidth = t.width * t.scaleX * cs;
        view.boxHeight = t.height * t.scaleY * cs;
        view.requestLayout();
        // Only the first call loads. Later calls reuse the cached stroke bitmap even if imageURI
        // has changed since.
        if (mStrokeBitmap == null) {
            mEditManager.loadBitmap(mark().imageURI, bitmap -> {
                mStrokeBitmap = bitmap;
                refreshContent();
            });
        } else {
            refreshContent();
        }
    }

    /**
     * Rebuilds the shown bitmap from the stroke and, for mosaic and blur, the background.
     */
    public void refreshContent() {
        // Cleared first, so several cases leave the view drawing the raw stroke: a style other
        // than mosaic or blur, no stroke yet, no background render bitmap, or a box that misses
        // the background.
        mDisplayBitmap = null;
        CanvasMarkContent content = mark();
        if (mStrokeBitmap != null && content != null && ("mosaic".equals(content.style) || "blur".equals(content.style))) {
            CanvasBgView bg = mEditManager.getBackgroundView();
            Bitmap background = bg == null ? null : bg.getRenderBitmap();
            if (background != null) {
                mDisplayBitmap = buildEffect(background, "mosaic".equals(content.style));
            }
        }
        if (mEditView != null && mEditView.getContentView() != null) {
            mEditView.getContentView().invalidate();
        }
    }

    /**
     * Crops the background under the box, in background pixels. It shrinks that crop by a block
     * factor, draws it back up into the matching part of a stroke-sized bitmap, then keeps only
     * the pixels the stroke covers.
     */
    private Bitmap buildEffect(Bitmap background, boolean mosaic) {
        float cs = contentScale();
        CanvasTransform t = mark().transform;
        int w = mStrokeBitmap.getWidth();
        int h = mStrokeBitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The box in background pixels. For example, left 10, top 20, width 50 × scaleX 1, height
        // 40 × scaleY 1 and contentScale 2 give (20, 40, 120, 120).
        Rect src = new Rect(Math.round(t.left * cs), Math.round(t.top * cs),
                Math.round((t.left + t.width * t.scaleX) * cs), Math.round((t.top + t.height * t.scaleY) * cs));
        Rect full = new Rect(src);
        // intersect clips src to the background and returns false when they do not overlap. The
        // null result then leaves refreshContent showing the raw stroke.
        if (!src.intersect(0, 0, background.getWidth(), background.getHeight())) {
            return null;
        }
        Bitmap region = Bitmap.createBitmap(background, src.left, src.top, src.width(), src.height());
        // Places the clipped part where it lies within the full box, scaled to the stroke size
        // with integer division. For example, a full box 0..200 wide clipped to 50..200 with w =
        // 100 gives left 25 and right 100.
        Rect dst = new Rect((src.left - full.left) * w / full.width(), (src.top - full.top) * h / full.height(),
                (src.right - full.left) * w / full.width(), (src.bottom - full.top) * h / full.height());
        // A larger block gives coarser output. With w = 600 and h = 300, mosaic uses a block of
        // 600 / 30 = 20 and blur uses 600 / 60 = 10. The floors of 4 and 2 apply to small strokes.
        int block = mosaic ? Math.max(4, Math.max(w, h) / 30) : Math.max(2, Math.max(w, h) / 60);
        // The size is at least 1 px on each side. Filtering is on only for blur, so the mosaic
        // keeps hard square blocks when the unfiltered paint scales it back up.
        Bitmap small = Bitmap.createScaledBitmap(region, Math.max(1, dst.width() / block), Math.max(1, dst.height() / block), !mosaic);
        Paint paint = new Paint();
        paint.setFilterBitmap(!mosaic);
        canvas.drawBitmap(small, null, dst, paint);
        Paint maskPaint = new Paint();
        // DST_IN keeps what is already drawn only where the stroke bitmap has alpha, scaling it by
        // that alpha. The stroke is drawn at 0,0 at its own size, which matches the output bitmap.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mStrokeBitmap, 0, 0, maskPaint);
        return out;
    }
}
