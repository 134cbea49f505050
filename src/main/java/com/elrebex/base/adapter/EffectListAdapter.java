/*
 * Shows text effect entries from a list seeded by the constructor, then replaced or extended with
 * server effects. The selection is one entry held by reference and compared with == in bind. After
 * setData with new objects the highlight is therefore lost until setSelected or selectByElement
 * runs again. selectByElement reads the text element's effect style and custom data through the
 * editor to choose which entry to highlight.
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
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.response.EffectModelResponse;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Text effects in a row. Effect type 0 is the element's default style and -1 removes the effect;
 * both are drawn as labels, the server effects (type 1) as their preview image. Taps are read by
 * the host through an item touch listener.
 */
public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {
    private final List<EffectModelResponse> data = new ArrayList<>();
    /**
     * Compared by identity, not by fields; null highlights nothing.
     */
    private EffectModelResponse selected;

    /**
     * No notify is needed here because the adapter cannot yet be attached to a view.
     */
    public EffectListAdapter(List<EffectModelResponse> initial) {
        if (initial != null) {
            data.addAll(initial);
        }
    }

    /**
     * The two local entries, default style then no effect, that lead the list until the server
     * effects arrive.
     */
    public static List<EffectModelResponse> defaultEffects() {
        List<EffectModelResponse> list = new ArrayList<>();
        EffectModelResponse defaultEffect = new EffectModelResponse();
        defaultEffect.setEffectType(0);
        list.add(defaultEffect);
        EffectModelResponse noneEffect = new EffectModelResponse();
        noneEffect.setEffectType(-1);
        list.add(noneEffect);
        return list;
    }

    public void setData(List<EffectModelResponse> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<EffectModelResponse> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Appended entries follow the existing ones, and only their range is redrawn.
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public EffectModelResponse getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.
        return data.get(position);
    }

    public void setSelected(EffectModelResponse effect) {
        selected = effect;
        notifyDataSetChanged();
    }

    /**
     * Selects the entry that matches the element: no effect when it has no effect style, else the
     * server effect whose word template id the element records, else the default style.
     */
    public void selectByElement(CanvasEditManager editor, CanvasEditTextElement element) {
        // Starts from the default style entry, which is null when the list has no type-0 entry.
        // With a null editor or element, that starting value is selected unchanged.
        EffectModelResponse match = findByType(0);
        if (editor != null && element != null) {
            // An empty or null style string means the element has no effect, so the type -1 entry
            // is chosen.
            if (TextUtils.isEmpty(editor.getEffectStyleString(element))) {
                match = findByType(-1);
            } else {
                EditElementCustomData customData = EditElementCustomData.create(element.getCustomData());
                // Custom data of any other kind keeps the default choice. For example, a
                // wordTemplateId of 12 selects the first type-1 entry whose template id is 12; if
                // none matches, the default stays.
                if (customData.getData() instanceof EditElementCustomData.TextEffectInfo) {
                    long templateId = ((EditElementCustomData.TextEffectInfo) customData.getData()).getWordTemplateId();
                    for (EffectModelResponse effect : data) {
                        if (1 == effect.getEffectType() && templateId == effect.getWordTemplateId()) {
                            match = effect;
                            break;
                        }
                    }
                }
            }
        }
        setSelected(match);
    }

    private EffectModelResponse findByType(int type) {
        // Returns the first entry of the type, or null.
        for (EffectModelResponse effect : data) {
            if (type == effect.getEffectType()) {
                return effect;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_effect, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private final ImageView previewImage;
        private final TextView labelText;
        private final ImageView vipImage;

        EffectViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            labelText = itemView.findViewById(R.id.txt_label);
            vipImage = itemView.findViewById(R.id.imgv_vip);
        }

        void bind(EffectModelResponse effect) {
            // Only type 1 loads an image; every other type is drawn as a label.
            if (1 == effect.getEffectType()) {
                labelText.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                Glide.with(itemView).load(effect.getImgUrl()).placeholder(GlideOptions.getPlaceholder()).into(previewImage);
            } else {
                previewImage.setVisibility(View.GONE);
                labelText.setVisibility(View.VISIBLE);
                // Type 0 shows the default label, and any other type besides 1, including -1,
                // shows the no-effect label.
                labelText.setText(0 == effect.getEffectType() ? R.string.text_effect_default : R.string.text_effect_none);
            }
            // Any non-zero isVip value shows the mark.
            vipImage.setVisibility(effect.getIsVip() != 0 ? View.VISIBLE : View.GONE);
            // Identity check against the selected entry; every view is reset on each bind because
            // holders are recycled.
            itemView.setSelected(effect == selected);
        }
    }
}
