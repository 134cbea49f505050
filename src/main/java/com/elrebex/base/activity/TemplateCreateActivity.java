/*
 * Shows a two-column staggered list of design templates that fit one canvas size, paged from the
 * server, with a leading entry for starting a blank design. Canvas fields are read once from the
 * launch intent and reused both for the template query and for creating a blank design. Refresh
 * resets the shared pageNum to 1 and load-more reuses it; loadTemplates advances it after each
 * non-empty page. Tapping the blank entry creates a design and closes the screen. Tapping any
 * other entry fetches the full template and opens a preview dialog.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class TemplateCreateActivity extends BaseFragmentActivity implements OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.OnDesignContentListener
{
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyPageView emptyPageView;
    private DesignContentListAdapter adapter;

    private int pageNum = 1;
    // 画布信息
    private long tagId;
    private int sizeUnit;
    private int widthPx;
    private int heightPx;
    private int widthMm;
    private int heightMm;
    private int bleed;

    /**
     * Packs the canvas size into extras whose keys must match the reads in onCreate; a key missing
     * there falls back to that read's default.
     */
    public static void launch(Context context, long tagId, int sizeUnit, int widthPx, int heightPx, int widthMm, int heightMm, int bleed)
    {
        Intent intent = new Intent(context, TemplateCreateActivity.class);
        intent.putExtra("EXTRA_TEMPLATE_TAG_ID", tagId);
        intent.putExtra("EXTRA_TEMPLATE_SIZE_UNIT", sizeUnit);
        intent.putExtra("EXTRA_TEMPLATE_WIDTH_PX", widthPx);
        intent.putExtra("EXTRA_TEMPLATE_HEIGHT_PX", heightPx);
        intent.putExtra("EXTRA_TEMPLATE_WIDTH_MM", widthMm);
        intent.putExtra("EXTRA_TEMPLATE_HEIGHT_MM", heightMm);
        intent.putExtra("EXTRA_TEMPLATE_BLEED", bleed);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_create);
        refreshLayout = findViewById(R.id.srlayout_template_refresh);
        recyclerView = findViewById(R.id.recyv_template_content);
        emptyPageView = findViewById(R.id.customv_empty_page);
        findViewById(R.id.imgv_close).setOnClickListener(this::onCloseClick);

        Intent intent = getIntent();
        if (intent != null) {
            tagId = intent.getLongExtra("EXTRA_TEMPLATE_TAG_ID", 0);
            // Without extras, sizeUnit defaults to 1, bleed to 3, and the tag and all sizes to 0.
            sizeUnit = intent.getIntExtra("EXTRA_TEMPLATE_SIZE_UNIT", 1);
            widthPx = intent.getIntExtra("EXTRA_TEMPLATE_WIDTH_PX", 0);
            heightPx = intent.getIntExtra("EXTRA_TEMPLATE_HEIGHT_PX", 0);
            widthMm = intent.getIntExtra("EXTRA_TEMPLATE_WIDTH_MM", 0);
            heightMm = intent.getIntExtra("EXTRA_TEMPLATE_HEIGHT_MM", 0);
            bleed = intent.getIntExtra("EXTRA_TEMPLATE_BLEED", 3);
        }

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DesignContentListAdapter();
        adapter.setDisplayType(2);
        adapter.setOnDesignContentListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every cell gets the same dp2px(3) horizontal and dp2px(4) vertical inset,
                // whatever its column or position.
                outRect.set(DensityUtil.dp2px(3), DensityUtil.dp2px(4), DensityUtil.dp2px(3), DensityUtil.dp2px(4));
            }
        });
        // 计算布局
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int width = right - left;
                // Item width is recomputed only when the list's width changes, so ordinary
                // relayouts do not reset the adapter. For example, with a 1080-pixel-wide list and
                // dp2px(14) and dp2px(6) returning 42 and 18, each item becomes 540 - 42 - 18 =
                // 480 pixels wide.
                if (width != oldRight - oldLeft) {
                    int itemWidth = width / 2 - DensityUtil.dp2px(14) - DensityUtil.dp2px(6);
                    adapter.setItemWidth(itemWidth);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Triggers the first page load directly, which also resets pageNum to 1.
        onRefresh(refreshLayout);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void loadTemplates() {
        // Requests the page held in pageNum, 30 templates at a time, filtered by tag and pixel
        // size.
        ApiManager.getInstance().listDesignTemplatesByFilter(tagId, widthPx, heightPx, pageNum, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>(){
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                        // A failed, null or list-less response leaves the current contents and
                        // pageNum untouched; the indicators are still closed in onCompleted or
                        // onError.
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }
                        List<DesignTemplateContent> list = response.getResultList().getList();
                        if (list == null) {
                            return;
                        }

                        BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                        // An empty page means there is nothing more to load, so pageNum is left as
                        // it is and the next load-more asks for the same page again.
                        boolean canLoadMore = list.size() > 0;
                        if (adapter != null) {
                            // The choice between replacing and appending follows the page number
                            // the server reports, not the local pageNum. On page 1 a placeholder
                            // with templateId -1 is put at index 0 to stand for the blank design.
                            if (pageInfo != null && 1 == pageInfo.getPageNum()) {
                                // 添加空白页
                                DesignTemplateContent blankPage = new DesignTemplateContent();
                                blankPage.templateId = -1;
                                list.add(0, blankPage);
                                adapter.setContents(list);
                            } else {
                                adapter.appendContents(list);
                            }
                        }

                        if (canLoadMore) {
                            if (pageInfo != null) {
                                // When the server reports its page, the next request is that page
                                // plus one. For example, a reported page 2 sets pageNum to 3;
                                // without page info the local counter is simply incremented.
                                pageNum = pageInfo.getPageNum() + 1;
                            } else {
                                pageNum++;
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Both indicators are closed because the same loader serves
                        // pull-to-refresh and load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyPageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable th) {
                        super.onError(th);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // On failure the list is hidden behind the empty page view; the next
                        // successful load shows the list again.
                        recyclerView.setVisibility(View.GONE);
                        emptyPageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onContentAction(DesignContent designContent, int action, int result) {

    }

    @Override
    public void onContentPreviewClick(DesignContent designContent, int position) {
        if (designContent == null) {
            return;
        }

        if (designContent instanceof DesignTemplateContent) {
            DesignTemplateContent designTemplateContent = (DesignTemplateContent) designContent;
            // templateId -1 marks the placeholder added to page 1 in loadTemplates.
            if (-1L == designTemplateContent.templateId) {
                // 创建空白页
                ProgressDialogUtils.show(this, "", 0);
                // Passes the canvas fields taken from the launch intent. The progress dialog is
                // dismissed inside the callback. The screen closes only on success; on failure it
                // stays open and a toast is shown.
                DesignManager.getInstance().createBlankDesign(this, 0, sizeUnit, widthPx, heightPx, widthMm, heightMm, bleed, true, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean successful) {
                        ProgressDialogUtils.dismiss();
                        if (successful) {
                            finish();
                        } else {
                            ToastHelper.showToastResId(R.string.open_failed);
                        }
                    }
                });
                return;
            }

            // The list entry is not used directly; the full template is fetched by id before the
            // preview opens.
            ApiManager.getInstance().getDesignTemplate(designTemplateContent.templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>(){
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable th) {
                    super.onError(th);
                    ToastHelper.showToastResId(R.string.unknown_error);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }
                    if (response.isSucceed()) {
                        // A result type of 1 is treated as an HTML template for the preview
                        // dialog.
                        boolean isHtmlTemplate = (1 == response.getResult().type);
                        DesignManager.getInstance().showPreviewDialogWithMode(getSupportFragmentManager(), response.getResult(), 0, 0, true, isHtmlTemplate,null);
                    } else {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplates();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNum = 1;
        loadTemplates();
    }
}
