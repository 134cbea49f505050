/*
 * Shows sticker tags as text rows where one row is highlighted and its direct neighbours get
 * matching edge backgrounds. selectedPosition is the only shared state: setSelectedPosition and
 * findPositionById change it, and bind reads it for every row. A change therefore has to redraw
 * all rows, not just the old one and the new one.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditStickyTag;
import com.elrebex.base.util.ColorUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 贴纸标签列表
 */
public final class StickyTagListAdapter extends RecyclerView.Adapter<StickyTagListAdapter.StickyTagListViewHolder> {
    /**
     * Held as passed in, not copied, so the caller's list and this adapter share the same
     * elements, and changing that list needs a matching notify call.
     */
    private final List<EditStickyTag> tags;
    private int selectedPosition;

    public StickyTagListAdapter(List<? extends EditStickyTag> data) {
        super();
        Intrinsics.checkNotNullParameter(data, "data");
        tags = (List<EditStickyTag>) data;
    }

    public final EditStickyTag getTag(int position) {
        return tags.get(position);
    }

    @Override
    public void onBindViewHolder(StickyTagListAdapter.StickyTagListViewHolder holder, int position) {
        holder.bind(position, tags.get(position));
    }

    @Override
    public StickyTagListAdapter.StickyTagListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_tag_list, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new StickyTagListAdapter.StickyTagListViewHolder(view);
    }

    /**
     * Selects and returns the index of the first tag with a matching stickyTagId. If none matches
     * it returns 0 and leaves both the selection and the views unchanged.
     */
    public final int findPositionById(long id) {
        for (EditStickyTag tag : tags) {
            if (tag.stickyTagId == id) {
                int pos = tags.indexOf(tag);
                setSelectedPosition(pos, true);
                return pos;
            }
        }
        return 0;
    }

    public final void setSelectedPosition(int pos, boolean notify) {
        selectedPosition = pos;
        if (notify) {
            // Every row is rebound because the rows just above and below the selection change
            // background too.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public final class StickyTagListViewHolder extends RecyclerView.ViewHolder {
        public final void bind(int position, EditStickyTag data) {
            TextView tvTag = itemView.findViewById(R.id.tvTag);
            tvTag.setText(data.name);
            tvTag = itemView.findViewById(R.id.tvTag);
            // The defaults are set first so that a recycled row never keeps the white 17sp style
            // of a previously selected row.
            tvTag.setTextColor(ColorUtils.parseColor("#999999"));
            tvTag = itemView.findViewById(R.id.tvTag);
            tvTag.setTextSize(13.0F);
            if (selectedPosition == position) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected);
                tvTag = itemView.findViewById(R.id.tvTag);
                tvTag.setTextColor(ColorUtils.parseColor("#FFFFFF"));
                tvTag = itemView.findViewById(R.id.tvTag);
                tvTag.setTextSize(17.0F);
            } else if (selectedPosition - position == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom);
            } else if (position - selectedPosition == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal);
            }
        }

        public StickyTagListViewHolder(View itemView) {
            super(itemView);
        }
    }
}
