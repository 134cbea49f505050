package com.elrebex.base.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder type used by BaseRecyclerAdapter. The adapter attaches the click handling, so subclasses
 * only bind their data.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
