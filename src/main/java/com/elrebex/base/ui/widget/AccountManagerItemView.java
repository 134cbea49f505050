package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrebex.base.R;

/**
 * A row of the account screen: the account type's icon and name, and on the right the action the
 * row offers, such as bind or unbind. Layout attributes: accountItemIcon, accountItemName,
 * accountItemDesc.
 */
public class AccountManagerItemView extends FrameLayout {
    private final TextView descText;

    public AccountManagerItemView(Context context) {
        this(context, null);
    }

    public AccountManagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_account_manager_item, this, true);
        ImageView iconImage = findViewById(R.id.imgv_account_item_icon);
        TextView nameText = findViewById(R.id.txt_account_item_name);
        descText = findViewById(R.id.txt_account_item_desc);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountManagerItemView);
            iconImage.setImageDrawable(a.getDrawable(R.styleable.AccountManagerItemView_accountItemIcon));
            nameText.setText(a.getString(R.styleable.AccountManagerItemView_accountItemName));
            descText.setText(a.getString(R.styleable.AccountManagerItemView_accountItemDesc));
            a.recycle();
        }
    }

    public void setDesc(String desc) {
        descText.setText(desc);
    }
}
