package com.elrebex.base.edit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Image decoding and the bitmap effects the edit views draw: the cast reflection, the mirrored
 * reflection, the outline, the blurred text reflection and the nine-patch frame.
 */
public class BitmapDecoder {
    /**
     * Decoded images are sampled down until neither side exceeds this.
     */
    private static final int MAX_DECODE_SIZE = 8192;

    /**
     * The power-of-two sample size that keeps both sides of the image at path within
     * MAX_DECODE_SIZE; 1 when the file cannot be read.
     */
    public static int getSampleSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return sample;
        }
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    public static BitmapFactory.Options getOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getSampleSize(path);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    public static Bitmap decode(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return decode(path, options);
    }

    /**
     * null when the path is empty or the file is no image.
     */
    public static Bitmap decode(String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * {width, height} of an svg document: its width and height attributes, or else its viewBox;
     * {0, 0} when neither is readable.
     */
    public static int[] getSvgSize(String svg) {
        int[] size = new int[]{0, 0};
        if (TextUtils.isEmpty(svg)) {
            return size;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(svg));
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG || !"svg".equals(parser.getName())) {
                    continue;
                }
                float width = parseLength(parser.getAttributeValue(null, "width"));
                float height = parseLength(parser.getAttributeValue(null, "height"));
                String viewBox = parser.getAttributeValue(null, "viewBox");
                if ((width <= 0 || height <= 0) && viewBox != null) {
                    String[] v = viewBox.trim().split("[\\s,]+");
                    if (v.length == 4) {
                        width = parseLength(v[2]);
                        height = parseLength(v[3]);
                    }
                }
                size[0] = Math.round(Math.max(0, width));
                size[1] = Math.round(Math.max(0, height));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static float parseLength(String value) {
        if (TextUtils.isEmpty(value) || value.trim().endsWith("%")) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim().replaceAll("[a-zA-Z]+$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The shape of bitmap cast from its bottom edge along angle (degrees, 90 straight down), each
     * row landing scale times its distance from that edge away, fading out towards its far end and
     * softened by a blur of offset pixels. The result has offset pixels of margin on each side;
     * the base edge is its top row for angles below 180 and its bottom row above, its left column
     * when the cosine is positive and its right column otherwise. Only the alpha is meant to be
     * used: the view tints it.
     */
    public static Bitmap createReflection(Bitmap bitmap, float offset, float angle, float scale) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || scale <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        double radian = Math.toRadians(angle);
        float dx = (float) Math.cos(radian) * scale;
        float dy = (float) Math.sin(radian) * scale;
        float margin = Math.max(0, offset);
        float minX = Math.min(0, dx * h);
        float minY = Math.min(0, dy * h);
        int outWidth = (int) Math.ceil(w + Math.abs(dx * h) + margin * 2);
        int outHeight = (int) Math.ceil(Math.max(1, Math.abs(dy * h)) + margin * 2);

        // A source row at y (its distance to the base edge being h - y) lands at
        // (x + dx * (h - y), dy * (h - y)), shifted into the bitmap.
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{
                1, -dx, dx * h - minX + margin,
                0, -dy, dy * h - minY + margin,
                0, 0, 1});

        Bitmap faded = fadeRows(bitmap, 1f, 0f, true);
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(faded, matrix, paint);
        faded.recycle();
        if (margin >= 1) {
            boxBlur(result, Math.round(margin));
        }
        return result;
    }

    /**
     * The upside-down copy of bitmap shown under it: opacity alpha (0 to 1, or 0 to 255) at the
     * edge that touches the content, fading to nothing over size times its height (size between
     * 0 and 1; any other size fades over the whole height).
     */
    public static Bitmap createStroke(Bitmap bitmap, float size, float alpha) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || alpha <= 0) {
            return null;
        }
        float opacity = alpha > 1 ? Math.min(1f, alpha / 255f) : alpha;
        float length = size > 0 && size < 1 ? size : 1f;
        Matrix flip = new Matrix();
        flip.setScale(1, -1);
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, true);
        Bitmap result = mirrored.copy(Bitmap.Config.ARGB_8888, true);
        if (mirrored != bitmap) {
            mirrored.recycle();
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, 0, result.getHeight() * length,
                Color.argb(Math.round(255 * opacity), 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        return result;
    }

    /**
     * The outline of the opaque shape of bitmap, radius pixels wide, in color. Type 0 lies across
     * the edge (the result has radius / 2 pixels of margin on each side), type 1 outside it
     * (radius pixels of margin), any other type inside it (no margin).
     */
    public static Bitmap createBlur(Bitmap bitmap, int type, float radius, int color) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || radius <= 0) {
            return null;
        }
        float outer = type == 0 ? radius / 2 : (type == 1 ? radius : 0);
        float inner = type == 0 ? radius / 2 : (type == 1 ? 0 : radius);
        int margin = (int) Math.ceil(outer);
        int w = bitmap.getWidth() + margin * 2;
        int h = bitmap.getHeight() + margin * 2;

        int[] source = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(source, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        boolean[] inside = new boolean[w * h];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                inside[(y + margin) * w + x + margin] = Color.alpha(source[y * bitmap.getWidth() + x]) >= 128;
            }
        }
        // Distance of each outside pixel to the shape, and of each inside pixel to the outside.
        float[] toShape = distanceTo(inside, true, w, h);
        float[] toOutside = distanceTo(inside, false, w, h);

        int[] pixels = new int[w * h];
        int alpha = Color.alpha(color);
        for (int i = 0; i < pixels.length; i++) {
            float coverage;
            if (inside[i]) {
                coverage = inner <= 0 ? 0 : clamp(inner + 1 - toOutside[i]);
            } else {
                coverage = outer <= 0 ? 0 : clamp(outer + 1 - toShape[i]);
            }
            if (coverage > 0) {
                pixels[i] = Color.argb(Math.round(alpha * coverage), Color.red(color), Color.green(color), Color.blue(color));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * The reflection drawn under a text: bitmap upside down, its height times scale, fading from
     * half opacity to nothing and blurred by radius pixels. The result has the bitmap's width.
     */
    public static Bitmap processBitmap(Bitmap bitmap, float scale, float radius) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || scale <= 0) {
            return null;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Matrix matrix = new Matrix();
        matrix.setScale(1, -scale);
        matrix.postTranslate(0, height);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.argb(128, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, result.getWidth(), height, paint);
        if (radius >= 1) {
            boxBlur(result, Math.round(radius));
        }
        return result;
    }

    /**
     * Draws frameBitmap over the whole canvas, nine-patch style: the part inside stretchRect
     * stretches, the borders around it keep their size times scale. frameId only names the frame.
     */
    public static void drawFrame(Canvas canvas, int frameId, Bitmap frameBitmap, Rect stretchRect, float scale, float alpha) {
        if (canvas == null || frameBitmap == null || frameBitmap.isRecycled() || scale <= 0) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * clamp(alpha)));
        int bw = frameBitmap.getWidth();
        int bh = frameBitmap.getHeight();
        if (stretchRect == null || stretchRect.isEmpty()) {
            canvas.drawBitmap(frameBitmap, null, new RectF(0, 0, width, height), paint);
            return;
        }
        int[] xs = {0, stretchRect.left, stretchRect.right, bw};
        int[] ys = {0, stretchRect.top, stretchRect.bottom, bh};
        float[] dx = {0, xs[1] * scale, width - (bw - xs[2]) * scale, width};
        float[] dy = {0, ys[1] * scale, height - (bh - ys[2]) * scale, height};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Rect src = new Rect(xs[i], ys[j], xs[i + 1], ys[j + 1]);
                RectF dst = new RectF(dx[i], dy[j], dx[i + 1], dy[j + 1]);
                if (!src.isEmpty() && dst.width() > 0 && dst.height() > 0) {
                    canvas.drawBitmap(frameBitmap, src, dst, paint);
                }
            }
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * A copy of bitmap whose opacity runs from start at one end to end at the other; fromBottom
     * puts start at the bottom row.
     */
    private static Bitmap fadeRows(Bitmap bitmap, float start, float end, boolean fromBottom) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int a0 = Math.round(255 * clamp(fromBottom ? end : start));
        int a1 = Math.round(255 * clamp(fromBottom ? start : end));
        paint.setShader(new LinearGradient(0, 0, 0, result.getHeight(), Color.argb(a0, 0, 0, 0), Color.argb(a1, 0, 0, 0), Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        return result;
    }

    /**
     * Two-pass chamfer distance (steps 1 and √2) from every pixel to the nearest pixel whose
     * inside flag equals target; pixels that are such a pixel get 0.
     */
    private static float[] distanceTo(boolean[] inside, boolean target, int w, int h) {
        final float far = w + h;
        final float diagonal = 1.4142135f;
        float[] d = new float[w * h];
        for (int i = 0; i < d.length; i++) {
            d[i] = inside[i] == target ? 0 : far;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                float v = d[i];
                if (x > 0) v = Math.min(v, d[i - 1] + 1);
                if (y > 0) {
                    v = Math.min(v, d[i - w] + 1);
                    if (x > 0) v = Math.min(v, d[i - w - 1] + diagonal);
                    if (x < w - 1) v = Math.min(v, d[i - w + 1] + diagonal);
                }
                d[i] = v;
            }
        }
        for (int y = h - 1; y >= 0; y--) {
            for (int x = w - 1; x >= 0; x--) {
                int i = y * w + x;
                float v = d[i];
                if (x < w - 1) v = Math.min(v, d[i + 1] + 1);
                if (y < h - 1) {
                    v = Math.min(v, d[i + w] + 1);
                    if (x < w - 1) v = Math.min(v, d[i + w + 1] + diagonal);
                    if (x > 0) v = Math.min(v, d[i + w - 1] + diagonal);
                }
                d[i] = v;
            }
        }
        return d;
    }

    /**
     * Blurs bitmap in place: three box passes of the given radius each way, on premultiplied
     * colour so transparent pixels do not darken the edges.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[][] channels = new float[4][w * h];
        for (int i = 0; i < pixels.length; i++) {
            float a = Color.alpha(pixels[i]) / 255f;
            channels[0][i] = Color.alpha(pixels[i]);
            channels[1][i] = Color.red(pixels[i]) * a;
            channels[2][i] = Color.green(pixels[i]) * a;
            channels[3][i] = Color.blue(pixels[i]) * a;
        }
        float[] temp = new float[w * h];
        for (float[] channel : channels) {
            for (int pass = 0; pass < 3; pass++) {
                boxPass(channel, temp, w, h, radius, true);
                boxPass(temp, channel, w, h, radius, false);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int a = Math.round(Math.min(255f, channels[0][i]));
            if (a <= 0) {
                pixels[i] = Color.TRANSPARENT;
                continue;
            }
            float k = 255f / a;
            pixels[i] = Color.argb(a, Math.min(255, Math.round(channels[1][i] * k)),
                    Math.min(255, Math.round(channels[2][i] * k)), Math.min(255, Math.round(channels[3][i] * k)));
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * One box pass along rows (horizontal) or columns, with the edges counted as transparent.
     */
    private static void boxPass(float[] in, float[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        float size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            float sum = 0;
            for (int k = 0; k <= Math.min(radius, length - 1); k++) {
                sum += in[base + k * step];
            }
            for (int k = 0; k < length; k++) {
                out[base + k * step] = sum / size;
                int add = k + radius + 1;
                int remove = k - radius;
                if (add < length) sum += in[base + add * step];
                if (remove >= 0) sum -= in[base + remove * step];
            }
        }
    }
}
