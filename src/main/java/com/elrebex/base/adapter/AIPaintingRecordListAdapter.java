/*
 * Lays out saved AI paintings, each image sized to itemWidth and the record's own proportions and
 * loaded through Glide. Selection is kept as a set of uuids apart from the records, so it survives
 * setRecords. selectMode only decides whether the check marks are visible. setRecordSelected
 * updates the set and rebinds just the matching rows, while clearSelection, setSelectMode and
 * setItemWidth rebind everything.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.AIPaintingRecord;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saved AI paintings in a staggered grid. In select mode each image carries a check mark for the
 * records marked through setRecordSelected.
 */
public class AIPaintingRecordListAdapter extends RecyclerView.Adapter<AIPaintingRecordListAdapter.RecordViewHolder> {
    private final List<AIPaintingRecord> records = new ArrayList<>();
    /**
     * Keyed by uuid rather than position, so reordering or replacing the list keeps the marks.
     */
    private final Set<String> selectedUuids = new HashSet<>();
    private boolean selectMode = false;
    private int itemWidth = 0;
    private OnAIPaintingRecordClickListener listener;

    public void setRecords(List<AIPaintingRecord> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<AIPaintingRecord> getRecords() {
        return records;
    }

    /**
     * Returns null when no record has this uuid.
     */
    public AIPaintingRecord findRecordByUuid(String uuid) {
        // Records are scanned in list order and the first match is returned.
        for (AIPaintingRecord record : records) {
            if (TextUtils.equals(record.uuid, uuid)) {
                return record;
            }
        }
        return null;
    }

    public void setRecordSelected(String uuid, boolean selected) {
        if (selected) {
            // Adding a uuid already in the set changes nothing, and removing one that is not there
            // has no effect.
            selectedUuids.add(uuid);
        } else {
            selectedUuids.remove(uuid);
        }
        // Every row with this uuid is rebound, not just the first; a uuid with no row only changes
        // the set.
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

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    public void setOnAIPaintingRecordClickListener(OnAIPaintingRecordClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_record, parent, false);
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
        private final ImageView recordImage;
        private final ImageView selectImage;

        RecordViewHolder(View itemView) {
            super(itemView);
            recordImage = itemView.findViewById(R.id.imgv_record);
            selectImage = itemView.findViewById(R.id.imgv_select);
        }

        void bind(final AIPaintingRecord record) {
            if (itemWidth > 0) {
                ViewGroup.LayoutParams lp = recordImage.getLayoutParams();
                lp.width = itemWidth;
                // This uses integer math: itemWidth 300 for a 600 by 400 record gives 300 * 400 /
                // 600 = 200. A width or height of 0 or less falls back to a square.
                lp.height = record.width > 0 && record.height > 0 ? itemWidth * record.height / record.width : itemWidth;
                recordImage.setLayoutParams(lp);
            }
            Glide.with(itemView).load(record.imagePath).placeholder(GlideOptions.getPlaceholder()).into(recordImage);

            // Marks stay in the set while selectMode is off; they are hidden, not cleared.
            selectImage.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            selectImage.setSelected(selectedUuids.contains(record.uuid));

            // Taps reach the listener in both modes, and this adapter never toggles a mark itself,
            // so changes come through setRecordSelected.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRecordClick(record);
                }
            });
        }
    }

    public interface OnAIPaintingRecordClickListener {
        void onRecordClick(AIPaintingRecord record);
    }
}
