/*
 * Connects FeedbackActivity's annotated fields and click methods to the views in its layout, and
 * undoes that connection on request. The constructor looks up each required view, assigns it to
 * the activity's field and attaches debounced click listeners that call the activity's handlers.
 * The clickable views are kept in fields here, so unbind can remove their listeners after nulling
 * the activity's view fields.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  /**
   * Held only so unbind can detach their listeners; the question and send views have no field in
   * the activity.
   */
  private View selectContactTypeView;

  private View questionView;

  private View sendFeedbackView;

  /**
   * Each required lookup fails with an error naming the given field or method if the id is
   * missing. The DebouncingOnClickListener wrappers drop rapid repeated taps.
   */
  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'etFeedback'", EditText.class);
    target.etContactInfo = Utils.findRequiredViewAsType(source, R.id.et_contact_info, "field 'etContactInfo'", EditText.class);
    target.mRvPhoto = Utils.findRequiredViewAsType(source, R.id.rv_photo, "field 'mRvPhoto'", RecyclerView.class);
    // One view both fills llSelectContactType and triggers onClickContactTypeSelector, so it is
    // found once and then cast.
    view = Utils.findRequiredView(source, R.id.llSelectContactType, "field 'llSelectContactType' and method 'onClickContactTypeSelector'");
    target.llSelectContactType = Utils.castView(view, R.id.llSelectContactType, "field 'llSelectContactType'", LinearLayout.class);
    selectContactTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContactTypeSelector();
      }
    });
    target.tvContactType = Utils.findRequiredViewAsType(source, R.id.tvContactType, "field 'tvContactType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_question, "method 'clickQuestion'");
    questionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_feedback, "method 'clickSendBtn'");
    sendFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSendBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeedback = null;
    target.etContactInfo = null;
    target.mRvPhoto = null;
    target.llSelectContactType = null;
    target.tvContactType = null;

    // Detaching the listeners stops clicks after unbind from calling back into the released
    // activity.
    selectContactTypeView.setOnClickListener(null);
    selectContactTypeView = null;
    questionView.setOnClickListener(null);
    questionView = null;
    sendFeedbackView.setOnClickListener(null);
    sendFeedbackView = null;
  }
}
