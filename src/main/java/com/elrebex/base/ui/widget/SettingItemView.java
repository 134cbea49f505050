/*
 * A settings row built from XML attributes: a name, a description, two icons and a type. The type
 * decides whether a plain layout or a switch layout is inflated. The constructor order matters:
 * attributes are read first because the layout choice needs itemType, and values are applied last
 * because they need the inflated views. Only the plain layout has a sub icon and only the switch
 * layout has a switch, so the other field stays null; the null checks guard this.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.pinma.poster.R;

public class SettingItemView extends FrameLayout {
    private String name;
    private String desc;
    private int itemType = 0;
    private ImageView subIconView;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView descView;
    private SwitchCompat switchView;
    private Drawable icon, subIcon;

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initLayout();
        applyValues();

        // Runs after super, so it replaces any background set in XML with opaque white.
        setBackgroundColor(0xFFFFFFFF);
    }

    private void readAttributes(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            if (a != null) {
                name = a.getString(R.styleable.SettingItemView_siv_name);
                desc = a.getString(R.styleable.SettingItemView_siv_desc);
                icon = a.getDrawable(R.styleable.SettingItemView_siv_icon);
                subIcon = a.getDrawable(R.styleable.SettingItemView_siv_subIcon);
                itemType = a.getInteger(R.styleable.SettingItemView_siv_type, 0);// 0是文字信息， 1代表开关
                a.recycle();
            }
        }
    }

    private void applyValues() {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
        if(subIcon != null && subIconView != null) {
            subIconView.setImageDrawable(subIcon);
        }
    }

    private void initLayout() {
        // Any type other than 1 gets the plain layout.
        if (1 == itemType) { // STYLE_SWITCH
            inflateSwitchLayout();
        } else {
            inflateNormalLayout();
        }
    }

    private void inflateNormalLayout() {
        // Inflates the row's children directly into this view.
        inflate(getContext(), R.layout.item_setting, SettingItemView.this);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        subIconView = findViewById(R.id.iv_sub_icon);
    }

    private void inflateSwitchLayout() {
        inflate(getContext(), R.layout.item_setting_switch, SettingItemView.this);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        switchView = findViewById(R.id.sc_item);
    }

    /**
     * Reads the view's current text, whatever setDesc or the attribute last put there.
     */
    public String getDesc() {
        return descView.getText().toString();
    }

    public void setDesc(String desc) {
        this.desc = desc;
        this.descView.setText(desc);
    }

    public void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    public void setSwitchChecked(boolean checked) {
        // Type 0 is skipped outright. A type other than 0 or 1 has the plain layout, so switchView
        // is null and nothing happens.
        if (itemType != 0 && switchView != null) {
            switchView.setChecked(checked);
        }
    }
}
