/*
 * Connects a DesignSizeSelectionDialog to its layout: it fills the title bar, refresh layout, list
 * and close-icon fields, and routes clicks on the close icon to onCloseClick. The constructor does
 * this once, and unbind() reverses it at most once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.TitleBar;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class DesignSizeSelectionDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); a second call detects this and throws.
   */
  private DesignSizeSelectionDialog target;

  private View closeView;

  /**
   * Must run on the UI thread after inflation; a missing id makes Utils throw with the quoted
   * field name.
   */
  @UiThread
  public DesignSizeSelectionDialog_ViewBinding(final DesignSizeSelectionDialog target,
      View source) {
    this.target = target;

    View view;
    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.customv_titlebar, "field 'mTitleBarView'", TitleBar.class);
    target.mContentsRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srlayout_contents_refresh, "field 'mContentsRefreshLayout'", SmartRefreshLayout.class);
    target.mContentListRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_content_list, "field 'mContentListRecyView'", RecyclerView.class);
    // The close icon is both a field and a click source, so one lookup feeds the cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.imgv_close, "field 'mCloseImgView' and method 'onCloseClick'");
    target.mCloseImgView = Utils.castView(view, R.id.imgv_close, "field 'mCloseImgView'", ImageView.class);
    closeView = view;
    // Debouncing drops a repeat click before the first is handled, so a fast double tap does not
    // call onCloseClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignSizeSelectionDialog target = this.target;
    // A repeated unbind() fails loudly instead of clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBarView = null;
    target.mContentsRefreshLayout = null;
    target.mContentListRecyView = null;
    target.mCloseImgView = null;

    // The listener is detached before the reference is dropped, so the view no longer points back
    // at the dialog.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
