/*
 * Shows a user's design works as square thumbnails, by default 66 dp on a side or setItemSize when
 * it is positive. Each bind sizes the cell, loads the preview with Glide without disk caching and
 * clears the image when there is no URL. Remote URLs also skip the memory cache and are replaced
 * by a thumbnail URL, except for design type 3. Local works show a draft corner, and a tap reports
 * the work and its current adapter position.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.BitmapTransform;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.UrlConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class DesignWorksSimpleListAdapter extends RecyclerView.Adapter<DesignWorksSimpleListAdapter.WorksViewHolder> {
    private List<DesignWorksContent> works;
    private OnDesignWorksSimpleListener listener;
    /**
     * 0 or a negative value means the default of 66 dp is used instead.
     */
    private int itemSize = 0;

    @Override
    public void onBindViewHolder(@NonNull WorksViewHolder holder, int position) {
        if (works == null || position >= works.size()) {
            return;
        }

        DesignWorksContent item = works.get(position);
        if (item == null) {
            return;
        }

        holder.bindWork(item);
    }

    @NonNull
    @Override
    public WorksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_works_simple_preview, null, false);
        // Starting size only; bindWork overwrites the width and height on every bind.
        view.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(66.0F), DensityUtil.dp2px(66.0F)));
        return new WorksViewHolder(view);
    }

    public void setItemSize(int size) {
        this.itemSize = size;
        // Rebinds all cells so each one picks up the new size.
        notifyDataSetChanged();
    }

    public void setWorks(List<DesignWorksContent> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return works == null ? 0 : works.size();
    }

    public void setOnDesignWorksSimpleListener(OnDesignWorksSimpleListener listener) {
        this.listener = listener;
    }

    public interface OnDesignWorksSimpleListener {
        /**
         * 作品的点击事件
         */
        void onWorksClick(DesignWorksContent content, int position);
    }

    class WorksViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private FrameLayout draftCorner;

        public WorksViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            draftCorner = itemView.findViewById(R.id.flayout_draft_corner);
        }

        public void bindWork(DesignWorksContent work) {
            if (work == null) {
                return;
            }

            // Sizing is reapplied on each bind because holders are reused after setItemSize
            // changes.
            if (itemSize > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = layoutParams.height = itemSize;
                itemView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = layoutParams.height = DensityUtil.dp2px(66.0F);
                itemView.setLayoutParams(layoutParams);
            }

            if (!TextUtils.isEmpty(work.getPreviewImageURL())) {
                RequestBuilder<Drawable> requestBuilder = null;
                String previewImageURL = work.getPreviewImageURL();
                //网络链接
                if (previewImageURL.startsWith("http") || previewImageURL.startsWith("https")) {
                    //设计类型为3的作品不压缩
                    previewImageURL = 3 != work.getDesignType() ? UrlConfig.getThumbnailUrl(previewImageURL, work.width, work.height, 90) : previewImageURL;
                    // The thumbnail is requested at the work's own stored width and height, not at
                    // the cell size; a type 3 work keeps its full URL, and remote images bypass
                    // both caches.
                    requestBuilder = Glide.with(itemView).load(previewImageURL)
                            //不用缓存
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(GlideOptions.getPlaceholder())
                            .transform(new BitmapTransform());
                } else {
                    // A local path keeps Glide's memory cache and turns off only the disk cache.
                    requestBuilder = Glide.with(itemView).load(previewImageURL)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(GlideOptions.getPlaceholder())
                            .transform(new BitmapTransform());
                }
                requestBuilder.into(previewImage);
            } else {
                // Clearing cancels any load still pending for this view, so a recycled cell cannot
                // later show the previous work's image.
                Glide.with(itemView).clear(previewImage);
                previewImage.setImageDrawable(null);
            }

            // Reset on every bind, so a recycled cell never keeps a draft corner from an earlier
            // work.
            draftCorner.setVisibility(work.isLocal ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so it reflects any changes to the
                        // list made since the bind; it can be RecyclerView.NO_POSITION if the item
                        // has been removed.
                        listener.onWorksClick(work, getAdapterPosition());
                    }
                }
            });
        }
    }
}
