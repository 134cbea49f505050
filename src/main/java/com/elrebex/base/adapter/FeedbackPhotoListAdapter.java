/*
 * Shows a feedback's entries in a RecyclerView and reports taps to one OnFeedbackPhotoListener.
 * The adapter keeps its own list of entries. setData replaces the whole list, while addItem and
 * removeItem change one entry at a time and send the matching insert or remove notification. bind
 * draws an entry in one of two ways: as the add tile with a fixed icon, or as a Glide-loaded photo
 * with a delete button. Each callback carries the holder's adapter position at tap time, and the
 * host can pass that position to removeItem.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.FeedbackPhotoContent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos attached to a feedback, each with a delete button, plus the add tile that opens the
 * picker.
 */
public class FeedbackPhotoListAdapter extends RecyclerView.Adapter<FeedbackPhotoListAdapter.PhotoViewHolder> {
    /**
     * setData copies entries into this list. getData hands out this same list, so a caller that
     * changes it must notify the adapter itself.
     */
    private final List<FeedbackPhotoContent> data = new ArrayList<>();
    private OnFeedbackPhotoListener listener;

    public void setData(List<FeedbackPhotoContent> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<FeedbackPhotoContent> getData() {
        return data;
    }

    public void addItem(FeedbackPhotoContent item) {
        data.add(item);
        // The entry is appended, so the inserted position is the new size minus one; with three
        // entries before the call, it is position 3.
        notifyItemInserted(data.size() - 1);
    }

    public void removeItem(int position) {
        // An out-of-range position, such as NO_POSITION (-1), returns without changing the list or
        // notifying.
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnFeedbackPhotoListener(OnFeedbackPhotoListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoImage;
        private final ImageView deleteImage;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.imgv_photo);
            deleteImage = itemView.findViewById(R.id.imgv_delete);
        }

        void bind(final FeedbackPhotoContent content) {
            if (content.mIsAddPhotoItem) {
                // Clearing cancels any load started while this recycled holder showed a photo, so
                // that a late result cannot replace the add icon.
                Glide.with(itemView).clear(photoImage);
                photoImage.setScaleType(ImageView.ScaleType.CENTER);
                photoImage.setImageResource(R.drawable.ic_feedback_photo_add);
                deleteImage.setVisibility(View.GONE);
                // The position is read at tap time rather than captured at bind, because inserts
                // and removals shift rows without rebinding them.
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onPhotoAddClick(position, content);
                    }
                });
                // Both branches reset the listeners they don't use, because one holder can be
                // rebound from a photo to the add tile and back.
                deleteImage.setOnClickListener(null);
            } else {
                photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(itemView).load(content.mPhotoPath).into(photoImage);
                deleteImage.setVisibility(View.VISIBLE);
                // A photo cell reacts only to its delete button, not to a tap on the cell itself.
                itemView.setOnClickListener(null);
                deleteImage.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // The holder reports NO_POSITION once it has been removed, for example on a
                    // second quick tap after a delete, so the callback is skipped.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onPhotoDelete(position, content);
                    }
                });
            }
        }
    }

    public interface OnFeedbackPhotoListener {
        void onPhotoDelete(int position, FeedbackPhotoContent model);

        void onPhotoAddClick(int position, FeedbackPhotoContent model);
    }
}
