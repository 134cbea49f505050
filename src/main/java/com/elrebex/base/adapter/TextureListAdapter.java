/*
 * Holds background textures for a picker; every cell is forced to a square 48dp across when it is
 * created. A bind either clears the image and shows the entry's background color with the "none"
 * label (for isNone entries), or loads the texture image center-cropped. The selection is a single
 * position: setSelectedPosition redraws all cells, and each bind marks its cell selected when its
 * position matches.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Background textures in a row of square cells. The "none" entry is drawn in its background color
 * with a label. Taps are read by the host through an item touch listener.
 */
public class TextureListAdapter extends RecyclerView.Adapter<TextureListAdapter.TextureViewHolder> {
    private final List<TextureModel> items = new ArrayList<>();
    /**
     * Pixel size computed once when the adapter is constructed and used for both sides of every
     * cell.
     */
    private final int itemHeight = DensityUtil.dp2px(48.0f);
    /**
     * Starts at 0, so the first cell shows as selected. The index is not shifted when items are
     * replaced or appended.
     */
    private int selectedPosition = 0;

    public void setItems(List<TextureModel> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored, and only the appended range is announced.
     */
    public void addItems(List<TextureModel> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public TextureModel getItem(int position) {
        return items.get(position);
    }

    /**
     * Full refresh so that both the old and the new selected cell are rebound. The value is not
     * range-checked; an index outside the list leaves no cell selected.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Height of one cell in pixels; the cells are square.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    @NonNull
    @Override
    public TextureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture_list, parent, false);
        // Replaces the layout's size with the square cell size; the params exist because the view
        // was inflated against its parent.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = itemHeight;
        lp.height = itemHeight;
        view.setLayoutParams(lp);
        return new TextureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextureViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TextureViewHolder extends RecyclerView.ViewHolder {
        private final ImageView textureImage;
        private final TextView noneText;

        TextureViewHolder(View itemView) {
            super(itemView);
            textureImage = itemView.findViewById(R.id.imgv_texture);
            noneText = itemView.findViewById(R.id.txt_texture_none);
        }

        void bind(TextureModel model, int position) {
            if (model.isNone) {
                // Cancels any texture request still pending from this view's previous binding, so
                // it cannot finish into a cell that now shows "none".
                Glide.with(itemView).clear(textureImage);
                textureImage.setImageDrawable(null);
                // With an empty color, the background is left as it was.
                if (!TextUtils.isEmpty(model.getBgColor())) {
                    textureImage.setBackgroundColor(ColorUtils.parseColor(model.getBgColor()));
                }
                noneText.setVisibility(View.VISIBLE);
            } else {
                // Removes a background color left by an earlier "none" binding of this recycled
                // view.
                textureImage.setBackground(null);
                Glide.with(itemView).load(model.getImgUrl()).centerCrop().placeholder(GlideOptions.getPlaceholder()).into(textureImage);
                noneText.setVisibility(View.GONE);
            }
            // Compares the bind position from onBindViewHolder with the stored selection.
            itemView.setSelected(position == selectedPosition);
        }
    }
}
