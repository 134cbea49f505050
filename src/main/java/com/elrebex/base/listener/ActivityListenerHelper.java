package com.elrebex.base.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard of an activity shows or hides, by watching the
 * visible frame of the activity's window.
 */
public class ActivityListenerHelper {

    public interface ActivityListener {
        /**
         * @param scrollRange keyboard height in pixels
         */
        default void onKeyboardShow(int scrollRange) {
        }

        default void onKeyboardHide(int scrollRange) {
        }
    }

    public static void register(Activity activity, final ActivityListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardShown;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                int keyboardHeight = decorView.getRootView().getHeight() - frame.bottom;
                // 超过屏幕高度的 15% 视为软键盘（排除导航栏）
                boolean shown = keyboardHeight > decorView.getRootView().getHeight() * 0.15f;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        listener.onKeyboardShow(keyboardHeight);
                    } else {
                        listener.onKeyboardHide(0);
                    }
                }
            }
        });
    }
}
