/*
 * Draws a translucent black layer over the whole view with the given path cut out of it.
 * setAlphaAreaPath stores the path by reference and redraws; later changes to that path show only
 * after the view is invalidated again. A null path dims the whole view.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything outside the alpha area path, so the content inside it shows through clear.
 * Touches pass through to the views below.
 */
public class InnerAlphaView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private Path alphaAreaPath;

    public InnerAlphaView(Context context) {
        this(context, null);
    }

    public InnerAlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
    }

    public void setAlphaAreaPath(Path path) {
        this.alphaAreaPath = path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maskPath.reset();
        // EVEN_ODD turns the alpha path into a hole in the full-view rect. The path must be in
        // this view's coordinates, and its own fill type gives way to the mask's.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (alphaAreaPath != null) {
            maskPath.addPath(alphaAreaPath);
        }
        canvas.drawPath(maskPath, maskPaint);
    }
}
