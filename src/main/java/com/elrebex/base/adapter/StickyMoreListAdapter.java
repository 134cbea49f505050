/*
 * Keeps a list of sticker entries for a RecyclerView and binds each one to a holder that shows its
 * image and a VIP badge. setData replaces the list and appendData adds to its end. For URLs ending
 * in ".svg", the holder first downloads the file through Glide, reads its width and height from
 * the SVG text, then draws the file as a PictureDrawable. Any other URL loads straight into the
 * image view. A holder's width and height stay 0 for bitmap stickers and for SVGs that have not
 * been read yet, so a host reading them after a tap can see 0.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.edit.util.BitmapDecoder;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.EditStickyContent;
import com.elrebex.base.svg.SvgLoadListener;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stickers of one tag or search, paged. SVG stickers are downloaded first so that the holder knows
 * their size; until then width and height are 0. Taps are read by the host through an item touch
 * listener.
 */
public class StickyMoreListAdapter extends RecyclerView.Adapter<StickyMoreListAdapter.StickyMoreListHolder> {
    /**
     * The adapter's own list: setData and appendData add the caller's elements into it, so changes
     * to the caller's list object afterwards do not reach the adapter.
     */
    private final List<EditStickyContent> items = new ArrayList<>();

    /**
     * A null list empties the adapter; a full refresh is used because every position may change.
     */
    public void setData(List<? extends EditStickyContent> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input does nothing. Otherwise only the new range is announced: with 20 items
     * and 10 appended, positions 20 to 29 are inserted and existing cells are not rebound.
     */
    public void appendData(List<? extends EditStickyContent> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The position must be within 0 to getItemCount()-1, or List.get throws
     * IndexOutOfBoundsException.
     */
    public EditStickyContent getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public StickyMoreListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_more, parent, false);
        return new StickyMoreListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickyMoreListHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class StickyMoreListHolder extends RecyclerView.ViewHolder {
        private final ImageView stickyImage;
        private final ImageView vipImage;
        /**
         * Width and height as returned by BitmapDecoder.getSvgSize for the bound SVG; 0 until that
         * file has been read.
         */
        private int width;
        private int height;
        /**
         * URL of the sticker this holder currently shows; the download callback compares against
         * it to detect that the holder was rebound while the file was loading.
         */
        private String boundUrl;

        public StickyMoreListHolder(View itemView) {
            super(itemView);
            stickyImage = itemView.findViewById(R.id.imgv_sticky);
            vipImage = itemView.findViewById(R.id.imgv_vip);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        void bind(EditStickyContent content) {
            // Reset on every bind so a recycled holder neither reports the previous sticker's size
            // nor shows its image while the new one loads.
            width = 0;
            height = 0;
            stickyImage.setImageDrawable(null);
            // Any nonzero isVip shows the badge.
            vipImage.setVisibility(content.isVip != 0 ? View.VISIBLE : View.GONE);
            String imgUrl = content.imgUrl;
            boundUrl = imgUrl;
            // The suffix check is case-sensitive, so a URL ending in ".SVG" takes the bitmap
            // branch below.
            if (imgUrl != null && imgUrl.endsWith(".svg")) {
                // downloadOnly with preload fetches the file into Glide's cache without drawing
                // it; the result arrives only through this listener.
                Glide.with(itemView).downloadOnly().load(imgUrl).addListener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // The holder was bound to another sticker during the download, so this
                        // result is dropped instead of being drawn into the reused view; returning
                        // false leaves Glide's own handling unchanged.
                        if (!imgUrl.equals(boundUrl)) {
                            return false;
                        }
                        // size[0] is taken as the width and size[1] as the height.
                        int[] size = BitmapDecoder.getSvgSize(FileUtils.readFileToString(resource));
                        width = size[0];
                        height = size[1];
                        // A second request decodes the cached file into a PictureDrawable with
                        // SvgLoadListener attached, 3dp rounded corners and the shared
                        // placeholder.
                        Glide.with(itemView).as(PictureDrawable.class).listener(new SvgLoadListener()).load(resource)
                                .apply(GlideOptions.roundedCorners(DensityUtil.dp2px(3.0f)).placeholder(GlideOptions.getPlaceholder()))
                                .into(stickyImage);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }
                }).preload();
            } else {
                Glide.with(itemView).load(imgUrl).apply(GlideOptions.roundedCorners(DensityUtil.dp2px(3.0f))).into(stickyImage);
            }
        }
    }
}
