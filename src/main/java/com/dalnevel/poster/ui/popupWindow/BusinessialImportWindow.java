/*
 * A popup that invites the user to import, with a "not asking" checkbox. setupView builds the
 * popup and sets its size. Checkbox changes go to the listener as soon as they happen, not when
 * the popup closes. The import button tells the listener and then dismisses; the close icon only
 * dismisses.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.utils.DensityUtils;
import com.pinma.poster.R;

/**
 * 引导用户导入的弹窗
 */
public class BusinessialImportWindow extends BasePopupWindow {
    /**
     * Bound in setupView; the listener on the checkbox is attached only after ButterKnife.bind has
     * set this field.
     */
    @BindView(R.id.cb_not_asking)
    CheckBox mNotAskingCheckBox;

    private OnBusinessialImportListener listener = null;

    public BusinessialImportWindow(Context context) {
        super(context);
    }

    @Override
    protected void setupView() {
        setBackgroundAlpha(0.4f);
        View root = View.inflate(context, R.layout.view_businessial_import, null);
        ButterKnife.bind(this, root);
        setContentView(root);
        // Fixed at 294 dp wide; the height follows the content.
        setWidth((int) DensityUtils.dp(294));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background drawable, so the popup takes key input such as back, and an
        // outside touch can close it.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // The listener field is read at each change, so a listener set after setupView still
        // receives later changes. Toggles made while no listener is set are not reported.
        mNotAskingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                listener.onNotAskingChanged(isChecked);
            }
        });
    }

    @OnClick(R.id.txt_go_import)
    public void onGoImportClick() {
        // The listener is told first, then the popup is dismissed; with no listener, import only
        // closes it.
        if (listener != null) {
            listener.onImportConfirm();
        }
        dismiss();
    }

    @OnClick(R.id.imgv_close)
    public void onCloseClick() {
        dismiss();
    }

    public void setOnBusinessialImportListener(OnBusinessialImportListener listener) {
        this.listener = listener;
    }

    public interface OnBusinessialImportListener {
        void onNotAskingChanged(boolean checked);

        void onImportConfirm();
    }
}
