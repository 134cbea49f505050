/*
 * Shows a bottom sheet for picking either a background (palette color, texture, local album photo
 * or network image) or a photo, depending on the selectMode passed to showAt. The static show
 * method keeps the popup it opened in sInstance, dismissing any that is still showing first. Tab
 * changes go through selectTab. It toggles the frames and starts album loading or Retrofit
 * requests through RequestHelper. Every result comes back to onResponse or onFailure, which tell
 * requests apart by comparing against the stored call fields. Item clicks arrive through inner
 * listener classes, which report picks to OnBackgroundSelectListener or OnPhotoSelectListener and
 * keep the adapters' highlight state in step; the base sheet drives expanding and collapsing
 * through the overridden hooks.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.AppPaths;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.GalleryListAdapter;
import com.elrebex.base.adapter.NetPhotoTagListAdapter;
import com.elrebex.base.adapter.SelectPhotoListAdapter;
import com.elrebex.base.adapter.TextureListAdapter;
import com.elrebex.base.adapter.WallpaperMoreListAdapter;
import com.elrebex.base.adapter.WallpaperTagListAdapter;
import com.elrebex.base.albumloader.Album;
import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.albumloader.AlbumLoader;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditWallpaperTag;
import com.elrebex.base.model.NetPhotoTag;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPopup extends BottomSheetPopup
        implements View.OnTouchListener,
        View.OnClickListener,
        RequestHelper.RequestCallback,
        PopupWindow.OnDismissListener {
    /**
     * Holds the popup opened by show. dismissCurrent and onDismiss both set it back to null, so
     * getInstance returns null once that popup has been dismissed.
     */
    private static BackgroundPopup sInstance;

    /**
     * Last background pick recorded by notifyBackgroundSelected. It stays -1 until a pick is made
     * while a background listener is set, then holds a type code as documented on
     * OnBackgroundSelectListener. These five fields are what the confirm button re-sends and what
     * the getters return.
     */
    private int mSelectedType = -1;
    private String mSelectedImageUrl;
    private String mAlbumPath;
    private String mSelectedTextureUrl;
    /**
     * ColorClickListener stores the value returned by ColorListAdapter.getColor here, and
     * refreshAdapters hands it back to setSelectedColor. Anything assigned through
     * setColorPosition must therefore be in the same form that setSelectedColor expects.
     */
    private int mColorPosition;

    private View mSelectPhotoTopBar;
    private TextView mTabColorBackground;
    private TextView mTabGallery;
    private TextView mTabAlbum;
    private List<Album> mAlbumList;
    private List<AlbumImage> mPhotoList;
    private ConstraintLayout mConBackgroundTitle;
    private View mConSelectPhotoTitle;

    /**
     * Tab set by selectTab: 0 color, 1 local album, 2 gallery or network list. The click
     * listeners, shouldAdjustOnScroll and adjustForScroll all branch on it.
     */
    private int mCurrentTab;

    private TextView mTabAlbumSelectPhoto;
    private TextView mTabGallerySelectPhoto;
    private TextView mBtnPhotoList;
    private ImageView mIvSearch;
    private ImageView mIvDismiss;
    private ImageView mIvConfirm;
    private SmartRefreshLayout mSmartRefreshLayout;
    private SmartRefreshLayout mSmartRefreshLayoutWallpaper;

    private ImageView mIvPhotoConfirm;
    private ImageView mIvBgDismiss;

    private FrameLayout mFrameWallpaperList;
    private FrameLayout mFramePhotoList;
    private FrameLayout mFrameColorList;
    private FrameLayout mFrameTexture;

    private PopupWindow.OnDismissListener mDismissListener;
    private OnBackgroundSelectListener backgroundSelectListener;
    private OnPhotoSelectListener photoSelectListener;

    private RecyclerView mRvTexture;
    private RecyclerView mRvColorList;
    private RecyclerView mRvWallpaperList;
    private RecyclerView mRvWallpaperTagList;
    private RecyclerView mRvPhotoList;

    private final AlbumListAdapter mAlbumListAdapter = new AlbumListAdapter();
    private SelectPhotoListAdapter mSelectPhotoListAdapter;
    private WallpaperTagListAdapter mWallpaperTagListAdapter;
    private WallpaperMoreListAdapter mWallpaperMoreListAdapter;
    private NetPhotoTagListAdapter mNetPhotoTagListAdapter;

    private final TextureListAdapter mTextureListAdapter = new TextureListAdapter();
    private ColorListAdapter mColorListAdapter;

    /**
     * Each request is kept so that onResponse and onFailure can tell by reference which one
     * finished. selectTab also treats a non-null mTextureCall or mGalleryCall as "already loaded".
     * onFailure nulls the gallery and tag calls so that visiting the tab again retries them.
     */
    private retrofit2.Call<BaseResponse<GalleryModel>> mGalleryCall;
    private retrofit2.Call<BaseListResponse<TextureModel>> mTextureCall;
    private retrofit2.Call<BaseListResponse<EditWallpaperTag>> mWallpaperTagCall;
    private retrofit2.Call<BaseListResponse<GalleryModel.ListBean>> mWallpaperListCall;
    private retrofit2.Call<BaseListResponse<NetPhotoTag>> mNetPhotoTagCall;
    private retrofit2.Call<BaseListResponse<GalleryModel.ListBean>> mNetPhotoListCall;

    private EmptyPageView mEmptyPageView;

    /**
     * Category and page shared by the wallpaper list (mode 1) and the network photo list (mode 0).
     * Tag clicks reset the page to 1 and load-more increments it. List responses then overwrite it
     * with the page number the server reports.
     */
    private Long mCategoryId = 0L;
    private int mPageNum = 1;
    /**
     * Category to preselect when tags arrive. A nonzero value overrides the first tag in the tag
     * responses and is reset to 0 there, so it applies once.
     */
    private Long mCategoryIdToScroll = 0L;
    /**
     * loadGallery always requests the page held here. A retry or a tab reload therefore repeats
     * the current page rather than starting again at 1.
     */
    private int mGalleryPage = 1;
    private int mGalleryPageSize = 50;
    private int mTexturePage = 1;
    private int mTexturePageSize = 30;

    private final GalleryListAdapter mGalleryAdapter = new GalleryListAdapter();


    private SmartRefreshHorizontal texturePullRefresh;

    /**
     * 0 选择图片模式
     * 1 选择背景模式
     * 2 选择本地图片模式
     * 3 仅选择底色模式
     */
    public int selectMode;
    /**
     * Returned by canDismissOnOutsideTouch; setting it false keeps the sheet open when the user
     * touches outside it.
     */
    public boolean touchEnabled = true;
    /**
     * Passed unchanged as the last argument of every onPhotoSelected call.
     */
    public boolean keepRatio;
    private OnCloseListener closeListener;

    /**
     * Records the pick and reports it with isConfirmed false, but only when a background listener
     * is set. Without a listener nothing is stored, so the getters and the confirm button keep
     * returning the previous pick.
     */
    private void notifyBackgroundSelected(int type, String imageUrl, String albumPath, int colorPosition, String textureUrl) {
        if (backgroundSelectListener != null) {
            mSelectedType = type;
            mSelectedImageUrl = imageUrl;
            mAlbumPath = albumPath;
            mColorPosition = colorPosition;
            mSelectedTextureUrl = textureUrl;
            backgroundSelectListener.onBackgroundSelected(false, type, imageUrl, albumPath, colorPosition, textureUrl);
        }
    }

    /**
     * Acts only on a popup that is still showing. dismiss also reaches onDismiss, which clears
     * sInstance on its own, so the assignment below only repeats that.
     */
    public static void dismissCurrent() {
        if (sInstance != null && sInstance.isShowing()) {
            sInstance.dismiss();
            sInstance = null;
        }
    }

    private void loadAlbums() {
        // Casts the popup's context to FragmentActivity, so the album tab needs a popup created
        // from such an activity. The loaded albums arrive in onAlbumsLoaded.
        AlbumLoader.loadAlbums((FragmentActivity) context, null, albums -> onAlbumsLoaded(albums));
    }

    private void loadGallery() {
        // Chooses the query pattern from selectMode: mode 0 sends 1 and every other mode sends 2.
        // Page and size come from fields so that load-more can advance the page.
        int pattern = selectMode != 0 ? 2 : 1;
        mGalleryCall = ApiManager.getInstance().getApiService()
                .searchPhotosByType(pattern, mGalleryPage, mGalleryPageSize);
        RequestHelper.enqueue(mGalleryCall, this);
    }


    public static BackgroundPopup getInstance() {
        return sInstance;
    }

    /**
     * A null album, as when onAlbumsLoaded receives an empty list, leaves the grid unchanged.
     * Otherwise mPhotoList is replaced so that PhotoListClickListener indexes the same list the
     * adapter shows.
     */
    private void showAlbum(Album album) {
        if (album == null) {
            return;
        }
        mPhotoList = album.getImageList();
        mSelectPhotoListAdapter.setPhotos(mPhotoList);
    }

    /**
     * Uses a fixed page size of 50, separate from mGalleryPageSize.
     */
    private void loadNetPhotoList(Long categoryId, int page) {
        mNetPhotoListCall = ApiManager.getInstance().getApiService().getPhotoCategoryPhotos(categoryId, page, 50);
        RequestHelper.enqueue(mNetPhotoListCall, this);
    }

    private void loadNetPhotoTags() {
        // Tags are fetched in one request with arguments 0 and 100, and the tag list has no
        // load-more.
        mNetPhotoTagCall = ApiManager.getInstance().getApiService().getPhotoCategories(0, 100);
        RequestHelper.enqueue(mNetPhotoTagCall, this);
    }

    private void loadTextures() {
        mTextureCall = ApiManager.getInstance().getApiService()
                .getVeinTextures(mTexturePage, mTexturePageSize);
        RequestHelper.enqueue(mTextureCall, this);
    }

    private void loadWallpaperList(Long categoryId, int pageNum) {
        mWallpaperListCall = ApiManager.getInstance().getApiService().getWallpaperPhotos(categoryId, pageNum, 50);
        RequestHelper.enqueue(mWallpaperListCall, this);
    }

    private void loadWallpaperTags() {
        mWallpaperTagCall = ApiManager.getInstance().getApiService().getWallpaperCategories(0, 100);
        RequestHelper.enqueue(mWallpaperTagCall, this);
    }

    /**
     * Chooses the album to show: the last album whose id equals "ALL", otherwise the first one.
     * For example, [Camera, ALL, Screenshots] shows ALL, while [Camera, Screenshots] shows Camera.
     * An empty list still reaches the album adapter but shows no photos.
     */
    private void onAlbumsLoaded(List<Album> albums) {
        mAlbumList = albums;
        mAlbumListAdapter.setAlbums(mAlbumList);

        Album showedAlbum = null;
        for (Album album : albums) {
            if (TextUtils.equals("ALL", album.getId())) {
                showedAlbum = album;
            }
        }

        if (showedAlbum == null && albums.size() > 0) {
            showedAlbum = albums.get(0);
        }

        showAlbum(showedAlbum);
    }

    /**
     * Counterpart of showError. selectTab calls it for tab 0 too, then hides the grid again
     * straight after.
     */
    private void showContent() {
        mEmptyPageView.setVisibility(View.GONE);
        mRvPhotoList.setVisibility(View.VISIBLE);
    }

    /**
     * Each tags response builds a new adapter and adds a new click listener on the shared tag
     * RecyclerView. setWallpaperTags below does the same for mode 1.
     */
    private void setNetPhotoTags(List<NetPhotoTag> tags) {
        mNetPhotoTagListAdapter = new NetPhotoTagListAdapter(tags);
        mRvWallpaperTagList.setAdapter(mNetPhotoTagListAdapter);
        mRvWallpaperTagList.addOnItemTouchListener(new NetPhotoTagClickListener(mRvWallpaperTagList));
    }

    private void setWallpaperTags(List<EditWallpaperTag> tag) {
        mWallpaperTagListAdapter = new WallpaperTagListAdapter(tag);
        mRvWallpaperTagList.setAdapter(mWallpaperTagListAdapter);
        mRvWallpaperTagList.addOnItemTouchListener(new WallpaperTagClickListener(mRvWallpaperTagList));
    }

    /**
     * Increments the page before requesting, so the response's own page number decides whether
     * items are set or appended.
     */
    private void onGalleryLoadMore(RefreshLayout refreshLayout) {
        mGalleryPage++;
        loadGallery();
    }

    /**
     * Only modes 1 and 0 issue a request. In modes 2 and 3 the page number is advanced and nothing
     * is loaded.
     */
    private void onWallpaperLoadMore(RefreshLayout refreshLayout) {
        mPageNum++;
        if (selectMode == 1) {
            loadWallpaperList(mCategoryId, mPageNum);
        } else if (selectMode == 0) {
            loadNetPhotoList(mCategoryId, mPageNum);
        }
    }

    /**
     * Reached only while the texture refresh layout has load-more enabled, which texture responses
     * turn on when more pages exist.
     */
    private void onTextureLoadMore(RefreshLayout refreshLayout) {
        mTexturePage++;
        loadTextures();
    }

    /**
     * Re-applies the stored color to the palette and clears the highlights in the album, gallery
     * and wallpaper adapters. It runs through refreshColorsDeferred.
     */
    private void refreshAdapters() {
        mColorListAdapter.setSelectedColor(mColorPosition);
        mGalleryAdapter.clearSelection();
        mSelectPhotoListAdapter.clearSelection();
        mWallpaperMoreListAdapter.clearSelection();
    }

    /**
     * Both retry handlers reload the gallery at the current page, whichever request actually
     * failed.
     */
    private void onRetryButtonClick(View v) {
        loadGallery();
    }

    private void onRetryButtonTap(View v) {
        loadGallery();
    }

    /**
     * post queues the refresh on the color list's message queue, so it runs after the current call
     * finishes. For example, it runs after selectTab has attached mColorListAdapter on the first
     * visit.
     */
    private void refreshColorsDeferred() {
        mRvColorList.post(() -> refreshAdapters());
    }

    /**
     * Sets the first tab and the headers for each mode. Mode 0 opens the album tab with the
     * select-photo top bar and no color tab. Mode 1 opens the color tab under the background
     * title. Mode 2 opens the album tab under the photo title. Mode 3 opens the color tab and
     * hides the gallery, album and texture parts. selectTab reads selectMode, so selectMode must
     * already be set, as showAt does.
     */
    private void applyMode(int mode) {
        switch (mode) {
            case 0:
                selectTab(1);
                mTabColorBackground.setVisibility(View.GONE);
                mSelectPhotoTopBar.setVisibility(View.VISIBLE);
                mConBackgroundTitle.setVisibility(View.GONE);
                mConSelectPhotoTitle.setVisibility(View.GONE);
                break;
            case 1:
                selectTab(0);
                mTabColorBackground.setVisibility(View.VISIBLE);
                mSelectPhotoTopBar.setVisibility(View.GONE);
                mConBackgroundTitle.setVisibility(View.VISIBLE);
                mConSelectPhotoTitle.setVisibility(View.GONE);
                break;
            case 2:
                selectTab(1);
                mSelectPhotoTopBar.setVisibility(View.GONE);
                mConBackgroundTitle.setVisibility(View.GONE);
                mConSelectPhotoTitle.setVisibility(View.VISIBLE);
                break;
            case 3:
                selectTab(0);
                mSelectPhotoTopBar.setVisibility(View.GONE);
                mConBackgroundTitle.setVisibility(View.VISIBLE);
                mConSelectPhotoTitle.setVisibility(View.GONE);
                mTabColorBackground.setVisibility(View.GONE);
                mTabGallery.setVisibility(View.GONE);
                mTabAlbum.setVisibility(View.GONE);
                mFrameTexture.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * dueToInternet picks the error style of the empty page: failures pass true and empty results
     * pass false. The action button then reloads the gallery.
     */
    private void showError(boolean dueToInternet) {
        mEmptyPageView.setIsError(dueToInternet);
        mEmptyPageView.setVisibility(View.VISIBLE);
        mRvPhotoList.setVisibility(View.GONE);

        mEmptyPageView.setOnActionButtonClickListener(v -> {
            onRetryButtonClick(v);
        });
        mEmptyPageView.setOnActionButtonClickListener(v -> {
            onRetryButtonTap(v);
        });
    }
    /**
     * Replaces any showing popup with a new one built on the anchor's context, then shows it in
     * the requested mode.
     */
    public static void show(View anchor, int mode) {
        dismissCurrent();
        sInstance = new BackgroundPopup(anchor.getContext());
        sInstance.showAt(anchor, mode);
    }
    /**
     * Usable height is the screen height minus the status bar, navigation bar and edit title bar.
     * For example, 2400 - 80 - 130 - 150 gives 2040 px.
     */
    @Override
    public int getMaxHeight() {
        return DensityUtil.getScreenHeight(BaseApplication.getInstance())
                - DensityUtil.getStatusBarHeight(BaseApplication.getInstance())
                - DensityUtil.getNavigationBarHeight(BaseApplication.getInstance())
                - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height);
    }
    /**
     * 305dp, which is 915 px at density 3.
     */
    @Override
    public int getMinHeight() {
        return DensityUtil.dp2px(305f);
    }
    /**
     * Only the photo grid is reported to the base sheet. The wallpaper and tag lists get their own
     * margin handling in adjustForScroll.
     */
    @Override
    protected List<RecyclerView> getScrollableViews() {
        List<RecyclerView> views = new ArrayList<>();
        views.add(mRvPhotoList);
        return views;
    }

    @Override
    protected RecyclerView getScrollView() {
        return mRvPhotoList;
    }
    public BackgroundPopup(Context context) {
        super(context);
    }
    @Override
    protected void initChildViews() {
        // Calls super because the override of setOnDismissListener further down only stores an
        // outside listener. This registers the popup itself with PopupWindow, so onDismiss can
        // forward to that listener and clear sInstance.
        super.setOnDismissListener(this);
        // Gives the window a non-null background drawable with no image.
        setBackgroundDrawable(new BitmapDrawable());
        View contentView = getContentView();
        mIvPhotoConfirm = contentView.findViewById(R.id.ivPhotoConfirm);
        mIvDismiss = contentView.findViewById(R.id.ivDismiss);
        mIvSearch = contentView.findViewById(R.id.ivSearch);
        mConSelectPhotoTitle = contentView.findViewById(R.id.conSelectPhotoTitle);
        mSmartRefreshLayout = contentView.findViewById(R.id.smartRefreshLayout);
        mSmartRefreshLayoutWallpaper = contentView.findViewById(R.id.wallpaperSmartRefreshLayout);

        mConBackgroundTitle = contentView.findViewById(R.id.conSelectBackgroundTitle);
        mFrameWallpaperList = contentView.findViewById(R.id.wallpaperListLayout);
        mFramePhotoList = contentView.findViewById(R.id.framePhotoListLayout);
        mIvBgDismiss = contentView.findViewById(R.id.ivBgDismiss);
        mIvConfirm = contentView.findViewById(R.id.ivConfirm);
        mSelectPhotoTopBar = contentView.findViewById(R.id.include_select_photo_top_bar);
        mTabGallerySelectPhoto = contentView.findViewById(R.id.tvPhotoGallery);
        mTabAlbumSelectPhoto = contentView.findViewById(R.id.tvPhotoAlbum);

        mRvTexture = contentView.findViewById(R.id.rvTexture);

        mFrameTexture = contentView.findViewById(R.id.frameTexture);


        mRvTexture.addOnItemTouchListener(new TextureClickListener(mRvTexture));
        // 1.5dp spacing, with double that value for the bottom edge; the palette below uses the
        // same decoration.
        int dividerWidth = DensityUtil.dp2px(1.5f);
        mRvTexture.addItemDecoration(new RecyclerViewItemDecoration(dividerWidth, 0, dividerWidth, dividerWidth * 2));

        mEmptyPageView = contentView.findViewById(R.id.emptyPageView);

        mRvColorList = contentView.findViewById(R.id.rvColorList);
        mFrameColorList = contentView.findViewById(R.id.frameColorList);
        mRvColorList.addOnItemTouchListener(new ColorClickListener(mRvColorList));
        mRvColorList.addItemDecoration(new RecyclerViewItemDecoration(dividerWidth, 0, dividerWidth, dividerWidth * 2));

        mTabAlbum = contentView.findViewById(R.id.tvAlbum);
        mTabAlbum.setOnClickListener(this);
        mTabGallery = contentView.findViewById(R.id.tvGallery);
        mTabGallery.setOnClickListener(this);
        mTabColorBackground = contentView.findViewById(R.id.tvColor);
        mTabColorBackground.setOnClickListener(this);
        mBtnPhotoList = contentView.findViewById(R.id.btnPhotoList);
        mBtnPhotoList.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        mIvDismiss.setOnClickListener(this);
        mIvPhotoConfirm.setOnClickListener(this);
        // Created here, but attached to mRvColorList only on the first visit to the color tab in
        // selectTab.
        mColorListAdapter = new ColorListAdapter(context, AppPaths.paletteColorsB);

        mRvWallpaperTagList = contentView.findViewById(R.id.rvWallpaperTagList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRvWallpaperTagList.setLayoutManager(linearLayoutManager);
        // Touches on the tag list, like those on the other lists and headers below, are routed to
        // this popup's onTouch.
        mRvWallpaperTagList.setOnTouchListener(this);

        //初始化RecyclerView
        mRvPhotoList = contentView.findViewById(R.id.recyclerviewPhotoList);
        // Four columns; shouldAdjustOnScroll divides the photo count by 4 to estimate the number
        // of rows.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        mRvPhotoList.setLayoutManager(layoutManager);
        mSelectPhotoListAdapter = new SelectPhotoListAdapter();
        mRvPhotoList.setAdapter(mSelectPhotoListAdapter);

        mRvPhotoList.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DensityUtil.dp2px(8), DensityUtil.dp2px(8)));

        // Both listeners watch the same grid, and each checks the attached adapter.
        // AlbumClickListener acts only while the album list is attached, and
        // PhotoListClickListener only while it is not.
        mRvPhotoList.addOnItemTouchListener(new PhotoListClickListener(mRvPhotoList));
        mRvPhotoList.addOnItemTouchListener(new AlbumClickListener(mRvPhotoList));

        mRvPhotoList.setOnTouchListener(this);
        mConBackgroundTitle.setOnTouchListener(this);
        mTabColorBackground.setOnTouchListener(this);
        mTabGallery.setOnTouchListener(this);
        mTabAlbum.setOnTouchListener(this);
        mConSelectPhotoTitle.setOnTouchListener(this);

        mRvWallpaperList = contentView.findViewById(R.id.rvWallpaperList);
        // Three columns, which shouldAdjustOnScroll mirrors by dividing the wallpaper count by 3.
        final GridLayoutManager layoutManager2 = new GridLayoutManager(context, 3);
        mRvWallpaperList.setLayoutManager(layoutManager2);
        mWallpaperMoreListAdapter = new WallpaperMoreListAdapter();
        mRvWallpaperList.setAdapter(mWallpaperMoreListAdapter);

        mRvWallpaperList.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DensityUtil.dp2px(8), DensityUtil.dp2px(8)));

        mRvWallpaperList.addOnItemTouchListener(new WallpaperMoreClickListener(mRvWallpaperList));

        mRvWallpaperList.setOnTouchListener(this);

        // Load-more stays off until a gallery response reports further pages.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onGalleryLoadMore(refreshLayout);
        });

        // selectTab(2) turns load-more on, and list responses then set it from their page info.
        mSmartRefreshLayoutWallpaper.setEnableLoadMore(false);
        mSmartRefreshLayoutWallpaper.setEnableRefresh(false);
        mSmartRefreshLayoutWallpaper.setOnLoadMoreListener(refreshLayout -> {
            onWallpaperLoadMore(refreshLayout);
        });

        mIvBgDismiss.setOnClickListener(this);
        mIvConfirm.setOnClickListener(this);

        mTabGallerySelectPhoto.setOnClickListener(this);
        mTabAlbumSelectPhoto.setOnClickListener(this);

        texturePullRefresh = contentView.findViewById(R.id.textureRefreshLayout);
        // Only pull-to-refresh is disabled here; texture responses and failures set the load-more
        // state.
        texturePullRefresh.setEnableRefresh(false);
        texturePullRefresh.setOnLoadMoreListener(refreshLayout -> onTextureLoadMore(refreshLayout));
    }

    @Override
    protected boolean canDismissOnOutsideTouch() {
        return touchEnabled;
    }

    /**
     * Estimates the height of the visible list and compares it with the max height minus 60dp.
     * Albums take 77dp per row, photos 82dp per row of 4, and wallpapers 82dp per row of 3.
     * Division happens after the multiply: at density 3, 10 photos give 246 * 10 / 4 = 615 px. The
     * method returns true once the estimate reaches the available height.
     */
    @Override
    protected boolean shouldAdjustOnScroll() {
        if (selectMode == 0) {
            if (mCurrentTab == 1) {
                if (mRvPhotoList.getAdapter() == mAlbumListAdapter) {
                    return DensityUtil.dp2px(77f) * mAlbumListAdapter.getItemCount() >= getMaxHeight() - DensityUtil.dp2px(60);
                } else {
                    return DensityUtil.dp2px(82f) * mSelectPhotoListAdapter.getItemCount() / 4 >= getMaxHeight() - DensityUtil.dp2px(60);
                }
            } else {
                return DensityUtil.dp2px(82f) * mWallpaperMoreListAdapter.getItemCount() / 3 >= getMaxHeight() - DensityUtil.dp2px(60);
            }
        } else {
            if (mCurrentTab == 0) {
                // The color tab hides the photo list that is reported to the base sheet.
                return false;
            } else if (mCurrentTab == 1) {
                if (mRvPhotoList.getAdapter() == mAlbumListAdapter) {
                    return DensityUtil.dp2px(77f) * mAlbumListAdapter.getItemCount() >= getMaxHeight() - DensityUtil.dp2px(60);
                }
                return DensityUtil.dp2px(82f) * mSelectPhotoListAdapter.getItemCount() / 4 >= getMaxHeight() - DensityUtil.dp2px(60);
            } else {
                return DensityUtil.dp2px(82f) * mWallpaperMoreListAdapter.getItemCount() / 3 >= getMaxHeight() - DensityUtil.dp2px(60);
            }
        }
    }
    /**
     * Reports a texture pick as type 3, keeping the current color, then clears the photo
     * highlights, collapses the sheet and highlights the texture. The URL is stored before
     * notifying, so it is kept even when no listener is set. Position 0 on the first page is the
     * isNone entry added in onResponse.
     */
    class TextureClickListener extends OnRecyclerViewItemClickListener {

        public TextureClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();

            TextureModel textureModel = mTextureListAdapter.getItem(position);
            String selectedUrl = textureModel.getImgUrl();
            mSelectedTextureUrl = selectedUrl;

            //选择纹理并且通知
            notifyBackgroundSelected(3, "", "", mColorPosition, selectedUrl);

            //清除模式选中状态
            mGalleryAdapter.clearSelection();
            mSelectPhotoListAdapter.clearSelection();
            mWallpaperMoreListAdapter.clearSelection();

            setExpanded(false);
            mTextureListAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Reports a color pick as type 0 and keeps the current texture URL. Like the texture pick, it
     * clears the photo highlights and collapses the sheet.
     */
    class ColorClickListener extends OnRecyclerViewItemClickListener {

        public ColorClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int index = vh.getAdapterPosition();
            //清除模式选中状态
            mGalleryAdapter.clearSelection();
            mSelectPhotoListAdapter.clearSelection();
            mWallpaperMoreListAdapter.clearSelection();

            setExpanded(false);

            // The value from getColor is both what the palette highlights and what is reported as
            // colorPosition.
            int price = mColorListAdapter.getColor(index);
            mColorListAdapter.setSelectedColor(price);
            notifyBackgroundSelected(0,"", "", price, mSelectedTextureUrl);
        }
    }

    /**
     * Acts only while the album list fills the grid and the index lies inside mAlbumList. It
     * switches the grid back to photos and shows the chosen album.
     */
    class AlbumClickListener extends OnRecyclerViewItemClickListener {

        public AlbumClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            if (mRvPhotoList.getAdapter() != mAlbumListAdapter) {
                return;
            }

            int index = vh.getAdapterPosition();
            if (index < 0 || index >= mAlbumList.size()) {
                return;
            }

            Album album = mAlbumList.get(index);
            // A new grid manager is needed because the album list was shown with a
            // LinearLayoutManager, set by the mBtnPhotoList branch of onClick.
            final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            mRvPhotoList.setLayoutManager(layoutManager);
            mRvPhotoList.setAdapter(mSelectPhotoListAdapter);

            showAlbum(album);
        }
    }

    /**
     * Tag click in mode 0: clears the shown items so categories do not mix, highlights the tag,
     * resets paging and loads page 1 of that category.
     */
    class NetPhotoTagClickListener extends OnRecyclerViewItemClickListener {

        public NetPhotoTagClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int index = vh.getAdapterPosition();
            if (index < 0) {
                return;
            }

            //清空之前的内容
            mWallpaperMoreListAdapter.clearItems();

            mNetPhotoTagListAdapter.setSelectedIndex(index, true);

            // 设置分页默认值
            mPageNum = 1;
            mCategoryId = mNetPhotoTagListAdapter.getTag(index).photoCategoryId;
            // Loads page 1 explicitly. The response then sets mPageNum from the server's page, and
            // page 1 replaces the adapter's items.
            loadNetPhotoList(mCategoryId, 1);

            //恢复recycleview位置
            mRvWallpaperTagList.setScrollY(0);
        }
    }

    /**
     * Tag click in mode 1; same sequence as NetPhotoTagClickListener, but with wallpaper
     * categories and loadWallpaperList.
     */
    class WallpaperTagClickListener extends OnRecyclerViewItemClickListener {

        public WallpaperTagClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int index = vh.getAdapterPosition();
            if (index < 0) {
                return;
            }

            //清空之前的内容
            mWallpaperMoreListAdapter.clearItems();

            mWallpaperTagListAdapter.setSelectedPosition(index, true);

            // 设置分页默认值
            mPageNum = 1;
            mCategoryId = mWallpaperTagListAdapter.getItem(index).wallpaperCategoryId;
            loadWallpaperList(mCategoryId, 1);

            //恢复recycleview位置
            mRvWallpaperTagList.setScrollY(0);
        }
    }

    /**
     * Handles taps on photos in the grid while the photo adapter is attached. What happens depends
     * on selectMode, and mCurrentTab chooses the data source.
     */
    class PhotoListClickListener extends OnRecyclerViewItemClickListener {

        public PhotoListClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            if (mRvPhotoList.getAdapter() == mAlbumListAdapter) {
                return;
            }

            int index = vh.getAdapterPosition();
            if (index < 0) {
                return;
            }

            // Mode 0 requires a photo listener. Tab 1 sends the local path with width and height
            // 0, and tab 2 sends the gallery item's URL and size. The popup then dismisses,
            // whichever tab is active.
            if (photoSelectListener != null && selectMode == 0) {
                switch (mCurrentTab) {
                    case 1:
                        // 选择本地相册模式
                        AlbumImage albumImage = mPhotoList.get(index);
                        photoSelectListener.onPhotoSelected(albumImage.getPath(), 0, 0, keepRatio);
                        break;
                    case 2:
                        // 选择图库模式
                        GalleryModel.ListBean listBean = mGalleryAdapter.getItem(index);
                        photoSelectListener.onPhotoSelected(listBean.getImgUrl(), listBean.getWidth(), listBean.getHeight(), keepRatio);
                        break;
                }
                dismiss();
            } else if (selectMode == 1) {
                if (backgroundSelectListener != null) {
                    String imageUrl = "";
                    String albumPath = "";

                    switch (mCurrentTab) {
                        case 1:
                            // 选择本地相册模式
                            AlbumImage albumImage = mPhotoList.get(index);
                            albumPath = albumImage.getPath();

                            notifyBackgroundSelected(1,imageUrl,albumPath, 0, "");

                            break;
                        case 2:
                            // 选择图库模式
                            GalleryModel.ListBean listBean = mGalleryAdapter.getItem(index);
                            imageUrl = listBean.getImgUrl();

                            notifyBackgroundSelected(2,imageUrl,albumPath, 0, "");
                            break;
                    }
                }

                // The holder type tells which list was tapped. Only that item is highlighted, and
                // the selections in the other lists are cleared.
                if (vh instanceof SelectPhotoListAdapter.NormalViewHolder) {
                    ((SelectPhotoListAdapter.NormalViewHolder) vh).select();
                    //清除图库选中状态
                    mGalleryAdapter.clearSelection();
                    //清除文艺选中状态
                    mWallpaperMoreListAdapter.clearSelection();
                }
                if (vh instanceof GalleryListAdapter.GalleryViewHolder) {
                    ((GalleryListAdapter.GalleryViewHolder) vh).select();
                    //清除本地相册选中状态
                    mSelectPhotoListAdapter.clearSelection();
                }

                setExpanded(false);

                // A photo background moves the texture selection back to the first entry and the
                // color selection to 0.
                mTextureListAdapter.setSelectedPosition(0);
                mColorListAdapter.setSelectedColor(0);

            } else if (selectMode == 2) {
                if (photoSelectListener != null) {
                    // 选择本地相册模式
                    AlbumImage albumImage = mPhotoList.get(index);
                    photoSelectListener.onPhotoSelected(albumImage.getPath(), 0, 0, keepRatio);
                }
                dismiss();
            }
        }
    }

    /**
     * Handles taps in the three-column wallpaper or network photo list. Mode 0 sends the item as a
     * photo with its size and dismisses. Mode 1 reports it as a type 2 background and keeps the
     * sheet open, collapsed.
     */
    class WallpaperMoreClickListener extends OnRecyclerViewItemClickListener {

        public WallpaperMoreClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (position < 0) {
                return;
            }

            if (photoSelectListener != null && selectMode == 0) {
                // 选择网络照片 图库模式
                GalleryModel.ListBean listBean = mWallpaperMoreListAdapter.getItem(position);
                photoSelectListener.onPhotoSelected(listBean.getImgUrl(), listBean.getWidth(), listBean.getHeight(), keepRatio);
                dismiss();
            } else if (selectMode == 1) {
                if (backgroundSelectListener != null) {
                    GalleryModel.ListBean listBean = mWallpaperMoreListAdapter.getItem(position);
                    String texture = listBean.getImgUrl();
                    // 选择网络照片库模式
                    notifyBackgroundSelected(2,listBean.getImgUrl(),"",0,"");

                }

                // Highlights the tapped holder and clears the local album selection; the gallery
                // selection is left as it is.
                if (vh instanceof WallpaperMoreListAdapter.WallpaperMoreListHolder) {

                    ((WallpaperMoreListAdapter.WallpaperMoreListHolder) vh).select();
                    //清除本地相册选中状态
                    mSelectPhotoListAdapter.clearSelection();
                }

                setExpanded(false);
                mTextureListAdapter.setSelectedPosition(0);
                mColorListAdapter.setSelectedColor(0);

            }
        }
    }

    /**
     * The getters return the last pick recorded by notifyBackgroundSelected, or by
     * TextureClickListener for the texture URL.
     */
    public String getAlbumPath() {
        return mAlbumPath;
    }

    public String getSelectedTextureUrl() {
        return mSelectedTextureUrl;
    }

    public int getSelectedType() {
        return mSelectedType;
    }

    public String getSelectedImageUrl() {
        return mSelectedImageUrl;
    }

    /**
     * Places mBtnPhotoList 105dp (60 + 30 + 15) above the bottom of the current sheet height. For
     * example, a collapsed height of 915 px at density 3 gives a top margin of 915 - 315 = 600 px.
     */
    @Override
    protected void updateLayoutForState(boolean isExpanded) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBtnPhotoList.getLayoutParams();

        if (isExpanded) {
            params.topMargin = expandedHeight - DensityUtil.dp2px(60f) - DensityUtil.dp2px(30f) - DensityUtil.dp2px(15f);
        } else {
            params.topMargin = collapsedHeight - DensityUtil.dp2px(60f) - DensityUtil.dp2px(30f) - DensityUtil.dp2px(15f);
        }
        mBtnPhotoList.setLayoutParams(params);
    }

    /**
     * Each view is checked separately. Confirm re-sends the stored pick with isConfirmed true and
     * dismisses. The two dismiss icons and mIvPhotoConfirm dismiss first and then call the close
     * listener, without sending a pick.
     */
    @Override
    public void onClick(View v) {
        if (v == mIvSearch) {
            if (photoSelectListener != null) {
                photoSelectListener.onSearchRequested(this);
            }
        }
        if (v == mIvConfirm) {
            if (backgroundSelectListener != null) {
                backgroundSelectListener.onBackgroundSelected(true, mSelectedType, mSelectedImageUrl, mAlbumPath, mColorPosition, mSelectedTextureUrl);
            }
            this.dismiss();
        }
        if (v == mIvBgDismiss || mIvDismiss == v|| mIvPhotoConfirm==v) {
            this.dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
        // Swaps the grid to the album list with a linear layout and reloads albums on every press.
        if (v == mBtnPhotoList) {
            mRvPhotoList.setLayoutManager(new LinearLayoutManager(context));
            mRvPhotoList.setAdapter(mAlbumListAdapter);
            loadAlbums();
        }
        if (v == mTabAlbum || v == mTabAlbumSelectPhoto) {
            selectTab(1);
        }
        if (v == mTabGallery || v == mTabGallerySelectPhoto) {
            selectTab(2);
        }
        if (v == mTabColorBackground) {
            selectTab(0);
        }
    }

    /**
     * Runs on every dismissal, whatever the path, because initChildViews registered the popup as
     * PopupWindow's own listener.
     */
    @Override
    public void onDismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
        sInstance = null;
    }

    /**
     * Matches the failed call by reference. A gallery failure shows the error page, nulls the call
     * so that selectTab(2) loads it again, and marks both load-more spinners as failed.
     */
    @Override
    public void onFailure(retrofit2.Call call, Throwable t, Object extra) {
        if (call == mGalleryCall) {
            showError(true);
            mGalleryCall = null;
            mSmartRefreshLayout.finishLoadMore(false);
            mSmartRefreshLayoutWallpaper.finishLoadMore(false);
        }
        // A texture failure stops the spinner, turns off texture load-more and shows a toast with
        // the throwable's message. mTextureCall stays set, so selectTab(0) does not request again.
        if (call == mTextureCall) {
            texturePullRefresh.finishLoadMore();
            texturePullRefresh.setEnableLoadMore(false);
            ToastHelper.showToastTextApp("获取纹理失败 " + t.getMessage());
        }
        // A list failure keeps the call reference and shows the error page.
        if (call == mWallpaperListCall || call == mNetPhotoListCall) {
            mSmartRefreshLayoutWallpaper.finishLoadMore(false);
            showError(true);
        }
        if (call == mWallpaperTagCall) {
            mWallpaperTagCall = null;
            showError(true);
        }
        if (call == mNetPhotoTagCall) {
            mNetPhotoTagCall = null;
            showError(true);
        }
    }

    /**
     * Matches the finished call by reference. Several of the blocks below start further requests;
     * the tag responses, for example, load the first list page.
     */
    @Override
    public void onResponse(retrofit2.Call call, retrofit2.Response response, Object data, Object extra) {
        // For the gallery, null data or a page info with total 0 shows a toast and the empty page.
        // Page 1 replaces the items and later pages append.
        if (call == mGalleryCall) {
            if (data != null) {
                GalleryModel galleryModel = (GalleryModel) data;
                GalleryModel.PageInfoBean pageInfo = galleryModel.getPageInfo();
                if (pageInfo == null || pageInfo.getTotal() == 0) {
                    ToastHelper.showToastTextApp("图库没有内容");
                    showError(false);
                    return;
                }

                if (pageInfo.getPageNum() == 1) {
                    mGalleryAdapter.setItems(galleryModel.getList());
                } else {
                    mGalleryAdapter.addItems(galleryModel.getList());
                }

                // 判断是否还有更多
                boolean hasMore = pageInfo.getTotal() > pageInfo.getPageNum() * pageInfo.getPageSize();
                mSmartRefreshLayout.setEnableLoadMore(hasMore);

                showContent();
            } else {
                ToastHelper.showToastTextApp("图库没有内容");
                showError(false);
            }

            // Ends the spinner when data was null or the page had content.
            mSmartRefreshLayout.finishLoadMore();
        }
        if (call == mTextureCall) {
            texturePullRefresh.finishLoadMore();
            if (data != null) {
                // Page info is read from response.body() rather than from data.
                BaseListResponse baseListResponse = (BaseListResponse) response.body();

                BaseListResponse.PageInfoBean pageInfoBean =
                        baseListResponse.getResultList().getPageInfo();
                // On the first page an entry flagged isNone, with a fixed background color, is put
                // ahead of the server items. Position 0 then always holds it, and server items
                // shift by one.
                if (pageInfoBean.getPageNum() == 1) {
                    List list = baseListResponse.getResultList().getList();
                    TextureModel model = new TextureModel();
                    model.isNone = true;
                    model.setBgColor("#404040");
                    list.add(0, model);
                    mTextureListAdapter.setItems(list);
                } else {
                    mTextureListAdapter.addItems(baseListResponse.getResultList().getList());
                }

                //判断是否还有更多
                boolean hasMore = pageInfoBean.getPageNum()
                        * pageInfoBean.getPageSize() < pageInfoBean.getTotal();
                texturePullRefresh.setEnableLoadMore(hasMore);

            } else {
                ToastHelper.showToastTextApp("暂没有纹理");
            }
        }
        // An empty tag list shows the empty page and loads no wallpapers. Otherwise the first
        // tag's category is the default and paging restarts at 1.
        if (call == mWallpaperTagCall) {
            BaseListResponse baseListResponse = (BaseListResponse) response.body();
            List<EditWallpaperTag> list = baseListResponse.getResultList().getList();
            if (list.isEmpty()) {
                showError(false);
                return;
            }
            mCategoryId = list.get(0).wallpaperCategoryId;
            setWallpaperTags(list);
            mPageNum = 1;

            // A pending category replaces the default, selects its tag, scrolls the tag list to it
            // and is reset to 0.
            if (mCategoryIdToScroll != 0) {
                mCategoryId = mCategoryIdToScroll;
                int index = mWallpaperTagListAdapter.selectByCategoryId(mCategoryId);
                mCategoryIdToScroll = 0L;
                mRvWallpaperTagList.scrollToPosition(index);
            }
            //加载
            loadWallpaperList(mCategoryId, mPageNum);
        }
        // A missing result list or page info clears the items and shows the empty page.
        if (call == mWallpaperListCall) {
            BaseListResponse baseListResponse = (BaseListResponse) response.body();
            if (baseListResponse.getResultList() == null || baseListResponse.getResultList().getPageInfo() == null) {
                // 请求发生错误，或者文艺中心没有内容
                mWallpaperMoreListAdapter.clearItems();
                showError(false);
                return;
            }

            showContent();

            List<GalleryModel.ListBean> list = baseListResponse.getResultList().getList();
            BaseListResponse.PageInfoBean page = baseListResponse.getResultList().getPageInfo();
            int currNum = page.getPageNum();
            int total = page.getTotal();
            int pageSize = page.getPageSize();
            // Syncs the local page to the server's, so load-more continues from the page actually
            // returned.
            mPageNum = currNum;

            // Tags every item with the category it was loaded for, through setPhotoId.
            for (GalleryModel.ListBean listBean : list) {
                listBean.setPhotoId(mCategoryId);
            }

            if (mPageNum == 1) {
                mWallpaperMoreListAdapter.setItems(list);
            } else {
                mWallpaperMoreListAdapter.addItems(list);
            }

            mSmartRefreshLayoutWallpaper.finishLoadMore();

            //判断是否还有更多
            boolean hasMore = currNum * pageSize < total;
            mSmartRefreshLayoutWallpaper.setEnableLoadMore(hasMore);
        }

        // Same flow as the wallpaper tags, for mode 0: default category, optional pending
        // category, then page 1 of the network photo list.
        if (call == mNetPhotoTagCall) {
            BaseListResponse baseListResponse = (BaseListResponse) response.body();
            List<NetPhotoTag> tags = baseListResponse.getResultList().getList();
            if (tags.isEmpty()) {
                showError(false);
                return;
            }
            mCategoryId = tags.get(0).photoCategoryId;
            setNetPhotoTags(tags);
            mPageNum = 1;

            if (mCategoryIdToScroll != 0) {
                mCategoryId = mCategoryIdToScroll;
                int index = mNetPhotoTagListAdapter.findPositionByCategoryId(mCategoryId);
                mCategoryIdToScroll = 0L;
                mRvWallpaperTagList.scrollToPosition(index);
            }
            loadNetPhotoList(mCategoryId, mPageNum);
        }

        // Handled like the wallpaper list: it syncs the page, tags the items with the category,
        // and sets or appends them by page number.
        if (call == mNetPhotoListCall) {
            BaseListResponse baseListResponse = (BaseListResponse) response.body();
            if (baseListResponse.getResultList() == null || baseListResponse.getResultList().getPageInfo() == null) {
                mWallpaperMoreListAdapter.clearItems();
                showError(false);
                return;
            }

            showContent();

            List<GalleryModel.ListBean> list = baseListResponse.getResultList().getList();
            BaseListResponse.PageInfoBean page = baseListResponse.getResultList().getPageInfo();
            int currNum = page.getPageNum();
            int total = page.getTotal();
            int pageSize = page.getPageSize();

            mPageNum = currNum;

            for (GalleryModel.ListBean listBean : list) {
                listBean.setPhotoId(mCategoryId);
            }

            if (mPageNum == 1) {
                mWallpaperMoreListAdapter.setItems(list);
            } else {
                mWallpaperMoreListAdapter.addItems(list);
            }

            mSmartRefreshLayoutWallpaper.finishLoadMore();

            //判断是否还有更多
            boolean hasMore = currNum * pageSize < total;
            mSmartRefreshLayoutWallpaper.setEnableLoadMore(hasMore);
        }
    }

    // 以当前的tab索引为基础这里隐藏显示对应的控件
    // 0 底色  1 本地图片 2 图库
    public void selectTab(int tab) {

        // Both tab bars, the background header and the select-photo top bar, get the same selected
        // state, so they stay in agreement whichever one is visible.
        mCurrentTab = tab;
        mTabColorBackground.setSelected(tab == 0 ? true : false);
        mTabAlbum.setSelected(tab == 1 ? true : false);
        mTabAlbumSelectPhoto.setSelected(tab == 1 ? true : false);
        mTabGallery.setSelected(tab == 2 ? true : false);
        mTabGallerySelectPhoto.setSelected(tab == 2 ? true : false);

        switch (tab) {
            case 0:
                // showContent hides the empty page; the grid is then hidden again for the color
                // tab.
                showContent();
                //隐藏 本地照片利用和图库相关的内容
                mBtnPhotoList.setVisibility(View.GONE);
                mRvPhotoList.setVisibility(View.GONE);

                mFrameColorList.setVisibility(View.VISIBLE);
                // Mode 3 keeps the texture row hidden even on this tab.
                mFrameTexture.setVisibility(selectMode == 3 ? View.GONE : View.VISIBLE);

                mFramePhotoList.setVisibility(View.GONE);
                mFrameWallpaperList.setVisibility(View.GONE);

                // mTextureCall is never reset after the first load, so this setup runs only on the
                // first visit: it attaches the 8-column palette and the horizontal texture row,
                // sizes the texture frame to the item height plus 4dp, and fetches the first
                // texture page.
                if (mTextureCall == null) {
                    GridLayoutManager colorLayoutManager = new GridLayoutManager(context, 8, GridLayoutManager.VERTICAL, false);
                    mRvColorList.setLayoutManager(colorLayoutManager);
                    mRvColorList.setAdapter(mColorListAdapter);

                    LinearLayoutManager textureLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mRvTexture.setLayoutManager(textureLayoutManager);
                    mRvTexture.setAdapter(mTextureListAdapter);

                    ViewGroup.LayoutParams frameTextureLp = mFrameTexture.getLayoutParams();
                    frameTextureLp.height = mTextureListAdapter.getItemHeight() + DensityUtil.dp2px(4);
                    mFrameTexture.setLayoutParams(frameTextureLp);

                    loadTextures();

                }
                // Runs on every visit, so the palette reflects mColorPosition and the photo
                // highlights are cleared.
                refreshColorsDeferred();
                break;
            // The grid always gets the photo adapter back, even if the album list was showing.
            // Albums are loaded only while mAlbumList is still null.
            case 1:
                showContent();
                //显示 本地照片相关的内容
                mFrameColorList.setVisibility(View.GONE);
                mFrameTexture.setVisibility(View.GONE);
                mFramePhotoList.setVisibility(View.VISIBLE);
                mBtnPhotoList.setVisibility(View.VISIBLE);
                mIvSearch.setVisibility(View.GONE);
                mRvPhotoList.setVisibility(View.VISIBLE);
                mFrameWallpaperList.setVisibility(View.GONE);

                mRvPhotoList.setAdapter(mSelectPhotoListAdapter);
                mSmartRefreshLayout.setEnableRefresh(false);
                mSmartRefreshLayout.setEnableLoadMore(false);

                if (mAlbumList == null) {
                    loadAlbums();
                }
                break;
            // The gallery loads unless a call is already held. Mode 1 also loads wallpaper tags
            // and mode 0 network photo tags, while modes 2 and 3 load no tags.
            case 2:
                //隐藏 本地照片
                //显示图库相关的内容
                mFrameColorList.setVisibility(View.GONE);
                mFrameTexture.setVisibility(View.GONE);
                mFramePhotoList.setVisibility(View.GONE);
                mBtnPhotoList.setVisibility(View.GONE);
                mIvSearch.setVisibility(View.VISIBLE);

                mRvPhotoList.setVisibility(View.GONE);
                mFrameWallpaperList.setVisibility(View.VISIBLE);

                mSmartRefreshLayoutWallpaper.setEnableRefresh(false);
                mSmartRefreshLayoutWallpaper.setEnableLoadMore(true);
                if (mGalleryCall == null) {
                    loadGallery();
                }
                if (mWallpaperTagCall == null && selectMode == 1) {
                    loadWallpaperTags();
                }
                if (mNetPhotoTagCall == null && selectMode == 0) {
                    loadNetPhotoTags();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called from onClick after the close or photo-confirm buttons dismiss the popup, not on other
     * dismissals.
     */
    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Only stores the listener; super is not called here, because initChildViews already
     * registered the popup itself with PopupWindow.
     */
    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener mDismissListener) {
        this.mDismissListener = mDismissListener;
    }

    /**
     * notifyBackgroundSelected records and reports picks only while this listener is set.
     */
    public void setOnSelectBackgroundListener(OnBackgroundSelectListener listener) {
        backgroundSelectListener = listener;
    }

    public void setOnSelectPhotoListener(OnPhotoSelectListener listener) {
        photoSelectListener = listener;
    }

    /**
     * Stores the value for the palette, refreshes it later if the palette is visible, and
     * collapses the sheet.
     */
    public void setColorPosition(int colorPosition) {
        mColorPosition = colorPosition;
        //如果底色选项卡可见才做更新色卡ui
        if (mRvColorList.getVisibility() == View.VISIBLE) {
            refreshColorsDeferred();
        }

        setExpanded(false);
    }

    /**
     * On the gallery tab, gives the tag list and the wallpaper list a bottom margin of
     * expandedHeight - collapsedHeight while the sheet can scroll up and the list has reached its
     * end. scrollDownOffset records scrollOffset at that point, and the margin is kept while
     * scrollOffset stays within 20 px of it. For example, if 300 is recorded, 315 keeps the
     * margin, while 330 clears it and resets the offset.
     */
    @Override
    protected void adjustForScroll(boolean canScrollUp) {
        super.adjustForScroll(canScrollUp);
        //文艺中心列表单独处理
        if (mCurrentTab == 2) {
            // 如果有tag recyclerView
            if (mRvWallpaperTagList != null) {
                boolean canScroll = mRvWallpaperTagList.canScrollVertically(1);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRvWallpaperTagList.getLayoutParams();
                // Both lists share scrollDownOffset. The tag list block runs first, so if it
                // records the offset here, the wallpaper list block sees it as non-zero and takes
                // the 20 px branch instead. Reordering these blocks changes which branch each list
                // takes.
                if (canScrollUp && !canScroll && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset;
                    lp.bottomMargin = expandedHeight - collapsedHeight;
                } else if (Math.abs(scrollOffset - scrollDownOffset) < 20 && canScrollUp) {
                    lp.bottomMargin = expandedHeight - collapsedHeight;
                } else {
                    lp.bottomMargin = 0;
                    scrollDownOffset = 0;
                }

                // Forces MATCH_PARENT, which replaces the fixed tag list height that
                // resetToCollapsed sets.
                if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                mRvWallpaperTagList.setLayoutParams(lp);
            }
            //文艺中心列表单独处理
            if (mRvWallpaperList != null) {
                boolean canScroll = mRvWallpaperList.canScrollVertically(1);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRvWallpaperList.getLayoutParams();
                if (canScrollUp && !canScroll && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset;
                    lp.bottomMargin = expandedHeight - collapsedHeight;
                } else if (Math.abs(scrollOffset - scrollDownOffset) < 20 && canScrollUp) {
                    lp.bottomMargin = expandedHeight - collapsedHeight;
                } else {
                    lp.bottomMargin = 0;
                    scrollDownOffset = 0;
                }

                if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                mRvWallpaperList.setLayoutParams(lp);
            }
        }
    }

    /**
     * On the gallery tab, gives the tag list a fixed height of collapsedHeight minus 60dp, removes
     * its margin and resets the recorded offset. The wallpaper list is left as it is.
     */
    @Override
    protected void resetToCollapsed() {
        super.resetToCollapsed();
        //文艺中心列表单独处理
        if (mCurrentTab == 2) {
            if (mRvWallpaperTagList != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRvWallpaperTagList.getLayoutParams();
                lp.height = collapsedHeight - DensityUtil.dp2px(60);
                lp.bottomMargin = 0;
                mRvWallpaperTagList.setLayoutParams(lp);
                scrollDownOffset = 0;
            }
        }
    }

    /**
     * Shows the window first, then sets selectMode before applyMode, because selectTab reads it to
     * decide texture visibility and which tags to load.
     */
    public void showAt(View contextView, int mode) {
        showAtLocation(contextView, Gravity.BOTTOM, 0, 0);
        selectMode = mode;
        applyMode(mode);
    }

    /**
     * The sheet can always be dragged, whatever the mode or tab.
     */
    @Override
    protected boolean isDraggable() {
        return true;
    }

    /**
     * Inflates against the base sheet's container without attaching to it.
     */
    @Override
    protected View createContentView() {
        return LayoutInflater.from(context)
                .inflate(R.layout.popup_select_photo, container, false);
    }

    //底图、纹理选择监听
    public interface OnBackgroundSelectListener {
        /**
         * @param type 类型 0 底色 1 本地相册 2 图库 3 纹理
         * @param imageUrl 图库提供的url
         * @param colorPosition 色板对应的索引
         * @param textureUrl 纹理地址
         */
        void onBackgroundSelected(boolean isConfirmed, int type, String imageUrl, String albumPath, int colorPosition, String textureUrl);
    }

    //图片选择监听
    public interface OnPhotoSelectListener {
        /**
         * Local album photos are sent with width and height 0, and gallery and network items with
         * their reported size.
         */
        void onPhotoSelected(String path, int width, int height, boolean keepRatio);

        /**
         * Called from the search icon, with this popup passed along.
         */
        void onSearchRequested(BackgroundPopup popup);
    }

    public interface OnCloseListener {
        /**
         * Called by onClick after the popup has been dismissed by a close button.
         */
        void onClose();
    }
}
