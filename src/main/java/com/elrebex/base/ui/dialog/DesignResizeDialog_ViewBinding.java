/*
 * Connects the dialog's layout views to its fields and handler methods once ButterKnife.bind(this,
 * rootView) runs in onCreateView, and clears them again in unbind. A missing view id makes the
 * required-view lookups fail at bind time. Click handlers go through DebouncingOnClickListener,
 * which drops rapid repeat clicks. References to the views that carry listeners are kept so that
 * unbind can detach those listeners.
 */
package com.elrebex.base.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class DesignResizeDialog_ViewBinding implements Unbinder {
  private DesignResizeDialog target;

  /**
   * Kept only so unbind can remove the checked-change listener; the same view is also stored in
   * the dialog's checkbox field.
   */
  private View smartAdaptView;

  private View startConvertView;

  private View takebackView;

  @UiThread
  public DesignResizeDialog_ViewBinding(DesignResizeDialog target, View source) {
    this.target = target;

    View view;
    target.mPreviewImgView = Utils.findRequiredViewAsType(source, R.id.imgv_preview, "field 'mPreviewImgView'", ImageView.class);
    target.mGestureTouchView = Utils.findRequiredView(source, R.id.view_gesture_touch, "field 'mGestureTouchView'");
    // The description string names both the field and the handler, so a lookup failure reports
    // every binding that depends on this id.
    view = Utils.findRequiredView(source, R.id.cb_smart_adaptation, "field 'mSmartAdaptCheckBox' and method 'onSmartAdaptCheckedChanged'");
    target.mSmartAdaptCheckBox = Utils.castView(view, R.id.cb_smart_adaptation, "field 'mSmartAdaptCheckBox'", CheckBox.class);
    // The listener fires on every change, including programmatic ones, and the dialog rereads
    // isChecked() instead of using the passed value.
    smartAdaptView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onSmartAdaptCheckedChanged();
      }
    });
    target.mAdjustSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_adjust, "field 'mAdjustSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.clayout_start_convert, "field 'mStartConvertLayout' and method 'onConvertClick'");
    target.mStartConvertLayout = Utils.castView(view, R.id.clayout_start_convert, "field 'mStartConvertLayout'", ConstraintLayout.class);
    startConvertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConvertClick();
      }
    });
    // This view is bound only for its click handler and has no field in the dialog.
    view = Utils.findRequiredView(source, R.id.imgv_takeback, "method 'onTakebackClick'");
    takebackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTakebackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignResizeDialog target = this.target;
    // A second call fails, because target is cleared before any view reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewImgView = null;
    target.mGestureTouchView = null;
    target.mSmartAdaptCheckBox = null;
    target.mAdjustSpinner = null;
    target.mStartConvertLayout = null;

    ((CompoundButton) smartAdaptView).setOnCheckedChangeListener(null);
    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the dialog.
    smartAdaptView = null;
    startConvertView.setOnClickListener(null);
    startConvertView = null;
    takebackView.setOnClickListener(null);
    takebackView = null;
  }
}
