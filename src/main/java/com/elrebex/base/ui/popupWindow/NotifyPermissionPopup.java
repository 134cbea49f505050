/*
 * A focusable popup asking the user to enable notifications. The open button starts the system
 * application-details settings screen for this app's package and then dismisses the popup; the
 * close icon only dismisses it.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

/**
 * 通知权限弹框
 */
public final class NotifyPermissionPopup extends BasePopupWindow implements View.OnClickListener {

    public NotifyPermissionPopup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_notify_permission, null, false);
        setContentView(view);
        // Width is the screen width minus a 41dp margin on each side, e.g. 1080px − 2×123px =
        // 834px at 3x density; height follows the content.
        setWidth(DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(41F) * 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.btnOpenNotify).setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each click looks the two buttons up again in the content view and compares them by
        // identity; the two checks are independent ifs.
        if (getContentView().findViewById(R.id.ivClose) == view) {
            dismiss();
        }

        if (getContentView().findViewById(R.id.btnOpenNotify) == view) {
            // Any exception from building or starting the settings intent is printed and
            // swallowed, and the popup is dismissed whether or not the screen opened.
            try {
                final Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        }
    }
}
