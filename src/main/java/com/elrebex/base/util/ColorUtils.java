/*
 * Conversions for colors, palette lookup, slider progress, time and duration text and physical
 * units. Parsing and palette lookup never throw on bad input and return transparent or -1 instead;
 * unit conversions use 25.4 mm per inch.
 */
package com.elrebex.base.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.elrebex.base.AppPaths;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ColorUtils {
    /**
     * 解析 "#RRGGBB" / "#AARRGGBB" 颜色，格式不对时返回透明色
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        try {
            // Color.parseColor also accepts color names such as "red"; anything else throws
            // IllegalArgumentException, mapped to transparent.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * 颜色转字符串，withAlpha 为 true 时为 "#AARRGGBB"，否则为 "#RRGGBB"
     */
    public static String toColorString(int color, boolean withAlpha) {
        // Without alpha the top byte is masked off so negative ints still print six digits, e.g.
        // 0xFF112233 becomes "#112233".
        return withAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * 背景色板（AppPaths.paletteColorsB）中颜色的位置，不在色板中时返回 -1
     */
    public static int indexOfColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return -1;
        }
        for (int i = 0; i < AppPaths.paletteColorsB.length; i++) {
            // Case is ignored but the format is not, so the text must be written in the same form
            // as the palette entry.
            if (color.equalsIgnoreCase(AppPaths.paletteColorsB[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 把进度（0~100）映射为屏幕宽度的 minRatio~maxRatio 倍的像素值
     */
    public static int mapProgress(float minRatio, float maxRatio, int progress) {
        // Example: minRatio 0.1, maxRatio 0.5 and progress 50 give 0.3, i.e. 324 px on a 1080 px
        // wide screen.
        float ratio = minRatio + (maxRatio - minRatio) * progress / 100f;
        return Math.round(Resources.getSystem().getDisplayMetrics().widthPixels * ratio);
    }

    /**
     * 尺寸不超过 maxSize
     */
    public static int fitSize(int size, int maxSize) {
        return Math.min(size, maxSize);
    }

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 时长格式化为 "mm:ss"，超过一小时为 "h:mm:ss"
     */
    public static String formatDuration(long durationMillis) {
        // Negative durations count as 0. Example: 3725000 ms is 3725 s, so 1 h 2 min 5 s and
        // "1:02:05"; 65000 ms gives "01:05".
        long totalSeconds = Math.max(0, durationMillis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 像素按 dpi 换算为毫米
     */
    public static float pxToMm(float px, int dpi) {
        // Example: 300 px at 300 dpi is 25.4 mm.
        return px * 25.4f / dpi;
    }

    public static float mmToPx(float mm, int dpi) {
        return mm * dpi / 25.4f;
    }

    public static int intPxToMm(float px, int dpi) {
        return Math.round(pxToMm(px, dpi));
    }

    public static int intMmToPx(float mm, int dpi) {
        return Math.round(mmToPx(mm, dpi));
    }
}
