/*
 * Holds its own list of AIAvatarPreview items, which setData replaces as a whole before redrawing
 * every row. Each bind applies the optional item width, shows the preview image and the origin
 * thumbnail when there is one, and attaches a click handler. That handler passes the clicked
 * position and preview to the listener registered at the time of the click.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.AIAvatarPreview;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * AI avatar images in a staggered grid. A preview given as drawables (the make screen's samples)
 * also shows its origin photo in the corner; one given as a url shows the url image only.
 */
public class AIAvatarPreviewListAdapter extends RecyclerView.Adapter<AIAvatarPreviewListAdapter.AvatarViewHolder> {
    /**
     * setData copies the entries into this list, so later changes to the caller's list do not show
     * until setData is called again.
     */
    private final List<AIAvatarPreview> previews = new ArrayList<>();
    private int itemWidth = 0;
    private OnAIAvatarClickListener listener;

    public void setData(List<AIAvatarPreview> list) {
        previews.clear();
        if (list != null) {
            previews.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A width of 0 or less keeps the width the layout gives.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    public void setOnAIAvatarClickListener(OnAIAvatarClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_avatar_preview, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {
        holder.bind(previews.get(position));
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {
        private final ImageView previewImage;
        private final ImageView originImage;

        AvatarViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            originImage = itemView.findViewById(R.id.imgv_origin);
        }

        void bind(final AIAvatarPreview preview) {
            if (itemWidth > 0) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                itemView.setLayoutParams(lp);
            }

            // previewDrawable takes precedence; imageUrl is loaded through Glide, with a
            // placeholder, only when the drawable is null.
            if (preview.previewDrawable != null) {
                previewImage.setImageDrawable(preview.previewDrawable);
            } else {
                Glide.with(itemView).load(preview.imageUrl).placeholder(GlideOptions.getPlaceholder()).into(previewImage);
            }

            // Visibility is set in both branches because holders are recycled: a holder that
            // showed an origin may later be bound to a preview without one.
            if (preview.originDrawable != null) {
                originImage.setVisibility(View.VISIBLE);
                originImage.setImageDrawable(preview.originDrawable);
            } else {
                originImage.setVisibility(View.GONE);
            }

            // The listener is read when the click happens, so one set after binding still receives
            // clicks. getAdapterPosition gives RecyclerView.NO_POSITION for a row that is being
            // removed.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAvatarImageClick(getAdapterPosition(), preview);
                }
            });
        }
    }

    public interface OnAIAvatarClickListener {
        void onAvatarImageClick(int position, AIAvatarPreview avatarPreview);
    }
}
