/*
 * Drives a list of one or two rows for a single design: row 0 pages through the design's items in
 * a ViewPager2 with a dot indicator and advances by itself every 3 seconds, and row 1, present
 * only when showRecommend is set, shows a three-column staggered grid of recommended templates
 * fetched by the design's template ID. setDesignContent stores the content that both holders read
 * and rebinds both rows, so each bind of row 1 sends a new request. setShowRecommend and
 * setPreviewMode do not notify the list, so they take effect on the next bind and should be called
 * before setDesignContent. The preview row measures itself by posting its rendering to the item
 * view, and clicks in the recommend grid go out through OnRecommendContentListener.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DensityUtil;

import java.util.List;

public class DesignPreviewAndRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type of row 0; getItemViewType returns only this or TYPE_RECOMMEND, so
     * onCreateViewHolder only ever sees these two values.
     */
    private static int TYPE_PREVIEW = 0;
    private static int TYPE_RECOMMEND = 1;

    /**
     * Shared by both inner holders: the preview row renders it, and the recommend callback
     * compares it with the content captured when its request was sent.
     */
    private DesignContent designContent;
    private int previewMode;

    /**
     * Also read by PreviewListViewHolder.renderContent, which only resizes the preview row when
     * this is true.
     */
    private boolean showRecommend;
    /**
     * Set to the most recently created holder of each type in onCreateViewHolder.
     */
    private PreviewListViewHolder previewViewHolder;
    private RecommendViewHolder recommendViewHolder;
    private OnRecommendContentListener recommendListener;

    public void setDesignContent(DesignContent designContent)
    {
        this.designContent = designContent;
        // Rebinds both rows, so the preview re-renders and the recommend row requests its list
        // again.
        notifyDataSetChanged();
    }

    public void setShowRecommend(boolean showRecommend)
    {
        this.showRecommend = showRecommend;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    @Override
    public int getItemCount() {
        // With showRecommend false only the preview row exists; with true the recommend row is
        // position 1.
        return showRecommend ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_PREVIEW : TYPE_RECOMMEND;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Until content is set, binding does nothing and a holder keeps whatever it showed before.
        if (designContent == null) {
            return;
        }

        if (holder instanceof PreviewListViewHolder) {
            PreviewListViewHolder previewListViewHolder = (PreviewListViewHolder) holder;
            previewListViewHolder.bindPreview(previewMode, designContent);
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            recommendViewHolder.loadRecommendList();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (TYPE_PREVIEW == viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_design_preview_pager, parent, false);
            holder = new PreviewListViewHolder(view);
            previewViewHolder = (PreviewListViewHolder) holder;
        } else if (TYPE_RECOMMEND == viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_design_recommend_list, parent, false);
            holder = new RecommendViewHolder(view);
            recommendViewHolder = (RecommendViewHolder) holder;
        }
        return holder;
    }

    public void setRecommendContentListener(OnRecommendContentListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    public interface OnRecommendContentListener {
        /**
         * 推荐内容的点击事件
         */
        void onRecommendContentClick(DesignContent content, int position);
    }

    /**
     * Inner, non-static class so it can read the adapter's designContent and recommendListener; it
     * also acts as the listener for the grid's own adapter.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder implements DesignContentListAdapter.OnDesignContentListener {
        private RecyclerView recyclerView;
        private DesignContentListAdapter recommendAdapter;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyv_recommend_list);

            recommendAdapter = new DesignContentListAdapter();
            recommendAdapter.setOnDesignContentListener(this);
            // Three columns laid out vertically; the item width set below is derived from this
            // same count of 3.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(recommendAdapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each grid cell gets DensityUtil.dp2px(4) on the left, dp2px(3) above and
                    // below, and nothing on the right.
                    outRect.set(DensityUtil.dp2px(4.0F), DensityUtil.dp2px(3.0F), 0, DensityUtil.dp2px(3.0F));
                }
            });
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Recomputes only when the width changes, so height-only layout passes are
                    // ignored; for example, a width of 1080 px with dp2px(10) = 30 gives items
                    // 1080 / 3 - 30 = 330 px wide.
                    if ((right - left) != (oldRight - oldLeft)) {
                        int width = right - left;
                        recommendAdapter.setItemWidth(width / 3 - DensityUtil.dp2px(10.0F));
                    }
                }
            });
        }

        public void loadRecommendList() {
            if (designContent != null) {
                // Captured so that a slow response for older content is dropped: if
                // setDesignContent replaced the content before the reply arrives, the identity
                // check below fails and the grid is left alone.
                final DesignContent requestedContent = designContent;
                // The request is keyed by the template ID of the content shown in the preview row.
                ApiManager.getInstance().listRecommendTemplates(designContent.getTemplateID(), 1, 24)
                        .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                            @Override
                            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                                if (response == null || requestedContent != designContent) {
                                    return;
                                }

                                // A failed response, a null result list or a null inner list
                                // leaves the grid showing its previous contents.
                                if (response.isSucceed()) {
                                    if (response.getResultList() != null) {
                                        List<DesignTemplateContent> contentList = response.getResultList().getList();
                                        if (contentList != null && recommendAdapter != null) {
                                            recommendAdapter.setContents(contentList);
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
        }

        @Override
        public void onContentAction(DesignContent content, int position, int action) {

        }

        @Override
        public void onContentPreviewClick(DesignContent content, int position) {
            if (recommendListener != null) {
                recommendListener.onRecommendContentClick(content, position);
            }
        }
    }

    /**
     * Owns the preview pager, its indicator and the auto-scroll chain; the Handler, the Runnable
     * and currentPage are shared by the page callback, the attach listener and renderContent.
     */
    public class PreviewListViewHolder extends RecyclerView.ViewHolder {
        private ViewPager2 viewPager;
        private RecyclerView indicatorList;

        private DesignPreviewListAdapter previewAdapter;
        private IndicatorAdapter indicatorAdapter;

        /**
         * The first non-zero measured size of the row, kept so that the heights renderContent
         * itself assigns to the row do not feed back into later calculations.
         */
        private int cachedWidth = 0;
        private int cachedHeight = 0;

        private Runnable autoScrollTask;
        private Handler handler;
        private int currentPage = 0;

        /**
         * Delay in milliseconds between automatic page changes, and after the user stops dragging.
         */
        private long autoScrollDelay = 3000L;

        public PreviewListViewHolder(View itemView) {
            super(itemView);

            viewPager = itemView.findViewById(R.id.vp_preview_content);
            indicatorList = itemView.findViewById(R.id.recyv_preview_content_indicator);

            previewAdapter = new DesignPreviewListAdapter();
            viewPager.setAdapter(previewAdapter);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the highlighted dot in step with the page, whether the page changed by
                    // swipe or by auto-scroll.
                    if (indicatorAdapter != null) {
                        indicatorAdapter.setSelectedIndex(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // With fewer than two pages nothing is scheduled; when scrolling settles to
                    // idle the full delay starts again, and while the user drags the pending
                    // advance is cancelled so the page is not moved under the finger.
                    if (previewAdapter.getItemCount() >= 2 && handler != null && autoScrollTask != null) {
                        if (state == ViewPager2.SCROLL_STATE_IDLE) {
                            handler.removeCallbacks(autoScrollTask);
                            handler.postDelayed(autoScrollTask, autoScrollDelay);
                        } else if (ViewPager2.SCROLL_STATE_DRAGGING == state) {
                            handler.removeCallbacks(autoScrollTask);
                        }
                    }
                }
            });

            indicatorAdapter = new IndicatorAdapter();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            indicatorList.setLayoutManager(mLayoutManager);
            indicatorList.setAdapter(indicatorAdapter);
            indicatorList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Three units on each side, so neighbouring dots are separated by twice that
                    // amount.
                    int offset = DensityUtil.dp2px(3.0F);
                    outRect.set(offset, 0, offset, 0);
                }
            });

            currentPage = 0;
            // Created on the thread that builds the holder and posts to that thread's looper, so
            // the Runnable touches the pager on the same thread.
            handler = new Handler();
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    // For three pages the sequence is 0, 1, 2, 0; the wrap back to 0 jumps without
                    // smooth scrolling.
                    currentPage++;
                    if (currentPage >= previewAdapter.getItemCount()) {
                        currentPage = 0;//如果到了最后一页，则将当前图片设置为第一页。
                    }
                    viewPager.setCurrentItem(currentPage, currentPage != 0);//参数分别为页数和是否平滑滚动，回到第一页时不平滑滚动
                    // Reschedules itself, so the chain keeps running until removeCallbacks is
                    // called.
                    handler.postDelayed(this, autoScrollDelay);
                }
            };
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing before posting keeps a repeated attach from starting a second chain
                    // alongside the first.
                    handler.removeCallbacks(autoScrollTask);
                    if (previewAdapter.getItemCount() >= 2) {
                        handler.postDelayed(autoScrollTask, autoScrollDelay);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(autoScrollTask);
                }
            });
        }

        private void renderContent(DesignContent designContent, int previewMode) {
            // Width or height is 0 before the view has been laid out, so the size is read again
            // until both are non-zero.
            if (this.cachedWidth == 0 || this.cachedHeight == 0) {
                this.cachedWidth = itemView.getWidth();
                this.cachedHeight = itemView.getHeight();
            }

            if (showRecommend) {
                // The cap leaves room for the recommend row: for example, with dp2px(30) = 90 and
                // a cached height of 1200, limitHeight is 1110.
                int decoration = DensityUtil.dp2px(30.0F);
                int limitHeight = cachedHeight - decoration;

                // Fits the design inside the cached size; a 1000 x 500 design in 1080 x 1200 gives
                // scale min(1.08, 2.4) = 1.08 and 1080 x 540.
                float scale = Math.min(1.0F * cachedWidth / designContent.getWidth(),
                        1.0F * cachedHeight / designContent.getHeight());
                int width = (int) (designContent.getWidth() * scale);
                int height = (int) (designContent.getHeight() * scale);
                // Continuing that example, 540 is within 1110 and not taller than 1080 wide, so h
                // = 540 + 180 = 720; a 500 x 1000 design scales by 1.2 to 600 x 1200, which
                // exceeds 1110, so h = 1110.
                int h = height <= limitHeight ? (height <= width ? (height + decoration * 2) : height) : limitHeight;
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = h;
                itemView.setLayoutParams(layoutParams);
            }

            // Clears any pending advance before deciding whether to start a new chain, so
            // rebinding never stacks two chains.
            handler.removeCallbacks(autoScrollTask);

            // Fewer than two items means no auto-scroll. Visibility of the indicator is changed
            // only here.
            if (designContent.getItemList() == null || designContent.getItemList().size() < 2) {
                indicatorList.setVisibility(View.GONE);
            } else {
                indicatorList.setVisibility(View.VISIBLE);
                handler.postDelayed(autoScrollTask, autoScrollDelay);
            }

            if (previewAdapter != null) {
                // The pager and the indicator get the same item count, so the selected dot index
                // matches the page index.
                previewAdapter.setContent(previewMode, designContent);
            }
            if (indicatorAdapter != null) {
                indicatorAdapter.setCount(designContent.getItemList() != null ? designContent.getItemList().size() : 0);
            }
        }

        public void bindPreview(int previewMode, DesignContent designContent) {
            if (designContent == null) {
                return;
            }

            // Posted so the row has been laid out and has a size before renderContent reads it;
            // the lambda renders the content passed in, not a later value of the adapter field.
            itemView.post(() -> {
                renderContent(designContent, previewMode);
            });
        }
    }
}
