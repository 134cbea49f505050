/*
 * Shows a bottom-anchored full-width dialog listing canvas sizes from the server in a two-column
 * grid, with a custom-size entry placed first. The mode field decides what a choice does: 0 starts
 * TemplateCreateActivity or creates a design directly, 1 opens DesignAdjustSizeDialog for the
 * current page. A custom size flows from showCustomSize through DesignCustomSizeDialog back to
 * onSizeConfirmed, which may warn about low resolution before applySize. Opening and dismiss()
 * both play a circular reveal posted to rootView, while success paths close with
 * dismissAllowingStateLoss and skip it. The EventBus receiver is registered in onCreate and
 * removed in onDismiss; onResult with request code 11 closes the dialog.
 */
package com.dalnevel.poster.ui.dialog;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.CompleteCallback;
import com.dalnevel.poster.activity.TemplateCreateActivity;
import com.dalnevel.poster.adapter.TemplateDimensionListAdapter;
import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.edit.DesignPage;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.manager.EventBus;
import com.dalnevel.poster.model.DesignTemplateDimension;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.ui.TitleBar;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.LoadingDialogUtil;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.display.ScreenUtils;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 选择编辑画布尺寸的 Dialog
 */
public class DesignSizeSelectionDialog extends DialogFragment implements OnRefreshListener,
    TemplateDimensionListAdapter.OnTemplateDimensionListener,DesignCustomSizeDialog.OnCustomSizeListener,
    EventBus.EventReceiver{

  /**
   * These bound views are filled by ButterKnife.bind in onCreateView and are null before it runs.
   */
  @BindView(R.id.customv_titlebar)
  TitleBar mTitleBarView;
  @BindView(R.id.srlayout_contents_refresh)
  SmartRefreshLayout mContentsRefreshLayout;
  @BindView(R.id.recyv_content_list)
  RecyclerView mContentListRecyView;
  @BindView(R.id.imgv_close)
  ImageView mCloseImgView;

  // 适配器，尺寸列表
  private TemplateDimensionListAdapter dimensionAdapter;
  // 打开方式：0 新建图片，1 尺寸调整
  private int mode;

  /**
   * The inflated layout; it is the post target and reveal surface for both animations, so they
   * need onCreateView to have run.
   */
  private View rootView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A dialog the system rebuilds, e.g. after the device turns, keeps its mode.
    if (savedInstanceState != null) {
      mode = savedInstanceState.getInt("mode");
    }
    // Registration here is matched by unregistering in onDismiss, so onResult only arrives while
    // the dialog is showing.
    EventBus.getInstance().registerEventReceive(this);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written under the same "mode" key that onCreate reads back.
    outState.putInt("mode", mode);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The window is sized to full width and, for example, a 2340 px screen with an 80 px top bar
    // and a 130 px bottom bar gives a height of 2130 px, anchored to the bottom.
    Window dialogWindow = getDialog().getWindow();
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = DensityUtils.getScreenHeight(getContext())
        - ScreenUtils.getTopBarHeight(getContext())
        - ScreenUtils.getBottomBarHeight(getContext());
    lp.gravity = Gravity.BOTTOM;
    dialogWindow.setAttributes(lp);
    // A ColorDrawable with no color is transparent, so only the inflated layout is visible.
    dialogWindow.setBackgroundDrawable(new ColorDrawable());
    rootView = inflater.inflate(R.layout.view_design_size_selection, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    EventBus.getInstance().unregisterEventReceive(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // The size list lays out two cells per row in a vertical staggered grid.
    mContentListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    dimensionAdapter = new TemplateDimensionListAdapter();
    dimensionAdapter.setOnTemplateDimensionListener(this);
    mContentListRecyView.setAdapter(dimensionAdapter);
    mContentListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
          @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each cell gets 4 dp on the left and right and 6 dp on top and bottom, so neighbouring
        // cells end up 8 dp apart across and 12 dp apart down.
        outRect.set(DensityUtils.dp(4), DensityUtils.dp(6),
            DensityUtils.dp(4), DensityUtils.dp(6));
      }
    });
    mContentListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v,
          int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int width = right - left;
        // Item width is recomputed only when the list's width actually changes; a 1080 px wide
        // list with dp(16) at 48 px gives items 540 - 48 = 492 px wide.
        if (width != oldRight - oldLeft) {
          dimensionAdapter.setItemWidth(width / 2 - DensityUtils.dp(16));
        }
      }
    });
    mContentsRefreshLayout.setOnRefreshListener(this);
    // The back button goes through the overridden dismiss(), so it also plays the closing
    // animation.
    mTitleBarView.setOnBackBtnClickListener(this::closeDialog);

    // 计算用户界面剩余的虚拟按键高度
    int virtualKeyHeight = ScreenUtils.getRealScreenHeight(getContext()) - DensityUtils.getScreenHeight(getContext())
        - ScreenUtils.getBottomBarHeight(getContext());
    // Only a positive leftover moves the close button; a real height of 2400 against 2260 usable
    // and an 80 px bottom bar adds 60 px to its bottom margin. The cast requires the close icon's
    // parent to be a ConstraintLayout.
    if (virtualKeyHeight > 0) {
      ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) mCloseImgView.getLayoutParams();
      layoutParams.bottomMargin += virtualKeyHeight;
      mCloseImgView.setLayoutParams(layoutParams);
    }

    // mode must be set before the view is created; a fragment recreated by the system takes it
    // back from its saved state. Any value other than 0 or 1 leaves both views as laid out.
    if (mode == 0) {
      // Mode 0 shows the close icon instead of the title bar; mode 1 does the reverse.
      mTitleBarView.setVisibility(View.GONE);
      mCloseImgView.setVisibility(View.VISIBLE);
    }
    else if (1 == mode) {
      mTitleBarView.setVisibility(View.VISIBLE);
      mCloseImgView.setVisibility(View.GONE);
    }
    // The first load calls loadDimensions through onRefresh directly, without starting the
    // pull-to-refresh gesture.
    onRefresh(mContentsRefreshLayout);
    // Posted so the reveal reads the measured size of rootView after layout.
    scheduleRevealOpen();
  }

  @Override
  public int getTheme() {
    return R.style.create_design_dialog;
  }

  /**
   * 执行关闭的圈圈动画
   */
  private void revealClose() {
    // Shrinks a circle centred at the bottom-right corner from a radius equal to the view height
    // down to 0 over 300 ms. It is only reached through dismissAnimated on Lollipop or later,
    // where circular reveal exists.
    try {
      int x = rootView.getMeasuredWidth();
      int y = rootView.getMeasuredHeight();

      int radius = y;
      Animator animator = ViewAnimationUtils.createCircularReveal(rootView, x, y, radius, 0);
      animator.setDuration(300);
      animator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Both end and cancel dismiss the dialog, so an interrupted animation still closes it.
          // The call goes to the superclass so it cannot loop back into the overridden dismiss().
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
      animator.start();

      // The close icon turns 0 to 135 degrees about its centre, and fillAfter keeps it at 135
      // until the window goes.
      RotateAnimation animation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(300);
      animation.setFillAfter(true);
      mCloseImgView.startAnimation(animation);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  private void closeDialog(){
    dismiss();
  }

  /**
   * 执行打开的圈圈动画
   */
  private void revealOpen() {
    // This is the mirror of revealClose: the circle grows from 0 to the view height at the
    // bottom-right corner, and the icon turns back from 135 to 0. Only the reveal is
    // version-gated; the rotation runs on every version.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        int x = rootView.getMeasuredWidth();
        int y = rootView.getMeasuredHeight();

        int radius = y;
        Animator animator = ViewAnimationUtils.createCircularReveal(rootView, x, y, 0, radius);
        animator.setDuration(300);
        animator.start();
      }

      RotateAnimation animation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(300);
      animation.setFillAfter(true);
      mCloseImgView.startAnimation(animation);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  private void loadDimensions() {
    PosterApi.getInstance().getTemplateDimensions(1, 30)
        .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateDimension>>() {
          @Override
          public void onResponse(BaseListResponse<DesignTemplateDimension> response) {
            // Failed, empty or null responses leave the current list unchanged.
            if (response != null && response.isSucceed() && response.getResultList() != null) {
              List<DesignTemplateDimension> designTemplateDimensions = response
                  .getResultList().getList();
              if (dimensionAdapter != null && designTemplateDimensions != null) {
                // 添加一个自定义尺寸的item
                DesignTemplateDimension item = new DesignTemplateDimension();
                // The placeholder is marked by a templateCommonId of -1. It is inserted at index 0
                // of the response list itself, so it becomes the first cell on every successful
                // load.
                item.templateCommonId = -1;
                designTemplateDimensions.add(0, item);
                dimensionAdapter.setDimensions(designTemplateDimensions);
              }
            }
          }

          @Override
          public void onCompleted() {
            super.onCompleted();
            // The refresh indicator is stopped on both completion and error, since onResponse
            // never stops it.
            mContentsRefreshLayout.finishRefresh();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            mContentsRefreshLayout.finishRefresh();
          }
        });
  }

  /**
   * Below Lollipop the dialog closes at once. Otherwise the animated close is posted to rootView,
   * so it requires the view to have been inflated.
   */
  public void dismissAnimated() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      super.dismissAllowingStateLoss();
    }
    else {
      rootView.post(this::revealClose);
    }
  }

  @Override
  public void dismiss() {
    dismissAnimated();
  }

  // 页面有可能初始化未完成，添加打开动画时，需延时添加
  private void scheduleRevealOpen() {
    // Called from onViewCreated, where rootView is normally set; the check just skips the opening
    // animation if it is not.
    if (rootView == null) {
      return;
    }
    rootView.post(this::revealOpen);
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    loadDimensions();
  }

  /**
   * The mode is set before show() so onViewCreated finds it; a null manager shows nothing, and the
   * tag is an empty string.
   */
  public static void showDialog(FragmentManager manager, int mode) {
    if (manager == null) {
      return;
    }

    DesignSizeSelectionDialog dialog = new DesignSizeSelectionDialog();
    dialog.setMode(mode);
    dialog.show(manager, "");
  }

  @Override
  public void onDimensionSelected(DesignTemplateDimension dimension) {
    if (dimension == null) {
      return;
    }
    // 如果是创建图片，则到创建图片页面
    // 调整尺寸，则到编辑页面调整
    if (mode == 0) {
      TemplateCreateActivity.start(getContext(), dimension.templateTagId, dimension.sizeType,
          dimension.width, dimension.height, dimension.mmWidth, dimension.mmHeight,
          dimension.blend);
      dismissAllowingStateLoss();
    }else if(1 == mode){
      DesignPage designPage = AppConfig.getInstance().getCurrentDesignPage();
      if (designPage != null) {
        DesignAdjustSizeDialog.showAdjustDialog(getChildFragmentManager(),designPage,
            dimension.sizeType,dimension.width,dimension.height,dimension.mmWidth,
            dimension.mmHeight);
      }
    }
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  public void showCustomSize() {
    int sizeUnit = 1;
    int pageWidth = 1242;
    int pageHeight = 2208;
    int[] screenSizes = AppConfig.getInstance().getScreenSize(pageWidth, pageHeight);
    int screenWidth = screenSizes[0];
    int screenHeight = screenSizes[1];

    boolean edit = false;
    if(1 == mode){
      edit = true;
      EditContent editContent = AppConfig.getInstance().getEditContent();
      if (editContent != null) {
        sizeUnit = editContent.sizeUnit;
        pageWidth = editContent.width;
        pageHeight = editContent.height;
        screenWidth = editContent.mmWidth;
        screenHeight = editContent.mmHeight;
      }
    }

    DesignCustomSizeDialog.show(getChildFragmentManager(), sizeUnit, pageWidth, pageHeight, screenWidth, screenHeight,
        edit,this);
  }

  @Override
  public void onSizeConfirmed(int sizeUnit, int pageWidth, int pageHeight, int screenWidth,
      int screenHeight) {
    // Any non-positive value is ignored without feedback.
    if (pageWidth <= 0 || pageHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
      return;
    }
    // The warning only shows when both sides are under 400: 300x300 warns, while 300x500 goes
    // straight to applySize.
    if (pageWidth < 400 && pageHeight < 400) {
      BaseTipDialog tipDialog = new BaseTipDialog(getContext());
      tipDialog.setTextsFromResIds(R.string.low_resolution_prompt, R.string.confirm, R.string.reset);
      tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
        @Override
        public void onLeftClick() {
          applySize(sizeUnit,pageWidth,pageHeight,screenWidth,screenHeight);
        }

        @Override
        public void onRightClick() {
          // Here any mode other than 0 reopens the custom-size dialog in edit form, with the
          // values just entered.
          boolean isEdit = mode != 0;
          DesignCustomSizeDialog.show(getChildFragmentManager(), sizeUnit,
              pageWidth,pageHeight,screenWidth,screenHeight,isEdit,DesignSizeSelectionDialog.this);
        }
      });
      tipDialog.show();
    }
    else {
      applySize(sizeUnit,pageWidth,pageHeight,screenWidth,screenHeight);
    }
  }

  /**
   * In mode 0 a loading dialog covers an asynchronous createDesign. Success closes this dialog
   * without animation; failure shows a toast and leaves it open for another try. Mode 1 hands the
   * size to the adjust dialog when a page is open.
   */
  private void applySize(int sizeUnit, int pageWidth, int pageHeight, int screenWidth,
      int screenHeight) {
    if( mode == 0 ){
      LoadingDialogUtil.show(getContext(), getString(R.string.creating), 0);
      AppConfig.getInstance().createDesign(getActivity(), 0, sizeUnit,
          pageWidth, pageHeight, screenWidth, screenHeight, 0, true,
          new CompleteCallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
              LoadingDialogUtil.dismiss();
              if (success) {
                DesignSizeSelectionDialog.this.dismissAllowingStateLoss();
              }
              else {
                ToastUtils.showToast(R.string.create_failed);
              }
            }
          });
    }
    else if (1 == mode) {
      DesignPage designPage = AppConfig.getInstance().getCurrentDesignPage();
      if (designPage != null) {
        DesignAdjustSizeDialog.showAdjustDialog(this.getChildFragmentManager(), designPage,
            sizeUnit,pageWidth,pageHeight,screenWidth,screenHeight);
      }
    }
  }

  @Override
  public void onResult(int requestCode, Intent data) {
    if (11 == requestCode) {
      // 关闭当前界面，回到编辑界面
      this.dismissAllowingStateLoss();
    }
  }

  @OnClick(R.id.imgv_close)
  public void onCloseClick() {
    dismiss();
  }
}
