package com.elrebex.base.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.util.ColorUtils;

/**
 * Palette grid built from color codes. The "PALETTE" entry is drawn as the color picker icon and
 * getColor returns PALETTE_COLOR for it. Taps are read by the host through an item touch listener.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {
    public static final String PALETTE = "PALETTE";
    /**
     * Reported for the "PALETTE" entry; PhotoEditActivity opens the color picker on it.
     */
    public static final int PALETTE_COLOR = 100;

    private final Context context;
    private final String[] colors;
    private int selectedColor = -2;

    public ColorListAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors == null ? new String[0] : colors;
    }

    public int getColor(int position) {
        if (position < 0 || position >= colors.length) {
            return selectedColor;
        }
        if (PALETTE.equals(colors[position])) {
            return PALETTE_COLOR;
        }
        return ColorUtils.parseColor(colors[position]);
    }

    /**
     * Highlights every entry of this color. A color not in the palette, for example -2, clears the
     * highlight.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color_list, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private final ImageView colorImage;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.imgv_color);
        }

        void bind(int position) {
            if (PALETTE.equals(colors[position])) {
                colorImage.setImageResource(R.drawable.ic_color_list_palette);
                colorImage.setBackground(null);
                itemView.setSelected(false);
                return;
            }
            int color = ColorUtils.parseColor(colors[position]);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            // A thin grey edge keeps white and transparent swatches visible.
            swatch.setStroke(1, 0xFFDDDDDD);
            colorImage.setImageDrawable(null);
            colorImage.setBackground(swatch);
            itemView.setSelected(color == selectedColor);
        }
    }
}
