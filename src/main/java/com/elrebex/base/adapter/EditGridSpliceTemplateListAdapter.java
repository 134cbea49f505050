package com.elrebex.base.adapter;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateContent;

/**
 * Grid splice templates in square cells. Entries with ids -1 to -4 are the frame switch rather
 * than templates, and show which of the four frames is current.
 */
public class EditGridSpliceTemplateListAdapter extends EditCommonTemplateListAdapter {

    /**
     * Swaps the entry at position, which the panel uses to cycle the frame entry.
     */
    public void replaceTemplate(int position, DesignTemplateContent template) {
        if (position < 0 || position >= templateList.size() || template == null) {
            return;
        }
        templateList.set(position, template);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        DesignTemplateContent template = templateList.get(position);
        if (template.templateId < 0 && template.templateId >= -4) {
            holder.bind(template, itemWidth, itemWidth);
            holder.previewImage.setImageResource(R.drawable.ic_edit_splice_frame);
            holder.vipImage.setVisibility(android.view.View.GONE);
            holder.labelText.setVisibility(android.view.View.VISIBLE);
            holder.labelText.setText(holder.itemView.getContext().getString(R.string.edit_splice_frame, (int) -template.templateId));
            holder.itemView.setSelected(false);
            return;
        }
        holder.bind(template, itemWidth, itemWidth);
    }
}
