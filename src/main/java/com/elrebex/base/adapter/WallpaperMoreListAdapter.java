/*
 * Shows gallery pictures as square thumbnail cells, with at most one picture marked selected
 * through select. Selection lives in two places: the isSelected flag on each
 * GalleryModel.ListBean, which bind reads to draw the frame, and selectedBean, the adapter's
 * reference to the last chosen bean. select updates both, while clearSelection changes only the
 * flag. The cell size is computed once from the screen width and applied to each new view, and
 * images load through Glide as thumbnails.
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

public final class WallpaperMoreListAdapter extends RecyclerView.Adapter<WallpaperMoreListAdapter.WallpaperMoreListHolder> {
    private ArrayList<GalleryModel.ListBean> items = new ArrayList<>();
    /**
     * Last bean picked through select. clearSelection resets its flag but leaves this reference in
     * place.
     */
    private GalleryModel.ListBean selectedBean;
    // three square cells per row, after side margins and spacing
    private final int itemSize = (DensityUtil.getScreenWidth(BaseApplication.getInstance()) - DensityUtil.dp2px(105.0f) - DensityUtil.dp2px(8.0f)) / 3 - DensityUtil.dp2px(8.0f);

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
     */
    public final GalleryModel.ListBean getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public void onBindViewHolder(WallpaperMoreListHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public WallpaperMoreListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_photo_list, parent, false);
        // Every cell gets the same width and height, itemSize, fixed when the adapter was built.
        // If dp2px(105) is 315 and dp2px(8) is 24 on a 1080px-wide screen, (1080 − 315 − 24) / 3 −
        // 24 = 247 − 24 = 223px.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = this.itemSize;
        layoutParams.width = this.itemSize;
        view.setLayoutParams(layoutParams);
        return new WallpaperMoreListHolder(view);
    }

    /**
     * Replaces the contents. The adapter keeps its own list, so later changes to the argument are
     * not seen.
     */
    public final void setItems(List<? extends GalleryModel.ListBean> list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items and redraws the whole list rather than only the added range.
     */
    public final void addItems(List<? extends GalleryModel.ListBean> list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Unsets the selected bean's flag and redraws its row. selectedBean still refers to that bean,
     * so a later select clears and redraws it again.
     */
    public final void clearSelection() {
        GalleryModel.ListBean listBean = this.selectedBean;
        if (listBean != null) {
            listBean.isSelected = false;
            notifyItemChanged(this.items.indexOf(listBean));
        }
    }

    public final class WallpaperMoreListHolder extends RecyclerView.ViewHolder {
        private GalleryModel.ListBean bean;
        /**
         * Width and height passed to UrlConfig.getThumbnailUrl for every image this holder loads.
         */
        private final int previewSize = 163;
        private final int thumbSize = 163;

        public WallpaperMoreListHolder(View view) {
            super(view);
        }

        public final void bind(GalleryModel.ListBean listBean) {
            this.bean = listBean;
            // The Glide request is tied to this itemView, centre-crops the image and shows the
            // shared placeholder until the image loads.
            RequestBuilder<Drawable> builder = Glide.with(this.itemView).load(UrlConfig.getThumbnailUrl(listBean.getImgUrl(), this.previewSize, this.thumbSize, 90)).apply(new RequestOptions().centerCrop().placeholder(GlideOptions.getPlaceholder()));
            builder.into((ImageView) this.itemView.findViewById(R.id.ivPreview));
            // A selected cell gets 6dp padding on each side plus the selection background, which
            // insets the image so the background shows around it. The other branch resets both
            // because views are reused.
            if (listBean.isSelected) {
                int padding = DensityUtil.dp2px(6.0f);
                this.itemView.setPadding(padding, padding, padding, padding);
                this.itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape);
                return;
            }
            this.itemView.setPadding(0, 0, 0, 0);
            this.itemView.setBackground(null);
        }

        /**
         * Moves the selection to this holder's bean: the previous bean is unflagged and its row
         * redrawn, then this bean is flagged and its row redrawn. Selecting the already chosen
         * bean flags it again and redraws its row twice.
         */
        public final void select() {
            if (WallpaperMoreListAdapter.this.selectedBean != null) {
                GalleryModel.ListBean listBean = selectedBean;
                if (listBean != null) {
                    listBean.isSelected = false;
                }
                notifyItemChanged(WallpaperMoreListAdapter.this.items.indexOf(selectedBean));
            }
            WallpaperMoreListAdapter.this.selectedBean = this.bean;
            if (this.bean != null) {
                this.bean.isSelected = true;
            }
            notifyItemChanged(WallpaperMoreListAdapter.this.items.indexOf(selectedBean));
        }
    }
}
