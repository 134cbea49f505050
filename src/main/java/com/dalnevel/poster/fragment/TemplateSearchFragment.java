/*
 * Runs a template search screen that switches between three layouts: the category list with the
 * template grid, the grid alone, and a history/suggestion list. Typing in the search box loads
 * saved history when the box is empty and server suggestions when it is not. Submitting a keyword,
 * tapping a history row or picking a category resets paging and reloads the grid. searchKeyword,
 * searchMode and pageIndex are shared state that loadTemplateContent reads, so callers set them
 * before calling onRefresh. Tapping a template fetches its detail and opens a preview dialog.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.DesignContentListAdapter;
import com.dalnevel.poster.adapter.SearchHistoryAdapter;
import com.dalnevel.poster.adapter.TemplateCategoryGroupListAdapter;
import com.dalnevel.poster.db.TemplateSearchHistoryModel;
import com.dalnevel.poster.db.history.SearchHistoryItem;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.network.PosterApi;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.manager.AppInitManager;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.KeyboardUtils2;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateCategory;
import com.dalnevel.poster.model.DesignTemplateCategoryGroup;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignTemplateSearchInfo;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.litepal.LitePal;

import rx.Subscription;

/**
 * 功能：模板搜索界面
 */
public class TemplateSearchFragment extends BaseFragment
        implements OnRefreshListener, OnLoadMoreListener,
        TextWatcher,
        TextView.OnEditorActionListener,
        View.OnFocusChangeListener,
        TemplateCategoryGroupListAdapter.OnTemplateCategoryGroupListener,
        DesignContentListAdapter.OnDesignContentListener {

    /**
     * ButterKnife fills these in initView and the binding's unbind sets them back to null, so they
     * can be used only between those two calls.
     */
    @BindView(R.id.imgv_back)
    ImageView mBackImgView;
    @BindView(R.id.et_search)
    EditText mSearchEditText;
    @BindView(R.id.imgv_clear_text)
    ImageView mClearTextImgView;
    @BindView(R.id.llayout_search_history)
    LinearLayout mSearchHistoryLayout;
    @BindView(R.id.txt_search_history_title)
    TextView mSearchHistoryTitleTxtView;
    @BindView(R.id.imgv_classify)
    ImageView mClassifyImgView;
    @BindView(R.id.txt_cancel)
    TextView mCancelTxtView;
    @BindView(R.id.recyv_search_history_content)
    RecyclerView mSearchHistoryRecyView;
    @BindView(R.id.llayout_template_entry)
    LinearLayout mTemplateEntryLayout;
    @BindView(R.id.recyv_template_category)
    RecyclerView mTemplateCategoryRecyView;
    @BindView(R.id.recyv_template_content)
    RecyclerView mTemplateContentRecyView;
    @BindView(R.id.srLayout_template_refresh)
    SmartRefreshLayout mTemplateRefreshLayout;
    @BindView(R.id.customv_empty_page)
    EmptyPageView mEmptyPageCustomView;


    /**
     * Created in initView. The history adapter shows either stored history rows or server
     * suggestions, whichever load last called setData on it.
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    private TemplateCategoryGroupListAdapter templateCategoryAdapter;
    private DesignContentListAdapter designContentAdapter;
    /**
     * 上个显示模式
     */
    private int previousDisplayMode = 0;
    /**
     * 当前显示模式：0 分类+模板 / 1 仅模板 / 2 搜索历史
     */
    private int displayMode = 0;
    /**
     * 搜索关键词
     */
    private String searchKeyword;
    /**
     * 搜索模式，作为搜索接口参数
     */
    private int searchMode = 1;
    /**
     * 模板列表接口分页页码
     */
    private int pageIndex = 1;
    /**
     * The template list request in flight. A new load cancels it, so a stale page never reaches
     * the list.
     */
    private Subscription contentSubscription;

    /**
     * initView binds against rootView, so this layout must contain every id bound by the binding
     * class; a missing id makes binding throw.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_search;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Binding must come first because every later step in this method touches a bound view.
        ButterKnife.bind(this, rootView);
        // These defaults apply when no arguments are passed: search mode 1 and the default
        // keyword, which loadTemplateContent sends to the fixed category listing instead of the
        // search API.
        searchMode = 1;
        searchKeyword = "推荐";
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchMode = bundle.getInt("EXTRA_SEARCH_MODE", 1);
            // A missing or empty keyword argument leaves the default keyword in place.
            String keyword = bundle.getString("EXTRA_SEARCH_KEYWORD", "");
            if (!TextUtils.isEmpty(keyword)) {
                searchKeyword = keyword;
            }
            // This local shadows the field. The field is still 0 here, so setDisplayMode(0) below
            // returns at once and changes no visibility. A value of 1 or 2 switches the layout.
            int displayMode = bundle.getInt("EXTRA_DISPLAY_MODE", 0);
            // The passed keyword is echoed into the box, with its clear button, only in grid-only
            // mode.
            if (1 == displayMode) {
                if (!TextUtils.isEmpty(keyword)) {
                    mSearchEditText.setText(keyword);
                    mClearTextImgView.setVisibility(View.VISIBLE);
                }
            }
            boolean showView = bundle.getBoolean("EXTRA_SHOW_VIEW", false);
            mBackImgView.setVisibility(showView ? View.VISIBLE : View.GONE);
            setDisplayMode(displayMode);
        }
        // A non-empty hint from AppInitManager replaces the layout hint, and onEditorAction
        // searches the hint when the box is empty.
        String searchHint = AppInitManager.getInstance().getSearchHint();
        if (!TextUtils.isEmpty(searchHint)) {
            mSearchEditText.setHint(searchHint);
        }
        // The text listener is added after the setText above, so echoing the argument keyword does
        // not trigger afterTextChanged or a suggestion request.
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);
        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.createDefaultConfig());
        // Only events tagged "click" are handled. A null item or a blank history keyword does
        // nothing.
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.ItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String viewTag, View view, Object data, int position) {
                if (TextUtils.equals("click", viewTag)) {
                    // The item is looked up by the holder's current adapter position instead of
                    // the position argument.
                    int itemPosition = holder.getAdapterPosition();
                    SearchHistoryItem historyItem = searchHistoryAdapter.getItem(itemPosition);
                    if (null != historyItem) {
                        String keyWord = historyItem.getHistory();
                        if (!TextUtils.isEmpty(keyWord)) {
                            // The keyword is saved first, which refreshes its searchTime. The mode
                            // switches to 1 before setText, so the suggestion request that
                            // afterTextChanged fires is dropped when it returns. Clearing focus
                            // lets a later tap on the box re-enter history mode. searchMode 2
                            // sends the keyword through the search API, and onRefresh reloads from
                            // page 1.
                            saveSearchHistory(keyWord);
                            setDisplayMode(1);
                            KeyboardUtils2.hideKeyboard(getActivity());
                            mSearchEditText.setText(keyWord);
                            mSearchEditText.clearFocus();
                            searchKeyword = keyWord;
                            searchMode = 2;
                            onRefresh(mTemplateRefreshLayout);
                        }
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(searchHistoryAdapter);
        mTemplateCategoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        templateCategoryAdapter = new TemplateCategoryGroupListAdapter();
        templateCategoryAdapter.setOnTemplateCategoryGroupListener(this);
        mTemplateCategoryRecyView.setAdapter(templateCategoryAdapter);
        // Two-column staggered grid. Item widths are capped by the layout listener below.
        mTemplateContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        designContentAdapter = new DesignContentListAdapter();
        designContentAdapter.setStyle(1);
        designContentAdapter.setOnDesignContentListener(this);
        mTemplateContentRecyView.setAdapter(designContentAdapter);
        mTemplateContentRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every grid cell gets 3 dp of horizontal and 4 dp of vertical spacing on each
                // side.
                outRect.set(DensityUtils.dp2px(3.0F), DensityUtils.dp2px(4.0F), DensityUtils.dp2px(3.0F), DensityUtils.dp2px(4.0F));
            }
        });
        mTemplateContentRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The cap is recomputed only when the width changes. If dp2px(14) and dp2px(6)
                // come to 42 and 18 px, a 1080 px wide list gives 540 - 42 - 18 = 480 px per item.
                int recyViewWidth = right - left;
                int oldRecyViewWidth = oldRight - oldLeft;
                if (recyViewWidth != oldRecyViewWidth) {
                    int itemMaxWidth = recyViewWidth / 2 - DensityUtils.dp2px(14.0F) - DensityUtils.dp2px(6.0F);
                    designContentAdapter.setItemMaxWidth(itemMaxWidth);
                    mTemplateContentRecyView.scrollBy(0, 0);
                }
            }
        });
        mTemplateRefreshLayout.setOnLoadMoreListener(this);
        mTemplateRefreshLayout.setOnRefreshListener(this);
        // Categories and the first template page are requested independently, and neither waits
        // for the other.
        loadTemplateCategories();
        onRefresh(mTemplateRefreshLayout);
    }

    /**
     * 加载模板分类
     */
    private void loadTemplateCategories() {
        PosterApi.getInstance().getTemplateCategoryGroups(0, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategoryGroup>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategoryGroup> response) {
                        if (null != response && response.isSucceed() && null != response.getResultList()) {
                            List<DesignTemplateCategoryGroup> categoryGroupList = response.getResultList().getList();
                            if (null != templateCategoryAdapter && null != categoryGroupList) {
                                // A synthetic group named with the default keyword is inserted at
                                // the front of the returned list. Selecting it with no category
                                // makes onCategorySelected restore the default keyword and the
                                // fixed listing.
                                DesignTemplateCategoryGroup categoryGroup = new DesignTemplateCategoryGroup();
                                categoryGroup.name = "推荐";
                                categoryGroupList.add(0, categoryGroup);
                                templateCategoryAdapter.setGroupList(categoryGroupList);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    /**
     * 加载模板内容
     */
    private void loadTemplateContent() {
        // One subscriber serves both refresh and load-more, so it tells the two apart from the
        // page number in the response.
        ResponseSubscriber subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                if (null != response && response.isSucceed() && null != response.getResultList()) {
                    List<DesignTemplateContent> designTemplateContentList = response.getResultList().getList();
                    if (null != designTemplateContentList) {
                        BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                        // More pages are assumed whenever this page had any items; pageInfo is not
                        // consulted for this.
                        boolean hasNextPage = !designTemplateContentList.isEmpty();
                        if (null != designContentAdapter) {
                            // Page 1 replaces the list and scrolls back to the top if it is not
                            // empty. Any other page, or a response without pageInfo, is appended.
                            if (null != pageInfo && (1 == pageInfo.getPageNum())) {
                                designContentAdapter.setData(designTemplateContentList);
                                if (!designTemplateContentList.isEmpty()) {
                                    if (null != mTemplateContentRecyView) {
                                        mTemplateContentRecyView.scrollToPosition(0);
                                    }
                                }
                            } else {
                                designContentAdapter.addData(designTemplateContentList);
                            }
                        }
                        // An empty page leaves pageIndex unchanged. Otherwise it follows the
                        // server's page number when present, so a non-empty reply for page 3 sets
                        // 4; without pageInfo it just increments.
                        if (hasNextPage) {
                            if (null != pageInfo) {
                                pageIndex = pageInfo.getPageNum() + 1;
                            } else {
                                pageIndex++;
                            }
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Both indicators are stopped because this subscriber may be finishing either a
                // refresh or a load-more.
                mTemplateRefreshLayout.finishRefresh();
                mTemplateRefreshLayout.finishLoadMore();
                // Completion shows the grid and hides the empty page even when the list came back
                // empty. onError does the reverse.
                mTemplateContentRecyView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                mTemplateRefreshLayout.finishRefresh();
                mTemplateRefreshLayout.finishLoadMore();
                // setDisplayMode checks the empty page's visibility, so after an error, switching
                // modes keeps the grid hidden.
                mTemplateContentRecyView.setVisibility(View.GONE);
                mEmptyPageCustomView.setVisibility(View.VISIBLE);
            }
        };
        // The literal default keyword is routed to a fixed category listing. Any other keyword
        // goes to the search API with the current searchMode. Both use pages of 30. A request
        // still in flight is cancelled first, so its page cannot mix into the new list.
        if (null != contentSubscription) {
            contentSubscription.unsubscribe();
        }
        if (TextUtils.equals(searchKeyword, "推荐")) {
            contentSubscription = PosterApi.getInstance().getCategoryTemplates(4000743960461376L, pageIndex, 30)
                    .subscribe(subscriber);
        } else {
            contentSubscription = PosterApi.getInstance().searchTemplates(searchKeyword, searchMode, pageIndex, 30)
                    .subscribe(subscriber);
        }
    }

    /**
     * 加载搜索记录
     */
    private void loadSearchHistory() {
        // Shows the history title, which a suggestion reply hides, and then replaces the list with
        // stored rows whatever the current mode.
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
        // Newest first, ordered by the searchTime that saveSearchHistory stamps. An empty table
        // gives an empty list.
        List<TemplateSearchHistoryModel> historyList = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (null != searchHistoryAdapter && null != historyList) {
            searchHistoryAdapter.setData(historyList);
        }
    }

    /**
     * 加载搜索建议
     */
    private void loadSearchSuggestions(String keyword) {
        // Requests are not cancelled; stale replies are filtered in onResponse.
        PosterApi.getInstance().getSearchSuggestions(keyword)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                        // A reply is applied only while the box still holds the same text and
                        // history mode is on. For example, if "a" and then "ab" are typed, a late
                        // reply for "a" is dropped, and so is any reply arriving after a search
                        // moved to mode 1.
                        if (null != response && response.isSucceed() && null != response.getResultList()
                                && TextUtils.equals(keyword, mSearchEditText.getText().toString()) && 2 == displayMode) {
                            mSearchHistoryLayout.setVisibility(View.VISIBLE);
                            mSearchHistoryTitleTxtView.setVisibility(View.GONE);
                            List<DesignTemplateSearchInfo> designTemplateSearchInfoList = response.getResultList().getList();
                            if (null != searchHistoryAdapter) {
                                searchHistoryAdapter.setData(designTemplateSearchInfoList);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    /**
     * 保存历史记录
     */
    private void saveSearchHistory(String keyword) {
        // saveOrUpdate matched on keyWord updates an existing row instead of adding a duplicate,
        // so searching a word again only moves it to the top of the history.
        TemplateSearchHistoryModel historyModel = new TemplateSearchHistoryModel();
        historyModel.setKeyWord(keyword);
        historyModel.setSearchTime(System.currentTimeMillis());
        historyModel.saveOrUpdate("keyWord=?", keyword);
    }

    /**
     * 设置显示模式
     */
    private void setDisplayMode(int mode) {
        // Setting the current mode again does nothing, so previousDisplayMode records only real
        // changes. Focusing the box twice in mode 2 still leaves the earlier mode for Cancel.
        if (displayMode == mode) {
            return;
        }
        previousDisplayMode = displayMode;
        displayMode = mode;
        if (0 == mode || 1 == mode) {
            mTemplateEntryLayout.setVisibility(View.VISIBLE);
            mSearchHistoryLayout.setVisibility(View.GONE);
            mSearchHistoryTitleTxtView.setVisibility(View.GONE);
            mSearchHistoryRecyView.setVisibility(View.GONE);
            // While the empty page is showing, the grid stays hidden and the category list keeps
            // whatever visibility it had.
            if (View.VISIBLE == mEmptyPageCustomView.getVisibility()) {
                mTemplateContentRecyView.setVisibility(View.GONE);
            } else if (0 == mode) {
                mTemplateCategoryRecyView.setVisibility(View.VISIBLE);
                mTemplateContentRecyView.setVisibility(View.VISIBLE);
            } else {
                mTemplateCategoryRecyView.setVisibility(View.GONE);
                mTemplateContentRecyView.setVisibility(View.VISIBLE);
            }
            mClassifyImgView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
        } else if (2 == mode) {
            mTemplateEntryLayout.setVisibility(View.GONE);
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
            mSearchHistoryRecyView.setVisibility(View.VISIBLE);
            mClassifyImgView.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新模板内容
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh and every new search come through here. Resetting to page 1 makes the
        // reply replace the list rather than append to it.
        pageIndex = 1;
        loadTemplateContent();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including setText("") from the clear button, Cancel and search
        // submit. An empty box reloads history, and any other text requests suggestions.
        String keyword = mSearchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            mClearTextImgView.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            mClearTextImgView.setVisibility(View.VISIBLE);
            loadSearchSuggestions(keyword);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);
        // Request code 17 reloads the grid from page 1.
        if (requestCode == 17) {
            onRefresh(mTemplateRefreshLayout);
        }
    }

    @OnClick(R.id.imgv_back)
    public void onBackClick() {
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.imgv_clear_text)
    public void onClearTextClick() {
        // Emptying the box triggers afterTextChanged, which hides this button and reloads history.
        mSearchEditText.setText("");
    }

    @OnClick(R.id.llayout_search_history)
    public void onSearchHistoryLayoutClick() {
        KeyboardUtils2.hideKeyboard(getActivity());
    }

    @OnClick(R.id.imgv_classify)
    public void onClassifyClick() {
        // Only toggles the category column between modes 0 and 1. In mode 2 the button is hidden
        // and a click changes nothing.
        if (0 == displayMode) {
            setDisplayMode(1);
        } else if (1 == displayMode) {
            setDisplayMode(0);
        }
    }

    @OnClick(R.id.txt_cancel)
    public void onCancelClick() {
        // Returns to the mode that was active before history opened. The following setText("")
        // reloads history into the now-hidden list, and clearing focus lets the next tap on the
        // box enter history mode again.
        setDisplayMode(previousDisplayMode);
        KeyboardUtils2.hideKeyboard(getActivity());
        mSearchEditText.setText("");
        mSearchEditText.clearFocus();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action falls through to return false untouched.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String keyword = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                // An empty box searches the hint instead, such as the one set from AppInitManager.
                // If both are empty the action is ignored.
                keyword = mSearchEditText.getHint().toString();
            }
            if (TextUtils.isEmpty(keyword)) {
                return false;
            }
            KeyboardUtils2.hideKeyboardFromView(v);
            // Clearing the box here triggers afterTextChanged before the search fields are
            // updated. Focus is cleared as after a history tap, so tapping the box again
            // re-enters history mode.
            mSearchEditText.setText("");
            mSearchEditText.clearFocus();
            setDisplayMode(1);
            searchKeyword = keyword;
            searchMode = 2;
            onRefresh(mTemplateRefreshLayout);
            saveSearchHistory(keyword);
        }
        // Always returns false, so the action is never reported as consumed.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mSearchEditText) {
            // Gaining focus opens history mode. Losing focus changes nothing here; history mode is
            // left only through a search, a history tap or Cancel.
            if (hasFocus) {
                setDisplayMode(2);
                loadSearchHistory();
            }
        }
    }

    @Override
    public void onCategorySelected(DesignTemplateCategoryGroup categoryGroup, DesignTemplateCategory category) {
        if (null == categoryGroup && null == category) {
            return;
        }
        // A category's searchName is preferred. With no category, the group name is used, which
        // for the synthetic first group is the default keyword. searchMode is left as it was.
        String searchName = (null != category ? category.searchName : categoryGroup.name);
        // Re-selecting the current keyword does not reload.
        if (!TextUtils.equals(searchKeyword, searchName)) {
            searchKeyword = searchName;
            onRefresh(mTemplateRefreshLayout);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplateContent();
    }

    @Override
    public void onContentClick(DesignContent designContent, int position) {
        if (null == designContent) {
            return;
        }
        // Only template items open a preview; other content types are ignored.
        if (designContent instanceof DesignTemplateContent) {
            PosterApi.getInstance().getTemplateDetail(designContent.getTemplateID())
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            ToastUtils.showRes(R.string.unknown_error);
                        }

                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> response) {
                            // A null response is ignored without any message to the user,
                            // and so is one that arrives after the fragment has left.
                            if (null == response || !isAdded()) {
                                return;
                            }
                            if (response.isSucceed()) {
                                // A result type of 1 is passed to the dialog as its login-required
                                // flag. The dialog is shown through the child fragment manager, so
                                // it belongs to this fragment.
                                boolean loginRequired = 1 == response.getResult().type;
                                DesignContentPreviewDialog.show(getChildFragmentManager(),
                                        response.getResult(),
                                        0,
                                        loginRequired);
                            } else {
                                // A failed but non-null response shows the server's message; a
                                // transport error shows a generic string instead.
                                ToastUtils.show(response.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Content events other than clicks are ignored.
     */
    @Override
    public void onContentEvent(DesignContent designContent, int position, int event) {

    }
}
