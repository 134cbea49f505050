/*
 * Shows short toasts through one shared Toast instance, so a new message replaces the current text
 * instead of waiting behind it. Calls made on the main thread show the toast at once. Calls from
 * other threads post the same work to the application's main handler, so the toast is only touched
 * on the main thread.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.elrebex.base.BaseApplication;

/**
 * Toast帮助类
 */
public class ToastHelper {
    /**
     * Created lazily from the application context, so it does not hold a reference to an activity.
     */
    private static Toast toast;
    private static boolean enabled = true;

    public static void showToastResId(int resId) {
        try {
            // The top activity, when there is one, is used only to look up the string. Any
            // exception, such as a missing resource, is swallowed.
            Activity act = BaseApplication.getInstance().getTopActivity();
            if (act != null) {
                showToastResIdIn(act, resId);
            } else {
                showToastResIdIn(BaseApplication.getInstance(), resId);
            }

        } catch (Exception e) {

        }
    }

    public static void showToastResIdIn(final Context context, final int resId) {
        showToastText(context, context.getResources().getString(resId));
    }

    public static void showToastText(final Context context, final CharSequence text) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            if (!enabled) {
                return;
            }
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        } else {
            BaseApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // enabled is read when the posted task runs, not when it is posted.
                    if (!enabled) {
                        return;
                    }
                    if (toast == null) {
                        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
                }
            });
        }
    }

    public static void showToastTextApp(final CharSequence text) {
        showToastText(BaseApplication.getInstance(), text);
    }
}
