/*
 * Shows a guide as a focusable popup sized to the whole screen, and closes it when its acknowledge
 * image is tapped.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.util.DensityUtils;
import com.pinma.poster.R;

public class PasteGuideWindow extends PopupWindow {

    private Context mContext = null;

    public PasteGuideWindow(Context context) {
        super(context);
        mContext = context;

        View rootView = View.inflate(context, R.layout.view_paste_guide, null);
        ButterKnife.bind(this, rootView);
        setContentView(rootView);

        // Width and height are the screen size in pixels, so the guide covers the whole display
        // instead of wrapping its content.
        setWidth(DensityUtils.getScreenWidth(context));
        setHeight(DensityUtils.getScreenHeight(context));
        setFocusable(true);

        // An empty bitmap drawable gives the popup a background, which the platform uses to handle
        // outside touches and the back key.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The only way out that this class defines is dismissing on the acknowledge tap; nothing is
     * reported back to the caller.
     */
    @OnClick(R.id.imgv_guide_known)
    public void onKnownClick() {
        dismiss();
    }

}
