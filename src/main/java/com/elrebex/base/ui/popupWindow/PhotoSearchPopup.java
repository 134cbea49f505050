/*
 * Runs a draggable bottom-sheet photo search: the user types a keyword or picks a stored history
 * entry, and results fill a four-column grid page by page. searchGallery is the single entry
 * point. It hides the history list, stores a non-empty keyword with the current time, then
 * requests page pageNum and shows either the grid or an error or empty page. pageNum is shared
 * state: new searches reset it to 1, load-more increments it, and retry reuses it. Showing the
 * keyboard expands the sheet and lists history newest first. Tapping a grid item hands its image
 * URL and size to OnPhotoSelectListener.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.GalleryListAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.db.PhotoSearchHistoryModel;
import com.elrebex.base.db.model.SearchHistoryItem;
import com.elrebex.base.listener.ActivityListenerHelper;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.KeyboardUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class PhotoSearchPopup extends BottomSheetPopup implements View.OnClickListener, OnRefreshListener, com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, TextView.OnEditorActionListener, ActivityListenerHelper.ActivityListener
{
    private LinearLayout topLayout;
    private RecyclerView historyRecyclerView;
    private View searchHistoryView;
    private RecyclerView galleryRecyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private EmptyPageView emptyPageView;
    private TextView dismissText;
    private TextView cancelText;
    private EditText searchEdit;

    private OnPhotoSelectListener photoSelectListener;
    private SearchHistoryAdapter historyAdapter;
    private GalleryListAdapter galleryAdapter;
    private String keyword;
    /**
     * One-based page index sent with each request; 1 means a fresh search whose results replace
     * the grid.
     */
    private int pageNum = 1;
    private int pageSize = 50;

    public interface OnPhotoSelectListener
    {
        void onPhotoSelected(String photoUrl, int imgWidth, int imgHeight);
    }

    public PhotoSearchPopup(Context context)
    {
        super(context);
    }

    @Override
    protected View createContentView()
    {
        // The popup registers itself with the hosting Activity for keyboard callbacks, so the
        // context must be an Activity or the cast below throws.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_photo_search, null);
        historyRecyclerView = contentView.findViewById(R.id.rvStickySearchHistory);
        searchHistoryView = contentView.findViewById(R.id.searchHistory);
        topLayout = contentView.findViewById(R.id.linearTop);
        galleryRecyclerView = contentView.findViewById(R.id.rvStickyList);
        smartRefreshLayout = contentView.findViewById(R.id.smartRefreshLayout);
        emptyPageView = contentView.findViewById(R.id.emptyPageView);
        dismissText = contentView.findViewById(R.id.tvDismiss);
        cancelText = contentView.findViewById(R.id.tvCancel);
        searchEdit = contentView.findViewById(R.id.etSearch);

        dismissText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is disabled; only loading further pages is used, so onRefresh stays
        // empty.
        smartRefreshLayout.setEnableRefresh(false);

        galleryRecyclerView.setOnTouchListener(this);
        topLayout.setOnTouchListener(this);
        emptyPageView.setOnTouchListener(this);
        searchEdit.setOnEditorActionListener(this);
        ActivityListenerHelper.register((Activity)context, this);
        return contentView;
    }

    @Override
    protected void initChildViews()
    {
        historyAdapter = new SearchHistoryAdapter();
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        historyRecyclerView.setAdapter(historyAdapter);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        galleryAdapter = new GalleryListAdapter();

        // Posted to the content view's queue so the initial empty-keyword search runs after this
        // setup has finished, once both adapters exist.
        getContentView().post(this::searchDefault);


        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        galleryRecyclerView.addOnItemTouchListener(new GalleryItemTouchListener(galleryRecyclerView));
        galleryRecyclerView.setLayoutManager(layoutManager);
        galleryRecyclerView.setAdapter(galleryAdapter);

        galleryRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DensityUtil.dp2px(8.0f), DensityUtil.dp2px(8.0f)));
        setFocusable(true);
        historyAdapter.setOnItemEventListener((holder, event, view, item, position) -> onHistoryItemEvent(holder, event, view, item, position));
    }

    private void showResultList()
    {
        emptyPageView.setVisibility(View.GONE);
        galleryRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected @NonNull
    View getScrollView()
    {
        return galleryRecyclerView;
    }

    @Override
    public int getMinHeight()
    {
        return DensityUtil.dp2px(305.0f);
    }

    @Override
    public int getMaxHeight()
    {
        // The sheet's tallest size is the real screen height minus the status bar, the edit title
        // bar dimension and the navigation bar.
        return DensityUtil.getRealScreenHeight(BaseApplication.getInstance()) - DensityUtil.getStatusBarHeight(BaseApplication.getInstance()) - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DensityUtil.getNavigationBarHeight(BaseApplication.getInstance());
    }

    @Override
    protected boolean isDraggable()
    {
        return true;
    }

    @Override
    protected List<RecyclerView> getScrollableViews()
    {
        List<RecyclerView> scrollableViews = new ArrayList<>();
        scrollableViews.add(galleryRecyclerView);
        return scrollableViews;
    }

    @Override
    public void onKeyboardShow(int position)
    {
        // Focusing the search field expands the sheet to full height and shows stored history
        // above the results.
        setExpanded(true);
        refreshHistory();
    }

    @Override
    public void onKeyboardHide(int position)
    {

    }

    private void searchDefault()
    {
        searchGallery("");
    }

    private void onHistoryItemEvent(RecyclerView.ViewHolder holder, String event, View view, Object item, int position)
    {
        if ("click".equals(event))
        {
            // The item comes from the adapter by position; the listener's item argument is not
            // used.
            SearchHistoryItem historyItem = historyAdapter.getItem(position);
            keyword = historyItem.getHistory();
            searchEdit.setText(keyword);
            // a new keyword starts again from the first page
            pageNum = 1;
            searchGallery(keyword);
        }


        if ("delete".equals(event))
        {
            SearchHistoryItem historyItem = historyAdapter.getItem(position);
            // Only rows backed by LitePal can be deleted; the list is then reloaded from the
            // database.
            if (historyItem instanceof LitePalSupport)
            {
                ((LitePalSupport) historyItem).delete();
                refreshHistory();
            }
        }
        // The keyboard is hidden after any history event, click or delete alike.
        KeyboardUtils.hideSoftInput(searchEdit);
    }

    private void onRetryClick(View view)
    {
        // Retry reuses the last keyword and the current pageNum, so a failed page 3 request
        // retries page 3.
        searchGallery(keyword);
    }


    private void refreshHistory()
    {
        searchHistoryView.setVisibility(View.VISIBLE);
        // Newest entries come first, because saveHistory stamps each use with the current time.
        List history = LitePal.order("time desc")
                .find(PhotoSearchHistoryModel.class);
        historyAdapter.setData(history);
    }

    private void saveHistory(String history)
    {
        PhotoSearchHistoryModel model = new PhotoSearchHistoryModel();
        model.setTime(System.currentTimeMillis());
        model.setHistory(history);
        // The history=? condition updates the row whose text matches instead of inserting a
        // duplicate, so reusing a keyword moves it to the top.
        model.saveOrUpdate("history=?", history);
    }

    private void searchGallery(String keyword)
    {
        searchHistoryView.setVisibility(View.GONE);
        // Every request with a non-empty keyword saves it, including next-page requests; these only
        // refresh the time of the existing row.
        if (!TextUtils.isEmpty(keyword))
        {
            saveHistory(keyword);
        }
        // Stored so that load-more and retry repeat the same query; the empty default search
        // stores "".
        this.keyword = keyword;
        RequestHelper.enqueue(ApiManager.getInstance().getApiService().searchPhotos(keyword, 1, pageNum, pageSize), new RequestHelper.RequestCallback()
        {
            @Override
            public void onFailure(retrofit2.Call apiCall, Throwable t, @Nullable Object tag)
            {
                // A transport failure shows the network-error page, and the load-more spinner ends
                // with a failure state.
                showError(true);
                smartRefreshLayout.finishLoadMore(false);
            }

            @Override
            public void onResponse(retrofit2.Call apiCall, Response apiResponse, Object result, @Nullable Object tag)
            {
                if (result != null)
                {
                    GalleryModel response = (GalleryModel) result;
                    GalleryModel.PageInfoBean pageInfo = response.getPageInfo();
                    // When page info is missing or total is 0, the empty page is shown, loading
                    // is finished and the method returns.
                    if (pageInfo != null && pageInfo.getTotal() != 0)
                    {
                        // The server's page number decides the mode: page 1 replaces the grid
                        // items, and any later page appends to them.
                        if (pageInfo.getPageNum() == 1)
                        {
                            galleryAdapter.setItems(response.getList());
                        } else
                        {
                            galleryAdapter.addItems(response.getList());
                        }
                        // More pages exist while total exceeds the items covered so far. With
                        // total 120 and size 50, page 2 gives 120 > 100, so load-more is enabled;
                        // page 3 gives 120 > 150, false, so it is disabled.
                        smartRefreshLayout.setEnableLoadMore(pageInfo.getTotal() > pageInfo.getPageNum() * pageInfo.getPageSize());
                        showResultList();
                    } else
                    {
                        showError(false);
                        smartRefreshLayout.finishLoadMore();
                        return;
                    }
                } else
                {
                    // A null result shows the non-network empty page, then falls through to finish
                    // loading.
                    showError(false);
                }
                smartRefreshLayout.finishLoadMore();
            }
        });
    }

    private void showError(boolean isNetworkError)
    {
        emptyPageView.setIsError(isNetworkError);
        emptyPageView.setVisibility(View.VISIBLE);
        galleryRecyclerView.setVisibility(View.GONE);
        // The retry action is attached each time an error page is shown.
        emptyPageView.setOnActionButtonClickListener(this::onRetryClick);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        // Advances to the next page before requesting it; the keyword stays the last one searched.
        pageNum++;
        searchGallery(keyword);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {

    }

    @Override
    public void onClick(View v)
    {
        if (v == dismissText || v == cancelText)
        {
            dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_SEARCH:
                // A new search from the keyboard always restarts at page 1. Returning true
                // consumes the action, and other IME actions fall through to default handling.
                pageNum = 1;
                searchGallery(v.getText().toString());
                return true;
            default:
                return false;
        }
    }

    public void setOnSelectPhotoListener(OnPhotoSelectListener listener)
    {
        photoSelectListener = listener;
    }

    class GalleryItemTouchListener extends OnRecyclerViewItemClickListener
    {
        public GalleryItemTouchListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            // Position comes from the adapter, so it matches the item list even while layout
            // changes are pending.
            int position = vh.getAdapterPosition();
            GalleryModel.ListBean listBean = galleryAdapter.getItem(position);
            if (photoSelectListener != null)
            {
                photoSelectListener.onPhotoSelected(listBean.getImgUrl(), listBean.getWidth(), listBean.getHeight());
            }
        }
    }
}
