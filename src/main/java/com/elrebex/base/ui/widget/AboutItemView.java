package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrebex.base.R;

/**
 * A row of the about screen: a name on the left and its value, such as a QQ group number or an
 * email address, on the right. Layout attributes: aboutItemName, aboutItemValue.
 */
public class AboutItemView extends FrameLayout {
    private final TextView nameText;
    private final TextView valueText;

    public AboutItemView(Context context) {
        this(context, null);
    }

    public AboutItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_about_item, this, true);
        nameText = findViewById(R.id.txt_about_item_name);
        valueText = findViewById(R.id.txt_about_item_value);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AboutItemView);
            nameText.setText(a.getString(R.styleable.AboutItemView_aboutItemName));
            valueText.setText(a.getString(R.styleable.AboutItemView_aboutItemValue));
            a.recycle();
        }
    }

    public String getItemValue() {
        return valueText.getText().toString();
    }
}
