/*
 * Drives rotation and crop-ratio editing for one CanvasBitmapElement. initView binds nine ratio
 * labels and a 90-degree rotate button to onClick, sizes the activity's frameContainer, and sets
 * the ratio-locking overlay from the element's parent group. The degree dial reports absolute
 * angles, which are turned into relative rotateBy calls on the element's edit view and committed
 * when scrolling ends. A ratio tap marks only that label as selected and sets either a fixed crop
 * ratio with crop mode 0 or free cropping with crop mode 1. The ratio of the original image is
 * computed once, in setElement.
 */
package com.elrebex.base.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.ui.RotateDegreeView;

/**
 * 图片变换裁剪界面
 */
public class EditPhotoTransformFragment extends BaseFragment implements View.OnClickListener, RotateDegreeView.RotateDegreeListener {
    // View
    private RotateDegreeView rotateDegreeView = null;
    private TextView originRatioText = null;
    private TextView boundFreeRatioText = null;
    private TextView squareRatioText = null;
    private TextView ratio2x3Text = null;
    private TextView ratio3x2Text = null;
    private TextView ratio3x4Text = null;
    private TextView ratio4x3Text = null;
    private TextView ratio9x16Text = null;
    private TextView ratio16x9Text = null;
    private View radioDisableView = null;
    private FrameLayout frameContainer = null;
    // data
    private CanvasBitmapElement element = null;
    /**
     * Displayed width divided by displayed height of the element's transform. It stays 0 when no
     * transform exists, and the "origin" option then leaves the crop ratio unchanged.
     */
    private float transformRatio = 0.f;
    /**
     * Last absolute dial angle already applied to the edit view. onDegreeChanged sends only the
     * difference from it.
     */
    private float lastRotation = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_photo_transform;
    }

    @Override
    public void initView() {
        super.initView();
        int scrollableHeight = DensityUtil.dp2px(136);
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        // Height is scaled by whole multiples of a 375dp width. With density 3, 136dp is 408px and
        // 375dp is 1125px. A 2400px-wide screen gives 2400 / 1125 = 2 in integer division, so the
        // height becomes 816px. Screens up to 1125px wide keep 408px.
        if (screenWidth > DensityUtil.dp2px(375)) {
            // 按屏幕宽度的整数倍放大高度
            scrollableHeight *= screenWidth / DensityUtil.dp2px(375);
        }

        rotateDegreeView = rootView.findViewById(R.id.customv_rotate_degree);
        originRatioText = rootView.findViewById(R.id.txt_crop_ratio_origin);
        boundFreeRatioText = rootView.findViewById(R.id.txt_crop_ratio_boundfree);
        squareRatioText = rootView.findViewById(R.id.txt_crop_ratio_square);
        ratio2x3Text = rootView.findViewById(R.id.txt_crop_ratio_2x3);
        ratio3x2Text = rootView.findViewById(R.id.txt_crop_ratio_3x2);
        ratio3x4Text = rootView.findViewById(R.id.txt_crop_ratio_3x4);
        ratio4x3Text = rootView.findViewById(R.id.txt_crop_ratio_4x3);
        ratio9x16Text = rootView.findViewById(R.id.txt_crop_ratio_9x16);
        ratio16x9Text = rootView.findViewById(R.id.txt_crop_ratio_16x9);
        radioDisableView = rootView.findViewById(R.id.view_set_radio_disable);

        rootView.findViewById(R.id.imgv_rotate_90).setOnClickListener(this);
        originRatioText.setOnClickListener(this);
        boundFreeRatioText.setOnClickListener(this);
        squareRatioText.setOnClickListener(this);
        ratio2x3Text.setOnClickListener(this);
        ratio3x2Text.setOnClickListener(this);
        ratio3x4Text.setOnClickListener(this);
        ratio4x3Text.setOnClickListener(this);
        ratio9x16Text.setOnClickListener(this);
        ratio16x9Text.setOnClickListener(this);
        // The container belongs to the hosting activity, not to this fragment's layout, and the
        // cast requires its layout params to come from a LinearLayout parent.
        frameContainer = getActivity().findViewById(R.id.frameContainer);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameContainer.getLayoutParams();
        layoutParams.height = scrollableHeight;
        frameContainer.setLayoutParams(layoutParams);


        rotateDegreeView.setListener(this);

        // setElement has to run before initView for this block to take effect. Otherwise neither
        // the overlay nor the default free-ratio selection is set.
        if (element != null) {
            if (element.getParentGroup() != null) {
                radioDisableView.setVisibility(View.VISIBLE);
            } else {
                radioDisableView.setVisibility(View.GONE);
                boundFreeRatioText.setSelected(true);
            }
        }
    }

    public void setElement(CanvasBitmapElement element) {
        this.element = element;
        if (element != null) {
            if (element.getContentData() != null) {
                CanvasTransform transform = element.getContentData().transform;
                if (transform != null) {
                    // Example: a transform of width 400 with scaleX 1.5 and height 300 with scaleY
                    // 1 gives 600 / 300 = 2.0.
                    transformRatio = (transform.width * transform.scaleX) / (transform.height * transform.scaleY);
                }
            }

        }
    }

    @Override
    public void onDegreeChanged(int rotation) {
        // Repeated reports of the same angle are ignored, so no zero-degree rotateBy is issued.
        if (lastRotation == rotation) {
            return;
        }

        if (element != null) {
            if (element.getEditView() != null) {
                // Only the change since the last applied angle is passed on. If the previous angle
                // was 10 and the dial now reports 25, the view rotates by 15. When the edit view
                // is absent, lastRotation is left as it was, so the skipped change is included in
                // the next delta.
                element.getEditView().rotateBy(rotation - lastRotation);
                lastRotation = rotation;
            }
        }
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd() {
        if (element != null) {
            if (element.getEditView() != null) {
                // A dial drag is committed only once, after scrolling stops; the intermediate
                // rotateBy calls above are not committed.
                element.getEditView().commitRotation(true);
            }
        }
    }

    public void onRatioClick(View v) {
        int id = v.getId();
        // Each label is selected only when its id equals the clicked id, so exactly one ratio
        // shows as selected after a tap.
        originRatioText.setSelected(R.id.txt_crop_ratio_origin == id);
        boundFreeRatioText.setSelected(R.id.txt_crop_ratio_boundfree == id);
        squareRatioText.setSelected(R.id.txt_crop_ratio_square == id);
        ratio2x3Text.setSelected(R.id.txt_crop_ratio_2x3 == id);
        ratio3x2Text.setSelected(R.id.txt_crop_ratio_3x2 == id);
        ratio3x4Text.setSelected(R.id.txt_crop_ratio_3x4 == id);
        ratio4x3Text.setSelected(R.id.txt_crop_ratio_4x3 == id);
        ratio9x16Text.setSelected(R.id.txt_crop_ratio_9x16 == id);
        ratio16x9Text.setSelected(R.id.txt_crop_ratio_16x9 == id);
        if (element != null) {
            if (id == R.id.txt_crop_ratio_origin) {
                // "Origin" reuses the ratio computed in setElement. If that ratio is 0, only the
                // mode is set, and the element keeps whatever crop ratio it had.
                if (transformRatio > 0) {
                    element.setCropRatio(transformRatio);
                }
                element.setCropMode(0);
            } else if (id == R.id.txt_crop_ratio_boundfree) {
                // Free cropping sets no ratio, only crop mode 1.
                element.setCropMode(1);
            } else if (id == R.id.txt_crop_ratio_square) {
                element.setCropRatio(1f);
                element.setCropMode(0);
            } else if (id == R.id.txt_crop_ratio_2x3) {
                element.setCropRatio(2 / 3f);
                element.setCropMode(0);
            } else if (id == R.id.txt_crop_ratio_3x2) {
                element.setCropRatio(3 / 2f);
                element.setCropMode(0);
            } else if (id == R.id.txt_crop_ratio_3x4) {
                element.setCropRatio(3 / 4f);
                element.setCropMode(0);
            } else if (id == R.id.txt_crop_ratio_4x3) {
                element.setCropRatio(4 / 3f);
                element.setCropMode(0);
            } else if (id == R.id.txt_crop_ratio_9x16) {
                element.setCropRatio(9 / 16f);
                element.setCropMode(0);
            } else if (id == R.id.txt_crop_ratio_16x9) {
                element.setCropRatio(16 / 9f);
                element.setCropMode(0);
            } else {
                // onClick routes only the nine ratio ids here, so this branch runs only when the
                // method is called directly with some other view.
                element.setCropMode(0);
            }
        }
    }

    public void rotateBy90() {
        if (element != null) {
            if (element.getEditView() != null) {
                element.getEditView().rotateBy(90);
                // A single 90-degree step is applied and committed right away, unlike dial drags,
                // which commit in onScrollEnd.
                element.getEditView().commitRotation(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are dispatched by view id to either a fixed 90-degree rotation or the shared
        // ratio handler.
        if (id == R.id.imgv_rotate_90) {
            rotateBy90();
        } else if (id == R.id.txt_crop_ratio_origin ||
                id == R.id.txt_crop_ratio_boundfree ||
                id == R.id.txt_crop_ratio_square ||
                id == R.id.txt_crop_ratio_2x3 ||
                id == R.id.txt_crop_ratio_3x2 ||
                id == R.id.txt_crop_ratio_4x3 ||
                id == R.id.txt_crop_ratio_3x4 ||
                id == R.id.txt_crop_ratio_9x16 ||
                id == R.id.txt_crop_ratio_16x9) {
            onRatioClick(v);
        }
    }
}
