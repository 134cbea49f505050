/*
 * Shows text-style templates in a grid and sizes each cell when it is created. The size comes from
 * the screen width, a fixed side padding, a 9dp gap and spanCount, and a wider brand layout is
 * used when viewType is 2. Rows are bound from EditWordTemplateContent, whose isSelected flag
 * decides the frame padding and selected state, and Glide loads each preview image. Selection is
 * shared across holders through selectedView and selectedContent: bind records a selected row's
 * view, and select() clears whatever those fields point to before marking its own view and
 * content, without notifying the adapter.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.viewholder.BaseViewHolder;
import com.elrebex.base.model.EditWordTemplateContent;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public final class WordTemplateListAdapter extends BaseRecyclerAdapter<WordTemplateListAdapter.WordTemplateViewHolder> {

    private final int itemSpacing = DensityUtil.dp2px(9.0f);

    private final int horizontalPadding;

    private final int screenWidth;

    /**
     * This is read only in onCreateItemViewHolder, so setSpanCount affects cells created
     * afterwards, and existing holders keep their size.
     */
    private int spanCount = 4;

    /**
     * The value 2 picks the brand layout and a double-width cell; any other value picks the
     * standard square layout. Like spanCount, it is applied only when holders are created.
     */
    private int viewType = 1;

    private final ArrayList<EditWordTemplateContent> data = new ArrayList<>();

    private final int selectedPadding = DensityUtil.dp2px(5.5f);

    /**
     * This is set by bind for a row whose content is selected and by select(). The next select()
     * unhighlights this view and removes its padding.
     */
    private View selectedView;

    /**
     * This is set only by select(), so after plain binds it can still be null.
     */
    private EditWordTemplateContent selectedContent;

    public WordTemplateListAdapter() {
        // Two 16dp side margins, subtracted from the screen width before the width is divided into
        // columns.
        this.horizontalPadding = DensityUtil.dp2px(16.0f) * 2;
        this.screenWidth = DensityUtil.getScreenWidth(BaseApplication.getInstance());
    }

    public final void addData(List<? extends EditWordTemplateContent> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(WordTemplateViewHolder holder, int position) {
        holder.bind(this.data.get(position));
    }

    @Override
    public WordTemplateViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        // The layout follows the adapter's viewType field; the type argument is not used.
        View view = this.viewType == 2 ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_brand_template_list, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_template_list, parent, false);
        // Cell size that fits spanCount columns across the screen
        int itemSize = ((this.screenWidth - this.horizontalPadding) - (this.itemSpacing * this.spanCount)) / this.spanCount;
        // For example, on a 1080 px screen where 16dp is 48 px and 9dp is 27 px, with spanCount 4:
        // (1080 - 96 - 4 * 27) / 4 = 219 px per cell.
        if (this.viewType == 2) {
            // A brand cell spans two columns plus one gap: with the numbers above, 27 + 2 * 219 =
            // 465 px wide and still 219 px tall.
            view.setLayoutParams(new RecyclerView.LayoutParams(this.itemSpacing + (this.viewType * itemSize), itemSize));
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        }
        return new WordTemplateViewHolder(view);
    }

    public final void setCategoryId(long categoryId) {
    }

    public final void setData(List<? extends EditWordTemplateContent> list) {
        this.data.clear();
        // addData sends the single notify, so clearing and refilling rebinds the grid once.
        addData(list);
    }

    public final void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public final class WordTemplateViewHolder extends BaseViewHolder {

        private EditWordTemplateContent content;

        public WordTemplateViewHolder(View view) {
            super(view);
        }

        public final void bind(EditWordTemplateContent editWordTemplateContent) {
            this.content = editWordTemplateContent;
            CardView cardView = this.itemView.findViewById(R.id.cardView);
            // Both the card and the item view take the selected state. The padding below is reset
            // to 0 for unselected rows because holders are recycled with their old padding.
            cardView.setSelected(editWordTemplateContent.isSelected);
            this.itemView.setSelected(editWordTemplateContent.isSelected);
            int itemPadding = editWordTemplateContent.isSelected ? WordTemplateListAdapter.this.selectedPadding : 0;
            this.itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            if (editWordTemplateContent.isSelected) {
                // Only a selected row updates selectedView, so that select() later knows which
                // view to unhighlight.
                WordTemplateListAdapter.this.selectedView = this.itemView;
            }
            ((CardView) this.itemView.findViewById(R.id.cardView)).setBackgroundResource(R.drawable.bg_text_style_item_selector);
            ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.parseColor("#404040"));
            // Because Glide is given the application, the load follows the application lifecycle
            // rather than the screen's. The flat #404040 colour fills the cell until the preview
            // arrives.
            RequestBuilder<Drawable> builder = Glide.with(BaseApplication.getInstance()).load(editWordTemplateContent.previewImgUrl).apply(new RequestOptions().placeholder(colorDrawable));
            builder.into((ImageView) this.itemView.findViewById(R.id.ivPreview));
            ImageView vipFlag = this.itemView.findViewById(R.id.imgv_word_template_vip_flag);
            int visibility = View.GONE;
            // The flag shows for any nonzero isVip.
            if (editWordTemplateContent.isVip != 0) {
                visibility = View.VISIBLE;
            }
            vipFlag.setVisibility(visibility);
        }

        public final EditWordTemplateContent getContent() {
            return this.content;
        }

        // Clears the previous selection and marks this item as selected
        public final void select() {
            // Nothing is cleared on the first selection, while selectedView is still null.
            if (WordTemplateListAdapter.this.selectedView != null) {
                View previousView = WordTemplateListAdapter.this.selectedView;
                previousView.setSelected(false);
                EditWordTemplateContent previousContent = WordTemplateListAdapter.this.selectedContent;
                if (previousContent != null) {
                    previousContent.isSelected = false;
                }
                View previousSelectedView = WordTemplateListAdapter.this.selectedView;
                if (previousSelectedView != null) {
                    previousSelectedView.setPadding(0, 0, 0, 0);
                }
            }
            // Only views and models change here, and no notify is sent, so the affected rows
            // update in place and other rows show their state on their next bind.
            this.itemView.setSelected(true);
            int padding = WordTemplateListAdapter.this.selectedPadding;
            this.itemView.setPadding(padding, padding, padding, padding);
            WordTemplateListAdapter.this.selectedView = this.itemView;
            WordTemplateListAdapter.this.selectedContent = this.content;
            // content is null only if bind has not yet run for this holder.
            if (this.content != null) {
                this.content.isSelected = true;
            }
        }
    }
}
