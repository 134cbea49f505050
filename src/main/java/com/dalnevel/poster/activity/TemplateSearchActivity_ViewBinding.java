/*
 * Connects the views of the template search screen to fields and click handlers on a
 * TemplateSearchActivity, and undoes that link on request. The constructor looks up each view by
 * id under the given root view, stores it into an activity field, and for five views attaches a
 * click listener that calls a matching activity method. Those five views are also kept in this
 * object so that unbind can later remove their listeners. unbind must run at most once after
 * construction; it clears every activity field this binding set and drops its own references.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class TemplateSearchActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind call; unbind uses a null value here to
   * detect a repeated call.
   */
  private TemplateSearchActivity target;

  /**
   * These five view fields exist only so unbind can detach the listeners; the activity itself has
   * no field for the back view.
   */
  private View viewClearText;

  private View viewSearchHistory;

  private View viewClassify;

  private View viewCancel;

  private View viewBack;

  @UiThread
  public TemplateSearchActivity_ViewBinding(final TemplateSearchActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text only labels the field in the failure message; it has no effect on the
    // lookup.
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
    // A view that both fills a field and takes a click is found once and then cast, so a single
    // lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.imgv_clear_text, "field 'mClearTextImgView' and method 'onClearTextClick'");
    target.mClearTextImgView = Utils.castView(view, R.id.imgv_clear_text, "field 'mClearTextImgView'", ImageView.class);
    viewClearText = view;
    // Each anonymous listener captures the final target parameter, so the view keeps the activity
    // reachable until unbind removes the listener; the debouncing base ignores a repeat click that
    // arrives before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_search_history, "field 'mSearchHistoryLayout' and method 'onSearchHistoryLayoutClick'");
    target.mSearchHistoryLayout = Utils.castView(view, R.id.llayout_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    viewSearchHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchHistoryLayoutClick();
      }
    });
    target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_search_history_title, "field 'mSearchHistoryTitleTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgv_classify, "field 'mClassifyImgView' and method 'onClassifyClick'");
    target.mClassifyImgView = Utils.castView(view, R.id.imgv_classify, "field 'mClassifyImgView'", ImageView.class);
    viewClassify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClassifyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.txt_cancel, "field 'mCancelTxtView'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_search_history_content, "field 'mSearchHistoryRecyView'", RecyclerView.class);
    target.mTemplateEntryLayout = Utils.findRequiredViewAsType(source, R.id.llayout_template_entry, "field 'mTemplateEntryLayout'", LinearLayout.class);
    target.mTemplateCategoryRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_template_category, "field 'mTemplateCategoryRecyView'", RecyclerView.class);
    target.mTemplateContentRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_template_content, "field 'mTemplateContentRecyView'", RecyclerView.class);
    target.mTemplateRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srLayout_template_refresh, "field 'mTemplateRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.customv_empty_page, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    // The back button only gets a click handler, so its view is kept solely in viewBack.
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
    viewBack = view;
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
    // Reading target into a local and nulling the field before clearing means a second unbind call
    // fails at the check instead of repeating the work.
    TemplateSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the views be released even if the activity object
    // outlives its layout.
    target.mSearchEditText = null;
    target.mClearTextImgView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHistoryTitleTxtView = null;
    target.mClassifyImgView = null;
    target.mCancelTxtView = null;
    target.mSearchHistoryRecyView = null;
    target.mTemplateEntryLayout = null;
    target.mTemplateCategoryRecyView = null;
    target.mTemplateContentRecyView = null;
    target.mTemplateRefreshLayout = null;
    target.mEmptyPageCustomView = null;

    // Removing listeners breaks the path from each view back to the activity through the captured
    // target.
    viewClearText.setOnClickListener(null);
    viewClearText = null;
    viewSearchHistory.setOnClickListener(null);
    viewSearchHistory = null;
    viewClassify.setOnClickListener(null);
    viewClassify = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
