/*
 * Lays out AI background results as cells whose image is sized from itemWidth and each item's
 * ratio, with a spinner, a state line and an optional name. setItems and addItems fill the list.
 * updateItem writes a task's outcome onto the stored item and rebinds that one cell. setItemWidth
 * and setDetailEnabled rebind everything because they change every cell. A tap reports the
 * holder's current adapter position together with the item.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIBackgroundMakeDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * AI background results. Each cell is itemWidth wide and as tall as its ratio asks, and shows the
 * preview bitmap with a loading, failed or unsafe state over it.
 */
public class AIBackgroundMakeListAdapter extends RecyclerView.Adapter<AIBackgroundMakeListAdapter.MakeViewHolder> {
    /**
     * getItems returns this list as it is, and updateItem changes these same objects, so a caller
     * holding an item sees its new status.
     */
    private final List<AIBackgroundMakeDetail> items = new ArrayList<>();
    /**
     * 0 means no size is forced and the image keeps its layout size.
     */
    private int itemWidth = 0;
    private boolean detailEnabled = true;
    /**
     * MakeViewHolder reads this at tap time, so it may be set before or after binding.
     */
    private ItemClickListener listener;

    public void setItems(List<AIBackgroundMakeDetail> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<AIBackgroundMakeDetail> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Appending 4 items to 6 reports rows 6 to 9 as inserted.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public List<AIBackgroundMakeDetail> getItems() {
        return items;
    }

    /**
     * Stores a task result on the item at position. showBitmap, the result drawn over the cutout,
     * becomes the preview; a null showBitmap keeps the current preview. Positions outside the list
     * are ignored.
     */
    public void updateItem(int position, int status, Bitmap resultBitmap, Bitmap showBitmap, String resultUrl, boolean isUnsafeResult) {
        // The check runs before get, so a position that arrives after the list has shrunk is
        // dropped instead of throwing.
        if (position < 0 || position >= items.size()) {
            return;
        }
        AIBackgroundMakeDetail detail = items.get(position);
        // Status, url and the unsafe flag are written even when no new preview arrives, so a
        // failed task still marks the cell as failed.
        detail.status = status;
        if (showBitmap != null) {
            detail.resultPreviewBitmap = showBitmap;
        }
        detail.resultUrl = resultUrl;
        detail.isUnsafeResult = isUnsafeResult;
        // Only this cell is rebound, so the others keep their images and spinners without a
        // redraw.
        notifyItemChanged(position);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /**
     * When enabled, each cell also shows the item's name under the image.
     */
    public void setDetailEnabled(boolean enabled) {
        this.detailEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setOnAIBackgroundMakeClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MakeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_make, parent, false);
        return new MakeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MakeViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MakeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView resultImage;
        private final ProgressBar loadingView;
        private final TextView stateText;
        private final TextView nameText;

        MakeViewHolder(View itemView) {
            super(itemView);
            resultImage = itemView.findViewById(R.id.imgv_result);
            loadingView = itemView.findViewById(R.id.progress_loading);
            stateText = itemView.findViewById(R.id.txt_state);
            nameText = itemView.findViewById(R.id.txt_name);
        }

        void bind(final AIBackgroundMakeDetail detail) {
            // The size goes on the image view, not the whole cell, so the state and name views
            // keep their own layout.
            if (itemWidth > 0) {
                ViewGroup.LayoutParams lp = resultImage.getLayoutParams();
                lp.width = itemWidth;
                // ratio is width / height, for example 1.5 for a 1200x800 canvas.
                lp.height = detail.ratio > 0 ? (int) (itemWidth / detail.ratio) : itemWidth;
                resultImage.setLayoutParams(lp);
            }
            resultImage.setImageBitmap(detail.resultPreviewBitmap);

            // Each view is set both ways on every bind so a recycled cell doesn't carry over the
            // previous item's state.
            loadingView.setVisibility(AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING == detail.status ? View.VISIBLE : View.GONE);
            if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == detail.status) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.ai_make_failed_retry);
            } else if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == detail.status && detail.isUnsafeResult) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.ai_make_unsafe_result);
            } else {
                stateText.setVisibility(View.GONE);
            }

            // The name must also be non-empty; an empty or null name hides the line even with
            // details on.
            if (detailEnabled && !TextUtils.isEmpty(detail.name)) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(detail.name);
            } else {
                nameText.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind, so inserts above
                // the cell still report the right index; NO_POSITION during a removal sends
                // nothing.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, detail);
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, AIBackgroundMakeDetail detail);
    }
}
