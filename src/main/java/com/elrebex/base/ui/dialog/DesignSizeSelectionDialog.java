/*
 * Full-height bottom sheet that lists canvas sizes from the server in a two-column grid and works
 * in two modes: 0 creates a new design, 1 resizes the canvas being edited. The list loads through
 * onRefresh, first from onViewCreated, and gains a placeholder entry at its head. A preset tap
 * lands in onDimensionSelected; the custom path runs onCustomSizeClick, then
 * DesignCustomSizeDialog, whose result returns through onSizeChanged into applySize. dismiss is
 * overridden to play a circular closing animation, while event 11, a successful creation and a
 * mode-0 selection close the sheet at once.
 */
package com.elrebex.base.ui.dialog;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.TemplateCreateActivity;
import com.elrebex.base.adapter.TemplateDimensionListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class DesignSizeSelectionDialog extends DialogFragment implements OnRefreshListener
        , TemplateDimensionListAdapter.OnTemplateDimensionListener, DesignCustomSizeDialog.SizeChangeListener
        , EventBroadcaster.EventReceiver {
    private View rootView;
    private TitleBar titleBar;

    private RecyclerView contentList;
    private SmartRefreshLayout refreshLayout;
    private TemplateDimensionListAdapter adapter;

    private ImageView closeButton;

    /**
     * Only 0 and 1 are acted on; any other value creates nothing, resizes nothing and leaves the
     * title bar and close button as laid out. Set by setMode before showing.
     */
    private int mode;

    /**
     * Mode 0 shows a progress dialog and asks DesignManager for a blank design; on success the
     * sheet closes without animation, on failure it stays open after the toast so another size can
     * be picked. Mode 1 returns silently without a canvas editor, and otherwise opens
     * DesignAdjustSizeDialog through the child fragment manager, leaving this sheet open beneath
     * it.
     */
    private void applySize(int sizeUnit, int width, int height, int mmWidth, int mmHeight) {
        if (0 == mode) {
            ProgressDialogUtils.show(getContext(), getString(R.string.creating), 0);
            DesignManager.getInstance().createBlankDesign(getActivity(), 0, sizeUnit, width, height, mmWidth,
                    mmHeight, 0, true, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean success) {
                            ProgressDialogUtils.dismiss();
                            if (success) {
                                dismissAllowingStateLoss();
                            } else {
                                // 创建失败
                                ToastHelper.showToastResId(R.string.create_failed);
                            }
                        }
                    });
        } else if (1 == mode) {
            CanvasEditManager editManager = DesignManager.getInstance().getCanvasEditor();
            if (editManager == null) {
                return;
            }
            DesignAdjustSizeDialog.show(getChildFragmentManager(), editManager, sizeUnit, width, height, mmWidth, mmHeight);
        }
    }

    /**
     * A reveal circle centred on rootView's bottom-right corner shrinks from a radius equal to its
     * height down to 0 over 300 ms, and only when it ends or is cancelled is the fragment really
     * dismissed. The close button turns from 0 to 135 degrees meanwhile and keeps that angle
     * because of setFillAfter. It is reached only on Lollipop and later, through
     * dismissWithAnimation.
     */
    private void animateDismiss() {
        try {
            int cx = rootView.getMeasuredWidth();
            int cy = rootView.getMeasuredHeight();
            int finalRadius = cy;
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(rootView, cx, cy, finalRadius, 0);
            anim.setDuration(300);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DesignSizeSelectionDialog.super.dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    DesignSizeSelectionDialog.super.dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            RotateAnimation rotateAnimation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            closeButton.startAnimation(rotateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button and the title bar's back button both go through the overridden dismiss, so
     * both animate.
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onBackClicked() {
        dismiss();
    }

    /**
     * Mirror of animateDismiss: the circle grows from 0 to the root height from the same corner
     * and the close button turns back from 135 to 0. Only the reveal is guarded by the SDK check;
     * the rotation runs on every version.
     */
    private void animateShow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = rootView.getMeasuredWidth();
                int cy = rootView.getMeasuredHeight();
                int finalRadius = cy;
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(rootView, cx, cy, 0, finalRadius);
                anim.setDuration(300);
                anim.start();
            }

            RotateAnimation rotateAnimation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            closeButton.startAnimation(rotateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDimensions() {
        // Asks for page 1 with 30 entries. A failed or empty response leaves the current list as
        // it was; a successful one is shown with an entry inserted at index 0 whose
        // templateCommonId is -1, so the grid holds one item more than the server returned, and
        // the response's own list is changed in place.
        ApiManager.getInstance().listTemplateDimensions(1, 30, "").subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateDimension>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateDimension> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<DesignTemplateDimension> data = response.getResultList().getList();
                    if (adapter == null || data == null) {
                        return;
                    }
                    DesignTemplateDimension customSizeEntry = new DesignTemplateDimension();
                    customSizeEntry.templateCommonId = -1;
                    data.add(0, customSizeEntry);
                    adapter.setData(data);
                }
            }

            // Completion and error both stop the refresh indicator, whichever way the request
            // finishes.
            @Override
            public void onCompleted() {
                super.onCompleted();
                // 结束刷新
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 结束刷新
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Posted to rootView so animateShow runs after layout; while onViewCreated runs, the measured
     * width and height are still 0.
     */
    private void playEnterAnimation() {
        if (rootView == null) {
            return;
        }
        rootView.post(() -> animateShow());
    }

    /**
     * The mode travels only through setMode, not arguments, so a rebuilt sheet depends on the
     * saved instance state for it.
     */
    public static void showSizeSelection(FragmentManager fragmentManager, int mode) {
        if (fragmentManager == null) {
            return;
        }
        DesignSizeSelectionDialog dialog = new DesignSizeSelectionDialog();
        dialog.setMode(mode);
        dialog.show(fragmentManager, "");
    }

    /**
     * Any non-positive pixel or millimetre value is dropped silently. The low-resolution prompt
     * appears only when both sides are under 400 px: 300 by 300 prompts, while 300 by 500 goes
     * straight to applySize. Confirming keeps the small size; the reset button reopens
     * DesignCustomSizeDialog with the same values, in edit form outside mode 0, with this sheet as
     * listener again.
     */
    @Override
    public void onSizeChanged(int sizeUnit, int width, int height, int mmWidth, int mmHeight) {
        if (width <= 0 || height <= 0 || mmWidth <= 0 || mmHeight <= 0) {
            return;
        }
        // 画布尺寸过小的情况，提示用户尺寸过小
        if (width < 400 && height < 400) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setContent(R.string.low_resolution_prompt, R.string.reset, R.string.confirm);
            dialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onConfirm() {
                    applySize(sizeUnit, width, height, mmWidth, mmHeight);
                }

                @Override
                public void onCancel() {
                    DesignCustomSizeDialog.show(getChildFragmentManager(), sizeUnit, width, height, mmWidth, mmHeight
                            , mode != 0
                            , mode == 0 ? "EXTRA_DATA_CREATE" : "EXTRA_DATA_CONFIRM"
                            , DesignSizeSelectionDialog.this);
                }
            });
            dialog.show();
            return;
        }
        applySize(sizeUnit, width, height, mmWidth, mmHeight);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadDimensions();
    }

    /**
     * Sends dismiss calls to the animated path instead of closing at once.
     */
    @Override
    public void dismiss() {
        dismissWithAnimation();
    }

    @Override
    public int getTheme() {
        return R.style.create_design_dialog;
    }

    /**
     * Before Lollipop the sheet closes immediately; from Lollipop on, the animation is posted to
     * rootView, so the view must already exist.
     */
    public void dismissWithAnimation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            super.dismissAllowingStateLoss();
        } else {
            rootView.post(() -> animateDismiss());
        }
    }

    /**
     * Defaults are unit 1, 1242 by 2208, and the millimetre size calcScaledSize derives from them.
     * Mode 1 opens the custom dialog in edit form with EXTRA_DATA_CONFIRM and, when current
     * content exists, its size instead of the defaults; mode 0 uses EXTRA_DATA_CREATE, and any
     * other mode EXTRA_DATA_CONFIRM with the defaults. The result comes back through
     * onSizeChanged.
     */
    @Override
    public void onCustomSizeClick() {
        int sizeUnit = 1;
        int width = 1242;
        int height = 2208;
        int[] result = DesignManager.getInstance().calcScaledSize(width, height);
        int mmWidth = result[0];
        int mmHeight = result[1];
        boolean edit = false;
        String dialogFlag;
        if (1 == mode) {
            dialogFlag = "EXTRA_DATA_CONFIRM";
            edit = true;
            EditContent content = DesignManager.getInstance().getCurrentContent();
            if (content != null) {
                sizeUnit = content.sizeUnit;
                width = content.width;
                height = content.height;
                mmWidth = content.mmWidth;
                mmHeight = content.mmHeight;
            }
        } else {
            dialogFlag = 0 == mode ? "EXTRA_DATA_CREATE" : "EXTRA_DATA_CONFIRM";
        }
        DesignCustomSizeDialog.show(getChildFragmentManager(), sizeUnit, width, height, mmWidth, mmHeight, edit, dialogFlag, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet the system rebuilds, e.g. after the device turns, keeps its mode.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode");
        }
        // Registered here rather than in onCreateView, and removed in onDismiss.
        EventBroadcaster.getInstance().registerEventReceive(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Height is the screen height less the status bar and navigation bar: a 2400 px screen
        // with an 80 px status bar and a 130 px navigation bar gives a 2190 px sheet at the
        // bottom.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext())
                - DensityUtil.getNavigationBarHeight(getContext());
        lp.height = height;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_design_size_selection, container, false);
        titleBar = rootView.findViewById(R.id.customv_titlebar);
        refreshLayout = rootView.findViewById(R.id.srlayout_contents_refresh);
        contentList = rootView.findViewById(R.id.recyv_content_list);
        closeButton = rootView.findViewById(R.id.imgv_close);

        closeButton.setOnClickListener(view -> onCloseClicked(view));
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBroadcaster.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        contentList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new TemplateDimensionListAdapter();
        adapter.setOnTemplateDimensionListener(this);

        contentList.setAdapter(adapter);
        // Each grid item gets 4 dp left and right and 6 dp top and bottom.
        contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int margin = DensityUtil.dp2px(4);
                int verticalMargin = DensityUtil.dp2px(6);
                outRect.set(margin, verticalMargin, margin, verticalMargin);
            }
        });
        // Recomputes the item width whenever the list width changes, including the first layout
        // where the old width is 0: a 1080 px list where 16 dp is 48 px gives items 1080 / 2 - 48
        // = 492 px wide.
        contentList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newWidth = right - left;
                int oldWidth = oldRight - oldLeft;
                if (newWidth != oldWidth) {
                    adapter.setItemWidth(newWidth / 2 - DensityUtil.dp2px(16));
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);

        titleBar.setOnBackBtnClickListener(() -> onBackClicked());

        // 适配手机导航栏
        int bottomHeight = DensityUtil.getRealScreenHeight(getContext()) - DensityUtil.getScreenHeight(getContext())
                - DensityUtil.getNavigationBarHeight(getContext());
        // bottomHeight is what the real screen height leaves after the usable height and the
        // navigation bar; when positive, the close button's bottom margin grows by it. The cast
        // needs the close button's parent to be a ConstraintLayout.
        if (bottomHeight > 0) {
            ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
            lp.bottomMargin += bottomHeight;
            closeButton.setLayoutParams(lp);
        }
        // Mode 0 uses the floating close button, mode 1 the title bar with its back button.
        if (0 == mode) {
            titleBar.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else if (1 == mode) {
            titleBar.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
        // Loads the list once on creation, then queues the enter animation.
        onRefresh(refreshLayout);
        playEnterAnimation();
    }

    @Override
    public void onEvent(int eventType, Intent data) {
        // Event 11 closes the sheet straight away, without the closing animation.
        if (11 == eventType) {
            dismissAllowingStateLoss();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onDimensionSelected(DesignTemplateDimension dimension) {
        if (dimension == null) {
            return;
        }
        if (0 == mode) {
            // 根据尺寸打开模板创建页面
            TemplateCreateActivity.launch(getContext(), dimension.templateTagId, dimension.sizeType
                    , dimension.width, dimension.height, dimension.mmWidth, dimension.mmHeight, dimension.blend);
            dismissAllowingStateLoss();
        } else if (1 == mode) {
            CanvasEditManager editManager = DesignManager.getInstance().getCanvasEditor();
            if (editManager == null) {
                return;
            }
            DesignAdjustSizeDialog.show(getChildFragmentManager(), editManager,
                    dimension.sizeType, dimension.width, dimension.height, dimension.mmWidth, dimension.mmHeight);
        }
    }
}
