/*
 * Lists personal VIP plans as a single-choice list whose highlight is shown through the views'
 * selected state rather than swapped backgrounds. setData replaces the plans and redraws. bind
 * fills the name, price text and an optional description, and marks the row selected when its
 * position equals selectedPosition. A click moves selectedPosition, redraws the old and new rows
 * and reports the plan. The chosen index survives setData, and callers can set it with
 * setSelectedPosition.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;

import java.util.ArrayList;
import java.util.List;

public class VipPersonalPriceListAdapter2 extends RecyclerView.Adapter<VipPersonalPriceListAdapter2.PersonalPriceViewHolder2> {
    private List<VipComboContent> comboList;
    /**
     * Index of the selected row; it is 0 at first and kept across setData calls.
     */
    private int selectedPosition = 0;
    private PersonalPriceClickListener2 clickListener;

    @Override
    public void onBindViewHolder(@NonNull PersonalPriceViewHolder2 holder, int position) {
        if(comboList != null && position < comboList.size()) {
            VipComboContent combo = comboList.get(position);
            if(combo != null) {
                holder.bind(combo);
            }
        }
    }

    @NonNull
    @Override
    public PersonalPriceViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_personal_price2, parent, false);
        return new PersonalPriceViewHolder2(view);
    }

    /**
     * Stores the index without notifying, so the change appears only when rows are next bound,
     * such as through the redraw in setData. Calling it before setData makes the new list open on
     * that row.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return comboList == null ? 0 : comboList.size();
    }

    /**
     * Copies the list and redraws all rows; a null list empties the adapter. selectedPosition is
     * left unchanged, so if it lies past the new list's end, no row shows as selected.
     */
    public void setData(List<VipComboContent> list) {
        if(comboList == null) {
            comboList = new ArrayList<>();
        }
        comboList.clear();
        if(list != null) {
            comboList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnPriceClickListener(PersonalPriceClickListener2 listener) {
        clickListener = listener;
    }

    class PersonalPriceViewHolder2 extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView priceView;
        private TextView descView;
        private TextView selectorView;

        public PersonalPriceViewHolder2(View itemView) {
            super(itemView);
            ConstraintLayout contentLayout = itemView.findViewById(R.id.clayout_price_content);
            titleView = itemView.findViewById(R.id.txt_title);
            priceView = itemView.findViewById(R.id.txt_price);
            descView = itemView.findViewById(R.id.txt_desc);
            selectorView = itemView.findViewById(R.id.txt_selector);
        }

        public void bind(final VipComboContent combo) {
            if(combo == null) {
                return;
            }

            if(!TextUtils.isEmpty(combo.name)) {
                titleView.setText(combo.name);
            }

            // priceDesc is shown as given, with none of the formatting used for the numeric price.
            if(!TextUtils.isEmpty(combo.priceDesc)) {
                priceView.setText(combo.priceDesc);
            }

            if(!TextUtils.isEmpty(combo.descr2)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(combo.descr2);
            } else {
                descView.setVisibility(View.GONE);
            }

            // Only the selected flags change here, and how each state looks comes from the
            // layout's resources. Both branches set all three views so a recycled row matches its
            // position.
            if (selectedPosition == getAdapterPosition()) {
                itemView.setSelected(true);
                descView.setSelected(true);
                selectorView.setSelected(true);
            } else {
                itemView.setSelected(false);
                descView.setSelected(false);
                selectorView.setSelected(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at click time; clicking the selected row returns before any
                    // redraw or callback.
                    int position = getAdapterPosition();
                    if(selectedPosition == position) {
                        return;
                    }

                    int prePosition = selectedPosition;
                    selectedPosition = position;
                    // Both rows are rebound, so the old one clears its selected state and the new
                    // one sets it.
                    notifyItemChanged(prePosition);
                    notifyItemChanged(position);

                    if(clickListener != null) {
                        clickListener.onPriceClick(combo);
                    }
                }
            });
        }
    }

    public interface PersonalPriceClickListener2 {
        void onPriceClick(VipComboContent combo);
    }
}
