/*
 * Shows a draggable bottom sheet of recommended design templates in a three-column staggered grid,
 * and reports the tapped template through RecommendTemplateListener. showAt opens the sheet,
 * stores the query and fetches page 1, while pulling up at the end of the grid fetches the next
 * page through onLoadMore. Both paths go through loadTemplates, which asks ApiManager for 30
 * templates. It queries by category pair when templateId is 0 and by templateId otherwise. It
 * replaces the grid on page 1, appends on later pages and advances pageNum from the returned page
 * info.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RecommendTemplatePopup extends BottomSheetPopup implements com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
    private SwipePopupRecyclerView templateList;
    private DesignContentListAdapter templateAdapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * 0 selects the category query in loadTemplates; any other value queries by this template.
     */
    private long templateId = 0;
    private int categoryId = 0;
    private int subCategoryId = 0;
    /**
     * Page to request next. showAt resets it to 1, and each response with page info sets it to
     * that page number plus one.
     */
    private int pageNum = 1;

    private RecommendTemplateListener recommendListener = null;

    public RecommendTemplatePopup(Context context) {
        super(context);
    }

    private void loadTemplates() {
        ResponseSubscriber<BaseListResponse<DesignTemplateContent>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                if (response != null && response.isSucceed()) {
                    if (response.getResultList() != null) {
                        List<DesignTemplateContent> contentList = response.getResultList().getList();
                        if (templateAdapter != null && contentList != null) {
                            // pageNum still holds the requested page here, because it is advanced
                            // only further down.
                            if (1 == pageNum) {
                                templateAdapter.setContents(contentList);
                            } else {
                                templateAdapter.appendContents(contentList);
                            }
                        }

                        BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                        // Without page info pageNum stays the same, so the next load-more asks for
                        // the same page again.
                        if (pageInfoBean != null) {
                            pageNum = pageInfoBean.getPageNum() + 1;
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                // 结束刷新
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Like onCompleted, this stops the load-more footer, including after the first
                // page requested by showAt.
                super.onError(e);

                // 结束刷新
                refreshLayout.finishLoadMore();
            }
        };

        // 获取默认模板
        if (0 == templateId) {
            // Example: templateId 0 with categories 3 and 7 on pageNum 1 calls
            // listRecommendTemplatesBySize(3, 7, 1, 30).
            ApiManager.getInstance().listRecommendTemplatesBySize(categoryId, subCategoryId, pageNum, 30).subscribe(subscriber);
        } else {
            ApiManager.getInstance().listRecommendTemplates(templateId, pageNum, 30).subscribe(subscriber);
        }
    }

    @Override
    public int getMaxHeight() {
        // Screen height minus the status bar, the edit title bar and the navigation bar. For
        // example, 2400 - 80 - 150 - 120 gives 2050 px.
        return DensityUtil.getScreenHeight(BaseApplication.getInstance()) - DensityUtil.getStatusBarHeight(BaseApplication.getInstance()) - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DensityUtil.getNavigationBarHeight(BaseApplication.getInstance());
    }

    @Override
    public int getMinHeight() {
        // Lower height limit of 275dp, converted to pixels.
        return DensityUtil.dp2px(275f);
    }

    @Override
    protected List<RecyclerView> getScrollableViews() {
        List<RecyclerView> scrollableViewList = new ArrayList<>();
        // Only the template grid is reported to the base sheet as scrollable content.
        scrollableViewList.add(templateList);
        return scrollableViewList;
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.view_edit_recommend_template, container, false);
    }

    @Override
    protected boolean isDraggable() {
        return true;
    }

    @Override
    protected void initChildViews() {
        setBackgroundDrawable(new BitmapDrawable());

        // 推荐模板列表
        templateList = container.findViewById(R.id.recyv_template_content);
        // Three columns, laid out vertically.
        templateList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        templateAdapter = new DesignContentListAdapter(); //模板列表
        templateList.setAdapter(templateAdapter);
        templateList.addOnItemTouchListener(new TemplateItemClickListener(templateList));
        // The grid and the top bar both send their touches to this popup's own touch handling,
        // which comes from the base sheet.
        templateList.setOnTouchListener(this);
        templateList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                int width = right - left;
                // Item width is recomputed only when the grid width changes. Integer division
                // drops the remainder, so a 1081px grid gives 360px items.
                if (width != oldRight - oldLeft) {
                    templateAdapter.setItemWidth(width / 3);
                }
            }
        });

        ConstraintLayout topBarLayout = container.findViewById(R.id.clayout_top_bar);
        topBarLayout.setOnTouchListener(this);

        refreshLayout = container.findViewById(R.id.srlayout_template_refresh);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off; only loading more at the bottom is used.
        refreshLayout.setEnableRefresh(false);

        ImageView closeBtn = container.findViewById(R.id.imgv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * @param parent     父容器
     * @param templateId 模板id，或者0
     * @param categoryId 一级分类id
     * @param subCat2Id  二级分类id
     */
    public void showAt(View parent, long templateId, int categoryId, int subCat2Id) {
        // The query fields are set after the sheet is shown and before the first request, which
        // always starts at page 1.
        super.show(parent);

        this.templateId = templateId;
        this.categoryId = categoryId;
        this.subCategoryId = subCat2Id;
        this.pageNum = 1;
        loadTemplates();
    }

    // 列表到底时加载下一页
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplates();
    }

    public void setOnRecommendTemplateListener(RecommendTemplateListener listener) {
        this.recommendListener = listener;
    }

    @NonNull
    @Override
    protected View getScrollView() {
        return templateList;
    }

    class TemplateItemClickListener extends OnRecyclerViewItemClickListener {

        public TemplateItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (templateAdapter != null && templateAdapter.getContents() != null) {
                // Skips stale positions such as -1 and any entry that is not a
                // DesignTemplateContent.
                if (position >= 0 && position < templateAdapter.getContents().size() && templateAdapter.getContents().get(position) instanceof DesignTemplateContent) {
                    DesignTemplateContent designTemplate = (DesignTemplateContent) templateAdapter.getContents().get(position);
                    if (recommendListener != null) {
                        recommendListener.onTemplateSelected(designTemplate);
                    }
                }
            }
        }
    }

    public interface RecommendTemplateListener {
        void onTemplateSelected(DesignTemplateContent designContent);
    }
}
