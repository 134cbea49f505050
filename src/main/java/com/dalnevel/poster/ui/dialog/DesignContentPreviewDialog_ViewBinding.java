/*
 * Connects the preview dialog to its inflated layout. The constructor finds each required view by
 * id, casts it into the dialog's matching field, and attaches a click listener that forwards to
 * the dialog's handler. Views that have a handler are also kept in fields of this class, so unbind
 * can detach their listeners. unbind clears every field it set, both on the dialog and on itself,
 * and a second call fails.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.DesignSaveAndShareView;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class DesignContentPreviewDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private DesignContentPreviewDialog target;

  /**
   * Clickable views are held here, apart from the dialog's fields, because some of them (take
   * back, save-share, edit) have no field on the dialog and unbind still has to reach them.
   */
  private View removeWatermarkView;

  private View collectView;

  private View shareView;

  private View moreOperateView;

  private View startDesignView;

  private View takebackView;

  private View saveShareView;

  private View editDesignView;

  /**
   * Runs on the UI thread with source as the inflated root. A missing id or a wrong view type
   * throws, and the quoted description names the field or method in the error message.
   */
  @UiThread
  public DesignContentPreviewDialog_ViewBinding(final DesignContentPreviewDialog target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.txt_title, "field 'mTitleTxtView'");
    target.mTitleTxtView = Utils.castView(view, R.id.txt_title, "field 'mTitleTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgv_remove_watermark, "field 'mRemoveWmkImgView' and method 'onRemoveWatermarkClick'");
    target.mRemoveWmkImgView = Utils.castView(view, R.id.imgv_remove_watermark, "field 'mRemoveWmkImgView'", ImageView.class);
    removeWatermarkView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a rapid double tap normally calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveWatermarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_collect, "field 'mCollectImgView' and method 'onCollectClick'");
    target.mCollectImgView = Utils.castView(view, R.id.imgv_collect, "field 'mCollectImgView'", ImageView.class);
    collectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_share, "field 'mShareImgView' and method 'onShareClick'");
    target.mShareImgView = Utils.castView(view, R.id.imgv_share, "field 'mShareImgView'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_more_operate, "field 'mMoreOperateImgView' and method 'onMoreOperateClick'");
    target.mMoreOperateImgView = Utils.castView(view, R.id.imgv_more_operate, "field 'mMoreOperateImgView'", ImageView.class);
    moreOperateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreOperateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.srlayout_preview_and_recommend_refresh, "field 'mPreviewAndRecRefreshLayout'");
    target.mPreviewAndRecRefreshLayout = Utils.castView(view, R.id.srlayout_preview_and_recommend_refresh, "field 'mPreviewAndRecRefreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.recyv_preview_and_recommend, "field 'mPreviewAndRecRecyView'");
    target.mPreviewAndRecRecyView = Utils.castView(view, R.id.recyv_preview_and_recommend, "field 'mPreviewAndRecRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.flayout_edit_container, "field 'mEditContainerLayout'");
    target.mEditContainerLayout = Utils.castView(view, R.id.flayout_edit_container, "field 'mEditContainerLayout'", FrameLayout.class);
    // Start design and edit design both forward to onStartOrEditDesignClick, passing the clicked
    // view so the handler can tell them apart by id.
    view = Utils.findRequiredView(source, R.id.txt_start_design, "field 'mStartDesignTxtView' and method 'onStartOrEditDesignClick'");
    target.mStartDesignTxtView = Utils.castView(view, R.id.txt_start_design, "field 'mStartDesignTxtView'", TextView.class);
    startDesignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartOrEditDesignClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_edit_and_saveshare_design, "field 'mEditAndSaveShareLayout'");
    target.mEditAndSaveShareLayout = Utils.castView(view, R.id.llayout_edit_and_saveshare_design, "field 'mEditAndSaveShareLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.customv_save_and_share_design, "field 'mSaveAndShareCustomView'");
    target.mSaveAndShareCustomView = Utils.castView(view, R.id.customv_save_and_share_design, "field 'mSaveAndShareCustomView'", DesignSaveAndShareView.class);
    // Views bound only for a method are looked up but not cast, because nothing stores them on the
    // dialog.
    view = Utils.findRequiredView(source, R.id.imgv_takeback, "method 'onTakebackClick'");
    takebackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakebackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_saveshare_design, "method 'onSaveAndShareClick'");
    saveShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveAndShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_edit_design, "method 'onStartOrEditDesignClick'");
    editDesignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartOrEditDesignClick(p0);
      }
    });
  }

  /**
   * Throws if called twice. After clearing the dialog's fields, each stored clickable view loses
   * its listener, so it can no longer call into the dialog.
   */
  @Override
  @CallSuper
  public void unbind() {
    DesignContentPreviewDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxtView = null;
    target.mRemoveWmkImgView = null;
    target.mCollectImgView = null;
    target.mShareImgView = null;
    target.mMoreOperateImgView = null;
    target.mPreviewAndRecRefreshLayout = null;
    target.mPreviewAndRecRecyView = null;
    target.mEditContainerLayout = null;
    target.mStartDesignTxtView = null;
    target.mEditAndSaveShareLayout = null;
    target.mSaveAndShareCustomView = null;

    removeWatermarkView.setOnClickListener(null);
    removeWatermarkView = null;
    collectView.setOnClickListener(null);
    collectView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    moreOperateView.setOnClickListener(null);
    moreOperateView = null;
    startDesignView.setOnClickListener(null);
    startDesignView = null;
    takebackView.setOnClickListener(null);
    takebackView = null;
    saveShareView.setOnClickListener(null);
    saveShareView = null;
    editDesignView.setOnClickListener(null);
    editDesignView = null;
  }
}
