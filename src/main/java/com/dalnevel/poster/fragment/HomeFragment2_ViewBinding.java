/*
 * Looks up the fragment's search, VIP-discount, content and navigation views by resource id,
 * stores them in the fragment's fields and wires click listeners that forward to the fragment's
 * handler methods. The constructor does all lookups and wiring in one pass, and unbind undoes it
 * by clearing the fragment's fields and detaching every listener. The binding keeps its own
 * reference to each clickable view so unbind can still reach them. The expected order is construct
 * once, then unbind once; a second unbind throws.
 */
package com.dalnevel.poster.fragment;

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

public class HomeFragment2_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared and is
   * what makes a repeated unbind fail.
   */
  private HomeFragment2 target;

  /**
   * Clickable views are held here as well as in the fragment, because two of them (imgv_mine and
   * imgv_vip_discount_close) have no fragment field and unbind must still detach their listeners.
   */
  private View clearTextView;

  private View vipView;

  private View cancelView;

  private View vipDiscountView;

  private View createView;

  private View mineView;

  private View vipDiscountCloseView;

  @UiThread
  public HomeFragment2_ViewBinding(final HomeFragment2 target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout or the view is not an EditText; the quoted text
    // only names the field in that error message.
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
    // One lookup serves both the field and the click handler, so the view is fetched untyped here
    // and cast on the next line.
    view = Utils.findRequiredView(source, R.id.imgv_clear_text, "field 'mClearTextImgView' and method 'onClearTextClick'");
    target.mClearTextImgView = Utils.castView(view, R.id.imgv_clear_text, "field 'mClearTextImgView'", ImageView.class);
    clearTextView = view;
    // The debouncing listener ignores further clicks until the main thread has finished handling
    // the first, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClearTextClick();
      }
    });
    target.mSearchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.llayout_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_search_history_title, "field 'mSearchHistoryTitleTxtView'", TextView.class);
    target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_search_history_content, "field 'mSearchHistoryRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imgv_vip, "field 'mVipImgView' and method 'onVipClick'");
    target.mVipImgView = Utils.castView(view, R.id.imgv_vip, "field 'mVipImgView'", ImageView.class);
    vipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.txt_cancel, "field 'mCancelTxtView'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_vip_discount, "field 'mVipDiscountLayout' and method 'onVipDiscountClick'");
    target.mVipDiscountLayout = Utils.castView(view, R.id.llayout_vip_discount, "field 'mVipDiscountLayout'", LinearLayout.class);
    vipDiscountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVipDiscountClick();
      }
    });
    target.mVipDiscountDescTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_desc, "field 'mVipDiscountDescTxtView'", TextView.class);
    target.mVipDiscountCountdownTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_countdown, "field 'mVipDiscountCountdownTxtView'", TextView.class);
    target.mContentRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srlayout_content_refresh, "field 'mContentRefreshLayout'", SmartRefreshLayout.class);
    target.mContentEntryRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_content_entry, "field 'mContentEntryRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imgv_create, "field 'mCreateImgView' and method 'onCreateClick'");
    target.mCreateImgView = Utils.castView(view, R.id.imgv_create, "field 'mCreateImgView'", ImageView.class);
    createView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCreateClick();
      }
    });
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.customv_empty_page, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    // This view gets only a listener, never a fragment field, so mineView is the sole reference
    // unbind can use.
    view = Utils.findRequiredView(source, R.id.imgv_mine, "method 'onMineClick'");
    mineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_vip_discount_close, "method 'onVipDiscountCloseClick'");
    vipDiscountCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVipDiscountCloseClick();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this version, or the fragment's fields and listeners
   * stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is cleared before any other work, so a second call sees null and throws instead of
    // touching views that are already gone.
    HomeFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets it drop views whose layout has been torn down, while the
    // fragment itself lives on.
    target.mSearchEditText = null;
    target.mClearTextImgView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHistoryTitleTxtView = null;
    target.mSearchHistoryRecyView = null;
    target.mVipImgView = null;
    target.mCancelTxtView = null;
    target.mVipDiscountLayout = null;
    target.mVipDiscountDescTxtView = null;
    target.mVipDiscountCountdownTxtView = null;
    target.mContentRefreshLayout = null;
    target.mContentEntryRecyView = null;
    target.mCreateImgView = null;
    target.mEmptyPageCustomView = null;

    // Each anonymous listener captures the fragment, so a view kept elsewhere would still reach
    // the fragment through its listener unless it is removed here.
    clearTextView.setOnClickListener(null);
    clearTextView = null;
    vipView.setOnClickListener(null);
    vipView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    vipDiscountView.setOnClickListener(null);
    vipDiscountView = null;
    createView.setOnClickListener(null);
    createView = null;
    mineView.setOnClickListener(null);
    mineView = null;
    vipDiscountCloseView.setOnClickListener(null);
    vipDiscountCloseView = null;
  }
}
