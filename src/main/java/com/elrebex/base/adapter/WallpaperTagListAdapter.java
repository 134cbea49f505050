/*
 * Shows a list of EditWallpaperTag names with one highlighted position, held as the index
 * selectedPosition, which starts at 0 so row 0 is highlighted until something else is chosen.
 * selectByCategoryId or setSelectedPosition moves the highlight, and with notify set every row is
 * rebound. bind then styles each row by its distance from the selected index: the selected row,
 * the row just before it, the row just after it, and all others each get their own background.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditWallpaperTag;
import com.elrebex.base.util.ColorUtils;

import java.util.List;

public final class WallpaperTagListAdapter extends RecyclerView.Adapter<WallpaperTagListAdapter.WallpaperTagListViewHolder> {

    private final List<EditWallpaperTag> tags;

    private int selectedPosition;

    public WallpaperTagListAdapter(List<? extends EditWallpaperTag> list) {
        // The caller's list reference is stored without copying, so later changes to that list
        // appear here only after a notify.
        this.tags = (List<EditWallpaperTag>) list;
    }

    public final EditWallpaperTag getItem(int position) {
        return this.tags.get(position);
    }

    @Override
    public void onBindViewHolder(WallpaperTagListViewHolder holder, int position) {
        holder.bind(position, this.tags.get(position));
    }

    @Override
    public WallpaperTagListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_tag_list, parent, false);
        return new WallpaperTagListViewHolder(view);
    }

    // Selects the tag with the given category id and returns its position, or 0 if none matches
    public final int selectByCategoryId(long categoryId) {
        // Scans in list order and stops at the first tag whose id matches, so a later tag with the
        // same id is never chosen.
        for (EditWallpaperTag tag : this.tags) {
            if (tag.wallpaperCategoryId == categoryId) {
                int position = this.tags.indexOf(tag);
                setSelectedPosition(position, true);
                return position;
            }
        }
        // When nothing matches, selectedPosition is left unchanged and no notify is sent.
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    public final void setSelectedPosition(int position, boolean notify) {
        this.selectedPosition = position;
        if (notify) {
            // All rows are rebound, not just the old and new selection, because the rows beside
            // both also change background. With notify false, the new index shows only when rows
            // are next bound.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public final class WallpaperTagListViewHolder extends RecyclerView.ViewHolder {
        public WallpaperTagListViewHolder(View view) {
            super(view);
        }

        /**
         * Text colour and size are reset on every bind before the selected branch overrides them,
         * so a recycled holder that last showed the selected tag does not keep white 17sp text.
         */
        public final void bind(int position, EditWallpaperTag editWallpaperTag) {
            TextView textView = this.itemView.findViewById(R.id.tvTag);
            textView.setText(editWallpaperTag.name);
            ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextColor(ColorUtils.parseColor("#999999"));
            ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextSize(13.0f);
            // Neighbours of the selected tag get rounded edge backgrounds
            if (WallpaperTagListAdapter.this.selectedPosition == position) {
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected);
                ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextColor(ColorUtils.parseColor("#FFFFFF"));
                ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextSize(17.0f);
            } else if (WallpaperTagListAdapter.this.selectedPosition - position == 1) {
                // This branch handles the row just before the selected one. For example, with
                // selectedPosition 3, row 2 lands here, row 4 takes the _top branch, and rows 0, 1
                // and 5 onward get the normal background.
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom);
            } else if (position - WallpaperTagListAdapter.this.selectedPosition == 1) {
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top);
            } else {
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal);
            }
        }
    }
}
