package com.elrebex.base.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.util.BitmapUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Draws the preview watermark of a paid template over the loaded image.
 */
public class WatermarkTransformation extends BitmapTransformation {
    private static final String ID = "com.elrebex.base.glide.WatermarkTransformation";

    private final boolean enabled;
    private final BitmapUtils.WatermarkType watermarkType;

    public WatermarkTransformation(boolean enabled, BitmapUtils.WatermarkType watermarkType) {
        this.enabled = enabled;
        this.watermarkType = watermarkType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (!enabled || watermarkType == BitmapUtils.WatermarkType.NONE_MARKER) {
            return toTransform;
        }
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        return BitmapUtils.addWatermark(BaseApplication.getInstance(), result, watermarkType);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WatermarkTransformation)) {
            return false;
        }
        WatermarkTransformation other = (WatermarkTransformation) o;
        return enabled == other.enabled && watermarkType == other.watermarkType;
    }

    @Override
    public int hashCode() {
        return (ID + enabled + watermarkType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + enabled + watermarkType).getBytes(StandardCharsets.UTF_8));
    }
}
