/*
 * Turns a list of ContentItem into rows of editable text, and reports each row's events to one
 * listener by the row's index. setContentList rebuilds every row on each call. The listener and
 * the parent activity are read only when an event fires, so they can be set before or after the
 * list. setParentActivity must be called before an icon tap can open the content picker.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrebex.base.ui.popupWindow.WatermarkAddContentWindow;
import com.pinma.poster.R;

import java.util.List;

/**
 * Content panel: one row per watermark content, with its text to edit, its caption and its icon.
 * Tapping the icon picks the kind of content (WeChat, phone, ...), which sets the icon and the
 * prompt of the row.
 */
public class WatermarkContentEditView extends FrameLayout {

    /**
     * Every callback names its row by its index in the list most recently passed to
     * setContentList.
     */
    public interface OnContentEditListener {
        void onContentTextChanged(int position, String text);

        void onContentSelected(int position);

        /**
         * In this view, imgUrl is always null and bitmap is the icon picked in the content window.
         */
        void onContentImageChanged(int position, String imgUrl, Bitmap bitmap);
    }

    /**
     * When enabled is false, both the text and the icon are disabled. A null or empty subtitle
     * hides the caption.
     */
    public static class ContentItem {
        public String text;
        public String subtitle;
        public boolean enabled;
    }

    private final LinearLayout mContentListLayout;
    private Activity parentActivity = null;
    private OnContentEditListener listener = null;

    public WatermarkContentEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkContentEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_watermark_content_edit, this);
        mContentListLayout = findViewById(R.id.llayout_watermark_content_list);
    }

    public void setContentEditListener(OnContentEditListener listener) {
        this.listener = listener;
    }

    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    /**
     * Existing rows are removed first, so each call replaces the whole panel, and null leaves it
     * empty. Text typed since the last call is lost unless the caller kept it from
     * onContentTextChanged and put it back into the items.
     */
    public void setContentList(List<ContentItem> items) {
        mContentListLayout.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            mContentListLayout.addView(createItemView(i, items.get(i)));
        }
    }

    private View createItemView(final int position, ContentItem item) {
        View itemView = LayoutInflater.from(getContext())
                .inflate(R.layout.item_watermark_content, mContentListLayout, false);
        final ImageView iconView = itemView.findViewById(R.id.imgv_watermark_content_icon);
        final EditText textView = itemView.findViewById(R.id.edt_watermark_content_text);
        TextView subtitleView = itemView.findViewById(R.id.txt_watermark_content_subtitle);

        // The text is set before the watcher is attached, so filling the list reports no change.
        textView.setText(item.text);
        textView.setEnabled(item.enabled);
        iconView.setEnabled(item.enabled);
        subtitleView.setText(item.subtitle);
        // A null or empty subtitle takes no space, so the row shrinks to the text and the icon.
        subtitleView.setVisibility(TextUtils.isEmpty(item.subtitle) ? GONE : VISIBLE);

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // The position is captured when the row is built. It stays correct until
                    // setContentList rebuilds the rows.
                    listener.onContentTextChanged(position, s.toString());
                }
            }
        });
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            // Only gaining focus is reported; losing focus sends nothing.
            if (hasFocus && listener != null) {
                listener.onContentSelected(position);
            }
        });
        iconView.setOnClickListener(v -> {
            // Without a parent activity the icon tap does nothing, because the picker window needs
            // the activity's decor view as its parent.
            if (parentActivity == null) {
                return;
            }
            // Each tap creates a new picker window, so no choice carries over from an earlier tap.
            WatermarkAddContentWindow window = new WatermarkAddContentWindow(parentActivity);
            window.setOnAddContentListener((text, icon) -> {
                // The picked kind sets only the hint. Text already typed stays, and the new hint
                // is not reported to the listener.
                textView.setHint(text);
                // A null icon keeps the row's current icon and skips onContentImageChanged.
                if (icon != null) {
                    iconView.setImageBitmap(icon);
                    if (listener != null) {
                        listener.onContentImageChanged(position, null, icon);
                    }
                }
            });
            // The picker opens at the bottom of the activity's whole window, not next to the row.
            window.showAtLocation(parentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        });
        return itemView;
    }
}
