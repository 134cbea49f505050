/*
 * Each bind chooses between fixed labels and a name plus pixel size, using the entry's id and
 * fields. The list is copied on setSizeList, and every row is then redrawn.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateDimension;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas sizes in a row. templateCommonId -2 is the original size and -1 the custom size entry;
 * every other entry shows its name and pixel size. Taps are read by the host through an item touch
 * listener.
 */
public class CanvasSizeListAdapter extends RecyclerView.Adapter<CanvasSizeListAdapter.SizeViewHolder> {
    private final List<DesignTemplateDimension> sizeList = new ArrayList<>();

    /**
     * A null list empties the adapter.
     */
    public void setSizeList(List<DesignTemplateDimension> list) {
        sizeList.clear();
        if (list != null) {
            sizeList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so the host can map a tapped position back to its entry;
     * edits made through it are not notified.
     */
    public List<DesignTemplateDimension> getSizeList() {
        return sizeList;
    }

    @NonNull
    @Override
    public SizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvas_size, parent, false);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SizeViewHolder holder, int position) {
        holder.bind(sizeList.get(position));
    }

    @Override
    public int getItemCount() {
        return sizeList.size();
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView sizeText;

        SizeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_size_name);
            sizeText = itemView.findViewById(R.id.txt_size_value);
        }

        void bind(DesignTemplateDimension dimension) {
            // The size line is hidden here and shown again in the last branch because holders are
            // reused across entry kinds.
            if (-2 == dimension.templateCommonId) {
                nameText.setText(R.string.canvas_size_original);
                sizeText.setVisibility(View.GONE);
            } else if (-1 == dimension.templateCommonId) {
                nameText.setText(R.string.canvas_size_custom);
                sizeText.setVisibility(View.GONE);
            } else {
                // A blank name falls back to the ratio text. For example, width 1080 and height
                // 1920 give "1080:1920" as the name and "1080x1920px" below it.
                nameText.setText(TextUtils.isEmpty(dimension.name) ? dimension.width + ":" + dimension.height : dimension.name);
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(dimension.width + "x" + dimension.height + "px");
            }
        }
    }
}
