/*
 * Hosts a template list under a search box and switches the screen between a normal mode (state 0,
 * the list is shown) and an input mode (state 1, the history or suggestion panel is shown). When
 * H5 is enabled on a phone, the search box stays collapsed behind an icon and is opened and closed
 * with a circular reveal. Otherwise the box is always visible. An empty text box shows locally
 * stored history, newest first, and each non-empty edit asks the server for keyword suggestions.
 * Submitting a keyword, from the keyboard or by tapping a row, stores it in history and opens
 * TemplateSearchActivity. The show and hide animations share mIsAnimating, so only one of them can
 * start at a time.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.CompleteCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.db.model.SearchHistoryItem;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.KeyboardUtils;

import java.util.List;

import org.litepal.LitePal;

/**
 * The fragment is its own listener for clicks, focus, text edits and keyboard actions, so every
 * view event arrives in one of the methods below.
 */
public class TemplateSearchFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener
{
    private ImageView mImgvSearch;
    private EditText mEtSearch;
    /**
     * Holds the text box; showSearchPanel and hideSearchPanel read its visibility to decide
     * whether they have any work to do.
     */
    private ConstraintLayout mClayoutSearchWrapper;
    private LinearLayout mLlayoutTabLayout;
    private TextView mTxtPoster;
    private TextView mTxtH5;
    private ImageView mImgvClassify;
    private TextView mTxtCancel;
    private ImageView mImgvClearText;
    private LinearLayout mLlayoutSearchHistory;
    private TextView mTxtHisTitle;
    private RecyclerView mRecyvHisContent;
    private FrameLayout mFlayoutTemplateListContainer;
    /**
     * One adapter serves both the stored history and the server suggestions, so whichever setData
     * call runs last decides what the list shows.
     */
    private SearchHistoryAdapter mHistoryAdapter;
    // 模板列表页
    private TemplateListFragment mTemplateListFragment;
    // 动画效果
    private boolean mIsAnimating = false;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_template_search;
    }

    @Override
    public void initView()
    {
        super.initView();

        // Each view is looked up once and kept in a field, because the listeners and helpers below
        // use these fields directly.
        mImgvSearch = rootView.findViewById(R.id.imgv_search);
        mEtSearch = rootView.findViewById(R.id.et_search);
        mClayoutSearchWrapper = rootView.findViewById(R.id.clayout_search_wrapper);
        mLlayoutTabLayout = rootView.findViewById(R.id.llayout_tab);
        mTxtPoster = rootView.findViewById(R.id.txt_poster);
        mTxtH5 = rootView.findViewById(R.id.txt_h5);
        mImgvClassify = rootView.findViewById(R.id.imgv_classify);
        mTxtCancel = rootView.findViewById(R.id.txt_cancel);
        mImgvClearText = rootView.findViewById(R.id.imgv_clear_text);
        mLlayoutSearchHistory = rootView.findViewById(R.id.llayout_search_history);
        mTxtHisTitle = rootView.findViewById(R.id.txt_search_history_title);
        mRecyvHisContent = rootView.findViewById(R.id.recyv_search_history_content);
        mFlayoutTemplateListContainer = rootView.findViewById(R.id.flayout_template_list_container);

        mImgvSearch.setOnClickListener(this);
        mImgvClassify.setOnClickListener(this);
        mTxtCancel.setOnClickListener(this);
        mImgvClearText.setOnClickListener(this);
        mLlayoutSearchHistory.setOnClickListener(this);
        mTxtPoster.setOnClickListener(this);
        mTxtH5.setOnClickListener(this);

        // This has to run after the lookups, since it sets the visibility of the wrapper, the
        // search icon and the tab bar.
        updateSearchVisibility();

        // The embedded list starts in search mode 1 with an empty keyword and page 0, and its own
        // tab view is hidden; the poster and H5 labels here switch its tabs through showPosterTab
        // and showH5Tab.
        mTemplateListFragment = new TemplateListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SEARCH_MODE", 1);
        bundle.putString("EXTRA_SEARCH_KEYWORD", "");
        bundle.putInt("EXTRA_DISPLAY_MODE", 0);
        bundle.putInt("EXTRA_PAGE_INDEX", 0);
        bundle.putBoolean("EXTRA_SHOW_TAB_VIEW", false);
        mTemplateListFragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.flayout_template_list_container, mTemplateListFragment, mTemplateListFragment.getFragmentTag());
        // commitAllowingStateLoss does not throw if the host state has already been saved, but the
        // add may then be lost when that state is restored.
        transaction.commitAllowingStateLoss();

        // 首页搜索框hint内容处理
        String hint = AppConfigManager.getInstance().getSearchKeyword();
        // The configured hint replaces the layout hint only when it is non-empty. onEditorAction
        // also submits this hint as the keyword when the box is empty.
        if (!TextUtils.isEmpty(hint))
        {
            mEtSearch.setHint(hint);
        }

        // From this point every edit runs afterTextChanged, including the setText("") calls that
        // reset the box.
        mEtSearch.addTextChangedListener(this);
        mEtSearch.setOnEditorActionListener(this);
        mEtSearch.setOnFocusChangeListener(this);

        mHistoryAdapter = new SearchHistoryAdapter();
        mHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener()
        {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String type, View view, Object data, int position)
            {
                // Only "click" events act; every other event type from the adapter is ignored.
                if (!TextUtils.equals("click", type))
                {
                    return;
                }

                // Uses the holder's current adapter position rather than the position passed in; a
                // row that resolves to no item, or to an empty keyword, returns early below.
                int posi = holder.getAdapterPosition();
                SearchHistoryItem item = mHistoryAdapter.getItem(posi);
                if (item == null)
                {
                    return;
                }

                String keyword = item.getHistory();
                if (TextUtils.isEmpty(keyword))
                {
                    return;
                }

                // Saving again refreshes the keyword's searchTime, so a tapped entry moves to the
                // top of the newest-first history list.
                saveSearchKeyword(keyword);

                // The box returns to normal mode before the activity opens, so coming back shows
                // the template list. setText("") reloads history through afterTextChanged, and
                // switchSearchState(0) then hides that panel.
                KeyboardUtils.hideSoftInput(getActivity());
                mEtSearch.setText("");
                mEtSearch.clearFocus();
                updateSearchVisibility();
                switchSearchState(0);

                // Uses the same launch call and arguments as the keyboard search path in
                // onEditorAction.
                TemplateSearchActivity.launchWithKeyword(getActivity(), keyword, 2, 1);
            }
        });
        mRecyvHisContent.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecyvHisContent.setAdapter(mHistoryAdapter);

        // The poster label starts selected; clicks on txt_poster and txt_h5 keep exactly one of
        // the two labels selected.
        mTxtPoster.setSelected(true);
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The icon and tab bar are hidden at once. Input mode, history and the keyboard come only
        // in the callback, which runs when the reveal finishes. If showSearchPanel returns early
        // (box already visible or an animation running), the callback never runs.
        if (R.id.imgv_search == id)
        {
            mImgvSearch.setVisibility(View.GONE);
            mLlayoutTabLayout.setVisibility(View.GONE);
            showSearchPanel(new CompleteCallback()
            {
                @Override
                public void onComplete()
                {
                    // 拉起键盘
                    switchSearchState(1);
                    loadSearchHistory();
                    KeyboardUtils.showKeyboard(mEtSearch);
                }
            });
        }
        else if (R.id.imgv_classify == id)
        {
            // 回退到模板列表页
            switchSearchState(0);
            // 更新Tab列表选中项
            if (null != mTemplateListFragment)
            {
                // Switches the child list's tab selection: page 0 selects tab 1 and page 1 selects
                // tab 0. Any other page index leaves the selection unchanged.
                int pageIndex = mTemplateListFragment.getAppliedPageIndex();
                if (0 == pageIndex)
                {
                    mTemplateListFragment.updateTabSelection(1);
                }
                else if (1 == pageIndex)
                {
                    mTemplateListFragment.updateTabSelection(0);
                }
            }
        }
        else if (R.id.txt_cancel == id)
        {
            // 点击搜索栏隐藏，搜索内容清除
            if (AppConfigManager.getInstance().isH5Enabled() && !DeviceUtils.isTablet())
            {
                hideSearchPanel(new CompleteCallback()
                {
                    @Override
                    public void onComplete()
                    {
                        mImgvSearch.setVisibility(View.VISIBLE);
                        mLlayoutTabLayout.setVisibility(View.VISIBLE);
                        // 隐藏键盘
                        switchSearchState(0);
                        KeyboardUtils.hideSoftInput(getActivity());
                        // Clearing the text runs afterTextChanged, which hides the clear button
                        // and reloads history behind the now-hidden panel.
                        mEtSearch.setText("");
                        mEtSearch.clearFocus();
                    }
                });
            }
            else
            {
                // 隐藏键盘
                switchSearchState(0);
                KeyboardUtils.hideSoftInput(getActivity());
                mEtSearch.setText("");
                mEtSearch.clearFocus();
            }
        }
        else if (R.id.imgv_clear_text == id)
        {
            // 清除输入框内容
            switchSearchState(1);
            mEtSearch.setText("");
        }
        else if (R.id.llayout_search_history == id)
        {
            // 隐藏键盘
            KeyboardUtils.hideSoftInput(getActivity());
        }
        else if (R.id.txt_poster == id)
        {
            if (null != mTemplateListFragment)
            {
                // Does nothing when the child list is missing, so the label selection can never
                // drift from the child's tab.
                mTemplateListFragment.showPosterTab();
                mTxtPoster.setSelected(true);
                mTxtH5.setSelected(false);
            }
        }
        else if (R.id.txt_h5 == id)
        {
            if (null != mTemplateListFragment)
            {
                mTemplateListFragment.showH5Tab();
                mTxtPoster.setSelected(false);
                mTxtH5.setSelected(true);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only the search key is handled. The method returns false on every path, so the action is
        // never reported as consumed.
        if (EditorInfo.IME_ACTION_SEARCH == actionId)
        {
            String keyword = mEtSearch.getText().toString();
            if (TextUtils.isEmpty(keyword))
            {
                // 若输入框内容为空，则用hint的内容当placeholder
                keyword = mEtSearch.getHint().toString();
            }
            // 输入框或者提示没有内容，那么直接退出
            if (TextUtils.isEmpty(keyword))
            {
                // Neither the text nor the hint holds a keyword, so nothing is saved or launched.
                // For example, an empty box with the hint "poster" submits "poster" instead.
                return false;
            }

            // The text is cleared only after the keyword has been captured, so the keyword that
            // gets saved and launched is unaffected.
            KeyboardUtils.hideSoftInput(getActivity());
            mEtSearch.setText("");
            mEtSearch.clearFocus();
            updateSearchVisibility();
            switchSearchState(0);
            // 保存搜索历史
            saveSearchKeyword(keyword);
            // The launch runs after the history row is written.
            TemplateSearchActivity.launchWithKeyword(getActivity(), keyword, 2, 1);
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Gaining focus enters input mode and shows history. Losing focus does nothing here,
        // because each path that clears focus also sets the mode itself.
        if (v == mEtSearch && hasFocus)
        {
            switchSearchState(1);
            loadSearchHistory();
        }
    }

    /**
     * Required by TextWatcher; all text handling is in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Reads the box itself rather than s, which holds the same text. Every non-empty edit
        // sends a request with no delay, so searchTemplates has to discard late replies.
        String keyword = mEtSearch.getText().toString();
        if (TextUtils.isEmpty(keyword))
        {
            mImgvClearText.setVisibility(View.GONE);
            mTxtHisTitle.setVisibility(View.VISIBLE);
            // 恢复历史记录
            loadSearchHistory();
        }
        else
        {
            // 搜索推荐
            mImgvClearText.setVisibility(View.VISIBLE);
            searchTemplates(keyword);
        }
    }

    private void searchTemplates(String keyword)
    {
        ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response)
            {
                // A reply is dropped if it is null, failed, has no result list, or its keyword no
                // longer matches the box. For example, a reply for "ca" that arrives after the
                // user has typed "cat" is ignored.
                if (response == null ||  !response.isSucceed() || response.getResultList() == null
                        || !TextUtils.equals(keyword, mEtSearch.getText().toString()))
                {
                    return;
                }
                // The panel is shown but the history title is hidden, so the rows read as
                // suggestions rather than past searches.
                mLlayoutSearchHistory.setVisibility(View.VISIBLE);
                mTxtHisTitle.setVisibility(View.GONE);
                List<DesignTemplateSearchInfo> templateSearchInfoList = response.getResultList().getList();
                if (null != mHistoryAdapter)
                {
                    mHistoryAdapter.setData(templateSearchInfoList);
                }

            }
        };
        // Each call starts its own request; the result reaches the adapter only after passing the
        // checks in onResponse.
        ApiManager.getInstance().searchTemplateKeywords(keyword).subscribe(subscriber);
    }

    private void updateSearchVisibility()
    {
        // With H5 enabled on a phone, the box starts collapsed behind the search icon and the tab
        // bar is shown. In every other case the box is always visible, and the icon and tabs are
        // gone.
        if (AppConfigManager.getInstance().isH5Enabled() && !DeviceUtils.isTablet())
        {
            mClayoutSearchWrapper.setVisibility(View.GONE);
            mImgvSearch.setVisibility(View.VISIBLE);
            mLlayoutTabLayout.setVisibility(View.VISIBLE);

        }
        else
        {
            mClayoutSearchWrapper.setVisibility(View.VISIBLE);
            mImgvSearch.setVisibility(View.GONE);
            mLlayoutTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * saveOrUpdate with the condition keyWord=? updates any stored row that has the same keyword
     * rather than adding a second one; only searchTime changes.
     */
    private void saveSearchKeyword(String keyword)
    {
        // 保存搜索词到搜索历史
        TemplateSearchHistoryModel historyModel = new TemplateSearchHistoryModel();
        historyModel.setKeyWord(keyword);
        historyModel.setSearchTime(System.currentTimeMillis());
        historyModel.saveOrUpdate("keyWord=?", keyword);
    }

    /**
     * 0 shows the template list and the classify button; 1 shows the history panel and the cancel
     * button. Any other value changes nothing.
     */
    private void switchSearchState(int state)
    {
        if (0 == state)
        {
            // 普通模式
            mImgvClassify.setVisibility(View.VISIBLE);
            mTxtCancel.setVisibility(View.GONE);
            mFlayoutTemplateListContainer.setVisibility(View.VISIBLE);
            mLlayoutSearchHistory.setVisibility(View.GONE);
            mTxtHisTitle.setVisibility(View.GONE);
            mRecyvHisContent.setVisibility(View.GONE);
        }
        else if (1 == state)
        {
            // 输入模式
            mImgvClassify.setVisibility(View.GONE);
            mTxtCancel.setVisibility(View.VISIBLE);
            mFlayoutTemplateListContainer.setVisibility(View.GONE);
            mLlayoutSearchHistory.setVisibility(View.VISIBLE);
            mTxtHisTitle.setVisibility(View.VISIBLE);
            mRecyvHisContent.setVisibility(View.VISIBLE);
        }
    }

    private void showSearchPanel(CompleteCallback callback)
    {
        if (View.VISIBLE == mClayoutSearchWrapper.getVisibility())
        {
            // 已经显示
            return;
        }

        if (mIsAnimating)
        {
            return;
        }

        // A view that has not been measured yet reports 0, so fallbacks are used: 79.2% of the
        // screen width (1080 px gives 855) and a height of 43 dp.
        int searchWrapperWidth = mClayoutSearchWrapper.getMeasuredWidth();
        searchWrapperWidth = searchWrapperWidth > 0 ? searchWrapperWidth : (int) (DensityUtil.getScreenWidth(getContext()) * 0.792f);
        int searchWrapperHeight = mClayoutSearchWrapper.getMeasuredHeight();
        searchWrapperHeight = searchWrapperHeight > 0 ? searchWrapperHeight : DensityUtil.dp2px(43);

        // The view must be visible before the reveal runs, because the animation only clips what
        // is already shown.
        mClayoutSearchWrapper.setVisibility(View.VISIBLE);
        // The circle is centred on the left edge at mid-height and grows from radius 0 to the full
        // width. For a box 855 wide and 120 high, the centre is (0, 60) and the radius ends at
        // 855.
        Animator animator = ViewAnimationUtils.createCircularReveal(mClayoutSearchWrapper, 0, searchWrapperHeight / 2, 0, searchWrapperWidth);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Set on start and shared with hideSearchPanel, so neither animation can begin
                // while the other is running.
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mIsAnimating = false;
                if (null != callback)
                {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // A cancelled reveal clears the flag but skips the callback, so the mode, history
                // and keyboard steps do not run.
                mIsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        animator.start();
    }

    private void hideSearchPanel(CompleteCallback callback)
    {
        if (View.GONE == mClayoutSearchWrapper.getVisibility())
        {
            // 已经隐藏
            return;
        }

        if (mIsAnimating)
        {
            return;
        }

        // Uses the same size fallbacks as showSearchPanel, so both animations use the same circle.
        int searchWrapperWidth = mClayoutSearchWrapper.getMeasuredWidth();
        searchWrapperWidth = searchWrapperWidth > 0 ? searchWrapperWidth : (int) (DensityUtil.getScreenWidth(getContext()) * 0.792f);
        int searchWrapperHeight = mClayoutSearchWrapper.getMeasuredHeight();
        searchWrapperHeight = searchWrapperHeight > 0 ? searchWrapperHeight : DensityUtil.dp2px(43);

        // The radius shrinks from the full width to 0 toward the left edge, which reverses the
        // reveal.
        Animator animator = ViewAnimationUtils.createCircularReveal(mClayoutSearchWrapper, 0, searchWrapperHeight / 2, searchWrapperWidth, 0);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mIsAnimating = false;
                // The box is hidden only after the animation ends, since hiding it earlier would
                // cut off the shrinking circle.
                mClayoutSearchWrapper.setVisibility(View.GONE);
                if (null != callback)
                {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // On cancel only the flag resets; the box stays visible and the callback does not
                // run.
                mIsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        animator.start();
    }

    /**
     * 加载历史搜索词列表
     */
    private void loadSearchHistory()
    {
        // Reads every stored keyword with no limit, newest first; a null result leaves the
        // adapter's current rows in place.
        List<TemplateSearchHistoryModel> allTemplates = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (null != mHistoryAdapter && null != allTemplates)
        {
            mHistoryAdapter.setData(allTemplates);
        }
    }
}
