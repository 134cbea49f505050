/*
 * Shows enterprise VIP plan options as a single-choice list in a RecyclerView. setData copies the
 * given plans into the adapter's own list, resets the choice to the first row and redraws every
 * row. Each bind fills a row from its VipComboContent and parses the ext JSON for two description
 * lines and a price unit. selectedPosition is shared by the adapter and all holders. bind picks
 * highlighted or plain styling by comparing it with the row's adapter position. A click moves it,
 * asks RecyclerView to redraw the old and new rows, then reports the chosen plan to the registered
 * listener.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class VipEnterprisePriceListAdapter extends RecyclerView.Adapter<VipEnterprisePriceListAdapter.EnterprisePriceViewHolder> {
    /**
     * Created by the first setData call and reused after that. Until then it is null, which
     * getItemCount reports as zero rows.
     */
    private List<VipComboContent> comboList;
    /**
     * Adapter index of the one highlighted row. It starts at 0, so the first plan is shown as
     * chosen before any click, and every bind reads it.
     */
    private int selectedPosition = 0;
    /**
     * May stay null; clicks still move the highlight, but nothing is notified.
     */
    private EnterprisePriceClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull EnterprisePriceViewHolder holder, int position) {
        // Binding happens only for a position inside the list with a non-null entry; a null
        // entry's row keeps the views from its last use.
        if(comboList != null && position < comboList.size()) {
            VipComboContent combo = comboList.get(position);
            if(combo != null) {
                holder.bind(combo);
            }
        }
    }

    @NonNull
    @Override
    public EnterprisePriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_enterprise_price, parent, false);
        return new EnterprisePriceViewHolder(view);
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to the argument do
     * not reach the adapter; a null argument empties it. Selection goes back to row 0, and the
     * full redraw restyles every row.
     */
    public void setData(List<VipComboContent> list) {
        if(comboList == null) {
            comboList = new ArrayList<>();
        }
        comboList.clear();
        if(list != null) {
            comboList.addAll(list);
        }
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comboList == null ? 0 : comboList.size();
    }

    public void setOnPriceClickListener(EnterprisePriceClickListener listener) {
        clickListener = listener;
    }

    class EnterprisePriceViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout contentLayout;
        private TextView titleView;
        private TextView priceView;
        private TextView avgPriceView;
        private LinearLayout priceDescLayout;
        private TextView desc1View;
        private TextView desc2View;

        public EnterprisePriceViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.clayout_price_content);
            titleView = itemView.findViewById(R.id.txt_title);
            priceView = itemView.findViewById(R.id.txt_price);
            avgPriceView = itemView.findViewById(R.id.txt_avg_price);
            priceDescLayout = itemView.findViewById(R.id.llayout_price_desc);
            desc1View = itemView.findViewById(R.id.txt_desc1);
            desc2View = itemView.findViewById(R.id.txt_desc2);
        }

        /**
         * Exactly "0" gives the fixed free label with no currency sign. Otherwise the text is the
         * yen sign, the price and an optional unit, with the sign and the unit drawn at 17sp. For
         * price "30" and unit "/yr", the text "¥30/yr" has length 6, so spans cover 0–1 and 3–6 (6
         * − 3).
         */
        private CharSequence formatPrice(String realPrice, String unit) {
            CharSequence priceStr = "";
            if(TextUtils.equals("0", realPrice)) {
                priceStr = "免费";
                return priceStr;
            }

            priceStr = "¥"+realPrice;
            if(!TextUtils.isEmpty(unit)) {
                priceStr = priceStr + unit;
            }
            SpannableString styledString = new SpannableString(priceStr);
            styledString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(17)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if(!TextUtils.isEmpty(unit)) {
                styledString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(17)),
                        styledString.length() - unit.length(), styledString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return styledString;
        }

        /**
         * Sets each part of the row from one plan. Because holders are reused, it re-attaches the
         * click listener on every bind so the listener closes over the plan now shown.
         */
        public void bind(final VipComboContent combo) {
            if(combo == null) {
                return;
            }

            if(!TextUtils.isEmpty(combo.name)) {
                titleView.setText(combo.name);
            }

            // descr1 goes into the average-price line, which is GONE when empty so it takes no
            // space.
            if(!TextUtils.isEmpty(combo.descr1)) {
                avgPriceView.setVisibility(View.VISIBLE);
                avgPriceView.setText(combo.descr1);
            } else {
                avgPriceView.setVisibility(View.GONE);
            }

            // ext is a JSON object that may carry the two description lines and the price unit
            String unit = "";
            if(!TextUtils.isEmpty(combo.ext)) {
                try {
                    // A parse error, a non-object root or a non-string value throws into the empty
                    // catch. Fields read before the failure stay set, and unit stays empty unless
                    // it was already read.
                    JsonObject jsonObject = new JsonParser().parse(combo.ext).getAsJsonObject();
                    if(jsonObject != null) {
                        if(jsonObject.has("msg1")) {
                            desc1View.setText(jsonObject.get("msg1").getAsString());
                        }
                        if(jsonObject.has("msg2")) {
                            desc2View.setText(jsonObject.get("msg2").getAsString());
                        }
                        if(jsonObject.has("unit")) {
                            unit = jsonObject.get("unit").getAsString();
                        }
                    }

                } catch (Exception e) {}
            }

            // Runs after the ext parsing because formatPrice needs the unit read there.
            if(!TextUtils.isEmpty(combo.price)) {
                CharSequence priceStr = formatPrice(combo.price, unit);
                priceView.setText(priceStr);
            }

            // Both branches set both backgrounds and both text colors, so a recycled view never
            // keeps the other row's highlight state.
            if(selectedPosition == getAdapterPosition()) {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_7);
                priceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_9);
                desc1View.setTextColor(Color.parseColor("#FFFFFF"));
                desc2View.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_4);
                priceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_8);
                desc1View.setTextColor(itemView.getResources().getColor(R.color.vip_ent_background_color));
                desc2View.setTextColor(itemView.getResources().getColor(R.color.vip_ent_background_color));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time rather than bind time, so the row's current place is used
                    // even if items have moved since binding.
                    int position = getAdapterPosition();
                    // Clicking the already highlighted row does nothing and does not call the
                    // listener.
                    if(selectedPosition == position) {
                        return;
                    }

                    int prePosition = selectedPosition;
                    selectedPosition = position;
                    // Each notify makes RecyclerView run bind again for that row, and bind applies
                    // the styling from the new selectedPosition.
                    notifyItemChanged(prePosition);
                    notifyItemChanged(position);

                    if(clickListener != null) {
                        clickListener.onPriceClick(combo);
                    }
                }
            });
        }
    }

    /**
     * Receives the plan of a row that has just become highlighted.
     */
    public interface EnterprisePriceClickListener {
        void onPriceClick(VipComboContent combo);
    }
}
