/*
 * Shows effect styles as 55dp square tiles, with at most one selected tile outlined by a select
 * box. A tile whose styleId is -1 shows the "none" image; other tiles load previewImgUrl with
 * Glide and skip the memory cache. selectedPosition starts at -1, meaning no selection, and
 * changes either through setSelectedPosition or a tap; both rebind only the old and the new tile,
 * and only a tap that changes the selection calls the listener. setStyles replaces the list with a
 * full refresh, while appendStyles adds to the end with a range insert.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片效果样式Adapter
 */
public class PhotoEffectStyleListAdapter extends RecyclerView.Adapter<PhotoEffectStyleListAdapter.PhotoEffectStyleViewHolder> {
    private List<EditStyleContent> styles;
    private int selectedPosition = -1;
    private OnPhotoEffectStyleListener listener;

    public PhotoEffectStyleListAdapter() {
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoEffectStyleViewHolder holder, int position) {
        if (styles == null || position >= styles.size()) {
            return;
        }

        EditStyleContent styleContent = styles.get(position);
        if (styleContent == null) {
            return;
        }

        holder.bind(styleContent);
    }

    @NonNull
    @Override
    public PhotoEffectStyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_effect_style, parent, false);
        // Inflating against the parent gives the root layout params, so they can be resized here
        // to a 55dp square.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = DensityUtil.dp2px(55.0F);
        params.height = DensityUtil.dp2px(55.0F);
        itemView.setLayoutParams(params);
        return new PhotoEffectStyleViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    public void setStyles(List<EditStyleContent> resultStyles) {
        if (styles == null) {
            styles = new ArrayList<>();
        }
        styles.clear();
        if (resultStyles != null) {
            styles.addAll(resultStyles);
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are stored but trigger no rebind; for example, moving from 2 to 5
     * with 4 styles rebinds only tile 2.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(this.selectedPosition == selectedPosition) {
            return;
        }

        int lastPos = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        if(styles != null && lastPos >= 0 && lastPos < styles.size()) {
            notifyItemChanged(lastPos);
        }

        if(styles != null && this.selectedPosition >= 0 && this.selectedPosition < styles.size()) {
            notifyItemChanged(this.selectedPosition);
        }
    }

    public void appendStyles(List<EditStyleContent> appendStyles) {
        if(styles == null) {
            styles = new ArrayList<>();
        }

        // The old size is the first inserted position: with 10 styles and 5 appended, positions 10
        // to 14 are inserted, and the current selection is kept.
        int size = styles.size();
        if(appendStyles != null) {
            styles.addAll(appendStyles);
            notifyItemRangeInserted(size, appendStyles.size());
        }
    }

    public void setOnPhotoEffectStyleListener(OnPhotoEffectStyleListener listener) {
        this.listener = listener;
    }

    class PhotoEffectStyleViewHolder extends RecyclerView.ViewHolder {
        // 无样式展示
        ImageView noneImage = null;

        // 样式预览图
        ImageView iconImage = null;

        // 选中框
        View selectBox = null;

        public PhotoEffectStyleViewHolder(View itemView) {
            super(itemView);

            noneImage = itemView.findViewById(R.id.imgv_photo_style_none);
            iconImage = itemView.findViewById(R.id.imgv_photo_style_icon);
            selectBox = itemView.findViewById(R.id.view_photo_style_select_box);
        }

        public void bind(final EditStyleContent style) {
            if (style == null) {
                return;
            }

            // A styleId of -1 is the "no style" entry.
            if (-1L == style.styleId) {
                noneImage.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.GONE);
            } else {
                noneImage.setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(style.previewImgUrl)) {
                    RequestOptions options = new RequestOptions();
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(itemView).load(style.previewImgUrl).apply(options).into(iconImage);
                } else {
                    // Cancels any pending load into this recycled tile and clears it, so an old
                    // preview does not stay visible.
                    Glide.with(itemView).clear(iconImage);
                }
            }

            // Compares against the holder's adapter position at bind time.
            selectBox.setVisibility(selectedPosition == getAdapterPosition() ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it
                    // matches the tile's current place in the list.
                    int lastPos = selectedPosition;
                    selectedPosition = getAdapterPosition();
                    if (selectedPosition != lastPos) {
                        // lastPos is -1 when nothing was selected, so there is no old tile to
                        // rebind.
                        if(lastPos != RecyclerView.NO_POSITION) {
                            notifyItemChanged(lastPos);
                        }
                        notifyItemChanged(selectedPosition);

                        // The listener fires only when the selection changed; a tap on the tile
                        // that is already selected does nothing.
                        if(null != listener) {
                            listener.onStyleSelected(style);
                        }
                    }
                }
            });
        }
    }

    public interface OnPhotoEffectStyleListener {
        void onStyleSelected(EditStyleContent styleContent);
    }
}
