/*
 * Shows a draggable bottom-sheet picker with two pager pages: photos from the device albums, and a
 * network gallery browsed by category tag or by keyword search. Page 0 reads albums through
 * AlbumLoader and reports a tapped photo path to selectedGalleryListener. Page 1 first fetches the
 * tag list, then pages of photos for the chosen category or search term, and reports a tapped
 * item's URL and size to gallerySelectListener before dismissing. Network replies all arrive in
 * onResponse and onFailure and are routed by comparing the call with the latest stored request of
 * each kind. A companion singleton keeps one popup at a time through show and dismissCurrent.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.AlbumListAdapter
import com.elrebex.base.adapter.NetPhotoTagListAdapter
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.SelectPhotoListAdapter
import com.elrebex.base.adapter.WallpaperMoreListAdapter
import com.elrebex.base.adapter.WallpaperSearchListAdapter
import com.elrebex.base.albumloader.Album
import com.elrebex.base.albumloader.AlbumImage
import com.elrebex.base.albumloader.AlbumLoader
import com.elrebex.base.api.ApiManager
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.db.PhotoSearchHistoryModel
import com.elrebex.base.listener.ActivityListenerHelper
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.NetPhotoTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.GalleryModel
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.ui.widget.NoScrollViewPager
import com.elrebex.base.util.DensityUtil
import com.elrebex.base.util.KeyboardUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import retrofit2.Call
import retrofit2.Response
import kotlin.math.abs
import org.litepal.LitePal

/**
 * Acts as its own click, editor, load-more, page-change, request and activity listener, so every
 * callback shares the mode, paging and category fields below. Pages are built lazily by
 * PagerAdapter through createPage, while both page views exist from construction.
 */
class GalleryPopupWindow(context: Context) :
    BottomSheetPopup(context),
    View.OnClickListener,
    RequestHelper.RequestCallback,
    TextView.OnEditorActionListener, ActivityListenerHelper.ActivityListener, com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, ViewPager.OnPageChangeListener{
    /**
     * Last submitted search term; a retry or load-more in search mode reuses it.
     */
    private var searchKeyword = ""
    /**
     * Current page number shared by category browsing and search; load-more increments it, and
     * each successful reply overwrites it with the server's pageInfo.pageNum.
     */
    private var pageNum = 1

    interface OnGallerySelectListener {
        fun onGallerySelected(url: String, w: Int, h: Int, isFinish: Boolean)
    }

    interface OnCloseClickListener {
        fun onClose()
    }

    /**
     * Both page views are created when the popup is constructed: index 0 is the album/photo list,
     * index 1 the gallery layout holding tags, results, search bar and history. createPage wraps
     * each in a new FrameLayout, which is why resetToCollapsed and adjustForScroll can cast
     * views[0].layoutParams to FrameLayout.LayoutParams.
     */
    private val views: Array<View> = arrayOf<View>(
        SwipePopupRecyclerView(context),
        LayoutInflater.from(context).inflate(R.layout.popup_photo_gallery, null, false)) // viewPage保存的page

    /**
     * Images of the currently selected album; OnGalleryItemClickListener indexes it by adapter
     * position.
     */
    private var mediaList: List<AlbumImage>? = null
    /**
     * Albums from the last load; OnAlbumSelectListener bounds-checks taps against its size.
     */
    private var albumList: List<Album>? = null
    /**
     * Attached to views[0] only while the album list is showing; the two page-0 item listeners
     * compare the attached adapter with this one to decide which of them handles a tap.
     */
    private val albumAdapter: AlbumListAdapter = AlbumListAdapter()
    private var selectPhotoAdapter: SelectPhotoListAdapter? = null

    private var tagAdapter: NetPhotoTagListAdapter? = null
    private var moreListAdapter: WallpaperMoreListAdapter? = null
    private var searchListAdapter: WallpaperSearchListAdapter? = null
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    /**
     * Set to the first tag's id once tags arrive, unless pendingCategoryId overrides it, and
     * changed by tag taps.
     */
    private var categoryId: Long = 0 // 当前图库分类
    /**
     * True while the server reports more results; the scroll listener in createPage only triggers
     * a load when it is set and clears it before loading, so one page is requested at a time until
     * the next reply sets it again.
     */
    private var hasMore = false


    /**
     * Category to open once tags load; 0 means none, and the tag reply resets it to 0 after use.
     * show sets it right after the popup is shown.
     */
    private var pendingCategoryId: Long = 0
    /**
     * MODE_LIST browses a category, MODE_SEARCH shows keyword results; it decides which adapter
     * rvGalleryList shows and which request onLoadMore and retry repeat.
     */
    private var mode = MODE_LIST
    private var singleSelect: Boolean = false // 是否单选图库
    /**
     * When false, the next dismiss skips dismissListener; the internal dismiss handler sets it
     * back to true, so it only affects one dismiss.
     */
    private var notifyDismiss = true


    /**
     * Caller's dismiss listener, stored by the setOnDismissListener override and invoked from the
     * wrapper installed in initChildViews.
     */
    private var dismissListener: PopupWindow.OnDismissListener? = null
    /**
     * Receives network gallery picks with URL, width and height.
     */
    private var gallerySelectListener: OnGallerySelectListener? = null
    /**
     * Receives device photo picks, with width and height passed as 0.
     */
    private var selectedGalleryListener: OnGallerySelectListener? = null
    private var closeListener: OnCloseClickListener? = null
    /**
     * Disabled while the popup shows (when an anchor is given) and re-enabled in the dismiss
     * handler.
     */
    private var titleBar: EditTitleBar? = null


    /**
     * Returns the lists that can scroll inside the sheet: the photo list on page 0 and the tag and
     * result lists on page 1.
     */
    override fun getScrollableViews(): MutableList<RecyclerView> {
        val views: MutableList<RecyclerView> = ArrayList()
        // may be called before the page views are set up
        if (this.views == null) {
            return views
        }
        views.add(this.views[0] as RecyclerView)
        views.add(this.views[1].findViewById(R.id.rvGalleryTagList))
        views.add(this.views[1].findViewById(R.id.rvGalleryList))
        return views
    }

    override fun isDraggable(): Boolean{
        return true;
    }

    /**
     * Only the gallery page asks the base class to adjust on scroll; the album page returns false.
     */
    override fun shouldAdjustOnScroll(): Boolean {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        return viewPager.currentItem != 0
    }

    /**
     * Shrinks the active page's list to the collapsed height minus the bottom offset; on page 1
     * only the tag list is resized and its bottom margin cleared. adjustForScroll later sets these
     * heights back to MATCH_PARENT.
     */
    override fun resetToCollapsed() {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        if (viewPager.currentItem == 0) {
            val view: View = views[0]
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.height = collapsedHeight - getBottomOffset()
            view.layoutParams = params
        } else {
            val view = views[1]

            val rv = view.findViewById<RecyclerView>(R.id.rvGalleryTagList)
            val params = rv.layoutParams as ViewGroup.MarginLayoutParams
            params.height = collapsedHeight - getBottomOffset()
            params.bottomMargin = 0
            rv.layoutParams = params
        }
        // Clears the recorded offset so the next adjustForScroll with hideNav starts a fresh
        // comparison.
        scrollDownOffset = 0
    }

    /**
     * Called by SmartRefreshLayout and by the scroll listener in createPage; it requests the page
     * after pageNum for whichever mode is active.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mode == MODE_LIST) {
            pageNum++
            loadGalleryPhotos(categoryId, pageNum)
        } else {
            pageNum++
            searchPhotos(searchKeyword, pageNum)
        }
    }

    override fun updateLayoutForState(expanded: Boolean) {
        super.updateLayoutForState(expanded)
        val textViewTopMargin = contentView.findViewById<TextView>(R.id.btnPhotoList).layoutParams as FrameLayout.LayoutParams
        if (expanded) {
            // Places btnPhotoList 105dp (60 + 30 + 15) above the sheet's bottom edge; for example
            // an expandedHeight of 1000 px on a 2x-density screen gives 1000 - 210 = 790 px.
            textViewTopMargin.topMargin = expandedHeight - DensityUtil.dp2px(60f) - DensityUtil.dp2px(30f) - DensityUtil.dp2px( 15f)
        } else {
            textViewTopMargin.topMargin = collapsedHeight - DensityUtil.dp2px(60f) - DensityUtil.dp2px(30f) - DensityUtil.dp2px( 15f)
        }
        contentView.findViewById<TextView>(R.id.btnPhotoList).layoutParams = textViewTopMargin
    }

    override fun getMinHeight(): Int {
        // Collapsed sheet height of 305dp.
        return DensityUtil.dp2px(305f)
    }

    override fun getMaxHeight(): Int {
        // Expanded height is the screen height less the status bar, the edit title bar dimension
        // and the navigation bar.
        return DensityUtil.getScreenHeight(BaseApplication.getInstance()) - DensityUtil.getStatusBarHeight(BaseApplication.getInstance()) - BaseApplication.getInstance().getResources().getDimensionPixelOffset( R.dimen.edit_title_bar_height) - DensityUtil.getNavigationBarHeight(
            BaseApplication.getInstance()
        )
    }

    override fun createContentView(): View? {
        return LayoutInflater.from(context).inflate(com.elrebex.base.R.layout.popup_photo_album, null)
    }

    override fun getScrollView(): View {
        return contentView.findViewById(R.id.viewPager)
    }

    /**
     * Wires the pager, tabs and buttons once the content view exists; the popup itself is the
     * touch listener on the title bar, tabs and lists, so the base class's touch handling receives
     * their events.
     */
    override fun initChildViews() {
        setBackgroundDrawable(BitmapDrawable())
        // Focusable so the search EditText inside the popup can take keyboard input.
        isFocusable = true

        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        // Tabs take their titles from PagerAdapter.getPageTitle.
        contentView.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(contentView.findViewById<NoScrollViewPager>(R.id.viewPager))

        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivGallerySearch).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.btnPhotoList).setOnClickListener(this)
        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.view?.setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.view?.setOnTouchListener(this)


        selectPhotoAdapter = SelectPhotoListAdapter()

        // The context must be an Activity; this registration delivers onKeyboardShow and
        // onKeyboardHide.
        ActivityListenerHelper.register(context as Activity, this)
        // Wraps the base dismiss listener: the caller's listener fires only when notifyDismiss is
        // set, then the flag and the title bar buttons are restored for the next show.
        super.setOnDismissListener {
            if (notifyDismiss) {
                if (dismissListener != null) {
                    dismissListener!!.onDismiss()
                }
            }
            notifyDismiss = true
            titleBar?.setLeftEnable(true)
            titleBar?.setTvRightEnable(true)



        }
    }

    /**
     * Sets the isFinish flag passed with every selection to both pick listeners.
     */
    fun setSingleSelect(singleSelect: Boolean) {
        this.singleSelect = singleSelect
    }

    fun showPage(position: Int) {
        // Posted with the same delay as the reset in showAt, so the item is set after the pager
        // has its adapter and layout and after that reset.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
        }, 50)
    }

    /**
     * Shows the sheet at the bottom of the anchor's window and resets the pager to page 0 after 50
     * ms; the search icon starts hidden because page 0 is the album page.
     */
    fun showAt(anchor: View?, titleBar: EditTitleBar?) {
        // Title bar buttons are disabled only when an anchor is given; the dismiss handler
        // re-enables them.
        if (anchor != null) {
            this.titleBar = titleBar
            titleBar?.setLeftEnable(false);
            titleBar?.setTvRightEnable(false);
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.GONE

        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 0
        }, 50)
    }

    /**
     * Checks the clicked view against each known control in turn, comparing by identity with a
     * freshly looked-up view.
     */
    override fun onClick(v: View) {
        // Leaves search results for category browsing and reloads page 1 of the current category.
        if (v == contentView.findViewById<ImageView>(R.id.ivClassification)) {
            mode = MODE_LIST
            updateModeView()
            loadGalleryPhotos(categoryId, 1)
        }

        // Returns to category browsing without a new request; updateModeView swaps back to
        // moreListAdapter, which still holds the last category items.
        if (v == contentView.findViewById<TextView>(R.id.tvCancel)) {
            mode = MODE_LIST
            KeyboardUtils.hideSoftInput(v)
            updateModeView()
        }

        // closeListener fires only for this button, not for other ways the popup is dismissed.
        if(v == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
            closeListener?.onClose();
        }

        // Opens search: the search bar replaces the title bar, the pager jumps to the gallery
        // page, the sheet expands and the stored history and keyboard appear. The search itself
        // runs only when the IME search action fires.
        if (v == contentView.findViewById<ImageView>(R.id.ivGallerySearch)) {
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE

            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1

            setExpanded(true)
            loadSearchHistory()
            KeyboardUtils.showKeyboard(contentView.findViewById<EditText>(R.id.etSearch))

        }

        // Switches page 0 from the photo grid to a one-column album list and reloads albums;
        // OnAlbumSelectListener switches it back when an album is tapped.
        if (v == contentView.findViewById<TextView>(R.id.btnPhotoList)) {
            val rvPhotoAlbum = views[0] as RecyclerView
            rvPhotoAlbum.layoutManager = LinearLayoutManager(context)
            rvPhotoAlbum.adapter = albumAdapter

            loadAlbums()
        }
    }

    /**
     * Only the IME search action is consumed; updateModeView reads the typed text, stores it in
     * history and requests page 1.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            mode = MODE_SEARCH
            updateModeView()
            return true;
        }
        return false;
    }

    /**
     * Routes each reply by comparing the call with the latest stored request of that kind; a reply
     * to an older request of the same kind matches none of them and is dropped.
     */
    override fun onResponse(call: Call<Any>, res: Response<Any>, response: Any, requestTag: Any?) {
        if (call == tagCall) {
            val tagResponse = res.body() as BaseListResponse<NetPhotoTag>
            val tagList: MutableList<NetPhotoTag> = tagResponse.resultList.list
            // An empty tag list shows the empty state, not the error state, and loads no photos.
            if (tagList.isEmpty()) {
                showError(false)
                return
            }
            // The first tag becomes the default category.
            categoryId = tagList[0].photoCategoryId
            setTags(tagList)
            pageNum = 1

            // A category requested through show replaces the default one and the tag list scrolls
            // to its row; the pending id is cleared so a later tag reload uses the first tag
            // again.
            if (pendingCategoryId != 0L) {
                categoryId = pendingCategoryId
                val position = tagAdapter!!.findPositionByCategoryId(categoryId)

                pendingCategoryId = 0
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).scrollToPosition(position)
            }
            loadGalleryPhotos(categoryId, pageNum)
        }

        if (call == galleryCall) {
            val galleryListResponse = res.body() as BaseListResponse<GalleryModel.ListBean>
            // A reply without resultList or pageInfo clears the results and shows the empty state.
            if (galleryListResponse.resultList != null && galleryListResponse.resultList.pageInfo != null) {
                showContent()
                val galleryList: MutableList<GalleryModel.ListBean?> = galleryListResponse.resultList.list
                val pageInfo = galleryListResponse.resultList.pageInfo
                // The server's page number replaces the local one, which onLoadMore incremented
                // before the request.
                pageNum = pageInfo.pageNum
                val total = pageInfo.total
                val pageSize = pageInfo.pageSize


                // Page 1 replaces the items, later pages append them.
                if (pageNum == 1) {
                    moreListAdapter?.setItems(galleryList)
                } else {
                    moreListAdapter?.addItems(galleryList)
                }
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()

                // More pages remain while the rows delivered so far are fewer than total: page 2
                // of size 40 with total 100 gives 80 < 100, so load-more stays on; page 3 gives
                // 120, which turns it off.
                hasMore = pageNum * pageSize < total


                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(pageNum * pageSize < total)

            } else {
                moreListAdapter?.clearItems()
                showError(false)
            }
        }

        if (call == searchCall) {
            // Search replies are read from the parsed response argument rather than from
            // res.body().
            val result = response as GalleryModel
            if (result.list != null && result.pageInfo != null) {
                showContent()
                val galleryList = result.list
                val pageInfo = result.pageInfo
                pageNum = result.pageInfo.pageNum.toInt()
                val total: Int = pageInfo.total
                val pageSize: Int = pageInfo.pageSize


                if (pageNum == 1) {
                    searchListAdapter?.setData(galleryList)
                } else {
                    searchListAdapter?.addData(galleryList)
                }
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()

                // Same rule as the gallery branch; with page size 80, page 1 of a total of 80
                // gives 80 < 80, false, so no further page loads.
                hasMore = pageNum * pageSize < total
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(pageNum * pageSize < total)
            } else {
                // Clears search results and shows the empty state.
                searchListAdapter?.setData(ArrayList())
                showError(false)
            }
        }
    }


    /**
     * A failure of any of the three requests shows the error state, whose retry button picks what
     * to reload as described on showError.
     */
    override fun onFailure(call: Call<Any>, error: Throwable, requestTag: Any?) {
        if (call == galleryCall || call == searchCall) {
            showError(true)
        }
        if (call == tagCall) {
            showError(true)
        }
    }

    fun setOnCloseClickListener(closeListener: OnCloseClickListener) {
        this.closeListener = closeListener
    }

    /**
     * Stores the caller's listener instead of passing it to the base class, so the wrapper set in
     * initChildViews stays installed.
     */
    override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener?) {
        dismissListener = onDismissListener
    }

    fun setOnGallerySelectListener(onGallerySelectListener: OnGallerySelectListener) {
        gallerySelectListener = onGallerySelectListener
    }

    fun setOnSelectedGalleryListener(onSelectedGalleryListener: OnGallerySelectListener) {
        selectedGalleryListener = onSelectedGalleryListener
    }

    private fun loadTags() {
        // The stored call is what lets onResponse recognise this reply.
        tagCall = ApiManager.getInstance().getApiService().getPhotoCategories(0, 100)
        RequestHelper.enqueue(tagCall, this)
    }

    /**
     * Builds a new tag adapter each time tags load and attaches it with an item-tap listener; a
     * tap reloads that category from page 1.
     */
    private fun setTags(tagList: MutableList<NetPhotoTag>) {
        tagAdapter = NetPhotoTagListAdapter(tagList)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).adapter = tagAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).addOnItemTouchListener(OnGelleryMoreTagItemClickListener(contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).setOnTouchListener(this)
    }

    /**
     * Hides the empty page and shows the result list; each successful photo reply calls it.
     */
    private fun showContent(){
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

    /**
     * In search mode retry repeats the search at the current pageNum. Otherwise it reloads the tags
     * when none have loaded, or else the current category at the current pageNum.
     */
    private fun showError(isError: Boolean) {
        // isError false gives the empty state for missing data, true the error state for a failed
        // request; the retry handler is reinstalled on every call.
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mode == MODE_SEARCH) {
                    searchPhotos(searchKeyword, pageNum)
                } else if (tagAdapter == null || tagAdapter!!.itemCount == 0) {
                    // 重新加载标签
                    loadTags()
                } else {
                    // 重新加载当前标签对应的内容
                    loadGalleryPhotos(categoryId, pageNum)
                }

            }

        })
    }

    /**
     * Builds pager page position from the prebuilt views and wraps it in a new FrameLayout; the
     * pager calls it from instantiateItem for each of the two pages.
     */
    private fun createPage(position: Int): View {
        registerScrollListener()
        if (position == 0) {
            val rvPhotoAlbum = views[position] as RecyclerView
            // Page 0 starts as a four-column photo grid.
            rvPhotoAlbum.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            // Both tap listeners stay on this list; each checks which adapter is attached, so only
            // the photo listener acts on the grid and only the album listener acts on the album
            // list.
            rvPhotoAlbum.addOnItemTouchListener(OnGalleryItemClickListener(rvPhotoAlbum))
            rvPhotoAlbum.addOnItemTouchListener(OnAlbumSelectListener(rvPhotoAlbum))
            rvPhotoAlbum.setPadding(DensityUtil.dp2px(8f), DensityUtil.dp2px(8f), 0, 0)
            rvPhotoAlbum.addItemDecoration(
                RecyclerViewItemDecoration(
                    0,
                    0,
                    DensityUtil.dp2px( 8f),
                    DensityUtil.dp2px( 8f)
                )
            )
            rvPhotoAlbum.adapter = selectPhotoAdapter
            rvPhotoAlbum.setOnTouchListener(this)
            if (position == 0) {
                loadAlbums()
            }
            val layout: FrameLayout = FrameLayout(context)
            layout.addView(rvPhotoAlbum)
            return layout
        } else {
            val recyclerLayout = views[position]

            // Both result adapters are created with the page; updateModeView chooses which one is
            // shown.
            moreListAdapter = WallpaperMoreListAdapter()
            searchListAdapter = WallpaperSearchListAdapter()
            // Three-column grid shared by category and search results.
            val gridLayoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)

            recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutManager = gridLayoutManager
            recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = moreListAdapter
            recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addOnItemTouchListener(
                OnMoreGalleryItemClickListener(recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList))
            )
            // Loads the next page early: it needs at least 18 attached children, the child at
            // index childCount - 18 to have its top above the list's bottom edge, and the last
            // item to be visible. With 24 attached children that is child 6. Clearing hasMore and
            // disabling load-more before calling onLoadMore stops further scrolling from firing
            // requests until a reply arrives.
            recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val itemCount: Int = gridLayoutManager.itemCount
                    val lastVisibleItem: Int = gridLayoutManager.findLastVisibleItemPosition()
                    val childCount: Int = gridLayoutManager.childCount
                    val index: Int = childCount - 18
                    if (index >= 0 && hasMore) {
                        val childView: View? = gridLayoutManager.getChildAt(index)
                        if (childView != null) {
                            val top: Int = childView.top
                            if (top < recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).bottom &&lastVisibleItem == itemCount - 1) {
                                recyclerLayout.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                                hasMore = false
                                onLoadMore(recyclerLayout.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))

                            }
                        }
                    }
                }
            })
            recyclerLayout.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener((this))
            recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addItemDecoration(
                RecyclerViewItemDecoration(
                    DensityUtil.dp2px( 3f),
                    DensityUtil.dp2px( 3f),
                    DensityUtil.dp2px( 3f),
                    DensityUtil.dp2px( 3f)
                )
            )

            recyclerLayout.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
            recyclerLayout.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this);
            recyclerLayout.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
            searchHistoryAdapter = SearchHistoryAdapter()
            // Tapping a history entry puts its text into the search box and runs the search
            // through updateModeView, which reads the box and stores the term again with a fresh
            // time.
            searchHistoryAdapter!!.setOnItemEventListener { holder, event, context, obj, position ->
                if (event == "click") {
                    val item = searchHistoryAdapter!!.getItem(
                        position
                    )
                    if (item != null) {
                        searchKeyword = item.history
                        contentView.findViewById<EditText>(R.id.etSearch).setText(searchKeyword)
                    }
                    mode = getSearchMode()
                    updateModeView()
                }
            }
            recyclerLayout.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).layoutManager = LinearLayoutManager(context)
            recyclerLayout.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).adapter = searchHistoryAdapter

            recyclerLayout.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).setOnTouchListener(this);
            recyclerLayout.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this);

            recyclerLayout.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
            recyclerLayout.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)

            // Tags are requested as soon as the gallery page is built; their reply then loads the
            // first page of photos.
            loadTags()

            val layout: FrameLayout = FrameLayout(context)
            layout.addView(recyclerLayout)
            return layout
        }
    }

    /**
     * Serves the two prebuilt pages; the object returned from instantiateItem is the wrapping
     * FrameLayout, matched by identity in isViewFromObject.
     */
    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun isViewFromObject(view: View, out: Any): Boolean {
            return view == out
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = createPage(position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) {
                context.getString(R.string.phone_album)
            } else {
                context.getString(R.string.gallery)
            }
        }
    }

    /**
     * Reports a tapped photo's path from the current album to selectedGalleryListener, with size 0
     * x 0 and singleSelect as isFinish; the popup stays open.
     */
    inner class OnGalleryItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            val recyclerView = views[0] as RecyclerView
            // 相册列表显示时由 OnAlbumSelectListener 处理点击
            if (recyclerView.adapter == albumAdapter) {
                return
            }
            // Only NormalViewHolder rows are treated as photos; other holder types are ignored.
            if (vh != null && vh is SelectPhotoListAdapter.NormalViewHolder) {
                val adapterPosition = vh.adapterPosition
                val albumImage = mediaList!![adapterPosition]
                if (selectedGalleryListener != null) {
                    selectedGalleryListener!!.onGallerySelected(albumImage.path, 0, 0, singleSelect)
                }
            }
        }
    }

    /**
     * Requires the context to be a FragmentActivity; the callback hands the albums to setAlbums.
     */
    private fun loadAlbums() {
        AlbumLoader.loadAlbums(context as FragmentActivity, null, object : AlbumLoader.AlbumLoadCallback {
            override fun onAlbumsLoaded(albums: List<Album>?) {
                setAlbums(albums as List<Album>)
            }
        })
    }

    /**
     * Prefers the album named "ALL" (the last one if several match), else the first album; an
     * empty list selects nothing.
     */
    private fun setAlbums(albumList: List<Album>) {
        this.albumList = albumList
        albumAdapter.setAlbums(albumList)

        var target: Album? = null
        for (album in albumList) {
            if (TextUtils.equals("ALL", album.name)) {
                target = album
            }
        }
        if (target == null && albumList.size > 0) {
            target = this.albumList!![0]
        }
        selectAlbum(target)
    }

    /**
     * Shows the album's images in the photo adapter and keeps them in mediaList for tap lookup.
     */
    private fun selectAlbum(target: Album?) {
        if (target == null) return

        mediaList = target.imageList
        val images = mediaList as MutableList<AlbumImage>?
        if (images != null) {
            selectPhotoAdapter!!.setPhotos(images)
        }
    }

    /**
     * Handles taps on the album list: positions outside albumList are ignored, otherwise page 0
     * returns to the four-column photo grid showing that album.
     */
    inner class OnAlbumSelectListener(view: RecyclerView?) : OnRecyclerViewItemClickListener(view) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val recyclerView = views[0] as RecyclerView
            // 只在显示相册列表时处理点击
            if (recyclerView.adapter !== albumAdapter) {
                return
            }
            val album: Album
            val position = vh.adapterPosition
            if (position < 0 || position >= albumList!!.size) {
                return
            }
            album = albumList!![position]
            recyclerView.layoutManager = GridLayoutManager(context, 4)
            recyclerView.adapter = selectPhotoAdapter
            selectAlbum(album)
        }
    }

    /**
     * The album page shows the album-list button and hides the search icon; the gallery page does
     * the reverse. adjustForScroll(false) then clears any bottom margin and recorded offset left
     * from a drag.
     */
    override fun onPageSelected(position: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position

        if(position == 0){
            contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.btnPhotoList).visibility = View.VISIBLE
        }else{
            contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.btnPhotoList).visibility = View.GONE
        }


        adjustForScroll(false);
    }

    /**
     * Passing false skips the caller's dismiss listener for this one dismiss.
     */
    fun dismissWith(notify: Boolean) {
        notifyDismiss = notify
        dismiss()
    }

    /**
     * Runs after layout via post. With hideNav and a list that cannot scroll further down, it
     * records scrollOffset once in scrollDownOffset and adds a bottom margin of expandedHeight -
     * collapsedHeight; while scrollOffset stays within 20 px of that record the margin is kept;
     * otherwise margin and record are cleared. For example expanded 1600 and collapsed 900 give a
     * 700 px margin, and offsets 300 and 315 differ by 15, so it stays.
     */
    override fun adjustForScroll(hideNav: Boolean) {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        if (viewPager.currentItem == 0) {
            val view: View = views[0]
            view.post {
                val params = view.layoutParams as FrameLayout.LayoutParams
                val hasScrollableTarget = view.canScrollVertically(1)
                if (hideNav && !hasScrollableTarget && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset
                    params.bottomMargin = expandedHeight - collapsedHeight + 0
                } else if (abs(scrollOffset - scrollDownOffset) < 20 && hideNav) {
                    params.bottomMargin = expandedHeight - collapsedHeight + 0
                } else {
                    params.bottomMargin = 0
                    scrollDownOffset = 0
                }
                // Heights shrunk by resetToCollapsed are restored to MATCH_PARENT here.
                if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                view.layoutParams = params
            }
        } else {
            // On the gallery page the tag list and then the result list go through the same rule,
            // sharing scrollDownOffset, so a record taken for the tag list also keeps the result
            // list's margin.
            val view = views[1]
            view.post {
                val hasScrollableTarget = view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).canScrollVertically(1)
                val listParams = view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutParams as ViewGroup.MarginLayoutParams
                if (hideNav && !hasScrollableTarget && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset
                    listParams.bottomMargin = expandedHeight - collapsedHeight + 0
                } else if (abs(scrollOffset - scrollDownOffset) < 20 && hideNav) {
                    listParams.bottomMargin = expandedHeight - collapsedHeight + 0
                } else {
                    listParams.bottomMargin = 0
                    scrollDownOffset = 0
                }
                if (listParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    listParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutParams = listParams

                val hasScrollableListGallery = view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).canScrollVertically(1)
                val listParamsList = view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutParams as ViewGroup.MarginLayoutParams
                if (hideNav && !hasScrollableListGallery && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset
                    listParamsList.bottomMargin = expandedHeight - collapsedHeight + 0
                } else if (abs(scrollOffset - scrollDownOffset) < 20 && hideNav) {
                    listParamsList.bottomMargin = expandedHeight - collapsedHeight + 0
                } else {
                    listParamsList.bottomMargin = 0
                    scrollDownOffset = 0
                }
                if (listParamsList.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    listParamsList.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutParams = listParamsList

            }
        }
    }

    /**
     * The keyboard appearing expands the sheet and refreshes the history list.
     */
    override fun onKeyboardShow(index: Int) {
        setExpanded(true);
        loadSearchHistory()
    }

    override fun onKeyboardHide(index: Int) {
        if(contentView != null && contentView.findViewById<TextView>(R.id.tvDismiss) != null) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE;
        }
    }



    /**
     * Shows the history panel and fills it with every stored search, newest first by the time
     * column.
     */
    private fun loadSearchHistory() {
        if(contentView != null && contentView.findViewById<View>(R.id.searchHistory) != null){
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }

        val modelList = LitePal.order("time desc").find(
            PhotoSearchHistoryModel::class.java
        )
        if (searchHistoryAdapter != null) {
            searchHistoryAdapter!!.setData(modelList)
        }
    }

    /**
     * Applies mode to the gallery page; entering MODE_SEARCH also starts the search, so callers
     * set mode first and then call this.
     */
    private fun updateModeView() {
        // 列表模式
        if (mode == MODE_LIST) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            // Clearing the box here means a later search starts from empty text.
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).smoothScrollBy(0, 1)
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = moreListAdapter
        }
        // 搜索模式
        if (mode == MODE_SEARCH) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility = View.GONE
            // The keyword is taken from the box at this moment and saved before page 1 is
            // requested.
            searchKeyword = contentView.findViewById<EditText>(R.id.etSearch).text.toString()
            saveSearchHistory(searchKeyword)
            searchPhotos(searchKeyword, 1)
            KeyboardUtils.hideSoftInput(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = searchListAdapter
        }
    }

    /**
     * Requests 80 results per page; the argument 1 is sent unchanged with every search.
     */
    private fun searchPhotos(keyword: String, pageNum: Int) {
        searchCall = ApiManager.getInstance().getApiService().searchPhotos(keyword, 1, pageNum, 80)
        RequestHelper.enqueue(searchCall, this);
    }

    /**
     * saveOrUpdate with "history=?" updates the row already holding this keyword, else inserts
     * one, so each keyword is stored once and its time refreshed to now, moving it to the top in
     * loadSearchHistory.
     */
    private fun saveSearchHistory(keyword: String) {
        val model = PhotoSearchHistoryModel()
        model.setTime(System.currentTimeMillis())
        model.setHistory(keyword)
        model.saveOrUpdate("history=?", keyword)
    }

    /**
     * Switching tag clears the current results before the request, marks the tag selected, loads
     * page 1 of its category and hides the history panel.
     */
    inner class OnGelleryMoreTagItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            // 图库点击标题切换
            if (vh != null) {

                moreListAdapter?.clearItems()
                val position = vh.adapterPosition
                tagAdapter!!.setSelectedIndex(position, true)
                pageNum = 1
                categoryId = tagAdapter!!.getTag(position).photoCategoryId
                loadGalleryPhotos(categoryId, pageNum)
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).scrollY = 0
                contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }
    }

    /**
     * Requests 40 photos per page; the stored call identifies the reply.
     */
    private fun loadGalleryPhotos(categoryId: Long, pageNum: Int) {
        galleryCall = ApiManager.getInstance().getApiService().getPhotoCategoryPhotos(categoryId, pageNum, 40)
        RequestHelper.enqueue(galleryCall, this);
    }



    /**
     * Result taps read the item from the adapter matching the holder type: category holders use
     * moreListAdapter, any other holder searchListAdapter. The pick is reported with its URL and
     * size, then the popup dismisses.
     */
    inner class OnMoreGalleryItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {

            if (vh != null) {
                val index: Int = vh.adapterPosition
                val item: GalleryModel.ListBean
                if (vh is WallpaperMoreListAdapter.WallpaperMoreListHolder) {
                    item = moreListAdapter!!.getItem(index)
                } else {
                    item = searchListAdapter!!.getItem(index)
                }

                gallerySelectListener?.onGallerySelected(item.imgUrl, item.width, item.height, singleSelect)
                dismiss()
            }
        }
    }


    /**
     * Latest request of each kind; onResponse and onFailure compare against these, and each new
     * request replaces the stored one.
     */
    private var tagCall: Call<BaseListResponse<NetPhotoTag>>? = null
    private var galleryCall: Call<BaseListResponse<GalleryModel.ListBean>>? = null
    private var searchCall: Call<BaseResponse<GalleryModel>>? = null

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    companion object {
        /**
         * The popup opened through show; a new show dismisses it first.
         */
        private var sInstance: GalleryPopupWindow? = null

        private const val MODE_LIST = 0 // 列表模式
        private const val MODE_SEARCH = 1 // 搜索模式

        /**
         * Exposes MODE_SEARCH to the history item lambda in createPage.
         */
        fun getSearchMode(): Int {
            return MODE_SEARCH
        }

        /**
         * Opens with no pending category, so the first tag is used.
         */
        @JvmStatic
        fun showDefault(
            anchor: View?,
            titleBar: EditTitleBar?,
            page: Int
        ): GalleryPopupWindow? {
            return show(0, anchor, titleBar, page)
        }

        /**
         * Dismisses any showing instance, then creates one for the anchor's context, shows it,
         * queues the page switch and records defaultTagId; the id is read only when the tag reply
         * arrives. Without an anchor nothing is shown and null is returned.
         */
        @JvmStatic
        fun show(
            defaultTagId: Long, anchor: View?, titleBar: EditTitleBar?,
            page: Int
        ): GalleryPopupWindow? {
            if (sInstance != null && sInstance!!.isShowing) {
                sInstance!!.dismiss()
            }

            if (anchor != null) {
                val context = anchor.context
                sInstance = GalleryPopupWindow(context)
                sInstance!!.showAt(anchor, titleBar)
                sInstance!!.showPage(page)

                sInstance!!.pendingCategoryId = defaultTagId

                return sInstance
            }
            return null
        }

        /**
         * Dismisses the current popup, skipping the caller's dismiss listener when notify is
         * false, and always drops the singleton reference.
         */
        @JvmStatic
        fun dismissCurrent(notify: Boolean) {
            if (sInstance != null) {
                sInstance!!.dismissWith(notify)
            }
            sInstance = null
        }
    }
}
