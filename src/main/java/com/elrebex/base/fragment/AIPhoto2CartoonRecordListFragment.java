/*
 * Shows the current user's photo-to-cartoon records using the same grid, adapter and
 * select-and-delete flow as the painting record list, but with its own data source, viewer and
 * storage. Records from loadCartoonRecords are converted into AIPaintingRecord objects so that
 * AIPaintingRecordListAdapter can display them. Outside select mode, a tap opens every loaded
 * image in a preview dialog, starting at the tapped one. In select mode, taps toggle uuids in
 * selectedUuids and the count goes to OnPhotoSelectCountListener.onSelectCountChanged2. A
 * confirmed delete removes the image file, the rows with that uuid through LitePal, and the grid
 * entry.
 */
package com.elrebex.base.fragment;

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
import com.elrebex.base.adapter.AIPaintingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPhoto2CartoonRecord;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class AIPhoto2CartoonRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, AIPaintingRecordListAdapter.OnAIPaintingRecordClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private AIPaintingRecordListAdapter adapter;
    private OnPhotoSelectCountListener selectListener;
    // 是否多选模式
    private boolean selectMode = false;
    // 选中的Uuid
    private List<String> selectedUuids;
    private TextView deleteButton;

    /**
     * Turns pull-to-refresh back on, since showEmptyState disables it, and shows the grid until
     * the load result picks the grid or the empty layout.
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
        // Both onShow and pull-to-refresh fetch through here. The callback finishes the refresh
        // indicator in every case.
        AIPaintingManager.getInstance().loadCartoonRecords(UserCache.getInstance().getUserId(), new ResultCallback<List<AIPhoto2CartoonRecord>>() {
            @Override
            public void onComplete(List<AIPhoto2CartoonRecord> data) {
                // The adapter only handles AIPaintingRecord, so each cartoon record is copied into
                // one. A null or empty result gives an empty list here, never null.
                List<AIPaintingRecord> recordList = new ArrayList<>();
                if (data != null && !data.isEmpty()) {
                    for (AIPhoto2CartoonRecord record : data) {
                        // Only the uuid, user id, image path, width and height are carried over.
                        // The third to fifth arguments are always 0 and empty strings.
                        AIPaintingRecord aiPainting = new AIPaintingRecord(
                                record.uuid,
                                record.userId,
                                0,
                                "",
                                "",
                                record.imagePath,
                                record.width,
                                record.height
                        );
                        recordList.add(aiPainting);
                    }
                }
                // An empty list switches to the empty layout and disables pull-to-refresh until
                // onShow runs again. The adapter still receives the empty list, so any earlier
                // records are dropped.
                if (recordList != null && !recordList.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    showEmptyState();
                }
                if (adapter != null) {
                    adapter.setRecords(recordList);
                }
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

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
        adapter = new AIPaintingRecordListAdapter();
        // Each column gets half the screen width minus 6 dp; for example 540 - 18 = 522 px on a
        // 1080 px screen where 6 dp is 18 px.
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
        return R.layout.fragment_ai_photo2cartoon_record_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_confirm_delete == id) {
            confirmDeleteSelected();
        }
    }

    /**
     * Does nothing when nothing is selected. Cancelling keeps the selection; only confirming
     * deletes.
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
                // Each deleteRecord call replaces the adapter's list, so n selected records cause
                // n replacements. Uuids the adapter no longer holds are skipped.
                for (String uuid : selectedUuids) {
                    deleteRecord(uuid);
                }
                // The selection is cleared after the loop, so the list is not changed while it is
                // being iterated. The host is then told the count is 0.
                selectedUuids.clear();
                if (selectListener != null) {
                    selectListener.onSelectCountChanged2(selectedUuids.size());
                }
            }
        });
        dialog.show();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setOnAIPhoto2CartoonRecordListListener(OnPhotoSelectCountListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Deletes the image file, then every stored cartoon row with this uuid, then sets back a copy
     * of the adapter's list without the record. The adapter's own list is never edited in place.
     */
    public void deleteRecord(String uuid) {
        if (adapter != null) {
            AIPaintingRecord record = adapter.findRecordByUuid(uuid);
            if (record != null) {
                FileUtils.deleteFile(record.imagePath);
                LitePal.deleteAll(AIPhoto2CartoonRecord.class, "uuid=?", uuid);
                List<AIPaintingRecord> remaining = new ArrayList<>(adapter.getRecords());
                remaining.remove(record);
                adapter.setRecords(remaining);
            }
            // This check runs even when the uuid was not found, so an empty adapter always ends up
            // showing the empty layout.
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
            // Collects every loaded image path and finds the tapped one's position. Example: with
            // three records and the second one tapped, the preview opens at index 1. If no uuid
            // matches, the preview starts at 0.
            List<String> imagePathList = new ArrayList<>();
            int currentIndex = 0;
            // 获取当前选中图片的位置
            List<AIPaintingRecord> recordList = adapter.getRecords();
            for (int j = 0; j < recordList.size(); j++) {
                imagePathList.add(recordList.get(j).imagePath);
                if (TextUtils.equals(recordList.get(j).uuid, record.uuid)) {
                    currentIndex = j;
                }
            }

            // The preview is skipped when the adapter has no records.
            if (imagePathList.size() > 0) {
                // 预览
                ImagePreviewDialog.showWithUrls(getChildFragmentManager(), "", imagePathList, currentIndex, true, true);
            }
        } else {
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            boolean isSelected;
            // A tap toggles the record: a uuid already in the list is removed, otherwise it is
            // added. The adapter and the listener are both updated.
            if (selectedUuids.contains(record.uuid)) {
                selectedUuids.remove(record.uuid);
                isSelected = false;
            } else {
                selectedUuids.add(record.uuid);
                isSelected = true;
            }
            adapter.setRecordSelected(record.uuid, isSelected);
            if (selectListener != null) {
                selectListener.onSelectCountChanged2(selectedUuids.size());
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadRecords();
    }

    /**
     * Ignored outside select mode. The selection is rebuilt from scratch, so no uuid appears
     * twice.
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
            selectListener.onSelectCountChanged2(selectedUuids.size());
        }
    }

    public void setSelectMode(boolean select) {
        if (this.selectMode == select) {
            return;
        }
        selectMode = select;
        // Leaving select mode hides the delete button and tells the adapter, but selectedUuids
        // keeps its entries until the next entry or delete.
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
                selectListener.onSelectCountChanged2(selectedUuids.size());
            }
        }
    }

    public interface OnPhotoSelectCountListener {
        void onSelectCountChanged2(int count);
    }
}
