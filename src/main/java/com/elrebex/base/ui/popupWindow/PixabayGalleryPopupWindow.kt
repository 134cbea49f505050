/*
 * A draggable bottom-sheet popup with two ViewPager pages: the device photo albums, and a remote
 * gallery loaded from the Pixabay API either by tag or by keyword search. The companion keeps one
 * instance; showForCategory shows it, queues a tab switch and records a category to select once
 * the tag list arrives. The gallery page, when first built, requests tags, and the tag response
 * picks a tag and calls loadGallery, which pages through results 50 at a time and keeps page,
 * hasMore and the refresh layout's load-more flag in step. An album photo's path goes straight to
 * a listener, while a remote photo is first downloaded to a temporary file. The fields mode, page,
 * keyword, tagName and galleryRequestId are shared by the callbacks, so changing them before a
 * request returns changes how its result is applied.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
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
import com.elrebex.base.activity.WebViewActivity
import com.elrebex.base.adapter.AlbumListAdapter
import com.elrebex.base.adapter.BaseRecyclerAdapter
import com.elrebex.base.adapter.NetPhotoTagListAdapter
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.SelectPhotoListAdapter
import com.elrebex.base.adapter.WallpaperMoreListAdapter
import com.elrebex.base.adapter.WallpaperSearchListAdapter
import com.elrebex.base.albumloader.AlbumImage
import com.elrebex.base.albumloader.AlbumLoader
import com.elrebex.base.albumloader.Album
import com.elrebex.base.api.ApiManager
import com.elrebex.base.api.FileDownloadCallback
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.db.PhotoSearchHistoryModel
import com.elrebex.base.listener.ActivityListenerHelper
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.NetPhotoTag
import com.elrebex.base.model.PixabayModel
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.GalleryModel
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.ui.widget.NoScrollViewPager
import com.elrebex.base.util.ColorUtils
import com.elrebex.base.util.DensityUtil
import com.elrebex.base.util.DownloadHelper
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.KeyboardUtils
import com.elrebex.base.util.PreferenceUtils
import com.elrebex.base.util.ProgressDialogUtils
import com.elrebex.base.util.StorageUtils
import com.elrebex.base.util.ToastHelper
import com.elrebex.base.util.UrlConfig
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import retrofit2.Call
import retrofit2.Response
import org.litepal.LitePal
import java.net.URLEncoder
import java.util.ArrayList
import java.util.UUID
import java.util.regex.Pattern

/**
 * The class implements its own click, editor-action, request, activity, load-more and page-change
 * listeners, so all of those events come back into this one object and its shared fields.
 */
class PixabayGalleryPopupWindow(context: Context) :
    BottomSheetPopup(context), View.OnClickListener, RequestHelper.RequestCallback,
    TextView.OnEditorActionListener, ActivityListenerHelper.ActivityListener, OnLoadMoreListener,
    ViewPager.OnPageChangeListener {
    /**
     * Adapter that the photo-list button swaps into views[0]; both item-touch listeners on that
     * RecyclerView compare the current adapter with this one to decide which of them acts.
     */
    private val albumAdapter = AlbumListAdapter()
    /**
     * Albums from the last load; OnAlbumSelectListener indexes into it by adapter position, so it
     * must be set before album rows can be tapped.
     */
    private var albumList: List<Album>? = null
    /**
     * Images of the album shown in the grid; OnGalleryItemClickListener reads paths from it by
     * adapter position, so it has to match what photoAdapter displays.
     */
    private var mediaList: List<AlbumImage>? = null
    private var photoAdapter: SelectPhotoListAdapter? = null
    private var tagAdapter: NetPhotoTagListAdapter? = null
    private var moreAdapter: WallpaperMoreListAdapter? = null
    private var searchAdapter: WallpaperSearchListAdapter? = null
    private var historyAdapter: SearchHistoryAdapter? = null
    /**
     * Receives remote photos after they are downloaded, together with their width and height.
     */
    private var gallerySelectListener: GallerySelectListener? = null
    /**
     * Receives local album image paths, always with width and height 0.
     */
    private var selectedGalleryListener: GallerySelectListener? = null
    /**
     * Called right after dismiss when the close icon is tapped.
     */
    private var closeListener: CloseListener? = null
    /**
     * Stored in place of the platform dismiss listener; the internal listener set up in
     * initChildViews calls it only while allowDismiss is true.
     */
    private var dismissListener: PopupWindow.OnDismissListener? = null
    /**
     * True while another page is expected; the scroll listener clears it before it triggers a
     * load, and a failed later page sets it back to true.
     */
    private var hasMore = false
    /**
     * Current search text, reused by load-more and by retry in search mode.
     */
    private var keyword = ""
    /**
     * Either MODE_TAGS or MODE_SEARCH; decides which adapter the grid shows and which text
     * onLoadMore and retry send.
     */
    private var mode = MODE_TAGS
    /**
     * Category of the selected tag; loadGallery stamps it onto every fetched item as photoId.
     */
    private var categoryId: Long = 0
    /**
     * Name of the selected tag; in tag mode it is sent as the query text.
     */
    private var tagName = ""
    /**
     * Category requested by showForCategory; 0 means none. The tag response applies it and then
     * resets it to 0.
     */
    private var pendingCategoryId: Long = 0
    /**
     * 1-based page of the latest gallery request. loadGallery sets it before the response arrives,
     * and a failed later page rolls it back by one.
     */
    private var page = 1
    /**
     * Incremented on each loadGallery call; a response whose captured id no longer matches is
     * dropped, so only the newest request updates the lists.
     */
    private var galleryRequestId = 0
    /**
     * Passed unchanged to both selection listeners.
     */
    private var searching = false
    /**
     * Its left and right actions are disabled while the popup shows and re-enabled by the internal
     * dismiss listener.
     */
    private var titleBar: EditTitleBar? = null
    /**
     * onResponse and onFailure compare the incoming Call with these fields to tell which request a
     * callback belongs to.
     */
    private var tagCall: Call<BaseListResponse<NetPhotoTag>>? = null
    private var galleryCall: Call<BaseListResponse<GalleryModel.ListBean>>? = null
    private var searchCall: Call<BaseResponse<GalleryModel>>? = null

    /**
     * Both pages are built when the popup is constructed: index 0 is the album grid, and index 1
     * is the inflated gallery layout with the tag list, result grid, search bar and license
     * notice. Because they exist this early, getScrollableViews and adjustForScroll can reach them
     * before the pager builds the page.
     */
    private val views: Array<View> = arrayOf<View>(
        SwipePopupRecyclerView(context),
        LayoutInflater.from(context).inflate(R.layout.popup_photo_gallery, null, false)
    )
    /**
     * When false, the next dismiss skips dismissListener; the internal dismiss listener then
     * resets it to true.
     */
    private var allowDismiss = true

    companion object {
        private val MODE_TAGS = 0
        private val MODE_SEARCH = 1
        /**
         * Only one popup is tracked; showing a new one dismisses the previous one if it is still
         * showing.
         */
        private var instance: PixabayGalleryPopupWindow? = null

        /**
         * Exposes MODE_SEARCH, because the mode constants are private.
         */
        fun getSearchMode(): Int {
            return MODE_SEARCH
        }

        /**
         * Returns null and shows nothing when view is null. showPopup posts a switch to page 0,
         * and setCurrentTab posts the requested page after the same 50 ms delay, so the requested
         * tab is applied last. pendingCategoryId can be set after showing because it is read only
         * when the enqueued tag request answers.
         */
        @JvmStatic
        fun showForCategory(
            categoryId: Long,
            view: View?, bar: EditTitleBar?, position: Int
        ): PixabayGalleryPopupWindow? {
            if (instance != null) {
                if (instance!!.isShowing) {
                    instance!!.dismiss()
                }
            }

            if (view != null) {
                instance = PixabayGalleryPopupWindow(view.context)
                instance!!.showPopup(view, bar)
                instance!!.setCurrentTab(position)
                instance!!.pendingCategoryId = categoryId
                return instance
            }

            return null
        }

        @JvmStatic
        fun show(view: View?, bar: EditTitleBar?, position: Int): PixabayGalleryPopupWindow? {
            // Category 0 means no pending category, so the first tag of the response is used.
            return showForCategory(0, view, bar, position)
        }

        @JvmStatic
        fun dismissCurrent(allowDismiss: Boolean) {
            if (instance != null) {
                instance!!.dismissPopup(allowDismiss)
            }
            instance = null
        }
    }

    /**
     * Loads device albums asynchronously. The callback replaces the album list and shows the
     * photos of the ALL album. The context must be a FragmentActivity for the cast to succeed.
     */
    private fun visitAlbums() {
        AlbumLoader.loadAlbums((context as FragmentActivity), null, object : AlbumLoader.AlbumLoadCallback {
            override fun onAlbumsLoaded(albumList: List<Album>?) {
                updateAlbums(albumList as List<Album>)
            }
        })
    }

    /**
     * The shell holds the title bar, tabs, ViewPager and buttons; the two pages come from views
     * through PagerAdapter.
     */
    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.popup_photo_album, null)
    }

    /**
     * Screen height minus the status bar, the edit title bar dimension and the navigation bar, so
     * the expanded sheet ends below the title bar. For example, 2400 − 80 − 150 − 130 gives 2040
     * px.
     */
    override fun getMaxHeight(): Int {
        return DensityUtil.getScreenHeight(BaseApplication.getInstance()) -
                DensityUtil.getStatusBarHeight(BaseApplication.getInstance()) -
                BaseApplication.getInstance()
                    .getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) -
                DensityUtil.getNavigationBarHeight(BaseApplication.getInstance())
    }

    /**
     * The collapsed height: 305 dp in pixels, for example 915 px at density 3.
     */
    override fun getMinHeight(): Int {
        return DensityUtil.dp2px(305f)
    }

    /**
     * The three lists the base sheet watches for scrolling: the album grid, the tag list and the
     * result grid. The last two are looked up inside views[1], which exists from construction even
     * before its page is built.
     */
    override fun getScrollableViews(): MutableList<RecyclerView?> {
        val scrollableViews = ArrayList<RecyclerView?>()
        if (views == null) {
            return scrollableViews
        }
        scrollableViews.add(views[0] as RecyclerView)
        scrollableViews.add(views[1].findViewById(R.id.rvGalleryTagList))
        scrollableViews.add(views[1].findViewById(R.id.rvGalleryList))
        return scrollableViews
    }

    override fun isDraggable(): Boolean {
        return true
    }

    override fun getScrollView(): View {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        return viewPager
    }

    /**
     * Only the gallery page asks the base class for scroll adjustment; on the album page this
     * returns false.
     */
    override fun shouldAdjustOnScroll(): Boolean {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0
    }

    /**
     * Wires the pager, tabs and title controls and registers for activity callbacks. The internal
     * dismiss listener goes through super, because this class overrides setOnDismissListener so
     * that it only stores the caller's listener.
     */
    protected override fun initChildViews() {
        // The PopupWindow gets a non-null background drawable, which it uses for outside-touch and
        // back-key handling, and is made focusable so the search box can take input.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true

        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        // Pages are built lazily: PagerAdapter.instantiateItem calls createPageView for each
        // position.
        viewPager.adapter = PagerAdapter()
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        val tabLayout = contentView.findViewById<TabLayout>(R.id.tabLayout)
        // setupWithViewPager creates one tab per adapter page and titles it from getPageTitle, so
        // both tabs exist for the lookups below.
        tabLayout.setupWithViewPager(contentView.findViewById(R.id.viewPager))

        contentView.findViewById<View>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<View>(R.id.ivGallerySearch).setOnClickListener(this)
        contentView.findViewById<View>(R.id.btnPhotoList).setOnClickListener(this)

        // Touches on the title area and the tabs go to the popup's own touch listener, so dragging
        // on them moves the sheet.
        contentView.findViewById<View>(R.id.conTitleBar).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        // getTabAt returns null for a missing index, hence the safe calls.
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.view
            ?.setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.view
            ?.setOnTouchListener(this)
        // Created before any page is built, because createPageView(0) and OnAlbumSelectListener
        // attach this adapter.
        photoAdapter = SelectPhotoListAdapter()

        // The context must be an Activity for this cast.
        ActivityListenerHelper.register(context as Activity, this)
        super.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // allowDismiss only gates the caller's listener. It is reset afterwards so that a
                // later ordinary dismiss notifies again.
                if (allowDismiss) {
                    if (dismissListener != null) {
                        dismissListener!!.onDismiss()
                    }
                }
                allowDismiss = true
                // Undoes the disabling done in showPopup.
                if (titleBar != null) {
                    titleBar!!.setLeftEnable(true)
                    titleBar!!.setTvRightEnable(true)
                }
            }
        })
    }

    /**
     * Builds page 0 (album grid) or page 1 (remote gallery) and wraps it in a new FrameLayout.
     * Each call attaches another set of touch listeners, decorations and click handlers to the
     * same views held in views.
     */
    private fun createPageView(position: Int): View {
        registerScrollListener()
        if (position == 0) {
            val recyclerView = views[0] as RecyclerView
            // Four columns; OnAlbumSelectListener later sets the same four columns again after the
            // linear album list.
            recyclerView.layoutManager =
                GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            // Both touch listeners stay attached. Each one checks which adapter is current, so
            // photo taps act only on photoAdapter and album taps act only on albumAdapter.
            recyclerView.addOnItemTouchListener(
                OnGalleryItemClickListener(
                    recyclerView
                )
            )
            recyclerView.addOnItemTouchListener(
                OnAlbumSelectListener(
                    recyclerView
                )
            )
            recyclerView.setPadding(
                DensityUtil.dp2px(8f),
                DensityUtil.dp2px(8f),
                0,
                0
            )
            val decoration = RecyclerViewItemDecoration(
                0, 0, DensityUtil.dp2px(8f),
                DensityUtil.dp2px(8f)
            )
            recyclerView.addItemDecoration(decoration)
            recyclerView.adapter = photoAdapter
            recyclerView.setOnTouchListener(this)
            if (position == 0) {
                // Albums start loading as soon as the album page exists.
                visitAlbums()
            }
            // The wrapper gives views[0] FrameLayout.LayoutParams, which resetToCollapsed and
            // adjustForScroll cast to.
            val layout = FrameLayout(context)
            layout.addView(recyclerView)
            return layout
        } else {
            // Both result adapters are created here. The grid starts on moreAdapter, and applyMode
            // swaps between the two.
            moreAdapter = WallpaperMoreListAdapter()
            searchAdapter = WallpaperSearchListAdapter()
            // One three-column layout manager serves both result adapters, and the scroll listener
            // below reads from it.
            val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutManager =
                layoutManager
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter =
                moreAdapter
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addOnItemTouchListener(
                OnMoreGalleryItemClickListener(
                    views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                )
            )
            // Prefetch trigger. The listener takes the attached child 18 places before the last
            // attached one; if that child exists, its top is above the grid's bottom, hasMore is
            // set and the last visible position is the final item, it starts the next page. For
            // example, with 30 attached children it checks child 12, and it fires only when the
            // last visible position is itemCount − 1.
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val totalItems = layoutManager.getItemCount()
                        val lastVisible: Int = layoutManager.findLastVisibleItemPosition()
                        val last =
                            layoutManager.getChildCount() - 18
                        if (last >= 0 && hasMore) {
                            val view = layoutManager.getChildAt(last)
                            if (view != null) {
                                val visible =
                                    view.top < views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).bottom
                                if (visible) {
                                    if (lastVisible == totalItems - 1) {
                                        views[1].findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                                            .setEnableLoadMore(false)
                                        // hasMore and load-more are switched off first, so further
                                        // scroll events or the layout's own trigger cannot start a
                                        // second request before the response turns them back on.
                                        hasMore =
                                            false
                                        // Calls onLoadMore directly, which advances page and requests it.
                                        onLoadMore(views[1].findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                                    }
                                }
                            }
                        }
                    }
                })
            // The refresh layout's own load-more gesture also goes to onLoadMore.
            views[1].findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setOnLoadMoreListener(this)
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                .addItemDecoration(
                    RecyclerViewItemDecoration(
                        DensityUtil.dp2px(3f),
                        DensityUtil.dp2px(3f),
                        DensityUtil.dp2px(3f),
                        DensityUtil.dp2px(3f)
                    )
                )
            // The IME search action is handled in onEditorAction.
            views[1].findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
            views[1].findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)

            views[1].findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
            historyAdapter = SearchHistoryAdapter()
            // Tapping a history row puts the saved keyword into the search box and runs a search
            // through applyMode. applyMode reads the text back from the box and caches it again,
            // which refreshes its time.
            historyAdapter!!.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
                override fun onItemEvent(
                    holder: RecyclerView.ViewHolder?,
                    eventType: String?,
                    itemView: View?,
                    data: Any?,
                    position: Int
                ) {
                    if (eventType == "click") {
                        val historyModel = historyAdapter!!.getItem(position)
                        if (historyModel != null) {
                            keyword = historyModel.history
                            contentView.findViewById<EditText>(R.id.etSearch)
                                .setText(keyword)
                        }
                        mode = getSearchMode()
                        applyMode()
                    }
                }
            })
            views[1].findViewById<RecyclerView>(R.id.rvGallerySearchHistory).layoutManager =
                LinearLayoutManager(context)

            views[1].findViewById<RecyclerView>(R.id.rvGallerySearchHistory).adapter = historyAdapter
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                .setOnTouchListener(this)
            views[1].findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
            views[1].findViewById<View>(R.id.tvCancel).setOnClickListener(this)
            views[1].findViewById<View>(R.id.ivClassification).setOnClickListener(this)
            views[1].findViewById<View>(R.id.btnAgreePixabay).setOnClickListener(this)

            // The whole span text is clickable and opens the license URL in WebViewActivity, with
            // the span text as the title; updateDrawState colours and underlines it.
            val pixabaySpannableString = SpannableString("Creative Commons Zero(CC0)")
            pixabaySpannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        context,
                        pixabaySpannableString.toString(),
                        UrlConfig.getCC0LicenseUrl()
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.parseColor("#74b5fe")
                    ds.isUnderlineText = true
                }
            }, 0, pixabaySpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // setText plus two appends build one sentence with the link in the middle.
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            views[1].findViewById<TextView>(R.id.tv_pixabay)
                .setText("All photos published on Picabay are licensed under ")
            views[1].findViewById<TextView>(R.id.tv_pixabay)
                .append(pixabaySpannableString)
            views[1].findViewById<TextView>(R.id.tv_pixabay)
                .append(". Read and agree license before using the photos. ")
            views[1].findViewById<TextView>(R.id.tv_pixabay)
                .movementMethod = LinkMovementMethod.getInstance()

            // Tags are requested as soon as the page is built; the license agree button requests
            // them again.
            loadTags()
            val layout = FrameLayout(context)
            layout.addView(views[1])
            return layout
        }
    }

    /**
     * Keeps the Call in tagCall so onResponse can recognise it. The result arrives asynchronously
     * through RequestHelper's callback into this object.
     */
    private fun loadTags() {
        tagCall = ApiManager.getInstance().getApiService().getPhotoCategories(0, 100)
        RequestHelper.enqueue(tagCall, (this))
    }

    /**
     * A null album is ignored. mediaList is set before the adapter, so click positions index the
     * same list the grid shows.
     */
    private fun visitAlbumPhotos(album: Album?) {
        if (album == null) {
            return
        }
        mediaList = album.imageList
        val photos = mediaList as MutableList<AlbumImage>?
        if (photos != null) {
            photoAdapter!!.setPhotos(photos)
        }
    }

    /**
     * Fetches one page of 50 photos and converts each hit into a GalleryModel.ListBean with
     * preview URL, large URL and size. page is stored at once, and the callback compares its
     * captured requestId with galleryRequestId so only the newest call applies its result. Page 1
     * replaces the contents of the adapter and later pages append to it; isSearch picks
     * searchAdapter or moreAdapter.
     */
    private fun loadGallery(keyword: String, page: Int, isSearch: Boolean) {
        this.page = page
        // Pre-increment: the first call gets 1, and every later tag tap, search or page raises it,
        // which makes older pending responses stale.
        val requestId = ++galleryRequestId
        // The keyword is URL-encoded as UTF-8, so for example "red car" is sent as red+car.
        var url =
            "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=" + URLEncoder.encode(keyword, "UTF-8") + "&image_type=photo&page=" + page + "&per_page=50"
        // A keyword with any character in containsChinese's range adds lang=zh; every other
        // keyword, including an empty one, adds lang=en.
        if (containsChinese(keyword)) {
            url += "&lang=zh"
        } else {
            url += "&lang=en"
        }
        DownloadHelper.fetchText(url, object : DownloadHelper.ResultCallback {
            override fun onResult(success: Boolean, result: String?) {
                // Stale response: a newer loadGallery call has started, so this result is dropped.
                if (requestId != galleryRequestId) {
                    return
                }
                if (success) {
                    // A successful but empty body returns without touching the lists or the
                    // refresh layout.
                    if (TextUtils.isEmpty(result)) {
                        return
                    }
                    val bean: PixabayModel = Gson().fromJson(result, PixabayModel::class.java)
                    val hits = bean.hits
                    // No hits: the current adapter is cleared and the empty state is shown, not
                    // the failure state.
                    if (hits == null) {
                        if (isSearch) {
                            searchAdapter?.clearData()
                        } else {
                            moreAdapter?.clearItems()
                        }
                        showError(false)
                        return
                    }
                    showResultsLayout()
                    val total = bean.total
                    val totalHits = bean.totalHits
                    val dataBeans: MutableList<GalleryModel.ListBean> = ArrayList()
                    for (item in hits) {
                        val listBean: GalleryModel.ListBean = GalleryModel.ListBean()
                        listBean.previewImgUrl = item.previewURL
                        listBean.imgUrl = item.largeImageURL
                        listBean.width = item.imageWidth
                        listBean.height = item.imageHeight
                        dataBeans.add(listBean)
                    }
                    // Every item gets the current categoryId as photoId, in search mode too.
                    for (bean in dataBeans) {
                        bean.photoId = categoryId
                    }
                    if (isSearch) {
                        if (this@PixabayGalleryPopupWindow.page == 1) {
                            searchAdapter?.setData(dataBeans)
                        } else {
                            searchAdapter?.addData(dataBeans)
                        }
                    } else {
                        if (this@PixabayGalleryPopupWindow.page == 1) {
                            moreAdapter?.setItems(dataBeans)
                        } else {
                            moreAdapter?.addItems(dataBeans)
                        }
                    }
                    contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    // More pages exist while page × 50 < totalHits. With totalHits 120, page 2
                    // gives 100 < 120, so there are more; page 3 gives 150, so there are none.
                    hasMore =
                        (this@PixabayGalleryPopupWindow.page * 50 < totalHits)

                    contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .setEnableLoadMore(this@PixabayGalleryPopupWindow.page * 50 < totalHits)
                } else {
                    // On failure, a later page steps page back, so the next load-more asks for the
                    // same number again; for example, a failed page 3 leaves page at 2. A failed
                    // first page shows the failure state with its retry button.
                    contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    if (page > 1) {
                        this@PixabayGalleryPopupWindow.page = page - 1
                        hasMore = true
                        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .setEnableLoadMore(true)
                    } else {
                        showError(true)
                    }
                }
            }
        })
    }

    /**
     * Shows the album named ALL if there is one, otherwise the first album. If several albums are
     * named ALL, the last match wins because the loop does not break. An empty list shows no
     * photos.
     */
    private fun updateAlbums(albums: List<Album>) {
        albumList = albums
        albumAdapter.setAlbums(albumList)
        var allAlbum: Album? = null
        for (album in albums) {
            if (TextUtils.equals("ALL", album.name)) {
                allAlbum = album
            }
        }
        if (allAlbum == null && albums.size > 0) {
            allAlbum = albumList!![0]
        }
        this.visitAlbumPhotos(allAlbum)
    }

    /**
     * Reverses what showError does.
     */
    private fun showResultsLayout() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
            View.VISIBLE
    }

    /**
     * Replaces the tag adapter on every call but adds the item-touch listener only on the first,
     * because the listener stays attached to the RecyclerView across adapter swaps.
     */
    private fun showTags(tags: List<NetPhotoTag>) {
        val firstLoad = tagAdapter == null
        tagAdapter = NetPhotoTagListAdapter(tags)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).adapter =
            tagAdapter
        if (firstLoad) {
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                .addOnItemTouchListener(
                    OnGelleryMoreTagItemClickListener(
                        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                    )
                )
        }
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
            .setOnTouchListener(this)
    }

    /**
     * Shows the history panel and loads every saved keyword, newest first by time.
     */
    private fun loadSearchHistory() {
        if (contentView != null && contentView.findViewById<View>(R.id.searchHistory) != null) {
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }
        val list = LitePal.order("time desc").find(
            PhotoSearchHistoryModel::class.java
        )
        historyAdapter?.setData(list)
    }

    /**
     * saveOrUpdate with the condition history=? updates the existing row for the same keyword
     * instead of adding another, so repeating a search moves it to the top through its new time.
     */
    private fun cacheSearchHistory(keyword: String) {
        val historyModel = PhotoSearchHistoryModel()
        historyModel.time = System.currentTimeMillis()
        historyModel.history = keyword
        historyModel.saveOrUpdate("history=?", keyword)
    }

    /**
     * Returns true as soon as find() matches any single character of text inside the regex
     * character range; for example "cat" returns false.
     */
    fun containsChinese(text: String): Boolean {
        val p = "[\u4e00-\u9fa5]"
        val pattern = Pattern.compile(p)
        val matcher = pattern.matcher(text)
        if (matcher.find()) {
            return true
        }
        return false
    }

    /**
     * Tag mode brings back the title bar, hides the search bar and history, clears the box, shows
     * the tag list and puts moreAdapter back into the grid without reloading. Search mode reads
     * and caches the keyword, requests page 1, hides the keyboard and history, and shows
     * searchAdapter; the request is asynchronous, so the adapter is in place before results
     * arrive.
     */
    private fun applyMode() {
        if (mode == MODE_TAGS) {
            contentView.findViewById<View>(R.id.ivClassification).visibility = View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility =
                View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                .smoothScrollBy(0, 1)
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = moreAdapter
        }
        if (mode == MODE_SEARCH) {
            contentView.findViewById<View>(R.id.ivClassification).visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility =
                View.GONE
            val etSearch = contentView.findViewById<EditText>(R.id.etSearch)
            keyword = etSearch.getText().toString()
            cacheSearchHistory(keyword)
            loadGallery(keyword, 1, true)
            KeyboardUtils.hideSoftInput(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter =
                searchAdapter
        }
    }

    /**
     * The text sent depends on mode: tagName in tag mode, keyword in search mode.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mode == MODE_TAGS) {
            loadGallery(tagName, ++page, false)
        } else {
            loadGallery(keyword, ++page, true)
        }
    }


    /**
     * false shows the empty state and true shows the failure state; both hide the result list. The
     * retry listener is set again on every call.
     */
    private fun showError(showLoadFailure: Boolean = false) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(showLoadFailure)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
            View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView)
            .setOnActionButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // In search mode retry repeats the search. Otherwise it reloads the current
                    // tag's gallery at the current page if tags are present, or else the tags.
                    if (mode == MODE_SEARCH) {
                        loadGallery(keyword, page, true)
                        return
                    }
                    if (tagAdapter != null && tagAdapter!!.getItemCount() != 0) {
                        loadGallery(tagName, page, false)
                        return
                    }
                    loadTags()
                }
            })
    }

    /**
     * The flag is set before super.dismiss so that the internal dismiss listener reads it.
     */
    fun dismissPopup(allowDismiss: Boolean) {
        this.allowDismiss = allowDismiss
        super.dismiss()
    }

    /**
     * When collapsed, the photo-list button's bottom margin grows by the height the sheet hides
     * plus 15 dp. For example, expanded 2040 and collapsed 915 give 1125 px plus 15 dp; when
     * expanded, only the 15 dp remains.
     */
    override fun updateLayoutForState(isExpanded: Boolean) {
        super.updateLayoutForState(isExpanded)
        val layoutParams =
            contentView.findViewById<TextView>(R.id.btnPhotoList).getLayoutParams() as FrameLayout.LayoutParams
        if (isExpanded) {
            layoutParams.bottomMargin = DensityUtil.dp2px(15f)
        } else {
            layoutParams.bottomMargin =
                expandedHeight - collapsedHeight + DensityUtil.dp2px(
                    15f
                )
        }
        contentView.findViewById<TextView>(R.id.btnPhotoList).setLayoutParams(layoutParams)
    }

    /**
     * The null checks cover keyboard events that arrive before the view or the button exists.
     */
    override fun onKeyboardHide(state: Int) {
        if (contentView != null && contentView.findViewById<TextView>(R.id.tvDismiss)!=null) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    /**
     * Expanding gives the search results and history the full height.
     */
    override fun onKeyboardShow(state: Int) {
        setExpanded(true)
        loadSearchHistory()
    }

    /**
     * The flag is echoed to both selection listeners.
     */
    fun setSearching(searching: Boolean) {
        this.searching = searching
    }

    /**
     * Fixes the height of the visible list to collapsedHeight minus the bottom offset so it fits
     * the collapsed sheet; adjustForScroll later returns it to MATCH_PARENT. Clearing
     * scrollDownOffset lets the next downward scroll record a fresh offset.
     */
    override fun resetToCollapsed() {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).getCurrentItem() == 0) {
            val view = views[0]
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = collapsedHeight - getBottomOffset()
            view.layoutParams = layoutParams
        } else {
            val view = views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
            val layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams)
            layoutParams.height = collapsedHeight - getBottomOffset()
            layoutParams.bottomMargin = 0
            view.layoutParams = layoutParams
        }
        scrollDownOffset = 0
    }

    /**
     * Posted with the same delay as the reset in showPopup, so the item is set after that reset.
     */
    fun setCurrentTab(position: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed(object : Runnable {
            override fun run() {
                contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
            }
        }, 50)
    }

    /**
     * Disables the title bar's left and right actions while the popup shows, shows it at the
     * bottom of the window, hides the search icon and, after 50 ms, goes back to page 0.
     */
    fun showPopup(view: View?, titleBar: EditTitleBar?) {
        if (view != null) {
            this.titleBar = titleBar
            if (titleBar != null) {
                titleBar.setLeftEnable(false)
                this.titleBar!!.setTvRightEnable(false)
            }
        }
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        contentView.findViewById<View>(R.id.ivGallerySearch).visibility = View.GONE
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed(
            object : Runnable {
                override fun run() {
                    contentView.findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(0)
                }
            },
            50
        )
    }

    /**
     * Only stores the listener. The platform listener is the internal one from initChildViews,
     * which forwards to this one unless allowDismiss was false.
     */
    override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener?) {
        dismissListener = onDismissListener
    }

    fun setOnCloseClickListener(closeListener: CloseListener) {
        this.closeListener = closeListener
    }

    fun setOnSelectedGalleryListener(onSelectedGalleryListener: GallerySelectListener) {
        selectedGalleryListener = onSelectedGalleryListener
    }

    fun setOnGallerySelectListener(listener: GallerySelectListener) {
        gallerySelectListener = listener
    }

    /**
     * Matches v by identity against each known view. The category icon returns to tag mode and
     * reloads page 1 of the current tag. Cancel leaves search without reloading, so the grid shows
     * moreAdapter's earlier items. The search icon works only after the stored license agreement.
     * The photo-list button shows the album list. Agreeing stores the flag, swaps the license
     * panel for the list and loads tags.
     */
    override fun onClick(v: View) {
        if (v === contentView.findViewById<View>(R.id.ivClassification)) {
            mode = MODE_TAGS
            applyMode()
            loadGallery(tagName, 1, false)
        }
        if (v === contentView.findViewById<View>(R.id.tvCancel)) {
            mode = MODE_TAGS
            KeyboardUtils.hideSoftInput(v)
            applyMode()
        }
        if (v === contentView.findViewById<View>(R.id.ivDismiss)) {
            dismiss()
            if (closeListener != null) {
                closeListener!!.onClose()
            }
        }
        if (v === contentView.findViewById<View>(R.id.ivGallerySearch)) {
            if (PreferenceUtils.getBoolean("PREF_IS_AGREE_PIXABAY", false)) {
                val linearTop = contentView.findViewById<LinearLayout>(R.id.linearTop)
                linearTop.visibility = View.VISIBLE
                val conTitleBar = contentView.findViewById<ConstraintLayout>(R.id.conTitleBar)
                conTitleBar.visibility = View.GONE
                val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
                viewPager.currentItem = 1
                setExpanded(true)
                loadSearchHistory()
                KeyboardUtils.showKeyboard(contentView.findViewById<EditText>(R.id.etSearch))
            } else {
                ToastHelper.showToastResId(R.string.pixabay_agree_tip)
            }
        }
        if (v === contentView.findViewById<View>(R.id.btnPhotoList)) {
            val rv = views[0] as RecyclerView
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = this.albumAdapter
            visitAlbums()
        }
        if (v === contentView.findViewById<TextView>(R.id.btnAgreePixabay)) {
            PreferenceUtils.putBoolean("PREF_IS_AGREE_PIXABAY", true)
            contentView.findViewById<FrameLayout>(R.id.pixabayLayout).visibility = View.GONE
            contentView.findViewById<LinearLayout>(R.id.wallpaperListLayout).visibility = View.VISIBLE

            loadTags()
        }
    }

    /**
     * Only the search action is consumed; any other action returns false so the editor's default
     * handling continues.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mode = MODE_SEARCH
            applyMode()
            return true
        }
        return false
    }

    /**
     * Each branch compares the Call with one stored field. For tags, an empty list shows the empty
     * state. Otherwise the first tag is selected, a pending category replaces it, and page 1 of
     * the chosen tag is requested through loadGallery.
     */
    override fun onResponse(call: Call<Any>, res: Response<Any>, result: Any, id: Any?) {
        if (call == tagCall) {
            val response = res.body() as BaseListResponse<NetPhotoTag>
            val list = response.resultList
            val dataBeans = list.list
            if (dataBeans.isEmpty()) {
                showError(false)
                return
            }
            val tag = dataBeans[0]
            categoryId = tag.photoCategoryId
            tagName = tag.name
            showTags(dataBeans)
            page = 1
            // A pending category found among the tags also gets that tag's name and scrolls the
            // list to it. If it is not found, the position is below zero and tagName keeps the
            // first tag's name.
            if (pendingCategoryId != 0L) {
                categoryId = pendingCategoryId
                val position = tagAdapter!!.findPositionByCategoryId(categoryId)
                if (position >= 0) {
                    tagName = tagAdapter!!.getTag(position).name
                }
                pendingCategoryId = 0
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                    .scrollToPosition(position)
            }
            loadGallery(tagName, page, false)
        }
        // Page number and size come from the server's pageInfo. For example, page 2 with size 20
        // and total 45 gives 40 < 45, so load-more stays on.
        if (call == galleryCall) {
            val response = res.body() as BaseListResponse<GalleryModel.ListBean>
            val pagedList = response.resultList
            if (pagedList == null || pagedList.pageInfo == null) {
                photoAdapter!!.setPhotos(null)
                showError()
                return
            }
            showResultsLayout()
            val dataBeans = pagedList.list
            val pageInfo = pagedList.pageInfo
            page = pageInfo.pageNum
            val totalSize = pageInfo.total
            val pageSize = pageInfo.pageSize
            if (page == 1) {
                moreAdapter?.setItems(dataBeans)
            } else {
                moreAdapter?.addItems(dataBeans)
            }
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            hasMore =
                (page * pageSize < totalSize)
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setEnableLoadMore(page * pageSize < totalSize)
        }
        // This branch reads the parsed result instead of the raw body, and pageNum is converted to
        // Int.
        if (call == searchCall) {
            val pagedList = result as GalleryModel
            if (pagedList.list == null || pagedList.pageInfo == null) {
                photoAdapter!!.setPhotos(null)
                showError()
                return
            }
            showResultsLayout()
            val dataBeans = pagedList.list
            val pageInfo = pagedList.pageInfo
            page = pagedList.pageInfo.pageNum.toInt()
            val totalSize = pageInfo.total
            val pageSize = pageInfo.pageSize
            if (page == 1) {
                searchAdapter?.setData(dataBeans)
            } else {
                searchAdapter?.addData(dataBeans)
            }
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            hasMore =
                (page * pageSize < totalSize)
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setEnableLoadMore(page * pageSize < totalSize)
        }
    }

    /**
     * Any of the three known calls shows the failure state, whose retry follows the rules in
     * showError.
     */
    override fun onFailure(call: Call<Any>, e: Throwable, id: Any?) {
        if (call == galleryCall) {
            showError(true)
        }
        if (call == searchCall) {
            showError(true)
        }
        if (call == tagCall) {
            showError(true)
        }
    }

    /**
     * Runs inside posted runnables, so the layout params are read after the current layout pass.
     * Scrolling down with the list at its end and no saved offset adds a bottom margin of
     * expandedHeight − collapsedHeight. While the offset stays within 20 px of the saved one
     * during a downward scroll, the margin is kept; otherwise it is cleared. For example, with 300
     * saved, 310 keeps the margin and 340 clears it.
     */
    override fun adjustForScroll(isScrollDown: Boolean) {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            // 相册模式：调整 views[0]（RecyclerView）
            val recyclerView = views[0]
            recyclerView.post(object : Runnable {
                override fun run() {
                    val params = recyclerView.layoutParams as FrameLayout.LayoutParams
                    val canScroll = recyclerView.canScrollVertically(1)
                    if (isScrollDown && !canScroll
                        && scrollDownOffset == 0
                    ) {
                        // 保存向下滑动的偏移量
                        scrollDownOffset = scrollOffset
                        params.bottomMargin = expandedHeight - collapsedHeight
                    } else {
                        if (Math.abs(scrollOffset - scrollDownOffset) < 20
                            && isScrollDown
                        ) {
                            params.bottomMargin = expandedHeight - collapsedHeight
                        } else {
                            // 重置边距
                            params.bottomMargin = 0
                            scrollDownOffset = 0
                        }
                    }
                    // This undoes the fixed height that resetToCollapsed sets.
                    if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    recyclerView.layoutParams = params
                }
            })
        } else {
            // 标签模式：调整 views[1] 的两个 RecyclerView
            val container = views[1]
            // 调整标签 RecyclerView
            container.post(object : Runnable {
                override fun run() {
                    val tagRecyclerView =
                        container.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                    val canScroll = tagRecyclerView.canScrollVertically(1)
                    val params = tagRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
                    if (isScrollDown && !canScroll
                        && scrollDownOffset == 0
                    ) {
                        scrollDownOffset = scrollOffset
                        params.bottomMargin = expandedHeight - collapsedHeight
                    } else {
                        if (Math.abs(scrollOffset - scrollDownOffset) < 20
                            && isScrollDown
                        ) {
                            params.bottomMargin = expandedHeight - collapsedHeight
                        } else {
                            params.bottomMargin = 0
                            scrollDownOffset = 0
                        }
                    }
                    if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    tagRecyclerView.layoutParams = params
                }
            })
            // 调整列表 RecyclerView
            container.post(object : Runnable {
                override fun run() {
                    val listRecyclerView =
                        container.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                    val canScroll = listRecyclerView.canScrollVertically(1)
                    val params =
                        listRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
                    if (isScrollDown && !canScroll
                        && scrollDownOffset == 0
                    ) {
                        scrollDownOffset = scrollOffset
                        params.bottomMargin = expandedHeight - collapsedHeight
                    } else {
                        if (Math.abs(scrollOffset - scrollDownOffset) < 20
                            && isScrollDown
                        ) {
                            params.bottomMargin = expandedHeight - collapsedHeight
                        } else {
                            params.bottomMargin = 0
                            scrollDownOffset = 0
                        }
                    }
                    if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    listRecyclerView.layoutParams = params
                }
            })
        }
    }

    /**
     * No action is needed when the scroll state changes.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * While page 1 is the left page, the license gate is applied: with the stored agreement the
     * list is shown; without it the sheet expands and the license panel is shown.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        if (position == 1) {
            if (PreferenceUtils.getBoolean("PREF_IS_AGREE_PIXABAY", false)) {
                contentView.findViewById<FrameLayout>(R.id.pixabayLayout).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.wallpaperListLayout).visibility =
                    View.VISIBLE
            } else {
                animateToState(true)
                contentView.findViewById<FrameLayout>(R.id.pixabayLayout).visibility = View.VISIBLE
                contentView.findViewById<LinearLayout>(R.id.wallpaperListLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the search icon or the photo-list button for the page. adjustForScroll(false) always
     * clears the extra bottom margin and the saved offset, because both of its margin-keeping
     * branches need a downward scroll.
     */
    override fun onPageSelected(pageIndex: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(pageIndex)
        if (pageIndex == 0) {
            contentView.findViewById<View>(R.id.ivGallerySearch).visibility = View.GONE
            contentView.findViewById<View>(R.id.btnPhotoList).visibility = View.VISIBLE
        } else {
            contentView.findViewById<View>(R.id.ivGallerySearch).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.btnPhotoList).visibility = View.GONE
        }
        adjustForScroll(false)
    }

    /**
     * A fixed two-page adapter whose page objects are the wrapper views returned by
     * createPageView.
     */
    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun getCount(): Int {
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View = createPageView(position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Page 0 is the phone album and page 1 the remote gallery.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            if (position == 0) {
                return context.getString(R.string.phone_album)
            } else {
                return context.getString(R.string.gallery)
            }
        }
    }

    /**
     * Does nothing while albumAdapter is shown. For photo rows, the adapter position indexes
     * mediaList and the path goes to selectedGalleryListener with width and height 0.
     */
    inner class OnGalleryItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        public override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            val rv = views[0] as RecyclerView
            if (rv.adapter == this@PixabayGalleryPopupWindow.albumAdapter) {
                return
            }
            if (holder is SelectPhotoListAdapter.NormalViewHolder) {
                val position = holder.getAdapterPosition()
                val albumImage= mediaList!![position]
                if (selectedGalleryListener != null) {
                    selectedGalleryListener!!.onGallerySelected(albumImage.path, 0, 0, searching)
                }
            }
        }
    }

    /**
     * Clears the grid, marks the tapped tag as selected, updates categoryId and tagName, and
     * requests page 1 of that tag. The new request id makes any older pending response stale.
     */
    inner class OnGelleryMoreTagItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        public override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                moreAdapter?.clearItems()
                val position = holder.getAdapterPosition()
                tagAdapter!!.setSelectedIndex(position, true)
                page = 1
                categoryId = tagAdapter!!.getTag(position).photoCategoryId
                tagName = tagAdapter!!.getTag(position).name
                loadGallery(tagName, 1, false)
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                    .setScrollY(0)
                contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }
    }

    /**
     * The holder type tells which adapter is shown: a WallpaperMoreListHolder reads from
     * moreAdapter, and any other holder reads from searchAdapter. The full-size image is
     * downloaded into a new directory; on success the listener gets the file path and the item's
     * size. The directory is deleted right after the listener returns, so the listener must finish
     * with the file inside the call.
     */
    inner class OnMoreGalleryItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        public override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                val pos = holder.getAdapterPosition()
                var listBean: GalleryModel.ListBean? = null
                if (holder is WallpaperMoreListAdapter.WallpaperMoreListHolder) {
                    listBean = moreAdapter!!.getItem(pos)
                } else {
                    listBean = searchAdapter!!.getItem(pos)
                }
                val bean: GalleryModel.ListBean = listBean!!
                // A random UUID gives each download its own directory, so repeated picks never
                // share a file.
                val dir = StorageUtils.getOrCreateDir(UUID.randomUUID().toString())
                val path = dir + "tempImage.png"
                // An item without an image URL does nothing and shows no dialog.
                if (!TextUtils.isEmpty(bean.imgUrl)) {
                    ProgressDialogUtils.showDialog(context, "", 0, true, false, -1, null)
                    ApiManager.getInstance()
                        .requestStream(bean.imgUrl, object : FileDownloadCallback(path) {
                            // A failure also closes the dialog, dismisses the popup and removes
                            // the directory, so nothing is left on disk.
                            public override fun onDownloadFailed(url: String?) {
                                super.onDownloadFailed(url)
                                ToastHelper.showToastResId(R.string.image_download_failed)
                                ProgressDialogUtils.dismiss()
                                this@PixabayGalleryPopupWindow.dismiss()
                                FileUtils.deleteFile(dir)
                            }

                            public override fun onDownloadCompleted() {
                                super.onDownloadCompleted()
                                if (gallerySelectListener != null) {
                                    gallerySelectListener!!.onGallerySelected(
                                        path, bean.width,
                                        bean.height, searching
                                    )
                                }
                                ProgressDialogUtils.dismiss()
                                this@PixabayGalleryPopupWindow.dismiss()
                                FileUtils.deleteFile(dir)
                            }
                        })
                }
            }
        }
    }

    /**
     * Acts only while albumAdapter is shown. Positions out of range, such as −1 for a row with no
     * position, are ignored. Switches the grid back to four columns and photoAdapter, then shows
     * the chosen album's images.
     */
    inner class OnAlbumSelectListener(view: RecyclerView?) :
        OnRecyclerViewItemClickListener(view) {
        public override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val rv = views[0] as RecyclerView
            if (rv.adapter !== this@PixabayGalleryPopupWindow.albumAdapter) {
                return
            }

            val adapterPosition = vh.getAdapterPosition()
            if (adapterPosition < 0 || adapterPosition >= albumList!!.size) {
                return
            }

            val album = albumList!![adapterPosition]
            rv.layoutManager = GridLayoutManager(context, 4)
            rv.adapter = photoAdapter
            visitAlbumPhotos(album)
        }
    }

    /**
     * Notified after the popup is dismissed through its close icon.
     */
    interface CloseListener {
        fun onClose()
    }

    /**
     * path is a local file; width and height are the remote item's size, or 0 for album photos;
     * searching echoes setSearching.
     */
    interface GallerySelectListener {
        fun onGallerySelected(path: String, width: Int, height: Int, searching: Boolean)
    }
}
