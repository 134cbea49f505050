/*
 * Shows a VIP upgrade popup 287 dp wide and as tall as its content. The close icon dismisses it,
 * and either action button opens the VIP page and then dismisses it. No fields are bound, so the
 * binding only attaches click handlers.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.util.DensityUtils;
import com.pinma.poster.R;

public class VipOpenWindow extends BasePopupWindow{


    public VipOpenWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        setBackgroundAlpha(0.4f);
        View view = View.inflate(context, R.layout.view_vip_open, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        setWidth(DensityUtils.dpToPx(287.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick(R.id.imgv_vip_open_close)
    public void onCloseClick() {
        dismiss();
    }

    @OnClick({R.id.txt_vip_open_upgrade, R.id.txt_vip_open_more})
    public void onFunctionClick(View view) {
        // Both buttons make the same call with the same source tag.
        VipActivity.startFromSource(context, "vippage_vip_open_pop");
        dismiss();
    }
}
