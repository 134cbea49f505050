/*
 * Shows a list of images in which each row comes either from an in-memory Bitmap or from a path
 * that Glide loads. setBitmaps or setImagePaths replaces the whole item list and refreshes
 * everything, and onBindViewHolder hands each usable item to its holder. Each holder remembers its
 * current Glide target, so a rebind on a recycled row cancels the earlier load before it draws or
 * starts anything new.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.util.BitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    private List<ImageItem> items;

    public ImageListAdapter() {
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, so full-size params are
        // set explicitly on the next line.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, null, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Guards a stale position after the list shrank, or a bind before any list was set.
        if(null == items || position >= items.size()) {
            return;
        }

        ImageItem imageItem = items.get(position);
        // An item with neither a path nor a bitmap is skipped, and its recycled view keeps what it
        // showed before.
        if(TextUtils.isEmpty(imageItem.path) && imageItem.bitmap == null) {
            return;
        }

        holder.bind(imageItem);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Always builds a new list, so null or empty input leaves zero rows; each item carries a
     * bitmap and a null path.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        items = new ArrayList<>();
        if(bitmaps != null && !bitmaps.isEmpty()) {
            for(Bitmap bitmap : bitmaps) {
                items.add(new ImageItem(null, bitmap));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Works like setBitmaps, but each item carries a path and a null bitmap, so bind takes the
     * Glide branch.
     */
    public void setImagePaths(List<String> paths) {
        items = new ArrayList<>();
        if(paths != null && !paths.isEmpty()) {
            for(String path : paths) {
                items.add(new ImageItem(path, null));
            }
        }

        notifyDataSetChanged();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        /**
         * The pending Glide load for this row, or null when the row shows a bitmap directly.
         */
        private CustomTarget<Bitmap> target;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgv_preview);
        }

        public void bind(final ImageItem item) {
            if(TextUtils.isEmpty(item.path) && item.bitmap == null) {
                return;
            }

            if(imageView != null) {
                // Cancels a load started by an earlier bind of this recycled holder, so its late
                // result cannot overwrite the image chosen now.
                Glide.with(itemView).clear(target);
                target = null;
                // A bitmap wins over a path, and both branches pass through
                // BitmapUtils.getDrawableBitmap before display.
                if(item.bitmap != null) {
                    Bitmap bitmap = BitmapUtils.getDrawableBitmap(item.bitmap);
                    imageView.setImageBitmap(bitmap);
                } else {
                    target = Glide.with(itemView).asBitmap().load(item.path).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Bitmap bitmap = BitmapUtils.getDrawableBitmap(resource);
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            imageView.setImageDrawable(placeholder);
                        }
                    });
                }
            }
        }
    }

    /**
     * One row; the two setters each fill exactly one of path or bitmap.
     */
    public class ImageItem {
        public String path;
        public Bitmap bitmap;

        public ImageItem(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }
    }
}
