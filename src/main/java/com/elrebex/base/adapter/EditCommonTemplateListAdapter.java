/*
 * Shows template previews whose width comes from setItemWidth and whose height follows each
 * template's height-to-width ratio. The list can be replaced or appended to. Each bind compares
 * the template id with selectedTemplateId to frame the current template. Fields are protected so
 * the grid subclass can rebind with its own sizes and entries through the same holder.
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
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.DesignTemplateContent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Poster templates of the splice panel, itemWidth wide and as tall as each template's aspect
 * ratio. The template with the selected id is framed. Taps are read by the host through an item
 * touch listener.
 */
public class EditCommonTemplateListAdapter extends RecyclerView.Adapter<EditCommonTemplateListAdapter.TemplateViewHolder> {
    protected final List<DesignTemplateContent> templateList = new ArrayList<>();
    /**
     * Long.MIN_VALUE frames nothing unless a template carries that id.
     */
    protected long selectedTemplateId = Long.MIN_VALUE;
    /**
     * While this is 0, before setItemWidth, bind leaves the preview at its inflated layout size.
     */
    protected int itemWidth = 0;

    public void setTemplateList(List<DesignTemplateContent> list) {
        templateList.clear();
        if (list != null) {
            templateList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addTemplateList(List<DesignTemplateContent> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the appended range is notified, so rows already shown keep their state.
        int start = templateList.size();
        templateList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public List<DesignTemplateContent> getTemplateList() {
        return templateList;
    }

    /**
     * Returns -1 when no template has this id.
     */
    public int getTemplatePosition(long templateId) {
        // Returns the first match when ids repeat.
        for (int i = 0; i < templateList.size(); i++) {
            if (templateList.get(i).templateId == templateId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does not notify; the caller redraws the old and new rows.
     */
    public void setSelectedTemplateId(long templateId) {
        this.selectedTemplateId = templateId;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_splice_template, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        DesignTemplateContent template = templateList.get(position);
        // Without a positive width and height the cell is square. For example, itemWidth 300 for a
        // 600x900 template gives 300 * 900 / 600 = 450, truncated to int.
        int height = itemWidth;
        if (template.getWidth() > 0 && template.getHeight() > 0) {
            height = (int) (itemWidth * (float) template.getHeight() / template.getWidth());
        }
        holder.bind(template, itemWidth, height);
    }

    @Override
    public int getItemCount() {
        return templateList.size();
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        final ImageView previewImage;
        final ImageView vipImage;
        final TextView labelText;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            vipImage = itemView.findViewById(R.id.imgv_vip);
            labelText = itemView.findViewById(R.id.txt_label);
        }

        void bind(DesignTemplateContent template, int width, int height) {
            // Layout params are set on every bind because a recycled holder keeps the size of the
            // template it showed before.
            if (width > 0) {
                ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
                lp.width = width;
                lp.height = height;
                previewImage.setLayoutParams(lp);
            }
            // Hidden here because only the grid subclass's frame entries use the label, and that
            // subclass makes it visible after this bind.
            labelText.setVisibility(View.GONE);
            Glide.with(itemView).load(template.getPreviewImageURL()).placeholder(GlideOptions.getPlaceholder()).into(previewImage);
            vipImage.setVisibility(template.isVip() ? View.VISIBLE : View.GONE);
            // Set on every bind, so the frame follows selectedTemplateId once the host redraws the
            // rows.
            itemView.setSelected(template.templateId == selectedTemplateId);
        }
    }
}
