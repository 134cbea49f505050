/*
 * Drives a home screen with a paged list of template categories under a banner strip, a search bar
 * with suggestions and history, and a VIP discount countdown strip. Loading starts in loadData,
 * which calls onRefresh and loadVipDiscount. onRefresh fetches banners and resets page to 1 before
 * loadTemplateCategories, and each successful non-empty page advances page so onLoadMore fetches
 * the next one. Scrolling adds up scrollOffset, which decides whether the search bar is collapsed
 * behind the logo or expanded, and past a larger offset shows a one-time VIP prompt. viewState
 * switches between the content list (0) and the search panel (1), while the animating flag keeps
 * collapse and expand from overlapping.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.CompleteCallback;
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
import com.elrebex.base.ui.popupWindow.UnlockPromptPopup2;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastHelper;
import com.google.gson.JsonObject;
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
 * 主页
 */
public class HomeFragmentForZuotu extends BaseFragment implements OnLoadMoreListener, OnRefreshListener
        , TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener
        , HomeContentEntryAdapter.OnContentClickListener {
    private ImageView searchIcon;
    private TextView titleText;
    private ConstraintLayout searchWrapper;
    private EditText searchEdit;
    private ImageView clearTextIcon;
    private ImageView vipIcon;
    private LinearLayout searchHistoryLayout;
    private TextView searchHistoryTitle;
    private RecyclerView searchHistoryRecycler;
    private TextView cancelText;
    private LinearLayout vipDiscountLayout;
    private TextView vipDiscountDesc;
    private TextView vipDiscountCountdown;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView contentRecycler;
    private EmptyPageView emptyPage;

    private SearchHistoryAdapter searchHistoryAdapter;
    private HomeContentEntryAdapter contentEntryAdapter;

    /**
     * 0 shows the content list with the VIP icon, 1 shows the search panel with the cancel text;
     * setViewState is the only writer and ignores calls that repeat the current value.
     */
    private int viewState = 0;
    /**
     * Next category page to request, 1-based; reset to 1 by onRefresh and advanced only after a
     * response with at least one category, so an empty or failed page is requested again on the
     * next load-more.
     */
    private int page = 1;

    /**
     * @brief VIP解锁弹窗是否已显示过
     */
    private boolean vipDialogShown = false;

    /**
     * Created lazily by the first startVipCountdown and kept until the view is destroyed; Timer
     * ticks run on the timer's own thread, so view updates are posted through this handler.
     */
    private Handler handler = null;
    /**
     * At most one countdown runs: startVipCountdown cancels any existing timer before scheduling,
     * and hideVipDiscount, the expiry tick and onDestroyView cancel and clear it.
     */
    private Timer countdownTimer = null;

    /**
     * Running sum of vertical scroll deltas from onScrolled, in pixels; compared with the banner
     * plus category header height to choose collapsed or expanded search bar, and with about two
     * screens of height to trigger the VIP prompt.
     */
    private int scrollOffset = 0;

    /**
     * Shared by collapseSearchBar and expandSearchBar; set when an animation starts and cleared
     * when it ends or is cancelled, so neither starts while the other is running.
     */
    private boolean animating = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_for_zuotu;
    }

    @Override
    public void initView() {
        super.initView();

        searchIcon = rootView.findViewById(R.id.imgv_search);
        titleText = rootView.findViewById(R.id.txt_title);
        searchWrapper = rootView.findViewById(R.id.clayout_search_wrapper);
        searchEdit = rootView.findViewById(R.id.et_search);
        clearTextIcon = rootView.findViewById(R.id.imgv_clear_text);
        vipIcon = rootView.findViewById(R.id.imgv_vip);
        searchHistoryLayout = rootView.findViewById(R.id.llayout_search_history);
        searchHistoryTitle = rootView.findViewById(R.id.txt_search_history_title);
        searchHistoryRecycler = rootView.findViewById(R.id.recyv_search_history_content);
        cancelText = rootView.findViewById(R.id.txt_cancel);
        vipDiscountLayout = rootView.findViewById(R.id.llayout_vip_discount);
        vipDiscountDesc = rootView.findViewById(R.id.txt_vip_discount_desc);
        vipDiscountCountdown = rootView.findViewById(R.id.txt_vip_discount_countdown);

        refreshLayout = rootView.findViewById(R.id.srlayout_content_refresh);
        contentRecycler = rootView.findViewById(R.id.recyv_content_entry);
        emptyPage = rootView.findViewById(R.id.customv_empty_page);

        // 事件处理
        rootView.findViewById(R.id.imgv_create_design).setOnClickListener(this);
        // Every clickable view shares this fragment as listener; onClick dispatches by view id.
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        clearTextIcon.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        vipDiscountLayout.setOnClickListener(this);
        searchHistoryLayout.setOnClickListener(this);

        // 搜索框
        String searchText = AppConfigManager.getInstance().getSearchKeyword();
        // A configured keyword becomes the hint, which onEditorAction searches for when the box is
        // left empty.
        if (!TextUtils.isEmpty(searchText)){
            searchEdit.setHint(searchText);
        }
        // Typing drives suggestions and history, the IME search key launches a search, and gaining
        // focus opens the search panel.
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnFocusChangeListener(this);

        searchHistoryAdapter = new SearchHistoryAdapter();
        // Items may be history entries or server suggestions; either way a tap records the
        // keyword, returns to the content state and opens the search screen.
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String eventType, View view, Object data, int boundPosition) {
                if (TextUtils.equals("click", eventType)) {
                    // 点击标签
                    int position = holder.getAdapterPosition();
                    SearchHistoryItem searchHistoryItem = searchHistoryAdapter.getItem(position);
                    // A null item ends the tap without saving or navigating.
                    if (searchHistoryItem == null) {
                        return;
                    }

                    String keyword = searchHistoryItem.getHistory();

                    // 保存此次搜索记录
                    saveSearchHistory(keyword);

                    // The content state is restored before focus is cleared; losing focus does not
                    // change the state by itself, since onFocusChange reacts only to gaining it.
                    setViewState(0);
                    searchEdit.clearFocus();

                    // 搜索历史记录
                    TemplateSearchActivity.launchWithKeyword(getContext(), keyword, 2, 1);
                }
            }
        });
        searchHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        searchHistoryRecycler.setAdapter(searchHistoryAdapter);

        // 内容
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        contentEntryAdapter = new HomeContentEntryAdapter();
        // 审核模式下不显示分类名称
        contentEntryAdapter.setShowTitle(!AppConfigManager.getInstance().isExamining());
        // 16dp between items and 16dp left and right padding, none at top or bottom.
        contentEntryAdapter.setItemSpacing(DensityUtil.dp2px(16.0f));
        contentEntryAdapter.setContentPadding(DensityUtil.dp2px(16.0f), 0, DensityUtil.dp2px(16.0f), 0);
        contentEntryAdapter.setLayoutType(HomeContentEntryAdapter.LAYOUT_TYPE_DEFAULT);
        contentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.setAdapter(contentEntryAdapter);
        contentRecycler.scrollToPosition(2);
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when scrolling toward later items, so scrollOffset grows as the
                // list moves down.
                scrollOffset += dy;
                // Below this offset the search box is collapsed and the logo shown; at or past it
                // the logo is hidden and the box expanded. Both branches run on every scroll
                // frame, and the visibility and animating checks inside collapse and expand make
                // repeats do nothing.
                int collapseThreshold = contentEntryAdapter.getBannerHeight() + contentEntryAdapter.getCategoryHeight();
                if (scrollOffset < collapseThreshold) {
                    collapseSearchBar(new CompleteCallback() {
                        @Override
                        public void onComplete() {
                            // 折叠动画结束之后显示logo
                            searchIcon.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // 展开动画开始之前将logo隐藏
                    searchIcon.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    expandSearchBar(null);
                }


                // About two screens of usable height: screen minus status bar minus a 51dp bar,
                // doubled. For example a 2000px screen, an 80px status bar and 153px for 51dp give
                // (2000 - 80 - 153) * 2 = 3534px before the prompt appears.
                int autoShowOffset = (DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext()) - DensityUtil.dp2px(51.0f)) * 2;
                // showVipPopup guards itself, so firing on every later frame still shows the
                // prompt at most once per fragment instance.
                if (scrollOffset > autoShowOffset) {
                    // 显示VIP解锁弹窗
                    showVipPopup();
                }
            }
        });

        // Retry from the error page reruns a full refresh, banners included.
        emptyPage.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(refreshLayout);
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // Refresh loads banners and the first category page; the discount strip loads on its own
        // request.
        onRefresh(refreshLayout);

        // 加载VIP限时优惠
        loadVipDiscount();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Banners are refetched on every refresh, including pull-to-refresh and the empty-page
        // retry.
        loadBanners();

        // 刷新数据清除列表
        if (contentEntryAdapter != null) {
            // Existing categories are cleared at once, so the list stays empty until page 1
            // arrives; with page reset to 1, that response replaces rather than appends.
            contentEntryAdapter.clearCategories();
        }
        page = 1;
        loadTemplateCategories();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // No reset here: continues from page as left by the last successful load.
        loadTemplateCategories();
    }

    /**
     * 加载VIP限时优惠
     */
    public void loadVipDiscount() {
        // Nothing is requested while the agreement is pending or the discount is disabled, and the
        // strip keeps whatever visibility it already had.
        if (BaseApplication.getInstance().isAgreementRequired()) {
            return;
        }

        // VIP限时优惠未开启
        if (!VipPromotionManager.getInstance().isDiscountEnabled()) {
            return;
        }

        // The current discount state is sent with the request and checked again for each combo
        // below.
        ApiManager.getInstance().listVipCombos(0, VipPromotionManager.getInstance().getDiscountState()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (null == response) {
                    return;
                }

                if (response.isSucceed()) {
                    // A missing result wrapper or an empty list returns without touching the
                    // strip.
                    List<VipComboContent> vipComboList = (null == response.getResultList()) ? null : response.getResultList().getList();
                    if (null == vipComboList || vipComboList.isEmpty()) {
                        return;
                    }

                    // Records whether a qualifying combo has already started the countdown.
                    Boolean isUiShowed = false;
                    // A combo qualifies when it has a discount and the state is 1. Every
                    // qualifying combo saves its discount, so the last one's value is what stays
                    // saved, while only the first drives the countdown.
                    for (VipComboContent vipComboContent : vipComboList) {
                        // 只用第一个VIP自动折扣数据显示倒计时
                        if (!TextUtils.isEmpty(vipComboContent.discount) && VipPromotionManager.getInstance().getDiscountState() == 1) {
                            // 更新VIP自动折扣
                            VipPromotionManager.getInstance().saveDiscountValue(vipComboContent.discount);
                            if (!isUiShowed) {
                                isUiShowed = true;
                                // The end time comes from preferences and defaults to -1 when
                                // unset; then the first tick computes a negative remainder and
                                // hides the strip at once.
                                long endTimestamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
                                startVipCountdown(vipComboContent.discount, vipComboContent.price, endTimestamp);
                            }
                        }
                    }

                    // Without a qualifying combo the strip is hidden.
                    if (!isUiShowed) {
                        if (vipDiscountLayout != null) {
                            vipDiscountLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A failure with a message shows it as a toast; one without a message is
                    // silent.
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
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
     * 加载模板分类
     */
    private void loadTemplateCategories() {
        // Within the user's first day the request asks for free templates; 20 categories per page.
        boolean freeTemplate = BaseApplication.getInstance().isWithinFirstDay();
        ApiManager.getInstance().listDesignTemplateCategories(page, 20,
                        freeTemplate)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                        // Only a successful response with a result and a non-empty list changes
                        // the list or page; otherwise page stays and the same page is asked for
                        // next time.
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<DesignTemplateCategory> categories = response.getResultList().getList();
                            if (categories == null || categories.isEmpty()) {
                                return;
                            }
                            // 如果没有开启 H5 功能 则不显示 H5 模板
                            if (!AppConfigManager.getInstance().isH5Enabled()) {
                                // With H5 disabled, categories of template type 2 are dropped
                                // after the fetch, so a page can end up with fewer than 20
                                // entries, or none, and still advance page.
                                Iterator<DesignTemplateCategory> iterator = categories.iterator();
                                while (iterator.hasNext()) {
                                    if (2 == iterator.next().templateType) {
                                        iterator.remove();
                                    }
                                }
                            }

                            if (contentEntryAdapter != null) {
                                // Page 1 replaces the list, later pages append.
                                if (1 == page) {
                                    contentEntryAdapter.setCategoryList(categories);
                                } else {
                                    contentEntryAdapter.addCategoryList(categories);
                                }
                            }

                            // Advanced even when the adapter is null, so page stays in step with
                            // the responses received.
                            page++;
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        // Both indicators are finished whichever gesture started the load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        // Completion shows the list and hides the empty page regardless of what
                        // onResponse kept.
                        contentRecycler.setVisibility(View.VISIBLE);
                        emptyPage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        // An error swaps the list for the empty page in its error mode; its action
                        // button reruns onRefresh.
                        contentRecycler.setVisibility(View.GONE);
                        emptyPage.setVisibility(View.VISIBLE);
                        emptyPage.setIsError(true);
                    }
                });
    }

    /**
     * 加载广告栏
     */
    private void loadBanners(){
        ApiManager.getInstance().listBanners()
                .subscribe(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<BannerContent> response) {
                        // Builds a filtered copy so function banners for disabled features do not
                        // reach the adapter.
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<BannerContent> contentList = response.getResultList().getList();
                            if (contentEntryAdapter != null && contentList != null) {
                                List<BannerContent> list = new ArrayList<>();
                                for (BannerContent bannerContent : contentList) {
                                    // Type 4 is a function banner whose JSON content carries
                                    // functionType.
                                    if (4 == bannerContent.type) {
                                        int functionType = bannerContent.content.get("functionType").getAsInt();
                                        // Types 20 and 18, and 17 below, need AI enabled; 19 also
                                        // needs AI writing. Any other function type, and every
                                        // banner of another type, is kept.
                                        if (20 == functionType
                                                || 18 == functionType) {
                                            if (AppConfigManager.getInstance().isAiEnabled()) {
                                                list.add(bannerContent);
                                            }
                                        } else if (19 == functionType) {
                                            if (AppConfigManager.getInstance().isAiEnabled() && AppConfigManager.getInstance().isAiWritingEnabled()) {
                                                list.add(bannerContent);
                                            }
                                        } else if (17 == functionType) {
                                            if (AppConfigManager.getInstance().isAiEnabled()) {
                                                list.add(bannerContent);
                                            }
                                        } else {
                                            list.add(bannerContent);
                                        }
                                    } else {
                                        list.add(bannerContent);
                                    }
                                }
                                // Replaces the banner list even when the filter left it empty.
                                contentEntryAdapter.setBannerList(list);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The refresh indicator is finished here as well as by the category load,
                        // whichever completes.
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
     * 搜索模板
     * @param result 搜索内容
     */
    private void searchTemplates(String result) {
        ApiManager.getInstance().searchTemplateKeywords(result)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                        if (response != null && response.isSucceed()) {
                            // A reply is dropped if the user has left the search panel or changed
                            // the text since this request, so a slow reply for an earlier
                            // keystroke cannot overwrite newer suggestions.
                            if (1 != viewState || !TextUtils.equals(result, searchEdit.getText().toString())) {
                                return;
                            }
                            if (response.getResultList() != null) {
                                // Suggestions reuse the history list with its title hidden;
                                // loadSearchHistory shows the title again.
                                searchHistoryLayout.setVisibility(View.VISIBLE);
                                searchHistoryTitle.setVisibility(View.GONE);
                                List<DesignTemplateSearchInfo> searchInfoList = response.getResultList().getList();
                                if (searchHistoryAdapter != null) {
                                    searchHistoryAdapter.setData(searchInfoList);
                                }
                            }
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
     * @param text 搜索内容
     * @brief 保存历史搜索记录
     */
    private void saveSearchHistory(String text) {
        // saveOrUpdate with keyWord=? updates a row already holding this keyword, otherwise
        // inserts one, so each keyword keeps one row whose time is refreshed, moving it to the top
        // of loadSearchHistory's newest-first order.
        TemplateSearchHistoryModel templateSearchHistoryModel = new TemplateSearchHistoryModel();
        templateSearchHistoryModel.setKeyWord(text);
        templateSearchHistoryModel.setSearchTime(System.currentTimeMillis());
        templateSearchHistoryModel.saveOrUpdate("keyWord=?", text);
    }

    /**
     * 显示VIP限时优惠
     */
    private void startVipCountdown(String discount, String price, long endTimestamp) {
        // The strip is shown before the first tick, which fills in the countdown text right after.
        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.VISIBLE);
        }

        // 折扣描述
        if (!TextUtils.isEmpty(discount)) {
            if (vipDiscountDesc != null) {
                if (!BaseApplication.getInstance().isAgreementRequired()) {
                    // The discount is a decimal fraction scaled to a whole number for the format
                    // string; for example "0.8" gives 8.
                    int disCount = (int) (Float.parseFloat(discount) * 10);
                    String disCountStr = String.format(getString(R.string.vip_time_limit_discount_format), disCount);
                    vipDiscountDesc.setText(disCountStr);
                } else {
                    // While the agreement is pending the format string itself is shown, with no
                    // value filled in.
                    vipDiscountDesc.setText(R.string.vip_time_limit_discount_format);
                }
            }
        }

        // 倒计时
        if (countdownTimer != null) {
            // Cancels any earlier timer so repeated calls do not leave two timers writing the same
            // view.
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (handler == null) {
            handler = new Handler();
        }
        // Ticks start immediately and then repeat every second.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Remaining whole seconds, recomputed each tick from the fixed end time, so timer
                // drift does not add up.
                long time = (endTimestamp - System.currentTimeMillis()) / 1000;
                if (handler != null) {
                    handler.post(() -> updateCountdown(time));
                }
            }

            // Runs on the handler's thread through post.
            private void updateCountdown(long time) {
                // Once expired, the timer is stopped and the strip hidden.
                if (time <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if (vipDiscountLayout != null) {
                        vipDiscountLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Hours are not wrapped at 24. For example 3725 seconds gives hour 1, minute
                    // 62 % 60 = 2, second 5, shown as 01：02：05; 90000 seconds shows 25：00：00.
                    long hour = time / 3600;
                    long minute = time / 60 % 60;
                    long scend = time % 60;

                    if (vipDiscountCountdown != null) {
                        // Each part is padded to two digits by hand, and the separators are
                        // full-width colons.
                        vipDiscountCountdown.setText(String.format("%s：%s：%s",
                                hour < 10 ? ("0" + hour) : ("" + hour),
                                minute < 10 ? ("0" + minute) : ("" + minute),
                                scend < 10 ? ("0" + scend) : ("" + scend)));
                    }
                }
            }
        }, 0, 1 * 1000);
    }

    /**
     * @param state 0-默认样式 1-搜索界面
     * @brief 设置页面状态
     */
    private void setViewState(int state) {
        // Requests for the current state do nothing, so focus changes and animation callbacks can
        // call this freely.
        if (this.viewState == state) {
            return;
        }

        this.viewState = state;
        if (state == 0) {
            searchHistoryLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            vipIcon.setVisibility(View.VISIBLE);

            if (emptyPage.getVisibility() != View.VISIBLE) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (1 == state) {
            // The search state hides the content list and VIP icon and shows the history panel and
            // cancel text.
            searchHistoryLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * @brief 收起搜索栏
     */
    public void collapseSearchBar(CompleteCallback completeCallback) {
        // 搜索框不可见
        if (View.GONE == searchWrapper.getVisibility()) {
            // Returns when already collapsed or mid-animation; either early return also skips the
            // callback, so work a caller places in it does not run.
            return;
        }

        // 搜索框动画中
        if (animating) {
            return;
        }

        // Before the first layout the measured size is 0, so it falls back to 79.2% of screen
        // width (855px on a 1080px screen) and 43dp height.
        int width = searchWrapper.getMeasuredWidth();
        if (width <= 0) {
            // 默认为屏幕的 79.2%
            width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.792f);
        }
        int height = searchWrapper.getMeasuredHeight();
        if (height <= 0) {
            height = DensityUtil.dp2px(43.0f);
        }
        // Circular reveal centred on the left edge at half height, shrinking from radius width to
        // 0 over 150ms.
        Animator animator = ViewAnimationUtils.createCircularReveal(searchWrapper, 0, height / 2, width, 0f);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden only after the shrink finishes, so it stays visible while it
                // animates.
                animating = false;

                // 动画结束后隐藏搜索框
                searchWrapper.setVisibility(View.GONE);

                if (completeCallback != null) {
                    completeCallback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled collapse leaves the view visible and skips the callback.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * @brief 展开搜索栏
     */
    public void expandSearchBar(CompleteCallback completeCallback) {
        // 搜索框可见
        if (View.VISIBLE == searchWrapper.getVisibility()) {
            // Returns when already visible or mid-animation, and the callback is then not called.
            return;
        }

        // 搜索框动画中
        if (animating) {
            return;
        }

        int width = searchWrapper.getMeasuredWidth();
        if (width <= 0) {
            // 默认为屏幕的 79.2%
            width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.792f);
        }
        int height = searchWrapper.getMeasuredHeight();
        if (height <= 0) {
            height = DensityUtil.dp2px(43.0f);
        }

        // Made visible before the reveal starts, since a GONE view would show nothing while the
        // radius grows from 0 to width.
        searchWrapper.setVisibility(View.VISIBLE);

        Animator animator = ViewAnimationUtils.createCircularReveal(searchWrapper, 0, height / 2, 0f, width);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;

                if (completeCallback != null) {
                    completeCallback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * @brief 取消搜索
     */
    public void cancelSearch() {
        // 判断当前位置
        int collapseThreshold = contentEntryAdapter.getBannerHeight() + contentEntryAdapter.getCategoryHeight();
        // Past the header the bar stays expanded when leaving search, as onScrolled would keep it,
        // so the state is reset directly; otherwise the bar collapses first and the reset runs in
        // its callback.
        if (scrollOffset >= collapseThreshold) {
            // 列表已滚过头部区域，搜索栏保持展开，直接恢复状态
            setViewState(0);
            KeyboardUtils.hideSoftInput(getActivity());
            // Clearing the text fires afterTextChanged, which reloads history into the panel being
            // hidden.
            searchEdit.setText("");
            searchEdit.clearFocus();
        } else {
            collapseSearchBar(new CompleteCallback() {
                @Override
                public void onComplete() {
                    // 折叠动画结束之后显示logo
                    searchIcon.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);

                    setViewState(0);
                    KeyboardUtils.hideSoftInput(getActivity());
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                }
            });
        }
    }

    /**
     * @brief 清空搜索框内容
     */
    public void clearSearchText() {
        searchEdit.setText("");
    }

    /**
     * @brief 打开搜索
     */
    public void openSearch() {
        // 动画开始前隐藏logo
        searchIcon.setVisibility(View.GONE);
        // The logo is hidden before the bar expands; the panel and history appear only once the
        // animation ends, and expandSearchBar skips this callback if the bar is already expanded
        // or animating.
        titleText.setVisibility(View.GONE);
        expandSearchBar(new CompleteCallback() {
            @Override
            public void onComplete() {
                // 动画结束后切换到搜索界面
                setViewState(1);
                // 显示搜索历史记录
                loadSearchHistory();
            }
        });
    }

    /**
     * @brief 加载搜索历史记录
     */
    private void loadSearchHistory() {
        // The title is shown here because searchTemplates hides it for suggestions; records are
        // read from the database newest first.
        searchHistoryTitle.setVisibility(View.VISIBLE);

        // 从数据库中取出所有历史搜索记录
        List<TemplateSearchHistoryModel> templateSearchHistoryModels = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (searchHistoryAdapter != null && templateSearchHistoryModels != null) {
            searchHistoryAdapter.setData(templateSearchHistoryModels);
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity());
    }

    public void openVipPage() {
        LoginNavigator.openVipPage(getContext(), "vippage_home_title_bar");
    }

    public void onVipDiscountClick() {
        // Opening the VIP page from the strip also dismisses it, with the same effect as closing
        // it.
        LoginNavigator.openVipPage(getActivity(), "vippage_home_discount_countdown_tip");
        hideVipDiscount();
    }

    public void closeVipDiscount() {
        hideVipDiscount();
    }

    /**
     * @brief 隐藏VIP限时折扣浮条
     */
    public void hideVipDiscount() {
        // 取消倒计时
        if (countdownTimer != null) {
            // Stops the ticks, hides the strip and turns the discount off through
            // VipPromotionManager, whose isDiscountEnabled loadVipDiscount checks before
            // requesting.
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.GONE);
        }

        // 关闭VIP自动折扣
        VipPromotionManager.getInstance().setDiscountEnabled(false);
    }

    @Override
    public void onBannerClick(BannerContent bannerContent) {
        if (null == bannerContent) {
            return;
        }

        int bannerType = bannerContent.type;
        // Type 1 opens its url in a web view titled with the banner name, when the url is
        // non-empty.
        if (1 == bannerType) {
            JsonObject contentJsonObject = bannerContent.content;
            String webViewUrl = contentJsonObject.get("url").getAsString();
            if (!TextUtils.isEmpty(webViewUrl)) {
                WebViewActivity.start(getContext(), bannerContent.name, webViewUrl);
            }
        } else if (2 == bannerType) {
            // Type 2 with materialType 1 searches by tagGroupId; templateType defaults to 1 when
            // absent, and 1 maps to search type 0, anything else to 1. Other material types do
            // nothing.
            JsonObject contentJsonObject = bannerContent.content;
            int materialType = contentJsonObject.get("materialType").getAsInt();
            int templateType = contentJsonObject.has("templateType") ? contentJsonObject.get("templateType").getAsInt() : 1;
            String typeName = contentJsonObject.get("tagGroupId").getAsString();
            if (1 == materialType) {
                int searchType = 1 == templateType ? 0 : 1;
                TemplateSearchActivity.launchWithOptions(getContext(), typeName, 1, 1, searchType, false);
            }
        } else if (4 == bannerType) {
            // Type 4 opens the AI creator for function types 20, 23, 18 and 19, each with its own
            // position argument, and any other function type through ToolManager.
            JsonObject contentJsonObject = bannerContent.content;
            int functionType = contentJsonObject.get("functionType").getAsInt();
            if (20 == functionType) {
                AICreatorActivity.start(getActivity(), 0);
            } else if (23 == functionType) {
                // The position grows by one step per type, a step being (screen width - 32dp) *
                // 1125 / 1029 plus 21dp. On a 1080px screen at 3px per dp, 984 * 1125 / 1029 is
                // 1075 by integer division, so type 23 gives 1075 + 63 = 1138.
                int position = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(32.0f)) * 1125 / 1029 + DensityUtil.dp2px(21.0f);
                AICreatorActivity.start(getActivity(), position);
            } else if (18 == functionType) {
                // Two steps: 1075 * 2 + 126 = 2276 in the same example, since the multiply by 2
                // follows the truncating division.
                int position = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(32.0f)) * 1125 / 1029 * 2 + DensityUtil.dp2px(42.0f);
                AICreatorActivity.start(getActivity(), position);
            } else if (19 == functionType) {
                // Three steps: 1075 * 3 + 189 = 3414 in the same example.
                int position = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(32.0f)) * 1125 / 1029 * 3 + DensityUtil.dp2px(63.0f);
                AICreatorActivity.start(getActivity(), position);
            } else {
                ToolManager.getInstance().openTool(getActivity(), functionType);
            }
        }
    }

    @Override
    public void onCategoryClick(DesignTemplateCategory designTemplateCategory) {
        if (null == designTemplateCategory) {
            return;
        }

        // Template type 1 maps to search type 0, anything else to 1, as in onBannerClick.
        int searchType = 1 == designTemplateCategory.templateType ? 0 : 1;
        TemplateSearchActivity.launchWithOptions(getContext(), designTemplateCategory.searchName, 1, 1, searchType, false);
    }

    @Override
    public void onContentClick(DesignTemplateContent content) {
        if (null == content) {
            return;
        }

        // One subscriber serves both detail requests below.
        ResponseSubscriber<BaseResponse<DesignTemplateContent>> subscriber = new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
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
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                if (null == response) {
                    return;
                }

                if (response.isSucceed()) {
                    // A result of type 1 opens the preview in H5 mode.
                    boolean isH5 = 1 == response.getResult().type;
                    // 显示设计预览弹窗
                    DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), response.getResult(), 0, 0, true, isH5, null);
                } else {
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }
        };

        // Design types 1 and 2 use the template call, type 3 the detail call; any other type sends
        // no request.
        if (1 == content.getDesignType()
                || 2 == content.getDesignType()) {
            ApiManager.getInstance().getDesignTemplate(content.templateId).subscribe(subscriber);
        } else if (3 == content.getDesignType()) {
            ApiManager.getInstance().getDesignTemplateDetail(content.templateId).subscribe(subscriber);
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
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_search == id) {
            openSearch();
        } else if (R.id.imgv_clear_text == id) {
            clearSearchText();
        } else if (R.id.txt_cancel == id) {
            cancelSearch();
        } else if (R.id.imgv_vip == id) {
            openVipPage();
        } else if (R.id.llayout_vip_discount == id) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == id) {
            closeVipDiscount();
        } else if (R.id.llayout_search_history == id) {
            // Tapping the panel background only dismisses the keyboard.
            hideKeyboard();
        } else if (R.id.imgv_create_design == id) {
            showDesignSizeDialog();
        }
    }

    /**
     * @brief 显示设计尺寸选择
     */
    public void showDesignSizeDialog() {
        DesignSizeSelectionDialog.showSizeSelection(getChildFragmentManager(), 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled; other actions return false and fall to default
        // handling.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String hitContent = searchEdit.getText().toString();
            // An empty box falls back to the hint, which initView may have set from the configured
            // keyword.
            if (TextUtils.isEmpty(hitContent)) {
                hitContent = searchEdit.getHint().toString();
            }

            // With neither text nor hint, nothing is launched and the action is left unhandled.
            if (TextUtils.isEmpty(hitContent)) {
                return false;
            }

            KeyboardUtils.hideSoftInput(v);
            // Clearing the text fires afterTextChanged, which reloads history.
            searchEdit.setText("");
            TemplateSearchActivity.launchWithKeyword(getContext(), hitContent, 2, 1);
            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == searchEdit) {
            // 搜索框获取焦点
            if (hasFocus) {
                // Only gaining focus acts; losing it leaves the state to cancelSearch or a history
                // tap.
                setViewState(1);
                // 从本地数据库中拿取搜索历史记录
                loadSearchHistory();
            }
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
        // Every change lands here, including programmatic clears: empty text shows history,
        // anything else requests suggestions, one request per change, with stale replies dropped
        // in searchTemplates.
        String searchText = searchEdit.getText().toString();

        // 为空时清除按钮隐藏
        if (TextUtils.isEmpty(searchText)) {
            clearTextIcon.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            clearTextIcon.setVisibility(View.VISIBLE);
            searchTemplates(searchText);
        }
    }

    @Override
    public void onDestroyView() {
        // 取消倒计时
        if (countdownTimer != null) {
            // The timer and any posted ticks are removed before the views go away, so no update
            // reaches a destroyed view; the handler object stays for a later startVipCountdown.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void showVipPopup() {
        // Gates in order: feature flag, once per fragment instance, a non-VIP user, then an
        // existing root view.
        if(!AppConfigManager.getInstance().isVipUnlockPromptEnabled()){
            return;
        }
        // 已显示过或已是VIP时不展示
        if (vipDialogShown || UserCache.getInstance().isVip()) {
            return;
        }
        // 防空指针
        if (rootView == null) {
            return;
        }
        // Tablets and phones use different popup classes but the same placement: bottom of the
        // root view, raised by 62dp plus the status bar height when that is positive.
        if (DeviceUtils.isTablet()) {
            PopupWindow unlockPromptPopup2 = new UnlockPromptPopup2(getContext());
            int offset = DensityUtil.dp2px(62.0f);
            int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
            if (statusBarHeight > 0) {
                offset += statusBarHeight;
            }
            unlockPromptPopup2.showAtLocation(rootView, Gravity.BOTTOM, 0, offset);
        } else {
            PopupWindow unlockPromptPopup = new UnlockPromptPopup(getContext());
            int offset = DensityUtil.dp2px(62.0f);
            int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
            if (statusBarHeight > 0) {
                offset += statusBarHeight;
            }
            unlockPromptPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, offset);
        }
        // Set after showing, so later scroll frames past the threshold skip the prompt.
        vipDialogShown = true;
    }
}
