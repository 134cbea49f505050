/*
 * Shows aspect ratio choices with one selected index, selectedPosition, kept in step with the
 * list. Tapping another entry moves the selection and reports that entry, while tapping the
 * selected one does nothing. addItem and removeItem shift selectedPosition so it keeps pointing at
 * the same entry. Every change rebinds all items because the highlight can move between any two
 * rows.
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
import com.elrebex.base.model.AIPaintingRatioDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Aspect ratio choices, each an icon with its label. One entry is selected at a time.
 */
public class AIPaintingRatioListAdapter extends RecyclerView.Adapter<AIPaintingRatioListAdapter.RatioViewHolder> {
    private final List<AIPaintingRatioDetail> ratioList = new ArrayList<>();
    /**
     * This is an index into ratioList, not an id; findPositionById turns an id into it.
     */
    private int selectedPosition = 0;
    private OnRatioClickListener listener;

    public void setRatioList(List<AIPaintingRatioDetail> list) {
        ratioList.clear();
        if (list != null) {
            ratioList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // There is no range check, so a position outside the list leaves no row highlighted.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns null outside the list.
     */
    public AIPaintingRatioDetail getItem(int position) {
        if (position < 0 || position >= ratioList.size()) {
            return null;
        }
        return ratioList.get(position);
    }

    /**
     * Returns -1 when no entry has this id.
     */
    public int findPositionById(int id) {
        // When ids repeat, the first match is returned.
        for (int i = 0; i < ratioList.size(); i++) {
            if (ratioList.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The selection stays on the same entry, so it moves down when an entry is inserted at or
     * before it.
     */
    public void addItem(int position, AIPaintingRatioDetail detail) {
        if (position < 0 || position > ratioList.size() || detail == null) {
            return;
        }
        ratioList.add(position, detail);
        // With the selection at 2, inserting at 1 or 2 moves it to 3, and inserting at 3 or later
        // leaves it at 2.
        if (position <= selectedPosition) {
            selectedPosition++;
        }
        notifyDataSetChanged();
    }

    /**
     * Removing the selected entry moves the selection to the first entry.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= ratioList.size()) {
            return;
        }
        ratioList.remove(position);
        if (position == selectedPosition) {
            selectedPosition = 0;
        } else if (position < selectedPosition) {
            selectedPosition--;
        }
        notifyDataSetChanged();
    }

    public void setOnAIPaintingRatioClickListener(OnRatioClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_ratio, parent, false);
        return new RatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
        holder.bind(ratioList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return ratioList.size();
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconImage;
        private final TextView nameText;

        RatioViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.imgv_icon);
            nameText = itemView.findViewById(R.id.txt_name);
        }

        void bind(final AIPaintingRatioDetail detail, int position) {
            iconImage.setImageBitmap(detail.icon);
            nameText.setText(detail.name);
            // This compares against the bound position; the full rebind on every selection change
            // keeps it current.
            itemView.setSelected(selectedPosition == position);
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                // NO_POSITION during a removal, or a tap on the entry already selected, sends no
                // callback.
                if (pos == RecyclerView.NO_POSITION || pos == selectedPosition) {
                    return;
                }
                // The selection is updated before the listener runs, so the adapter already shows
                // the new entry when the listener is called.
                setSelectedPosition(pos);
                if (listener != null) {
                    listener.onRatioSelected(detail);
                }
            });
        }
    }

    public interface OnRatioClickListener {
        void onRatioSelected(AIPaintingRatioDetail ratioDetail);
    }
}
