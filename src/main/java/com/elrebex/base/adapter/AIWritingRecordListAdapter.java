/*
 * Shows a list of saved records, keeping a copy of the caller's records and a set of selected
 * uuids. Because selection is keyed by uuid rather than by position, it outlives setRecords. Each
 * bind reads the shared selectMode flag and the selected set, so every change to either is
 * followed by a notify call that redraws rows. Taps go to one listener together with the bound
 * record. Selection changes only when the host calls setRecordSelected or clearSelection.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIWritingRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saved AI writing results: the keyword and the start of the generated text. In select mode each
 * row carries a check mark for the records marked through setRecordSelected.
 */
public class AIWritingRecordListAdapter extends RecyclerView.Adapter<AIWritingRecordListAdapter.RecordViewHolder> {
    private final List<AIWritingRecord> records = new ArrayList<>();
    /**
     * Uuids, not positions, so a selection stays attached to its record when the list is replaced
     * or reordered; setRecords does not clear it.
     */
    private final Set<String> selectedUuids = new HashSet<>();
    private boolean selectMode = false;
    private OnAIWritingRecordClickListener listener;

    public void setRecords(List<AIWritingRecord> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it are not notified.
     */
    public List<AIWritingRecord> getRecords() {
        return records;
    }

    /**
     * Returns null when no record has this uuid.
     */
    public AIWritingRecord findRecordByUuid(String uuid) {
        // Linear scan that returns the first match; TextUtils.equals lets a null uuid match a
        // record whose uuid is null.
        for (AIWritingRecord record : records) {
            if (TextUtils.equals(record.uuid, uuid)) {
                return record;
            }
        }
        return null;
    }

    public void setRecordSelected(String uuid, boolean selected) {
        if (selected) {
            selectedUuids.add(uuid);
        } else {
            selectedUuids.remove(uuid);
        }
        // The set changes even when no row has this uuid, and then nothing is redrawn; every row
        // that shares the uuid is redrawn.
        for (int i = 0; i < records.size(); i++) {
            if (TextUtils.equals(records.get(i).uuid, uuid)) {
                notifyItemChanged(i);
            }
        }
    }

    public void clearSelection() {
        selectedUuids.clear();
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setOnAIWritingRecordClickListener(OnAIWritingRecordClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_writing_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        holder.bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        private final TextView keywordText;
        private final TextView contentText;
        private final ImageView selectImage;

        RecordViewHolder(View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.txt_keyword);
            contentText = itemView.findViewById(R.id.txt_content);
            selectImage = itemView.findViewById(R.id.imgv_select);
        }

        void bind(final AIWritingRecord record) {
            keywordText.setText(record.keyword);
            contentText.setText(record.resultContent);
            // Visibility and selected state are set on every bind because a recycled holder keeps
            // the values of the row it showed before.
            selectImage.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            selectImage.setSelected(selectedUuids.contains(record.uuid));
            // The listener is read at tap time, so a listener set after binding still receives
            // taps.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAIWritingRecordClick(record);
                }
            });
        }
    }

    public interface OnAIWritingRecordClickListener {
        void onAIWritingRecordClick(AIWritingRecord record);
    }
}
