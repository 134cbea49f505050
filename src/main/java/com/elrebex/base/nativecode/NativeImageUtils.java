/*
 * Pixel operations on Android Bitmaps done in plain Java: saving to a file, finding visible
 * bounds, masking, dilating, colour keying, recolouring, resizing, and measuring the overlap of
 * rotated rectangles. Each bitmap routine copies the whole source into an ARGB int array, changes
 * that array, then writes it out. Because every pixel is read before any is written, a result may
 * be the source itself. The geometry routine builds rotated corner lists, clips one by the other
 * and takes the shoelace area of what is left.
 */
package com.elrebex.base.nativecode;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image routines of the biku-image-tools library, done in Java over the Bitmap pixels.
 * Masks are read by brightness times alpha, so both white-on-black and white-on-transparent
 * masks work.
 */
public class NativeImageUtils {

    /**
     * Writes the bitmap as PNG (".png" path) or JPEG (any other path).
     */
    public static boolean writeBitmap(Bitmap bitmap, String path) {
        // Null inputs return false before any file is touched.
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // The result of mkdirs is ignored, so a directory that cannot be made shows up as the
        // FileOutputStream throwing, which is caught below and returns false.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension test ignores case, so "A.PNG" is saved as PNG. Every other path, ".webp"
        // included, becomes JPEG at quality 95, which drops alpha.
        boolean isPng = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, isPng ? 100 : 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean hasTransparentPixels(Bitmap bitmap) {
        // A bitmap with no alpha channel is reported opaque without scanning its pixels.
        if (bitmap == null || !bitmap.hasAlpha()) {
            return false;
        }
        int[] pixels = getPixels(bitmap);
        for (int pixel : pixels) {
            // Any alpha below 255, even 254, counts as transparent; the unsigned shift takes the
            // alpha byte.
            if ((pixel >>> 24) != 0xFF) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bounding box of the non-transparent pixels, written to roi as {x, y, width, height}.
     *
     * @return false when the bitmap has no visible pixel
     */
    public static boolean getWholeCoutoursROI(Bitmap bitmap, int[] roi) {
        if (bitmap == null || roi == null || roi.length < 4) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        // The minimums start past the far edge and the maximums at -1, so the first pixel with
        // nonzero alpha sets all four.
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                if ((pixels[row + x] >>> 24) != 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // A maxX still at -1 means no pixel had alpha above 0; roi is then left unchanged.
        if (maxX < 0) {
            return false;
        }
        roi[0] = minX;
        roi[1] = minY;
        // The spans include both ends: visible pixels only at x 3 and x 7 give roi[2] = 5.
        roi[2] = maxX - minX + 1;
        roi[3] = maxY - minY + 1;
        return true;
    }

    /**
     * result = source with its alpha multiplied by the mask value. The mask is stretched to the
     * source size when they differ.
     */
    public static boolean applyMaskBitmap(Bitmap source, Bitmap mask, Bitmap result) {
        // result must have the source's size and be mutable, because setPixels throws on an
        // immutable bitmap.
        if (source == null || mask == null || result == null
                || result.getWidth() != source.getWidth() || result.getHeight() != source.getHeight() || !result.isMutable()) {
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (mask.getWidth() != width || mask.getHeight() != height) {
            // The stretched mask is filtered, so its edges soften slightly when it is scaled.
            mask = Bitmap.createScaledBitmap(mask, width, height, true);
        }
        int[] pixels = getPixels(source);
        int[] maskPixels = getPixels(mask);
        for (int i = 0; i < pixels.length; i++) {
            // For example, source alpha 200 and an opaque white mask pixel with alpha 128 give a
            // mask value of 128 and a new alpha of 200 * 128 / 255 = 100. The RGB bits are kept
            // unchanged.
            int alpha = (pixels[i] >>> 24) * maskValue(maskPixels[i]) / 255;
            pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    /**
     * Morphological dilation (maximum over a square window of side 2 * radius + 1) of every
     * channel. source and result may be the same bitmap.
     */
    public static void dilateBitmap(Bitmap source, Bitmap result, int radius) {
        // A radius of 0 or less does no filtering: result only gets a copy of source, unless the
        // two are the same object.
        if (source == null || result == null || radius <= 0) {
            if (source != null && result != null && source != result) {
                copyPixels(source, result);
            }
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = getPixels(source);
        int[] channel = new int[pixels.length];
        int[] out = new int[pixels.length];
        // Each of the four 8-bit channels, from blue at shift 0 up to alpha at shift 24, is
        // dilated on its own. A result pixel can therefore take its channels from different source
        // pixels.
        for (int shift = 0; shift <= 24; shift += 8) {
            for (int i = 0; i < pixels.length; i++) {
                channel[i] = (pixels[i] >>> shift) & 0xFF;
            }
            int[] dilated = maxFilter(channel, width, height, radius);
            for (int i = 0; i < pixels.length; i++) {
                // out starts at zero and each channel fills only its own byte, so OR-ing assembles
                // the pixel with no overlap.
                out[i] |= dilated[i] << shift;
            }
        }
        writePixels(result, out, width, height);
    }

    /**
     * Marks the pixels whose colour is within tolerance (RGB distance) of (red, green, blue): they
     * get (maskRed, maskGreen, maskBlue) with alpha maskAlpha (0~1), all others become transparent.
     */
    public static void generateMaskByColor(Bitmap source, Bitmap result, int red, int green, int blue, float tolerance,
                                           int maskRed, int maskGreen, int maskBlue, float maskAlpha) {
        if (source == null || result == null) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = getPixels(source);
        // maskAlpha 0.5 gives alpha 128, since Math.round(127.5f) is 128.
        int maskColor = Color.argb(Math.round(maskAlpha * 255), maskRed, maskGreen, maskBlue);
        // Squared distances are compared, so no square root is needed. Tolerance 10 accepts a
        // pixel that differs by 6, 8 and 0 in red, green and blue (36 + 64 = 100).
        float limit = tolerance * tolerance;
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            float dr = Color.red(pixel) - red;
            float dg = Color.green(pixel) - green;
            float db = Color.blue(pixel) - blue;
            // Pixels with alpha 0 never match, whatever colour bits they carry.
            boolean match = (pixel >>> 24) != 0 && dr * dr + dg * dg + db * db <= limit;
            pixels[i] = match ? maskColor : Color.TRANSPARENT;
        }
        writePixels(result, pixels, width, height);
    }

    /**
     * Paints every visible pixel of source with (red, green, blue), keeping its shape: the alpha
     * becomes the source alpha times alpha (0~1).
     */
    public static void setSolidColor(Bitmap source, Bitmap result, int red, int green, int blue, float alpha) {
        if (source == null || result == null) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = getPixels(source);
        // red, green and blue must each be 0~255, because each is shifted into its own byte with
        // no masking.
        int rgb = (red << 16) | (green << 8) | blue;
        for (int i = 0; i < pixels.length; i++) {
            // Source alpha 200 with alpha 0.5 gives 100. A rounded alpha of 0 yields a fully zero
            // pixel, not a coloured pixel with zero alpha.
            int a = Math.round((pixels[i] >>> 24) * alpha);
            pixels[i] = a == 0 ? Color.TRANSPARENT : (a << 24) | rgb;
        }
        writePixels(result, pixels, width, height);
    }

    /**
     * Resizes source into result (of width x height). Interpolation 3 (area) averages the source
     * pixels that each result pixel covers; other values take the nearest pixel.
     */
    public static void resizeBitmap(Bitmap source, Bitmap result, int width, int height, int interpolation) {
        if (source == null || result == null || width <= 0 || height <= 0) {
            return;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int[] src = getPixels(source);
        int[] out = new int[width * height];
        // scale counts source pixels per result pixel. Shrinking 1000 to 250 gives 4, so result x
        // 10 starts at source x 40.
        double scaleX = (double) srcWidth / width;
        double scaleY = (double) srcHeight / height;
        for (int y = 0; y < height; y++) {
            int y0 = (int) Math.floor(y * scaleY);
            // y1 ends the source rows this output row covers. It is at least y0 + 1, so enlarging
            // still samples one row, and at most srcHeight. With scaleY 2.5 and y 1, the rows run
            // from 2 up to, but not including, 5.
            int y1 = Math.max(y0 + 1, Math.min(srcHeight, (int) Math.ceil((y + 1) * scaleY)));
            for (int x = 0; x < width; x++) {
                int x0 = (int) Math.floor(x * scaleX);
                if (interpolation != 3) {
                    // Nearest mode takes the top-left source pixel of the covered area, clamped to
                    // the image.
                    out[y * width + x] = src[Math.min(y0, srcHeight - 1) * srcWidth + Math.min(x0, srcWidth - 1)];
                    continue;
                }
                int x1 = Math.max(x0 + 1, Math.min(srcWidth, (int) Math.ceil((x + 1) * scaleX)));
                long a = 0, r = 0, g = 0, b = 0;
                int count = 0;
                for (int sy = y0; sy < y1 && sy < srcHeight; sy++) {
                    int row = sy * srcWidth;
                    for (int sx = x0; sx < x1 && sx < srcWidth; sx++) {
                        int p = src[row + sx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                        count++;
                    }
                }
                if (count > 0) {
                    // Each channel is the floored integer mean of the covered pixels, summed in
                    // long.
                    out[y * width + x] = (int) (((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count));
                }
            }
        }
        writePixels(result, out, width, height);
    }

    /**
     * Area of the overlap of two rectangles, each rotated by its angle (degrees) about its own
     * centre.
     */
    public static float getRotatedRectIntersectArea(float left1, float top1, float right1, float bottom1, float rotate1,
                                                    float left2, float top2, float right2, float bottom2, float rotate2) {
        // The first rectangle is clipped by the second and the absolute shoelace area of what
        // remains is the overlap. abs makes the first rectangle's winding irrelevant.
        List<float[]> subject = rotatedCorners(left1, top1, right1, bottom1, rotate1);
        List<float[]> clip = rotatedCorners(left2, top2, right2, bottom2, rotate2);
        List<float[]> overlap = clipPolygon(subject, clip);
        return Math.abs(signedArea(overlap));
    }

    private static List<float[]> rotatedCorners(float left, float top, float right, float bottom, float rotate) {
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        double radians = Math.toRadians(rotate);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // The corners form one consistent loop around the rectangle, which clipPolygon and
        // signedArea rely on.
        float[][] corners = {{left, top}, {right, top}, {right, bottom}, {left, bottom}};
        List<float[]> points = new ArrayList<>();
        for (float[] corner : corners) {
            float dx = corner[0] - cx;
            float dy = corner[1] - cy;
            // This is the usual 2D rotation about the centre; with y pointing down, as on screen,
            // a positive angle turns clockwise.
            points.add(new float[]{cx + dx * cos - dy * sin, cy + dx * sin + dy * cos});
        }
        return points;
    }

    /**
     * Sutherland-Hodgman clipping of a polygon by a convex polygon.
     */
    private static List<float[]> clipPolygon(List<float[]> subject, List<float[]> clip) {
        // The clip polygon's winding decides which side of each edge counts as inside. A clip of
        // zero area yields no overlap, so the area is 0.
        float orientation = Math.signum(signedArea(clip));
        if (orientation == 0) {
            return new ArrayList<>();
        }
        List<float[]> output = subject;
        // Each clip edge in turn trims the current polygon, and the loop stops early once nothing
        // is left.
        for (int i = 0; i < clip.size() && !output.isEmpty(); i++) {
            float[] a = clip.get(i);
            float[] b = clip.get((i + 1) % clip.size());
            List<float[]> input = output;
            output = new ArrayList<>();
            for (int j = 0; j < input.size(); j++) {
                float[] current = input.get(j);
                float[] previous = input.get((j + input.size() - 1) % input.size());
                // Points lying exactly on an edge count as inside.
                boolean currentInside = side(a, b, current) * orientation >= 0;
                boolean previousInside = side(a, b, previous) * orientation >= 0;
                if (currentInside) {
                    if (!previousInside) {
                        output.add(intersection(previous, current, a, b));
                    }
                    output.add(current);
                } else if (previousInside) {
                    output.add(intersection(previous, current, a, b));
                }
            }
        }
        return output;
    }

    private static float side(float[] a, float[] b, float[] p) {
        // Cross product of ab and ap: its sign tells which side of the line through a and b the
        // point p lies on, and it is zero on the line.
        return (b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]);
    }

    private static float[] intersection(float[] p1, float[] p2, float[] a, float[] b) {
        float s1 = side(a, b, p1);
        float s2 = side(a, b, p2);
        // The two sides here differ, one inside and one outside, so s1 - s2 is never zero. For
        // example, s1 = 2 and s2 = -6 give t = 0.25.
        float t = s1 / (s1 - s2);
        return new float[]{p1[0] + (p2[0] - p1[0]) * t, p1[1] + (p2[1] - p1[1]) * t};
    }

    private static float signedArea(List<float[]> polygon) {
        float area = 0;
        for (int i = 0; i < polygon.size(); i++) {
            float[] p = polygon.get(i);
            float[] q = polygon.get((i + 1) % polygon.size());
            // Shoelace formula; an empty polygon gives 0.
            area += p[0] * q[1] - q[0] * p[1];
        }
        return area / 2f;
    }

    /**
     * Separable maximum filter with a sliding window (monotonic queue), O(pixels).
     */
    private static int[] maxFilter(int[] values, int width, int height, int radius) {
        // The square window maximum equals a row pass followed by a column pass, because a maximum
        // can be taken one axis at a time.
        int[] horizontal = new int[values.length];
        // One queue sized to the longer side serves every pass, since a pass never holds more
        // indices than its length.
        int[] queue = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            slidingMax(values, y * width, 1, width, radius, horizontal, queue);
        }
        int[] result = new int[values.length];
        for (int x = 0; x < width; x++) {
            slidingMax(horizontal, x, width, height, radius, result, queue);
        }
        return result;
    }

    private static void slidingMax(int[] in, int start, int step, int length, int radius, int[] out, int[] queue) {
        // The queue holds indices within the window whose values strictly decrease from head to
        // tail, so the head is always the window maximum.
        int head = 0, tail = 0;
        int next = 0;
        for (int i = 0; i < length; i++) {
            int windowEnd = Math.min(length - 1, i + radius);
            while (next <= windowEnd) {
                int value = in[start + next * step];
                // An older value that is smaller than or equal to a new one can never be the
                // maximum again, so it is dropped from the tail.
                while (tail > head && in[start + queue[tail - 1] * step] <= value) {
                    tail--;
                }
                queue[tail++] = next;
                next++;
            }
            // Indices left of the window leave from the head. The queue cannot empty here: index i
            // is either still queued or was dropped for a larger later index that is still in the
            // window.
            while (queue[head] < i - radius) {
                head++;
            }
            out[start + i * step] = in[start + queue[head] * step];
        }
    }

    private static int maskValue(int pixel) {
        // Opaque white gives 255, white at alpha 128 gives 128, and opaque black gives 0.
        int brightness = Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel)));
        return brightness * (pixel >>> 24) / 255;
    }

    private static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private static void writePixels(Bitmap result, int[] pixels, int width, int height) {
        // Only the overlap of the array and the result is written, from the top-left. The stride
        // stays the array width so rows line up.
        int w = Math.min(width, result.getWidth());
        int h = Math.min(height, result.getHeight());
        result.setPixels(pixels, 0, width, 0, 0, w, h);
    }

    private static void copyPixels(Bitmap source, Bitmap result) {
        writePixels(result, getPixels(source), source.getWidth(), source.getHeight());
    }
}
