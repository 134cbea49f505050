/*
 * Puts the dialog's EditText into its mEditText field and routes confirm taps to onOkClick. unbind
 * reverses both, once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VideoTemplateTextEditDialog_ViewBinding implements Unbinder {
  private VideoTemplateTextEditDialog target;

  private View confirmView;

  @UiThread
  public VideoTemplateTextEditDialog_ViewBinding(final VideoTemplateTextEditDialog target,
      View source) {
    this.target = target;

    View view;
    // Written straight into the field, so mEditText must not be private. The lookup throws if the
    // id is missing or the view is not an EditText.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_template_text_edit_content, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txt_template_text_edit_confirm, "method 'onOkClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws; after this, any use of mEditText in the dialog gets null.
    VideoTemplateTextEditDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
