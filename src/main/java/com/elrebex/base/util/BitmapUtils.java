/*
 * Bitmap helpers for watermarking, saving to files and the system album, scaling, cropping,
 * masking, recoloring, shadows and loading with EXIF rotation. getWatermarkType decides whether a
 * paid-template watermark applies, addWatermark tiles it, and saveBitmapWithMarker chains both
 * with saveToAlbum on a background thread, reporting back on the main thread. The canvas-drawing
 * methods other than addWatermark and fillRotatedRect draw into a freshly created ARGB_8888 bitmap
 * and leave the input unchanged; those two draw straight into the input when it is mutable.
 * compressImage chains bounds-only decoding, power-of-two sampling, resizeBitmap, getExifRotation
 * and saveBitmap.
 */
package com.elrebex.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.user.UserCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BitmapUtils {
    /**
     * 水印类型：无水印 / 付费模板的满屏大水印
     */
    public enum WatermarkType {
        NONE_MARKER,
        BIG_MARKER
    }

    /**
     * 未购买的付费模板对非会员加大水印（开启会员支付时）
     */
    public static WatermarkType getWatermarkType(boolean isVip, boolean isBuy) {
        // All four conditions must hold: the template is paid (isVip), it is not bought, the user
        // is not a VIP and VIP payment is on; any false one gives NONE_MARKER.
        if (isVip && !isBuy && !UserCache.getInstance().isVip() && AppConfigManager.getInstance().isVipPaymentEnabled()) {
            return WatermarkType.BIG_MARKER;
        }
        return WatermarkType.NONE_MARKER;
    }

    /**
     * 在图片上平铺水印，返回加了水印的图片（不可修改的图片会先复制）
     */
    public static Bitmap addWatermark(Context context, Bitmap bitmap, WatermarkType watermarkType) {
        // Null input and NONE_MARKER return the same reference, so callers can pass the result on
        // unchanged.
        if (bitmap == null || watermarkType != WatermarkType.BIG_MARKER) {
            return bitmap;
        }
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_watermark);
        // If the watermark resource cannot be decoded, the image comes back without a watermark
        // instead of failing.
        if (tile == null) {
            return bitmap;
        }
        // A mutable input is drawn on in place, so the caller's bitmap changes; Canvas needs a
        // mutable target, hence the copy for immutable ones.
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // 水印块按图片宽度缩放，保证小图大图上的水印密度一致（每行约3块）
        float tileScale = result.getWidth() / 3f / tile.getWidth();
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(tileScale, tileScale);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        // The shader repeats in both directions from the origin, so one rectangle over the whole
        // bitmap tiles it completely.
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, boolean isPng) {
        // Quality 100 only matters for JPEG; PNG is lossless and ignores it.
        return saveBitmap(bitmap, path, isPng, 100);
    }

    /**
     * 保存图片到文件，PNG 或指定质量的 JPG
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean isPng, int quality) {
        // A recycled bitmap cannot be compressed, so it is rejected up front together with null
        // input.
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder is still missing, FileOutputStream
            // throws and the method returns false.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails; try-with-resources closes the stream in
            // every case.
            return bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存图片到系统相册（Pictures/应用名），并通知媒体库
     */
    public static boolean saveToAlbum(Context context, Bitmap bitmap, boolean isPng, int quality) {
        // A random UUID as the name gives each save its own file.
        String path = StorageUtils.getAlbumImagePath(UUID.randomUUID().toString(), isPng);
        if (!saveBitmap(bitmap, path, isPng, quality)) {
            return false;
        }
        // The application context is passed so the asynchronous scan does not keep a given
        // Activity referenced; with a null listener the method returns true without waiting for
        // the scan.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, new String[]{isPng ? "image/png" : "image/jpeg"}, null);
        return true;
    }

    /**
     * 后台加水印并保存到相册，结果在主线程回调
     */
    public static void saveBitmapWithMarker(final Context context, final Bitmap bitmap, final WatermarkType watermarkType, final ResultCallback<Boolean> callback) {
        // The Handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Bitmaps with an alpha channel are saved as PNG to keep transparency; others as JPEG
            // at quality 100.
            boolean isPng = bitmap != null && bitmap.hasAlpha();
            // For a watermark on a mutable bitmap a copy is taken first, because addWatermark
            // would otherwise draw on the caller's bitmap; immutable ones are copied inside
            // addWatermark.
            Bitmap source = bitmap != null && watermarkType == WatermarkType.BIG_MARKER && bitmap.isMutable() ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : bitmap;
            final boolean result = saveToAlbum(context, addWatermark(context, source, watermarkType), isPng, 100);
            // A null bitmap still reaches saveToAlbum, where saveBitmap returns false, so the
            // callback receives false.
            if (callback != null) {
                handler.post(() -> callback.onComplete(result));
            }
        }).start();
    }

    /**
     * 按比例缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // filter true applies bilinear filtering; negative scale factors mirror the image.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Sizes are clamped to at least 1 because bitmap creation rejects zero or negative
        // dimensions.
        return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * 等比缩小到不超过 maxWidth x maxHeight，本来就小的图片原样返回
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio keeps the aspect ratio while meeting both limits. Example: 4000x3000
        // into 2048x2048 gives min(0.512, 0.683) = 0.512 and a 2048x1536 result.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // This returns the same instance, so callers must not assume they received a copy.
        if (scale >= 1f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /**
     * 用矩阵把图片画到 width x height 的透明画布上
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int width, int height, Matrix matrix) {
        // Pixels the matrix leaves uncovered stay fully transparent.
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * 用矩阵变换图片，再用蒙版（按蒙版矩阵放置）保留蒙版不透明的部分
     */
    public static Bitmap createTransformedBitmap(Bitmap bitmap, int width, int height, Matrix matrix, Bitmap maskBitmap, Matrix maskMatrix, boolean isAntiAlias) {
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(isAntiAlias);
        paint.setFilterBitmap(isAntiAlias);
        canvas.drawBitmap(bitmap, matrix, paint);
        if (maskBitmap != null) {
            // DST_IN keeps the image drawn first only where the mask is opaque, scaled by the
            // mask's alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // A null mask matrix places the mask unscaled at the canvas origin.
            canvas.drawBitmap(maskBitmap, maskMatrix != null ? maskMatrix : new Matrix(), paint);
        }
        return result;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect cropRect = new Rect(rect);
        // intersect clips cropRect to the image in place; with no overlap the original bitmap is
        // returned. Example: rect (-10, 0, 50, 40) on a 100x100 image becomes (0, 0, 50, 40).
        if (!cropRect.intersect(bounds)) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /**
     * 裁剪区域并拉伸到目标宽高（裁剪模式0、1的裁剪区域已按目标比例选好）
     */
    public static Bitmap cropBitmap(int clipMode, Bitmap bitmap, int width, int height, Rect rect) {
        // If the rect's aspect ratio differs from width:height, the crop is stretched, not
        // letterboxed.
        return scaleBitmap(cropBitmap(bitmap, rect), width, height);
    }

    /**
     * 取出以 (left, top, right, bottom) 为框、绕框中心旋转 rotate 度的区域，结果为框的大小
     */
    public static Bitmap rotateCrop(Bitmap bitmap, float left, float top, float right, float bottom, float rotate) {
        int width = Math.round(right - left);
        int height = Math.round(bottom - top);
        // A null bitmap or an empty or inverted box gives null.
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Moves the box centre to the origin, rotates by -rotate to undo the box's rotation, then
        // moves it to the output centre. Example: box (100, 100, 300, 200) at 0 degrees shifts by
        // (-200, -150) then (100, 50), a net (-100, -100).
        matrix.postTranslate(-(left + right) / 2f, -(top + bottom) / 2f);
        matrix.postRotate(-rotate);
        matrix.postTranslate(width / 2f, height / 2f);
        return transformBitmap(bitmap, width, height, matrix);
    }

    /**
     * 图片中心最大的、宽高比为 width:height 的区域
     */
    public static Rect getCenterCropRect(Bitmap bitmap, int width, int height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // A non-positive target size falls back to the whole image.
        if (width <= 0 || height <= 0) {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
        int cropWidth = srcWidth;
        // Full width is tried first; if the derived height exceeds the image, full height is used
        // instead. Example: 1000x800 at 16:9 gives height 563, which fits; at 1:1 it gives 1000 >
        // 800, so 800x800 at left 100.
        int cropHeight = Math.round((float) srcWidth * height / width);
        if (cropHeight > srcHeight) {
            cropHeight = srcHeight;
            cropWidth = Math.round((float) srcHeight * width / height);
        }
        int left = (srcWidth - cropWidth) / 2;
        int top = (srcHeight - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * 图片文件EXIF记录的旋转角度
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Maps the orientation tag to 0, 90, 180 or 270; unreadable files fall through to 0 in
            // the catch.
            return exif.getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 与图片形状相同（按透明度）的纯色图
     */
    public static Bitmap createColorBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // SRC_IN replaces every pixel's color while keeping the alpha just drawn, so transparent
        // areas stay transparent.
        canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        return result;
    }

    /**
     * 与图片形状相同的线性渐变图
     */
    public static Bitmap createGradientBitmap(Bitmap bitmap, float x0, float y0, float x1, float y1, int[] colors, float[] positions) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Gradient coordinates are in the bitmap's pixel space; CLAMP extends the end colors past
        // (x0, y0) and (x1, y1).
        paint.setShader(new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        return result;
    }

    /**
     * 图片形状的模糊阴影，四周各扩展 radius 像素
     */
    public static Bitmap createShadow(Bitmap bitmap, int radius) {
        // The canvas grows by radius on each side so the blur is not cut off, and drawing at
        // (radius, radius) centres the shape.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + radius * 2, bitmap.getHeight() + radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // BlurMaskFilter needs a positive radius; at 0 the result is a hard black silhouette.
        if (radius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        // extractAlpha gives an alpha-only bitmap that drawBitmap colors with the paint's black;
        // it is recycled once drawn since only the result is kept.
        Bitmap alpha = bitmap.extractAlpha();
        canvas.drawBitmap(alpha, radius, radius, paint);
        alpha.recycle();
        return result;
    }

    /**
     * 用纯色背景填充图片的透明部分
     */
    public static Bitmap fillBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Color first, image second, so semi-transparent pixels blend with the background.
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * 在图片上画一个绕中心旋转 rotate 度的实心矩形
     */
    public static Bitmap fillRotatedRect(Bitmap bitmap, RectF rect, float rotate, int color) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // save/restore limit the rotation to this one rectangle.
        canvas.save();
        canvas.rotate(rotate, rect.centerX(), rect.centerY());
        canvas.drawRect(rect, paint);
        canvas.restore();
        return result;
    }

    /**
     * 只保留蒙版不透明处的图片内容
     */
    public static Bitmap applyMask(Bitmap bitmap, Bitmap mask) {
        return applyMask(bitmap, mask, new Matrix());
    }

    public static Bitmap applyMask(Bitmap bitmap, Bitmap mask, Matrix maskMatrix) {
        return blend(bitmap, mask, maskMatrix, PorterDuff.Mode.DST_IN);
    }

    /**
     * 去掉剪切图不透明处的图片内容
     */
    public static Bitmap applyClip(Bitmap bitmap, Bitmap clip) {
        // DST_OUT keeps the image only where the clip is transparent, the inverse of applyMask.
        return blend(bitmap, clip, new Matrix(), PorterDuff.Mode.DST_OUT);
    }

    private static Bitmap blend(Bitmap bitmap, Bitmap other, Matrix matrix, PorterDuff.Mode mode) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The base image must be on the canvas first so the blend mode of the second draw acts on
        // it.
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(other, matrix, paint);
        return result;
    }

    /**
     * 可在 Canvas 上绘制的图片（硬件位图转为普通位图）
     */
    public static Bitmap getDrawableBitmap(Bitmap bitmap) {
        // HARDWARE bitmaps (API 26+) cannot be drawn on a software Canvas, so they are copied into
        // an immutable ARGB_8888 bitmap.
        if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    /**
     * 估算保存后的文件大小（字节）
     */
    public static long predictFileSize(int width, int height, boolean isPng, int quality) {
        long pixels = (long) width * height;
        if (isPng) {
            // PNG estimate is 4 bytes per pixel halved. Example: 1000x1000 gives 2,000,000 bytes.
            return pixels * 4 / 2;
        }
        // JPEG estimate is 3 bytes per pixel times a factor from 0.05 at quality 0 to 0.30 at 100.
        // Example: 1000x1000 at quality 80 gives 3,000,000 x 0.25 = 750,000 bytes.
        return (long) (pixels * 3 * (0.05f + 0.25f * quality / 100f));
    }

    /**
     * 压缩图片：按EXIF摆正，长边不超过 maxSize，".png" 存为PNG，其他存为指定质量的JPG
     */
    public static boolean compressImage(String sourcePath, String targetPath, int maxSize, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A missing or undecodable file leaves outWidth and outHeight at -1, so this returns
        // false.
        if (longSide <= 0) {
            return false;
        }
        int sampleSize = 1;
        // Doubles the sample size while the halved long side still reaches maxSize, so the decode
        // stays at or above maxSize and resizeBitmap finishes the job. Example: long side 5000,
        // maxSize 1200: 2500 and 1250 pass, 625 fails, so sampleSize 4 decodes about 1250 px.
        while (longSide / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            return false;
        }
        // Resizing precedes rotation; a 90 or 270 degree turn swaps width and height but keeps the
        // long side, so the limit still holds.
        bitmap = resizeBitmap(bitmap, maxSize, maxSize);
        int rotation = getExifRotation(sourcePath);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The extension check is case-sensitive.
        return saveBitmap(bitmap, targetPath, targetPath.endsWith(".png"), quality);
    }

    /**
     * 文件内容的Base64编码，读取失败时返回空串
     */
    public static String fileToBase64(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // The whole file is buffered in memory before encoding; NO_WRAP keeps the Base64 text
            // on one line.
            FileCopyUtils.copyStream(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 从Uri读取图片
     *
     * @param downsample 是否缩小到不超过2048像素
     * @param applyExifRotation 是否按EXIF方向摆正
     */
    public static Bitmap loadBitmapFromUri(ContentResolver resolver, Uri uri, boolean downsample, boolean applyExifRotation) throws IOException {
        Bitmap bitmap;
        // Decoding is at full resolution; downsample only shrinks the decoded bitmap afterwards.
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // An undecodable stream yields null rather than an exception, while an IOException from
        // opening the Uri propagates.
        if (bitmap == null) {
            return null;
        }
        if (downsample) {
            bitmap = resizeBitmap(bitmap, 2048, 2048);
        }
        if (applyExifRotation) {
            int rotation = 0;
            // The Uri is opened again because decoding consumed the first stream and ExifInterface
            // must read the header from the start.
            try (InputStream in = resolver.openInputStream(uri)) {
                if (in != null) {
                    rotation = new ExifInterface(in).getRotationDegrees();
                }
            }
            // Rotation runs after downsampling, so it works on the smaller bitmap.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }
}
