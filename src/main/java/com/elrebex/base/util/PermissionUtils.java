/*
 * Requests runtime permissions and can show an explanation dialog beside the system prompt. A
 * single static field holds the current dialog, so showing a new one first dismisses the old one,
 * and dismissIllustrateDialog clears it. The dialog is skipped when DeviceUtils.isIllustrateShown
 * returns true.
 */
package com.elrebex.base.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ui.dialog.IllustrateDialog;

public class PermissionUtils {
    /**
     * The single dialog shared by every caller; it is null whenever no dialog has been shown or
     * after dismissal.
     */
    private static IllustrateDialog illustrateDialog;

    /**
     * 关闭说明对话框
     */
    public static void dismissIllustrateDialog() {
        if (illustrateDialog != null) {
            // dismissAllowingStateLoss lets this run even after the activity has saved its state,
            // without throwing.
            illustrateDialog.dismissAllowingStateLoss();
        }
        illustrateDialog = null;
    }

    //检查是否有未授权的权限
    public static boolean hasAnyPermissionDenied(String[] permissions) {
        // A null array counts as nothing denied.
        if (permissions == null) {
            return false;
        }
        //如果有未授权的权限，则返回true
        for (String permission : permissions) {
            // Each permission is checked against the application context; the first denied one
            // returns true at once.
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(BaseApplication.getInstance(), permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(final FragmentActivity activity, final String[] permissions, int requestCode) {
        // Nothing is requested for a null activity or an empty list, so no result callback arrives
        // for that request code.
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }

        String illustrateContent = "";
        // The first storage or camera permission in the array picks the explanation text, and the
        // loop stops there. For example, {CAMERA, WRITE_EXTERNAL_STORAGE} shows the camera text.
        for (String permission : permissions) {
            //检测读写权限
            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE) || TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                illustrateContent = activity.getString(R.string.storage_permission_illustrate);
                break;
            }
            //检测照相权限
            else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                illustrateContent = activity.getString(R.string.camera_permission_illustrate);
                break;
            }
        }
        //显示请求权限的说明
        if (!TextUtils.isEmpty(illustrateContent)) {
            PermissionUtils.showIllustrateDialog(activity, illustrateContent);
        }

        // The system request runs even when no dialog was shown, and the dialog stays open until
        // dismissIllustrateDialog is called.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 显示说明对话框
     *
     * @param activity
     * @param illustrateContent
     */
    public static void showIllustrateDialog(FragmentActivity activity, final String illustrateContent) {
        if (activity == null) {
            return;
        }

        // A true value here means no explanation dialog is shown.
        if (DeviceUtils.isIllustrateShown()) {
            return;
        }

        // The old dialog is closed first, so only one is ever tracked in the static field.
        dismissIllustrateDialog();
        illustrateDialog = new IllustrateDialog();
        if (!TextUtils.isEmpty(illustrateContent)) {
            illustrateDialog.setContent(illustrateContent);
        }
        illustrateDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "");
    }
}
