/*
 * A bottom popup for rotating an image and choosing a crop ratio. Degree changes from
 * RotateDegreeView are passed unchanged to the listener. Each ratio text view maps to a numeric
 * code; a tap updates which view shows as selected and tells the listener only when the code
 * actually changes. Two more buttons ask for a 90-degree rotation or close the popup.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.ui.RotateDegreeView;
import com.pinma.poster.R;

public class EditRotateAndRatioWindow extends PopupWindow implements RotateDegreeView.RotateListener {

    @BindView(R.id.customv_rotate_degree)
    RotateDegreeView mRotateCustomView = null;
    @BindView(R.id.txt_ratio_origin)
    TextView mRatioOriginTxtView = null;
    @BindView(R.id.txt_ratio_boundfree)
    TextView mRatioBoundfreeTxtView = null;
    @BindView(R.id.txt_ratio_square)
    TextView mRatioSquareTxtView = null;
    @BindView(R.id.txt_ratio_2x3)
    TextView mRatio2x3TxtView = null;
    @BindView(R.id.txt_ratio_3x2)
    TextView mRatio3x2TxtView = null;
    @BindView(R.id.txt_ratio_3x4)
    TextView mRatio3x4TxtView = null;
    @BindView(R.id.txt_ratio_4x3)
    TextView mRatio4x3TxtView = null;
    @BindView(R.id.txt_ratio_9x16)
    TextView mRatio9x16TxtView = null;
    @BindView(R.id.txt_ratio_16x9)
    TextView mRatio16x9TxtView = null;

    private Activity activity = null;
    private OnEditRotateAndRatioListener listener = null;
    // Ratio codes: 0 origin, 1 bound-free, 2 square, 3 2:3, 4 3:2, 5 3:4, 6 4:3, 7 9:16, 8 16:9
    private int ratioType = 1;

    public EditRotateAndRatioWindow(Context context, Activity activity) {
        super(context);
        this.activity = activity;

        View contentView = View.inflate(context, R.layout.view_edit_rotate_and_ratio, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dp2px(186.0F));

        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));

        setAnimationStyle(R.style.BottomDialogStyle);

        // Degree changes from the custom view arrive through onDegreeChanged.
        mRotateCustomView.setListener(this);

        // Starts as bound-free to match the view marked selected on the next line, so a first tap
        // on bound-free is ignored because nothing changes.
        ratioType = 1;
        mRatioBoundfreeTxtView.setSelected(true);
    }

    @Override
    public void onRotateStart() {

    }

    @Override
    public void onDegreeChanged(int degree) {
        if(null != listener) {
            listener.onRotationDegree(degree);
        }
    }

    @Override
    public void onRotateEnd() {

    }

    @OnClick({R.id.txt_ratio_origin, R.id.txt_ratio_boundfree, R.id.txt_ratio_square, R.id.txt_ratio_2x3,
            R.id.txt_ratio_3x2, R.id.txt_ratio_3x4, R.id.txt_ratio_4x3, R.id.txt_ratio_9x16, R.id.txt_ratio_16x9})
    public void onRatioClick(View view) {
        // Defaults to 0, so the origin view, which no branch names, maps to origin.
        int ratioType = 0;
        int viewId = view.getId();
        if(R.id.txt_ratio_boundfree == viewId) {
            ratioType = 1;
        } else if(R.id.txt_ratio_square == viewId) {
            ratioType = 2;
        } else if(R.id.txt_ratio_2x3 == viewId) {
            ratioType = 3;
        } else if(R.id.txt_ratio_3x2 == viewId) {
            ratioType = 4;
        } else if(R.id.txt_ratio_3x4 == viewId) {
            ratioType = 5;
        } else if(R.id.txt_ratio_4x3 == viewId) {
            ratioType = 6;
        } else if(R.id.txt_ratio_9x16 == viewId) {
            ratioType = 7;
        } else if(R.id.txt_ratio_16x9 == viewId) {
            ratioType = 8;
        }
        // A repeated tap on the ratio already selected returns here without telling the listener.
        if(this.ratioType == ratioType) return;
        this.ratioType = ratioType;
        // Exactly one view ends up selected. For example, tapping 3:4 gives code 5, so only
        // mRatio3x4TxtView is selected and every other view is cleared.
        mRatioOriginTxtView.setSelected(0 == ratioType);
        mRatioBoundfreeTxtView.setSelected(1 == ratioType);
        mRatioSquareTxtView.setSelected(2 == ratioType);
        mRatio2x3TxtView.setSelected(3 == ratioType);
        mRatio3x2TxtView.setSelected(4 == ratioType);
        mRatio3x4TxtView.setSelected(5 == ratioType);
        mRatio4x3TxtView.setSelected(6 == ratioType);
        mRatio9x16TxtView.setSelected(7 == ratioType);
        mRatio16x9TxtView.setSelected(8 == ratioType);
        if(null != listener) {
            listener.onRatioSelected(ratioType);
        }
    }

    @OnClick(R.id.llayout_rotate_90)
    public void onRotate90Click() {
        if(null != listener) {
            listener.onRotate90();
        }
    }

    @OnClick(2131231202)
    public void onConfirmClick() {
        dismiss();
    }

    public void setOnEditRotateAndRatioListener(OnEditRotateAndRatioListener l) {
        listener = l;
    }


    /**
     * Receives rotation degrees, ratio codes as listed at ratioType, and requests to rotate by 90
     * degrees.
     */
    public interface OnEditRotateAndRatioListener {
        void onRotationDegree(int degree);
        void onRatioSelected(int ratioType);
        void onRotate90();
    }
}
