/*
 * Shows album images in a picker grid: a camera tile for id -1 and a photo cell otherwise, each
 * passing its tap to one listener. Selection lives in the adapter as an ordered list of paths. A
 * cell's number is its path's place in that list plus one. The host decides what is selected and
 * reports it through setPhotoSelected, which keeps the order by removing and re-adding paths.
 * setItemSize can force a square cell size.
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
import com.elrebex.base.albumloader.AlbumImage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Square photo cells of the picker. An image with id -1 is the camera tile. With multiple select
 * on, each selected photo shows its order of selection.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    private final List<AlbumImage> photos = new ArrayList<>();
    /**
     * Paths in the order they were selected. Each appears at most once, because setPhotoSelected
     * removes a path before adding it.
     */
    private final List<String> selectedPaths = new ArrayList<>();
    private boolean multipleSelect = false;
    private int itemSize = 0;
    private OnPhotoClickListener listener;

    public void setPhotos(List<AlbumImage> list) {
        photos.clear();
        if (list != null) {
            photos.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    public void setMultipleSelect(boolean multipleSelect) {
        this.multipleSelect = multipleSelect;
        notifyDataSetChanged();
    }

    /**
     * Every cell is rebound, since removing a photo renumbers the ones selected after it.
     */
    public void setPhotoSelected(String path, boolean selected) {
        // For example, with [a, b, c] selected, deselecting b leaves [a, c] and c drops from 3 to
        // 2. Selecting a path that is already selected moves it to the end.
        selectedPaths.remove(path);
        if (selected) {
            selectedPaths.add(path);
        }
        notifyDataSetChanged();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.bind(photos.get(position));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoImage;
        private final ImageView cameraImage;
        private final TextView selectText;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.imgv_photo);
            cameraImage = itemView.findViewById(R.id.imgv_camera);
            selectText = itemView.findViewById(R.id.txt_select_index);
        }

        void bind(final AlbumImage image) {
            // An itemSize of 0 or less keeps the size from the inflated layout.
            if (itemSize > 0) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                itemView.setLayoutParams(lp);
            }

            // The camera tile hides the number badge, even with multiple select on.
            if (-1 == image.getId()) {
                cameraImage.setVisibility(View.VISIBLE);
                photoImage.setVisibility(View.GONE);
                selectText.setVisibility(View.GONE);
            } else {
                cameraImage.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(image.getPath())) {
                    Glide.with(itemView).load(image.getPath()).centerCrop().into(photoImage);
                }
                // indexOf returns -1 for an unselected path, so its badge shows unselected with
                // empty text.
                int index = selectedPaths.indexOf(image.getPath());
                if (multipleSelect) {
                    selectText.setVisibility(View.VISIBLE);
                    selectText.setSelected(index >= 0);
                    // The number shown is the index plus one, so the first selected photo shows 1.
                    selectText.setText(index >= 0 ? String.valueOf(index + 1) : "");
                } else {
                    selectText.setVisibility(View.GONE);
                }
            }

            // Camera and photo cells report through the same callback; the host can tell them
            // apart by the id of -1.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPhotoClick(image);
                }
            });
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(AlbumImage image);
    }
}
