/*
 * Connects the three tappable views of VideoTemplateUndoEditPrompt's layout to its handlers:
 * close, continue and discard. It keeps each view so that unbind can remove its listener.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VideoTemplateUndoEditPrompt_ViewBinding implements Unbinder {
  private VideoTemplateUndoEditPrompt target;

  private View closeView;

  private View continueView;

  private View discardView;

  @UiThread
  public VideoTemplateUndoEditPrompt_ViewBinding(final VideoTemplateUndoEditPrompt target,
      View source) {
    // Held so unbind can tell whether it already ran.
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the message names the handler method.
    view = Utils.findRequiredView(source, R.id.imgv_undo_template_edit_close, "method 'onCloseClick'");
    closeView = view;
    // The debouncing listener filters out a rapid repeat tap, so a double tap does not close the
    // dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_undo_template_edit_continue, "method 'onContinueClick'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_undo_template_edit_discard, "method 'onDiscardClick'");
    discardView = view;
    // The same guard on discard keeps onDiscard from being reported twice for one quick double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws instead of clearing again. Removing the listeners frees the views'
    // references to the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    continueView.setOnClickListener(null);
    continueView = null;
    discardView.setOnClickListener(null);
    discardView = null;
  }
}
