package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Subclasses build their content in initView, which runs inside this constructor, so their own
 * field initializers run after it. A background alpha below 1 dims the host activity's window
 * while the popup is shown, and dismiss restores it.
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected Context context;
    private float backgroundAlpha = 1f;
    private boolean dimmed = false;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Sets the content view, size, focus and background of the popup.
     */
    protected void initView() {
    }

    /**
     * Takes effect on the next show.
     */
    public void setBackgroundAlpha(float alpha) {
        this.backgroundAlpha = alpha;
    }

    /**
     * Shows the popup at the bottom of the window that holds parent.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup in the middle of the window that holds parent.
     */
    public void showAt(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        dimBackground();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        dimBackground();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dimmed) {
            dimmed = false;
            applyWindowAlpha(1f);
        }
    }

    private void dimBackground() {
        if (backgroundAlpha < 1f && isShowing()) {
            dimmed = applyWindowAlpha(backgroundAlpha);
        }
    }

    private boolean applyWindowAlpha(float alpha) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        if (alpha < 1f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
