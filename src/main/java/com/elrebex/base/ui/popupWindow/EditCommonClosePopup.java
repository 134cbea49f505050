/*
 * Shows a full-width, 60dp-high strip with a single close button. Pressing it calls the registered
 * listener, if any, and then dismisses the popup. The listener can be set at any time before the
 * press.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class EditCommonClosePopup extends PopupWindow
{
    private Activity activity = null;

    private OnEditCommonCloseListener listener = null;

    public interface OnEditCommonCloseListener
    {
        void onClose();
    }

    public EditCommonClosePopup(Context context, Activity activity)
    {
        super(context);

        this.activity = activity;
        View view = View.inflate(context, R.layout.view_edit_common_close, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is fixed at 60dp, and the width spans the parent.
        setHeight(DensityUtil.dp2px(60));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        view.findViewById(R.id.imgv_close).setOnClickListener(this::onCloseClicked);
    }

    /**
     * The listener runs before dismiss, while the popup is still showing.
     */
    private void onCloseClicked(View v)
    {
        if(listener != null) listener.onClose();
        dismiss();
    }

    public void setOnEditCommonCloseListener(OnEditCommonCloseListener listener)
    {
        this.listener = listener;
    }
}
