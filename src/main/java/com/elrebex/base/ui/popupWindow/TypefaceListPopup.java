/*
 * A draggable bottom-sheet font picker with two tabs. "More" pages the server's font list through
 * ApiManager, 50 per page, with load-more. "Recent" shows up to 20 locally stored TypefaceDetail
 * records, newest first, read with LitePal. Both adapters report picks to onTypefaceSelected,
 * which forwards them to OnTypefaceDetailListener. Only picks made in the full list are
 * remembered, and the remembered pick is saved with saveToDB when the popup is dismissed. The page
 * and loading fields keep load-more requests in order, one at a time. showPopup picks the starting
 * tab by whether any recent record exists.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.TypefaceListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceEntry;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.litepal.LitePal;

public class TypefaceListPopup extends BottomSheetPopup implements View.OnClickListener,
        com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, TypefaceListAdapter.OnTypefaceSelectedListener {
    
    /**
     * Called for a pick in either list, whichever tab is visible.
     */
    public interface OnTypefaceDetailListener {
        void onDetailSelected(TypefaceDetail selectedDetail);
    }
    
    private TextView recentTab;
    private TextView moreTab;
    private SwipePopupRecyclerView fullList;
    private SwipePopupRecyclerView recentList;
    private TypefaceListAdapter fullAdapter;
    private TypefaceListAdapter recentAdapter;
    private SmartRefreshLayout refreshLayout;
    
    private OnTypefaceDetailListener detailListener;
    
    /**
     * The next page to request. While it is 1, a successful response replaces the list instead of
     * appending.
     */
    private int page = 1;
    /**
     * True from the moment a request is sent until onError or onCompleted clears it.
     */
    private boolean loading = false;
    
    /**
     * The last pick made in the full list; dismissal saves it so it shows up among recent fonts.
     */
    private TypefaceDetail selectedDetail;
    
    public TypefaceListPopup(Context context) {
        super(context);
    }
    
    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.window_edit_typeface_list, container, false);
    }
    
    @Override
    protected void initChildViews() {
        setBackgroundDrawable(new BitmapDrawable());
        recentTab = container.findViewById(R.id.txt_recent);
        moreTab = container.findViewById(R.id.txt_more);
        refreshLayout = container.findViewById(R.id.srlayout_refresh);
        fullList = container.findViewById(R.id.recyv_full_typeface_list);
        recentList = container.findViewById(R.id.recyv_recent_typeface_list);
        
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off; the layout is used only for load-more at the bottom.
        refreshLayout.setEnableRefresh(false);
        
        recentTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        container.findViewById(R.id.imgv_confirm).setOnClickListener(this);
        
        fullList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        fullList.setOnTouchListener(this);
        fullAdapter = new TypefaceListAdapter();
        fullAdapter.setOnTypefaceSelectedListener(this);
        fullList.setAdapter(fullAdapter);
        
        recentList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recentList.setOnTouchListener(this);
        recentAdapter = new TypefaceListAdapter();
        recentAdapter.setOnTypefaceSelectedListener(this);
        recentList.setAdapter(recentAdapter);
        
        // Every dismissal, including through the confirm icon, persists the remembered pick.
        this.setOnDismissListener(this::saveSelectedDetail);
        
        // 默认选中更多字体
        moreTab.setSelected(true);
        // The first server page and the recent list both load when the views are set up, before
        // the popup is shown.
        page = 1;
        loadNextPage();
        loadRecentTypefaces();
    }
    
    /**
     * 加载最近使用字体
     */
    private void loadRecentTypefaces() {
        // Newest 20 records by time, loaded eagerly; the true argument also loads their associated
        // data.
        List<TypefaceDetail> recentTypefaceList = LitePal.order("time desc").limit(20)
                .find(TypefaceDetail.class, true);
        // An empty result leaves whatever the recent adapter already shows.
        if (recentTypefaceList == null || recentTypefaceList.isEmpty()) {
            return;
        }
        List<TypefaceEntry> entryList =
                recentTypefaceList.stream().map(this::toEntry).collect(Collectors.toList());
        if (recentAdapter != null) {
            recentAdapter.setTypefaceEntries(entryList);
        }
    }
    
    private void saveSelectedDetail() {
        if (selectedDetail != null) {
            selectedDetail.saveToDB();
        }
    }
    
    /**
     * 加载全部字体的下一页
     */
    private void loadNextPage() {
        // A load-more that arrives while a request is in flight is ignored rather than queued.
        if (loading) {
            return;
        }
        loading = true;
        ApiManager.getInstance()
            .listTypefaces(page, 50)
            .subscribe(new ResponseSubscriber<BaseListResponse<TypefaceDetail>>() {
                @Override
                public void onResponse(BaseListResponse<TypefaceDetail> response) {
                    // On failure, the server message is shown and page is not advanced, so the
                    // next load-more asks for the same page again.
                    if (response == null || !response.isSucceed()
                            || response.getResultList() == null) {
                        if (response != null) {
                            ToastHelper.showToastTextApp(response.getMsg());
                        }
                        return;
                    }
                    List<TypefaceDetail> detailList = response.getResultList().getList();
                    // An empty page also leaves page unchanged.
                    if (detailList == null || detailList.isEmpty()) {
                        return;
                    }
                    
                    List<TypefaceEntry> entryList =
                            detailList.stream().map(TypefaceListPopup.this::toEntry).collect(Collectors.toList());
                    if (fullAdapter != null) {
                        // 第一次需要全量刷新
                        if (1 == page) {
                            fullAdapter.setTypefaceEntries(entryList);
                        }
                        else {
                            fullAdapter.addTypefaceEntries(entryList);
                        }
                    }
                    // Advanced only after a non-empty success; e.g. after page 1 arrives, page is
                    // 2 and the next load appends.
                    page++;
                }
                
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Clears the guard and stops the load-more spinner whether the request failed
                    // or completed.
                    loading = false;
                    refreshLayout.finishLoadMore();
                }
                
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    loading = false;
                    refreshLayout.finishLoadMore();
                }
            });
    }
    
    /**
     * The entry state starts at 0 and becomes 2 when DesignExporter finds the font file already
     * downloaded; no other state is set here.
     */
    private TypefaceEntry toEntry(TypefaceDetail typefaceDetail) {
        TypefaceEntry typefaceEntry = new TypefaceEntry();
        typefaceEntry.detail = typefaceDetail;
        typefaceEntry.fileName = typefaceEntry.detail.getTypefaceFileName();
        typefaceEntry.state = 0;
        // 本地已下载过该字体
        if (DesignExporter.isFontDownloaded(typefaceEntry.fileName)) {
            typefaceEntry.state = 2;
        }
        return typefaceEntry;
    }
    
    @Override
    public int getMaxHeight() {
        // Max height is the screen minus the status bar, edit title bar and navigation bar, e.g.
        // 2400 − 80 − 150 − 120 = 2050px.
        return DensityUtil.getScreenHeight(BaseApplication.getInstance())
                - DensityUtil.getStatusBarHeight(BaseApplication.getInstance())
                - BaseApplication.getInstance().getResources()
                    .getDimensionPixelOffset(R.dimen.edit_title_bar_height)
                - DensityUtil.getNavigationBarHeight(BaseApplication.getInstance());
    }
    
    @Override
    public int getMinHeight() {
        // The sheet never shrinks below 286dp.
        return DensityUtil.dp2px(286);
    }
    
    @Override
    @NonNull
    protected View getScrollView() {
        // Only the full list is handed to the sheet as its scroll view or scrollable view; the
        // recent list is not.
        return fullList;
    }
    
    @Override
    protected List<RecyclerView> getScrollableViews() {
        List<RecyclerView> scrollList = new ArrayList<>();
        scrollList.add(fullList);
        return scrollList;
    }
    
    @Override
    protected boolean isDraggable() {
        return true;
    }
    
    @Override
    public void onTypefaceSelected(TypefaceEntry entry) {
        if (entry == null || entry.detail == null) {
            return;
        }
        if (detailListener != null) {
            detailListener.onDetailSelected(entry.detail);
        }
        // 仅记录在全部字体列表中选中的字体
        if (fullList.getVisibility() == View.VISIBLE) {
            selectedDetail = entry.detail;
        }
    }
    
    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        loadNextPage();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The handler matches by view id, so it works with the ids registered in initChildViews.
        if (R.id.txt_recent == id) {
            showRecentTab();
        } else if (R.id.txt_more == id) {
            showMoreTab();
        } else if (R.id.imgv_confirm == id) {
            dismiss();
        }
    }
    
    /**
     * 展示更多字体
     */
    public void showMoreTab() {
        // Every view is null-checked individually; load-more is enabled only while this tab is
        // shown.
        if (recentTab != null) {
            recentTab.setSelected(false);
        }
        if (moreTab != null) {
            moreTab.setSelected(true);
        }
        if (recentList != null) {
            recentList.setVisibility(View.GONE);
        }
        if (fullList != null) {
            fullList.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(true);
        }
    }
    
    /**
     * 展示最近使用字体
     */
    public void showRecentTab() {
        if (recentTab != null) {
            recentTab.setSelected(true);
        }
        if (moreTab != null) {
            moreTab.setSelected(false);
        }
        if (recentList != null) {
            recentList.setVisibility(View.VISIBLE);
        }
        if (fullList != null) {
            fullList.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(false);
        }
        // Re-reads the database each time this tab opens, so fonts saved on earlier dismissals
        // appear.
        loadRecentTypefaces();
    }
    
    public void setOnEditTypefaceListListener(OnTypefaceDetailListener listener) {
        this.detailListener = listener;
    }
    
    /**
     * 刷新选中字体
     */
    public void selectTypeface(String typefaceFileName) {
        // Marks the file name as selected in both adapters and scrolls each list to it only when
        // the adapter finds it (index ≥ 0).
        if (fullAdapter != null) {
            fullAdapter.setSelectedFileName(typefaceFileName);
            int fullSelectedIndex = fullAdapter.indexOfFileName(typefaceFileName);
            if (fullSelectedIndex >= 0 && fullList != null) {
                fullList.scrollToPosition(fullSelectedIndex);
            }
        }
        
        if (recentAdapter != null) {
            recentAdapter.setSelectedFileName(typefaceFileName);
            int recentSelectedIndex = recentAdapter.indexOfFileName(typefaceFileName);
            if (recentSelectedIndex >= 0 && recentList != null) {
                recentList.scrollToPosition(recentSelectedIndex);
            }
        }
    }
    
    /**
     * 显示字体列表弹窗
     */
    public void showPopup(View parent) {
        if (parent == null) {
            return;
        }
        // Queries without a limit only to test for emptiness; any stored record opens the recent
        // tab.
        List<TypefaceDetail> recentTypefaceList = LitePal.order("time desc")
                .find(TypefaceDetail.class, true);
        if (recentTypefaceList != null && !recentTypefaceList.isEmpty()) {
            showRecentTab();
        }
        else {
            showMoreTab();
        }
        // The sheet is anchored at the bottom of the parent's window with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
    
}
