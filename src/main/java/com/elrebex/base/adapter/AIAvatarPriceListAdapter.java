/*
 * Shows a list of combos with at most one selected, tracked by selectedPosition, where -1 means
 * none. A click on an unselected row moves the selection, redraws the old and new rows and reports
 * the combo to the listener; setSelectedPosition moves it without reporting. The price updaters
 * find rows by combo id or by googleProductId and overwrite the shown price in place. They change
 * the same VipComboContent objects the caller passed in, so other holders of those objects see the
 * change too.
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
import com.elrebex.base.model.VipComboContent;

import java.util.ArrayList;
import java.util.List;

/**
 * AI avatar combos. The shown price is the discount price when there is one, otherwise the price;
 * updatePriceById and updatePriceByProductId overwrite that same field.
 */
public class AIAvatarPriceListAdapter extends RecyclerView.Adapter<AIAvatarPriceListAdapter.PriceViewHolder> {
    /**
     * setPriceList copies references into this list, so the entries are the caller's own
     * VipComboContent objects.
     */
    private final List<VipComboContent> comboList = new ArrayList<>();
    /**
     * Index into comboList of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedPosition = -1;
    private OnPriceClickListener listener;

    /**
     * Clears the selection, so setSelectedPosition is called after this.
     */
    public void setPriceList(List<VipComboContent> list) {
        comboList.clear();
        if (list != null) {
            comboList.addAll(list);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void updatePriceById(long comboId, String price) {
        // Every row whose id matches is updated and redrawn, not only the first; when no row
        // matches, nothing changes.
        for (int i = 0; i < comboList.size(); i++) {
            VipComboContent combo = comboList.get(i);
            if (combo != null && combo.id == comboId) {
                setShownPrice(combo, price);
                notifyItemChanged(i);
            }
        }
    }

    public void updatePriceByProductId(String productId, String price) {
        for (int i = 0; i < comboList.size(); i++) {
            VipComboContent combo = comboList.get(i);
            if (combo != null && TextUtils.equals(combo.googleProductId, productId)) {
                setShownPrice(combo, price);
                notifyItemChanged(i);
            }
        }
    }

    private static void setShownPrice(VipComboContent combo, String price) {
        // E.g. with discountPrice "4.99" and price "9.99", a new "3.99" replaces the discount, and
        // "9.99" stays as the struck-through original. With an empty discountPrice, price itself
        // is replaced.
        if (!TextUtils.isEmpty(combo.discountPrice)) {
            combo.discountPrice = price;
        } else {
            combo.price = price;
        }
    }

    public void setOnAIAvatarPriceClickListener(OnPriceClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_avatar_price, parent, false);
        return new PriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PriceViewHolder holder, int position) {
        holder.bind(comboList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return comboList.size();
    }

    class PriceViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView priceText;
        private final TextView originPriceText;
        private final TextView descText;

        PriceViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_title);
            priceText = itemView.findViewById(R.id.txt_price);
            originPriceText = itemView.findViewById(R.id.txt_origin_price);
            descText = itemView.findViewById(R.id.txt_desc);
        }

        void bind(final VipComboContent combo, int position) {
            titleText.setText(combo.name);
            boolean hasDiscount = !TextUtils.isEmpty(combo.discountPrice);
            priceText.setText(hasDiscount ? combo.discountPrice : combo.price);
            // The original price is shown struck through only beside a discount price.
            if (hasDiscount && !TextUtils.isEmpty(combo.price)) {
                originPriceText.setVisibility(View.VISIBLE);
                originPriceText.setText(combo.price);
                originPriceText.setPaintFlags(originPriceText.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Hidden explicitly because a recycled holder may still show an earlier row's
                // original price.
                originPriceText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(combo.descr2)) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(combo.descr2);
            } else {
                descText.setVisibility(View.GONE);
            }
            // Set on every bind because a recycled holder may keep the highlight of the row it
            // showed before.
            itemView.setSelected(selectedPosition == position);

            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                // A click on the row that is already selected, or on a row being removed, changes
                // nothing, so the listener only hears about real changes.
                if (pos == RecyclerView.NO_POSITION || pos == selectedPosition) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = pos;
                // With no earlier selection (-1) there is no old row to redraw.
                if (previous >= 0) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(pos);
                if (listener != null) {
                    // The listener receives the combo captured at bind time, the same object held
                    // in comboList.
                    listener.onComboSelected(combo);
                }
            });
        }
    }

    public interface OnPriceClickListener {
        void onComboSelected(VipComboContent combo);
    }
}
