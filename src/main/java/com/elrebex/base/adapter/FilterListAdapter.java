/*
 * Lists photo filters by name, with a marker for VIP ones, and keeps a single checked position in
 * the adapter that all holders share. setData resets that position to none. The host checks or
 * unchecks rows through a holder's setChecked, which updates the shared position and refreshes
 * both the previous row and this row. bind turns the shared position into the row's selected
 * state.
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
import com.elrebex.base.model.FilterListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo filters by name. At most one filter is checked; checking a holder unchecks the one checked
 * before. Taps are read by the host through an item touch listener.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterHolder> {
    private final List<FilterListModel> data = new ArrayList<>();
    /**
     * Holds the adapter position of the checked filter, or -1 when nothing is checked.
     */
    private int checkedPosition = -1;

    public void setData(List<FilterListModel> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    public FilterListModel getItem(int position) {
        return data.get(position);
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_list, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        holder.bind(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public final class FilterHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final ImageView vipImage;

        public FilterHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_filter_name);
            vipImage = itemView.findViewById(R.id.imgv_filter_vip);
        }

        void bind(FilterListModel model, int position) {
            nameText.setText(model.getName());
            // Any nonzero getIsVip value shows the marker.
            vipImage.setVisibility(model.getIsVip() != 0 ? View.VISIBLE : View.GONE);
            itemView.setSelected(position == checkedPosition);
        }

        public boolean isChecked() {
            // A holder with no adapter position, such as one being removed, never counts as
            // checked.
            return getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() == checkedPosition;
        }

        public void setChecked(boolean checked) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // For example, checking row 3 while row 1 is checked sets the position to 3, then
            // refreshes row 1 and then row 3. Unchecking a row that isn't checked leaves the
            // position unchanged and refreshes only that row.
            int previous = checkedPosition;
            if (checked) {
                checkedPosition = position;
            } else if (previous == position) {
                checkedPosition = -1;
            }
            // The inequality skips a second refresh of the same row when the already checked
            // holder is checked again.
            if (previous >= 0 && previous != checkedPosition) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
        }
    }
}
