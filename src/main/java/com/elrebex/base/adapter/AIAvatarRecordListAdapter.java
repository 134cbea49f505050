/*
 * Shows AI avatar generation records in a vertical list, and each row holds its own horizontal
 * list of images. setRecordList replaces the rows, addRecordList appends a page with a range
 * insert, and updateRecord swaps one record in place by its aiPortraitId. Each RecordViewHolder
 * owns one RecordImageAdapter and hands it the bound record, so the image row follows whichever
 * record the holder currently shows. Both holder types are inner classes that read the adapter's
 * listener at tap time, so a listener set after binding still receives the clicks.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.AIAvatarDetail;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * AI avatar generation records. A finished record shows its images in a row; tapping one reports
 * the record and the image index. Every record has a button to make avatars again from it.
 */
public class AIAvatarRecordListAdapter extends RecyclerView.Adapter<AIAvatarRecordListAdapter.RecordViewHolder> {
    /**
     * The adapter owns this list, and getRecordList returns this same object, so a caller that
     * edits it must also send the matching notify call.
     */
    private final List<AIAvatarDetail> recordList = new ArrayList<>();
    private OnRecordClickListener listener;

    /**
     * A null list just clears the rows. The elements are added into this adapter's own list, so
     * later changes to the caller's list don't reach the adapter.
     */
    public void setRecordList(List<AIAvatarDetail> list) {
        recordList.clear();
        if (list != null) {
            recordList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addRecordList(List<AIAvatarDetail> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // start is the old size, so appending 3 records to 10 reports rows 10 to 12 as inserted
        // and leaves the rows already bound untouched.
        int start = recordList.size();
        recordList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public List<AIAvatarDetail> getRecordList() {
        return recordList;
    }

    /**
     * Replaces the record with the same aiPortraitId. A record not in the list is ignored.
     */
    public void updateRecord(AIAvatarDetail record) {
        if (record == null) {
            return;
        }
        // The linear search stops at the first match, so only one row changes even if ids repeat.
        for (int i = 0; i < recordList.size(); i++) {
            if (recordList.get(i).aiPortraitId == record.aiPortraitId) {
                recordList.set(i, record);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the view itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_avatar_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        holder.bind(recordList.get(position));
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView statusText;
        private final TextView makeAgainText;
        private final RecyclerView imageList;
        /**
         * One image adapter per holder, created once and reused on every rebind through setRecord.
         */
        private final RecordImageAdapter imageAdapter = new RecordImageAdapter();

        RecordViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_title);
            statusText = itemView.findViewById(R.id.txt_status);
            makeAgainText = itemView.findViewById(R.id.txt_make_again);
            imageList = itemView.findViewById(R.id.recyv_images);
            // This is set once here rather than in bind, because the holder and its nested list
            // are recycled together.
            imageList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            imageList.setAdapter(imageAdapter);
        }

        void bind(final AIAvatarDetail record) {
            titleText.setText(record.title);
            // Only a succeeded record shows its images; every other status hides the image row and
            // shows a status line instead.
            if (AIAvatarDetail.GENERATE_STATUS_SUCCEED == record.status) {
                statusText.setVisibility(View.GONE);
                imageList.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                imageList.setVisibility(View.GONE);
                if (AIAvatarDetail.GENERATE_STATUS_WAIT == record.status || AIAvatarDetail.GENERATE_STATUS_PROCESSING == record.status) {
                    // Rounded up to whole hours, at least one.
                    int dueHour = (int) (record.dueSec / 3600) + 1;
                    // A dueSec of 5400 gives 5400 / 3600 = 1, plus one, so 2 hours; a dueSec of 0
                    // still shows 1.
                    statusText.setText(itemView.getContext().getString(R.string.ai_avatar_record_generating, dueHour));
                } else {
                    // Any status other than succeed, wait and processing lands here and reads as
                    // failed.
                    statusText.setText(R.string.ai_avatar_record_failed);
                }
            }
            // This runs for every status, so a hidden image row is still reset to this record and
            // a recycled holder never keeps the previous record's images.
            imageAdapter.setRecord(record);

            // The lambda captures this bind's record, and rebinding replaces it, so a tap always
            // reports the record currently shown.
            makeAgainText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRecordSelected(record);
                }
            });
        }
    }

    class RecordImageAdapter extends RecyclerView.Adapter<RecordImageHolder> {
        private AIAvatarDetail record;

        void setRecord(AIAvatarDetail record) {
            this.record = record;
            // A whole reload is needed because the new record may have a different image count.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecordImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_avatar_record_image, parent, false);
            return new RecordImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecordImageHolder holder, int position) {
            holder.bind(record, position);
        }

        @Override
        public int getItemCount() {
            // A missing record or image list gives an empty row rather than a crash.
            return record == null || record.images == null ? 0 : record.images.size();
        }
    }

    class RecordImageHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        RecordImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgv_avatar);
        }

        void bind(final AIAvatarDetail record, final int index) {
            // index is this holder's position in the image adapter, which getItemCount keeps below
            // images.size().
            Glide.with(itemView).load(record.images.get(index)).placeholder(GlideOptions.getPlaceholder()).into(image);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRecordClick(record, index);
                }
            });
        }
    }

    public interface OnRecordClickListener {
        /**
         * from is the index of the tapped image within the record.
         */
        void onRecordClick(AIAvatarDetail aiAvatarDetail, int from);

        /**
         * Called from the make-again text with the whole record, whatever its status.
         */
        void onRecordSelected(AIAvatarDetail aiAvatarDetail);
    }
}
