/*
 * Shows album images as square cells, each a quarter of the list's width, and keeps one selected
 * position in the adapter. setPhotos resets the selection. A holder's select moves it and
 * refreshes the old and new cells. clearSelection refreshes only the old one. bind compares each
 * row with the shared position to set its selected state.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Album photos in the background and gallery popups, as square cells. One photo at a time is
 * framed as selected, through NormalViewHolder.select. Taps are read by the host through an item
 * touch listener.
 */
public class SelectPhotoListAdapter extends RecyclerView.Adapter<SelectPhotoListAdapter.NormalViewHolder> {
    private final List<AlbumImage> photos = new ArrayList<>();
    /**
     * Holds the adapter position of the selected photo, or -1 when none is selected.
     */
    private int selectedPosition = -1;

    public void setPhotos(List<AlbumImage> list) {
        photos.clear();
        if (list != null) {
            photos.addAll(list);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        int previous = selectedPosition;
        selectedPosition = -1;
        // The range check keeps a notification from going to a row that doesn't exist.
        if (previous >= 0 && previous < photos.size()) {
            notifyItemChanged(previous);
        }
    }

    @NonNull
    @Override
    public NormalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_photo, parent, false);
        // Four square cells per row.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : DensityUtil.dp2px(82.0f);
        // Before the list is measured its width is 0, so cells fall back to 82dp. A list 1080
        // pixels wide gives 270-pixel cells. The size is fixed when the holder is created, so
        // recycled holders keep it.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NormalViewHolder holder, int position) {
        holder.bind(photos.get(position), position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoImage;

        public NormalViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.imgv_photo);
        }

        void bind(AlbumImage image, int position) {
            Glide.with(itemView).load(image.getPath()).centerCrop().placeholder(GlideOptions.getPlaceholder()).into(photoImage);
            // The selected state draws the frame; all other rows are cleared when rebound.
            itemView.setSelected(position == selectedPosition);
        }

        /**
         * Moves the selection frame to this photo.
         */
        public void select() {
            int previous = selectedPosition;
            // A holder without an adapter position stores -1, which clears the selection; then
            // only the previous row is refreshed.
            selectedPosition = getAdapterPosition();
            if (previous >= 0 && previous < photos.size()) {
                notifyItemChanged(previous);
            }
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
        }
    }
}
