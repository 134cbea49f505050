/*
 * Builds a vertical home feed from three lists that the adapter owns: banners, functions and
 * template categories. Rows are ordered as a banner row if there are banners, then a function row
 * if there are functions, then one row per category. getHeaderCount, getItemViewType and
 * onBindViewHolder all depend on that order. Each row hosts a horizontal RecyclerView whose nested
 * adapter reads either the outer lists or the bound category, and every tap goes to the single
 * OnContentClickListener. Layout listeners record the banner row's height and the first category
 * row's height so the host can read them.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Home feed: an optional banner row, an optional row of function entries, then one row per
 * template category with its title and a horizontal list of its templates.
 */
public class HomeContentEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int LAYOUT_TYPE_DEFAULT = 0;

    /**
     * The view types follow the row order: banner, then function, then category.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_FUNCTION = 1;
    private static final int TYPE_CATEGORY = 2;

    private final List<BannerContent> banners = new ArrayList<>();
    private final List<FunctionContent> functions = new ArrayList<>();
    private final List<DesignTemplateCategory> categories = new ArrayList<>();

    /**
     * When false, every category row hides its title and its "more" label.
     */
    private boolean showTitle = true;
    private boolean h5TemplateEnabled = true;
    private int layoutType = LAYOUT_TYPE_DEFAULT;
    /**
     * Both the spacing and the padding are in pixels, converted from dp.
     */
    private int itemSpacing = DensityUtil.dp2px(8.0f);
    /**
     * onBindViewHolder applies this padding to every row; the default is 12dp on the left and
     * right.
     */
    private final Rect contentPadding = new Rect(DensityUtil.dp2px(12.0f), 0, DensityUtil.dp2px(12.0f), 0);
    /**
     * Written by the banner row's layout listener; read through getBannerHeight.
     */
    private int bannerHeight = 0;
    private int categoryHeight = 0;
    private OnContentClickListener listener;

    public void setBannerList(List<BannerContent> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setFunctionList(List<FunctionContent> list) {
        functions.clear();
        if (list != null) {
            functions.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCategoryList(List<DesignTemplateCategory> list) {
        categories.clear();
        // addFiltered skips null entries and, while H5 templates are disabled, H5 categories, so
        // the list can end up shorter than the input.
        addFiltered(list);
        notifyDataSetChanged();
    }

    public void addCategoryList(List<DesignTemplateCategory> list) {
        // New rows start after the headers and the existing categories. With banners, functions
        // and 5 categories, the first new row is at 7. count is the number actually added after
        // filtering, so entries that were skipped get no insert notification.
        int start = getHeaderCount() + categories.size();
        int count = addFiltered(list);
        notifyItemRangeInserted(start, count);
    }

    public void clearCategories() {
        categories.clear();
        // Resetting the recorded height means a new first category row must lay out before
        // getCategoryHeight reports a height again.
        categoryHeight = 0;
        notifyDataSetChanged();
    }

    /**
     * Categories of H5 templates (templateType 2) are left out while H5 templates are disabled.
     */
    private int addFiltered(List<DesignTemplateCategory> list) {
        // A null list adds nothing, and addCategoryList then notifies an empty range.
        if (list == null) {
            return 0;
        }
        int count = 0;
        for (DesignTemplateCategory category : list) {
            if (category == null || (!h5TemplateEnabled && 2 == category.templateType)) {
                continue;
            }
            categories.add(category);
            count++;
        }
        return count;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    public void setH5TemplateEnabled(boolean enabled) {
        // No notification is sent and held categories are not filtered again, so the flag affects
        // only later calls to setCategoryList and addCategoryList.
        this.h5TemplateEnabled = enabled;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        notifyDataSetChanged();
    }

    public void setItemSpacing(int spacing) {
        this.itemSpacing = spacing;
        notifyDataSetChanged();
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentPadding.set(left, top, right, bottom);
        notifyDataSetChanged();
    }

    /**
     * Laid-out height of the banner row, 0 while there is none.
     */
    public int getBannerHeight() {
        // With no banners this returns 0, even if an earlier layout recorded a height.
        return banners.isEmpty() ? 0 : bannerHeight;
    }

    /**
     * Laid-out height of the first category row, 0 before one has been laid out.
     */
    public int getCategoryHeight() {
        // With no categories this returns 0, whatever height was recorded.
        return categories.isEmpty() ? 0 : categoryHeight;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.listener = listener;
    }

    private int getHeaderCount() {
        // Each non-empty list adds one header row, so the count is 0, 1 or 2.
        return (banners.isEmpty() ? 0 : 1) + (functions.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With banners and functions both present, position 0 is the banner row, 1 is the function
        // row and 2 onward are categories. With no banners, position 0 is the function row if
        // there are functions. The decrement moves past the banner row.
        if (!banners.isEmpty()) {
            if (position == 0) {
                return TYPE_BANNER;
            }
            position--;
        }
        if (!functions.isEmpty() && position == 0) {
            return TYPE_FUNCTION;
        }
        return TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (TYPE_BANNER == viewType) {
            return new BannerRowHolder(inflater.inflate(R.layout.item_home_banner_row, parent, false));
        } else if (TYPE_FUNCTION == viewType) {
            return new FunctionRowHolder(inflater.inflate(R.layout.item_home_function_row, parent, false));
        }
        return new CategoryRowHolder(inflater.inflate(R.layout.item_home_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The padding is set on every bind, so a change made through setContentPadding reaches
        // recycled rows.
        holder.itemView.setPadding(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);
        if (holder instanceof BannerRowHolder) {
            ((BannerRowHolder) holder).bind();
        } else if (holder instanceof FunctionRowHolder) {
            ((FunctionRowHolder) holder).bind();
        } else if (holder instanceof CategoryRowHolder) {
            // Subtracting the header rows gives the category index; the bounds check skips a
            // position that no longer matches a category.
            int index = position - getHeaderCount();
            if (index >= 0 && index < categories.size()) {
                ((CategoryRowHolder) holder).bind(categories.get(index), index);
            }
        }
    }

    class BannerRowHolder extends RecyclerView.ViewHolder {
        /**
         * The nested adapter reads the outer banners list directly, so bind only needs to refresh
         * it.
         */
        private final BannerListAdapter bannerAdapter = new BannerListAdapter();

        BannerRowHolder(View itemView) {
            super(itemView);
            RecyclerView bannerList = itemView.findViewById(R.id.recyv_home_banner);
            bannerList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            bannerList.setAdapter(bannerAdapter);
            // The snap helper makes the banner list come to rest on one banner after each swipe.
            new PagerSnapHelper().attachToRecyclerView(bannerList);
            // Records the row's height on every layout, for getBannerHeight.
            itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> bannerHeight = bottom - top);
        }

        void bind() {
            bannerAdapter.notifyDataSetChanged();
        }
    }

    class BannerListAdapter extends RecyclerView.Adapter<BannerViewHolder> {
        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_banner, parent, false);
            return new BannerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            // Indexes the outer banners list, the same list that getItemCount counts.
            holder.bind(banners.get(position));
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView bannerImage;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.imgv_banner);
        }

        void bind(final BannerContent banner) {
            // The placeholder shows until the image from imgUrl arrives.
            Glide.with(itemView).load(banner.imgUrl).placeholder(GlideOptions.getPlaceholder()).into(bannerImage);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick(banner);
                }
            });
        }
    }

    class FunctionRowHolder extends RecyclerView.ViewHolder {
        private final FunctionListAdapter functionAdapter = new FunctionListAdapter();

        FunctionRowHolder(View itemView) {
            super(itemView);
            RecyclerView functionList = itemView.findViewById(R.id.recyv_home_function);
            functionList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            functionList.setAdapter(functionAdapter);
            // The outer listener is read at tap time, so a listener set after the row was created
            // is still used.
            functionAdapter.setOnFunctionClickListener(content -> {
                if (listener != null) {
                    listener.onFunctionClick(content);
                }
            });
        }

        void bind() {
            // Each bind hands the outer functions list to the nested adapter.
            functionAdapter.setFunctionList(functions);
        }
    }

    class CategoryRowHolder extends RecyclerView.ViewHolder implements DesignContentListAdapter.OnDesignContentListener {
        private final TextView titleText;
        private final TextView moreText;
        private final DesignContentListAdapter templateAdapter = new DesignContentListAdapter();
        private final SpacingDecoration decoration = new SpacingDecoration();
        /**
         * The category index from the latest bind; the layout listener uses it.
         */
        private int index;

        CategoryRowHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_category_title);
            moreText = itemView.findViewById(R.id.txt_category_more);
            RecyclerView templateList = itemView.findViewById(R.id.recyv_category_templates);
            templateList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            templateList.addItemDecoration(decoration);
            templateList.setAdapter(templateAdapter);
            // Template items are given a fixed width of 110dp, converted to pixels.
            templateAdapter.setItemWidth(DensityUtil.dp2px(110.0f));
            templateAdapter.setOnDesignContentListener(this);
            // Only the row bound to index 0 records its height. Because holders are recycled, the
            // listener checks the index from the latest bind.
            itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (0 == index) {
                    categoryHeight = bottom - top;
                }
            });
        }

        void bind(final DesignTemplateCategory category, int index) {
            this.index = index;
            titleText.setText(category.name);
            // The title and the "more" label share one visibility: both show only when titles are
            // enabled and the category name is non-empty.
            int titleVisibility = showTitle && !TextUtils.isEmpty(category.name) ? View.VISIBLE : View.GONE;
            titleText.setVisibility(titleVisibility);
            moreText.setVisibility(titleVisibility);
            View.OnClickListener categoryClick = v -> {
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
            };
            titleText.setOnClickListener(categoryClick);
            moreText.setOnClickListener(categoryClick);
            // Spacing is copied on every bind so that setItemSpacing reaches existing rows; the
            // nested list reads it on its next layout.
            decoration.spacing = itemSpacing;
            // A null template list becomes an empty one, so a recycled row drops the previous
            // category's templates.
            templateAdapter.setContents(category.templateList != null ? category.templateList : new ArrayList<DesignTemplateContent>());
        }

        @Override
        public void onContentAction(DesignContent designContent, int position, int actionType) {
        }

        @Override
        public void onContentPreviewClick(DesignContent designContent, int position) {
            // Only template contents are forwarded; any other DesignContent is ignored.
            if (listener != null && designContent instanceof DesignTemplateContent) {
                listener.onContentClick((DesignTemplateContent) designContent);
            }
        }
    }

    static class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every item gets a right gap except the last. With 4 items and 8dp spacing, gaps
            // follow items 0, 1 and 2, and the edges stay flush.
            outRect.set(0, 0, parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? 0 : spacing, 0);
        }
    }

    public interface OnContentClickListener {
        void onBannerClick(BannerContent bannerContent);

        void onFunctionClick(FunctionContent functionContent);

        void onCategoryClick(DesignTemplateCategory designTemplateCategory);

        void onContentClick(DesignTemplateContent designTemplateContent);
    }
}
