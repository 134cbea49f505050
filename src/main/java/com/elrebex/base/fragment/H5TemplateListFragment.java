/*
 * Shows a two-part template browser: a vertical list of category groups and a two-column staggered
 * grid of template contents, paged through pull-to-refresh and load-more. The content query
 * depends on shared state: a non-empty searchKeyword selects keyword search, otherwise a
 * currentCategoryId other than -1 selects listing by tag, and pageNum is the next page to request.
 * initView must run first because it creates the views and adapters that every callback checks for
 * null. On start, groups are fetched, then the first group's first sub-category is chosen and its
 * first page loaded. Category taps, searchTemplate, refresh and load-more all rewrite that state
 * and call loadTemplateContent.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.adapter.TemplateCategoryGroupListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * H5模式下的模板分类，列表数据，支持搜索
 */
public class H5TemplateListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        View.OnFocusChangeListener, TemplateCategoryGroupListAdapter.OnTemplateCategoryGroupListener,
        DesignContentListAdapter.OnDesignContentListener {

    /**
     * Passed only to the keyword search request, and kept unchanged by category selection, so a
     * later keyword reuses the last type set.
     */
    private int searchType;
    private String searchKeyword;
    // 当searchKeyword无值时，使用模板子分类搜索
    private long currentCategoryId;

    /**
     * Next page to request; reset to 1 before a fresh query and advanced only when a page comes
     * back non-empty.
     */
    private int pageNum = 1;
    private RecyclerView categoryRecyclerView;
    private RecyclerView contentRecyclerView;
    private SmartRefreshLayout refreshLayout;

    private TemplateCategoryGroupListAdapter categoryAdapter;
    private DesignContentListAdapter contentAdapter;

    private EmptyPageView emptyPageView;

    /**
     * Starts true in initView, so a first setContentVisible(true) returns without doing anything.
     */
    private boolean visible;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_h5_template_list;
    }

    /**
     * Binds the views, sets up both lists and the refresh listeners, then starts loading category
     * groups; every other method depends on the fields set here.
     */
    @Override
    public void initView() {
        super.initView();
        categoryRecyclerView = rootView.findViewById(R.id.recyv_template_category);
        contentRecyclerView = rootView.findViewById(R.id.recyv_template_content);
        refreshLayout = rootView.findViewById(R.id.srLayout_template_refresh);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);

        // Empty keyword plus -1 id means no content query can run until a category or search sets
        // one of them.
        searchType = 1;
        searchKeyword = "";
        currentCategoryId = -1;

        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        categoryAdapter = new TemplateCategoryGroupListAdapter();
        categoryAdapter.setDisplayMode(3);
        categoryAdapter.setOnTemplateCategoryGroupListener(this);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // Two columns; the item width is set separately from the measured list width in the layout
        // listener below.
        contentRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        contentAdapter = new DesignContentListAdapter();
        contentAdapter.setDisplayType(1);
        contentAdapter.setOnDesignContentListener(this);
        contentRecyclerView.setAdapter(contentAdapter);

        // Adds 3dp to each side and 4dp above and below every item, so two neighbouring columns
        // end up 6dp apart.
        contentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtil.dp2px(3.0F), DensityUtil.dp2px(4.0F), DensityUtil.dp2px(3.0F), DensityUtil.dp2px(4.0F));
            }
        });

        // 监听宽度变化来设置item的宽度
        contentRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                // Recomputes only when the width really changes, not on every layout pass such as
                // height changes.
                if (width != (oldRight - oldLeft)) {
                    // Two columns, each reduced by 14dp and 6dp. If dp2px(14) is 42 and dp2px(6)
                    // is 18, a 1080 px wide list gives 540 - 42 - 18 = 480 px per item.
                    contentAdapter.setItemWidth(width / 2 - DensityUtil.dp2px(14.0F) - DensityUtil.dp2px(6.0F));
                    contentRecyclerView.scrollBy(0, 0);
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        visible = true;

        // Runs after the listeners and adapters exist, because its response callbacks write into
        // categoryAdapter and start content loading.
        loadCategoryGroups();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Two chained requests: the groups list fills the category adapter, then the first group's
     * sub-categories are fetched and the first one becomes the initial content query. Any failed,
     * null or empty response stops the chain silently.
     */
    private void loadCategoryGroups() {
        // Restricted mode skips the whole chain, so neither the groups nor any initial content are
        // loaded.
        if (DeviceUtils.isRestrictedMode()) {
            return;
        }

        ApiManager.getInstance().listCategoryGroups(0, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategoryGroup>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategoryGroup> response) {
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }

                        List<DesignTemplateCategoryGroup> groupList = response.getResultList().getList();
                        // An adapter null check covers a response arriving before or without
                        // initView having created it.
                        if (categoryAdapter == null || groupList == null || groupList.isEmpty()) {
                            return;
                        }

                        categoryAdapter.setGroups(groupList);

                        // 默认选中第一个模板分类搜索，然后加载第一个数据
                        ApiManager.getInstance().listCategoriesByParent(groupList.get(0).templateCategoryGroupId, 1, 1)
                                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
                                    @Override
                                    public void onCompleted() {
                                        super.onCompleted();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }

                                    @Override
                                    public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                                            return;
                                        }

                                        List<DesignTemplateCategory> subCategoryList = response.getResultList().getList();
                                        if (subCategoryList == null || subCategoryList.isEmpty()) {
                                            return;
                                        }
                                        // 默认加载第一个数据
                                        searchKeyword = "";
                                        // The keyword is cleared so that loadTemplateContent takes
                                        // the tag branch with this id; pageNum is reset so the
                                        // result replaces rather than appends.
                                        currentCategoryId = subCategoryList.get(0).templateTagId;
                                        searchType = 1;
                                        pageNum = 1;
                                        loadTemplateContent(null);
                                    }
                                });
                    }
                });
    }

    /**
     * Returns early when the state is unchanged; the view null checks allow calls before initView
     * has bound the views.
     */
    public void setContentVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;

        if (this.visible) {
            if (categoryRecyclerView != null) {
                categoryRecyclerView.setVisibility(View.VISIBLE);
            }
            if (contentRecyclerView != null) {
                contentRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (categoryRecyclerView != null) {
                categoryRecyclerView.setVisibility(View.GONE);
            }
            if (contentRecyclerView != null) {
                contentRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 搜索
     */
    public void searchTemplate(String searchKeyword, int searchType, ResultCallback<Boolean> callback) {
        // An empty or null keyword returns at once without calling the callback, and leaves the
        // current query untouched.
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }

        this.searchKeyword = searchKeyword;
        this.searchType = searchType;
        // 用searchKeyword搜索则currentCategoryId无效
        currentCategoryId = -1;
        // Starting from page 1 makes the first result replace the grid instead of appending to it.
        pageNum = 1;
        loadTemplateContent(new ResultCallback<Integer>() {
            @Override
            public void onComplete(Integer count) {
                if (callback != null) {
                    // Reports true only when the first page returned at least one item; errors and
                    // failed responses arrive here as 0, so they report false.
                    callback.onComplete(count > 0);
                }
            }
        });
    }

    /**
     * 加载模板列表
     *
     * @param listener 结果回调
     */
    private void loadTemplateContent(ResultCallback<Integer> listener) {
        // In restricted mode nothing is requested and the listener is never called, so a caller
        // waiting on it gets no answer.
        if (DeviceUtils.isRestrictedMode()) {
            return;
        }

        // One subscriber serves both the keyword and the tag request, so result handling and page
        // tracking are identical for each.
        ResponseSubscriber<BaseListResponse<DesignTemplateContent>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Both are finished because either a pull-to-refresh or a load-more may have
                // started this request.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                if (contentRecyclerView != null) {
                    contentRecyclerView.setVisibility(View.VISIBLE);
                }

                if (emptyPageView != null) {
                    emptyPageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                if (contentRecyclerView != null) {
                    contentRecyclerView.setVisibility(View.GONE);
                }

                if (emptyPageView != null) {
                    emptyPageView.setVisibility(View.VISIBLE);
                }

                // Error is reported as zero items, the same as a failed or empty response.
                if (listener != null) {
                    listener.onComplete(0);
                }
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                // A failed or empty response reports 0 but leaves pageNum and the current list
                // unchanged.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (listener != null) {
                        listener.onComplete(0);
                    }
                    return;
                }

                List<DesignTemplateContent> contentList = response.getResultList().getList();
                if (contentList == null) {
                    if (listener != null) {
                        listener.onComplete(0);
                    }
                    return;
                }

                BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                boolean isContentNotEmpty = !contentList.isEmpty();

                if (contentAdapter != null) {
                    // The server's page number decides replace versus append: page 1 replaces the
                    // contents, any other page or missing page info appends.
                    if (pageInfoBean != null && 1 == pageInfoBean.getPageNum()) {
                        contentAdapter.setContents(contentList);
                        // 只有列表不为空时才回到第一个位置
                        if (!contentList.isEmpty() && contentRecyclerView != null) {
                            contentRecyclerView.scrollToPosition(0);
                        }
                    } else {
                        contentAdapter.appendContents(contentList);
                    }
                }

                // Empty pages leave pageNum as is, so the next load-more asks for the same page
                // again. Example: a non-empty reply for page 3 sets pageNum to 4; without page
                // info, 3 becomes 4 by increment.
                if (isContentNotEmpty) {
                    if (pageInfoBean != null) {
                        pageNum = pageInfoBean.getPageNum() + 1;
                    } else {
                        pageNum++;
                    }
                }

                if (listener != null) {
                    listener.onComplete(contentList == null ? 0 : contentList.size());
                }
            }
        };

        // Keyword wins over category id; if neither is set no request is made and the refresh or
        // load-more indicator is not finished here.
        if (!TextUtils.isEmpty(searchKeyword)) {
            ApiManager.getInstance().searchDesignTemplates(searchKeyword, searchType, pageNum, 30)
                    .subscribe(subscriber);
        } else if (currentCategoryId != -1) {
            ApiManager.getInstance().listTemplatesByTag(currentCategoryId, pageNum, 30)
                    .subscribe(subscriber);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onGroupCategorySelected(DesignTemplateCategoryGroup group, DesignTemplateCategory category) {
        // A sub-category is handled before its group: its searchName becomes the keyword,
        // otherwise the group id becomes the tag id. Selecting the same keyword or id again does
        // not reload.
        if (group == null && category == null) {
            return;
        }

        // 子分类用搜索词搜索，模板分组用分组id搜索
        if (category != null) {
            // Example: tapping a sub-category whose searchName matches the current keyword does
            // nothing; a different one clears the id and reloads from page 1 with the existing
            // searchType.
            String newSearchKeyword = category.searchName;
            if (!TextUtils.equals(searchKeyword, newSearchKeyword)) {
                // 模板刷新
                searchKeyword = newSearchKeyword;
                currentCategoryId = -1;
                onRefresh(refreshLayout);
            }
        } else {
            // Here group is non-null, since the null check above returned when both were null and
            // category is null in this branch.
            long categoryGroupId = group.templateCategoryGroupId;
            if (currentCategoryId != categoryGroupId) {
                // 模板刷新
                searchKeyword = null;
                currentCategoryId = categoryGroupId;
                onRefresh(refreshLayout);
            }
        }
    }

    @Override
    public void onContentPreviewClick(DesignContent content, int position) {
        if (content == null) {
            return;
        }

        // Only template contents open a preview; other DesignContent types are ignored. The full
        // template is fetched by id before the dialog opens.
        if (content instanceof DesignTemplateContent) {
            ApiManager.getInstance().getDesignTemplate(content.getTemplateID())
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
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
                            if (response == null) {
                                return;
                            }

                            if (response.isSucceed()) {
                                DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), response.getResult(), 0, 0, true, false, null);
                            } else {
                                // A response with a non-success flag shows the server's message
                                // text instead of the preview.
                                ToastHelper.showToastTextApp(response.getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public void onContentAction(DesignContent content, int position, int actionType) {

    }

    // 加载下一页
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Uses the pageNum left by the last non-empty page, so no reset happens here.
        loadTemplateContent(null);
    }

    // 从第一页重新加载
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Also called directly when a category changes, which is why it resets paging itself
        // instead of relying on the refresh layout.
        pageNum = 1;
        loadTemplateContent(null);
    }

}
