/*
 * Shows a 287dp-wide popup and passes 0.4f to setBackgroundAlpha. The close icon only dismisses.
 * The "more" and "upgrade" texts both open the VIP page with the source tag "vippage_vip_open_pop"
 * and then dismiss.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

public class VipOpenPopup extends BasePopupWindow implements View.OnClickListener
{
    public VipOpenPopup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // 背景变暗
        setBackgroundAlpha(0.4f);

        View view = View.inflate(context, R.layout.view_vip_open, null);
        setContentView(view);
        setWidth(DensityUtil.dp2px(287));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus while it is showing.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.imgv_vip_open_close).setOnClickListener(this);
        view.findViewById(R.id.txt_vip_open_more).setOnClickListener(this);
        view.findViewById(R.id.txt_vip_open_upgrade).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(R.id.imgv_vip_open_close == viewId) {
            dismiss();
        } else if(R.id.txt_vip_open_more == viewId || R.id.txt_vip_open_upgrade == viewId) {
            // Both texts reach this branch, so they lead to the same page with the same tag.
            LoginNavigator.openVipPage(context, "vippage_vip_open_pop");
            dismiss();
        }
    }
}
