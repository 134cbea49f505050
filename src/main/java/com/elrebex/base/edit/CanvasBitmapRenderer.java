/*
 * render creates the output bitmap and derives a page scale from the model width. It paints the
 * background in output pixels, then draws a sorted copy of the contents under that scale. Each
 * content is drawn in its own layer carrying its opacity: groups recurse into their members, and
 * photos and marks fetch their images through loadBitmap, which tries several paths. Nothing is
 * cached, so every render decodes each image and font again.
 */
package com.elrebex.base.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.util.TextLayoutUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws a design page into a bitmap without any view, so it can run off the main thread: the
 * background (colour, texture, mask), then photos, marks and texts in zorder. Images are read from
 * the page folder (rootPath + user/{userId}/design_new/{designId}/{pageId}/) or the root path.
 */
public class CanvasBitmapRenderer {
    private final CanvasModel canvasModel;
    private final String rootPath;
    private final String designPath;
    private final String imageUrlPrefix;

    /**
     * A non-empty root gets a trailing slash, and the ids go into designPath in decimal; e.g. root
     * /data/ with ids 1, 2 and 3 gives /data/user/1/design_new/2/3/.
     */
    public CanvasBitmapRenderer(CanvasModel canvasModel, long userId, long designId, long pageId, String rootPath, String imageUrlPrefix) {
        this.canvasModel = canvasModel;
        String root = rootPath == null ? "" : rootPath;
        if (!root.isEmpty() && !root.endsWith("/")) {
            root += "/";
        }
        this.rootPath = root;
        this.designPath = root + String.format("user/%s/design_new/%s/%s/", userId, designId, pageId);
        this.imageUrlPrefix = imageUrlPrefix == null ? "" : imageUrlPrefix;
    }

    private Bitmap loadBitmap(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // Tries the URI as given, then under the root, then under the page folder. The first
        // existing file is decoded, and a failed decode yields null.
        for (String path : new String[]{uri, rootPath + uri, designPath + uri}) {
            if (FileUtils.exists(path)) {
                return BitmapFactory.decodeFile(path);
            }
        }
        return null;
    }

    /**
     * The page at width × height pixels; null without a model.
     */
    public Bitmap render(int width, int height) {
        // A non-positive output size also returns null.
        if (canvasModel == null || canvasModel.data == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // One scale, taken from the width ratio, serves both axes; e.g. a 750-wide model rendered
        // at 1500×3000 draws at 2×, and the height plays no part. A model width of 0 or less
        // leaves the scale at 1.
        float scale = canvasModel.data.width > 0 ? width * 1f / canvasModel.data.width : 1f;
        drawBackground(canvas, width, height, scale);
        if (canvasModel.data.contents != null) {
            // Sorted on a copy, so the order of the model's list is not changed.
            List<CanvasContent> contents = new ArrayList<>(canvasModel.data.contents);
            Collections.sort(contents, (a, b) -> a.zorder - b.zorder);
            // Contents are in logical units, so only they are drawn under the scale; the
            // background works in output pixels.
            canvas.save();
            canvas.scale(scale, scale);
            for (CanvasContent content : contents) {
                drawContent(canvas, content);
            }
            canvas.restore();
        }
        return bitmap;
    }

    private void drawBackground(Canvas canvas, int width, int height, float scale) {
        CanvasBackground bg = canvasModel.data.background;
        if (bg == null) {
            return;
        }
        // The background goes into its own layer, so the DST_IN mask cuts only what this method
        // draws.
        int save = canvas.saveLayer(0, 0, width, height, null);
        if (bg.colour != null && bg.colour.colors != null && !bg.colour.colors.isEmpty()) {
            // Only the first colour is painted, as a flat fill.
            canvas.drawColor(ColorUtils.parseColor(bg.colour.colors.get(0)));
        }
        Bitmap texture = bg.texture == null ? null : loadBitmap(bg.texture.uri);
        if (texture != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            CanvasTransform t = bg.transform == null ? new CanvasTransform() : bg.transform;
            // Scales of 0 count as 1.
            float sx = t.scaleX == 0 ? 1 : t.scaleX;
            float sy = t.scaleY == 0 ? 1 : t.scaleY;
            if ("repeat".equals(bg.texture.mode)) {
                // Tiles fill the whole page; the shader is scaled by page scale times transform
                // scale and shifted by the offset in output pixels.
                BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Matrix m = new Matrix();
                m.postScale(scale * sx, scale * sy);
                m.postTranslate(t.left * scale, t.top * scale);
                shader.setLocalMatrix(m);
                paint.setShader(shader);
                canvas.drawRect(0, 0, width, height, paint);
            } else {
                // Otherwise the texture covers the page. E.g. a 500×500 texture on a 1000×2000
                // page gets cover 4 and becomes 2000×2000, shifted by (-500, 0) to centre it. It
                // then takes the transform's scale and turn about the page centre, and finally its
                // offset.
                float cover = Math.max(width * 1f / texture.getWidth(), height * 1f / texture.getHeight());
                Matrix m = new Matrix();
                m.postScale(cover, cover);
                m.postTranslate((width - texture.getWidth() * cover) / 2f, (height - texture.getHeight() * cover) / 2f);
                m.postScale(sx, sy, width / 2f, height / 2f);
                m.postRotate(t.rotate, width / 2f, height / 2f);
                m.postTranslate(t.left * scale, t.top * scale);
                canvas.drawBitmap(texture, m, paint);
            }
        }
        Bitmap mask = loadBitmap(bg.maskURI);
        if (mask != null) {
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The mask is stretched over the whole page; DST_IN keeps the background only where
            // the mask is opaque.
            canvas.drawBitmap(mask, null, new RectF(0, 0, width, height), maskPaint);
        }
        canvas.restoreToCount(save);
    }

    private void drawContent(Canvas canvas, CanvasContent content) {
        CanvasTransform t = content.transform;
        // Content without a transform is skipped, including a group with all its members.
        if (t == null) {
            return;
        }
        if (content instanceof CanvasGroupContent) {
            // Members are drawn in their own zorder inside one layer holding the group's opacity;
            // the group's transform is not applied to them.
            List<CanvasContent> members = new ArrayList<>(((CanvasGroupContent) content).members);
            Collections.sort(members, (a, b) -> a.zorder - b.zorder);
            // Opacity is clamped to 0..1 and mapped to alpha, so 0.5 gives 127.
            int groupSave = canvas.saveLayerAlpha(null, (int) (255 * Math.max(0, Math.min(1, content.opacity))));
            for (CanvasContent member : members) {
                drawContent(canvas, member);
            }
            canvas.restoreToCount(groupSave);
            return;
        }
        float w = t.width * t.scaleX;
        float h = t.height * t.scaleY;
        int save = canvas.saveLayerAlpha(null, (int) (255 * Math.max(0, Math.min(1, content.opacity))));
        // Rotates about the box centre in page units, then moves the origin to the box corner, so
        // each drawer works in box-local units of size w × h.
        canvas.rotate(t.rotate, t.left + w / 2f, t.top + h / 2f);
        canvas.translate(t.left, t.top);
        if (content instanceof CanvasPhotoContent) {
            drawPhoto(canvas, (CanvasPhotoContent) content, w, h);
        } else if (content instanceof CanvasMarkContent) {
            Bitmap mark = loadBitmap(((CanvasMarkContent) content).imageURI);
            if (mark != null) {
                // Marks are stretched to fill the box, whatever their aspect.
                canvas.drawBitmap(mark, null, new RectF(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        } else if (content instanceof CanvasTextContent) {
            drawText(canvas, (CanvasTextContent) content);
        }
        canvas.restoreToCount(save);
    }

    private void drawPhoto(Canvas canvas, CanvasPhotoContent photo, float w, float h) {
        Bitmap image = loadBitmap(photo.imageURI);
        if (image == null) {
            return;
        }
        // The layer is bounded to the box, so parts of the image outside it are clipped and the
        // mask cuts only this photo.
        int save = canvas.saveLayer(0, 0, w, h, null);
        CanvasTransform it = photo.imageTransform == null ? new CanvasTransform() : photo.imageTransform;
        float zoom = it.scaleX <= 0 ? 1 : it.scaleX;
        float cover = Math.max(w / image.getWidth(), h / image.getHeight());
        Matrix m = new Matrix();
        // Zoom and turn act about the image centre, and the offset is in image pixels, all before
        // the cover scale; a zoom of 0 or less counts as 1. E.g. a 600×600 image in a 300×200 box
        // gets cover 0.5 and a shift of (0, -50), so it fills the box width and is centred.
        m.postScale(zoom, zoom, image.getWidth() / 2f, image.getHeight() / 2f);
        m.postRotate(it.rotate, image.getWidth() / 2f, image.getHeight() / 2f);
        m.postTranslate(it.left, it.top);
        m.postScale(cover, cover);
        m.postTranslate((w - image.getWidth() * cover) / 2f, (h - image.getHeight() * cover) / 2f);
        canvas.drawBitmap(image, m, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Bitmap mask = loadBitmap(photo.imageMaskURI);
        if (mask != null) {
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, new RectF(0, 0, w, h), maskPaint);
        }
        canvas.restoreToCount(save);
    }

    private void drawText(Canvas canvas, CanvasTextContent text) {
        if (TextUtils.isEmpty(text.text)) {
            return;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // Prefers the font at the min typeface path and falls back to the full typeface; if
        // neither file exists, the default typeface stays.
        String fontPath = CanvasEditFactory.getInstance().getMinTypefacePath(text.textMinTypeface);
        if (!FileUtils.exists(fontPath)) {
            fontPath = CanvasEditFactory.getInstance().getTypefacePath(text.textTypeface);
        }
        if (FileUtils.exists(fontPath)) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        paint.setTextSize(text.textSize);
        paint.setFakeBoldText(text.textBold);
        // Italic is a fixed skew of -0.14.
        paint.setTextSkewX(text.textItalic ? -0.14f : 0);
        paint.setUnderlineText(text.textUnderline);
        int color = Color.BLACK;
        if (text.textColour != null && text.textColour.colors != null && !text.textColour.colors.isEmpty()) {
            color = ColorUtils.parseColor(text.textColour.colors.get(0));
        }
        // The box scale is applied to the canvas, so text size, wrap width and spacing below stay
        // in unscaled units.
        canvas.scale(text.transform.scaleX, text.transform.scaleY);
        List<String> lines = TextLayoutUtils.wrapText(text.text, text.transform.width, text.textLetterSpacing, 0.8f, paint);
        float ascent = Math.abs(paint.getFontMetrics().ascent);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // The width adds letter spacing between characters but not after the last one; e.g. 5
            // characters at spacing 0.1 and size 40 add 4 × 4 = 16.
            float lineWidth = paint.measureText(line) + Math.max(0, line.length() - 1) * text.textLetterSpacing * text.textSize;
            float x = 0;
            // Any alignment other than center or right draws from x = 0.
            if ("center".equals(text.textAlignment)) {
                x = (text.transform.width - lineWidth) / 2f;
            } else if ("right".equals(text.textAlignment)) {
                x = text.transform.width - lineWidth;
            }
            // The first baseline sits one ascent down, and each following line moves down by
            // lineSpacing × textSize.
            float y = ascent + i * text.textLineSpacing * text.textSize;
            if (text.textShadow != null && text.textShadow.isEnable()) {
                // Blur is kept at 0.01 or more, since a radius of 0 removes the shadow layer.
                paint.setShadowLayer(Math.max(0.01f, text.textShadow.blur), text.textShadow.dx, text.textShadow.dy,
                        ColorUtils.parseColor(text.textShadow.color));
            }
            // The stroke pass goes first and carries the shadow, which is then cleared so the fill
            // on top does not cast a second one; without a stroke, the fill carries the shadow.
            if (text.textStroke != null && text.textStroke.isEnable()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(text.textStroke.width);
                paint.setColor(ColorUtils.parseColor(text.textStroke.color));
                drawSpaced(canvas, line, x, y, paint, text.textLetterSpacing * text.textSize);
                paint.setStyle(Paint.Style.FILL);
                paint.clearShadowLayer();
            }
            paint.setColor(color);
            drawSpaced(canvas, line, x, y, paint, text.textLetterSpacing * text.textSize);
            // Cleared after every line; the next line sets its shadow afresh.
            paint.clearShadowLayer();
        }
    }

    private static void drawSpaced(Canvas canvas, String line, float x, float y, TextPaint paint, float spacing) {
        for (String c : TextLayoutUtils.splitChars(line)) {
            // Draws each piece from splitChars at x, then advances by its measured width plus the
            // spacing.
            canvas.drawText(c, x, y, paint);
            x += paint.measureText(c) + spacing;
        }
    }
}
