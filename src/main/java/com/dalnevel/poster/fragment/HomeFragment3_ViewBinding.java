/*
 * Binds a fragment's views and click handlers to a layout in the ButterKnife style. The
 * constructor looks up each view in `source` by resource id, casts it and stores it in a field of
 * `target`. It also gives six views debouncing click listeners that call handler methods on
 * `target`. `unbind` later clears all those fields and detaches the listeners, and it may be
 * called only once per binding.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class HomeFragment3_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by `unbind`; a null value is how a second `unbind` call is
   * detected.
   */
  private HomeFragment3 target;

  /**
   * This and the five view fields below are kept only so `unbind` can remove the click listeners
   * it attached.
   */
  private View searchView;

  private View clearTextView;

  private View vipView;

  private View searchHistoryView;

  private View cancelView;

  private View createDesignView;

  @UiThread
  public HomeFragment3_ViewBinding(final HomeFragment3 target, View source) {
    this.target = target;

    // Reused as a scratch reference for each view that gets a click listener.
    View view;
    // 搜索按钮
    view = Utils.findRequiredView(source, R.id.imgv_search, "field 'mSearchImgView' and method 'onSearchClick'");
    // The view is found once and then cast, so the same object is both stored on the fragment and
    // kept locally for its listener.
    target.mSearchImgView = Utils.castView(view, R.id.imgv_search, "field 'mSearchImgView'", ImageView.class);
    searchView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a fast double tap on search
    // does not call `onSearchClick` twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // 搜索按钮
        target.onSearchClick();
      }
    });
    // Views with no click handler are found and cast in one step, and no local reference is kept
    // because there is no listener to remove later.
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTitleTxtView'", TextView.class);
    target.mSearchWraperLayout = Utils.findRequiredViewAsType(source, R.id.clayout_search_wrapper, "field 'mSearchWraperLayout'", ConstraintLayout.class);
    // 搜索编辑框
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
    // 清除输入按钮
    view = Utils.findRequiredView(source, R.id.imgv_clear_text, "field 'mClearTextImgView' and method 'onClearTextClick'");
    target.mClearTextImgView = Utils.castView(view, R.id.imgv_clear_text, "field 'mClearTextImgView'", ImageView.class);
    clearTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // 清除输入按钮
        target.onClearTextClick();
      }
    });
    // 开通会员按钮
    view = Utils.findRequiredView(source, R.id.imgv_vip, "field 'mVipImgView' and method 'onVipClick'");
    target.mVipImgView = Utils.castView(view, R.id.imgv_vip, "field 'mVipImgView'", ImageView.class);
    vipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // 开通会员按钮
        target.onVipClick();
      }
    });
    // 历史搜索视图容器
    view = Utils.findRequiredView(source, R.id.llayout_search_history, "field 'mSearchHistoryLayout' and method 'onSearchHistoryLayoutClick'");
    target.mSearchHistoryLayout = Utils.castView(view, R.id.llayout_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    searchHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // 历史搜索视图容器
        target.onSearchHistoryLayoutClick();
      }
    });
    target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_search_history_title, "field 'mSearchHistoryTitleTxtView'", TextView.class);
    target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_search_history_content, "field 'mSearchHistoryRecyView'", RecyclerView.class);
    // 取消搜索按钮
    view = Utils.findRequiredView(source, R.id.txt_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.txt_cancel, "field 'mCancelTxtView'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // 取消搜索按钮
        target.onCancelClick();
      }
    });
    target.mContentRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srlayout_content_refresh, "field 'mContentRefreshLayout'", SmartRefreshLayout.class);
    target.mContentEntryRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_content_entry, "field 'mContentEntryRecyView'", RecyclerView.class);
    // 空页面容器
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.customv_empty_page, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    // 创建设计按钮
    view = Utils.findRequiredView(source, R.id.imgv_create_design, "method 'onCreateClick'");
    createDesignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // 创建设计按钮
        target.onCreateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and set to null before anything is cleared, so any later call
    // hits the exception instead of clearing twice.
    HomeFragment3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each bound field leaves the fragment with no references to these views after
    // unbinding.
    target.mSearchImgView = null;
    target.mTitleTxtView = null;
    target.mSearchWraperLayout = null;
    target.mSearchEditText = null;
    target.mClearTextImgView = null;
    target.mVipImgView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHistoryTitleTxtView = null;
    target.mSearchHistoryRecyView = null;
    target.mCancelTxtView = null;
    target.mContentRefreshLayout = null;
    target.mContentEntryRecyView = null;
    target.mEmptyPageCustomView = null;

    // Each listener captures `target`, so it is removed before the view reference is dropped;
    // otherwise the views would still point back at the fragment.
    searchView.setOnClickListener(null);
    searchView = null;
    clearTextView.setOnClickListener(null);
    clearTextView = null;
    vipView.setOnClickListener(null);
    vipView = null;
    searchHistoryView.setOnClickListener(null);
    searchHistoryView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    createDesignView.setOnClickListener(null);
    createDesignView = null;
  }
}
