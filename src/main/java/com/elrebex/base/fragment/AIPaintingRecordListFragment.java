/*
 * Shows the current user's saved AI painting records in a two-column staggered grid, and lets the
 * user open them or delete several at once. Records are fetched from AIPaintingManager for the
 * user id held by UserCache, both each time the fragment is shown and on pull-to-refresh. The grid
 * or the empty layout is shown depending on whether any records came back. A host turns select
 * mode on and off with setSelectMode; in that mode each tap toggles a uuid in selectedUuids, the
 * adapter is updated to match, and the new count goes to OnRecordSelectCountListener. The delete
 * button asks for confirmation, then removes each selected record's image file, database row and
 * grid entry.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.AIPaintingMakeActivity;
import com.elrebex.base.adapter.AIPaintingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AIPaintingRecordListFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, AIPaintingRecordListAdapter.OnAIPaintingRecordClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private AIPaintingRecordListAdapter adapter;
    private OnRecordSelectCountListener selectListener;
    /**
     * Only setSelectMode changes this flag, and it ignores calls that would not change it. The
     * flag decides whether a tap opens a record or toggles its selection.
     */
    private boolean selectMode = false;
    /**
     * Created lazily by whichever path needs it first. It is not emptied when select mode is
     * turned off; turning select mode on again, or confirming a delete, clears it.
     */
    private List<String> selectedUuids;
    private TextView deleteButton;

    /**
     * Turns pull-to-refresh back on, since showEmptyState disables it, and shows the grid before
     * loading. The load result then decides between the grid and the empty layout.
     */
    private void showRecordPage() {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        loadRecords();
    }

    private void loadRecords() {
        // Both the first display and pull-to-refresh fetch through here. The callback always
        // finishes the refresh indicator, whether or not records came back.
        AIPaintingManager.getInstance().loadPaintingRecords(UserCache.getInstance().getUserId(), new ResultCallback<List<AIPaintingRecord>>() {
            @Override
            public void onComplete(List<AIPaintingRecord> data) {
                // A null or empty result switches to the empty layout, which also disables
                // pull-to-refresh until onShow runs again. The adapter is still given the same
                // list, even when it is null.
                if (data != null && !data.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    showEmptyState();
                }
                if (adapter != null) {
                    adapter.setRecords(data);
                }
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Runs on every show, so records are fetched again each time the fragment becomes visible.
     */
    @Override
    public void onShow() {
        super.onShow();
        showRecordPage();
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_record_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_record_list);
        emptyLayout = rootView.findViewById(R.id.llayout_no_record);
        deleteButton = rootView.findViewById(R.id.txt_confirm_delete);
        deleteButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter =new AIPaintingRecordListAdapter();
        // Each column gets half the screen width minus 6 dp. Example: on a 1080 px wide screen
        // where 6 dp is 18 px, the width is 540 - 18 = 522 px.
        adapter.setItemWidth((int) ((DensityUtil.getScreenWidth(getContext()) / 2f) - DensityUtil.dp2px(6)));
        adapter.setOnAIPaintingRecordClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sets left and top gaps of 6 dp and right and bottom gaps of 3 dp around every
                // cell.
                outRect.set(DensityUtil.dp2px(6), DensityUtil.dp2px(6), DensityUtil.dp2px(3), DensityUtil.dp2px(3));
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai_painting_record_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_confirm_delete == id) {
            confirmDeleteSelected();
        }
    }

    /**
     * Does nothing when no record is selected. Deletion only happens on confirm; cancelling keeps
     * the current selection.
     */
    private void confirmDeleteSelected() {
        if (selectedUuids == null || selectedUuids.isEmpty()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContent(R.string.confirm_delete_ai_painting, R.string.cancel, R.string.confirm);
        dialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onCancel() {
                // 取消，什么都不做
            }

            @Override
            public void onConfirm() {
                // Each deleteRecord call rebuilds the adapter's list, so n selected records cause
                // n list replacements. A uuid that the adapter no longer holds is skipped inside
                // deleteRecord.
                for (String uuid : selectedUuids) {
                    deleteRecord(uuid);
                }
                // The selection is cleared only after the loop, so the list is not changed while
                // it is being iterated. Reporting a count of 0 lets the host reset its counter.
                selectedUuids.clear();
                if (selectListener != null) {
                    selectListener.onSelectCountChanged(selectedUuids.size());
                }
            }
        });
        dialog.show();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setOnAIPaintingRecordListListener(OnRecordSelectCountListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Deletes the image file first, then the record's database row. It then sets back a copy of
     * the adapter's list without the record, so the adapter's own list is never edited in place.
     */
    public void deleteRecord(String uuid) {
        if (adapter != null) {
            AIPaintingRecord record = adapter.findRecordByUuid(uuid);
            if (record != null) {
                FileUtils.deleteFile(record.imagePath);
                record.deleteFromDB();
                List<AIPaintingRecord> remaining = new ArrayList<>(adapter.getRecords());
                remaining.remove(record);
                adapter.setRecords(remaining);
            }
            // This check runs even when the uuid was not found, so an already empty adapter still
            // ends up showing the empty layout.
            boolean hasData = adapter.getRecords() != null && !adapter.getRecords().isEmpty();
            if(!hasData){
                showEmptyState();
            }
        }
    }

    private void showEmptyState() {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordClick(AIPaintingRecord record) {
        if (!selectMode) {
            Bitmap refBitmap = null;
            String refPath = record.referencePath;
            // The reference image is decoded only when a path is set and the file exists;
            // otherwise null is passed on.
            if (!TextUtils.isEmpty(refPath) && FileUtils.exists(refPath)) {
                refBitmap = BitmapFactory.decodeFile(refPath);
            }
            // The aspect ratio is width divided by height as a float. Example: 1024 by 768 gives
            // 1.333.
            AIPaintingMakeActivity.startResultView(getContext(),record.prompt, refBitmap, record.style, (float) record.width / record.height, record.imagePath);
        } else {
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            boolean isSelected;
            // A tap toggles the record: a uuid already in the list is removed, otherwise it is
            // added. The adapter is updated to match either way.
            if (selectedUuids.contains(record.uuid)) {
                selectedUuids.remove(record.uuid);
                isSelected = false;
            } else {
                selectedUuids.add(record.uuid);
                isSelected = true;
            }
            adapter.setRecordSelected(record.uuid, isSelected);
            if (selectListener != null) {
                selectListener.onSelectCountChanged(selectedUuids.size());
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadRecords();
    }

    /**
     * Ignored outside select mode. The selection is rebuilt from scratch, so records that were
     * already selected are not added twice.
     */
    public void selectAll() {
        if (!selectMode) {
            return;
        }
        if (selectedUuids == null) {
            selectedUuids = new ArrayList<>();
        }
        selectedUuids.clear();
        List<AIPaintingRecord> records = adapter.getRecords();
        for (AIPaintingRecord record : records) {
            selectedUuids.add(record.uuid);
            adapter.setRecordSelected(record.uuid, true);
        }
        if (selectListener != null) {
            selectListener.onSelectCountChanged(selectedUuids.size());
        }
    }

    public void setSelectMode(boolean select) {
        if (this.selectMode == select) {
            return;
        }
        selectMode = select;
        // Leaving select mode hides the delete button and tells the adapter, but selectedUuids
        // keeps its entries.
        if (!selectMode) {
            deleteButton.setVisibility(View.GONE);
            adapter.setSelectMode(false);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);
            // Entering select mode starts from an empty selection in both the adapter and
            // selectedUuids, and reports a count of 0.
            adapter.clearSelection();
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            selectedUuids.clear();
            if (selectListener != null) {
                selectListener.onSelectCountChanged(selectedUuids.size());
            }
        }
    }

    public interface OnRecordSelectCountListener {
        void onSelectCountChanged(int count);
    }
}
