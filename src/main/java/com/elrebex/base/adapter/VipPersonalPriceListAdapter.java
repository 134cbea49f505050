/*
 * Shows personal VIP plan options as a single-choice list, reading everything from plain fields of
 * VipComboContent. setData copies the plans, resets the choice to the first row and redraws all
 * rows. bind fills the price, an optional average-price line and an optional description. It then
 * styles the row by comparing the shared selectedPosition with its own position. A click on
 * another row moves selectedPosition and redraws the previous and new rows so their styling swaps,
 * then passes the plan to the listener if one is set.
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

import java.util.ArrayList;
import java.util.List;

public class VipPersonalPriceListAdapter extends RecyclerView.Adapter<VipPersonalPriceListAdapter.PersonalPriceViewHolder> {
    /**
     * Adapter-owned copy filled by setData. It stays null until the first call, and getItemCount
     * treats null as no rows.
     */
    private List<VipComboContent> comboList;
    /**
     * Index of the highlighted row; it is 0 by default and after every setData.
     */
    private int selectedPosition = 0;
    private PersonalPriceClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull PersonalPriceViewHolder holder, int position) {
        if(comboList != null && position < comboList.size()) {
            VipComboContent combo = comboList.get(position);
            if(combo != null) {
                holder.bind(combo);
            }
        }
    }

    @NonNull
    @Override
    public PersonalPriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_personal_price, parent, false);
        return new PersonalPriceViewHolder(view);
    }

    /**
     * A null list empties the adapter. Selection is set back to the first row even when the new
     * list is empty.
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

    public void setOnPriceClickListener(PersonalPriceClickListener listener) {
        clickListener = listener;
    }

    class PersonalPriceViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout contentLayout;
        private TextView titleView;
        private TextView priceView;
        private TextView avgPriceView;
        private LinearLayout priceDescLayout;
        private TextView descView;

        public PersonalPriceViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.clayout_price_content);
            titleView = itemView.findViewById(R.id.txt_title);
            priceView = itemView.findViewById(R.id.txt_price);
            avgPriceView = itemView.findViewById(R.id.txt_avg_price);
            priceDescLayout = itemView.findViewById(R.id.llayout_price_desc);
            descView = itemView.findViewById(R.id.txt_desc);
        }

        /**
         * Only the exact string "0" gives the fixed free label; "0.00" or "00" still get the
         * currency sign. Otherwise the result is the yen sign plus the price, with only the sign
         * enlarged to 17sp: "199" becomes "¥199" with a span over 0–1.
         */
        private CharSequence formatPrice(String realPrice) {
            CharSequence priceStr = "";
            if(TextUtils.equals("0", realPrice)) {
                priceStr = "免费";
                return priceStr;
            }

            priceStr = String.format("¥%s", realPrice);
            SpannableString styledString = new SpannableString(priceStr);
            styledString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(17)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return styledString;
        }

        public void bind(final VipComboContent combo) {
            if(combo == null) {
                return;
            }

            if(!TextUtils.isEmpty(combo.name)) {
                titleView.setText(combo.name);
            }

            // An empty price clears the text so a reused row does not show another plan's price.
            if(!TextUtils.isEmpty(combo.price)) {
                CharSequence priceStr = formatPrice(combo.price);
                priceView.setText(priceStr);
            } else {
                priceView.setText("");
            }

            if(!TextUtils.isEmpty(combo.descr1)) {
                avgPriceView.setVisibility(View.VISIBLE);
                avgPriceView.setText(combo.descr1);
            } else {
                avgPriceView.setVisibility(View.GONE);
            }

            // descr2 fills the text inside the price-description block; when it is empty that view
            // is GONE.
            if(!TextUtils.isEmpty(combo.descr2)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(combo.descr2);
            } else {
                descView.setVisibility(View.GONE);
            }

            // Styling is chosen from selectedPosition on every bind, and both branches set the two
            // backgrounds and the text color together.
            if(selectedPosition == getAdapterPosition()) {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_6);
                priceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_3);
                descView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_4);
                priceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_2);
                descView.setTextColor(itemView.getResources().getColor(R.color.vip_per_text_color2));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's adapter position at the moment of the click becomes the new
                    // selection.
                    int position = getAdapterPosition();
                    if(selectedPosition == position) {
                        return;
                    }

                    int prePosition = selectedPosition;
                    selectedPosition = position;
                    // The old row is redrawn to drop its highlight and the new one to gain it;
                    // each goes back through bind.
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
     * Called only when the highlight moves to a different row.
     */
    public interface PersonalPriceClickListener {
        void onPriceClick(VipComboContent combo);
    }
}
