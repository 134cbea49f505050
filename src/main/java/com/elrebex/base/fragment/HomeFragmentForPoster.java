/*
 * Builds the poster home screen: a search box, a pull-to-refresh list of banners, tool entries and
 * paged template categories, and a VIP discount strip with a live countdown. Data comes from
 * ApiManager subscriptions, local LitePal search history and ToolManager, and is pushed into two
 * adapters. Focusing the search box switches the layout into a history/suggestion state, and
 * cancelling or picking an entry switches it back. State shared across callbacks includes the view
 * state, the next category page index, the accumulated scroll offset with its one-shot popup flag,
 * and the timer/handler pair that drives the countdown. initView must run before loadData, because
 * every loader writes into views and adapters bound there.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.HomeContentEntryAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.db.model.SearchHistoryItem;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.base.ui.popupWindow.UnlockPromptPopup;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

/**
 * The fragment is itself the listener for refresh, load-more, text, editor-action, click, focus
 * and adapter content events, so all user input on the home screen ends up in the callbacks below.
 */
public class HomeFragmentForPoster extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener {
    /**
     * The two layout modes that setViewState switches between: the content list, or the search
     * history/suggestion panel with a cancel button.
     */
    private static final int VIEW_STATE_NORMAL = 0;
    private static final int VIEW_STATE_SEARCH_HISTORY = 1;
    /**
     * Starts as normal, and setViewState returns early when the state is unchanged, so a first
     * call with VIEW_STATE_NORMAL changes no visibility.
     */
    private int mViewState = VIEW_STATE_NORMAL;

    /**
     * The next category page to request. Page 1 replaces the adapter's categories and later pages
     * append. The value only advances after a non-empty page arrives, and onRefresh resets it to
     * 1.
     */
    private int mPageIndex = 1;

    private EditText mEtSearch;
    private ImageView mImgvClearText;
    private LinearLayout mLlayoutSearchHistory;
    private TextView mTxtSearchHistoryTitle;
    private RecyclerView mRecyvSearchHistoryContent;

    private ImageView mImgvVip;//VIP入口
    private TextView mTxtCancel;

    private LinearLayout mLlayoutVipDiscount;//会员折扣倒计时
    private TextView mTxtVipDiscountDesc;
    private TextView mTxtVipDiscountCountdown;
    /**
     * Created lazily in showVipDiscount. Timer ticks run off this handler's thread and post their
     * view updates through it.
     */
    private Handler handler = null;
    /**
     * At most one countdown timer is kept; it is cancelled before a new one starts, when the
     * discount is hidden, when it reaches zero, and in onDestroyView.
     */
    private Timer mVipCountdownTimer = null;

    private SmartRefreshLayout mSrlayoutContentRefresh;
    private RecyclerView mRecyvContentEntry;
    private ImageView mImgvCreate;

    private EmptyPageView mCustomvEmptyPage;

    private SearchHistoryAdapter mSearchHistoryAdapter;
    private HomeContentEntryAdapter mContentEntryAdapter;

    /**
     * Net vertical scroll of the content list, built by summing every dy, so scrolling back up
     * lowers it.
     */
    private int mScrollY = 0;
    /**
     * Set when the unlock popup is shown and never cleared in this class, so the popup appears at
     * most once per fragment instance.
     */
    private boolean isShow = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_for_poster;
    }

    @Override
    public void initView() {
        super.initView();

        mEtSearch = rootView.findViewById(R.id.et_search);
        mImgvClearText = rootView.findViewById(R.id.imgv_clear_text);
        mLlayoutSearchHistory = rootView.findViewById(R.id.llayout_search_history);
        mTxtSearchHistoryTitle = rootView.findViewById(R.id.txt_search_history_title);
        mRecyvSearchHistoryContent = rootView.findViewById(R.id.recyv_search_history_content);
        mImgvVip = rootView.findViewById(R.id.imgv_vip);
        mTxtCancel = rootView.findViewById(R.id.txt_cancel);
        mLlayoutVipDiscount = rootView.findViewById(R.id.llayout_vip_discount);
        mTxtVipDiscountDesc = rootView.findViewById(R.id.txt_vip_discount_desc);
        mTxtVipDiscountCountdown = rootView.findViewById(R.id.txt_vip_discount_countdown);
        mSrlayoutContentRefresh = rootView.findViewById(R.id.srlayout_content_refresh);
        mRecyvContentEntry = rootView.findViewById(R.id.recyv_content_entry);
        mImgvCreate = rootView.findViewById(R.id.imgv_create);
        mCustomvEmptyPage = rootView.findViewById(R.id.customv_empty_page);

        rootView.findViewById(R.id.imgv_mine).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);

        mImgvClearText.setOnClickListener(this);
        mTxtCancel.setOnClickListener(this);
        mImgvVip.setOnClickListener(this);
        mLlayoutVipDiscount.setOnClickListener(this);
        mImgvCreate.setOnClickListener(this);

        // The configured keyword becomes the hint, and onEditorAction searches for the hint when
        // the box is empty.
        String searchKeyword = AppConfigManager.getInstance().getSearchKeyword();
        if (!TextUtils.isEmpty(searchKeyword)) {
            mEtSearch.setHint(searchKeyword);
        }
        mEtSearch.addTextChangedListener(this);
        mEtSearch.setOnEditorActionListener(this);
        mEtSearch.setOnFocusChangeListener(this);

        mSearchHistoryAdapter = new SearchHistoryAdapter();
        // Tapping a history row re-saves the keyword so its timestamp moves it to the top, returns
        // to the normal layout, drops focus and opens the search screen.
        mSearchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder viewHolder, String event, View view, Object data, int index) {
                if (TextUtils.equals("click", event)) {
                    // Reads the holder's current adapter position rather than the index passed in,
                    // so the item looked up matches the row as currently laid out.
                    int position = viewHolder.getAdapterPosition();
                    SearchHistoryItem searchHistoryItem = mSearchHistoryAdapter.getItem(position);
                    if (searchHistoryItem != null) {
                        String searchHistoryStr = searchHistoryItem.getHistory();
                        saveSearchHistory(searchHistoryStr);
                        setViewState(VIEW_STATE_NORMAL);

                        // onFocusChange only reacts to gaining focus, so clearing it here lets the
                        // next tap on the box re-enter the history state.
                        mEtSearch.clearFocus();

                        TemplateSearchActivity.launchWithKeyword(getContext(), searchHistoryStr, 2, 1);
                    }
                }
            }
        });
        mRecyvSearchHistoryContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyvSearchHistoryContent.setAdapter(mSearchHistoryAdapter);

        //设置刷新控件
        mSrlayoutContentRefresh.setOnLoadMoreListener(this);
        mSrlayoutContentRefresh.setOnRefreshListener(this);

        // While isExamining is true the adapter hides H5 templates and the create button is
        // hidden, both here and in setViewState.
        boolean isRemoveH5Template = AppConfigManager.getInstance().isExamining();
        mContentEntryAdapter = new HomeContentEntryAdapter();
        mContentEntryAdapter.setH5TemplateEnabled(!isRemoveH5Template);
        mContentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyvContentEntry.setLayoutManager(linearLayoutManager);
        mRecyvContentEntry.setAdapter(mContentEntryAdapter);

        mRecyvContentEntry.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling up, so mScrollY tracks the net offset rather than
                // the total distance scrolled.
                mScrollY = mScrollY + dy;

                // 滚动距离超过两倍内容高度后，提示非会员解锁
                int contentBannerHeight = (DensityUtil.getScreenHeight(getContext()) - DensityUtil.getNavigationBarHeight(getContext()) - DensityUtil.dp2px(51f));
                int contentHeight = contentBannerHeight * 2;
                if (mScrollY >= contentHeight) {
                    // The popup needs the config switch on, must not have been shown yet, the user
                    // must not be VIP, and rootView must be non-null because the popup is anchored
                    // to it.
                    if (AppConfigManager.getInstance().isVipUnlockPromptEnabled() && !isShow && !UserCache.getInstance().isVip() && rootView != null) {
                        isShow = true;
                        UnlockPromptPopup promptPopup = new UnlockPromptPopup(getContext());
                        // The popup sits 62dp above the bottom, plus the navigation bar when
                        // present. At density 3 with a 100px bar that is 186 + 100 = 286px.
                        int bottomMargin = DensityUtil.dp2px(62f);
                        int barMargin = DensityUtil.getNavigationBarHeight(getContext());
                        if (barMargin > 0) {
                            bottomMargin = bottomMargin + barMargin;
                        }
                        promptPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, bottomMargin);
                    }
                }
            }
        });

        mImgvCreate.setVisibility(isRemoveH5Template ? View.GONE : View.VISIBLE);

        // The retry button on the empty/error page runs a full refresh: banners plus page 1 of
        // categories.
        mCustomvEmptyPage.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(mSrlayoutContentRefresh);
            }
        });
    }

    @Override
    protected void onActivityResultBase(int requestCode, Intent data) {
        super.onActivityResultBase(requestCode, data);
    }

    @Override
    public void loadData() {
        super.loadData();

        onRefresh(mSrlayoutContentRefresh);

        loadFunctionEntries();

        loadVipCombo();
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);

        if (21 == requestCode) {
            loadVipCombo();
        } else if ((22 == requestCode)
                || (0 == requestCode)
                || (2 == requestCode)
                || (6666 == requestCode)) {
            loadFunctionEntries();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String sinputText = mEtSearch.getText().toString();
        if (TextUtils.isEmpty(sinputText)) {
            mImgvClearText.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            mImgvClearText.setVisibility(View.VISIBLE);
            searchTemplates(sinputText);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //更新Banner
        loadBanners();
        //更新内容中心分类数据
        if (null != mContentEntryAdapter) {
            mContentEntryAdapter.clearCategories();
        }
        mPageIndex = 1;
        loadTemplateCategories();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplateCategories();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String inputText = mEtSearch.getText().toString();
            if (TextUtils.isEmpty(inputText)) {
                inputText = mEtSearch.getHint().toString();
            }

            if (TextUtils.isEmpty(inputText)) {
                return false;
            }

            KeyboardUtils.hideSoftInput(v);

            // Clearing the text fires afterTextChanged, which reloads local history before the
            // search screen opens.
            mEtSearch.setText("");
            TemplateSearchActivity.launchWithKeyword(getContext(), inputText, 2, 1);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_mine == id) {
            openMine();
        } else if (R.id.imgv_clear_text == id) {
            clearSearchText();
        } else if (R.id.txt_cancel == id) {
            cancelSearch();
        } else if (R.id.imgv_vip == id) {
            openVipPage();
        } else if (R.id.llayout_vip_discount == id) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == id) {
            onVipDiscountClose();
        } else if (R.id.imgv_create == id) {
            showCreateDialog();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mEtSearch) {
            if (hasFocus) {
                setViewState(VIEW_STATE_SEARCH_HISTORY);
                loadSearchHistory();
            }
        }
    }

    @Override
    public void onBannerClick(BannerContent bannerContent) {
        if (null == bannerContent) {
            return;
        }

        int type = bannerContent.type;
        if (1 == type) {
            String url = bannerContent.content.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.start(getContext(), bannerContent.name, url);
            }
        } else if (2 == type) {
            int materialType = bannerContent.content.get("materialType").getAsInt();
            // templateType defaults to 1 when the banner content omits it, and it is then mapped
            // to 0 for the search screen, the same way onCategoryClick maps it.
            int templateType = 1;
            if (bannerContent.content.has("templateType")) {
                templateType = bannerContent.content.get("templateType").getAsInt();
            }
            String tagGroupId = bannerContent.content.get("tagGroupId").getAsString();
            // Only materialType 1 leads anywhere; other material types are ignored.
            if (1 == materialType) {
                int searchTemplateType = (1 == templateType) ? 0 : 1;
                TemplateSearchActivity.launchWithOptions(getContext(), tagGroupId, 1, 1, searchTemplateType, false);
            }
        } else if (4 == type) {
            int functionType = bannerContent.content.get("functionType").getAsInt();
            // Function types 20, 18 and 19 open the AI creator with an initial height in pixels,
            // where 20 passes 0. All other function types go to ToolManager.
            if (20 == functionType) {
                AICreatorActivity.start(getActivity(), 0);
            } else if (18 == functionType) {
                // Example at 1080px width and density 3: (1080 - 96) * 1125 / 1029 = 1107000 /
                // 1029 = 1075 after integer division, plus 63 gives 1138.
                int height = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(32f)) * 1125 / 1029 + DensityUtil.dp2px(21f);
                AICreatorActivity.start(getActivity(), height);
            } else if (19 == functionType) {
                // The integer division happens before doubling, so with the same 1080px screen:
                // 1075 * 2 + 126 = 2276.
                int height = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(32f)) * 1125 / 1029 * 2 + DensityUtil.dp2px(42f);
                AICreatorActivity.start(getActivity(), height);
            } else {
                ToolManager.getInstance().openTool(getActivity(), functionType);
            }
        }
    }

    @Override
    public void onFunctionClick(FunctionContent functionContent) {
        if (null == functionContent) {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), functionContent.type);
    }


    @Override
    public void onCategoryClick(DesignTemplateCategory designTemplateCategory) {
        if (null == designTemplateCategory) {
            return;
        }

        int templateType = (1 == designTemplateCategory.templateType) ? 0 : 1;
        TemplateSearchActivity.launchWithOptions(getContext(), designTemplateCategory.searchName, 1, 1, templateType, false);
    }

    @Override
    public void onContentClick(DesignTemplateContent designTemplateContent) {
        if (null == designTemplateContent) {
            return;
        }

        ResponseSubscriber responseSubscriber = new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastHelper.showToastResId(R.string.unknown_error);
            }

            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> baseResponse) {
                if (null == baseResponse) {
                    return;
                }

                if (baseResponse.isSucceed()) {
                    //预览模板
                    boolean isH5Template = (1 == baseResponse.getResult().type);
                    DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), baseResponse.getResult(), 0, 0, true, isH5Template, null);
                } else {
                    ToastHelper.showToastTextApp(baseResponse.getMsg());
                }
            }
        };

        if (1 == designTemplateContent.getDesignType()
                || 2 == designTemplateContent.getDesignType()) {

            ApiManager.getInstance().getDesignTemplate(designTemplateContent.templateId).subscribe(responseSubscriber);

        } else if (3 == designTemplateContent.getDesignType()) {

            ApiManager.getInstance().getDesignTemplateDetail(designTemplateContent.templateId).subscribe(responseSubscriber);
        }
    }

    //设置不同布局效果
    private void setViewState(int viewState) {
        if (mViewState == viewState) {
            return;
        }
        mViewState = viewState;

        if (VIEW_STATE_NORMAL == mViewState) {
            mLlayoutSearchHistory.setVisibility(View.GONE);
            mSrlayoutContentRefresh.setVisibility(View.VISIBLE);
            mImgvVip.setVisibility(View.VISIBLE);
            mTxtCancel.setVisibility(View.GONE);
            mImgvCreate.setVisibility(AppConfigManager.getInstance().isExamining() ? View.GONE : View.VISIBLE);

            if (mCustomvEmptyPage.getVisibility() != View.VISIBLE) {
                mSrlayoutContentRefresh.setVisibility(View.VISIBLE);
            }

        } else if (VIEW_STATE_SEARCH_HISTORY == mViewState) {
            mLlayoutSearchHistory.setVisibility(View.VISIBLE);
            mSrlayoutContentRefresh.setVisibility(View.GONE);
            mImgvVip.setVisibility(View.GONE);
            mTxtCancel.setVisibility(View.VISIBLE);
            mImgvCreate.setVisibility(View.GONE);
        }
    }

    //加载搜索历史
    private void loadSearchHistory() {
        mTxtSearchHistoryTitle.setVisibility(View.VISIBLE);

        List<TemplateSearchHistoryModel> searchHistoryList = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (null == mSearchHistoryAdapter || null == searchHistoryList) {
            return;
        }

        mSearchHistoryAdapter.setData(searchHistoryList);
    }

    /**
     * saveOrUpdate matches on keyWord, so reusing a keyword refreshes its timestamp instead of
     * adding a duplicate row, and it then sorts to the top in loadSearchHistory.
     */
    private void saveSearchHistory(String keyword) {
        TemplateSearchHistoryModel templateSearchHistoryModel = new TemplateSearchHistoryModel();
        templateSearchHistoryModel.setKeyWord(keyword);
        templateSearchHistoryModel.setSearchTime(System.currentTimeMillis());
        templateSearchHistoryModel.saveOrUpdate("keyWord=?", keyword);
    }

    //搜索
    private void searchTemplates(String keyword) {
        ApiManager.getInstance().searchTemplateKeywords(keyword).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> baseListResponse) {
                if (null == baseListResponse) {
                    return;
                }
                if (VIEW_STATE_SEARCH_HISTORY != mViewState || !TextUtils.equals(keyword, mEtSearch.getText().toString())) {
                    return;
                }

                if (baseListResponse.isSucceed()) {
                    if (null != baseListResponse.getResultList()) {
                        // Suggestions reuse the history panel and adapter, with the history title
                        // hidden.
                        mLlayoutSearchHistory.setVisibility(View.VISIBLE);
                        mTxtSearchHistoryTitle.setVisibility(View.GONE);
                        List<DesignTemplateSearchInfo> searchInfoList = baseListResponse.getResultList().getList();
                        if (null != mSearchHistoryAdapter) {
                            mSearchHistoryAdapter.setData(searchInfoList);
                        }
                    }
                }
            }
        });
    }

    //获取Banner
    private void loadBanners() {
        // finishRefresh is called on both completion and error, so the pull-to-refresh spinner
        // stops whatever the result.
        ApiManager.getInstance().listBanners().subscribe(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mSrlayoutContentRefresh.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mSrlayoutContentRefresh.finishRefresh();
            }

            @Override
            public void onResponse(BaseListResponse<BannerContent> baseListResponse) {
                if (null == baseListResponse) {
                    return;
                }

                if (baseListResponse.isSucceed()) {
                    if (null != baseListResponse.getResultList()) {
                        List<BannerContent> bannerContentList = baseListResponse.getResultList().getList();
                        if (null != mContentEntryAdapter && null != bannerContentList) {
                            List<BannerContent> newList = new ArrayList<>();
                            for (BannerContent bannerContent : bannerContentList) {
                                //如果是功能类型,且开关不开放，则不显示
                                if (4 == bannerContent.type) {
                                    int funType = bannerContent.content.get("functionType").getAsInt();
                                    if (20 == funType) {
                                        if (AppConfigManager.getInstance().isAiEnabled()) {
                                            newList.add(bannerContent);
                                        }
                                    } else if (18 == funType) {
                                        if (AppConfigManager.getInstance().isAiEnabled()) {
                                            newList.add(bannerContent);
                                        }
                                    } else if (19 == funType) {
                                        if (AppConfigManager.getInstance().isAiEnabled() && AppConfigManager.getInstance().isAiWritingEnabled()) {
                                            newList.add(bannerContent);
                                        }
                                    } else if (17 == funType) {
                                        if (AppConfigManager.getInstance().isAiEnabled()) {
                                            newList.add(bannerContent);
                                        }
                                    } else {
                                        newList.add(bannerContent);
                                    }
                                } else {
                                    newList.add(bannerContent);
                                }
                            }
                            // The filtered list replaces the adapter's banners.
                            mContentEntryAdapter.setBannerList(newList);
                        }
                    }
                }
            }
        });
    }

    //获取设计模板分类列表
    private void loadTemplateCategories() {
        // Requests 20 categories per page, flagging users who are still within their first day.
        boolean isNewUser = BaseApplication.getInstance().isWithinFirstDay();
        ApiManager.getInstance().listDesignTemplateCategories(mPageIndex, 20, isNewUser).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mSrlayoutContentRefresh.finishRefresh();
                mSrlayoutContentRefresh.finishLoadMore();

                // Any completed request shows the list and hides the empty page, even when the
                // response carried no categories.
                mRecyvContentEntry.setVisibility(View.VISIBLE);
                mCustomvEmptyPage.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mSrlayoutContentRefresh.finishRefresh();
                mSrlayoutContentRefresh.finishLoadMore();

                // Any failure, including one during load-more, hides the whole list behind the
                // error page, whose button triggers onRefresh.
                mRecyvContentEntry.setVisibility(View.GONE);
                mCustomvEmptyPage.setVisibility(View.VISIBLE);
                mCustomvEmptyPage.setIsError(true);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> baseListResponse) {
                if (baseListResponse != null && baseListResponse.isSucceed()) {
                    if (baseListResponse.getResultList() != null) {
                        List<DesignTemplateCategory> templateCategoryList = baseListResponse.getResultList().getList();
                        // An empty or null page leaves mPageIndex unchanged, so the next load-more
                        // asks for the same page again.
                        if (templateCategoryList != null && !templateCategoryList.isEmpty()) {

                            //移除H5入口
                            boolean isH5Enabled = AppConfigManager.getInstance().isH5Enabled();
                            // With H5 disabled, every category of templateType 2 is removed before
                            // the list reaches the adapter. Because the empty check ran first, a
                            // page made only of such categories still advances the index.
                            if (!isH5Enabled) {
                                Iterator<DesignTemplateCategory> iterator = templateCategoryList.iterator();
                                while (iterator.hasNext()) {
                                    DesignTemplateCategory designTemplateCategory = iterator.next();
                                    if (2 == designTemplateCategory.templateType) {
                                        iterator.remove();
                                    }
                                }
                            }

                            if (mContentEntryAdapter != null) {
                                // Page 1 replaces the adapter's categories; later pages append to
                                // them.
                                if (1 == mPageIndex) {
                                    mContentEntryAdapter.setCategoryList(templateCategoryList);
                                } else {
                                    mContentEntryAdapter.addCategoryList(templateCategoryList);
                                }
                            }

                            mPageIndex++;
                        }
                    }
                }

            }
        });
    }

    /**
     * Reads the tool list synchronously from ToolManager and replaces the adapter's function
     * entries.
     */
    private void loadFunctionEntries() {
        List<FunctionContent> functionContentList = ToolManager.getInstance().getToolList(getContext());
        if (mContentEntryAdapter != null && functionContentList != null) {
            mContentEntryAdapter.setFunctionList(functionContentList);
        }
    }

    /**
     * Switches the layout back first, then clears the text, which reloads history into the now
     * hidden panel. Focus is cleared last so a later tap on the box re-enters the history state.
     */
    public void cancelSearch() {
        setViewState(VIEW_STATE_NORMAL);
        KeyboardUtils.hideSoftInput(getActivity());
        mEtSearch.setText("");
        mEtSearch.clearFocus();
    }

    /**
     * Stays in the current layout; the text change alone reloads history.
     */
    public void clearSearchText() {
        mEtSearch.setText("");
    }

    public void showCreateDialog() {
        DesignSizeSelectionDialog.showSizeSelection(getChildFragmentManager(), 0);
    }

    public void openMine() {
        // requireActivity throws if the fragment is detached. The drawer only opens when the host
        // is MainActivityForPoster.
        FragmentActivity activity = requireActivity();
        if (activity instanceof MainActivityForPoster) {
            ((MainActivityForPoster) activity).openNavigationDrawer();
        }
    }

    //点击VIP
    public void openVipPage() {
        LoginNavigator.openVipPage(getContext(), "vippage_home_title_bar");
    }

    /**
     * Opens the VIP page with this entry's source tag, then hides the strip and turns the discount
     * off, the same as closing it.
     */
    public void onVipDiscountClick() {
        LoginNavigator.openVipPage(getActivity(), "vippage_home_discount_countdown_tip");
        hideVipDiscount();
    }

    public void onVipDiscountClose() {
        hideVipDiscount();
    }

    @Override
    public void onDestroyView() {
        if (mVipCountdownTimer != null) {
            mVipCountdownTimer.cancel();
            mVipCountdownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    //隐藏VIP倒计时
    public void hideVipDiscount() {
        if (mVipCountdownTimer != null) {
            mVipCountdownTimer.cancel();
            mVipCountdownTimer = null;
        }
        if (mLlayoutVipDiscount != null) {
            mLlayoutVipDiscount.setVisibility(View.GONE);
        }

        VipPromotionManager.getInstance().setDiscountEnabled(false);
    }

    //检测会员折扣
    public void loadVipCombo() {
        if (BaseApplication.getInstance().isAgreementRequired()) {
            return;
        }
        if (!VipPromotionManager.getInstance().isDiscountEnabled()) {
            return;
        }
        ApiManager.getInstance().listVipCombos(0, VipPromotionManager.getInstance().getDiscountState()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> baseListResponse) {
                if (null == baseListResponse) {
                    return;
                }

                if (baseListResponse.isSucceed()) {
                    List<VipComboContent> vipComboContentList = (null == baseListResponse.getResultList()) ? null : baseListResponse.getResultList().getList();
                    if (vipComboContentList == null || vipComboContentList.isEmpty()) {
                        return;
                    }
                    Boolean isVipComboShow = false;
                    for (VipComboContent vipComboContent : vipComboContentList) {
                        // Every combo with a non-empty discount while the discount state is 1 has
                        // its value saved, but only the first such combo drives the strip.
                        if (!TextUtils.isEmpty(vipComboContent.discount) && VipPromotionManager.getInstance().getDiscountState() == 1) {
                            VipPromotionManager.getInstance().saveDiscountValue(vipComboContent.discount);
                            //如果多个就取第一个即可
                            if (!isVipComboShow) {
                                // With no stored end time the default -1 makes the first tick's
                                // remaining time negative, so the strip is hidden right away.
                                long discountEndTimestamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
                                showVipDiscount(vipComboContent.discount, vipComboContent.price, discountEndTimestamp);
                                isVipComboShow = true;
                            }
                        }
                    }

                    // When no combo qualifies, the strip is hidden, and no timer is started.
                    if (!isVipComboShow) {
                        if (mLlayoutVipDiscount != null) {
                            mLlayoutVipDiscount.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(baseListResponse.getMsg())) {
                        ToastHelper.showToastTextApp(baseListResponse.getMsg());
                    }
                }
            }
        });
    }

    //设置VIP倒计时
    private void showVipDiscount(String vipDiscount, String newPrice, long endTimestamp) {
        if (mLlayoutVipDiscount != null) {
            mLlayoutVipDiscount.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(vipDiscount) && mTxtVipDiscountDesc != null) {
            if (!BaseApplication.getInstance().isAgreementRequired()) {
                // The discount string is parsed as a float, multiplied by 10 and truncated. For
                // example, "0.75" gives 7.5, shown as 7.
                int discountNumber = (int) (Float.parseFloat(vipDiscount) * 10);
                mTxtVipDiscountDesc.setText(String.format(getString(R.string.vip_time_limit_discount_format), discountNumber));
            } else {
                // With the agreement required, the format string resource is shown as is, with no
                // number inserted.
                mTxtVipDiscountDesc.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // Cancelling the previous timer keeps a single countdown running when this is called
        // again.
        if (mVipCountdownTimer != null) {
            mVipCountdownTimer.cancel();
            mVipCountdownTimer = null;
        }

        if (null == handler) {
            // new Handler() binds to the Looper of the thread calling this method, and all view
            // updates from the timer are posted through it.
            handler = new Handler();
        }
        mVipCountdownTimer = new Timer();
        // Fires immediately and then every 1000ms on the Timer's own thread. Only the
        // remaining-seconds arithmetic runs there, and the view work is posted to the handler.
        mVipCountdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long curTimestamp = System.currentTimeMillis();
                // Integer division truncates milliseconds. For example, 3725400ms left gives
                // 3725s, which shows as 01：02：05.
                final long leftCountdownSeconds = (endTimestamp - curTimestamp) / 1000;
                if (handler != null) {
                    handler.post(() -> {
                        // At zero or below, the timer stops itself and the strip is hidden. The
                        // discount flag is left as it is, unlike in hideVipDiscount.
                        if (leftCountdownSeconds <= 0) {
                            if (mVipCountdownTimer != null) {
                                mVipCountdownTimer.cancel();
                                mVipCountdownTimer = null;
                            }

                            if (mLlayoutVipDiscount != null) {
                                mLlayoutVipDiscount.setVisibility(View.GONE);
                            }
                        } else {
                            // Hours do not wrap at 24, so 100000s shows as 27：46：40.
                            long hour = leftCountdownSeconds / 3600;
                            long minute = leftCountdownSeconds / 60 % 60;
                            long seconds = leftCountdownSeconds % 60;
                            if (mTxtVipDiscountCountdown != null) {
                                // Each part is zero-padded to at least two digits, with a
                                // full-width colon between parts.
                                mTxtVipDiscountCountdown.setText(String.format("%s：%s：%s", (hour < 10 ? "0" + hour : "" + hour), (minute < 10 ? "0" + minute : "" + minute), (seconds < 10 ? "0" + seconds : "" + seconds)));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }
}
