/*
 * Connects an EditRoundCornerStyleView to its inflated layout. The constructor looks up each
 * required child by id, stores it in the target's fields, and attaches debounced click listeners
 * that call the target's handlers. The four corner layouts share one handler,
 * onFourCornersEnableClick, which gets the clicked view so it can tell the corners apart. Views
 * that carry listeners are also kept in private fields so that unbind can detach them. unbind
 * clears everything and can succeed only once per binding.
 */
package com.elrebex.base.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class EditRoundCornerStyleView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null here marks a binding that has already been cleared.
   */
  private EditRoundCornerStyleView target;

  /**
   * This field and the four corner fields below exist only so unbind can remove the click
   * listeners it added.
   */
  private View viewSwitch;

  private View viewLeftTop;

  private View viewRightTop;

  private View viewLeftBottom;

  private View viewRightBottom;

  @UiThread
  public EditRoundCornerStyleView_ViewBinding(final EditRoundCornerStyleView target,
      View source) {
    this.target = target;

    View view;
    // If the id is missing from source, findRequiredView throws and names this description string,
    // so a layout that loses one of these ids fails here at bind time.
    view = Utils.findRequiredView(source, R.id.txt_switch, "field 'mSwitchTxtView' and method 'onSwitchClick'");
    target.mSwitchTxtView = Utils.castView(view, R.id.txt_switch, "field 'mSwitchTxtView'", TextView.class);
    viewSwitch = view;
    // DebouncingOnClickListener drops rapid repeat clicks. The switch handler takes no argument,
    // so the clicked view p0 is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClick();
      }
    });
    target.mRadiusSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_radius, "field 'mRadiusSeekBar'", SeekBar.class);
    target.mRadiusTxtView = Utils.findRequiredViewAsType(source, R.id.txt_radius_value, "field 'mRadiusTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_left_top, "field 'mLeftTopLayout' and method 'onFourCornersEnableClick'");
    target.mLeftTopLayout = Utils.castView(view, R.id.llayout_left_top, "field 'mLeftTopLayout'", LinearLayout.class);
    viewLeftTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so the one shared handler can tell which of the four
        // corners fired.
        target.onFourCornersEnableClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_right_top, "field 'mRightTopLayout' and method 'onFourCornersEnableClick'");
    target.mRightTopLayout = Utils.castView(view, R.id.llayout_right_top, "field 'mRightTopLayout'", LinearLayout.class);
    viewRightTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFourCornersEnableClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_left_bottom, "field 'mLeftBottomLayout' and method 'onFourCornersEnableClick'");
    target.mLeftBottomLayout = Utils.castView(view, R.id.llayout_left_bottom, "field 'mLeftBottomLayout'", LinearLayout.class);
    viewLeftBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFourCornersEnableClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_right_bottom, "field 'mRightBottomLayout' and method 'onFourCornersEnableClick'");
    target.mRightBottomLayout = Utils.castView(view, R.id.llayout_right_bottom, "field 'mRightBottomLayout'", LinearLayout.class);
    viewRightBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFourCornersEnableClick(p0);
      }
    });
    // The disable overlay gets no listener, so unlike the views above no reference to it is kept
    // here.
    target.mDisableView = Utils.findRequiredView(source, R.id.view_content_disable, "field 'mDisableView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRoundCornerStyleView target = this.target;
    // A second unbind call lands here, because the first call nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields lets its views be collected even while the target itself is
    // still alive.
    target.mSwitchTxtView = null;
    target.mRadiusSeekBar = null;
    target.mRadiusTxtView = null;
    target.mLeftTopLayout = null;
    target.mRightTopLayout = null;
    target.mLeftBottomLayout = null;
    target.mRightBottomLayout = null;
    target.mDisableView = null;

    // Each anonymous listener holds the target, so removing it breaks the reference from the view
    // back to the target.
    viewSwitch.setOnClickListener(null);
    viewSwitch = null;
    viewLeftTop.setOnClickListener(null);
    viewLeftTop = null;
    viewRightTop.setOnClickListener(null);
    viewRightTop = null;
    viewLeftBottom.setOnClickListener(null);
    viewLeftBottom = null;
    viewRightBottom.setOnClickListener(null);
    viewRightBottom = null;
  }
}
