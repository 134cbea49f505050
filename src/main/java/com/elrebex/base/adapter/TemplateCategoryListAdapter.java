/*
 * Shows one group's subcategories as rows with a selection marker and reports taps through
 * OnTemplateCategoryListener. selectedPosition is shared by all holders, and bind reads it to show
 * or hide the marker. A tap, setSelectedPosition and clearSelection all change it, but only the
 * first two redraw the affected rows.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateCategory;

import java.util.List;

/**
 * 模板分类列表
 */
public class TemplateCategoryListAdapter extends RecyclerView.Adapter<TemplateCategoryListAdapter.CategoryViewHolder> {
    // 分类列表
    private List<DesignTemplateCategory> categories;

    private OnTemplateCategoryListener listener;

    /**
     * -1 means that no subcategory is marked.
     */
    private int selectedPosition = -1;

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        if (categories != null && position < categories.size()) {
            DesignTemplateCategory data = categories.get(position);
            if (data != null) {
                holder.bind(data);
            }
        }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_category, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * A null list is ignored. Otherwise the list is held as given, and the selection index is kept
     * unchanged.
     */
    public void setCategories(List<DesignTemplateCategory> data) {
        if (data == null) {
            return;
        }
        categories = data;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int previousPosition = selectedPosition;
        selectedPosition = position;
        // Both the old row and the new row are redrawn so that the marker moves instead of
        // appearing twice.
        this.notifyItemChanged(previousPosition);
        this.notifyItemChanged(selectedPosition);
    }

    public void clearSelection() {
        // No rows are redrawn here, so a visible marker stays until the rows are bound again.
        selectedPosition = -1;
    }

    public void setOnTemplateCategoryListener(OnTemplateCategoryListener listener) {
        this.listener = listener;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View selectedView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txt_name);
            selectedView = view.findViewById(R.id.view_selected);
        }

        public void bind(DesignTemplateCategory data) {
            if (data == null) {
                return;
            }
            nameView.setText(data.name);
            int position = getAdapterPosition();
            selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A tap on the row that is already marked is ignored, so the listener fires
                    // only when the selection changes.
                    if (position == selectedPosition) {
                        return;
                    }
                    int previousPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(position);
                    if (listener != null) {
                        // data is the category this holder held when the click listener was set,
                        // because each bind installs a new listener.
                        listener.onCategorySelected(data);
                    }
                }
            });
        }
    }

    public interface OnTemplateCategoryListener {
        void onCategorySelected(DesignTemplateCategory category);
    }
}
