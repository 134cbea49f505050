/*
 * Shortcuts that set a view to GONE or VISIBLE; a null view is ignored.
 */
package com.elrebex.base.util;

import android.view.View;

public class ViewUtil {
    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void visible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
