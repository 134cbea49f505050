/*
 * Connects WorksAndCollectActivity to its layout. It finds the two tab labels and the pager by id,
 * stores them in the activity's fields, and routes clicks on the tabs and the back image to
 * onWorksClick, onCollectsClick and onBackClick. Each listener is a DebouncingOnClickListener, so
 * quick repeat taps are dropped. unbind undoes all of this.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class WorksAndCollectActivity_ViewBinding implements Unbinder {
  private WorksAndCollectActivity target;

  /**
   * The clicked views are kept so unbind can detach their listeners. The pager needs no such field
   * because it has no listener.
   */
  private View worksView;

  private View collectsView;

  private View backView;

  @UiThread
  public WorksAndCollectActivity_ViewBinding(WorksAndCollectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The string names the field and
    // the method for that error.
    view = Utils.findRequiredView(source, R.id.txt_works, "field 'mWorksTxtView' and method 'onWorksClick'");
    target.mWorksTxtView = Utils.castView(view, R.id.txt_works, "field 'mWorksTxtView'", TextView.class);
    worksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWorksClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_collects, "field 'mCollectsTxtView' and method 'onCollectsClick'");
    target.mCollectsTxtView = Utils.castView(view, R.id.txt_collects, "field 'mCollectsTxtView'", TextView.class);
    collectsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectsClick();
      }
    });
    target.mContentVp = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mContentVp'", ViewPager2.class);
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WorksAndCollectActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mWorksTxtView = null;
    target.mCollectsTxtView = null;
    target.mContentVp = null;

    // Removing the listeners drops their references to the activity.
    worksView.setOnClickListener(null);
    worksView = null;
    collectsView.setOnClickListener(null);
    collectsView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
