/*
 * Import prompt popup, 294dp wide with a dimmed background, with a close icon, an import button
 * and a "don't ask again" check box whose changes go to an optional OnImportListener. Both buttons
 * dismiss the popup, and the import button first notifies the listener.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class BusinessImportPopup extends BasePopupWindow implements View.OnClickListener {
    private OnImportListener listener;
    private CheckBox notAskingCheckBox;

    public BusinessImportPopup(Context context) {
        super(context);
        // The listener is optional; every callback checks it for null, so it can be set or
        // replaced at any time through setOnBusinessialImportListener.
        listener = null;
    }

    @Override
    protected void initView() {
        setBackgroundAlpha(0.4f);
        View contentView = View.inflate(context, R.layout.view_businessial_import, null);
        setContentView(contentView);
        setWidth(DensityUtil.dp2px(294));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        notAskingCheckBox = contentView.findViewById(R.id.cb_not_asking);
        // Each toggle is reported at once, not when the popup closes, so the listener sees every
        // change.
        notAskingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(listener!=null) {
                    listener.onNotAskingChanged(isChecked);
                }
            }
        });

        contentView.findViewById(R.id.imgv_close).setOnClickListener(this);
        contentView.findViewById(R.id.txt_go_import).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_close == id) {
            dismiss();
        } else if (R.id.txt_go_import == id) {
            // The listener is called before dismiss, while the popup is still showing.
            if(listener!=null) {
                listener.onImportClicked();
            }
            dismiss();
        }
    }

    public void setOnBusinessialImportListener(OnImportListener listener){
        this.listener = listener;
    }

    public interface OnImportListener {
        void onNotAskingChanged(boolean isChecked);
        void onImportClicked();
    }
}
