/*
 * A vertically stacked, centred bar item with an icon above a single-line label. Both children are
 * created in code. XML attributes can set the text, colour, size, icon and icon dimensions, and
 * 30dp icons and 11sp text are the fallbacks. The view registers itself as its own click listener
 * and forwards clicks to a separately stored listener. It copies its enabled and selected states
 * to both children so that their state-based resources follow the bar.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.pinma.poster.R;

public class EditBarView extends LinearLayout implements View.OnClickListener {

    private OnClickListener clickListener;
    private ImageView iconView;
    private TextView labelView;

    /**
     * Defaults in pixels, used when the attributes are absent or give no value.
     */
    private int iconWidth = DensityUtil.dp2px(30.0F);
    private int iconHeight = DensityUtil.dp2px(30.0F);
    /**
     * In sp. It is converted to pixels only as the fallback for the size attribute.
     */
    private float textSize = 11;

    public EditBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 获得属性
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        iconView = new ImageView(getContext());
        labelView = new TextView(getContext());
        labelView.setMaxLines(1);

        // The icon is added at the default size first. Its LayoutParams are then reused and
        // resized from the attributes further down.
        LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        addView(iconView, iconLayoutParams);
        LayoutParams label = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(labelView, label);


        if (attrs != null) {
            // 读取attrs中的属性
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditBarView);
            String text = typeArray.getString(R.styleable.EditBarView_ebv_text);
            int textColor = typeArray.getColor(R.styleable.EditBarView_ebv_textColor, getResources().getColor(R.color.edit_bar_text_color_selector));
            // getDimension returns pixels, so the label size is set with COMPLEX_UNIT_PX to avoid
            // scaling twice. For example, at 2x density with font scale 1, the 11sp default
            // becomes 22px.
            float textSize = typeArray.getDimension(R.styleable.EditBarView_ebv_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, getResources().getDisplayMetrics()));
            int imageResId = typeArray.getResourceId(R.styleable.EditBarView_ebv_iconSrc, 0);
            int imageWidth = typeArray.getDimensionPixelSize(R.styleable.EditBarView_ebv_iconWidth, this.iconWidth);
            int imageHeight = typeArray.getDimensionPixelSize(R.styleable.EditBarView_ebv_iconHeight, this.iconHeight);
            typeArray.recycle();


            labelView.setText(text);
            labelView.setTextColor(textColor);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            labelView.setIncludeFontPadding(false);

            // With no icon resource, the icon shows a white background instead of an image.
            if (imageResId != 0) {
                iconView.setImageResource(imageResId);
            } else {
                iconView.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
            }
            LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            iconView.setLayoutParams(layoutParams);
        }

        // Registers through super because the overridden setOnClickListener only stores the
        // caller's listener. External code therefore cannot replace this internal registration.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The view is registered only on itself, so the check passes for its own clicks. A null
        // stored listener means taps do nothing.
        if (view == this) {
            // 通知被按下事件
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children get the same state so that selector drawables and colours on the icon and
        // label react to it.
        iconView.setEnabled(enabled);
        labelView.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
        labelView.setSelected(selected);
    }

    public void setText(@StringRes int stringResId) {
        String text = getResources().getString(stringResId);
        labelView.setText(text);
    }

    public void setImageRes(@DrawableRes int imageResId) {
        iconView.setImageResource(imageResId);
    }
}
