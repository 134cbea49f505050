/*
 * Converts dp and sp to pixels and reports screen, status bar and navigation bar sizes.
 * Conversions use the system display metrics, while screen methods read the given context;
 * getNavigationBarHeight compares getRealScreenHeight with getScreenHeight to decide whether the
 * bar takes space.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtil {
    public static int dp2px(float dp) {
        // Example: 16 dp at density 2.75 rounds to 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int sp2px(float sp) {
        return Math.round(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 可用屏幕高度（不含导航栏）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕物理高度（含状态栏和导航栏）
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return getScreenHeight(context);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes system decorations, unlike the resources' heightPixels.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * 导航栏高度，导航栏隐藏或不存在时为0
     */
    public static int getNavigationBarHeight(Context context) {
        // A zero or negative difference means the bar takes no room, so its dimension is not
        // looked up.
        int hidden = getRealScreenHeight(context) - getScreenHeight(context);
        if (hidden <= 0) {
            return 0;
        }
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // Looks up a framework dimension by name; an id of 0 means this device has none, giving 0.
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
