package com.elrebex.base.util;

import android.content.Context;

import com.elrebex.base.ui.dialog.LoadingDialog;

public class ProgressDialogUtils {
    private static LoadingDialog dialog;

    /**
     * 隐藏对话框
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissLoading();
        }
        dialog = null;
    }

    /**
     * 显示进度框
     *
     * @param c           上下文
     * @param detail      显示详情
     * @param theme       显示样式
     */
    public static void show(Context c, String detail, int theme) {
        ProgressDialogUtils.showDialog(c, detail, theme, true, true, -1, null);
    }

    /**
     * 显示进度框
     *
     * @param c           上下文
     * @param detail      显示详情
     * @param theme       显示样式
     * @param cancelable  是否可以取消
     * @param outside     是否点击外部关闭
     * @param delay       取消延迟
     * @param r           取消时执行的任务
     */
    public static void showDialog(Context c, String detail, int theme, boolean cancelable, boolean outside, int delay, Runnable r) {
        dismiss();
        dialog = new LoadingDialog(c, detail);
        dialog.setStyle(theme);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outside);
        dialog.showCancelDelayed(delay, r);
        dialog.showLoading();
    }
}
