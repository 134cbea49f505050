/*
 * Unlock prompt popup, as wide as the screen minus 48dp, with a dimmed background; the close icon
 * dismisses it, and the experience button opens the VIP page with the tag "vippage_unlock_pop" and
 * then dismisses.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

public class UnlockPromptPopup2 extends BasePopupWindow implements View.OnClickListener {

    public UnlockPromptPopup2(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setBackgroundAlpha(0.4f);
        View contentView = View.inflate(context, R.layout.window_unlock_prompt_overseas, null);
        setContentView(contentView);
        // E.g. a 1080px screen at density 3 gives 1080 - 144 = 936px; the height follows the
        // inflated layout.
        setWidth(DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(48));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        contentView.findViewById(R.id.imgv_close).setOnClickListener(this);
        contentView.findViewById(R.id.txt_experience).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_close == id) {
            dismiss();
        } else if (R.id.txt_experience == id) {
            // Opens the VIP page first and then closes this prompt.
            LoginNavigator.openVipPage(context,"vippage_unlock_pop");
            dismiss();
        }
    }
}
