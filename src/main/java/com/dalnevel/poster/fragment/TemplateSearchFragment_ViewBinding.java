/*
 * Binds the search fragment's view fields to views in its inflated layout and routes clicks on
 * five of those views to the fragment's handler methods. The constructor looks up every id in the
 * given root and fails if one is missing or has the wrong type. unbind nulls the fragment's fields
 * and detaches the click listeners. Clickable views are kept in their own fields so unbind can
 * reach them, and unbind may run only once.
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

public class TemplateSearchFragment_ViewBinding implements Unbinder {

    /**
     * Becomes null in unbind, which is how a second unbind call is detected.
     */
    private TemplateSearchFragment fragment;

    /**
     * These are the five views that carry click listeners. They are held only so unbind can remove
     * those listeners.
     */
    private View backView;
    private View clearTextView;
    private View searchHistoryView;
    private View classifyView;
    private View cancelView;

    /**
     * Must run on the UI thread with the fragment's inflated root view. Any missing required id or
     * wrong view type throws here, before the fragment's initView uses the fields.
     */
    @UiThread
    public TemplateSearchFragment_ViewBinding(TemplateSearchFragment fragment, View view) {
        this.fragment = fragment;
        View backView = Utils.findRequiredView(view, R.id.imgv_back, "field 'mBackImgView' and method 'onBackClick'");
        fragment.mBackImgView = Utils.castView(backView, R.id.imgv_back, "field 'mBackImgView'", ImageView.class);
        this.backView = backView;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so a quick double tap calls
        // the handler once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onBackClick();
            }
        });
        // Views without click handlers are looked up and cast in one step and are not kept by the
        // binding.
        fragment.mSearchEditText = Utils.findRequiredViewAsType(view, R.id.et_search, "field 'mSearchEditText'", EditText.class);
        View clearTextView = Utils.findRequiredView(view, R.id.imgv_clear_text, "field 'mClearTextImgView' and method 'onClearTextClick'");
        fragment.mClearTextImgView = Utils.castView(clearTextView, R.id.imgv_clear_text, "field 'mClearTextImgView'", ImageView.class);
        this.clearTextView = clearTextView;
        clearTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClearTextClick();
            }
        });
        View searchHistoryView = Utils.findRequiredView(view, R.id.llayout_search_history, "field 'mSearchHistoryLayout' and method 'onSearchHistoryLayoutClick'");
        fragment.mSearchHistoryLayout = Utils.castView(searchHistoryView, R.id.llayout_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
        this.searchHistoryView = searchHistoryView;
        searchHistoryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onSearchHistoryLayoutClick();
            }
        });
        fragment.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(view, R.id.txt_search_history_title, "field 'mSearchHistoryTitleTxtView'", TextView.class);
        View classifyView = Utils.findRequiredView(view, R.id.imgv_classify, "field 'mClassifyImgView' and method 'onClassifyClick'");
        fragment.mClassifyImgView = Utils.castView(classifyView, R.id.imgv_classify, "field 'mClassifyImgView'", ImageView.class);
        this.classifyView = classifyView;
        classifyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClassifyClick();
            }
        });
        View cancelView = Utils.findRequiredView(view, R.id.txt_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
        fragment.mCancelTxtView = Utils.castView(cancelView, R.id.txt_cancel, "field 'mCancelTxtView'", TextView.class);
        this.cancelView = cancelView;
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onCancelClick();
            }
        });
        fragment.mSearchHistoryRecyView = Utils.findRequiredViewAsType(view, R.id.recyv_search_history_content, "field 'mSearchHistoryRecyView'", RecyclerView.class);
        fragment.mTemplateEntryLayout = Utils.findRequiredViewAsType(view, R.id.llayout_template_entry, "field 'mTemplateEntryLayout'", LinearLayout.class);
        fragment.mTemplateCategoryRecyView = Utils.findRequiredViewAsType(view, R.id.recyv_template_category, "field 'mTemplateCategoryRecyView'", RecyclerView.class);
        fragment.mTemplateContentRecyView = Utils.findRequiredViewAsType(view, R.id.recyv_template_content, "field 'mTemplateContentRecyView'", RecyclerView.class);
        fragment.mTemplateRefreshLayout = Utils.findRequiredViewAsType(view, R.id.srLayout_template_refresh, "field 'mTemplateRefreshLayout'", SmartRefreshLayout.class);
        fragment.mEmptyPageCustomView = Utils.findRequiredViewAsType(view, R.id.customv_empty_page, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The reference is copied to a local before the field is cleared, so the fragment's fields
        // can still be reset through it.
        TemplateSearchFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference first makes any later unbind throw. After this method the
        // fragment's bound fields are null.
        this.fragment = null;
        fragment.mBackImgView = null;
        fragment.mSearchEditText = null;
        fragment.mClearTextImgView = null;
        fragment.mSearchHistoryLayout = null;
        fragment.mSearchHistoryTitleTxtView = null;
        fragment.mClassifyImgView = null;
        fragment.mCancelTxtView = null;
        fragment.mSearchHistoryRecyView = null;
        fragment.mTemplateEntryLayout = null;
        fragment.mTemplateCategoryRecyView = null;
        fragment.mTemplateContentRecyView = null;
        fragment.mTemplateRefreshLayout = null;
        fragment.mEmptyPageCustomView = null;
        // Removing the listeners drops their references back to the fragment, and nulling each
        // view releases it from the binding.
        backView.setOnClickListener(null);
        backView = null;
        clearTextView.setOnClickListener(null);
        clearTextView = null;
        searchHistoryView.setOnClickListener(null);
        searchHistoryView = null;
        classifyView.setOnClickListener(null);
        classifyView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }

}
