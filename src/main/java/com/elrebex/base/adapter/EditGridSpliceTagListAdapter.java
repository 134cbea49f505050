/*
 * Shows tag tabs from a copied list, comparing each tag's id with selectedTagId on bind to
 * highlight one. A tap only reports the tag to the listener. The highlight moves only when
 * setSelectedTagId is called, which redraws every row.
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
import com.elrebex.base.model.EditGridSpliceTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag tabs of the grid splice panel. The tag with the selected id is highlighted; a tap reports the
 * tag and leaves the highlight to setSelectedTagId.
 */
public class EditGridSpliceTagListAdapter extends RecyclerView.Adapter<EditGridSpliceTagListAdapter.TagViewHolder> {
    private final List<EditGridSpliceTag> tagList = new ArrayList<>();
    /**
     * Long.MIN_VALUE highlights no tag unless one has that id.
     */
    private long selectedTagId = Long.MIN_VALUE;
    private OnTagClickListener listener;

    public void setTagList(List<EditGridSpliceTag> list) {
        tagList.clear();
        if (list != null) {
            tagList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSelectedTagId(long tagId) {
        this.selectedTagId = tagId;
        notifyDataSetChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_splice_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        holder.bind(tagList.get(position));
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private final TextView tagText;

        TagViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.txt_tag);
        }

        void bind(final EditGridSpliceTag tag) {
            // Only the all tag without a name gets the built-in label; a named all tag, or any
            // other tag with an empty name, shows its own name.
            if (EditGridSpliceTag.ID_ALL == tag.spliceTemplateTagId && TextUtils.isEmpty(tag.name)) {
                tagText.setText(R.string.edit_splice_tag_all);
            } else {
                tagText.setText(tag.name);
            }
            // Selected state goes on the text view rather than the row, and is set on each bind so
            // a recycled tab loses an old highlight.
            tagText.setSelected(tag.spliceTemplateTagId == selectedTagId);
            // The tag is captured at bind time and the listener is read at tap time.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTagSelected(tag);
                }
            });
        }
    }

    public interface OnTagClickListener {
        void onTagSelected(EditGridSpliceTag tag);
    }
}
