/*
 * A bottom action sheet built through Builder. Each option becomes a TextView row, with 1px
 * divider lines between rows. When showCancel is set, a 10dp grey gap and a cancel row follow the
 * options. Tapping an option reports its text and index to OptionListener but leaves the popup
 * open. Cancel dismisses first and then calls onCancel. The whole view tree is built once in the
 * constructor from the builder's values.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.elrebex.base.R;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionPopup extends BasePopupWindow {
    
    /**
     * When null, the cancel row shows the R.string.cancel resource.
     */
    private String cancelText;
    
    /**
     * Null when the builder never had an option added; initContent then adds no rows.
     */
    private List<OptionItem> options;
    
    private int textColor;
    
    private LinearLayout optionContainer;
    
    private OptionListener listener;
    
    private boolean showCancel;
    
    /**
     * Passed unchanged as the last argument of every onItemClick call.
     */
    private Object tag;
    
    /**
     * Copies the builder's values and builds the content right away, so changing the builder after
     * build() does not affect this popup.
     */
    private OptionPopup(Builder builder) {
        super(builder.context);
        options = builder.options;
        listener = builder.listener;
        cancelText = builder.cancelText;
        textColor = builder.textColor;
        showCancel = builder.showCancel;
        initContent();
    }
    
    public void initContent() {
        final View contentView = View.inflate(context, R.layout.layout_option_pop_window, null);
        optionContainer = contentView.findViewById(R.id.ll_pop_container);
        
        // Null or empty options produce no rows; the cancel section can still appear.
        if (options != null && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                View line = null;
                // 第一条数据不需要
                if (0 != i) {
                    line = new View(context);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , 1));
                    // Divider color comes from R.color.line_color; the lines are 1px tall, not
                    // 1dp.
                    line.setBackgroundColor(context.getResources().getColor(R.color.line_color));
                }
                
                final OptionItem item = options.get(i);
                
                TextView textView = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.include_option_window_item, optionContainer, false);
                textView.setText(item.text);
                // Each row carries its item's own tag, which is separate from the popup-level tag
                // sent to the listener.
                textView.setTag(item.tag);
                textView.setTextColor(textColor);
                
                // An icon is added only when iconRes is non-zero. It sits on the right of the
                // text, sized iconWidth × iconHeight in pixels; addOption leaves all three at 0.
                if (item.iconRes != 0) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_water_mark);
                    drawable.setBounds(0, 0, item.iconWidth, item.iconHeight);
                    textView.setCompoundDrawables(null, null, drawable, null);
                }
                
                // Each row keeps its own index, e.g. the third option reports position 2.
                int position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            // The popup stays open; the listener receives the popup itself so it
                            // can dismiss it.
                            listener.onItemClick(OptionPopup.this, item.text, position, tag);
                        }
                        
                    }
                });
                
                // Each divider is tagged with the row that follows it and is added just before
                // that row.
                if (line != null) {
                    line.setTag(textView);
                    optionContainer.addView(line);
                }
                optionContainer.addView(textView);
                
            }
        }
        // The gap uses a hard-coded #e6e6e6 rather than the divider color resource.
        if (showCancel) {
            View separator = new View(context);
            separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(10)));
            separator.setBackgroundColor(ColorUtils.parseColor("#e6e6e6"));
            optionContainer.addView(separator);
    
            TextView cancelBtn = (TextView) LayoutInflater.from(context).inflate(R.layout
                    .include_option_window_item, optionContainer, false);
            if (cancelText != null) {
                cancelBtn.setText(cancelText);
            }
            else {
                cancelBtn.setText(context.getResources().getString(R.string.cancel));
            }
            cancelBtn.setTextColor(textColor);
            optionContainer.addView(cancelBtn);
            
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionPopup.this.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        
        // A focusable, full-width sheet with bottom-sheet animation; outside touches are not
        // delivered as outside-touch events.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        setContentView(contentView);
        
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_bottom_window_common));
    }
    
    public interface OptionListener {
        void onItemClick(OptionPopup optionPop, String item, int position, Object tag);
        
        void onCancel();
    }
    
    public static class OptionItem {
        public String text;
        @DrawableRes
        public int iconRes;
        public int iconWidth;
        public int iconHeight;
        
        private Object tag;
    }
    
    public static final class Builder {
        private Context context;
        
        private String cancelText;
        
        private List<OptionItem> options;
        
        private OptionListener listener;
        
        private int textColor;
        
        /**
         * The cancel section is shown unless setShowCancel(false) is called.
         */
        private boolean showCancel = true;
        
        public Builder(Context context) {
            this.context = context;
            // Default text color for all rows and the cancel button is #333333.
            this.textColor = ColorUtils.parseColor("#333333");
        }
        
        public Builder addOption(String text) {
            if (options == null) {
                options = new ArrayList<>();
            }
            
            OptionItem item = new OptionItem();
            // Null text becomes an empty string, so every row and listener call gets a non-null
            // text.
            item.text = text == null ? "" : text;
            options.add(item);
            return this;
        }
        
        public OptionPopup build() {
            return new OptionPopup(this);
        }
        
        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }
        
        public Builder setListener(OptionListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
