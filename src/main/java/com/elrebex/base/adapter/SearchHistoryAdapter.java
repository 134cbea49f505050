/*
 * Shows search strings as single text rows, building on BaseRecyclerAdapter through the overridden
 * onCreateItemViewHolder and getItem. The adapter owns its list, and setData replaces it in one
 * step. Each row's text comes from getHistory.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.viewholder.BaseViewHolder;
import com.elrebex.base.db.model.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history or keyword suggestion rows. Taps arrive through the base class as "click" events.
 */
public class SearchHistoryAdapter extends BaseRecyclerAdapter<SearchHistoryAdapter.HistoryViewHolder> {
    /**
     * The adapter's own copy; setData accepts lists of any SearchHistoryItem subtype and copies
     * the entries in.
     */
    private final List<SearchHistoryItem> items = new ArrayList<>();

    /**
     * Replaces every row. A null list clears the adapter.
     */
    public void setData(List<? extends SearchHistoryItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for a position outside the list, for example NO_POSITION.
     */
    @Override
    public SearchHistoryItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HistoryViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // There is no bounds check here, since RecyclerView binds only positions below
        // getItemCount.
        holder.bind(items.get(position));
    }

    public class HistoryViewHolder extends BaseViewHolder {
        private final TextView historyText;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            historyText = itemView.findViewById(R.id.txt_search_history);
        }

        public void bind(SearchHistoryItem item) {
            // A null item shows an empty row instead of failing.
            historyText.setText(item == null ? "" : item.getHistory());
        }
    }
}
