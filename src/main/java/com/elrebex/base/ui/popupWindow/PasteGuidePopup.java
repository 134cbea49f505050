/*
 * Shows a full-screen, focusable guide layer sized to the screen, which closes only when its
 * acknowledge button is tapped.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class PasteGuidePopup extends PopupWindow
{
    private Context context;


    public PasteGuidePopup(Context context)
    {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.view_paste_guide, null);
        setContentView(view);
        setWidth(DensityUtil.getScreenWidth(context));
        setHeight(DensityUtil.getScreenHeight(context));
        setFocusable(true);
        // A background drawable, even an empty one, is what lets a focusable PopupWindow react to
        // outside touches and the back key.
        setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.imgv_guide_known).setOnClickListener(v ->
        {
            onGuideKnownClick(v);
        });
    }

    private void onGuideKnownClick(View view)
    {
        dismiss();
    }
}
