/*
 * Runs the home screen: a banner and template-category feed with pull-to-refresh and paging, a
 * search box that switches between stored history and live keyword suggestions, a timed VIP
 * discount strip, and a one-time unlock popup once the list has scrolled far enough. loadData
 * starts onRefresh, which loads banners and page 1 of the categories, and then loadVipDiscount.
 * Search moves between two states that decide whether the history panel or the feed is visible.
 * The countdown timer and the handler are fields shared by the discount methods and onDestroyView,
 * which stops them.
 */
package com.elrebex.base.fragment;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.AICreatorActivity;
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
 * Acts as its own listener for clicks, refresh and load-more, text changes, IME actions, focus
 * changes and adapter content clicks, so every callback below runs on this one instance and shares
 * its fields.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
        OnLoadMoreListener, OnRefreshListener,
        TextWatcher, TextView.OnEditorActionListener,
        View.OnFocusChangeListener,HomeContentEntryAdapter.OnContentClickListener{
    /**
     * Normal state shows the refreshable feed; input state swaps it for the search history panel.
     */
    private static final int SEARCH_STATE_NORMAL = 0;
    private static final int SEARCH_STATE_INPUT = 1;

    //搜索编辑框
    private EditText searchEditText;
    //清除搜索文字图标
    private ImageView clearTextImage;
    //搜索记录布局
    private LinearLayout searchHistoryLayout;
    //搜索记录标题
    private TextView searchHistoryTitle;
    //搜索记录列表控件
    private RecyclerView searchHistoryRecycler;
    //分类按钮
    private ImageView classifyImage;
    //取消按钮
    private TextView cancelText;
    //vip限时折扣布局
    private LinearLayout vipDiscountLayout;
    //vip限时折扣描述文字
    private TextView vipDiscountDescText;
    //vip限时折扣倒计时文字
    private TextView vipDiscountCountdownText;
    //刷新控件
    private SmartRefreshLayout refreshLayout;
    //内容列表控件
    private RecyclerView contentRecycler;
    //空页面
    private EmptyPageView emptyPageView;

    //搜索记录适配器
    private SearchHistoryAdapter searchHistoryAdapter;
    //内容列表适配器
    private HomeContentEntryAdapter contentEntryAdapter;

    /**
     * Changed only through switchSearchState; searchTemplates reads it to drop late replies.
     */
    private int searchState = SEARCH_STATE_NORMAL;
    /**
     * Time of the last tap on the classify button, in epoch milliseconds, used by
     * openTemplateSearch to debounce.
     */
    private long lastClickTime;

    /**
     * Next category page to request; onRefresh resets it to 1 and each non-empty page advances it
     * by one.
     */
    private int pageIndex = 1;
    /**
     * Created lazily on the first countdown start, so it posts to the thread that first called
     * startVipDiscountCountdown.
     */
    private Handler handler = null;
    /**
     * At most one countdown runs at a time; every start, stop and expiry cancels the old timer and
     * clears this field.
     */
    private Timer countdownTimer = null;
    /**
     * Running total of vertical scroll in pixels; upward scrolls pass negative dy and lower it.
     */
    private int scrollDistance = 0;
    /**
     * Set once the unlock popup has been shown and never reset, so the popup appears at most once
     * per fragment instance.
     */
    private boolean popupShown = false;

    /**
     * Returns early when the state is unchanged, so repeated focus events don't redo the
     * visibility toggles.
     */
    private void switchSearchState(int searchState) {
        if (this.searchState == searchState) {
            return;
        }

        this.searchState = searchState;
        if (SEARCH_STATE_NORMAL == searchState) {
            searchHistoryLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            classifyImage.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            if (View.VISIBLE != emptyPageView.getVisibility()) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (SEARCH_STATE_INPUT == searchState) {
            // Input state hides the feed and classify button and shows the history panel and the
            // cancel text.
            searchHistoryLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            classifyImage.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索历史
     */
    private void showSearchHistory() {
        // The title is shown here because searchTemplates hides it while suggestions fill the same
        // list.
        searchHistoryTitle.setVisibility(View.VISIBLE);
        // Reads every stored history row, newest first, through LitePal, so a keyword saved again
        // moves to the top.
        List<TemplateSearchHistoryModel> searchHistoryModels = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (searchHistoryAdapter != null && searchHistoryModels != null) {
            searchHistoryAdapter.setData(searchHistoryModels);
        }
    }

    private void loadBanners() {
        // Only the subscriber callbacks below update the UI; the request itself returns
        // immediately.
        ApiManager.getInstance().listBanners().subscribe(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
            @Override
            public void onResponse(BaseListResponse<BannerContent> response) {
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }

                // Banners are rebuilt into a new list, so the adapter receives only the entries
                // that pass the filter.
                List<BannerContent> bannerList = response.getResultList().getList();
                if (contentEntryAdapter != null && bannerList != null) {
                    List<BannerContent> showBannerList = new ArrayList<>();
                    for (BannerContent bannerContent : bannerList) {
                        //功能轮播位按配置过滤
                        if (4 == bannerContent.type) {
                            // Function banners are kept by config: types 17, 18 and 20 need AI
                            // enabled, 19 needs AI and AI writing, and any other function type is
                            // always kept.
                            int functionType = bannerContent.content.get("functionType").getAsInt();
                            if (20 == functionType) {
                                if (AppConfigManager.getInstance().isAiEnabled()) {
                                    showBannerList.add(bannerContent);
                                }
                            } else if (18 == functionType) {
                                if (AppConfigManager.getInstance().isAiEnabled()) {
                                    showBannerList.add(bannerContent);
                                }
                            } else if (19 == functionType) {
                                if (AppConfigManager.getInstance().isAiEnabled() && AppConfigManager.getInstance().isAiWritingEnabled()) {
                                    showBannerList.add(bannerContent);
                                }
                            } else if (17 == functionType) {
                                if (AppConfigManager.getInstance().isAiEnabled()) {
                                    showBannerList.add(bannerContent);
                                }
                            } else {
                                showBannerList.add(bannerContent);
                            }
                        } else {
                            // Banners of any type other than 4 are passed through unfiltered.
                            showBannerList.add(bannerContent);
                        }
                    }

                    contentEntryAdapter.setBannerList(showBannerList);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Both banner and category requests call finishRefresh, so the refresh spinner
                // stops when the first of them ends.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Requests one page of 20 categories at the current pageIndex; used both by pull-to-refresh
     * (page 1) and load-more.
     */
    private void loadTemplateCategories() {
        // The first-day flag is passed to the server as part of the category query.
        boolean isBelongingUser = BaseApplication.getInstance().isWithinFirstDay();
        ApiManager.getInstance().listDesignTemplateCategories(pageIndex, 20, isBelongingUser).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }

                List<DesignTemplateCategory> categories = response.getResultList().getList();
                // An empty or null page leaves pageIndex unchanged, so the next load-more asks for
                // the same page again.
                if (categories != null && !categories.isEmpty()) {
                    //未开启时移除模板类型为2的分类
                    if (!AppConfigManager.getInstance().isH5Enabled()) {
                        // Removal uses the iterator because removing from the list inside a
                        // for-each loop would throw ConcurrentModificationException.
                        Iterator<DesignTemplateCategory> iterator = categories.iterator();
                        while (iterator.hasNext()) {
                            DesignTemplateCategory item = iterator.next();
                            if (2 == item.templateType) {
                                iterator.remove();
                            }
                        }
                    }

                    if (contentEntryAdapter != null) {
                        // Page 1 replaces the adapter's categories; later pages append to them.
                        if (1 == pageIndex) {
                            contentEntryAdapter.setCategoryList(categories);
                        } else {
                            contentEntryAdapter.addCategoryList(categories);
                        }
                    }
                    // Advances even when the filter above removed every item, because the server
                    // page itself was not empty.
                    pageIndex++;
                }
            }

            @Override
            public void onCompleted() {
                // Completion shows the list and hides the empty page whatever onResponse decided,
                // and stops both refresh and load-more indicators.
                super.onCompleted();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                contentRecycler.setVisibility(View.VISIBLE);
                emptyPageView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the list is hidden and the empty page switches to its error look; its
                // action button retries through onRefresh.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                contentRecycler.setVisibility(View.GONE);
                emptyPageView.setVisibility(View.VISIBLE);
                emptyPageView.setIsError(true);
            }
        });
    }

    /**
     * Fetches keyword suggestions for the current text; called on every non-empty text change.
     */
    private void searchTemplates(String keyWord) {
        ApiManager.getInstance().searchTemplateKeywords(keyWord).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }
                // Drops replies that arrive after the user left input mode or changed the text,
                // e.g. a reply for "ca" arriving once the box reads "cat" is ignored.
                if (SEARCH_STATE_INPUT != searchState || !TextUtils.equals(keyWord, searchEditText.getText().toString())) {
                    return;
                }

                searchHistoryLayout.setVisibility(View.VISIBLE);
                // Suggestions reuse the history list, so the history title is hidden while they
                // are shown.
                searchHistoryTitle.setVisibility(View.GONE);

                List<DesignTemplateSearchInfo> searchInfoList = response.getResultList().getList();
                if (searchHistoryAdapter != null) {
                    searchHistoryAdapter.setData(searchInfoList);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Records a keyword with the current time as its search time.
     */
    private void saveSearchHistory(String keyWord) {
        TemplateSearchHistoryModel searchHistoryModel = new TemplateSearchHistoryModel();
        searchHistoryModel.setKeyWord(keyWord);
        searchHistoryModel.setSearchTime(System.currentTimeMillis());
        // LitePal saveOrUpdate with the keyword condition updates an existing row for the same
        // keyword instead of inserting a duplicate, refreshing its time so it sorts first.
        searchHistoryModel.saveOrUpdate("keyWord=?", keyWord);
    }

    /**
     * Turning the discount off in VipPromotionManager makes later loadVipDiscount calls return
     * before any request, so a hidden strip stays hidden.
     */
    public void hideVipDiscount() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.GONE);
        }

        VipPromotionManager.getInstance().setDiscountEnabled(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more reuses the category loader with the pageIndex left by the previous successful
        // page.
        loadTemplateCategories();
    }

    /**
     * Returns to the feed, hides the keyboard, empties the box and drops focus; clearing the text
     * also fires afterTextChanged, which reloads history.
     */
    public void cancelSearch() {
        switchSearchState(SEARCH_STATE_NORMAL);
        KeyboardUtils.hideSoftInput(getActivity());
        searchEditText.setText("");
        searchEditText.clearFocus();
    }

    /**
     * Ignores a tap that comes within 1000 ms of the previous one; lastClickTime is updated even
     * for ignored taps, so taps at 0, 800 and 1700 ms open the screen only once.
     */
    public void openTemplateSearch() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (diff < 1000) {
            return;
        }
        TemplateSearchActivity.launch(getContext());
    }

    public void clearSearchText() {
        searchEditText.setText("");
    }

    public void showDesignSizeDialog() {
        // The 0 is passed to the size dialog as its initial argument.
        DesignSizeSelectionDialog.showSizeSelection(getChildFragmentManager(), 0);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity());
    }

    public void onVipDiscountClick() {
        // Opening the VIP page also dismisses the discount strip for good through hideVipDiscount.
        LoginNavigator.openVipPage(getActivity(), "vippage_home_discount_countdown_tip");
        hideVipDiscount();
    }

    public void onVipDiscountCloseClick() {
        hideVipDiscount();
    }

    /**
     * Shows the discount strip and ticks a countdown once per second until endTime, given in epoch
     * milliseconds.
     */
    private void startVipDiscountCountdown(String discount, String orgPrice, final long endTime) {
        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discount) && vipDiscountDescText != null) {
            if (!BaseApplication.getInstance().isAgreementRequired()) {
                // The discount string is multiplied by ten and truncated, e.g. "8.5" becomes 85,
                // before it is formatted into the text; a non-numeric string makes parseFloat
                // throw.
                int disPercent = (int) (Float.parseFloat(discount) * 10);
                vipDiscountDescText.setText(String.format(getString(R.string.vip_time_limit_discount_format), disPercent));
            } else {
                // When the agreement is required the format resource is shown as is, without a
                // number.
                vipDiscountDescText.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // 停掉计时
        if (countdownTimer != null) {
            // Any running timer is cancelled first, so calling this again restarts rather than
            // doubles the ticks.
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (handler == null) {
            handler = new Handler();
        }
        // 开始计时
        countdownTimer = new Timer();
        // The first tick runs at once (delay 0), then every 1000 ms on the Timer's background
        // thread.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Remaining time is recomputed from the clock on every tick, so delayed ticks
                // don't make the display drift.
                final long remainSeconds = (endTime - System.currentTimeMillis()) / 1000;
                if (handler != null) {
                    // Views may only be touched on the handler's thread, so the update is posted
                    // instead of run here.
                    handler.post(() -> updateCountdown(remainSeconds));
                }
            }

            private void updateCountdown(long remainSeconds) {
                // At or below zero the timer stops and the strip hides; an endTime of -1, the
                // stored default, hides it on the first tick.
                if (remainSeconds <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if (vipDiscountLayout != null) {
                        vipDiscountLayout.setVisibility(View.GONE);
                    }
                } else {
                    //总秒计算为 时、分、秒
                    long hour = remainSeconds / (60 * 60);
                    // E.g. 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01：02：05;
                    // hours above 99 print more than two digits.
                    long minute = remainSeconds / 60 % 60;
                    long second = remainSeconds % 60;
                    // Each part is padded with a leading zero below 10, joined with full-width
                    // colons.
                    if (vipDiscountCountdownText != null) {
                        //显示格式为xx:xx:xx
                        vipDiscountCountdownText.setText(String.format("%s：%s：%s",
                                hour < 10 ? "0" + hour : "" + hour,
                                minute < 10 ? "0" + minute : "" + minute,
                                second < 10 ? "0" + second : "" + second
                        ));
                    }
                }
            }
        }, 0, 1000);
    }

    //加载VIP限时折扣信息
    public void loadVipDiscount() {
        // No discount request is made while the agreement is required or the promotion is off.
        if (BaseApplication.getInstance().isAgreementRequired()) {
            return;
        }

        //促销未开启时不加载
        if (!VipPromotionManager.getInstance().isDiscountEnabled()) {
            return;
        }

        // The manager's discount state is sent with the request, and read again below to decide
        // whether discounts are cached.
        ApiManager.getInstance().listVipCombos(0, VipPromotionManager.getInstance().getDiscountState()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>(){
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (null == response) {
                    return;
                }

                if (!response.isSucceed()) {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                    return;
                }

                if (null == response.getResultList()) {
                    return;
                }

                // Null or empty combo lists end the call without hiding a strip that is already
                // showing.
                List<VipComboContent> comboList = response.getResultList().getList();
                if (comboList == null || comboList.isEmpty()) {
                    return;
                }

                // Tracks whether a combo with a discount has already started the countdown, so
                // only the first one does.
                Boolean eventStarted = false;

                for (VipComboContent comboContent : comboList) {
                    //缓存每个套餐的优惠折扣
                    if(!TextUtils.isEmpty(comboContent.discount)){
                        // Discounts are cached and the countdown started only when the discount
                        // state is 1; saveDiscountValue runs for every discounted combo.
                        if (VipPromotionManager.getInstance().getDiscountState() == 1) {
                            VipPromotionManager.getInstance().saveDiscountValue(comboContent.discount);
                            if (!eventStarted) {
                                //第一次获取到折扣，就启动计时器
                                long endTime = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
                                // The end time comes from the stored preference, not from the
                                // response, defaulting to -1 when none is saved.
                                startVipDiscountCountdown(comboContent.discount, comboContent.price, endTime);
                                //标记已经启动了
                                eventStarted = true;
                            }
                        }
                    }
                }

                // If no combo started a countdown the strip is hidden.
                if(!eventStarted && vipDiscountLayout != null){
                    vipDiscountLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void onCategoryClick(DesignTemplateCategory designTemplateCategory) {
        // A category with templateType 1 gets filter type 0, any other type gets 1, with its
        // searchName as the keyword.
        if (designTemplateCategory == null) {
            return;
        }

        int filterType = 1 == designTemplateCategory.templateType ? 0 : 1;
        TemplateSearchActivity.launchWithOptions(getContext(), designTemplateCategory.searchName,
                1, 1, filterType, false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole text from the box rather than the Editable argument.
        String searchTemplate = searchEditText.getText().toString();
        if (TextUtils.isEmpty(searchTemplate)) {
            clearTextImage.setVisibility(View.GONE);
            // Empty text shows history again and hides the clear icon.
            showSearchHistory();
        } else {
            clearTextImage.setVisibility(View.VISIBLE);
            // Every non-empty change sends a suggestion request; searchTemplates discards replies
            // that no longer match the text.
            searchTemplates(searchTemplate);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Banners and page 1 of the categories load in parallel; either completion stops the
        // refresh spinner.
        loadBanners();

        if (contentEntryAdapter != null) {
            // Categories are cleared before the reset to page 1 so stale pages don't stay visible
            // while the request runs.
            contentEntryAdapter.clearCategories();
        }

        // 下拉刷新是直接刷新第一页
        pageIndex = 1;
        // Pull-to-refresh always reloads from page 1.
        loadTemplateCategories();
    }

    @Override
    public void loadData() {
        super.loadData();

        // Initial load goes through onRefresh so it follows the same page reset as a
        // pull-to-refresh.
        onRefresh(refreshLayout);
        loadVipDiscount();
    }

    @Override
    public void initView() {
        super.initView();
        // All views come from rootView, so this must run before any method that touches these
        // fields.
        searchEditText = rootView.findViewById(R.id.et_search);
        clearTextImage = rootView.findViewById(R.id.imgv_clear_text);
        searchHistoryLayout = rootView.findViewById(R.id.llayout_search_history);
        searchHistoryTitle = rootView.findViewById(R.id.txt_search_history_title);
        searchHistoryRecycler = rootView.findViewById(R.id.recyv_search_history_content);
        classifyImage = rootView.findViewById(R.id.imgv_classify);
        cancelText = rootView.findViewById(R.id.txt_cancel);
        vipDiscountLayout = rootView.findViewById(R.id.llayout_vip_discount);
        vipDiscountDescText = rootView.findViewById(R.id.txt_vip_discount_desc);
        vipDiscountCountdownText = rootView.findViewById(R.id.txt_vip_discount_countdown);
        refreshLayout = rootView.findViewById(R.id.srlayout_content_refresh);
        contentRecycler = rootView.findViewById(R.id.recyv_content_entry);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);

        // These views route their clicks to onClick, which dispatches by view id.
        clearTextImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        classifyImage.setOnClickListener(this);
        vipDiscountLayout.setOnClickListener(this);
        searchHistoryLayout.setOnClickListener(this);
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        // 创建设计按钮
        rootView.findViewById(R.id.imgv_create_design).setOnClickListener(this);

        // 配置了搜索提示文字时显示
        String searchTitle = AppConfigManager.getInstance().getSearchKeyword();
        // The hint set here is also what onEditorAction searches for when the box is empty.
        if (!TextUtils.isEmpty(searchTitle)) {
            searchEditText.setHint(searchTitle);
        }

        // The three listeners drive the search flow: text changes fetch history or suggestions,
        // IME search launches, focus enters input state.
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnFocusChangeListener(this);

        // The same adapter shows both history rows and keyword suggestions; clicks on either go
        // through the handler below.
        searchHistoryAdapter = new SearchHistoryAdapter();
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String event, View view, Object data, int position) {
                if (TextUtils.equals("click", event)) {
                    // The position is read from the holder at click time rather than from the
                    // position argument, so it reflects the adapter's current data.
                    int clickPosition = holder.getAdapterPosition();
                    SearchHistoryItem searchHistoryItem = searchHistoryAdapter.getItem(clickPosition);
                    if (null == searchHistoryItem) {
                        return;
                    }

                    // The clicked text is saved as history whether it came from history or from a
                    // suggestion.
                    String historyTxt = searchHistoryItem.getHistory();
                    // 更新记录时间
                    saveSearchHistory(historyTxt);
                    // 切换状态
                    switchSearchState(SEARCH_STATE_NORMAL);
                    // Focus is cleared after the state switch; gaining focus again moves back to
                    // input state.
                    searchEditText.clearFocus();
                    // 搜索模板
                    TemplateSearchActivity.launchWithKeyword(getContext(),
                            historyTxt, 2, 1);
                }
            }
        });
        // History is shown as a plain vertical list.
        searchHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        searchHistoryRecycler.setAdapter(searchHistoryAdapter);

        // Both refresh directions are handled by this fragment's onRefresh and onLoadMore.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Banners, categories and clicks on them all pass through this adapter.
        contentEntryAdapter = new HomeContentEntryAdapter();

        // Section titles are hidden while the app reports it is being examined.
        boolean showTitle = !AppConfigManager.getInstance().isExamining();
        contentEntryAdapter.setShowTitle(showTitle);
        contentEntryAdapter.setOnContentClickListener(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contentRecycler.setLayoutManager(linearLayoutManager);
        contentRecycler.setAdapter(contentEntryAdapter);
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Distance is summed from dy values, not read from the layout manager, so it is
                // the net scroll since the view was created.
                scrollDistance += dy;
                // The trigger distance is twice the screen height minus the navigation bar and 51
                // dp, e.g. (2000 - 100 - 153) * 2 = 3494 px at a density of 3.
                int limitDis = (DensityUtil.getScreenHeight(getContext()) - DensityUtil.getNavigationBarHeight(getContext()) - DensityUtil.dp2px(51)) * 2;
                // The popup needs the distance reached, the prompt enabled in config, no earlier
                // popup and a non-VIP user.
                if (scrollDistance >= limitDis && AppConfigManager.getInstance().isVipUnlockPromptEnabled() && !popupShown && !UserCache.getInstance().isVip()) {
                    if(rootView != null){
                        // Set before showing so later scroll events can't open a second popup.
                        popupShown = true;
                        PopupWindow mPop = new UnlockPromptPopup(getContext());
                        // The popup sits 62 dp above the bottom, raised by the navigation bar
                        // height when there is one.
                        int y = DensityUtil.dp2px(62);
                        int bottomNavHeight = DensityUtil.getNavigationBarHeight(getContext());
                        if (bottomNavHeight > 0) {
                            y += bottomNavHeight;
                        }
                        mPop.showAtLocation(rootView, Gravity.BOTTOM, 0, y);
                    }
                }
            }
        });

        // The empty page's button retries the whole refresh, banners and categories.
        emptyPageView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(refreshLayout);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and drops queued tick updates so nothing touches views after they are
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onContentClick(DesignTemplateContent designTemplateContent) {
        // Fetches the full template before previewing, because the clicked item carries only its
        // id and type.
        if (designTemplateContent == null) {
            return;
        }
        //从服务器端获取模板内容
        ResponseSubscriber<BaseResponse<DesignTemplateContent>> selectCategoryCallback = new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Any error shows the generic unknown-error toast.
                ToastHelper.showToastResId(R.string.unknown_error);
            }

            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                if (null == response) {
                    return;
                }

                if (!response.isSucceed()) {
                    ToastHelper.showToastTextApp(response.getMsg());
                    return;
                }
                // A result of type 1 opens the preview in flexible mode.
                boolean isFlexible = (1 == response.getResult().type) ? true : false;
                DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), response.getResult(), 0, 0, true, isFlexible, null);
            }
        };

        // Design types 1 and 2 use the template endpoint, 3 the detail endpoint; any other type
        // makes no request and nothing opens.
        if (1 == designTemplateContent.getDesignType() ||
                2 == designTemplateContent.getDesignType()) {
            ApiManager.getInstance().getDesignTemplate(designTemplateContent.templateId).subscribe(selectCategoryCallback);
        } else if (3 == designTemplateContent.getDesignType()) {
            ApiManager.getInstance().getDesignTemplateDetail(designTemplateContent.templateId).subscribe(selectCategoryCallback);
        }

    }

    @Override
    public void onFunctionClick(FunctionContent functionContent) {
        if (functionContent == null) {
            return;
        }

        // Function entries are opened by their type through ToolManager.
        ToolManager.getInstance().openTool(getActivity(), functionContent.type);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in initView; a tap on the history panel only
        // hides the keyboard.
        int id = v.getId();
        if (R.id.imgv_clear_text == id) {
            clearSearchText();
        } else if (R.id.txt_cancel == id) {
            cancelSearch();
        } else if (R.id.imgv_classify == id) {
            openTemplateSearch();
        } else if (R.id.llayout_vip_discount == id) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == id) {
            onVipDiscountCloseClick();
        } else if (R.id.llayout_search_history == id) {
            hideKeyboard();
        } else if(R.id.imgv_create_design == id){
            showDesignSizeDialog();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled; others return false so the system processes them.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String searchTxt = searchEditText.getText().toString();
            if (TextUtils.isEmpty(searchTxt)) {
                // With an empty box, the hint text is used as the search keyword.
                searchTxt = searchEditText.getHint().toString();
            }

            // Returns false when both the text and the hint are empty, leaving the action
            // unhandled.
            if (TextUtils.isEmpty(searchTxt)) {
                return false;
            }

            // 隐藏输入法
            KeyboardUtils.hideSoftInput(v);
            // 清空输入框内容
            searchEditText.setText("");
            // 搜索模板
            TemplateSearchActivity.launchWithKeyword(getContext(),
                    searchTxt, 2, 1);
            // Clearing the box before launch also fires afterTextChanged, which reloads history.
            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus enters input state; losing focus keeps it, and cancelSearch or a
        // history click returns to normal.
        if (v == searchEditText) {
            if (hasFocus) {
                switchSearchState(SEARCH_STATE_INPUT);
                showSearchHistory();
            }
        }
    }

    @Override
    public void onBannerClick(BannerContent bannerContent) {
        if (bannerContent == null) {
            return;
        }

        //跳转网页
        if (1 == bannerContent.type) {
            // Type 1 opens its url in the web view with the banner name as title, and does nothing
            // if the url is empty.
            String url = bannerContent.content.get("url").getAsString();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WebViewActivity.start(getContext(), bannerContent.name, url);
        }
        //跳转模板搜索页
        else if (2 == bannerContent.type) {
            // Type 2 reads materialType and tagGroupId; templateType defaults to 1 when absent.
            int searchType = bannerContent.content.get("materialType").getAsInt();
            int templateType = bannerContent.content.has("templateType") ?
                    bannerContent.content.get("templateType").getAsInt() : 1;
            String tagGroupId = bannerContent.content.get("tagGroupId").getAsString();
            // Only materialType 1 opens the template search; any other value does nothing.
            if (1 == searchType) {
                int filterType = 1 == templateType ? 0 : 1;
                TemplateSearchActivity.launchWithOptions(getContext(),
                        tagGroupId, 1, 1, filterType, false);
            }
        }
        // 功能跳转
        else if (4 == bannerContent.type) {
            // Type 4 dispatches by functionType; 17 and any other unlisted type go to ToolManager.
            int functionType = bannerContent.content.get("functionType").getAsInt();
            if (20 == functionType) {
                AICreatorActivity.start(getActivity(), 0);
            } else if (18 == functionType) {
                // The height is computed in integer pixels, multiplying before dividing to keep
                // precision: with a 1080 px width and density 3, (1080 - 96) * 1125 / 1029 = 1075,
                // plus 63 gives 1138.
                int height = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(32)) * 1125 / 1029 + DensityUtil.dp2px(21);
                AICreatorActivity.start(getActivity(), height);
            } else if (19 == functionType) {
                // Two stacked heights plus 42 dp: on the same 1080 px screen, 1075 * 2 + 126 gives
                // 2276.
                int height = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(32)) * 1125 / 1029 * 2 + DensityUtil.dp2px(42);
                AICreatorActivity.start(getActivity(), height);
            } else {
                // Other function types are handed to ToolManager with the type from the banner.
                ToolManager.getInstance().openTool(getActivity(), functionType);
            }
        }
    }
}
