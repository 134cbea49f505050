/*
 * Shows gallery images as square thumbnail cells and keeps at most one of them marked as selected.
 * The adapter owns its items list, filled by setItems or extended by addItems. Selection lives in
 * two places that are updated together: the isSelected flag on each bean, which bind turns into
 * padding and a frame, and selectedBean, which holds the bean currently flagged.
 * GalleryViewHolder.select moves the flag from the old bean to the bound one and refreshes both
 * rows; clearSelection only clears the flag.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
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
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片画廊列表
 */
public final class GalleryListAdapter extends RecyclerView.Adapter<GalleryListAdapter.GalleryViewHolder> {
    private final ArrayList<GalleryModel.ListBean> items = new ArrayList<>();
    /**
     * Splits the screen width, minus 8 dp, into four columns and subtracts 8 dp of spacing;
     * integer division truncates. For example, with a 1080 px screen and 8 dp equal to 24 px, the
     * result is (1080 - 24) / 4 - 24 = 240 px.
     */
    private final int itemSize = (DensityUtil.getScreenWidth(BaseApplication.getInstance()) - DensityUtil.dp2px(8.0F)) / 4 - DensityUtil.dp2px(8.0F);
    private GalleryModel.ListBean selectedBean;

    /**
     * 设置数据
     */
    public void setItems(List<? extends GalleryModel.ListBean> data) {
        // Replaces the contents without touching selectedBean.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addItems(List<? extends GalleryModel.ListBean> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        if (null != selectedBean) {
            selectedBean.isSelected = false;
            // selectedBean stays set, so a later select() unflags it and refreshes its row again.
            notifyItemChanged(items.indexOf(selectedBean));
        }
    }

    public final GalleryModel.ListBean getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside items.
        GalleryModel.ListBean listBean = items.get(position);

        return listBean;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_photo_list, parent, false);
        // Non-null because inflate was given the parent, which supplies layout params even though
        // the view is not attached.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        view.setLayoutParams(layoutParams);

        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        GalleryModel.ListBean listBean = items.get(position);
        holder.bind(listBean);
    }

    public final class GalleryViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fixed preview sizes are sent to getThumbnailUrl whatever itemSize turns out to be.
         */
        private final int previewWidth = 163;
        private final int previewHeight = 163;
        private GalleryModel.ListBean item;

        public GalleryViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(GalleryModel.ListBean data) {
            item = data;
            // Uses the full image URL when the preview URL is null or empty.
            String previewUrl = !TextUtils.isEmpty(data.getPreviewImgUrl()) ? data.getPreviewImgUrl() : data.getImgUrl();

            previewUrl = UrlConfig.getThumbnailUrl(previewUrl, previewWidth, previewHeight, 90);

            // Loading into the same ImageView replaces any pending request from the view's
            // previous item, and the placeholder shows until the image arrives.
            Glide.with(itemView)
                    .load(previewUrl)
                    .apply(new RequestOptions().centerCrop().placeholder(GlideOptions.getPlaceholder()))
                    .into((ImageView) itemView.findViewById(R.id.ivPreview));

            if (data.isSelected) {
                int padding = DensityUtil.dp2px(6.0F);
                itemView.setPadding(padding, padding, padding, padding);
                itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape);
            } else {
                // Reset explicitly because a recycled cell may still carry the selected padding
                // and background.
                itemView.setPadding(0, 0, 0, 0);
                itemView.setBackground(null);
            }
        }

        /**
         * Calling this on the already-selected item unflags and then re-flags the same bean, so it
         * stays selected and its row is refreshed twice.
         */
        public final void select() {
            if (null != selectedBean) {
                selectedBean.isSelected = false;
                notifyItemChanged(items.indexOf(selectedBean));
            }

            selectedBean = item;
            if (null != selectedBean) {
                selectedBean.isSelected = true;
            }

            int position = kotlin.collections.CollectionsKt.indexOf(items, selectedBean);
            notifyItemChanged(position);
        }
    }

}
