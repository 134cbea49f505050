package com.elrebex.base.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.model.EditColorInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The colors of the element being edited, one swatch each. One swatch can be marked selected; in
 * edit mode every swatch carries an edit mark. Taps are read by the host through an item touch
 * listener.
 */
public class ColorSelectedListAdapter extends RecyclerView.Adapter<ColorSelectedListAdapter.ColorViewHolder> {
    private final List<EditColorInfoModel> colors = new ArrayList<>();
    private EditColorInfoModel selectedItem;
    private boolean editMode = false;

    /**
     * The list's models are kept, not copied, so updateColor changes the caller's models too.
     */
    public void setData(List<? extends EditColorInfoModel> list) {
        colors.clear();
        if (list != null) {
            colors.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<EditColorInfoModel> getData() {
        return colors;
    }

    /**
     * Returns null outside the list.
     */
    public EditColorInfoModel getData(int position) {
        if (position < 0 || position >= colors.size()) {
            return null;
        }
        return colors.get(position);
    }

    public void clearColors() {
        colors.clear();
        selectedItem = null;
        notifyDataSetChanged();
    }

    public void selectItem(EditColorInfoModel item) {
        selectedItem = item;
        notifyDataSetChanged();
    }

    public void updateColor(int position, int color) {
        if (position < 0 || position >= colors.size()) {
            return;
        }
        colors.get(position).color = color;
        notifyItemChanged(position);
    }

    /**
     * Sets the color at position and returns it as an effect color for the canvas, or null when
     * the position is outside the list.
     */
    public CanvasEffectColor getEffectColor(int position, int color) {
        EditColorInfoModel model = getData(position);
        if (model == null) {
            return null;
        }
        model.color = color;
        notifyItemChanged(position);
        CanvasEffectColor effectColor = new CanvasEffectColor();
        effectColor.layerIndex = model.layerIndex;
        effectColor.type = model.type;
        effectColor.index = model.index;
        effectColor.color = model.color;
        return effectColor;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_selected, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.bind(colors.get(position));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private final ImageView colorImage;
        private final ImageView editImage;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.imgv_color);
            editImage = itemView.findViewById(R.id.imgv_edit);
        }

        void bind(EditColorInfoModel model) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(model.color);
            swatch.setStroke(1, 0xFFDDDDDD);
            colorImage.setBackground(swatch);
            itemView.setSelected(model == selectedItem);
            editImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }
}
