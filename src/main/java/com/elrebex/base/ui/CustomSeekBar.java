/*
 * Custom-drawn horizontal slider with a white track up to the thumb, a grey track after it and a
 * white round thumb. The integer progress lies between miniValue and maxValue, which come from XML
 * attributes or setters. A touch maps the finger's x position linearly onto that range, redraws at
 * once and reports start, change and stop to an optional listener. setProgress clamps values set
 * in code into the same range.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;

public class CustomSeekBar extends View {
    //滑块半径
    private int radius = DensityUtil.dp2px(6);
    //最大进度
    private float maxValue = 100;
    //最小进度
    private float miniValue = 0;
    //当前进度
    private int progress;

    /**
     * Path, rect and paint are reused on every draw so onDraw allocates nothing new.
     */
    private Path path;
    private RectF progressRect;
    private Paint paint;

    private CustomSeekBarListener listener;

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);

    }

    private void initAttributes(AttributeSet attrs){
        if (attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.CustomSeekBar);
            // The attributes are read as ints, so fractional limits can only come from
            // setMaxProgress and setMiniProgress.
            maxValue = typedArray.getInt(R.styleable.CustomSeekBar_maxValue,100);
            miniValue = typedArray.getInt(R.styleable.CustomSeekBar_miniValue,0);
            typedArray.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressRect = new RectF();
        path = new Path();
    }

    public int getProgress(){
        return this.progress;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int xRight = getMeasuredWidth();
        final int yBottom = getMeasuredHeight();
        paint.setColor(ColorUtils.parseColor("#ffffff"));
        // Maps progress onto the width minus one thumb radius at each end, giving the thumb
        // centre. With width 212, radius 6 and range 0–100, progress 50 gives (212 - 12) * 0.5 + 6
        // = 106.
        int length = (int) ((xRight - radius * 2) * ((float) (progress - miniValue) / (float) (maxValue - miniValue)) + radius);
        int center = yBottom / 2;
        // Track is 2 dp thick, centred vertically, running from the left inset to the thumb
        // centre.
        progressRect.set(radius,center - DensityUtil.dp2px(1),length,center + DensityUtil.dp2px(1));
        path.addRoundRect(progressRect,DensityUtil.dp2px(1),DensityUtil.dp2px(1), Path.Direction.CW);
        canvas.drawPath(path,paint);

        paint.setColor(ColorUtils.parseColor("#666666"));
        // Grey remainder runs from the thumb centre to the right inset.
        progressRect.set(length,center - DensityUtil.dp2px(1),xRight -radius,center + DensityUtil.dp2px(1));
        path.reset();
        path.addRoundRect(progressRect,DensityUtil.dp2px(1),DensityUtil.dp2px(1), Path.Direction.CW);
        canvas.drawPath(path,paint);
        paint.setColor(ColorUtils.parseColor("#ffffff"));
        // Thumb is drawn last so it covers the meeting point of both tracks.
        canvas.drawCircle(length,center,radius,paint);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int xRight = getMeasuredWidth();
        float x = event.getX();
        //获得当前滑动位置的进度
        //这里动态计算位置百分比
        float positionRate = Math.min(xRight, Math.max(0, x)) / xRight;
        //当前的进度
        progress = (int) (positionRate * (maxValue - miniValue) + miniValue);
        invalidate();
        // Progress and redraw happen before this check, so the value follows the finger even
        // without a listener; every touch event is consumed.
        if(listener == null) {
            return true;
        }
        // ACTION_CANCEL and other actions send no callback, so onStopTracking does not always
        // follow onStartTracking. ACTION_UP reports no final onProgressChanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTracking(this);
                listener.onProgressChanged(this, progress);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onProgressChanged(this, progress);
                break;
            case MotionEvent.ACTION_UP:
                listener.onStopTracking(this);
                break;
        }
        return true;
    }

    /**
     * Changing a limit neither re-clamps the current progress nor redraws.
     */
    public void setMaxProgress(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMiniProgress(float miniValue){
        this.miniValue = miniValue;
    }

    public void setOnSeekBarChangeListener(CustomSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Max is checked first and min second, so if min exceeds max the value ends at min. With range
     * 0–100, 150 becomes 100 and -5 becomes 0.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        //进度必须在最大值和最小值内
        if(progress > maxValue) {
            this.progress = (int) maxValue;
        }
        if(this.progress < miniValue){
            this.progress = (int) miniValue;
        }
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public interface CustomSeekBarListener {
        void onProgressChanged(CustomSeekBar seekBar, int progress);

        void onStartTracking(CustomSeekBar seekBar);

        void onStopTracking(CustomSeekBar seekBar);
    }
}
