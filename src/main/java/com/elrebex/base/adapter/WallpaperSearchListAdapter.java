/*
 * Shows gallery search results as a grid of square thumbnails, one cell per GalleryModel.ListBean
 * kept in an internal list. setData, addData and clearData change that list and rebind every row.
 * onCreateViewHolder forces each inflated cell to one precomputed square size. The holder loads a
 * sized thumbnail with Glide and draws a padded frame when the item's isSelected flag is set, so a
 * change to that flag shows only after the row is rebound.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.UrlConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperSearchListAdapter extends RecyclerView.Adapter<WallpaperSearchListAdapter.WallpaperSearchListHolder> {
    private ArrayList<GalleryModel.ListBean> data = new ArrayList<>();
    // Square cell size for a three-column grid with 8dp spacing
    private final int itemSize = (DensityUtil.getScreenWidth(BaseApplication.getInstance()) - DensityUtil.dp2px(8.0f)) / 3 - DensityUtil.dp2px(8.0f);

    public final void addData(List<? extends GalleryModel.ListBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public final void clearData() {
        this.data.clear();
        notifyDataSetChanged();
    }

    public final GalleryModel.ListBean getItem(int position) {
        // This is plain ArrayList access, so a position outside 0 to getItemCount() - 1 throws
        // IndexOutOfBoundsException.
        return this.data.get(position);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(WallpaperSearchListHolder holder, int position) {
        holder.bind(this.data.get(position));
    }

    @Override
    public WallpaperSearchListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_photo_list, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // itemSize replaces the layout's own size. For example, on a 1080 px screen where 8dp is
        // 24 px, the integer result is (1080 - 24) / 3 - 24 = 328 px.
        layoutParams.width = this.itemSize;
        layoutParams.height = this.itemSize;
        view.setLayoutParams(layoutParams);
        return new WallpaperSearchListHolder(view);
    }

    /**
     * Clears and refills with one notify, so passing an empty list leaves the grid empty.
     */
    public final void setData(List<? extends GalleryModel.ListBean> list) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    public final class WallpaperSearchListHolder extends RecyclerView.ViewHolder {

        private final int imageWidth = 163;

        private final int imageHeight = 163;

        public WallpaperSearchListHolder(View view) {
            super(view);
        }

        public final void bind(GalleryModel.ListBean listBean) {
            // The same 163 x 163 thumbnail is requested whatever pixel size the cell has.
            String imageUrl = UrlConfig.getThumbnailUrl(listBean.getImgUrl(), this.imageWidth, this.imageHeight, 90);
            RequestBuilder<Drawable> builder = Glide.with(this.itemView).load(imageUrl).apply(new RequestOptions().centerCrop().placeholder(GlideOptions.getPlaceholder()));
            builder.into((ImageView) this.itemView.findViewById(R.id.ivPreview));
            // Recycled holders keep their earlier padding and background, so both branches set
            // them. Selected items get a 6dp inset with the frame drawable showing around the
            // image, and all others are reset to no padding and no background.
            if (listBean.isSelected) {
                int padding = DensityUtil.dp2px(6.0f);
                this.itemView.setPadding(padding, padding, padding, padding);
                this.itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape);
                return;
            }
            this.itemView.setPadding(0, 0, 0, 0);
            this.itemView.setBackground(null);
        }
    }
}
