/*
 * Shows a prompt with two actions: close, and a button that opens the VIP page with the source tag
 * "vippage_unlock_pop". Both dismiss afterwards. Layout and sizing happen in initView rather than
 * in the constructor.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

public class UnlockPromptPopup extends BasePopupWindow implements View.OnClickListener
{
    public UnlockPromptPopup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setBackgroundAlpha(0.4f);

        View view = View.inflate(context, R.layout.window_unlock_prompt, null);
        setContentView(view);
        // Width is the screen width less 48dp. With a 1080 px screen and dp2px(48) returning 144,
        // the popup is 936 px wide, and its height follows the content.
        int width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(48);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.imgv_close).setOnClickListener(this);
        view.findViewById(R.id.txt_experience).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(R.id.imgv_close == viewId)
        {
            dismiss();
        }
        else if(R.id.txt_experience == viewId)
        {
            // The page is opened before the popup is dismissed.
            LoginNavigator.openVipPage(context, "vippage_unlock_pop");
            dismiss();
        }
    }
}
