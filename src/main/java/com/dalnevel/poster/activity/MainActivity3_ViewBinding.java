/*
 * Connects MainActivity3's annotated view fields and tab click methods to its layout. The
 * constructor looks up each required view by id, casts the pager and tab views to their types, and
 * gives each tab a debouncing click listener that calls the matching click method. unbind clears
 * the target's fields and removes the listeners; it can run only once per instance.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class MainActivity3_ViewBinding implements Unbinder {
  private MainActivity3 target;

  private View designView;

  private View templateView;

  private View mineView;

  @UiThread
  public MainActivity3_ViewBinding(final MainActivity3 target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field in that error.
    target.mPlaceholderView = Utils.findRequiredView(source, R.id.view_placeholder, "field 'mPlaceholderView'");
    target.mContentVp = Utils.findRequiredViewAsType(source, R.id.vp_main_content, "field 'mContentVp'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.txt_design, "field 'mDesignTxtView' and method 'onDesignClick'");
    target.mDesignTxtView = Utils.castView(view, R.id.txt_design, "field 'mDesignTxtView'", TextView.class);
    // Each clickable tab view is kept so that unbind can detach its listener later.
    designView = view;
    // DebouncingOnClickListener drops clicks that arrive before an earlier click's re-enable post
    // has run, so a fast double tap calls onDesignClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDesignClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_template, "field 'mTemplateTxtView' and method 'onTemplateClick'");
    target.mTemplateTxtView = Utils.castView(view, R.id.txt_template, "field 'mTemplateTxtView'", TextView.class);
    templateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTemplateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_mine, "field 'mMineTxtView' and method 'onMineClick'");
    target.mMineTxtView = Utils.castView(view, R.id.txt_mine, "field 'mMineTxtView'", TextView.class);
    mineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMineClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity3 target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceholderView = null;
    target.mContentVp = null;
    target.mDesignTxtView = null;
    target.mTemplateTxtView = null;
    target.mMineTxtView = null;

    // Removing the listeners stops the views from holding references back to the activity.
    designView.setOnClickListener(null);
    designView = null;
    templateView.setOnClickListener(null);
    templateView = null;
    mineView.setOnClickListener(null);
    mineView = null;
  }
}
