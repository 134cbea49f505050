/*
 * Draws the canvas background into an off-screen bitmap at view size and keeps it cached until a
 * setter, a content-scale change or a size change marks it stale; onDraw paints an optional
 * checkerboard and then that bitmap. Each render applies, in order, the fill colour, the texture
 * (tiled through a repeating shader, or scaled to cover and centred, then scaled and rotated about
 * the view centre and shifted), the mask through DST_IN, the border stroke of the first effect
 * layer, and the frame in nine slices. Content setters go through notifyChanged, which also tells
 * the listener; setFillColor and setContentScale only invalidate. Images arrive through loadImage,
 * synchronously for local paths and asynchronously for http URLs. A tap whose release stays within
 * the touch slop of its press reports onBackgroundTouched.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.util.ColorUtils;

import java.util.List;

/**
 * The canvas background at content size: fill colour, texture image ("repeat" tiles it,
 * "centerCrop" covers the canvas, moved by the background transform), the mask (its alpha decides
 * where the background shows), the frame, and the border stroke. A transparent background shows a
 * checkerboard that is hidden for captures.
 */
public class CanvasBgView extends View {
    /**
     * Callbacks to whoever hosts the background: a tap on it, and a change to its image,
     * transform, mask, frame or effect layers.
     */
    public interface BackgroundTouchListener {
        void onBackgroundTouched();

        /**
         * Not fired by setFillColor or setContentScale, which only redraw.
         */
        void onBackgroundChanged();
    }

    private BackgroundTouchListener listener = null;
    /**
     * View pixels per canvas unit; the texture offset, and in repeat mode the tile size, are
     * multiplied by it.
     */
    private float contentScale = 1f;
    private int canvasWidth = 0;
    private int canvasHeight = 0;

    /**
     * The colour string as given, returned by getColor; fillColor holds its parsed ARGB value,
     * which the render uses.
     */
    private String color = "#FFFFFFFF";
    private int fillColor = Color.WHITE;
    /**
     * Only "repeat" selects tiling; any other value, including the empty default, selects the
     * cover layout.
     */
    private String textureMode = "";
    private Bitmap textureBitmap = null;
    /**
     * Texture offset in canvas units, multiplied by contentScale at render time. Rotation is
     * applied only in cover mode.
     */
    private float textureLeft = 0;
    private float textureTop = 0;
    private float textureScaleX = 1;
    private float textureScaleY = 1;
    private float textureRotate = 0;

    private Bitmap maskBitmap = null;
    private Bitmap frameBitmap = null;
    /**
     * When it has at least four values, read as {x0, y0, x1, y1} in frame-bitmap pixels, the box
     * that stretches.
     */
    private List<Float> frameStretchArea = null;
    private List<Float> frameDisplayArea = null;
    private float frameScale = 1;
    private float frameOpacity = 1;
    private List<CanvasEffectLayer> effectLayers = null;

    /**
     * When false, the checkerboard is left out of onDraw.
     */
    private boolean transparentVisible = true;
    /**
     * Cached render at view size. The checkerboard is never drawn into it, so getRenderBitmap
     * gives the background without it.
     */
    private Bitmap renderBitmap = null;
    private boolean renderDirty = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Position of ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    public CanvasBgView(Context context) {
        this(context, null);
    }

    public CanvasBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackgroundTouchListener(BackgroundTouchListener listener) {
        this.listener = listener;
    }

    public void setContentScale(float contentScale) {
        // Zero or negative values fall back to 1.
        this.contentScale = contentScale <= 0 ? 1 : contentScale;
        invalidateRender();
    }

    /**
     * Loads a local path synchronously or a URL through Glide; the callback gets null on failure.
     */
    public static void loadImage(Context context, String uri, CanvasEditFactory.CanvasResultCallback<Bitmap> callback) {
        // An empty uri and any decode or load failure all reach the callback as null.
        if (TextUtils.isEmpty(uri)) {
            callback.onResult(null);
            return;
        }
        // Anything that does not start with "http" is read as a file path and decoded on the
        // calling thread.
        if (!uri.startsWith("http")) {
            callback.onResult(BitmapFactory.decodeFile(uri));
            return;
        }
        // The callback runs once Glide has the bitmap, after this method has returned.
        Glide.with(context).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onResult(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onResult(null);
            }

            // Nothing is released here; the view keeps using the bitmap it was given.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private void invalidateRender() {
        // The cache is rebuilt on the next onDraw or getRenderBitmap, not here.
        renderDirty = true;
        invalidate();
    }

    private void notifyChanged() {
        invalidateRender();
        if (listener != null) {
            listener.onBackgroundChanged();
        }
    }

    public String getColor() {
        return color;
    }

    public void setFillColor(String color) {
        // An empty colour becomes fully transparent, so with no texture isTransparentBackground
        // turns true and the checkerboard shows.
        this.color = TextUtils.isEmpty(color) ? "#00000000" : color;
        this.fillColor = ColorUtils.parseColor(this.color);
        invalidateRender();
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    /**
     * Sets the texture bitmap; mode "repeat" tiles it, any other mode covers the canvas.
     */
    public void setImage(String mode, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        textureMode = mode == null ? "" : mode;
        textureBitmap = bitmap;
        setCanvasSize(canvasWidth, canvasHeight);
        notifyChanged();
    }

    public void setImageTransform(float left, float top, float scaleX, float scaleY, float rotate) {
        textureLeft = left;
        textureTop = top;
        // Only zero is replaced by 1; negative values pass through to the matrix and mirror the
        // texture.
        textureScaleX = scaleX == 0 ? 1 : scaleX;
        textureScaleY = scaleY == 0 ? 1 : scaleY;
        textureRotate = rotate;
        notifyChanged();
    }

    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
        notifyChanged();
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /**
     * The mask stretched to the view size, or null without a mask.
     */
    public Bitmap getRenderMaskBitmap() {
        // Null before the first layout, when width or height is still zero.
        if (maskBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(maskBitmap, getWidth(), getHeight(), true);
    }

    public void setFrame(Bitmap bitmap, List<Float> stretchArea, List<Float> displayArea, float scale, float opacity) {
        frameBitmap = bitmap;
        frameStretchArea = stretchArea;
        frameDisplayArea = displayArea;
        frameScale = scale;
        frameOpacity = opacity;
        notifyChanged();
    }

    public void setEffectLayers(List<CanvasEffectLayer> layers) {
        effectLayers = layers;
        notifyChanged();
    }

    public boolean isTransparentBackground() {
        // Any alpha below 255 counts, e.g. "#80FFFFFF" with alpha 128. A texture makes the
        // background count as opaque even if the bitmap has transparent pixels.
        return Color.alpha(fillColor) < 255 && textureBitmap == null;
    }

    public void setTransparentVisibility(boolean visible) {
        // Only invalidates: the checkerboard is drawn outside the cached render, so the cache
        // stays valid.
        transparentVisible = visible;
        invalidate();
    }

    /**
     * The background as drawn, without the checkerboard, at view size.
     */
    public Bitmap getRenderBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // Rebuilt when marked stale, never built yet, or sized differently from the view.
        if (renderDirty || renderBitmap == null || renderBitmap.getWidth() != getWidth() || renderBitmap.getHeight() != getHeight()) {
            renderBitmap = render(getWidth(), getHeight());
            renderDirty = false;
        }
        return renderBitmap;
    }

    private Bitmap render(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the whole bitmap first; the texture, where present, draws over it.
        canvas.drawColor(fillColor);
        float scale = contentScale;
        if (textureBitmap != null && !textureBitmap.isRecycled()) {
            canvas.save();
            // Tiles start at the view origin: the shader matrix scales first, then shifts by the
            // offset, both times contentScale. Example: contentScale 2 with textureScaleX 0.5
            // shows tiles at the bitmap's own pixel width.
            if ("repeat".equals(textureMode)) {
                Paint tile = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                BitmapShader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Matrix m = new Matrix();
                m.postScale(scale * textureScaleX, scale * textureScaleY);
                m.postTranslate(textureLeft * scale, textureTop * scale);
                shader.setLocalMatrix(m);
                tile.setShader(shader);
                canvas.drawRect(0, 0, width, height, tile);
            } else {
                // The larger ratio makes the image cover both sides. Example: view 1000×500,
                // bitmap 200×200: ratios 5 and 2.5, cover 5, image 1000×1000 shifted up by 250 to
                // centre it.
                float cover = Math.max(width * 1f / textureBitmap.getWidth(), height * 1f / textureBitmap.getHeight());
                Matrix m = new Matrix();
                m.postScale(cover, cover);
                m.postTranslate((width - textureBitmap.getWidth() * cover) / 2f, (height - textureBitmap.getHeight() * cover) / 2f);
                // The user's scale and rotation pivot on the view centre and are applied after
                // cover; only the final offset is multiplied by contentScale.
                m.postScale(textureScaleX, textureScaleY, width / 2f, height / 2f);
                m.postRotate(textureRotate, width / 2f, height / 2f);
                m.postTranslate(textureLeft * scale, textureTop * scale);
                canvas.drawBitmap(textureBitmap, m, paint);
            }
            canvas.restore();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps what is drawn so far, scaled by the mask's alpha, with the mask
            // stretched over the whole bitmap. The stroke and frame come after it, so the mask
            // does not cut them.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, null, new RectF(0, 0, width, height), maskPaint);
        }
        // Only the first effect layer is read, and only its stroke when it is enabled.
        if (effectLayers != null && !effectLayers.isEmpty() && effectLayers.get(0) != null
                && effectLayers.get(0).stroke != null && effectLayers.get(0).stroke.isEnable()) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            float w = effectLayers.get(0).stroke.width;
            strokePaint.setStrokeWidth(w);
            strokePaint.setColor(ColorUtils.parseColor(effectLayers.get(0).stroke.color));
            // Inset by half the stroke width so the whole stroke lies inside the bitmap.
            canvas.drawRect(w / 2f, w / 2f, width - w / 2f, height - w / 2f, strokePaint);
        }
        // A frameScale of zero or less skips the frame; setFrame(null, null, null, 0, 1) clears it
        // this way.
        if (frameBitmap != null && !frameBitmap.isRecycled() && frameScale > 0) {
            drawFrame(canvas, width, height);
        }
        return bitmap;
    }

    /**
     * Nine-patch style: the stretch area of the frame image grows, the borders keep their size
     * (times frameScale).
     */
    private void drawFrame(Canvas canvas, int width, int height) {
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Opacity is clamped to [0, 1] before it becomes an alpha from 0 to 255.
        framePaint.setAlpha((int) (255 * Math.max(0, Math.min(1, frameOpacity))));
        int bw = frameBitmap.getWidth();
        int bh = frameBitmap.getHeight();
        // Without four stretch values the whole frame image is stretched over the bitmap.
        if (frameStretchArea == null || frameStretchArea.size() < 4) {
            canvas.drawBitmap(frameBitmap, null, new RectF(0, 0, width, height), framePaint);
            return;
        }
        // Source grid lines: the bitmap edges and the stretch box edges give three columns and
        // three rows.
        int[] xs = {0, Math.round(frameStretchArea.get(0)), Math.round(frameStretchArea.get(2)), bw};
        int[] ys = {0, Math.round(frameStretchArea.get(1)), Math.round(frameStretchArea.get(3)), bh};
        // Border slices keep their source size times frameScale; the middle takes what is left.
        // Example: frame 100 px wide, stretch x 30..70, frameScale 2, width 500 gives dx {0, 60,
        // 440, 500}.
        float[] dx = {0, xs[1] * frameScale, width - (bw - xs[2]) * frameScale, width};
        float[] dy = {0, ys[1] * frameScale, height - (bh - ys[2]) * frameScale, height};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Rect src = new Rect(xs[i], ys[j], xs[i + 1], ys[j + 1]);
                RectF dst = new RectF(dx[i], dy[j], dx[i + 1], dy[j + 1]);
                // Empty source slices and slices with no destination area are skipped, including a
                // middle squeezed to zero or less when the scaled borders meet.
                if (!src.isEmpty() && dst.width() > 0 && dst.height() > 0) {
                    canvas.drawBitmap(frameBitmap, src, dst, framePaint);
                }
            }
        }
    }

    private void drawCheckerboard(Canvas canvas) {
        Paint light = new Paint();
        light.setColor(Color.WHITE);
        Paint dark = new Paint();
        dark.setColor(Color.parseColor("#FFE5E5E5"));
        canvas.drawRect(0, 0, getWidth(), getHeight(), light);
        // Cells are 8 dp, and never smaller than 8 px.
        int cell = Math.max(8, (int) (getResources().getDisplayMetrics().density * 8));
        for (int y = 0; y < getHeight(); y += cell) {
            // Odd rows start one cell in, so dark cells alternate. Example with cell 16: row 0 has
            // dark cells at x 0, 32, …; row 1 at 16, 48, ….
            for (int x = ((y / cell) % 2) * cell; x < getWidth(); x += cell * 2) {
                canvas.drawRect(x, y, x + cell, y + cell, dark);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getRenderBitmap also rebuilds on a size mismatch; this marks the cache stale as well.
        renderDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn first, so a translucent fill shows it through.
        if (transparentVisible && isTransparentBackground()) {
            drawCheckerboard(canvas);
        }
        Bitmap bitmap = getRenderBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view receives the whole gesture and the press position
        // is always set before the release.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A tap needs both axes within the slop; a longer drag sends nothing.
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop && listener != null) {
                    listener.onBackgroundTouched();
                }
                return true;
            default:
                return true;
        }
    }
}
