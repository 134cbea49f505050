/*
 * Attaches DesignAdjustSizeDialog's view fields and handlers to views found under a given root.
 * Each view is looked up by id, cast to its expected type and assigned to the dialog. Clicks and
 * the checkbox change are then forwarded to the matching dialog methods. Views that carry
 * listeners are kept in private fields so that unbind can detach them, and unbind may run only
 * once.
 */
package com.elrebex.base.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.ui.DesignAdjustSizePreviewView;
import com.pinma.poster.R;

public class DesignAdjustSizeDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks the bindings as already cleared.
   */
  private DesignAdjustSizeDialog target;

  /**
   * These views are kept only so that unbind can remove their listeners.
   */
  private View udGuideView;
  private View lrGuideView;
  private View smartAdaptView;
  private View convertView;
  private View takebackView;

  @UiThread
  public DesignAdjustSizeDialog_ViewBinding(final DesignAdjustSizeDialog target, View source) {
    this.target = target;

    // A missing id raises an error, and the description string names the field in that error's
    // message.
    target.mPreviewCustomView = Utils.findRequiredViewAsType(source, R.id.customv_adjust_preview, "field 'mPreviewCustomView'", DesignAdjustSizePreviewView.class);
    target.mHighlightAnimView = Utils.findRequiredView(source, R.id.view_highlight_anim, "field 'mHighlightAnimView'");
    View view;
    view = Utils.findRequiredView(source, R.id.llayout_ud_adjust_guide, "field 'mUDAdjustGuideLayout' and method 'onUDAdjustGuideClick'");
    target.mUDAdjustGuideLayout = Utils.castView(view, R.id.llayout_ud_adjust_guide, "field 'mUDAdjustGuideLayout'", LinearLayout.class);
    udGuideView = view;
    // Ignores further clicks until the current one has been handled, so a quick double tap runs a
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUDAdjustGuideClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_lr_adjust_guide, "field 'mLRAdjustGuideLayout' and method 'onLRAdjustGuideClick'");
    target.mLRAdjustGuideLayout = Utils.castView(view, R.id.llayout_lr_adjust_guide, "field 'mLRAdjustGuideLayout'", LinearLayout.class);
    lrGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLRAdjustGuideClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_smart_adaptation, "field 'mSmartAdaptCheckBox' and method 'onSmartAdaptCheckedChanged'");
    target.mSmartAdaptCheckBox = Utils.castView(view, R.id.cb_smart_adaptation, "field 'mSmartAdaptCheckBox'", CheckBox.class);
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
    convertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConvertClick();
      }
    });
    // Only the click handler is bound here, since the dialog has no field for this view.
    view = Utils.findRequiredView(source, R.id.imgv_takeback, "method 'onTakebackClick'");
    takebackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTakebackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignAdjustSizeDialog target = this.target;
    // A second call fails here instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the dialog's view references so they no longer point at views once unbinding is done.
    target.mPreviewCustomView = null;
    target.mHighlightAnimView = null;
    target.mUDAdjustGuideLayout = null;
    target.mLRAdjustGuideLayout = null;
    target.mSmartAdaptCheckBox = null;
    target.mAdjustSpinner = null;
    target.mStartConvertLayout = null;

    // Removing the listeners stops these views from holding listeners that call into the dialog.
    udGuideView.setOnClickListener(null);
    udGuideView = null;
    lrGuideView.setOnClickListener(null);
    lrGuideView = null;
    ((CompoundButton) smartAdaptView).setOnCheckedChangeListener(null);
    smartAdaptView = null;
    convertView.setOnClickListener(null);
    convertView = null;
    takebackView.setOnClickListener(null);
    takebackView = null;
  }
}
