/*
 * A small focusable popup offering two copy actions, to the current page or to another page, each
 * passed on to an OnEditCopyListener when one is set. Touching outside closes the popup, while
 * choosing an action does not dismiss it.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.util.DensityUtil;
import com.pinma.poster.R;

public class EditCopyWindow extends PopupWindow {

    private Activity activity = null;
    private OnEditCopyListener listener = null;

    public EditCopyWindow(Context context, Activity activity) {
        super(context);
        this.activity = activity;

        View contentView = View.inflate(context, R.layout.view_edit_copy, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);

        // A fixed 122 dp wide, with the height following the content.
        setWidth(DensityUtil.dp2px(122.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_edit_more));
        // With focusable and outside touchable both set, a tap outside the popup or the back key
        // closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @OnClick(R.id.customv_copy_to_curr_page)
    public void onCopyToCurrPageClick() {
        // With no listener set, taps do nothing.
        if (null != listener) {
            listener.onCopyToCurrPage();
        }
    }

    @OnClick(R.id.customv_copy_to_other_page)
    public void onCopyToOtherPageClick() {
        if (null != listener) {
            listener.onCopyToOtherPage();
        }
    }

    public void setOnEditCopyListener(OnEditCopyListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the editing screen, which performs the copy itself.
     */
    public interface OnEditCopyListener {
        void onCopyToCurrPage();
        void onCopyToOtherPage();
    }
}
