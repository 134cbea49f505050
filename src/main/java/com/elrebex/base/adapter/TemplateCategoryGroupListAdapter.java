/*
 * Shows template category groups as expandable rows, each holding a nested list of subcategories
 * that is visible only for the selected group. The first time a group is bound, its subcategories
 * are fetched from ApiManager and cached in categoryMap under the group id, and later binds reuse
 * that cache. A tap on a group header toggles or moves the selection and refreshes the affected
 * rows. When the group's subcategories are cached, the tap also reports the group with its first
 * subcategory, or with null, to OnTemplateCategoryGroupListener. Taps inside a nested list reach
 * the same listener through the holder, together with the tapped subcategory.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.response.BaseListResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板类目列表
 */
public class TemplateCategoryGroupListAdapter extends RecyclerView.Adapter<TemplateCategoryGroupListAdapter.CategoryGroupViewHolder> {
    // 分类列表
    private List<DesignTemplateCategoryGroup> groups;
    // 二级分类列表
    private Map<Long, List<DesignTemplateCategory>> categoryMap;

    private OnTemplateCategoryGroupListener listener;

    /**
     * Starts at 0 so the first group is expanded, and becomes -1 once the expanded header is
     * tapped again, so that no group is expanded.
     */
    private int selectedPosition = 0;
    /**
     * Only the value 3 changes behaviour, making bind fetch with listCategoriesByParent instead of
     * listTemplateCategories. It is read only when a group is fetched, so a change does not affect
     * groups that are already cached.
     */
    private int displayMode = 1;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryGroupViewHolder holder, int position) {
        if (groups != null && position < groups.size()) {
            DesignTemplateCategoryGroup data = groups.get(position);
            if (data != null) {
                holder.bind(data);
            }
        }
    }

    @NonNull
    @Override
    public CategoryGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_category_group, parent, false);
        return new CategoryGroupViewHolder(view);
    }

    public void setGroups(List<DesignTemplateCategoryGroup> data) {
        // A null list is ignored and the current groups stay. Any other list is held as given and
        // every row is redrawn.
        if (data == null) {
            return;
        }
        groups = data;
        notifyDataSetChanged();
    }

    // 设置展示类型
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setOnTemplateCategoryGroupListener(OnTemplateCategoryGroupListener listener) {
        this.listener = listener;
    }

    /**
     * Each holder owns its own nested adapter and acts as that adapter's listener, so subcategory
     * taps arrive here paired with the group this holder last bound.
     */
    class CategoryGroupViewHolder extends RecyclerView.ViewHolder implements TemplateCategoryListAdapter.OnTemplateCategoryListener {
        private DesignTemplateCategoryGroup group;
        private LinearLayout headLayout;
        private ImageView expandIcon;
        private TextView nameView;
        private RecyclerView recyclerView;
        private TemplateCategoryListAdapter categoryAdapter;

        public CategoryGroupViewHolder(View view) {
            super(view);
            headLayout = view.findViewById(R.id.llayout_head);
            expandIcon = view.findViewById(R.id.imgv_expand);
            nameView = view.findViewById(R.id.txt_name);
            recyclerView = view.findViewById(R.id.recyv_category_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            categoryAdapter = new TemplateCategoryListAdapter();
            categoryAdapter.setOnTemplateCategoryListener(this);
            recyclerView.setAdapter(categoryAdapter);
        }

        @Override
        public void onCategorySelected(DesignTemplateCategory category) {
            if (listener != null && group != null && category != null) {
                listener.onGroupCategorySelected(group, category);
            }
        }

        public void bind(DesignTemplateCategoryGroup data) {
            if (data == null) {
                return;
            }
            group = data;
            // position is captured once here and is also read later by the fetch callback, which
            // compares it with whatever the selection is at that moment.
            int position = getAdapterPosition();
            itemView.setBackgroundResource(position == selectedPosition ? R.drawable.bg_template_tag_selected : R.drawable.bg_template_tag_normal);
            nameView.setText(data.name);

            recyclerView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            // A cached empty list still counts as a hit: it hides the expand icon, and no request
            // is sent again.
            if (categoryMap != null && categoryMap.containsKey(data.templateCategoryGroupId)) {
                List<DesignTemplateCategory> categories = categoryMap.get(data.templateCategoryGroupId);
                expandIcon.setVisibility(categories.size() > 0 && position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
                if (categoryAdapter != null && categories != null) {
                    categoryAdapter.setCategories(categories);
                    // On a cache hit the nested list is refilled and its first subcategory is
                    // marked.
                    categoryAdapter.setSelectedPosition(0);
                }
            } else {
                ResponseSubscriber<BaseListResponse<DesignTemplateCategory>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<DesignTemplateCategory> categories = response.getResultList().getList();
                            if (categories == null) {
                                return;
                            }

                            // A group with exactly one subcategory is folded into the group
                            // itself. For example, group id 7 answering one category with
                            // templateTagId 42 becomes group 42 with that category's image and
                            // name. An empty list is then cached under key 42, so the next bind
                            // finds 42 and sends no request.
                            if (1 == categories.size()) {
                                data.templateCategoryGroupId = categories.get(0).templateTagId;
                                data.imgUrl = categories.get(0).imgUrl;
                                data.searchName = categories.get(0).name;
                                categories.clear();
                            }

                            // group == data checks that this holder still shows the same group. If
                            // it was rebound in the meantime, only the cache is updated and the
                            // visible row is left alone.
                            if (group == data) {
                                expandIcon.setVisibility(categories.size() > 0 && position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
                            }
                            if (categoryMap == null) {
                                categoryMap = new HashMap<>();
                            }
                            categoryMap.put(data.templateCategoryGroupId, categories);
                            if (categoryAdapter != null && group == data) {
                                categoryAdapter.setCategories(categories);
                                categoryAdapter.setSelectedPosition(0);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                };
                // On an error, a failed response or a null list nothing is cached, so the next
                // bind of this group sends the request again.
                if (3 == displayMode) {
                    // 查询当前一级对应二级子标签列表
                    ApiManager.getInstance().listCategoriesByParent(data.templateCategoryGroupId, 1, 30).subscribe(subscriber);
                } else {
                    ApiManager.getInstance().listTemplateCategories(data.templateCategoryGroupId, 1, 30).subscribe(subscriber);
                }
            }

            headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int previousPosition = selectedPosition;
                    int position = getAdapterPosition();
                    if (position == previousPosition) {
                        // Tapping the expanded group collapses it, while tapping another group
                        // expands that one and redraws both the old and the new row.
                        selectedPosition = -1;
                        notifyItemChanged(position);
                    } else {
                        selectedPosition = position;
                        notifyItemChanged(previousPosition);
                        notifyItemChanged(position);
                    }
                    if (categoryAdapter != null) {
                        // clearSelection does not redraw the nested list; the next bind's
                        // setSelectedPosition(0) does.
                        categoryAdapter.clearSelection();
                    }

                    // Nothing is reported on collapse, or while the group's subcategories are
                    // still being fetched.
                    if (selectedPosition != -1 && categoryMap != null && categoryMap.containsKey(data.templateCategoryGroupId)) {
                        List<DesignTemplateCategory> categories = categoryMap.get(group.templateCategoryGroupId);
                        if (listener != null) {
                            if (categories == null || categories.isEmpty()) {
                                listener.onGroupCategorySelected(group, null);
                            } else {
                                listener.onGroupCategorySelected(group, categories.get(0));
                            }
                        }
                    }
                }
            });
        }
    }

    public interface OnTemplateCategoryGroupListener {
        // 二级分类选中
        void onGroupCategorySelected(DesignTemplateCategoryGroup templateGroup, DesignTemplateCategory templateCategory);
    }
}
