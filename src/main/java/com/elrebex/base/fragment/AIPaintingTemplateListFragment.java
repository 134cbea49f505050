/*
 * Loads AI painting templates from the server, 30 per page, into a two-column staggered grid with
 * pull-to-refresh and load-more. pageNum is the next page to request. reloadTemplates, called on
 * show and on refresh, resets it to 1, and each non-empty response advances it by one, so after an
 * empty page the next load-more asks for the same page again. Whether a response replaces or
 * extends the adapter's list depends on the page number the server reports, not on pageNum.
 * Tapping a template opens its preview screen, while choosing one is passed on to
 * OnTemplateSelectListener.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIPaintingTemplatePreivewActivity;
import com.elrebex.base.adapter.AIPaintingTemplateListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class AIPaintingTemplateListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        AIPaintingTemplateListAdapter.OnAIPaintingTemplateClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyPageView emptyPageView;
    // 分页数据
    private int pageNum = 1;
    // 适配器
    private AIPaintingTemplateListAdapter adapter;
    // 列表选中监听
    private OnTemplateSelectListener selectListener;

    /**
     * 加载模板列表
     */
    private void loadTemplates() {
        // Requests page pageNum with a page size of 30. onCompleted and onError both finish the
        // refresh and the load-more indicators, since either one may be running.
        ApiManager.getInstance().listPaintingTemplates(pageNum, 30).subscribe(new ResponseSubscriber<BaseListResponse<AIPaintingTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<AIPaintingTemplateContent> response) {
                // A null or unsuccessful response, or a null result list or item list, leaves the
                // adapter, the views and pageNum unchanged.
                if (response != null && response.isSucceed()) {
                    if (response.getResultList() != null) {
                        List<AIPaintingTemplateContent> models = response.getResultList().getList();
                        if (models != null) {
                            boolean success = !models.isEmpty();
                            if (adapter != null) {
                                BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                                // When the server reports page 1, the list is replaced, so a
                                // refresh shows fresh data. Any other page, or missing page info,
                                // is appended. Example: a refresh loads page 1 with 30 items and
                                // pageNum becomes 2; the next load-more appends page 2.
                                if (pageInfoBean != null && 1 == pageInfoBean.getPageNum()) {
                                    adapter.setTemplates(models);
                                } else {
                                    adapter.addTemplates(models);
                                }
                                // Visibility depends on the adapter's whole list, so an empty
                                // later page keeps earlier items on screen. Only an empty total
                                // shows the empty page, with the non-error text.
                                boolean hasData = adapter.getTemplates() != null && !adapter.getTemplates().isEmpty();
                                if (recyclerView != null) {
                                    recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                                }
                                if (emptyPageView != null) {
                                    emptyPageView.setVisibility(hasData ? View.GONE : View.VISIBLE);
                                    if (!hasData) {
                                        emptyPageView.setIsError(false);
                                        String contentStr = getResources().getString(R.string.nothing);
                                        emptyPageView.setContent(contentStr);
                                    }
                                }
                            }
                            // pageNum advances only when the page had items, so an empty page does
                            // not skip ahead.
                            if (success) {
                                pageNum++;
                            }
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplates();
    }

    @Override
    public void onTemplateChosen(AIPaintingTemplateContent model) {
        if (selectListener != null) {
            selectListener.onTemplateSelected(model);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadTemplates();
    }

    @Override
    public void onShow() {
        super.onShow();
        reloadTemplates();
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_template_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_template_list);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter =new AIPaintingTemplateListAdapter();
        // Uses integer division. Example: on a 1080 px screen where 12 dp is 36 px, each cell is
        // 540 - 36 = 504 px wide.
        adapter.setItemWidth(DensityUtil.getScreenWidth(getContext()) / 2 - DensityUtil.dp2px(12f));
        adapter.setOnAIPaintingTemplateClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sets gaps of 6 dp on the left, top and bottom and 3 dp on the right of every
                // cell.
                outRect.set(DensityUtil.dp2px(6), DensityUtil.dp2px(6), DensityUtil.dp2px(3), DensityUtil.dp2px(6));
            }
        });
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai_painting_template_list;
    }

    /**
     * 重新获取列表数据
     */
    public void reloadTemplates() {
        // Resetting to 1 makes the next response report page 1, which replaces the list instead of
        // appending to it.
        pageNum = 1;
        loadTemplates();
    }

    @Override
    public void openTemplatePreview(AIPaintingTemplateContent template) {
        if (template != null) {
            // A null template is ignored; otherwise the preview is started from the host activity
            // with request code 4002.
            AIPaintingTemplatePreivewActivity.launch(getActivity(),4002, template);
        }
    }

    public void setOnAIPaintingTemplateListListener(OnTemplateSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnTemplateSelectListener {
        void onTemplateSelected(AIPaintingTemplateContent template);
    }
}
