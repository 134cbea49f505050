/*
 * Draws two bitmaps as one before-and-after image split by a vertical divider. Both bitmaps are
 * scaled after layout to fit the view and are centred; left of the divider shows bitmap, right of
 * it shows the matching right-hand part of the compare bitmap. comparePercent, from 0 to 1, is the
 * share of the width given to the compare bitmap, set either through setComparePercent, optionally
 * animated, or by dragging the cursor. Touch points are mapped into scaled-image coordinates
 * before hit testing.
 */
package com.elrebex.base.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;

public class PhotoCompareView extends View
{
    /**
     * Originals as given; only their scaled copies are drawn.
     */
    private Bitmap bitmap = null;
    private Bitmap compareBitmap = null;

    // 经过缩放处理后的Bitmap，可以直接绘制在View中
    private Bitmap scaledBitmap = null;
    /**
     * Scaled to exactly the size of scaledBitmap, so the two parts line up pixel for pixel.
     */
    private Bitmap scaledCompareBitmap = null;

    private Bitmap cursorBitmap = null;

    private Bitmap leftLabel;
    private Bitmap rightLabel;

    private Paint paint = null;

    /**
     * Last animation started by setComparePercent; touches are ignored while it runs.
     */
    private ValueAnimator percentAnimator = null;

    /**
     * Fraction of the width showing the compare bitmap: 0 shows only bitmap, 1 only the compare
     * bitmap, with the divider at width * (1 - comparePercent).
     */
    private float comparePercent = 0;

    /**
     * True only while a gesture that began on the cursor is in progress.
     */
    private boolean dragging = false;

    public PhotoCompareView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Filtering and anti-aliasing smooth the scaled and clipped bitmaps; the cursor image is
     * decoded once here.
     */
    public PhotoCompareView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compare_cursor);
    }

    /**
     * Labels are drawn only once a compare bitmap has been scaled.
     */
    public void setLabelBitmaps(Bitmap leftLabel, Bitmap rightLabel)
    {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        invalidate();
    }

    /**
     * Clamps percent to 0..1 and cancels any running animation first, so only one animator updates
     * comparePercent. When smooth, the duration is 1000 ms per full width, so moving from 0.2 to
     * 0.7 takes 500 ms; otherwise the value is set and redrawn at once.
     */
    public void setComparePercent(float percent, boolean smooth)
    {
        // 0 ~ 1
        if(percent < 0)
        {
            percent = 0;
        }
        else if(percent > 1)
        {
            percent = 1;
        }

        if(percentAnimator != null)
        {
            percentAnimator.cancel();
        }

        if(smooth)
        {
            percentAnimator = ValueAnimator.ofFloat(comparePercent, percent);
            percentAnimator.setDuration((int)(Math.abs(comparePercent - percent) * 1000));
            percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    comparePercent = (float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            percentAnimator.start();
        }
        else
        {
            comparePercent = percent;
            invalidate();
        }
    }

    public float getComparePercent()
    {
        return comparePercent;
    }

    /**
     * Returns the unscaled original.
     */
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public Bitmap getCompareBitmap()
    {
        return compareBitmap;
    }

    /**
     * Converts a view point into scaledBitmap coordinates by undoing the centring offset; the
     * matrix holds only a translation, so this subtracts it. For a 1080 wide view and a 1000 wide
     * image the offset is 40, so a touch at x 540 maps to 500. Before scaling the point is
     * returned unchanged.
     */
    private float[] mapTouchPoint(float x, float y)
    {
        float[] points = new float[]{x, y};
        if(scaledBitmap != null)
        {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postTranslate((getWidth() - scaledBitmap.getWidth()) / 2f, (getHeight() - scaledBitmap.getHeight()) / 2f);
            Matrix inverseMatrix = new Matrix();
            scaleMatrix.invert(inverseMatrix);

            // 逆矩阵将触摸点转换到缩放后图片的坐标中
            inverseMatrix.mapPoints(points);
        }

        return points;
    }

    /**
     * Returns true on every path so the view keeps receiving the whole gesture, and ignores
     * touches until both scaled images and the cursor exist, or while an animation runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(scaledBitmap == null || scaledCompareBitmap == null)
        {
            return true;
        }

        if(cursorBitmap == null)
        {
            return true;
        }

        if(percentAnimator != null && percentAnimator.isRunning())
        {
            return true;
        }

        int action = event.getActionMasked();
        // Coordinates come from the pointer that triggered the action.
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);
        float[] points = mapTouchPoint(x, y);

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Hit area is the cursor's width centred on the divider, over the full image
                // height. With a 1000 wide image, comparePercent 0.3 and a 60 wide cursor, the
                // divider is at 700 and the area spans 670 to 730.
                RectF cursorRect = new RectF((scaledBitmap.getWidth() * (1 - comparePercent)) - (cursorBitmap.getWidth() / 2f), 0,
                        (scaledBitmap.getWidth() * (1 - comparePercent)) + (cursorBitmap.getWidth() / 2f), scaledBitmap.getHeight());
                dragging = cursorRect.contains(points[0], points[1]);
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                if(dragging)
                {
                    // The finger's x places the divider directly: x 250 on a 1000 wide image gives
                    // 1 - 0.25 = 0.75, and points outside the image are clamped by
                    // setComparePercent.
                    setComparePercent((1 - (points[0] / (float)scaledBitmap.getWidth())), false);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                dragging = false;
            }
            break;
        }

        return true;
    }

    /**
     * 需要在Post中执行，确保可以拿到View宽高
     */
    private void scaleBitmaps()
    {
        // Uses the smaller axis ratio so the whole image fits: a 2000 x 3000 bitmap in a 1080 x
        // 1920 view gives min(0.54, 0.64) = 0.54 and a 1080 x 1620 result. A zero factor, from a
        // view not yet laid out, skips scaling. The compare bitmap is stretched to the same size
        // whatever its aspect ratio.
        float factor = Math.min((float)getWidth() / bitmap.getWidth(), (float)getHeight() / bitmap.getHeight());
        if(factor > 0)
        {
            scaledBitmap = BitmapUtils.scaleBitmap(bitmap, factor, factor);
            if(compareBitmap != null)
            {
                scaledCompareBitmap = Bitmap.createScaledBitmap(compareBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), true);
            }
            invalidate();
        }
    }

    /**
     * Needs bitmap; a compare bitmap set first is scaled later when bitmap arrives, since each
     * scale pass also rescales the compare bitmap.
     */
    private void scheduleScale()
    {
        if(bitmap == null)
        {
            return;
        }

        post(() -> scaleBitmaps());
    }

    /**
     * Null is ignored, keeping the current image.
     */
    public void setBitmap(Bitmap bitmap)
    {
        if(bitmap == null)
        {
            return;
        }

        this.bitmap = bitmap;

        // 在post中进行缩放计算，以确保使用View的实际尺寸
        scheduleScale();
    }

    public void setCompareBitmap(Bitmap compareBitmap)
    {
        if(compareBitmap == null)
        {
            return;
        }

        this.compareBitmap = compareBitmap;

        // 在post中进行缩放计算，以确保使用View的实际尺寸
        scheduleScale();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until the first scale pass has run.
        if(bitmap == null || scaledBitmap == null)
        {
            return;
        }

        // 1. 绘制左侧图片
        int leftWidth = (int)(scaledBitmap.getWidth() * (1 - comparePercent));
        // Left width is truncated to whole pixels; at comparePercent 1 it is 0 and the left part
        // is skipped, since createBitmap rejects a zero width.
        if(leftWidth > 0)
        {
            // 先裁剪，然后绘制
            Bitmap leftBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, leftWidth, scaledBitmap.getHeight());
            // Both parts share the centring offset so together they form one image.
            float x = (getWidth() - scaledBitmap.getWidth()) / 2f;
            float y = (getHeight() - scaledBitmap.getHeight()) / 2f;
            canvas.drawBitmap(leftBitmap, x, y, paint);
        }

        if(scaledCompareBitmap != null)
        {
            // 2. 绘制右边图片
            float scaledBitmapX = (getWidth() - scaledBitmap.getWidth()) / 2f;
            // The right part starts where the left part ends, which is also where the divider and
            // cursor are drawn.
            float rightX = scaledBitmapX + leftWidth;
            float rightY = (getHeight() - scaledBitmap.getHeight()) / 2f;

            // Takes the rightmost rightWidth columns of the compare bitmap, so each pixel appears
            // where it would in the full image.
            int rightWidth = (int)(scaledCompareBitmap.getWidth() * comparePercent);
            if(rightWidth > 0)
            {
                Bitmap rightBitmap = Bitmap.createBitmap(scaledCompareBitmap, scaledCompareBitmap.getWidth() - rightWidth, 0, rightWidth, scaledCompareBitmap.getHeight());
                canvas.drawBitmap(rightBitmap, rightX, rightY, paint);
            }

            // 3. 绘制分割线
            Paint splitLinePaint = new Paint();
            splitLinePaint.setColor(Color.WHITE);
            splitLinePaint.setStrokeWidth(DensityUtil.dp2px(2));
            // The divider is 2dp wide and spans the full image height.
            canvas.drawLine(rightX, rightY, rightX, rightY + scaledBitmap.getHeight(), splitLinePaint);

            // 4. 绘制光标
            if(cursorBitmap != null)
            {
                // Cursor is centred on the divider, halfway down the image, matching the hit area
                // used in onTouchEvent.
                canvas.drawBitmap(cursorBitmap, rightX - (cursorBitmap.getWidth() / 2f), rightY + (scaledBitmap.getHeight() / 2f) - (cursorBitmap.getHeight() / 2f), paint);
            }

            // 5. 绘制左下、右下角标签
            float labelPadding = DensityUtil.dp2px(13);
            // Left label sits 13dp in from the image's left edge and 11dp above its bottom.
            if(leftLabel != null)
            {
                float baseX = (getWidth() - scaledBitmap.getWidth()) / 2f;
                float baseY = (getHeight() + scaledBitmap.getHeight()) / 2f;
                float marginBottom = DensityUtil.dp2px(11);
                canvas.drawBitmap(leftLabel, baseX + labelPadding, baseY - leftLabel.getHeight() - marginBottom, paint);
            }

            if(rightLabel != null)
            {
                // Right label's right edge sits 13dp in from the image's right edge, at the same
                // height as the left label.
                float baseX = (getWidth() + scaledBitmap.getWidth()) / 2f;
                float baseY = (getHeight() + scaledBitmap.getHeight()) / 2f;
                float marginBottom = DensityUtil.dp2px(11);
                canvas.drawBitmap(rightLabel, baseX - rightLabel.getWidth() - labelPadding, baseY - rightLabel.getHeight() - marginBottom, paint);
            }
        }
    }
}
