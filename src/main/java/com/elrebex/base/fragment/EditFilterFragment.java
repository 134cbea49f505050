/*
 * Builds a fixed list of nine filter entries and shows them in a horizontal, 8dp-spaced list
 * through FilterListAdapter. Tapping a row toggles its checked state and sends that entry's type,
 * or -1 when a checked row is tapped again, to the CanvasBitmapElement passed to setElement. The
 * inner click listener reaches the adapter and element through the two static accessors on the
 * enclosing fragment. When no element has been set, taps still toggle the row's checked state but
 * change nothing on the canvas. Types run 1 to 9, and only the first entry has isVip set to 1.
 */
package com.elrebex.base.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.FilterListAdapter;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.FilterListModel;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 滤镜界面
 */
public final class EditFilterFragment extends BaseFragment {
    /**
     * Canvas element that receives the chosen filter type. It may stay null, and every use below
     * checks for that first.
     */
    private CanvasBitmapElement element;
    private HashMap viewCache;
    private FilterListAdapter adapter = new FilterListAdapter();
    /**
     * The order in which initData appends entries is the order the list displays, and each entry's
     * type is the value passed to setFilterType on click.
     */
    private final ArrayList<FilterListModel> filterModels = new ArrayList<>();

    public final void setElement(CanvasBitmapElement element) {
        this.element = element;
    }

    @Override
    public void initData() {
        FilterListModel filterPicture = new FilterListModel();
        filterPicture.setName("LOMO");
        filterPicture.setIsVip(1);
        filterPicture.setType(1);

        FilterListModel filterSkin = new FilterListModel();
        filterSkin.setName("美肤");
        filterSkin.setIsVip(0);
        filterSkin.setType(2);

        FilterListModel filterWhiteTeeth = new FilterListModel();
        filterWhiteTeeth.setName("美白");
        filterWhiteTeeth.setIsVip(0);
        filterWhiteTeeth.setType(3);

        FilterListModel filterColored = new FilterListModel();
        filterColored.setName("彩铅");
        filterColored.setIsVip(0);
        filterColored.setType(4);

        FilterListModel filterAncient = new FilterListModel();
        filterAncient.setName("复古");
        filterAncient.setIsVip(0);
        filterAncient.setType(5);

        FilterListModel filterScene = new FilterListModel();
        filterScene.setName("日系小清新");
        filterScene.setIsVip(0);
        filterScene.setType(6);

        FilterListModel filterDrawing = new FilterListModel();
        filterDrawing.setName("素描");
        filterDrawing.setIsVip(0);
        filterDrawing.setType(7);

        FilterListModel filterAnime = new FilterListModel();
        filterAnime.setName("粉粉女生");
        filterAnime.setIsVip(0);
        filterAnime.setType(8);

        FilterListModel filterSketch = new FilterListModel();
        filterSketch.setName("水彩");
        filterSketch.setIsVip(0);
        filterSketch.setType(9);

        // Position in this list matches adapter position, so position 0 is the LOMO entry with
        // type 1 and position 8 is the entry with type 9.
        filterModels.add(filterPicture);
        filterModels.add(filterSkin);
        filterModels.add(filterWhiteTeeth);
        filterModels.add(filterColored);
        filterModels.add(filterAncient);
        filterModels.add(filterScene);
        filterModels.add(filterDrawing);
        filterModels.add(filterAnime);
        filterModels.add(filterSketch);

        // The same list instance is handed to the adapter, and the RecyclerView is looked up again
        // here because initView keeps no reference to it.
        this.adapter.setData(this.filterModels);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerFilterList);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = this.rootView.findViewById(R.id.recyclerFilterList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
        decoration.setSpace(DensityUtil.dp2px(8.0F));
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnItemTouchListener(new MyOnRecyclerViewItemClickListener(recyclerView));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_filter;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Used by the inner click listener through EditFilterFragment.this to read the adapter and the
     * current element.
     */
    public static final FilterListAdapter getAdapter(EditFilterFragment fragment) {
        return fragment.adapter;
    }

    public static final CanvasBitmapElement getElement(EditFilterFragment fragment) {
        return fragment.element;
    }

    public final class MyOnRecyclerViewItemClickListener extends OnRecyclerViewItemClickListener {
        public MyOnRecyclerViewItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            // Position is read up front because the type lookup below needs it on every path that
            // does not return early.
            int position = viewHolder.getAdapterPosition();
            if (viewHolder instanceof FilterListAdapter.FilterHolder) {
                FilterListAdapter.FilterHolder filterHolder = (FilterListAdapter.FilterHolder) viewHolder;
                // 再次点击已选中的滤镜则取消滤镜
                if (filterHolder.isChecked()) {
                    filterHolder.setChecked(false);
                    CanvasBitmapElement element = EditFilterFragment.getElement(EditFilterFragment.this);
                    if (element != null) {
                        // -1 is the value this fragment sends for a deselected filter; it lies
                        // outside the types 1 to 9 built in initData.
                        element.setFilterType(-1);
                    }
                    return;
                }
                filterHolder.setChecked(true);
            }

            // A FilterHolder reaches this line only after being marked checked. Other holder types
            // skip the toggle and apply their type directly. Example: tapping the fourth row
            // (position 3) sends type 4.
            int filterType = EditFilterFragment.getAdapter(EditFilterFragment.this).getItem(position).getType();
            CanvasBitmapElement element = EditFilterFragment.getElement(EditFilterFragment.this);
            if (element != null) {
                element.setFilterType(filterType);
            }
        }
    }
}
