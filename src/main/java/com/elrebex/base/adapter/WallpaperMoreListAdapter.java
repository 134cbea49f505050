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

/**
 * Grid of gallery thumbnails. The selection is stored on each bean's isSelected flag as well as in
 * selectedBean, so it survives recycling.
 */
public final class WallpaperMoreListAdapter extends RecyclerView.Adapter<WallpaperMoreListAdapter.WallpaperMoreListHolder> {
    private ArrayList<GalleryModel.ListBean> items = new ArrayList<>();
    private GalleryModel.ListBean selectedBean;
    // three square cells per row, after side margins and spacing
    private final int itemSize = (DensityUtil.getScreenWidth(BaseApplication.getInstance()) - DensityUtil.dp2px((float) 105) - DensityUtil.dp2px((float) 8)) / 3 - DensityUtil.dp2px((float) 8);

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
     */
    public final GalleryModel.ListBean getItem(int i) {
        Object obj = this.items.get(i);
        return (GalleryModel.ListBean) obj;
    }

    @Override
    public void onBindViewHolder(WallpaperMoreListHolder viewHolder, int i) {
        Object obj = this.items.get(i);
        viewHolder.bind((GalleryModel.ListBean) obj);
    }

    @Override
    public WallpaperMoreListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_photo_list, viewGroup, false);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        // Width and height both use itemSize, so the cells are square. For example, a 1080px
        // screen at 3x density gives (1080 - 315 - 24) / 3 - 24 = 223px.
        layoutParams.height = this.itemSize;
        layoutParams.width = this.itemSize;
        inflate.setLayoutParams(layoutParams);
        return new WallpaperMoreListHolder(inflate);
    }

    /**
     * Replaces all items. The list must not be null.
     */
    public final void setItems(List<? extends GalleryModel.ListBean> list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current items and rebinds the whole list.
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
     * Clears only the bean's flag and redraws its row. selectedBean still refers to that bean
     * afterwards.
     */
    public final void clearSelection() {
        GalleryModel.ListBean listBean = this.selectedBean;
        if (listBean != null) {
            listBean.isSelected = false;
            ArrayList<GalleryModel.ListBean> arrayList = this.items;
            notifyItemChanged(arrayList.indexOf(listBean));
        }
    }

    public final class WallpaperMoreListHolder extends RecyclerView.ViewHolder {
        private GalleryModel.ListBean bean;
        private final int previewSize = 163;
        private final int thumbSize = 163;

        public WallpaperMoreListHolder(View view) {
            super(view);
        }

        public final void bind(GalleryModel.ListBean listBean) {
            this.bean = listBean;
            // The thumbnail is always requested at 163 by 163, whatever itemSize is, and
            // centerCrop fills the square cell.
            RequestBuilder<Drawable> apply = Glide.with(this.itemView).load(UrlConfig.getThumbnailUrl(listBean.getImgUrl(), this.previewSize, this.thumbSize, 90)).apply(new RequestOptions().centerCrop().placeholder(GlideOptions.getPlaceholder()));
            View view = this.itemView;
            apply.into((ImageView) view.findViewById(R.id.ivPreview));
            // The 6dp padding insets the image so the selected background shows around it as a
            // frame.
            if (listBean.isSelected) {
                int padding = DensityUtil.dp2px(6.0f);
                this.itemView.setPadding(padding, padding, padding, padding);
                this.itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape);
                return;
            }
            // Unselected rows reset padding and background because a recycled holder may still
            // carry the selected look.
            this.itemView.setPadding(0, 0, 0, 0);
            View view2 = this.itemView;
            view2.setBackground(null);
        }

        /**
         * Clears the flag on the previously selected bean and redraws its row before marking this
         * holder's bean. Through this path, at most one bean is flagged at a time.
         */
        public final void select() {
            if (WallpaperMoreListAdapter.this.selectedBean != null) {
                GalleryModel.ListBean listBean = selectedBean;
                if (listBean != null) {
                    listBean.isSelected = false;
                }
                List items = WallpaperMoreListAdapter.this.items;
                GalleryModel.ListBean selectedBean = WallpaperMoreListAdapter.this.selectedBean;
                notifyItemChanged(items.indexOf(selectedBean));
            }
            WallpaperMoreListAdapter.this.selectedBean = this.bean;
            GalleryModel.ListBean listBean2 = this.bean;
            if (listBean2 != null) {
                listBean2.isSelected = true;
            }
            // selectedBean here is the adapter field, which is already set to this.bean, so this
            // redraws the row just selected.
            int indexOf = WallpaperMoreListAdapter.this.items.indexOf(selectedBean);
            notifyItemChanged(indexOf);
        }
    }
}
