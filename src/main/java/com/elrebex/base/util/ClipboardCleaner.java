/*
 * Wraps the system clipboard for clearing, reading the first item's text and copying plain text.
 * Every method goes through getClipboard, so a null context or missing clipboard service makes the
 * call do nothing or return an empty string.
 */
package com.elrebex.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardCleaner {
    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = getClipboard(context);
        if (clipboard == null) {
            return;
        }
        // clearPrimaryClip exists only from API 28; older versions overwrite the clip with empty
        // plain text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip();
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * 剪切板第一项的文本，没有时返回空串
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = getClipboard(context);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            return "";
        }
        // getText is null for items that hold only a URI or intent, which maps to an empty string.
        CharSequence text = clipData.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = getClipboard(context);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    private static ClipboardManager getClipboard(Context context) {
        return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
