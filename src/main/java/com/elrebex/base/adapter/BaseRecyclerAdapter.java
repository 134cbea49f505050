/*
 * Wires a click handler to every holder when it is created, so subclasses only build views and
 * supply items; onCreateViewHolder is final to keep that wiring. Each tap becomes a named event,
 * which goes to a single listener together with getItem's value for the tapped position.
 */
package com.elrebex.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base that reports item taps as "click" events, together with the holder, the tapped
 * view, the item from getItem and its position.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final String EVENT_CLICK = "click";

    private OnItemEventListener itemEventListener;

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract Object getItem(int position);

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final VH holder = onCreateItemViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at creation, so it follows
                // inserts and moves made since the holder was bound.
                int position = holder.getAdapterPosition();
                // A holder that has left the adapter reports nothing.
                if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                    return;
                }
                dispatchItemEvent(holder, EVENT_CLICK, v, position);
            }
        });
        return holder;
    }

    /**
     * Protected so subclasses can report other event names through the same listener; getItem is
     * only called when a listener is set.
     */
    protected void dispatchItemEvent(RecyclerView.ViewHolder holder, String event, View view, int position) {
        if (itemEventListener != null) {
            itemEventListener.onItemEvent(holder, event, view, getItem(position), position);
        }
    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        this.itemEventListener = listener;
    }

    public interface OnItemEventListener {
        void onItemEvent(RecyclerView.ViewHolder holder, String event, View view, Object data, int position);
    }
}
