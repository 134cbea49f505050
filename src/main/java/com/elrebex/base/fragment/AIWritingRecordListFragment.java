/*
 * Shows the current user's AI writing history in a vertical list with pull-to-refresh, and swaps
 * to an empty layout when no records come back. Records are loaded through AIWritingManager on
 * data init and on each refresh, and the whole list is handed to the adapter each time. Outside
 * edit mode a tap reopens the generation screen with that record. In edit mode a tap toggles the
 * record's uuid in selectedUuids, and the confirm-delete button asks for confirmation through a
 * dialog before removing each selected record from the database and the adapter. The selection
 * count is reported to an optional OnRecordSelectionListener whenever it changes.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.AIWritingGenerateActivity;
import com.elrebex.base.adapter.AIWritingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AIWritingRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, AIWritingRecordListAdapter.OnAIWritingRecordClickListener
{
    /**
     * Starts false and is changed only by setEditMode; it decides whether a record tap opens the
     * record or toggles its selection.
     */
    private boolean editMode = false;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView confirmDeleteView;
    private AIWritingRecordListAdapter adapter;
    /**
     * Created lazily on the first edit-mode action. It holds record uuids rather than list
     * positions, so deleteRecord can still look each one up after earlier deletions have shifted
     * the list.
     */
    private List<String> selectedUuids;  // 选中记录的 ID 列表
    /**
     * May be null; each place that reports the count checks it first.
     */
    private OnRecordSelectionListener selectionListener;  // 选择监听器引用

    @Override
    public void initView()
    {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_record_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_record_list);
        emptyLayout = rootView.findViewById(R.id.llayout_no_record);
        confirmDeleteView = rootView.findViewById(R.id.txt_confirm_delete);
        // The fragment handles the click itself, and onClick filters by view id.
        confirmDeleteView.setOnClickListener(this);

        // 设置列表样式
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AIWritingRecordListAdapter();
        adapter.setOnAIWritingRecordClickListener(this);  // 设置点击监听器
        recyclerView.setAdapter(adapter);  // 设置 Adapter

        // 设置 item 间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 4dp above and below every item, so two adjacent items sit 8dp apart; left
                // and right stay at 0.
                outRect.set(0, DensityUtil.dp2px(4.0F), 0, DensityUtil.dp2px(4.0F)); // 设置 item 之间的间距
            }
        });

        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Resets the view to list mode before loading. Refresh is re-enabled here because
     * showEmptyState turns it off, and load-more stays off because loadHistory delivers the whole
     * list in one callback.
     */
    private void showList() {
        // 显示列表，隐藏空页面
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(false); // 禁用加载更多
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        // 加载记录列表数据
        loadRecords();
    }

    // 加载记录列表数据
    private void loadRecords() {
        // 通过 AIWritingManager 获取历史记录
        AIWritingManager.getInstance().loadHistory(UserCache.getInstance().getUserId(), new ResultCallback<List<AIWritingRecord>>() {
            @Override
            public void onComplete(List<AIWritingRecord> data) {
                // An empty result switches to the empty page, which also disables pull-to-refresh
                // until showList runs again.
                if (data.isEmpty()) {
                    showEmptyState();  // 如果没有数据，显示空状态
                } else {
                    // 如果有数据，显示列表并隐藏空状态
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }

                // 设置数据并通知适配器更新
                if (adapter != null) {
                    // The list is passed even when it is empty, so stale rows from an earlier load
                    // are cleared.
                    adapter.setRecords(data);
                }

                // 结束刷新
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Returns silently when nothing is selected; otherwise nothing is deleted until the dialog's
     * confirm button is pressed.
     */
    private void confirmDelete() {
        if (selectedUuids == null || selectedUuids.isEmpty()) {
            return;
        }

        // 弹窗确认删除
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContent(R.string.confirm_delete_ai_writing, R.string.cancel, R.string.confirm);
        confirmDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onConfirm() {
                // 删除已选记录
                for (String uuid : selectedUuids) {
                    deleteRecord(uuid); // 删除记录
                }
                // Cleared after the loop rather than inside it, because changing the list while
                // the for-each loop walks it would throw.
                selectedUuids.clear(); // 清空已选中的记录列表

                // 更新选择项数量
                if (selectionListener != null) {
                    // After a confirmed delete this always reports 0.
                    selectionListener.onSelectionCountChanged(selectedUuids.size());
                }
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }

    // 显示空状态
    private void showEmptyState() {
        // 隐藏刷新和加载
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false); // 禁用加载更多
        }

        // 显示空页面，隐藏列表
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the full list rather than fetching another page.
        loadRecords();// 加载数据
    }

    @Override
    public void initData() {
        super.initData();
        // The first load goes through showList so that list mode is restored before data arrives.
        showList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai_writing_record_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_confirm_delete == id)
        {
            confirmDelete(); // 执行删除操作
        }
    }

    // 判断是否处于编辑模式
    public boolean isEditMode() {
        return editMode;
    }

    // 点击事件
    @Override
    public void onAIWritingRecordClick(AIWritingRecord record) {
        // Outside edit mode the tap opens the generation screen, prefilled with the record's
        // config id, keyword and saved result.
        if (!editMode) {
            // 非编辑模式，跳转到生成页面
            AIWritingGenerateActivity.launch(getActivity(), record.configId, record.keyword, record.resultContent);
        } else {
            // 编辑模式，更新选中状态
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>(); // 确保列表已初始化
            }
            // Toggles membership. A uuid already in the list is removed, otherwise it is added;
            // for example, tapping the same record twice brings the count back to where it
            // started.
            boolean isSelected = !selectedUuids.contains(record.uuid); // 直接取反当前选中状态
            if (isSelected) {
                selectedUuids.add(record.uuid);
            } else {
                selectedUuids.remove(record.uuid);
            }
            // Keeps the adapter's selected mark in step with selectedUuids; both must change
            // together or the reported count and the checked rows diverge.
            adapter.setRecordSelected(record.uuid, isSelected);  // 更新选中状态
            // 回调更新选中数量
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    // 设置记录列表的选择监听器
    public void setOnAIWritingRecordListListener(OnRecordSelectionListener listener) {
        this.selectionListener = listener;
    }

    // 删除指定的记录
    public void deleteRecord(String recordUuid) {
        if (adapter != null) {
            // 查找对应的记录
            AIWritingRecord record = adapter.findRecordByUuid(recordUuid);
            if (record != null) {
                record.deleteFromDB(); // 从数据库中删除
                // A new list is built and passed to setRecords, instead of removing the record
                // from the adapter's own list in place.
                List<AIWritingRecord> remaining = new ArrayList<>(adapter.getRecords());
                remaining.remove(record);
                adapter.setRecords(remaining);
            }

            // 检查删除后记录是否为空
            boolean hasRecords = adapter.getRecords() != null && !adapter.getRecords().isEmpty();
            if (!hasRecords) {
                showEmptyState(); // 如果没有记录，显示空状态
            }
        }
    }

    // 选择所有项
    public void selectAll() {
        // Ignored outside edit mode, where rows carry no selection state.
        if (!editMode) {
            return;
        }

        // 确保 selectedUuids 列表已初始化
        if (selectedUuids == null) {
            selectedUuids = new ArrayList<>(); // 初始化列表
        }

        // 清空原有列表，防止重复添加
        selectedUuids.clear();

        // 遍历所有已显示的记录，将它们添加到 selectedUuids 中
        for (AIWritingRecord record : adapter.getRecords()) {
            selectedUuids.add(record.uuid);
            adapter.setRecordSelected(record.uuid, true); // 标记为选中状态
        }

        // 更新选中数量回调
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedUuids.size());
        }
    }

    // 设置是否处于编辑模式
    public void setEditMode(boolean editMode) {
        // 如果当前状态和新状态相同，则不进行操作
        if (this.editMode == editMode) {
            return;
        }

        this.editMode = editMode;

        // Leaving edit mode hides the delete button and turns off selection in the adapter, but
        // leaves selectedUuids as it is. Entering edit mode always starts from an empty selection
        // and reports 0.
        if (!editMode) {
            // 隐藏删除按钮
            confirmDeleteView.setVisibility(View.GONE);
            adapter.setSelectMode(false); // 禁用编辑模式
        } else {
            // 显示删除按钮
            confirmDeleteView.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);  // 启用编辑模式
            adapter.clearSelection();  // 清空之前的选中状态
            // 清空已选择的数据
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            selectedUuids.clear();
            // 更新选中数量
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    // 选择监听器接口
    public interface OnRecordSelectionListener {
        /**
         * Receives the new total after each toggle, select-all, confirmed delete, and entry into
         * edit mode.
         */
        void onSelectionCountChanged(int selectedCount);  // 选中数量改变时的回调
    }
}
