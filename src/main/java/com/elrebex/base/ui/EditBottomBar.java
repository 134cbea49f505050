/*
 * Builds the editor's bottom bar from one inflated layout: a strip of nine function buttons, an
 * intro row, an expand toggle, a multi-page button and a remove-watermark button, all bound by
 * ButterKnife. Taps on function buttons become a number from 0 to 8 and go to a single
 * EditBottomBarListener, and setFunctionEnable and setFunctionVisibility use the same numbering.
 * The expanded flag records whether the strip has been revealed by the toggle; onExpandClick reads
 * it to choose the reveal or hide animation, and those animations update it. Every setter touches
 * bound views, so none may run before the constructor has called ButterKnife.bind.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

//编辑MainPage的底部功能菜单
public class EditBottomBar extends LinearLayout {

    public EditBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as root makes the layout's views children of the bar.
        // ButterKnife.bind then fills the view fields through EditBottomBar_ViewBinding, so any
        // view field read before this line is still null.
        LayoutInflater.from(context).inflate(R.layout.view_edit_bottombar, this);
        ButterKnife.bind(this);

        // Visibility is chosen once, from the VIP flag at construction. A later change in
        // UserCache only shows through setRemoveWatermarkVisibility.
        mRemoveWatermarkImgView.setVisibility(UserCache.getInstance().isVip() ? GONE : VISIBLE);

        // Mode 0 starts with the function strip, intro row and expand toggle all visible.
        setMode(0);
    }

    @BindView(R.id.scrollv_function_part)
    HorizontalScrollView mFuncPartScrollView;
    @BindView(R.id.llayout_introduce_part)
    LinearLayout mIntroPartLayout;
    @BindView(R.id.txt_function_crop)
    TextView mCropTxtView;
    @BindView(R.id.txt_function_template)
    TextView mTemplateTxtView;
    @BindView(R.id.txt_function_background)
    TextView mBackgroundTxtView;
    @BindView(R.id.txt_function_text)
    TextView mTextTxtView;
    @BindView(R.id.txt_function_photo)
    TextView mPhotoTxtView;
    @BindView(R.id.txt_function_sticky)
    TextView mStickyTxtView;
    @BindView(R.id.txt_function_bgframe)
    TextView mBgFrameTxtView;
    @BindView(R.id.txt_function_watermark)
    TextView mWatermarkTxtView;
    @BindView(R.id.txt_function_mark)
    TextView mMarkTxtView;
    @BindView(R.id.imgv_multi_page)
    ImageView mMultiPageImgView;
    @BindView(R.id.imgv_remove_watermark)
    ImageView mRemoveWatermarkImgView;
    @BindView(R.id.flayout_expand)
    FrameLayout mExpandLayout;
    @BindView(R.id.imgv_expand)
    ImageView mExpandImgView;

    /**
     * Single receiver of function and multi-page taps; while it is null those taps are dropped.
     */
    private EditBottomBarListener listener;

    /**
     * Set true as soon as showFuncPart starts the reveal, and set false only when the hide
     * animation ends. The initializer runs before the constructor body, so the field is false when
     * binding starts.
     */
    private boolean expanded = false;

    /**
     * Reveals the strip with a circle growing from the middle of its right edge (x = measured
     * width, y = half the measured height) to a radius equal to the width, while the expand icon
     * turns 135 degrees over the same 500 ms. Example: a strip measured 1000 by 120 grows from
     * (1000, 60), radius 0 to 1000.
     */
    private void showFuncPart() {
        try {
            mFuncPartScrollView.setVisibility(VISIBLE);

            int width = mFuncPartScrollView.getMeasuredWidth();
            int height = mFuncPartScrollView.getMeasuredHeight();

            Animator animator = ViewAnimationUtils.createCircularReveal(mFuncPartScrollView, width, height / 2, 0, width);
            animator.setDuration(500);
            animator.start();

            // A pivot of 0.5 of its own size turns the icon about its centre. setFillAfter keeps
            // it at 135 degrees afterwards, since a view animation otherwise snaps back.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            mExpandImgView.startAnimation(rotateAnimation);

            expanded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the reveal in reverse, radius from width down to 0 about the same centre, and turns the
     * icon back from 135 to 0 degrees. The strip stays visible while the circle shrinks.
     */
    private void hideFuncPart() {
        try {
            int width = mFuncPartScrollView.getMeasuredWidth();
            int height = mFuncPartScrollView.getMeasuredHeight();

            Animator animator = ViewAnimationUtils.createCircularReveal(mFuncPartScrollView, width, height / 2, width, 0);
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the strip, showing the intro row again and clearing expanded wait for
                    // the end of the animation; doing them at start would remove the strip before
                    // the shrink is seen.
                    mFuncPartScrollView.setVisibility(GONE);
                    mIntroPartLayout.setVisibility(VISIBLE);

                    expanded = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

            RotateAnimation rotateAnimation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            mExpandImgView.startAnimation(rotateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 shows all three parts for the collapsible layout. Mode 1 keeps only the function
     * strip and hides the intro row and the expand toggle, so the strip cannot be collapsed from
     * the bar. Any other value changes nothing, and expanded is not touched in either mode.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 0: {
                mFuncPartScrollView.setVisibility(VISIBLE);
                mIntroPartLayout.setVisibility(VISIBLE);
                mExpandLayout.setVisibility(VISIBLE);
                break;
            }
            case 1: {
                mFuncPartScrollView.setVisibility(VISIBLE);
                mIntroPartLayout.setVisibility(GONE);
                mExpandLayout.setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * A disabled view does not deliver clicks, so onExpandClick stops running while this is false.
     */
    public void setExpandViewEnable(boolean enable) {
        mExpandImgView.setEnabled(enable);
    }

    /**
     * Index is the number onFunctionClick reports: 0 template, 1 background, 2 photo, 3 text, 4
     * sticky, 5 mark, 6 crop, 7 bgframe, 8 watermark. Any other index is ignored. Example:
     * setFunctionEnable(6, false) disables the crop button, which reports 6 when tapped.
     */
    public void setFunctionEnable(int index, boolean enable) {
        switch (index) {
            case 0: {
                mTemplateTxtView.setEnabled(enable);
                break;
            }
            case 1: {
                mBackgroundTxtView.setEnabled(enable);
                break;
            }
            case 2: {
                mPhotoTxtView.setEnabled(enable);
                break;
            }
            case 3: {
                mTextTxtView.setEnabled(enable);
                break;
            }
            case 4: {
                mStickyTxtView.setEnabled(enable);
                break;
            }
            case 5: {
                mMarkTxtView.setEnabled(enable);
                break;
            }
            case 6: {
                mCropTxtView.setEnabled(enable);
                break;
            }
            case 7: {
                mBgFrameTxtView.setEnabled(enable);
                break;
            }
            case 8: {
                mWatermarkTxtView.setEnabled(enable);
                break;
            }
        }
    }

    /**
     * Uses the same 0 to 8 numbering as setFunctionEnable. The value goes straight to
     * View.setVisibility, so VISIBLE, INVISIBLE or GONE are expected.
     */
    public void setFunctionVisibility(int index, int visibility) {
        switch (index) {
            case 0: {
                mTemplateTxtView.setVisibility(visibility);
                break;
            }
            case 1: {
                mBackgroundTxtView.setVisibility(visibility);
                break;
            }
            case 2: {
                mPhotoTxtView.setVisibility(visibility);
                break;
            }
            case 3: {
                mTextTxtView.setVisibility(visibility);
                break;
            }
            case 4: {
                mStickyTxtView.setVisibility(visibility);
                break;
            }
            case 5: {
                mMarkTxtView.setVisibility(visibility);
                break;
            }
            case 6: {
                mCropTxtView.setVisibility(visibility);
                break;
            }
            case 7: {
                mBgFrameTxtView.setVisibility(visibility);
                break;
            }
            case 8: {
                mWatermarkTxtView.setVisibility(visibility);
                break;
            }
        }
    }

    /**
     * Overrides the VIP-based choice made in the constructor.
     */
    public void setRemoveWatermarkVisibility(int visibility) {
        mRemoveWatermarkImgView.setVisibility(visibility);
    }

    public void setMulitPageVisibility(int visibility) {
        mMultiPageImgView.setVisibility(visibility);
    }

    /**
     * Disabling the button stops its clicks, so onMultiPageSelected is not reported while it is
     * off.
     */
    public void setMultiPageEnable(boolean enable) {
        mMultiPageImgView.setEnabled(enable);
    }

    @OnClick(R.id.imgv_expand)
    public void onExpandClick() {
        if (!expanded) {
            mIntroPartLayout.setVisibility(GONE);
            mFuncPartScrollView.setVisibility(GONE);

            mFuncPartScrollView.post(() -> showFuncPart());
        } else {
            mFuncPartScrollView.post(() -> hideFuncPart());
        }
    }

    @OnClick({R.id.txt_function_crop,
            R.id.txt_function_template,
            R.id.txt_function_background,
            R.id.txt_function_text,
            R.id.txt_function_photo,
            R.id.txt_function_sticky,
            R.id.txt_function_bgframe,
            R.id.txt_function_watermark,
            R.id.txt_function_mark
    })
    public void onFunctionClick(View view) {
        // Turns the tapped view's id into its function number. Each id matches one branch, so the
        // order of the checks does not matter. An id not listed keeps -1 and nothing is reported.
        int viewId = view.getId();
        int function = -1;
        if (viewId == R.id.txt_function_crop) {
            function = 6;
        } else if (viewId == R.id.txt_function_template) {
            function = 0;
        } else if (viewId == R.id.txt_function_background) {
            function = 1;
        } else if (viewId == R.id.txt_function_text) {
            function = 3;
        } else if (viewId == R.id.txt_function_photo) {
            function = 2;
        } else if (viewId == R.id.txt_function_sticky) {
            function = 4;
        } else if (viewId == R.id.txt_function_bgframe) {
            function = 7;
        } else if (viewId == R.id.txt_function_watermark) {
            function = 8;
        } else if (viewId == R.id.txt_function_mark) {
            function = 5;
        }

        if (function != -1) {
            if (null != listener) {
                listener.onFunctionSelected(function);
            }
        }
    }

    @OnClick(R.id.imgv_multi_page)
    public void onMultiPageClick() {
        if (null != listener) {
            listener.onMultiPageSelected();
        }
    }

    @OnClick(R.id.imgv_remove_watermark)
    public void onRemoveWatermarkClick() {
        // A user who is not logged in is sent to the login screen and nothing else happens.
        // Otherwise VipActivity starts with the arguments shown.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(getContext());
            return;
        } else {
            VipActivity.start(getContext(), 0, "vippage_edit_bottom_bar", null);
        }

    }

    public void setOnEditBottomBarListener(EditBottomBarListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks of the bar. The item passed to onFunctionSelected uses the 0 to 8 numbering of
     * setFunctionEnable.
     */
    public interface EditBottomBarListener {
        void onFunctionSelected(int item);

        void onMultiPageSelected();
    }

}
