/*
 * Shows poster templates as a vertical list of category groups beside a two-column staggered grid,
 * and pages through the templates found by name. At startup it fetches the category groups, then
 * the categories of the first group, and then loads the first category's templates. Picking a
 * category, pull-to-refresh, load-more, request code 17 and searchTemplates all lead into
 * loadTemplates. searchName, searchMode and pageNum are the shared query state: each caller sets
 * them first, loadTemplates reads them when it sends the request, and pageNum moves forward when a
 * non-empty page arrives. The parent can hide the category list through setTabVisible.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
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
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Poster template list: a vertical category list beside a two-column staggered grid of templates.
 * Every template load is a listDesignTemplatesByName query built from searchName, searchMode and
 * pageNum, 30 items per page.
 */
public class PosterTemplateListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, TemplateCategoryGroupListAdapter.OnTemplateCategoryGroupListener, DesignContentListAdapter.OnDesignContentListener {
    private RecyclerView categoryRecyclerView;
    private RecyclerView contentRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private EmptyPageView emptyPageView;

    private TemplateCategoryGroupListAdapter categoryAdapter;
    private DesignContentListAdapter contentAdapter;

    /**
     * Query text for loadTemplates. A response for any other name is dropped, so changing this
     * also makes every request still in flight stale.
     */
    private String searchName;
    /**
     * Search mode sent with every template query. Category loads reset it to 1, while category
     * taps leave whatever mode a keyword search set.
     */
    private int searchMode = 1;
    /**
     * Next page to request, starting at 1. Refresh and new searches reset it, and a non-empty page
     * moves it past the page just received.
     */
    private int pageNum = 1;
    /**
     * Mirrors whether the category list is shown, so setTabVisible can skip repeated calls with
     * the same value.
     */
    private boolean tabVisible;

    @Override
    public void initView() {
        super.initView();

        categoryRecyclerView = rootView.findViewById(R.id.recyv_template_category);
        contentRecyclerView = rootView.findViewById(R.id.recyv_template_content);
        refreshLayout = rootView.findViewById(R.id.srLayout_template_refresh);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);

        // Query state starts at mode 1 with an empty name until the first category or a search
        // supplies one.
        searchMode = 1;
        searchName = "";

        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        categoryAdapter = new TemplateCategoryGroupListAdapter();
        categoryAdapter.setDisplayMode(1);
        categoryAdapter.setOnTemplateCategoryGroupListener(this);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // Two vertical columns. The layout listener below keeps the adapter's item width in step
        // with this list's width.
        contentRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        contentAdapter = new DesignContentListAdapter();
        contentAdapter.setDisplayType(1);
        contentAdapter.setOnDesignContentListener(this);
        contentRecyclerView.setAdapter(contentAdapter);
        contentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every cell gets 3 dp on the left and right and 4 dp above and below, so
                // neighbouring cells end up 6 dp apart across and 8 dp apart down.
                outRect.set(DensityUtil.dp2px(3.0f), DensityUtil.dp2px(4.0f), DensityUtil.dp2px(3.0f), DensityUtil.dp2px(4.0f));
            }
        });
        contentRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = (right - left);
                int oldWidth = (oldRight - oldLeft);

                // Only a change of width recomputes the item width. For example, a 1080 px wide
                // list where dp2px(14) is 42 and dp2px(6) is 18 gives 540 - 42 - 18 = 480 px per
                // item.
                if (width != oldWidth) {
                    contentAdapter.setItemWidth(width / 2 - DensityUtil.dp2px(14.0f) - DensityUtil.dp2px(6.0f));
                    contentRecyclerView.scrollBy(0, 0);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // The category list starts out shown, which matches the value setTabVisible compares
        // against.
        tabVisible = true;

        // 加载模板分类组
        loadCategoryGroups();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poster_template_list;
    }

    /**
     * A category's searchName wins over its group's. The grid reloads from page 1 only when that
     * name differs from the current query; TextUtils.equals treats two nulls as equal, and
     * searchMode is left unchanged.
     */
    @Override
    public void onGroupCategorySelected(DesignTemplateCategoryGroup categoryGroup, DesignTemplateCategory category) {
        if (null == categoryGroup && null == category) {
            return;
        }
        String searchName;
        if (null != category) {
            searchName = category.searchName;
        } else {
            searchName = categoryGroup.searchName;
        }
        if (!TextUtils.equals(this.searchName, searchName)) {
            this.searchName = searchName;
            onRefresh(refreshLayout);
        }
    }

    @Override
    public void onContentAction(DesignContent content, int position, int action) {

    }

    /**
     * Only template items open a preview; other content types are ignored. The full template is
     * fetched by its ID. A failed response shows the server's message, and a request error shows a
     * generic toast.
     */
    @Override
    public void onContentPreviewClick(DesignContent designContent, int position) {
        if (null == designContent) {
            return;
        }

        // 模板
        if (designContent instanceof DesignTemplateContent) {
            ApiManager.getInstance().getDesignTemplate(designContent.getTemplateID()).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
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
                        // A result type of 1 turns on the rolling-picture flag of the preview
                        // dialog; any other type opens the dialog without it.
                        boolean showRollPic = (1 == response.getResult().type);
                        DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), response.getResult(), 0, 0, true, showRollPic, null);
                    } else {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);

        // Request code 17 reloads the grid from page 1; other codes are only passed on to the base
        // class.
        if (requestCode == 17) {
            // 更新数据
            onRefresh(refreshLayout);
        }
    }

    /**
     * Load-more asks for pageNum as the last non-empty page left it, so after page 2 arrives it
     * requests page 3. An empty page leaves pageNum unchanged, and the next load-more asks for
     * that same page again.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplates(null);
    }

    /**
     * Resetting pageNum to 1 makes the server answer with page 1, and a page-1 response replaces
     * the grid instead of appending to it.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNum = 1;
        loadTemplates(null);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Runs a keyword search from page 1 and passes true to callback when the first page holds at
     * least one item. An empty keyword returns at once without calling callback, and a failed
     * request reports false.
     */
    public void searchTemplates(String keyword, int mode, ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        this.searchName = keyword;
        this.searchMode = mode;
        this.pageNum = 1;
        loadTemplates(new ResultCallback<Integer>() {
            @Override
            public void onComplete(Integer result) {
                if (null != callback) {
                    callback.onComplete(result > 0);
                }
            }
        });
    }

    /**
     * Shows or hides the category list for the parent. The null checks let it run before initView
     * has found the views, and the template grid is set visible in both branches.
     */
    public void setTabVisible(boolean visible) {
        if (tabVisible == visible) {
            return;
        }

        tabVisible = visible;

        if (tabVisible) {
            if (null != categoryRecyclerView) {
                categoryRecyclerView.setVisibility(View.VISIBLE);
            }

            if (null != contentRecyclerView) {
                contentRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != categoryRecyclerView) {
                categoryRecyclerView.setVisibility(View.GONE);
            }

            if (null != contentRecyclerView) {
                contentRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the category groups and fills the category list. It then fetches the first group's
     * categories and starts a template load for the first category, with mode 1, from page 1. A
     * failure, a null or empty list, or a missing adapter ends the chain without a word, and no
     * template load starts.
     */
    private void loadCategoryGroups() {
        ApiManager.getInstance().listTemplateCategoryGroups(0, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategoryGroup>>() {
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
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }

                List<DesignTemplateCategoryGroup> groups = response.getResultList().getList();
                if (null == categoryAdapter || null == groups || groups.isEmpty()) {
                    return;
                }

                categoryAdapter.setGroups(groups);

                // 加载第一组子分类
                ApiManager.getInstance().listTemplateCategories(groups.get(0).templateCategoryGroupId, 1, 1).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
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
                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }

                        List<DesignTemplateCategory> categories = response.getResultList().getList();
                        if (null == categories || categories.isEmpty()) {
                            return;
                        }

                        // 加载第一个分类下面的模板
                        searchName = categories.get(0).searchName;
                        searchMode = 1;
                        pageNum = 1;
                        loadTemplates(null);
                    }
                });
            }
        });
    }

    /**
     * Sends one page query built from the current searchName, searchMode and pageNum, 30 items per
     * page, and feeds the result into the grid. callback receives the number of items received, or
     * 0 on failure. A response that arrives after searchName has changed is dropped before
     * callback runs, so that caller is never told.
     */
    private void loadTemplates(ResultCallback<Integer> callback) {
        // Captured when the request is sent, so onResponse can tell whether this query is still
        // the current one.
        String queryName = searchName;
        ResponseSubscriber<BaseListResponse<DesignTemplateContent>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                // 已开始新的查询时，旧查询的结果不再显示
                if (!TextUtils.equals(queryName, searchName)) {
                    return;
                }
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    if (null != callback) {
                        callback.onComplete(0);
                    }
                    return;
                }

                List<DesignTemplateContent> contents = response.getResultList().getList();
                if (null != contents) {
                    BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                    boolean hasData = !contents.isEmpty();
                    if (null != contentAdapter) {
                        // 第一页需要刷新数据列表
                        if (null != pageInfoBean && 1 == pageInfoBean.getPageNum()) {
                            contentAdapter.setContents(contents);

                            if (!contents.isEmpty() && null != contentRecyclerView) {
                                // 滑动到顶部
                                contentRecyclerView.scrollToPosition(0);
                            }
                        } else {
                            contentAdapter.appendContents(contents);
                        }
                    }

                    // pageNum moves forward only for non-empty pages. With page info it becomes
                    // the reported page plus one, so page 2 makes it 3; without page info it is
                    // simply incremented.
                    if (hasData) {
                        if (null != pageInfoBean) {
                            pageNum = pageInfoBean.getPageNum() + 1;
                        } else {
                            pageNum++;
                        }
                    }
                }

                if (null != callback) {
                    // Null contents count as zero items.
                    callback.onComplete(null != contents ? contents.size() : 0);
                }
            }

            // On normal completion, whether the response was stale or not, this ends both the
            // refresh and load-more indicators and shows the grid in place of the empty page.
            @Override
            public void onCompleted() {
                super.onCompleted();

                if (null != refreshLayout) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                if (null != contentRecyclerView) {
                    contentRecyclerView.setVisibility(View.VISIBLE);
                }
                if (null != emptyPageView) {
                    emptyPageView.setVisibility(View.GONE);
                }
            }

            // A failed request hides the grid, shows the empty page and reports 0 items. No
            // staleness check runs here, so a failure from an old query still changes the views.
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (null != refreshLayout) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                if (null != contentRecyclerView) {
                    contentRecyclerView.setVisibility(View.GONE);
                }
                if (null != emptyPageView) {
                    emptyPageView.setVisibility(View.VISIBLE);
                }
                if (null != callback) {
                    callback.onComplete(0);
                }
            }
        };
        ApiManager.getInstance().listDesignTemplatesByName(searchName, searchMode, pageNum, 30).subscribe(subscriber);
    }
}
