/*
 * Shows template sizes in a RecyclerView. Each bind sets the cell to the width chosen by the host,
 * scales a frame view to the size's aspect ratio, and fills a name label and a "WxHpx" label. Taps
 * go to OnTemplateDimensionListener: onCustomSizeClick for the entry whose templateCommonId is -1,
 * and onDimensionSelected for every other entry. setItemWidth rebinds all cells so that the new
 * width applies.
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
 * Template sizes in two columns. Each cell draws a frame in the size's aspect ratio with its name
 * and pixel size; the entry with templateCommonId -1 is the custom size cell.
 */
public class TemplateDimensionListAdapter extends RecyclerView.Adapter<TemplateDimensionListAdapter.DimensionViewHolder> {
    private final List<DesignTemplateDimension> data = new ArrayList<>();
    /**
     * 0 means no width was set: cells keep the width from the layout, and the frame's current
     * layout width serves as its maximum size.
     */
    private int itemWidth = 0;
    private OnTemplateDimensionListener listener;

    public void setData(List<DesignTemplateDimension> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        // Full refresh, because both the cell width and the frame size of every cell depend on
        // this value.
        notifyDataSetChanged();
    }

    public void setOnTemplateDimensionListener(OnTemplateDimensionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DimensionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_dimension, parent, false);
        return new DimensionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DimensionViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class DimensionViewHolder extends RecyclerView.ViewHolder {
        private final View frameView;
        private final TextView nameText;
        private final TextView sizeText;

        DimensionViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.view_dimension_frame);
            nameText = itemView.findViewById(R.id.txt_dimension_name);
            sizeText = itemView.findViewById(R.id.txt_dimension_size);
        }

        void bind(final DesignTemplateDimension dimension) {
            // The cell width is overridden only once the host has set a positive width.
            if (itemWidth > 0) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                itemView.setLayoutParams(lp);
            }

            boolean custom = -1 == dimension.templateCommonId;
            ViewGroup.LayoutParams frameLp = frameView.getLayoutParams();
            // When itemWidth is set, the frame's longer side is half the cell: itemWidth 400 gives
            // frameMax 200.
            int frameMax = itemWidth > 0 ? itemWidth / 2 : frameLp.width;
            // Custom entries and entries with a zero or negative side skip the ratio math and use
            // the square branch below.
            if (!custom && dimension.width > 0 && dimension.height > 0 && frameMax > 0) {
                // The longer side fills frameMax, so a 1242x2208 poster is drawn half as wide as
                // it is tall.
                if (dimension.width >= dimension.height) {
                    frameLp.width = frameMax;
                    // Integer division rounds down: with frameMax 200, a 1920x1080 size gives
                    // 200*1080/1920 = 112.5, so the height is 112.
                    frameLp.height = frameMax * dimension.height / dimension.width;
                } else {
                    frameLp.height = frameMax;
                    // With frameMax 200, the 1242x2208 poster gives a height of 200 and a width of
                    // 248400/2208 = 112.5, stored as 112.
                    frameLp.width = frameMax * dimension.width / dimension.height;
                }
            } else if (frameMax > 0) {
                frameLp.width = frameMax;
                frameLp.height = frameMax;
            }
            frameView.setLayoutParams(frameLp);

            if (custom) {
                nameText.setText(R.string.template_dimension_custom);
                sizeText.setVisibility(View.GONE);
            } else {
                // A null or empty name shows blank text.
                nameText.setText(TextUtils.isEmpty(dimension.name) ? "" : dimension.name);
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(dimension.width + "x" + dimension.height + "px");
            }

            // The listener is read at tap time, so one set after binding still gets taps; custom
            // and dimension are captured when the cell is bound.
            itemView.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                if (custom) {
                    listener.onCustomSizeClick();
                } else {
                    listener.onDimensionSelected(dimension);
                }
            });
        }
    }

    public interface OnTemplateDimensionListener {
        void onDimensionSelected(DesignTemplateDimension dimension);

        void onCustomSizeClick();
    }
}
