/*
 * Small dialog, 224 dp wide and anchored to the top, that shows the text given to setContent in
 * txt_desc, through the layout, theme, width and gravity hooks BaseDialogFragment exposes.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class IllustrateDialog extends BaseDialogFragment {
    private String content;

    private TextView descText;

    @Override
    public int getDialogWidth() {
        return DensityUtil.dp2px(224);
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        TextView titleText = rootView.findViewById(R.id.txt_title);
        descText = rootView.findViewById(R.id.txt_desc);

        // The text reaches the view only here, so setContent has to come before the views are set
        // up; null or empty text keeps the layout's own text.
        if (!TextUtils.isEmpty(content)) {
            descText.setText(content);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_illustrate;
    }

    @Override
    public int getThemeStyle() {
        return R.style.dialog;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.TOP;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
