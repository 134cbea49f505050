/*
 * Placeholder page for an empty or failed list. Its image, message and action button are chosen
 * from network availability, a one-shot error flag and the content set in XML. The style attribute
 * switches between light and dark images. updateView runs once during inflation when attributes
 * exist, and again on every setVisibility call. Values passed to setErrorState or setIsError
 * therefore appear at the next setVisibility.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrebex.base.util.DeviceUtils;
import com.pinma.poster.R;

public class EmptyPageView extends LinearLayout {
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.btnAction)
    Button btnAction;
    @BindView(R.id.ivImage)
    ImageView ivImage;

    private String content, actionText;
    private String errorContent;
    private boolean isError;
    /**
     * 0 picks the light images. Any other value picks the dark ones.
     */
    private int styleType = 0;

    public EmptyPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default message used when there are no attributes or the content attribute is empty.
        content = "什么也没有";

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_null_page_layout, this, true);
        ButterKnife.bind(this);
        // Without attributes updateView is not called here, so the page stays as inflated until
        // setVisibility runs.
        if(attrs != null) {
            // Content style 0 selects the light images.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyPageView);
            actionText = a.getString(R.styleable.EmptyPageView_epv_actionText);
            content = a.getString(R.styleable.EmptyPageView_epv_contentText);
            styleType = a.getInt(R.styleable.EmptyPageView_epv_contentStyle, 0);
            a.recycle();

            if(TextUtils.isEmpty(content)) {
                content = "什么也没有";
            }
            if(!TextUtils.isEmpty(actionText)) {
                btnAction.setText(actionText);
                btnAction.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                btnAction.setVisibility(INVISIBLE);
            }

            updateView();
        }
    }

    /**
     * Only stores the values; nothing on screen changes until updateView runs.
     */
    public void setErrorState(boolean isError, String error) {
        this.isError = isError;
        this.errorContent = error;
    }

    private void updateView() {
        // No network overrides both the error state and the normal content.
        if(!DeviceUtils.isNetworkAvailable(getContext())) {
            ivImage.setImageResource(styleType == 0 ? R.drawable.bg_network_not_available : R.drawable.bg_network_not_available_black);
            tvContent.setText(R.string.load_failed_check_network);
            btnAction.setText(R.string.pull_down_refresh);
        } else if(isError) {
            ivImage.setImageResource(styleType == 0 ? R.drawable.bg_network_not_available : R.drawable.bg_network_not_available_black);
            tvContent.setText(errorContent);
            btnAction.setText(R.string.pull_down_refresh);
            isError = false; // 需要再次设置
            // The error page hides the button completely.
            btnAction.setVisibility(GONE);
        } else {
            ivImage.setImageResource(styleType == 0 ? R.drawable.bg_null_page : R.drawable.bg_null_page_black);
            tvContent.setText(content);
            // With no action text the button keeps whatever visibility it already had.
            if(!TextUtils.isEmpty(actionText)) {
                btnAction.setText(actionText);
                btnAction.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive every event, and the parent is told whether this view handled
        // it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always shows the button, even for empty text.
     */
    public void setActionText(String actionText) {
        this.actionText = actionText;
        this.btnAction.setText(actionText);
        this.btnAction.setVisibility(VISIBLE);
    }

    /**
     * Shown at once, but the next updateView replaces it while offline or in the error state.
     */
    public void setContent(String content) {
        this.content = content;
        this.tvContent.setText(content);
    }

    /**
     * Passing false also replaces errorContent with the fixed message.
     */
    public void setIsError(boolean isError) {
        setErrorState(isError, "服务器正在升级,请稍后访问！");
    }

    /**
     * The same listener fires for the button, the image, the text and the whole page.
     */
    public void setOnActionButtonClickListener(OnClickListener listener) {
        btnAction.setOnClickListener(listener);
        setOnClickListener(listener);
        ivImage.setOnClickListener(listener);
        tvContent.setOnClickListener(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        // updateView also runs when the view is being hidden.
        super.setVisibility(visibility);
        updateView();
    }
}
