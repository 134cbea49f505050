/*
 * Shows the result slots of one AI painting or cartoon run, each sized from itemWidth and the
 * slot's ratio. setDataList installs the slots, and updateMakeResult writes one task's outcome and
 * rebinds that slot. bind chooses what each slot shows from its status and unsafe flag. The check
 * mark toggles isSelected on the stored item itself without notifying, so callers read the choice
 * back through getDataList.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingMakeDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Result slots of an AI painting or cartoon task. A finished safe result carries a check mark that
 * marks it for saving.
 */
public class AIPaintingMakeListAdapter extends RecyclerView.Adapter<AIPaintingMakeListAdapter.MakeViewHolder> {
    private final List<AIPaintingMakeDetail> dataList = new ArrayList<>();
    /**
     * 0 leaves the item layout's own size untouched.
     */
    private int itemWidth = 0;
    private OnMakeClickListener listener;

    public void setDataList(List<AIPaintingMakeDetail> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<AIPaintingMakeDetail> getDataList() {
        return dataList;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored.
     */
    public void updateMakeResult(int position, int status, Bitmap resultBitmap, String resultUrl, boolean isUnsafeResult, boolean isSelected) {
        // The bounds check comes before get, so a result for a slot that no longer exists is
        // dropped.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        AIPaintingMakeDetail detail = dataList.get(position);
        detail.status = status;
        // Every field is overwritten, including the bitmap, so a null resultBitmap clears the
        // image on the next bind.
        detail.resultBitmap = resultBitmap;
        detail.resultUrl = resultUrl;
        detail.isUnsafeResult = isUnsafeResult;
        // isSelected comes from the caller, so a new result can start checked or unchecked.
        detail.isSelected = isSelected;
        notifyItemChanged(position);
    }

    public void setOnAIPaintingMakeClickListener(OnMakeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MakeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_make, parent, false);
        return new MakeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MakeViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MakeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView resultImage;
        private final ImageView selectImage;
        private final ProgressBar loadingView;
        private final TextView stateText;

        MakeViewHolder(View itemView) {
            super(itemView);
            resultImage = itemView.findViewById(R.id.imgv_result);
            selectImage = itemView.findViewById(R.id.imgv_select);
            loadingView = itemView.findViewById(R.id.progress_loading);
            stateText = itemView.findViewById(R.id.txt_state);
        }

        void bind(final AIPaintingMakeDetail detail) {
            if (itemWidth > 0) {
                // The whole cell is sized here, so the spinner and state text share the result's
                // area.
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                // ratio is width / height of the requested image.
                lp.height = detail.ratio > 0 ? (int) (itemWidth / detail.ratio) : itemWidth;
                itemView.setLayoutParams(lp);
            }

            boolean succeed = AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail.status;
            // The image shows only when the result succeeded and is safe; an unsafe or unfinished
            // result shows no bitmap.
            resultImage.setImageBitmap(succeed && !detail.isUnsafeResult ? detail.resultBitmap : null);
            loadingView.setVisibility(AIPaintingMakeDetail.MAKE_STATUS_PROCESSING == detail.status ? View.VISIBLE : View.GONE);
            if (AIPaintingMakeDetail.MAKE_STATUS_FAILED == detail.status) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.ai_make_failed_retry);
            } else if (succeed && detail.isUnsafeResult) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.ai_make_unsafe_result);
            } else {
                stateText.setVisibility(View.GONE);
            }

            // The check mark appears only on results whose image is shown, the same rule as the
            // image above.
            if (succeed && !detail.isUnsafeResult) {
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setSelected(detail.isSelected);
                selectImage.setOnClickListener(v -> {
                    // This toggles the stored item and the view directly with no notify, so the
                    // cell isn't rebound and the choice lives in the data list.
                    detail.isSelected = !detail.isSelected;
                    selectImage.setSelected(detail.isSelected);
                });
            } else {
                selectImage.setVisibility(View.GONE);
                // Clearing the listener stops a recycled view from toggling the item it was bound
                // to before.
                selectImage.setOnClickListener(null);
            }

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, detail);
                }
            });
        }
    }

    public interface OnMakeClickListener {
        void onItemClick(int position, AIPaintingMakeDetail detail);
    }
}
