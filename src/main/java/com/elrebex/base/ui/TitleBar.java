/*
 * Inflates a shared layout into this frame and wires its back and right buttons to this view as
 * click listener. onClick sends back taps to the set listener or, without one, to the Activity
 * found by unwrapping the context, and sends right taps to the right listener. Layout attributes
 * and setters change only the views' text, visibility and enabled state.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.elrebex.base.R;

/**
 * Screen title bar: a back button, a centered title, an optional text button on the right and a
 * container subclasses can fill. Without a back listener the back button finishes the screen.
 * Layout attributes: titleBarTitle, titleBarRightText, titleBarShowBack.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {
    protected ImageView backButton;
    protected TextView titleView;
    protected TextView rightButton;
    protected FrameLayout customContainer;

    private BackClickListener backClickListener;
    private View.OnClickListener rightClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's own
     * field initialisers.
     */
    protected void initView(AttributeSet attrs) {
        // attachToRoot true adds the layout's views under this frame; the lookups below rely on
        // the ids in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this, true);
        backButton = findViewById(R.id.imgv_title_bar_back);
        titleView = findViewById(R.id.txt_title_bar_title);
        rightButton = findViewById(R.id.txt_title_bar_right);
        customContainer = findViewById(R.id.flayout_title_bar_custom);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
            // A missing attribute gives null, so the title is empty and the right button hidden;
            // the back button is shown unless the attribute says false. Without any attributes the
            // right button likewise starts hidden.
            titleView.setText(a.getString(R.styleable.TitleBar_titleBarTitle));
            setTvRightText(a.getString(R.styleable.TitleBar_titleBarRightText));
            backButton.setVisibility(a.getBoolean(R.styleable.TitleBar_titleBarShowBack, true) ? VISIBLE : GONE);
            // Returns the TypedArray for reuse, so it must follow the last read.
            a.recycle();
        } else {
            setTvRightText(null);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    /**
     * An empty text hides the right button.
     */
    public void setTvRightText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTvRightEnable(boolean enabled) {
        // A disabled button does not fire onClick from touches.
        rightButton.setEnabled(enabled);
    }

    public void setLeftEnable(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    public void setOnRightTextViewOnClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
    }

    public void setOnBackBtnClickListener(BackClickListener listener) {
        this.backClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (backClickListener != null) {
                backClickListener.onBackClick();
            } else {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    // With no Activity in the context chain, the back tap does nothing.
                    activity.onBackPressed();
                }
            }
        } else if (v == rightButton) {
            if (rightClickListener != null) {
                // Without a right listener the tap is ignored; the listener receives the button as
                // v.
                rightClickListener.onClick(v);
            }
        }
    }

    private static Activity findActivity(Context context) {
        // Walks down the wrapped base contexts until an Activity turns up; a context that is not a
        // wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface BackClickListener {
        void onBackClick();
    }
}
