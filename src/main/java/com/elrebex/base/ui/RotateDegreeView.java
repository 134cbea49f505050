/*
 * Implements a horizontal drag dial: a bar bitmap slides left and right under a fixed pointer
 * bitmap and snaps to whole steps. onTouchEvent turns finger movement into a snapped pixel offset
 * and a step number, onDraw shifts the bar by that offset, and the RotateDegreeListener hears when
 * a drag starts, when the step changes and when the drag ends.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class RotateDegreeView extends View {
    private Bitmap barBitmap = null;
    private Bitmap pointerBitmap = null;
    /**
     * Offset at finger-down; moves are measured from here, so a new drag continues from the bar's
     * current position.
     */
    private int touchStartOffset = 0;
    /**
     * Current horizontal shift of the bar in pixels; each move sets it to a multiple of 21 within
     * -1890..1890.
     */
    private int offset = 0;
    private float touchDownX = 0.0f;
    /**
     * Step before the latest move, used only to detect a change.
     */
    private int lastStep = 0;
    private int step = 0;
    private RotateDegreeListener listener = null;

    private Paint paint = null;

    public RotateDegreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateDegreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the bitmaps at their resource pixel size without density scaling,
        // so the sizes used in onDraw are the file's own.
        options.inScaled = false;
        barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_degree_bar, options);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_degree_pointer, options);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barBitmap != null) {
            Matrix matrix = new Matrix();
            // Centres the bar, nudges it 2dp left and 6dp up, then the second translate applies
            // the drag offset horizontally.
            matrix.postTranslate((canvas.getWidth() - barBitmap.getWidth()) / 2f - DensityUtil.dp2px(2), (canvas.getHeight() - barBitmap.getHeight()) / 2f - DensityUtil.dp2px(6));
            matrix.postTranslate(offset, 0);
            canvas.drawBitmap(barBitmap, matrix, paint);
        }

        if (pointerBitmap != null) {
            // The pointer stays fixed: centred horizontally with its bottom 8dp above the view's
            // bottom, unaffected by offset.
            canvas.drawBitmap(pointerBitmap, (canvas.getWidth() - pointerBitmap.getWidth()) / 2f, canvas.getHeight() - pointerBitmap.getHeight() - DensityUtil.dp2px(8), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchAction = event.getActionMasked();
        float x = event.getX(event.getActionIndex());
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = x;
                touchStartOffset = offset;
                if (listener != null) {
                    listener.onScrollStart();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Moves under 21 px from the down point are ignored, so small jitter does not
                // shift the bar; distance is measured from the down point, not the last event.
                if (Math.abs(x - touchDownX) < (21)) {
                    break;
                }

                //计算出正确的位移
                offset = Math.round(touchStartOffset + (x - touchDownX));
                // Snaps to the nearest multiple of 21: from offset 0, a 50 px drag right gives 50
                // / 21 = 2.38, rounded to 2, so offset 42.
                offset = Math.round(offset / 21f) * 21;

                // ±1890 is ±90 steps of 21.
                if (offset < -(1890)) {
                    offset = -1890;
                } else if (offset > (1890)) {
                    offset = 1890;
                }

                lastStep = step;
                // The sign flips, so dragging right gives negative steps: offset 42 becomes step
                // -2; the range is -90 to 90.
                step = -offset / 21;
                // Moves that snap to the same step fire no callback.
                if (listener != null && step != lastStep) {
                    listener.onDegreeChanged(step);
                }
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like up so a cancelled gesture still ends with onScrollEnd.
            case MotionEvent.ACTION_CANCEL: {
                if (listener != null) {
                    listener.onScrollEnd();
                }
            }
            break;
        }
        // Returning true for every event, including down, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public void setListener(RotateDegreeListener listener) {
        this.listener = listener;
    }

    public interface RotateDegreeListener {
        void onDegreeChanged(int step);

        void onScrollStart();

        void onScrollEnd();
    }
}
