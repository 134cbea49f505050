/*
 * Shows a paged list of avatar customization records with pull-to-refresh and load-more, and keeps
 * records that are waiting or processing up to date by polling. initView builds the list and loads
 * the first page. Each page response replaces or appends adapter rows based on the page number the
 * server reports, advances pageNum, then starts or stops polling depending on whether any listed
 * record is still pending. While polling, a Handler reruns refreshPendingStatus every 10 seconds,
 * which fetches those records by id and merges them into the adapter. Polling stops on pause and
 * restarts on resume if pending records remain.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIAvatarPreviewActivity;
import com.elrebex.base.adapter.AIAvatarRecordListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 形象定制记录列表
 */
public class AIAvatarRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener,
        AIAvatarRecordListAdapter.OnRecordClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private AIAvatarRecordListAdapter adapter;
    /**
     * May stay null; every call site checks it before use.
     */
    private OnAIAvatarRecordListListener listener;

    // 定时器
    private Handler handler;
    /**
     * Non-null means a poll is scheduled or running. startPolling uses it to start only once, and
     * a running pass reschedules itself only while it is still this field's value.
     */
    private Runnable pollingRunnable;

    /**
     * Next page to request, 1-based; onRefresh and initView reset it to 1.
     */
    private int pageNum = 1;

    /**
     * Removes the posted callback as well as clearing the field, so a pass already queued does not
     * fire once more.
     */
    private void stopPolling() {
        if (null != pollingRunnable) {
            if (null != handler) handler.removeCallbacks(pollingRunnable);
            pollingRunnable = null;
        }
    }

    private void loadRecords() {
        // Requests page pageNum with 30 records per page.
        ApiManager.getInstance().listAIAvatars(pageNum, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<AIAvatarDetail>>() {
                    @Override
                    public void onResponse(BaseListResponse<AIAvatarDetail> response) {
                        if (null == response) return;

                        if (response.isSucceed() && null != response.getResultList()) {
                            List<AIAvatarDetail> list = response.getResultList().getList();
                            // A null list leaves the adapter, pageNum and polling untouched.
                            if (null == list) return;

                            BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                            // hasData reflects this page only, so an empty page does not advance
                            // pageNum and the next load-more asks for the same page again.
                            boolean hasData = !list.isEmpty();

                            // 更新UI列表
                            if (null != adapter) {
                                // A reported page 1 replaces the rows, so a refresh clears old
                                // records. Any other page, or a missing pageInfo, appends.
                                if(null != pageInfo && 1 == pageInfo.getPageNum()
                                        //首次加载或需要清列表的情况
                                ){
                                    adapter.setRecordList(list);
                                }
                                else {
                                    adapter.addRecordList(list);
                                }

                                // Visibility is judged on the adapter's whole list, so an empty
                                // later page keeps earlier rows shown.
                                boolean isEmpty = null == adapter.getRecordList() || adapter.getRecordList().isEmpty();
                                if(null != recyclerView) recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                                if(null != emptyView) emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                            }

                            // 更新分页
                            if (hasData){
                                // Prefers the server's page number. Example: server reports page 2
                                // with rows, so pageNum becomes 3. Without pageInfo, a pageNum of
                                // 2 is simply incremented to 3.
                                if (null != pageInfo) {
                                    pageNum = pageInfo.getPageNum() + 1;
                                } else {
                                    pageNum++;
                                }
                            }



                            // 轮询控制
                            List<AIAvatarDetail> pendingList = getPendingRecords();
                            // getPendingRecords scans the whole adapter list, so pending rows from
                            // earlier pages keep polling alive. The listener receives only the
                            // pending rows, and only when there are some.
                            if (null != pendingList && !pendingList.isEmpty()) {
                                startPolling();
                                if (null != listener) listener.onRecordsLoaded(pendingList);
                            } else {
                                // Also covers getPendingRecords returning null for an empty list.
                                stopPolling();
                            }
                        } else {
                            // A failed response shows the server message and leaves the list, page
                            // and polling unchanged.
                            ToastHelper.showToastTextApp(response.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The same finish calls appear in onError, so whichever gesture started
                        // the load always stops its indicator.
                        if (null != refreshLayout) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (null != refreshLayout) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }




    private void startPolling() {
        // Already scheduled: repeated page loads with pending rows must not start parallel loops.
        if (null != pollingRunnable) return;

        // 创建定时器逻辑
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                // 1. 执行刷新动作
                refreshPendingStatus();

                // 2. 循环：这就叫“定时器”
                if (null != handler && pollingRunnable == this) {
                    // 再来一次！等 10秒
                    handler.postDelayed(this, 10000);
                }
            }
        };

        // 启动定时器：从现在开始，隔 10秒 跑一次
        if (null != handler)
            handler.postDelayed(pollingRunnable, 10000);
    }

    /**
     * 获取列表中所有处于“未完成”状态的任务
     *
     * @return 处于等待或处理中状态的任务列表，没有这类任务时返回空列表，列表无记录时返回null
     */
    private List<AIAvatarDetail> getPendingRecords() {
        // Returns null when there is no adapter or no rows, and an empty list when rows exist but
        // none are pending. Callers check both.
        if (null == adapter) return null;

        // 1. 获取当前列表数据
        List<AIAvatarDetail> allList = adapter.getRecordList();
        if (null == allList || allList.isEmpty()) return null;

        // 2. 筛选
        List<AIAvatarDetail> pendingList = new ArrayList<>();
        for (AIAvatarDetail item : allList) {
            // 只保留等待中或处理中的任务
            if (AIAvatarDetail.GENERATE_STATUS_WAIT == item.status || AIAvatarDetail.GENERATE_STATUS_PROCESSING == item.status) {
                // Status is compared against the two pending constants only; any other status is
                // treated as finished.
                pendingList.add(item);
            }
        }
        return pendingList;
    }

    private void refreshPendingStatus() {
        // Nothing to poll without rows.
        if (null == adapter || null == adapter.getRecordList() || adapter.getRecordList().isEmpty()) return;

        // 拼接所有未完成任务的ID，拉取它们的最新状态
        String ids = "";
        for (AIAvatarDetail item : adapter.getRecordList()) {
            if (AIAvatarDetail.GENERATE_STATUS_WAIT == item.status || AIAvatarDetail.GENERATE_STATUS_PROCESSING == item.status) {
                // Builds a comma list. Example: pending ids 7 and 9 give "7,9,".
                ids += item.aiPortraitId + ",";
            }
        }

        // No pending ids means every record has finished, so polling ends here without waiting for
        // another page load.
        if (TextUtils.isEmpty(ids)) {
            stopPolling();
            return;
        }

        // Drops the trailing comma: "7,9," becomes "7,9".
        ids = ids.substring(0, ids.length() - 1);

        ApiManager.getInstance().listAIAvatarsByIds(ids)
                .subscribe(new ResponseSubscriber<BaseListResponse<AIAvatarDetail>>() {
                    @Override
                    public void onResponse(BaseListResponse<AIAvatarDetail> response) {
                        if (null == response) return;

                        if (response.isSucceed()) {
                            List<AIAvatarDetail> incomingList = response.getResultList().getList();
                            // Each returned record goes to updateRecord. The next pass reads the
                            // updated statuses from the adapter, so records that finished drop out
                            // of the id list.
                            for (AIAvatarDetail item : incomingList)
                                adapter.updateRecord(item);
                        } else {
                            ToastHelper.showToastTextApp(response.getMsg());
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


    @Override
    public void onRecordClick(AIAvatarDetail aiAvatarDetail, int from) {
        if (null == aiAvatarDetail) return;

        // Only succeeded records open the preview. Clicks on other statuses are ignored, and from
        // is passed through unchanged.
        if(AIAvatarDetail.GENERATE_STATUS_SUCCEED == aiAvatarDetail.status){
            AIAvatarPreviewActivity.start(getContext(), aiAvatarDetail, from);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Uses the pageNum advanced by the last successful page that had data.
        loadRecords();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Reset so the response reports page 1 and the adapter replaces its rows.
        pageNum = 1;
        loadRecords();
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_record_refresh);

        recyclerView = rootView.findViewById(R.id.recyv_record_list);
        emptyView = rootView.findViewById(R.id.llayout_no_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new AIAvatarRecordListAdapter();
        adapter.setOnRecordClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Every item gets 15dp left and right, 14dp top and 0 bottom. The first item's top
                // becomes 16dp and the last item's bottom 16dp. Because of the else-if, a lone
                // item at position 0 gets only the top change.
                outRect.set(DensityUtil.dp2px(15.0f), DensityUtil.dp2px(14.0f), DensityUtil.dp2px(15.0f), DensityUtil.dp2px(0.0f));
                int position = parent.getChildAdapterPosition(view);
                if(0 == position){
                    outRect.top = DensityUtil.dp2px(16.0f);
                }else if(parent.getAdapter().getItemCount() - 1 == position){
                    outRect.bottom = DensityUtil.dp2px(16.0f);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Created before the first load so that a response finding pending records has a handler
        // to post on. The no-argument constructor binds to the calling thread's Looper.
        handler = new Handler();

        pageNum = 1;
        loadRecords();
    }

    @Override
    public void onPause() {
        super.onPause();
        // No status requests run while the fragment is paused.
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        List<AIAvatarDetail> pendingList = getPendingRecords();
        // onPause cleared pollingRunnable, so this starts a fresh loop. The handler check skips
        // resume before initView has run.
        if (null != handler && null != pendingList && !pendingList.isEmpty()) startPolling();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai_avatar_record_list;
    }

    @Override
    public void onRecordSelected(AIAvatarDetail aiAvatarDetail) {
        // Forwards the adapter's selection to the host, if one is set.
        if (null != listener) listener.onRecordChosen(aiAvatarDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void setOnAIAvatarRecordListListener(OnAIAvatarRecordListListener listener) {
        this.listener = listener;
    }

    /**
     * onRecordsLoaded receives only the pending rows after a page load; onRecordChosen receives
     * the record the adapter reports as selected.
     */
    public interface OnAIAvatarRecordListListener {
        void onRecordsLoaded(List<AIAvatarDetail> pendingList);
        void onRecordChosen(AIAvatarDetail aiAvatarDetail);
    }
}
