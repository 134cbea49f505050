/*
 * Renders a source image into a view: the source is cropped or fitted to the view size, optionally
 * masked and framed, and the result feeds a set of effect bitmaps (blur, shadow, fill, blend,
 * stroke, reflection) that onDraw composites. Most setters store their parameters and call
 * refreshContent, which rebuilds the transformed content bitmap, its content bounds and, in
 * display mode 0, every effect bitmap plus the bitmaps of each extra layer. Single-effect setters
 * rebuild only their own bitmap from the cached transformed content, so they do nothing visible
 * until setSize and setContentBitmap have produced that content. Display modes 1 and 2 skip all
 * effects and draw the fitted source, with mode 2 adding a tinted mask overlay.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.util.BitmapDecoder;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;

import java.util.List;

/**
 * View over LayerView whose derived bitmaps are computed when setters run, not in onDraw; onDraw
 * only places finished bitmaps with matrices built from mWidth, mHeight and mOffset.
 */
public class ImageContentView extends LayerView
{
    /**
     * 0 draws the full effect stack; 1 draws only the fitted source; 2 adds the tinted mask over
     * it. setDisplayMode ignores any other value.
     */
    private int mDisplayMode = 0;
    /**
     * mOffsetX, mOffsetY, mRotation and mScale form the fit transform; they are given in
     * source-bitmap pixels and applied before the cover-fit scale.
     */
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    private float mRotation = 0;
    private float mScale = 1f;
    /**
     * Source image; while it is null refreshContent does nothing and onDraw draws nothing.
     */
    private Bitmap mContentBitmap = null;
    /**
     * Mask for the main content, scaled to the target size inside renderContent; extra layers use
     * their own maskBitmap instead.
     */
    private Bitmap mMaskBitmap = null;
    /**
     * Colour-tinted copy of mMaskBitmap, built only while the display mode is 2 and drawn over the
     * source in that mode.
     */
    private Bitmap mMaskDisplayBitmap = null;
    /**
     * Output of renderContent at view size (reduced by mTransformMaxSize, enlarged by mBorderWidth
     * when hasBorder holds); every main-content effect bitmap is derived from it.
     */
    private Bitmap mContentTransformBitmap = null;
    /**
     * Upper limit on the side used when rendering content; when the view is larger, rendering
     * happens at a reduced size. A value of 0 or less turns the limit off.
     */
    private int mTransformMaxSize = 2000;

    /**
     * Four ints filled by NativeImageUtils.getWholeCoutoursROI from the transformed content; index
     * 1 is used as a starting row and index 3 as a row count when cropping for stroke and
     * reflection.
     */
    private int[] mContentPadding = null;

    /**
     * Effect bitmaps for the main content, each rebuilt by its setter or by refreshContent in mode
     * 0.
     */
    private Bitmap mBlurBitmap = null;
    private Bitmap mFillBitmap = null;
    private Bitmap mShadowBitmap = null;
    private Bitmap mBlendBitmap = null;
    private Bitmap mStrokeBitmap = null;

    /**
     * Reflection settings: mReflectionGap is used as an angle in degrees, mReflectionMode as the
     * tint colour, and mReflectionScale above 0 enables the reflection.
     */
    private float mReflectionOffset = 0;
    private int mReflectionMode = 0;
    private float mReflectionGap = 0;
    private float mReflectionScale = 0;
    private Bitmap mReflectionBitmap = null;

    /**
     * Crop settings; renderContent uses the crop path only for mode 0 or 1 with a non-empty rect
     * and a positive scale.
     */
    private int mClipMode = 0;
    private Rect mClipRect = null;
    private float mClipScale = 1f;

    /**
     * Frame settings; the bitmap, display rect and scale change the rendered content, while the
     * stretch rect and alpha are only passed to BitmapDecoder.drawFrame.
     */
    private int mFrameId = 0;
    private Bitmap mFrameBitmap = null;
    private Rect mFrameStretchRect = null;
    private Rect mFrameDisplayRect = null;
    private float mFrameScale = 1f;
    private float mFrameAlpha = 1f;

    /**
     * When set, onDraw dims the content and draws mReplaceBitmap over it; the bitmap is loaded on
     * first use.
     */
    private boolean mSetReplaceFlag = false;
    private Bitmap mReplaceBitmap = null;

    /**
     * Minimum per-side values (left, top, right, bottom) that getLayerBounds applies to its
     * result.
     */
    private float[] mExtraPadding = null;

    /**
     * Enables the native pre-shrink in renderContent and off-screen frame drawing in onDraw.
     */
    private boolean mIsAreaInterpolation = false;

    /**
     * Extra pixels added to the width and height of the rendered content whenever hasBorder holds;
     * drawLayer and getLayerBounds take it into account.
     */
    private int mBorderWidth = 2;

    /**
     * Paint shared by the draw helpers; helpers that set a colour filter clear it again so later
     * draws are not tinted.
     */
    private Paint mPaint = null;

    public ImageContentView(Context context) {
        this(context, null);
    }

    public ImageContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Bitmap filtering is off for the shared paint; drawReplaceImage uses its own paint with
        // filtering on.
        mPaint.setFilterBitmap(false);

        // Four entries matching the four bound sides handled in getLayerBounds.
        mExtraPadding = new float[]{0, 0, 0, 0};
    }

    /**
     * Cover-fit matrix: first scale and rotate around the bitmap centre and shift by the offset in
     * bitmap pixels, then scale by the larger of width/bw and height/bh and centre. Example: a
     * 200x100 bitmap into 400x400 gives ratio max(2, 4) = 4, a scaled size of 800x400, and a shift
     * of (-200, 0). Because the offset comes before the fit scale, it is multiplied by the ratio.
     * A null bitmap or a zero size returns the identity matrix.
     */
    private Matrix createFitMatrix(Bitmap bitmap, float width, float height, float offsetX, float offsetY, float rotation,
                                   float scale)
    {
        Matrix matrix = new Matrix();
        if (bitmap == null || 0 == width || 0 == height)
        {
            return matrix;
        }

        matrix.postScale(scale, scale, bitmap.getWidth() / 2.f, bitmap.getHeight() / 2.f);
        matrix.postRotate(rotation, bitmap.getWidth() / 2.f, bitmap.getHeight() / 2.f);
        matrix.postTranslate(offsetX, offsetY);

        float ratio = width / bitmap.getWidth();
        if (ratio < height / bitmap.getHeight())
        {
            ratio = height / bitmap.getHeight();
        }
        matrix.postScale(ratio, ratio);
        matrix.postTranslate((width - bitmap.getWidth() * ratio) / 2.f, (height - bitmap.getHeight() * ratio) / 2.f);

        return matrix;
    }

    /**
     * True when no usable frame is set (missing bitmap or display rect, empty rect, or
     * non-positive scale) and the border width is positive; the result decides the output size of
     * renderContent.
     */
    private boolean hasBorder()
    {
        return (mFrameBitmap == null || mFrameDisplayRect == null || mFrameDisplayRect.isEmpty() || !(mFrameScale > 0)) && mBorderWidth > 0;
    }

    /**
     * Draws one layer in this order: shadow, then the main bitmap (blend result, else fill, else
     * content), then the blur bitmap, then the stroke bitmap. The same matrix is reused for each,
     * so all share the layer's scale and position.
     */
    private void drawLayer(Canvas canvas, ImageLayer layerItem)
    {
        boolean hasBorder = hasBorder();

        Matrix matrix = new Matrix();
        // The scale leaves out the border pixels so the content part fills the view. Example: view
        // width 400, border 2, rendered width 402 gives 400/400 = 1, so the border columns land
        // past the right edge. Without content the matrix only translates.
        if (layerItem.contentBitmap != null)
        {
            // 重新计算拉伸比例
            matrix.postScale(mWidth / (layerItem.contentBitmap.getWidth() - (hasBorder ? mBorderWidth : 0)),
                    mHeight / (layerItem.contentBitmap.getHeight() - (hasBorder ? mBorderWidth : 0)));
        }
        // Layer offset plus the view offset; onDraw passes 0 for the main layer.
        matrix.postTranslate(layerItem.offsetX + mOffset[0], layerItem.offsetY + mOffset[1]);

        // 绘制阴影
        if (layerItem.shadowRadius >= 0 && layerItem.shadowBitmap != null)
        {
            // Drawn first so the content covers it; the radius >= 0 test matches the guard in
            // createShadowBitmap.
            drawShadow(canvas, layerItem.shadowBitmap, matrix, layerItem.shadowRadius, layerItem.shadowDx, layerItem.shadowDy, layerItem.shadowColor);
        }

        // 绘制主层
        if (layerItem.blendResultBitmap != null && layerItem.blendMode != -1 && layerItem.blendBitmap != null)
        {
            // A blend result is only used while its mode and source are still set. The fill test
            // repeats the validity rules of createFillBitmap, so a stale fill bitmap is skipped
            // when the current fill settings are invalid.
            canvas.drawBitmap(layerItem.blendResultBitmap, matrix, mPaint);
        } else if (layerItem.fillBitmap != null && (0 == layerItem.fillType && layerItem.fillColors != null && layerItem.fillColors.length >= 1 ||
                1 == layerItem.fillType && layerItem.fillColors != null && layerItem.fillPositions != null &&
                        layerItem.fillColors.length == layerItem.fillPositions.length)) {
            canvas.drawBitmap(layerItem.fillBitmap, matrix, mPaint);
        } else if (layerItem.contentBitmap != null)
        {
            canvas.drawBitmap(layerItem.contentBitmap, matrix, mPaint);
        }

        // 绘制笔触
        if (layerItem.blurBitmap != null && layerItem.blurRadius > 0)
        {
            // The blur bitmap is placed through drawStroke, with blurType choosing the shift and
            // blurRadius the amount.
            drawStroke(canvas, layerItem.blurBitmap, matrix, layerItem.blurType, layerItem.blurRadius);
        }

        // 绘制反射层
        if (layerItem.strokeBitmap != null && layerItem.strokeAlpha > 0)
        {
            // Placed below the content through drawOffsetBitmap; strokeAlpha above 0 matches the
            // guard in createStrokeBitmap.
            drawOffsetBitmap(canvas, layerItem.strokeBitmap, matrix, layerItem.strokeOffset);
        }
    }

    /**
     * Draws the reflection with a matrix that first stretches the transformed content to the view
     * size and then moves the result so it starts at the bottom edge of the visible content,
     * shifted by quadrant according to the angle in reflectionGap.
     */
    private void drawReflection(Canvas canvas, Bitmap reflectionBitmap, float reflectionOffset, float reflectionGap, float reflectionScale,
                                int reflectionMode)
    {
        // 拉伸matrix
        Matrix matrix = new Matrix();
        float widthRatio = mWidth / mContentTransformBitmap.getWidth();
        float heightRatio = mHeight / mContentTransformBitmap.getHeight();
        if (mContentTransformBitmap != null)
        {
            matrix.postScale(widthRatio, heightRatio);
        }
        matrix.postTranslate(mOffset[0], mOffset[1]);

        // 矫正角度
        while (reflectionGap < 0)
        {
            reflectionGap += 360;
        }
        reflectionGap = reflectionGap % 360;

        double angleHude = reflectionGap / 180.0f * Math.PI;
        float dx = (float) Math.cos(angleHude);
        float dy = (float) Math.sin(angleHude);
        // With content bounds known, height becomes the content's row count in view units, and the
        // matrix moves up by the blank rows below it. Example: bitmap height 500, view 250 (ratio
        // 0.5), top 50, rows 300: blank rows 150, shift -75, height 150.
        float height = mHeight;
        if (mContentPadding != null && (mContentPadding[1] != 0 || mContentPadding[3] != 0))
        {
            height = mContentPadding[3] * heightRatio;
            float paddingOffset = (mContentTransformBitmap.getHeight() - (mContentPadding[1] + mContentPadding[3])) * -heightRatio;
            matrix.postTranslate(0, paddingOffset);
        }

        // 根据旋转角度做相应位移
        if (reflectionGap >= 0 && reflectionGap < 90)
        {
            matrix.postTranslate(0, mHeight);
        } else if (reflectionGap >= 90 && reflectionGap < 180)
        {
            matrix.postTranslate(dx * height * reflectionScale, mHeight);
        } else if (reflectionGap >= 180 && reflectionGap < 270)
        {
            matrix.postTranslate(dx * height * reflectionScale, mHeight - Math.abs(dy * (height * reflectionScale)));
        } else if (reflectionGap >= 270 && reflectionGap < 360)
        {
            matrix.postTranslate(0, mHeight - Math.abs(dy * (height * reflectionScale)));
        }

        // 制作偏移
        float offset = -Math.max(reflectionOffset, 0);
        matrix.postTranslate(offset, offset);

        // 倒影颜色处理
        int oldColor = mPaint.getColor();
        mPaint.setColorFilter(new PorterDuffColorFilter(reflectionMode, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(reflectionBitmap, matrix, mPaint);
        mPaint.setColorFilter(null);
        mPaint.setColor(oldColor);
    }

    /**
     * Copies the matrix so the caller's matrix stays unchanged, applies the same content-bounds
     * shift as drawReflection, then moves down by offset plus the view height, so an offset of 0
     * starts the bitmap one view height below the layer origin.
     */
    private void drawOffsetBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, float offset)
    {
        // 平移matrix
        Matrix transformMatrix = new Matrix(matrix);
        if (mContentPadding != null && (mContentPadding[1] != 0 || mContentPadding[3] != 0))
        {
            float heightRatio = mHeight / mContentTransformBitmap.getHeight();
            float paddingOffset = (mContentTransformBitmap.getHeight() - (mContentPadding[1] + mContentPadding[3])) * -heightRatio;
            transformMatrix.postTranslate(0, paddingOffset);
        }
        transformMatrix.postTranslate(0, offset + mHeight);
        canvas.drawBitmap(bitmap, transformMatrix, mPaint);
    }

    /**
     * Draws the transformed content as a single-colour silhouette (SRC_IN with a fixed colour) and
     * then draws the replace image into getReplaceRect. Nothing is drawn before content exists.
     */
    private void drawReplaceImage(Canvas canvas)
    {
        if (mContentTransformBitmap == null)
        {
            return;
        }

        // 拉伸matrix
        Matrix matrix = new Matrix();
        float widthRatio = mWidth / mContentTransformBitmap.getWidth();
        float heightRatio = mHeight / mContentTransformBitmap.getHeight();
        matrix.postScale(widthRatio, heightRatio);
        matrix.postTranslate(mOffset[0], mOffset[1]);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mContentTransformBitmap, matrix, paint);

        Rect rect = new Rect(0, 0, mReplaceBitmap.getWidth(), mReplaceBitmap.getHeight());
        RectF replaceRect = getReplaceRect();
        if (mReplaceBitmap != null && !rect.isEmpty() && !replaceRect.isEmpty())
        {
            canvas.drawBitmap(mReplaceBitmap, rect, replaceRect, null);
        }
    }

    /**
     * Tints the shadow bitmap to the given colour through SRC_IN and shifts it by (dx − radius, dy
     * − radius). Example: dx 10, dy 0, radius 4 gives a shift of (6, −4). The filter is cleared
     * afterwards.
     */
    private void drawShadow(Canvas canvas, Bitmap bitmap, Matrix matrix, float radius, float dx, float dy, int color)
    {
        int oldColor = mPaint.getColor();
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Matrix transformMatrix = new Matrix(matrix);
        transformMatrix.postTranslate(dx - radius, dy - radius);
        canvas.drawBitmap(bitmap, transformMatrix, mPaint);
        mPaint.setColorFilter(null);
        mPaint.setColor(oldColor);
    }

    /**
     * Type 0 shifts up-left by half the width, type 1 by the full width, and any other type not at
     * all. Example: width 8 with type 0 shifts by (−4, −4).
     */
    private void drawStroke(Canvas canvas, Bitmap bitmap, Matrix matrix, int strokeType, float strokeWidth)
    {
        Matrix transformMatrix = new Matrix(matrix);
        if (strokeType == 0)
        {
            transformMatrix.postTranslate(-strokeWidth / 2, -strokeWidth / 2);
        } else if (1 == strokeType)
        {
            transformMatrix.postTranslate(-strokeWidth, -strokeWidth);
        }
        canvas.drawBitmap(bitmap, transformMatrix, mPaint);
    }

    /**
     * Type 0 makes a single-colour bitmap from the first colour. Type 1 makes a gradient whose
     * start and end points come from CanvasColour.getGradientCoordinates for the bitmap size and
     * angle, and it needs one position per colour. Any other type or invalid input returns null.
     */
    private Bitmap createFillBitmap(Bitmap bitmap, int fillType, int[] fillColors, float[] fillPositions, float fillAngle)
    {
        if (bitmap == null)
        {
            return null;
        }

        Bitmap fillBitmap = null;
        if (0 == fillType)
        {
            if (fillColors != null && fillColors.length >= 1)
            {
                fillBitmap = BitmapUtils.createColorBitmap(bitmap, fillColors[0]);
            }
        } else if (1 == fillType)
        {
            if (fillColors != null && fillPositions != null && fillColors.length == fillPositions.length)
            {
                float[] targetVertex = CanvasColour.getGradientCoordinates(bitmap.getWidth(), bitmap.getHeight(), fillAngle);
                fillBitmap = BitmapUtils.createGradientBitmap(bitmap, targetVertex[0], targetVertex[1], targetVertex[2], targetVertex[3], fillColors, fillPositions);
            }
        }

        return fillBitmap;
    }

    /**
     * Scales each axis separately so the bitmap covers the target exactly; for example 100x50 to
     * 400x400 gives (4, 8). An identity matrix is returned for a null bitmap or a zero target.
     */
    private Matrix createScaleMatrix(Bitmap bitmap, float targetWidth, float targetHeight) {
        Matrix matrix = new Matrix();
        if (bitmap == null || 0 == targetWidth || 0 == targetHeight)
        {
            return matrix;
        }

        float scaleX = targetWidth / (float) bitmap.getWidth();
        float scaleY = targetHeight / (float) bitmap.getHeight();
        matrix.postScale(scaleX, scaleY);

        return matrix;
    }

    /**
     * Returns null unless a bitmap exists and reflectionScale is positive, which is also the test
     * onDraw uses. The content-bounds rows are cut out so the reflection is made only from visible
     * content.
     */
    private Bitmap createReflectionBitmap(Bitmap bitmap, int[] contentPadding, float reflectionOffset, float reflectionGap, float reflectionScale)
    {
        if (bitmap == null || reflectionScale <= 0)
        {
            return null;
        }

        if (contentPadding != null && contentPadding[1] != 0 || contentPadding[3] != 0)
        {
            bitmap = Bitmap.createBitmap(bitmap, 0, contentPadding[1], bitmap.getWidth(), contentPadding[3]);
        }

        Bitmap reflectionBitmap;
        // The offset arrives in view units and is converted to bitmap pixels. Example: bitmap
        // width 800, view 400 gives a ratio of 2, so an offset of 10 becomes 20.
        if (reflectionOffset < 0)
        {
            reflectionOffset = 0;
        }
        // 求出调整缩放后的偏移量
        float offsetRatio = bitmap.getWidth() / mWidth;
        if (offsetRatio != 1)
        {
            reflectionOffset = reflectionOffset * offsetRatio;
        }
        // 限制处理的bitmap尺寸不超过500
        float scaleRatio = Math.min(500f / bitmap.getWidth(), 500f / bitmap.getHeight());
        if (scaleRatio < 1f)
        {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleRatio),
                    (int) (bitmap.getHeight() * scaleRatio), true);
            scaledBitmap = BitmapDecoder.createReflection(scaledBitmap, reflectionOffset * scaleRatio, reflectionGap, reflectionScale);
            reflectionBitmap = Bitmap.createScaledBitmap(scaledBitmap, (int) (scaledBitmap.getWidth() / scaleRatio),
                    (int) (scaledBitmap.getHeight() / scaleRatio), true);
        } else
        {
            reflectionBitmap = BitmapDecoder.createReflection(bitmap, reflectionOffset, reflectionGap, reflectionScale);
        }

        return reflectionBitmap;
    }

    /**
     * Returns null for a missing bitmap or a non-positive alpha; otherwise strokes only the
     * content-bounds rows, the same cut as in createReflectionBitmap.
     */
    private Bitmap createStrokeBitmap(Bitmap bitmap, int[] contentPadding, float strokeWidth, float strokeAlpha)
    {
        if (bitmap == null || strokeAlpha <= 0)
        {
            return null;
        }

        Bitmap contentBitmap = bitmap;
        if (contentPadding != null && contentPadding[1] != 0 || contentPadding[3] != 0)
        {
            contentBitmap = Bitmap.createBitmap(bitmap, 0, contentPadding[1], bitmap.getWidth(), contentPadding[3]);
        }

        return BitmapDecoder.createStroke(contentBitmap, strokeWidth, strokeAlpha);
    }

    /**
     * A radius of 0 is allowed and still produces a bitmap; the radius is rounded to whole pixels.
     */
    private Bitmap createShadowBitmap(Bitmap bitmap, float shadowRadius)
    {
        if (bitmap == null || shadowRadius < 0)
        {
            return null;
        }

        return BitmapUtils.createShadow(bitmap, Math.round(shadowRadius));
    }

    /**
     * The radius is in view units; when the view is larger than the size content was rendered at,
     * it is reduced to match. Example: view 3000x2000, bitmap larger side 2000, limit 2000 give
     * ratio min(0.667, 1) = 0.667, so a radius of 30 becomes 20. A limit of 0 or less leaves the
     * radius unchanged.
     */
    private Bitmap createBlurBitmap(Bitmap bitmap, int blurType, float blurRadius, int blurColor)
    {
        if (bitmap == null || blurRadius <= 0)
        {
            return null;
        }

        if (mTransformMaxSize > 0)
        {
            float maxSize = Math.min(Math.max(bitmap.getWidth(), bitmap.getHeight()), mTransformMaxSize);
            if (mWidth > maxSize || mHeight > maxSize)
            {
                float ratio = Math.min(maxSize / mWidth, maxSize / mHeight);
                blurRadius = blurRadius * ratio;
            }
        }

        return BitmapDecoder.createBlur(bitmap, blurType, blurRadius, blurColor);
    }

    /**
     * Mode 1 applies blendBitmap as a mask, mode 0 as a clip; any other mode or a missing input
     * returns null, which turns the blend branch in drawLayer off.
     */
    private Bitmap createBlendBitmap(Bitmap bitmap, int blendMode, Bitmap blendBitmap)
    {
        Bitmap compBitmap = null;
        if (bitmap != null && blendBitmap != null && 1 == blendMode)
        {
            compBitmap = BitmapUtils.applyMask(bitmap, blendBitmap);
        } else if (bitmap != null && blendBitmap != null && 0 == blendMode)
        {
            compBitmap = BitmapUtils.applyClip(bitmap, blendBitmap);
        }

        return compBitmap;
    }

    /**
     * Produces the content bitmap at view size (or smaller under mTransformMaxSize) using one of
     * two paths: a crop path when clip settings are valid, otherwise a cover-fit path using
     * offset, rotation, scale and mask. A frame, when given, is applied last. Null is returned for
     * missing content or a non-positive size.
     */
    private Bitmap renderContent(Bitmap contentBitmap, float width, float height, float offsetX, float offsetY,
                                 float rotation, float scale, int clipMode, Rect clipRect, float clipScale, Bitmap maskBitmap,
                                 Bitmap frameBitmap, Rect frameDisplayRect, float frameScale, boolean isInterpolation)
    {
        if (contentBitmap == null || width <= 0 || height <= 0)
        {
            return null;
        }

        Bitmap processBitmap = contentBitmap;

        float targetWidth = Math.round(width);
        float targetHeight = Math.round(height);

        Bitmap bitmap = null;
        // 处理裁剪
        if ((0 == clipMode || 1 == clipMode) && clipRect != null && !clipRect.isEmpty() && clipScale > 0)
        {
            // Crop path: both the bitmap and the rect are scaled by clipScale. Example: clipScale
            // 0.5 turns (100,100,500,300) into (50,50,250,150). A rect that does not fit inside
            // the scaled bitmap is replaced by the whole bitmap. Offset, rotation, scale and mask
            // are not used on this path.
            processBitmap = BitmapUtils.scaleBitmap(processBitmap, clipScale, clipScale);

            Rect clipRectReal = new Rect((int) (clipRect.left * clipScale), (int) (clipRect.top * clipScale),
                    (int) (clipRect.right * clipScale), (int) (clipRect.bottom * clipScale));
            Rect processVertex = new Rect(0, 0, processBitmap.getWidth(), processBitmap.getHeight());
            if (!processVertex.contains(clipRectReal))
            {
                clipRectReal = processVertex;
            }

            bitmap = BitmapUtils.cropBitmap(clipMode, processBitmap, (int) targetWidth, (int) targetHeight, clipRectReal);
            // Enlarges the canvas by the border width on each axis with the crop at its top-left,
            // matching the size drawLayer expects.
            if (hasBorder())
            {
                bitmap = BitmapUtils.transformBitmap(bitmap, (int) (targetWidth + mBorderWidth), (int) (targetHeight + mBorderWidth), new Matrix());
            }
        } else
        {
            // Reduces the target when the view is larger than both the limit and the source's
            // larger side. Example: content 1500x1000, view 3000x2000, limit 2000 give maxSize
            // 1500 and ratio min(0.5, 0.75) = 0.5, so the target is 1500x1000.
            if (mTransformMaxSize > 0)
            {
                float maxSize = Math.min(Math.max(contentBitmap.getWidth(), contentBitmap.getHeight()), mTransformMaxSize);
                if (width > maxSize || height > maxSize)
                {
                    float ratio = Math.min(maxSize / width, maxSize / height);
                    targetWidth = Math.round(width * ratio);
                    targetHeight = Math.round(height * ratio);
                }
            }
            // Cover scale of the source into the target; scaleWidth and scaleHeight are the source
            // size after this scale and the user scale.
            float matrixFitScale = Math.max(targetWidth / contentBitmap.getWidth(), targetHeight / contentBitmap.getHeight());
            // 优化：先压缩图片
            int scaleWidth = (int) (contentBitmap.getWidth() * matrixFitScale * scale);
            int scaleHeight = (int) (contentBitmap.getHeight() * matrixFitScale * scale);
            Matrix matrix;
            boolean isAntiAlias = true;
            // Native pre-shrink runs only when the source is more than twice the scaled size on
            // both axes. Example: content 4000x3000, target 1000x750, scale 1 give fit 0.25 and
            // scaled size 1000x750; 4000 > 2000 and 3000 > 1500, so this path is taken. The matrix
            // then only rotates, shifts the offset (times the fit scale) and centres, because
            // scaling is already done.
            if (isInterpolation && scaleWidth > 0 && scaleHeight > 0 && contentBitmap.getWidth() > scaleWidth * 2 && contentBitmap.getHeight() > scaleHeight * 2)
            {
                // 创建一张新的压缩后的bitmap
                bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
                // 采用插值算法压缩
                NativeImageUtils.resizeBitmap(mContentBitmap, bitmap, scaleWidth, scaleHeight, 3);
                matrix = new Matrix();
                matrix.postRotate(rotation, scaleWidth / 2.0f, scaleHeight / 2.0f);
                matrix.postTranslate(offsetX * matrixFitScale, offsetY * matrixFitScale);
                matrix.postTranslate((targetWidth - bitmap.getWidth()) / 2.0f, (targetHeight - bitmap.getHeight()) / 2.0f);
                isAntiAlias = false;
            } else
            {
                // Otherwise the full bitmap is scaled by createFitMatrix during the transform.
                bitmap = processBitmap;
                matrix = createFitMatrix(bitmap, targetWidth, targetHeight, offsetX, offsetY, rotation, scale);
            }
            Matrix maskMatrix = null;
            // The mask is stretched to the target size, without the border enlargement.
            if (maskBitmap != null)
            {
                maskMatrix = createScaleMatrix(maskBitmap, targetWidth, targetHeight);
            }
            // 创建处理过后的bitmap
            if (hasBorder())
            {
                bitmap = BitmapUtils.createTransformedBitmap(bitmap, (int) (targetWidth + mBorderWidth), (int) (targetHeight + mBorderWidth), matrix, maskBitmap, maskMatrix, isAntiAlias);
            } else
            {
                bitmap = BitmapUtils.createTransformedBitmap(bitmap, (int) targetWidth, (int) targetHeight, matrix, maskBitmap, maskMatrix, isAntiAlias);
            }
        }

        // Frame step: pixelScale turns view units into pixels of the rendered bitmap, and
        // frameWidth/frameHeight are the frame's inner opening. Example: width 400 with a
        // 400-pixel-wide bitmap gives pixelScale 1; a 200-wide frame with a 160-wide display rect at
        // frameScale 2 leaves an opening of (400 - 40*2) * 1 = 320. If the opening is not
        // positive, the frame step is skipped and the unframed bitmap is returned.
        if (frameBitmap != null && frameDisplayRect != null && !frameDisplayRect.isEmpty() && frameScale > 0)
        {
            float pixelScale = bitmap.getWidth() / width;
            float frameWidth = (width - (frameBitmap.getWidth() - frameDisplayRect.width()) * frameScale) * pixelScale;
            float frameHeight = ((height - (frameBitmap.getHeight() - frameDisplayRect.height()) * frameScale) * pixelScale);
            if (frameWidth > 0 && frameHeight > 0)
            {
                // 计算画框内部显示区域的缩放
                Matrix frameDisplayMatrix = new Matrix();
                // Cover scale of the rendered image into the frame opening. Example: opening
                // 320x320 and target 400x400 give a scale of 0.8 and no centring shift.
                float frameDisplayScale = Math.max(frameWidth / targetWidth, frameHeight / targetHeight);
                frameDisplayMatrix.postScale(frameDisplayScale, frameDisplayScale);
                frameDisplayMatrix.postTranslate((frameWidth - targetWidth * frameDisplayScale) / 2,
                        (frameHeight - targetHeight * frameDisplayScale) / 2);
                Bitmap frameDisplayBitmap = BitmapUtils.transformBitmap(bitmap, (int) frameWidth, (int) frameHeight, frameDisplayMatrix);

                // 最终bitmap
                Matrix matrix = new Matrix();
                // Places the opening at the display rect's top-left in rendered pixels on a
                // target-sized bitmap. Example: left 20, frameScale 2, pixelScale 1 put it at x =
                // 40. No border is added here because hasBorder is false while a valid frame is
                // set.
                matrix.setTranslate(Math.round(frameDisplayRect.left * frameScale * pixelScale), Math.round(frameDisplayRect.top * frameScale * pixelScale));
                bitmap = BitmapUtils.transformBitmap(frameDisplayBitmap, (int) targetWidth, (int) targetHeight, matrix);
            }
        }

        return bitmap;
    }

    /**
     * The rect is stored by reference and read again at each later refreshContent.
     */
    public void setClip(int clipMode, Rect clipRect, float clipScale)
    {
        mClipMode = clipMode;
        mClipRect = clipRect;
        mClipScale = clipScale;
        refreshContent();
        refreshView();
    }

    public void setOffset(float offsetX, float offsetY)
    {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        refreshContent();
        refreshView();
    }

    /**
     * Does not refresh; the values take effect the next time getLayerBounds runs.
     */
    public void setExtraPadding(float left, float top, float right, float bottom)
    {
        mExtraPadding[0] = left;
        mExtraPadding[1] = top;
        mExtraPadding[2] = right;
        mExtraPadding[3] = bottom;
    }

    /**
     * The fill bitmap is rebuilt only when content exists and the parameters pass the same checks
     * as in createFillBitmap; otherwise the previous mFillBitmap stays in place.
     */
    public void setFill(int fillType, int[] fillColors, float[] fillPositions, float fillAngle)
    {
        super.setFillBase(fillType, fillColors, fillPositions, fillAngle);

        // 绘制填充
        if (mContentTransformBitmap != null && (0 == fillType && fillColors != null && fillColors.length >= 1 ||
                1 == fillType && fillColors != null && fillPositions != null && fillColors.length == fillPositions.length))
        {
            mFillBitmap = createFillBitmap(mContentTransformBitmap, fillType, fillColors, fillPositions, fillAngle);
        }

        refreshView();
    }

    /*
     * 设置画框
     */
    public void setFrame(int frameId, Bitmap frameBitmap, Rect frameStretchRect, Rect frameDisplayRect, float frameScale, float frameAlpha)
    {
        // Content is re-rendered only when a value used by renderContent changes: id, bitmap
        // (compared by reference), scale or display rect. The first call always counts as a change
        // because the stored display rect is null. The stretch rect and alpha only need a redraw.
        boolean contentChange = false;

        if (mFrameId != frameId || mFrameBitmap != frameBitmap || mFrameScale != frameScale ||
                mFrameDisplayRect == null || !mFrameDisplayRect.equals(frameDisplayRect))
        {
            contentChange = true;
        }

        this.mFrameId = frameId;
        this.mFrameBitmap = frameBitmap;
        this.mFrameStretchRect = frameStretchRect;
        this.mFrameDisplayRect = frameDisplayRect;
        this.mFrameScale = frameScale;
        this.mFrameAlpha = frameAlpha;

        if (contentChange)
        {
            refreshContent();
        }

        refreshView();
    }

    /**
     * Without transformed content the values are only stored, and refreshContent builds the bitmap
     * later in mode 0.
     */
    public void setReflection(float reflectionOffset, int reflectionMode, float reflectionGap, float reflectionScale)
    {
        mReflectionOffset = reflectionOffset;
        mReflectionMode = reflectionMode;
        mReflectionGap = reflectionGap;
        mReflectionScale = reflectionScale;

        if (mContentTransformBitmap != null)
        {
            mReflectionBitmap = createReflectionBitmap(mContentTransformBitmap, mContentPadding, reflectionOffset, reflectionGap, reflectionScale);
        }

        refreshView();
    }

    /**
     * Rebuilds only the stroke bitmap from the cached content and its content bounds.
     */
    public void setStroke(float strokeWidth, float strokeAlpha, float strokeType)
    {
        super.setStrokeBase(strokeWidth, strokeAlpha, strokeType);

        if (mContentTransformBitmap != null)
        {
            mStrokeBitmap = createStrokeBitmap(mContentTransformBitmap, mContentPadding, strokeWidth, strokeAlpha);
        }

        refreshView();
    }

    /**
     * The radius decides whether a bitmap is made; dx, dy and colour are only used when drawing.
     */
    public void setShadow(float shadowDx, float shadowDY, float shadowRadius, int shadowColor)
    {
        super.setShadowBase(shadowDx, shadowDY, shadowRadius, shadowColor);

        if (mContentTransformBitmap != null)
        {
            mShadowBitmap = createShadowBitmap(mContentTransformBitmap, shadowRadius);
        }

        refreshView();
    }

    /**
     * Rebuilds the blur bitmap, adjusting the radius to the rendered size through
     * createBlurBitmap.
     */
    public void setBlur(int blurType, float blurRadius, int blurColor)
    {
        super.setBlurBase(blurType, blurRadius, blurColor);

        if (mContentTransformBitmap != null)
        {
            mBlurBitmap = createBlurBitmap(mContentTransformBitmap, blurType, blurRadius, blurColor);
        }

        refreshView();
    }

    /**
     * Rebuilds the blend result; an unsupported mode sets it to null.
     */
    public void setBlend(int blendMode, Bitmap blendBitmap)
    {
        super.setBlendBase(blendMode, blendBitmap);

        if (mContentTransformBitmap != null)
        {
            mBlendBitmap = createBlendBitmap(mContentTransformBitmap, blendMode, blendBitmap);
        }

        refreshView();
    }

    /**
     * Rebuilds all derived state. The content comes first because the bounds depend on it, and the
     * bounds come before stroke and reflection because both crop with them. With no content or a
     * zero size, the previous bitmaps are kept.
     */
    protected void refreshContent()
    {
        if (mContentBitmap == null || 0 == mWidth || 0 == mHeight)
        {
            return;
        }

        // 处理内容Bitmap
        mContentTransformBitmap = renderContent(mContentBitmap, mWidth, mHeight, mOffsetX, mOffsetY, mRotation, mScale, mClipMode,
                 mClipRect, mClipScale, mMaskBitmap, mFrameBitmap, mFrameDisplayRect, mFrameScale, mIsAreaInterpolation);

        // 计算内容的有效区域
        mContentPadding = new int[]{0, 0, 0, 0};
        NativeImageUtils.getWholeCoutoursROI(mContentTransformBitmap, mContentPadding);

        // Effects and layer bitmaps are made only in mode 0; in modes 1 and 2 they stay as they
        // were until setDisplayMode(0) calls this method again.
        if (mDisplayMode == 0)
        {
            // 创建模糊bitmap
            mBlurBitmap = createBlurBitmap(mContentTransformBitmap, mBlurType, mBlurRadius, mBlurColor);

            // 创建阴影bitmap
            mShadowBitmap = createShadowBitmap(mContentTransformBitmap, mShadowRadius);

            // 创建填充bitmap
            mFillBitmap = createFillBitmap(mContentTransformBitmap, mFillType, mFillColors, mFillPositions, mFillAngle);

            // 创建混合bitmap
            mBlendBitmap = createBlendBitmap(mContentTransformBitmap, mBlendMode, mBlendBitmapRef);

            // 创建笔触
            mStrokeBitmap = createStrokeBitmap(mContentTransformBitmap, mContentPadding, mStrokeWidth, mStrokeAlpha);

            // 创建倒影bitmap
            mReflectionBitmap = createReflectionBitmap(mContentTransformBitmap, mContentPadding, mReflectionOffset, mReflectionGap, mReflectionScale);

            // Each layer is rendered from the source with its own mask, no frame and no native
            // pre-shrink; its stroke bitmap is not rebuilt here. The cast relies on every layer
            // being an ImageLayer, which is how setImageEffectLayers adds them.
            if (mLayers != null)
            {
                for (LayerItem layerItem : mLayers)
                {
                    ImageLayer imageLayer = (ImageLayer) layerItem;
                    // 单独对每一图层进行处理
                    Bitmap contentBitmap = mContentBitmap;
                    // 处理内容Bitmap
                    contentBitmap = renderContent(contentBitmap, mWidth, mHeight, mOffsetX, mOffsetY, mRotation, mScale, mClipMode,
                            mClipRect, mClipScale, imageLayer.maskBitmap, null, null, 1.0f, false);
                    imageLayer.contentBitmap = contentBitmap;
                    // 创建模糊层
                    imageLayer.blurBitmap = createBlurBitmap(contentBitmap, imageLayer.blurType, imageLayer.blurRadius, imageLayer.blurColor);
                    // 创建填充层
                    imageLayer.fillBitmap = createFillBitmap(imageLayer.contentBitmap, imageLayer.fillType, imageLayer.fillColors, imageLayer.fillPositions, imageLayer.fillAngle);
                    // 创建阴影层
                    imageLayer.shadowBitmap = createShadowBitmap(imageLayer.contentBitmap, imageLayer.shadowRadius);
                    // 创建混合层
                    imageLayer.blendResultBitmap = createBlendBitmap(imageLayer.contentBitmap, imageLayer.blendMode, imageLayer.blendBitmap);
                }
            }
        }
    }

    @Override
    protected float[] getLayerBounds(LayerItem layerItem)
    {
        // Each side only grows through Math.max, so the base bounds, reflection, extra padding and
        // border are combined by taking the largest.
        float[] rect = super.getLayerBounds(layerItem);

        // 处理反射层
        if (mReflectionScale > 0)
        {
            float angle = mReflectionGap;
            while (angle < 0)
            {
                angle += 360;
            }
            angle = angle % 360;
            double radian = angle / 180.0f * Math.PI;
            float dy = (float) Math.sin(radian);
            float dx = (float) Math.cos(radian);
            // Reflection extent per quadrant is view height × scale × cos or sin, plus the clamped
            // offset. Example: angle 45, height 200, scale 0.5, offset 0 give about 70.7 on the
            // right and bottom sides.
            float offset = Math.max(mReflectionOffset, 0);

            if (angle >= 0 && angle < 90)
            {
                rect[0] = Math.max(rect[0], offset);
                rect[2] = Math.max(rect[2], offset + mHeight * mReflectionScale * dx);
                rect[3] = Math.max(rect[3], offset + mHeight * mReflectionScale * dy);
            } else if (angle >= 90 && angle < 180)
            {
                rect[0] = Math.max(rect[0], offset + Math.abs(mHeight * mReflectionScale * dx));
                rect[2] = Math.max(rect[2], offset);
                rect[3] = Math.max(rect[3], offset + mHeight * mReflectionScale * dy);
            } else if (angle >= 180 && angle < 270)
            {
                rect[0] = Math.max(rect[0], offset + Math.abs(mHeight * mReflectionScale * dx));
                // For angles from 180 to 360 the top side grows only when the raised reflection is
                // taller than the view, since mHeight is subtracted.
                rect[1] = Math.max(rect[1], Math.abs(mHeight * mReflectionScale * dy) - mHeight + offset);
                rect[2] = Math.max(rect[2], offset);
                rect[3] = Math.max(rect[3], offset);
            } else if (angle >= 270 && angle < 360)
            {
                rect[0] = Math.max(rect[0], offset);
                rect[1] = Math.max(rect[1], Math.abs(mHeight * mReflectionScale * dy) - mHeight + offset);
                rect[2] = Math.max(rect[2], offset + mHeight * mReflectionScale * dx);
                rect[3] = Math.max(rect[3], offset);
            }
        }

        for (int i = 0; i < 4; i++)
        {
            rect[i] = Math.max(rect[i], mExtraPadding[i]);
        }

        // Leaves room for the border pixels that renderContent adds on the right and bottom.
        if (hasBorder())
        {
            rect[2] = Math.max(rect[2], mBorderWidth);
            rect[3] = Math.max(rect[3], mBorderWidth);
        }

        return rect;
    }

    @Override
    public void setSize(float width, float height)
    {
        // The size is stored before refreshContent because rendering uses mWidth and mHeight.
        mWidth = width;
        mHeight = height;

        refreshContent();

        refreshView();
    }

    public Bitmap getContentBitmap()
    {
        return mContentBitmap;
    }

    public Bitmap getContentTransformBitmap()
    {
        return mContentTransformBitmap;
    }

    public int getDisplayMode()
    {
        return mDisplayMode;
    }

    public Bitmap getFrameBitmap()
    {
        return mFrameBitmap;
    }

    public Rect getFrameDisplayRect()
    {
        return mFrameDisplayRect;
    }

    public float getFrameScale()
    {
        return mFrameScale;
    }

    public Rect getFrameStretchRect()
    {
        return mFrameStretchRect;
    }

    public Bitmap getMaskBitmap()
    {
        return mMaskBitmap;
    }

    public boolean getReplaceFlag()
    {
        return mSetReplaceFlag;
    }

    /**
     * Returns an empty rect unless the flag is on and the bitmap is loaded. The image is kept 5dp
     * from each view edge and only ever shrunk, then centred and moved by mOffset. Example: view
     * 300x300, padding 10px, image 400x200 give ratio min(0.7, 1.4) = 0.7, a size of 280x140, left
     * 10 and top 80.
     */
    public RectF getReplaceRect()
    {
        RectF replaceRect = new RectF();
        if (mSetReplaceFlag && mReplaceBitmap != null)
        {
            float ratio = 1f;
            float padding = DensityUtil.dp2px(5.0f);
            if (mWidth - 2 * padding < mReplaceBitmap.getWidth() || mHeight - 2 * padding < mReplaceBitmap.getHeight())
            {
                ratio = Math.min((mWidth - 2 * padding) / mReplaceBitmap.getWidth(), (mHeight - 2 * padding) / mReplaceBitmap.getHeight());
            }
            replaceRect.left = (mWidth - mReplaceBitmap.getWidth() * ratio) / 2f + mOffset[0];
            replaceRect.top = (mHeight - mReplaceBitmap.getHeight() * ratio) / 2f + mOffset[1];
            replaceRect.right = replaceRect.left + mReplaceBitmap.getWidth() * ratio;
            replaceRect.bottom = replaceRect.top + mReplaceBitmap.getHeight() * ratio;
        }
        return replaceRect;
    }

    public void reset()
    {
        // Only the layers are cleared; content, effects and frame are kept.
        clearLayers();

        refreshView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In mode 0 the draw order is: extra layers, reflection, main content with its effects,
        // frame, replace overlay.
        if (mContentBitmap == null) {
            return;
        }

        if (0 == mDisplayMode) {
            if (mLayers != null)
            {
                // 绘制图层,逆序绘制
                for (int i = mLayers.size() - 1;i >= 0; i--)
                {
                    drawLayer(canvas, (ImageLayer) mLayers.get(i));
                }
            }

            // 绘制倒影
            if (mReflectionBitmap != null && mReflectionScale > 0)
            {
                drawReflection(canvas, mReflectionBitmap, mReflectionOffset, mReflectionGap, mReflectionScale, mReflectionMode);
            }

            // 创建图层结构体
            ImageLayer mainLayerItem = new ImageLayer();
            mainLayerItem.offsetX = 0;
            mainLayerItem.offsetY = 0;

            // 绘制内容
            mainLayerItem.maskBitmap = mMaskBitmap;
            mainLayerItem.contentBitmap = mContentTransformBitmap;

            // 绘制填充
            mainLayerItem.fillType = mFillType;
            mainLayerItem.fillColors = mFillColors;
            mainLayerItem.fillPositions = mFillPositions;
            mainLayerItem.fillAngle = mFillAngle;
            mainLayerItem.fillBitmap = mFillBitmap;

            // 绘制模糊效果
            mainLayerItem.blurType = mBlurType;
            mainLayerItem.blurRadius = mBlurRadius;
            mainLayerItem.blurColor = mBlurColor;
            mainLayerItem.blurBitmap = mBlurBitmap;

            //绘制阴影
            mainLayerItem.shadowDx = mShadowDx;
            mainLayerItem.shadowDy = mShadowDy;
            mainLayerItem.shadowRadius = mShadowRadius;
            mainLayerItem.shadowColor = mShadowColor;
            mainLayerItem.shadowBitmap = mShadowBitmap;

            //绘制两个图层的混合
            mainLayerItem.blendMode = mBlendMode;
            mainLayerItem.blendBitmap = mBlendBitmapRef;
            mainLayerItem.blendResultBitmap = mBlendBitmap;

            // 绘制反射
            mainLayerItem.strokeOffset = mStrokeOffset;

            // 绘制笔触
            mainLayerItem.strokeWidth = mStrokeWidth;
            mainLayerItem.strokeAlpha = mStrokeAlpha;
            mainLayerItem.strokeBitmap = mStrokeBitmap;

            // 绘制
            drawLayer(canvas, mainLayerItem);

            // 绘制画框
            if (mFrameBitmap != null && mFrameStretchRect != null && mFrameScale > 0)
            {
                // The off-screen path draws the frame into a view-sized bitmap and copies it at
                // mOffset; it needs both sides under 6000 so the bitmap can be allocated. The
                // direct path passes the canvas to drawFrame as it is.
                if (mIsAreaInterpolation && mWidth < 6000 && mHeight < 6000)
                {
                    // 绘制到bitmap后进行区域插值
                    Bitmap frameBitmap = Bitmap.createBitmap((int)mWidth, (int)mHeight, Bitmap.Config.ARGB_8888);
                    Canvas frameCanvas = new Canvas(frameBitmap);
                    BitmapDecoder.drawFrame(frameCanvas, mFrameId, mFrameBitmap, mFrameStretchRect, mFrameScale, mFrameAlpha);
                    canvas.drawBitmap(frameBitmap, mOffset[0], mOffset[1], mPaint);
                }
                else
                {
                    BitmapDecoder.drawFrame(canvas, mFrameId, mFrameBitmap, mFrameStretchRect, mFrameScale, mFrameAlpha);
                }
            }

            // 绘制替换图片
            if (mSetReplaceFlag && mReplaceBitmap != null)
            {
                drawReplaceImage(canvas);
            }

        } else if (1 == mDisplayMode || 2 == mDisplayMode)
        {
            // 绘制原图片
            float sourceScale = mWidth / mContentBitmap.getWidth();
            if (sourceScale < mHeight / mContentBitmap.getHeight())
            {
                sourceScale = mHeight /mContentBitmap.getHeight();
            }
            Bitmap scaleSourceBitmap = Bitmap.createScaledBitmap(mContentBitmap, (int)(mContentBitmap.getWidth() * sourceScale),
                    (int)(mContentBitmap.getHeight() * sourceScale), true);
            Matrix matrix = createFitMatrix(scaleSourceBitmap, mWidth, mHeight, mOffsetX * sourceScale, mOffsetY * sourceScale,
                    mRotation, mScale);

            matrix.postTranslate(mOffset[0], mOffset[1]);
            canvas.drawBitmap(scaleSourceBitmap, matrix, mPaint);

            // The tinted mask is stretched to the view size and drawn over the source.
            if (2 == mDisplayMode && mMaskDisplayBitmap != null)
            {
                Matrix maskMatrix = createScaleMatrix(mMaskDisplayBitmap, mWidth, mHeight);
                maskMatrix.postTranslate(mOffset[0], mOffset[1]);
                canvas.drawBitmap(mMaskDisplayBitmap, maskMatrix, mPaint);
            }
        }
    }

    /**
     * The order matters: the bitmap is set first, then derived state is rebuilt, then the view is
     * redrawn.
     */
    public void setContentBitmap(Bitmap bitmap)
    {
        mContentBitmap = bitmap;

        refreshContent();

        refreshView();
    }

    public void setContentRotate(float rotation)
    {
        mRotation = rotation;
        refreshContent();
        refreshView();
    }

    public void setContentScale(float scale)
    {
        mScale = scale;
        refreshContent();
        refreshView();
    }

    /**
     * Values other than 0, 1 and 2 are ignored without a redraw. Switching to 0 rebuilds
     * everything because effects are only made in that mode. Switching to 2 tints the current
     * mask. Switching to 1 leaves mMaskDisplayBitmap as it is, which does no harm because only
     * mode 2 draws it.
     */
    public void setDisplayMode(int displayMode)
    {
        if (displayMode != 0 && displayMode != 1 &&
                displayMode != 2)
        {
            return;
        }

        mDisplayMode = displayMode;
        if (mDisplayMode == 0)
        {
            refreshContent();
        } else if (2 == mDisplayMode)
        {
            if (mMaskBitmap != null && mMaskBitmap.getWidth() > 0 && mMaskBitmap.getHeight() > 0)
            {
                mMaskDisplayBitmap = BitmapUtils.createColorBitmap(mMaskBitmap, ColorUtils.parseColor("#99FF0000"));
            }
        }

        refreshView();
    }

    /**
     * Layers are rendered as they are in refreshContent and then added; their bitmap fields are
     * overwritten in place. If the view has no size yet, renderContent returns null and the layer
     * bitmaps stay null until the next refreshContent.
     */
    public void setImageEffectLayers(List<ImageLayer> layerList)
    {
        clearLayers();

        if (layerList != null)
        {
            for (ImageLayer layerItem : layerList)
            {
                // 单独对每一图层进行处理
                Bitmap contentBitmap = mContentBitmap;
                // 处理内容Bitmap
                contentBitmap = renderContent(contentBitmap, mWidth, mHeight, mOffsetX, mOffsetY, mRotation, mScale, mClipMode,
                        mClipRect, mClipScale, layerItem.maskBitmap, null, null, 1.0f,false);
                layerItem.contentBitmap = contentBitmap;
                // 创建模糊层
                layerItem.blurBitmap = createBlurBitmap(contentBitmap, layerItem.blurType, layerItem.blurRadius, layerItem.blurColor);
                // 创建填充层
                layerItem.fillBitmap = createFillBitmap(layerItem.contentBitmap, layerItem.fillType, layerItem.fillColors, layerItem.fillPositions, layerItem.fillAngle);
                // 创建阴影层
                layerItem.shadowBitmap = createShadowBitmap(layerItem.contentBitmap, layerItem.shadowRadius);
                // 创建混合层
                layerItem.blendResultBitmap = createBlendBitmap(layerItem.contentBitmap, layerItem.blendMode, layerItem.blendBitmap);

                addLayer(layerItem);
            }
        }

        refreshView();
    }

    /**
     * Does not refresh; the setting applies at the next render or draw.
     */
    public void setIsAreaInterpolation(boolean isAreaInterpolation)
    {
        mIsAreaInterpolation = isAreaInterpolation;
    }

    /**
     * The tinted overlay is made only in mode 2 and cleared otherwise; setDisplayMode(2) builds it
     * later from the stored mask.
     */
    public void setMaskBitmap(Bitmap bitmap)
    {
        mMaskBitmap = bitmap;
        if (2 == mDisplayMode && mMaskBitmap != null && mMaskBitmap.getWidth() > 0 && mMaskBitmap.getHeight() > 0)
        {
            mMaskDisplayBitmap = BitmapUtils.createColorBitmap(mMaskBitmap, ColorUtils.parseColor("#99FF0000"));
        } else
        {
            mMaskDisplayBitmap = null;
        }

        refreshContent();
        refreshView();
    }

    /**
     * Acts only when the flag changes. The replace image is decoded once on first enable and kept
     * when the flag is turned off.
     */
    public void setReplaceFlag(boolean replaceFlag)
    {
        if (mSetReplaceFlag != replaceFlag)
        {
            mSetReplaceFlag = replaceFlag;
            if (mSetReplaceFlag && mReplaceBitmap == null)
            {
                mReplaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_photo_replace);
            }
            refreshView();
        }
    }

    /**
     * 设置content变换后Bitmap的最大尺寸,设置后填充,模糊,阴影进行转换处理的bitmap不超过此尺寸
     */
    public void setTransformBitmapMaxSize(int maxSize)
    {
        // Does not re-render; it applies at the next refreshContent or blur rebuild.
        mTransformMaxSize = maxSize;
    }

    /**
     * Layer record that combines its inputs (maskBitmap plus inherited effect fields) with the
     * bitmaps computed by refreshContent or setImageEffectLayers; drawLayer reads only these
     * fields.
     */
    public static class ImageLayer extends LayerItem
    {
        public Bitmap contentBitmap = null;
        public Bitmap maskBitmap = null;
        public Bitmap fillBitmap = null;
        public Bitmap blurBitmap = null;
        public Bitmap shadowBitmap = null;
        public Bitmap blendResultBitmap = null;
        public Bitmap strokeBitmap = null;
    }
}
