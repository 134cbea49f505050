/*
 * Shows AI painting templates as cells fixed to itemWidth, each with a sample image loaded through
 * Glide and its prompt text. setTemplates replaces the list, addTemplates appends a page with a
 * range insert, and setItemWidth rebinds all cells to apply the new width. Each cell has two tap
 * targets that go to different listener methods.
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
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * AI painting templates: the sample image with its prompt below. The image keeps its own aspect
 * ratio inside the given width.
 */
public class AIPaintingTemplateListAdapter extends RecyclerView.Adapter<AIPaintingTemplateListAdapter.TemplateViewHolder> {
    /**
     * getTemplates returns this live list, so any outside change needs a matching notify call.
     */
    private final List<AIPaintingTemplateContent> templates = new ArrayList<>();
    /**
     * 0 keeps the layout's own width.
     */
    private int itemWidth = 0;
    private OnAIPaintingTemplateClickListener listener;

    public void setTemplates(List<AIPaintingTemplateContent> list) {
        templates.clear();
        if (list != null) {
            templates.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addTemplates(List<AIPaintingTemplateContent> list) {
        // A null or empty page is ignored and sends no notify.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Appending 20 templates to 40 reports rows 40 to 59 as inserted.
        int start = templates.size();
        templates.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public List<AIPaintingTemplateContent> getTemplates() {
        return templates;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    public void setOnAIPaintingTemplateClickListener(OnAIPaintingTemplateClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_template, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        holder.bind(templates.get(position));
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        private final ImageView templateImage;
        private final TextView promptText;

        TemplateViewHolder(View itemView) {
            super(itemView);
            templateImage = itemView.findViewById(R.id.imgv_template);
            promptText = itemView.findViewById(R.id.txt_prompt);
        }

        void bind(final AIPaintingTemplateContent template) {
            if (itemWidth > 0) {
                // Only the width is forced; the height comes from the layout, so the image and the
                // prompt decide it.
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                itemView.setLayoutParams(lp);
            }
            Glide.with(itemView).load(template.imgUrl).placeholder(GlideOptions.getPlaceholder()).into(templateImage);
            promptText.setText(template.prompt);
            // Both listeners are set on every bind, replacing those of the previous template on a
            // recycled view.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTemplateChosen(template);
                }
            });
            // The image opens the preview; the rest of the item picks the template directly.
            templateImage.setOnClickListener(v -> {
                if (listener != null) {
                    listener.openTemplatePreview(template);
                }
            });
        }
    }

    public interface OnAIPaintingTemplateClickListener {
        void onTemplateChosen(AIPaintingTemplateContent model);

        void openTemplatePreview(AIPaintingTemplateContent template);
    }
}
