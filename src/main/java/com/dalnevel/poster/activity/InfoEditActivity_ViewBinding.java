/*
 * Connects InfoEditActivity's annotated fields and click handlers to views under the given root.
 * The constructor looks up each view by id, casts it to the field's type and stores it in the
 * activity, then wires the back and confirm views to onBackClick and onConfirmClick. unbind undoes
 * all of this exactly once, clearing the fields and detaching the listeners.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class InfoEditActivity_ViewBinding implements Unbinder {
  private InfoEditActivity target;

  /**
   * Kept so unbind can detach the listener set on it.
   */
  private View backView;

  private View confirmView;

  @UiThread
  public InfoEditActivity_ViewBinding(final InfoEditActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails here with a message naming the field, instead of leaving the field null.
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTitleTxtView'", TextView.class);
    target.mStringEditText = Utils.findRequiredViewAsType(source, R.id.et_string, "field 'mStringEditText'", EditText.class);
    target.mFixedPhoneLayout = Utils.findRequiredViewAsType(source, R.id.llayout_fixed_phone, "field 'mFixedPhoneLayout'", LinearLayout.class);
    target.mAreaCodeEditText = Utils.findRequiredViewAsType(source, R.id.et_area_code, "field 'mAreaCodeEditText'", EditText.class);
    target.mPhoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mPhoneNumberEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
    backView = view;
    // DebouncingOnClickListener ignores clicks that arrive in rapid succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_confirm, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoEditActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxtView = null;
    target.mStringEditText = null;
    target.mFixedPhoneLayout = null;
    target.mAreaCodeEditText = null;
    target.mPhoneNumberEditText = null;

    // Clearing the listeners drops the anonymous classes' references to the activity.
    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
