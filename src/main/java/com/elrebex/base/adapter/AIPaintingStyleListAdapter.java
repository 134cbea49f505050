/*
 * Shows AI painting styles with one selected index that starts at 0. Tapping a different style
 * moves selectedPosition, rebinds every row so the highlight moves, and then reports the style.
 * Tapping the style already selected sends nothing. setStyleList leaves selectedPosition as it
 * was, so after a reload it points at the same index in the new list.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * AI painting styles, each a sample image with its name. The first style starts selected.
 */
public class AIPaintingStyleListAdapter extends RecyclerView.Adapter<AIPaintingStyleListAdapter.StyleViewHolder> {
    private final List<AIPaintingStyleDetail> styleList = new ArrayList<>();
    /**
     * This is an index into styleList. setSelectedPosition doesn't check its range, so a value
     * outside the list highlights no row.
     */
    private int selectedPosition = 0;
    private OnStyleClickListener listener;

    public void setStyleList(List<AIPaintingStyleDetail> list) {
        styleList.clear();
        if (list != null) {
            styleList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * All rows are rebound because both the old and the new highlighted row must change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns null outside the list.
     */
    public AIPaintingStyleDetail getItem(int position) {
        if (position < 0 || position >= styleList.size()) {
            return null;
        }
        return styleList.get(position);
    }

    public void setOnAIPaintingStyleClickListener(OnStyleClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_style, parent, false);
        return new StyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        holder.bind(styleList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return styleList.size();
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        private final ImageView styleImage;
        private final TextView nameText;

        StyleViewHolder(View itemView) {
            super(itemView);
            styleImage = itemView.findViewById(R.id.imgv_style);
            nameText = itemView.findViewById(R.id.txt_name);
        }

        void bind(final AIPaintingStyleDetail detail, int position) {
            // The placeholder shows until the load finishes; a recycled view's earlier load is
            // replaced by this one.
            Glide.with(itemView).load(detail.imgUrl).placeholder(GlideOptions.getPlaceholder()).into(styleImage);
            nameText.setText(detail.name);
            itemView.setSelected(selectedPosition == position);
            itemView.setOnClickListener(v -> {
                // The position is read at tap time so the index stays right after list changes;
                // NO_POSITION and the current selection are ignored.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos == selectedPosition) {
                    return;
                }
                setSelectedPosition(pos);
                if (listener != null) {
                    listener.onStyleSelected(detail);
                }
            });
        }
    }

    public interface OnStyleClickListener {
        void onStyleSelected(AIPaintingStyleDetail styleDetail);
    }
}
