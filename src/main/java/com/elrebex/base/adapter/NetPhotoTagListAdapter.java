/*
 * Lists photo category tags and styles each row by its distance from selectedIndex. The selected
 * row gets the selected background with white 17sp text. The row just before it gets the "bottom"
 * background, the row just after gets the "top" one, and every other row gets the normal
 * background with #999999 13sp text. Since the neighbours change too, a selection change refreshes
 * the whole range.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.NetPhotoTag;
import com.elrebex.base.util.ColorUtils;

import java.util.List;

/**
 * 网络图片分类列表Adapter
 *
 */
public final class NetPhotoTagListAdapter extends RecyclerView.Adapter<NetPhotoTagListAdapter.NetPhotoTagListViewHolder> {
    /**
     * The caller's list is cast, not copied, so it is shared with the caller.
     */
    private final List<NetPhotoTag> tags;
    private int selectedIndex;

    public NetPhotoTagListAdapter(List<? extends NetPhotoTag> data) {
        this.tags = (List<NetPhotoTag>) data;
    }

    public final NetPhotoTag getTag(int position) {
        return this.tags.get(position);
    }

    @Override
    public void onBindViewHolder(NetPhotoTagListViewHolder holder, int position) {
        holder.bind(position, this.tags.get(position));
    }

    @Override
    public NetPhotoTagListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_tag_list, parent, false);
        return new NetPhotoTagListViewHolder(view);
    }

    /**
     * Selects and returns the index of the first tag whose photoCategoryId matches; when none
     * match it returns 0 and leaves the selection unchanged.
     */
    public final int findPositionByCategoryId(long categoryId) {
        for (NetPhotoTag tag : this.tags) {
            if (tag.photoCategoryId == categoryId) {
                int position = this.tags.indexOf(tag);
                // Mask 2 turns the false passed here into true, so this call redraws every row.
                setSelectedIndexWithDefault(this, position, false, 2,null);
                return position;
            }
        }
        return 0;
    }

    public static void setSelectedIndexWithDefault(NetPhotoTagListAdapter adapter, int index, boolean refresh, int mask, Object unused) {
        // Bit 2 of the mask forces refresh to true. Any other mask keeps the refresh passed in.
        if ((mask & 2) != 0) {
            refresh = true;
        }
        adapter.setSelectedIndex(index, refresh);
    }

    /**
     * With refresh false the index is stored, but rows keep their old look until they are next
     * bound. With true every row is rebound, because up to three rows (the selected one and both
     * neighbours) change style.
     */
    public final void setSelectedIndex(int index, boolean refresh) {
        this.selectedIndex = index;
        if(refresh) {
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public static final int getSelectedIndex(NetPhotoTagListAdapter adapter) {
        return adapter.selectedIndex;
    }

    public final class NetPhotoTagListViewHolder extends RecyclerView.ViewHolder {

        public NetPhotoTagListViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Colour and size are reset first because holders are recycled; without that, a row that
         * was once selected would keep white 17sp text.
         */
        public final void bind(int position, NetPhotoTag data) {
            TextView tvTag = this.itemView.findViewById(R.id.tvTag);
            tvTag.setText(data.name);

            ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextColor(ColorUtils.parseColor("#999999"));
            ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextSize(13.0f);

            if (NetPhotoTagListAdapter.getSelectedIndex(NetPhotoTagListAdapter.this) == position) {
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected);
                ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextColor(ColorUtils.parseColor("#FFFFFF"));
                ((TextView) this.itemView.findViewById(R.id.tvTag)).setTextSize(17.0f);
            } else if (NetPhotoTagListAdapter.getSelectedIndex(NetPhotoTagListAdapter.this) - position == 1) {
                // This is the row just above the selection: with selectedIndex 3, row 2 lands here
                // (3 - 2 == 1), and row 4 takes the next branch (4 - 3 == 1).
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom);
            } else if (position - NetPhotoTagListAdapter.getSelectedIndex(NetPhotoTagListAdapter.this) == 1) {
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top);
            } else {
                this.itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal);
            }
        }
    }
}
