/*
 * Shows a 186dp bottom panel for straightening and cropping a photo, with a degree dial, a
 * 90-degree rotate button, nine aspect-ratio buttons and a confirm button. onClick sends confirm
 * to dismiss and the rotate button to the listener. Every other click goes to onRatioClicked,
 * which maps the view id to a ratio code from 0 to 8, keeps exactly one ratio button selected and
 * reports any change. Dial movements are forwarded unchanged as degrees.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.ui.RotateDegreeView;
import com.elrebex.base.util.DensityUtil;

public class RotateAndRatioPopup extends PopupWindow implements View.OnClickListener, RotateDegreeView.RotateDegreeListener {
    private TextView originRatioText;
    private TextView boundFreeText;
    private TextView squareText;
    private TextView ratio2x3Text;
    private TextView ratio3x2Text;
    private TextView ratio3x4Text;
    private TextView ratio4x3Text;
    private TextView ratio9x16Text;
    private TextView ratio16x9Text;

    private Activity activity = null;

    // 比率: 0--原比例  1--自由  2--1：1  3--2：3  4--3：2  5--3：4  6--4：3  7--9：16  8--16：9
    private RotateDegreeView rotateView;

    /**
     * Current ratio code. It starts at 1, the free ratio, which the constructor highlights without
     * sending a callback.
     */
    private int ratioType = 1;

    private RotateAndRatioListener listener = null;

    public RotateAndRatioPopup(Context context, Activity activity) {
        super(context);

        this.activity = activity;

        View rootView = View.inflate(context, R.layout.view_edit_rotate_and_ratio, null);
        setContentView(rootView);

        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtil.dp2px(186f));

        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));

        setAnimationStyle(R.style.BottomDialogStyle);

        rotateView = rootView.findViewById(R.id.customv_rotate_degree);
        originRatioText = rootView.findViewById(R.id.txt_ratio_origin);
        boundFreeText = rootView.findViewById(R.id.txt_ratio_boundfree);
        squareText = rootView.findViewById(R.id.txt_ratio_square);
        ratio2x3Text = rootView.findViewById(R.id.txt_ratio_2x3);
        ratio3x2Text = rootView.findViewById(R.id.txt_ratio_3x2);
        ratio3x4Text = rootView.findViewById(R.id.txt_ratio_3x4);
        ratio4x3Text = rootView.findViewById(R.id.txt_ratio_4x3);
        ratio9x16Text = rootView.findViewById(R.id.txt_ratio_9x16);
        ratio16x9Text = rootView.findViewById(R.id.txt_ratio_16x9);

        View doneBtn = rootView.findViewById(R.id.imgv_confirm);
        doneBtn.setOnClickListener(this);
        View rotateBtn = rootView.findViewById(R.id.imgv_rotate_90);
        rotateBtn.setOnClickListener(this);
        originRatioText.setOnClickListener(this);
        boundFreeText.setOnClickListener(this);
        squareText.setOnClickListener(this);
        ratio2x3Text.setOnClickListener(this);
        ratio3x2Text.setOnClickListener(this);
        ratio3x4Text.setOnClickListener(this);
        ratio4x3Text.setOnClickListener(this);
        ratio9x16Text.setOnClickListener(this);
        ratio16x9Text.setOnClickListener(this);

        // Dial changes arrive in onDegreeChanged.
        rotateView.setListener(this);

        // 默认自由比例
        ratioType = 1;
        boundFreeText.setSelected(true);
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onDegreeChanged(int degree) {
        // Degrees from the dial go to the listener unchanged; onScrollStart and onScrollEnd do
        // nothing.
        if (listener != null) {
            listener.onDegreeChanged(degree);
        }
    }

    /**
     * Example: tapping the 3:4 button gives code 5. If 5 is already current nothing happens;
     * otherwise the 3:4 button alone becomes selected and onRatioSelected(5) is sent.
     */
    public void onRatioClicked(View view) {
        // 选择比例
        int selectedRatioType = 0;
        if (R.id.txt_ratio_origin == view.getId()) {
            selectedRatioType = 0;
        } else if (R.id.txt_ratio_boundfree == view.getId()) {
            selectedRatioType = 1;
        } else if (R.id.txt_ratio_square == view.getId()) {
            selectedRatioType = 2;
        } else if (R.id.txt_ratio_2x3 == view.getId()) {
            selectedRatioType = 3;
        } else if (R.id.txt_ratio_3x2 == view.getId()) {
            selectedRatioType = 4;
        } else if (R.id.txt_ratio_3x4 == view.getId()) {
            selectedRatioType = 5;
        } else if (R.id.txt_ratio_4x3 == view.getId()) {
            selectedRatioType = 6;
        } else if (R.id.txt_ratio_9x16 == view.getId()) {
            selectedRatioType = 7;
        } else if (R.id.txt_ratio_16x9 == view.getId()) {
            selectedRatioType = 8;
        } else {
            // An id not in the list falls back to code 0, the original ratio.
            selectedRatioType = 0;
        }

        // Tapping the current ratio again sends no callback.
        if (ratioType == selectedRatioType) {
            return;
        }
        ratioType = selectedRatioType;


        // 刷新界面
        originRatioText.setSelected(selectedRatioType == 0);
        boundFreeText.setSelected(1 == selectedRatioType);
        squareText.setSelected(2 == selectedRatioType);
        ratio2x3Text.setSelected(3 == selectedRatioType);
        ratio3x2Text.setSelected(4 == selectedRatioType);
        ratio3x4Text.setSelected(5 == selectedRatioType);
        ratio4x3Text.setSelected(6 == selectedRatioType);
        ratio9x16Text.setSelected(7 == selectedRatioType);
        ratio16x9Text.setSelected(8 == selectedRatioType);

        if (listener != null) {
            listener.onRatioSelected(selectedRatioType);
        }
    }

    @Override
    public void onClick(View v) {
        // 根据类型来进行响应
        if (R.id.imgv_confirm == v.getId()) {
            //直接关闭
            dismiss();
        } else if (R.id.imgv_rotate_90 == v.getId()) {
            if (listener != null) {
                listener.onRotate90();
            }
        } else {
            // Apart from these two, only the nine ratio buttons have this listener, so every
            // remaining click is a ratio tap.
            onRatioClicked(v);
        }
    }

    public void setOnEditRotateAndRatioListener(RotateAndRatioListener listener) {
        this.listener = listener;
    }

    public interface RotateAndRatioListener {
        // 按比率裁剪
        void onRatioSelected(int ratioType);

        // 旋转90°
        void onRotate90();

        // 调整图片旋转角度
        void onDegreeChanged(int degree);
    }
}
