/*
 * Draws a row of indicator dots, one ImageView per position up to count. The dot at selectedIndex
 * uses bg_circle_2 and the rest use bg_circle. setCount rebinds all dots, while setSelectedIndex
 * redraws just the old and the new dot.
 */
package com.elrebex.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {
    private int count = 0;
    private int selectedIndex = 0;

    public IndicatorAdapter() {
    }

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView indicator = new ImageView(parent.getContext());
        return new IndicatorViewHolder(indicator);
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageResource(selectedIndex == position ? R.drawable.bg_circle_2 : R.drawable.bg_circle);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    /**
     * Returns early when nothing changed; otherwise it rebinds only the two affected dots, so
     * moving from 1 to 3 notifies 1 and 3.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex == selectedIndex) {
            return;
        }

        int lastIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;

        notifyItemChanged(lastIndex);
        notifyItemChanged(selectedIndex);
    }

    class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public IndicatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
