package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.StickyListAdapter
import com.elrebex.base.adapter.StickyMoreListAdapter
import com.elrebex.base.adapter.StickyTagListAdapter
import com.elrebex.base.api.ApiManager
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.db.RecentlyUsedStickyModel
import com.elrebex.base.db.StickySearchHistoryModel
import com.elrebex.base.listener.ActivityListenerHelper
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.EditStickyContent
import com.elrebex.base.model.EditStickyTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.ui.widget.NoScrollViewPager
import com.elrebex.base.util.DensityUtil
import com.elrebex.base.util.KeyboardUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import retrofit2.Call
import retrofit2.Response
import org.litepal.LitePal

class StickyPopupWindow : BottomSheetPopup,
    View.OnClickListener,
    RequestHelper.RequestCallback,
    TextView.OnEditorActionListener,
    ActivityListenerHelper.ActivityListener,
    com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, ViewPager.OnPageChangeListener {
    private var mode = MODE_TAG;
    private val views = arrayOf<View>(
        SwipePopupRecyclerView(context),
        LayoutInflater.from(context).inflate(R.layout.popup_sticky_more, null, false)
    )
    private var directSelect: Boolean = false
    private var tagCall: Call<BaseListResponse<EditStickyTag>>? = null
    private var stickyByTagCall: Call<BaseListResponse<EditStickyContent>>? = null
    private var searchCall: Call<BaseListResponse<EditStickyContent>>? = null
    private var recentAdapter: StickyListAdapter? = null
    private var tagAdapter: StickyTagListAdapter? = null
    private var moreAdapter: StickyMoreListAdapter? = null
    private var searchKeyword = ""
    private var pageNum = 1
    private var selectedTagId = 0L
    private var stickySelectListener: OnSelectedStickyListener? = null
    private var selectedListener: OnSelectedStickyListener? = null
    private var closeListener: OnCloseClickListener? = null
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var dismissNotify = true
    private var pendingTagId = 0L
    private var titleBar: EditTitleBar? = null

    constructor(context: Context) : super(context)

    private var hasMore: Boolean = false
    /**
     * Available height is the screen minus the status bar, the edit title bar and the navigation
     * bar. For example, 2340 - 80 - 150 - 130 = 1980 px.
     */
    override fun getMaxHeight(): Int {
        return DensityUtil.getScreenHeight(BaseApplication.getInstance()) - DensityUtil.getStatusBarHeight(
            BaseApplication.getInstance()
        ) - BaseApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DensityUtil.getNavigationBarHeight(
            BaseApplication.getInstance()
        )
    }

    override fun getMinHeight(): Int {
        return DensityUtil.dp2px(275.0f)
    }

    /**
     * Lists whose scrolling the bottom sheet must account for: the Recent grid, the tag list and
     * the sticker grid.
     */
    override fun getScrollableViews(): MutableList<RecyclerView> {
        val list = ArrayList<RecyclerView>()
        if (views == null) {
            return list
        }
        list.add(this.views[0] as RecyclerView)
        list.add(this.views[1].findViewById(R.id.rvStickyTagList) as SwipePopupRecyclerView)
        list.add(views[1].findViewById(R.id.rvStickyList) as SwipePopupRecyclerView)
        return list
    }


    /**
     * Scrolling to the end loads the next page of whichever source is active: tag stickers in tag
     * mode, otherwise search results.
     */
    override fun onLoadMore(refreshLayout: com.scwang.smart.refresh.layout.api.RefreshLayout) {
        if (this.mode == MODE_TAG) {
            this.pageNum++
            requestStickiesByTag(this.selectedTagId, this.pageNum)
            return
        }
        this.pageNum++
        requestSearch(this.searchKeyword, this.pageNum)
    }

    /**
     * With notify set to false, the external dismiss listener is skipped for this dismiss only.
     */
    fun dismissWindow(notify: Boolean) {
        this.dismissNotify = notify
        super.dismiss()
    }

    override fun initChildViews() {
        //拦截点击事件
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(contentView.findViewById<NoScrollViewPager>(R.id.viewPager))
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivStickySearch).setOnClickListener(this)
        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.view?.setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.view?.setOnTouchListener(this)
        this.recentAdapter = StickyListAdapter()
        ActivityListenerHelper.register((context as Activity), this)
        // The superclass dismiss-listener slot is taken by this internal listener. External
        // listeners are stored separately (see setOnDismissListener) and are called only when
        // dismissNotify allows it.
        super.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                if (dismissNotify) {
                    if (dismissListener != null) {
                        dismissListener?.onDismiss()
                    }
                }
                // Suppressing notification lasts for one dismiss only. The title bar buttons
                // disabled in showAtView are re-enabled on every dismiss.
                dismissNotify = true
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            }
        }
        )
    }

    override fun shouldAdjustOnScroll(): Boolean {
        // Scroll adjustment applies only to the second page; the Recent page is excluded.
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0
    }

    fun setDirectSelect(directSelect: Boolean) {
        this.directSelect = directSelect
    }

    fun selectPage(i: Int) {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        // Posted so the page change runs after the pager has been laid out.
        viewPager.post(object : Runnable {
            override fun run() {
                val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
                viewPager.currentItem = i
            }

        })
    }

    /**
     * The title bar is remembered and disabled only when an anchor view is given, because only
     * then is it re-enabled on dismiss.
     */
    fun showAtView(view: View?, editTitleBar: EditTitleBar?) {
        if (view != null) {
            titleBar = editTitleBar
            editTitleBar?.setLeftEnable(false)
            editTitleBar?.setTvRightEnable(false)
        }
        showAtLocation(view, Gravity.BOTTOM, 0, 0);//最后控制的显示位置，（parent ，position，x,y）
        // After a 50 ms delay, switches the pager to the second page.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1;
        }, 50)
    }

    override fun onKeyboardHide(scrollRange: Int) {
        if (contentView != null
            && contentView.findViewById<TextView>(R.id.tvDismiss) != null
        ) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    override fun onKeyboardShow(scrollRange: Int) {
        // Raising the keyboard fully expands the sheet and shows the search history.
        this.isExpanded = true
        showSearchHistory()
    }

    interface OnSelectedStickyListener {
        fun onSelected(stickyTagId: Long, imgUrl: String, width: Int, height: Int, directSelect: Boolean, isVip: Int)
    }

    override fun onClick(view: View?) {
        // Returning to tag mode reloads page 1 of the selected tag.
        if (view == contentView.findViewById<ImageView>(R.id.ivClassification)) {
            this.mode = MODE_TAG
            applyMode()
            requestStickiesByTag(selectedTagId, 1)
        }
        if (view == contentView.findViewById<TextView>(R.id.tvCancel)) {
            this.mode = MODE_TAG
            KeyboardUtils.hideSoftInput(view)
            applyMode()
        }
        if (view == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
            closeListener?.onClose()
        }
        // Entering search swaps the title bar for the search bar, moves to the second page,
        // expands the sheet and opens the keyboard on the search field.
        if (view == contentView.findViewById<ImageView>(R.id.ivStickySearch)) {
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            isExpanded = true
            showSearchHistory()
            KeyboardUtils.showKeyboard(contentView.findViewById(R.id.etSearch))
        }
    }

    override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
        // 3 is EditorInfo.IME_ACTION_SEARCH. Other editor actions return false so the default
        // handling still runs.
        if (i != 3) {
            return false
        }
        this.mode = MODE_SEARCH
        applyMode()
        return true
    }

    /**
     * A failure of any of the three requests shows the empty page in its error form.
     */
    override fun onFailure(call: Call<Any>, t: Throwable, obj: Any?) {
        if (call == stickyByTagCall || call == searchCall) {
            showEmptyState(true)
        }
        if (call == tagCall) {
            showEmptyState(true)
        }
    }

    override fun onPageSelected(i: Int) {
        // Re-runs the layout adjustment for the newly shown page.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = i
        adjustForScroll(false)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, obj: Any?) {
        if (call == tagCall) {
            val body = response.body() as BaseListResponse<EditStickyTag>
            val list = body.resultList.list
            if (list.isEmpty()) {
                showEmptyState()
                return
            }
            // The first tag is the default selection. A non-zero pendingTagId overrides it once
            // and is then cleared, so a later tag reload falls back to the first tag.
            this.selectedTagId = list[0].stickyTagId
            this.setupTagList(list)
            this.pageNum = 1
            var i = 0
            if (this.pendingTagId != 0L) {
                this.selectedTagId = this.pendingTagId
                // This has to follow setupTagList, because that call creates the tagAdapter looked
                // up here.
                i = this.tagAdapter!!.findPositionById(this.selectedTagId)
                this.pendingTagId = 0L
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollToPosition(i)
            }
            // The tag response drives the first sticker request, so the chain is tags first, then
            // the stickers of the selected tag.
            requestStickiesByTag(this.selectedTagId, this.pageNum)
        }
        if (call == stickyByTagCall || call == searchCall) {
            val body2 = response.body() as BaseListResponse<EditStickyContent>
            // A response without a result list or page info shows the empty page instead of
            // content.
            if (body2.resultList != null && body2.resultList.pageInfo != null) {
                showContent()
                val list2 = body2.resultList.list
                val pageInfo = body2.resultList.pageInfo
                pageNum = pageInfo.pageNum
                val totalCount = pageInfo.total
                val pageSize = pageInfo.pageSize
                for (stickyContent in list2) {
                    // Every result, search results included, is stamped with the currently
                    // selected tag id. That id is what gets stored with a recently used sticker
                    // and passed to the selection listener.
                    stickyContent.stickyTagId = selectedTagId
                }
                // Only page 1 replaces the list; every later page is appended. A fresh tag or
                // search must therefore request page 1, or stale items stay above the new ones.
                if (this.pageNum == 1) {
                    this.moreAdapter?.setData(list2)
                } else {
                    this.moreAdapter?.appendData(list2)
                }
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                // Worked example: page 2 with a page size of 40 and a total of 100 gives 80 < 100,
                // so more pages remain. Page 3 gives 120, which is not below 100, so loading
                // stops. pageNum is taken from the server's page info, not from the local counter.
                hasMore = this.pageNum * pageSize < totalCount
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(
                    this.pageNum * pageSize < totalCount
                )
                return
            }
            this.moreAdapter?.clear()
            showEmptyState()
            return
        }
    }

    fun setOnCloseClickListener(closeListener: OnCloseClickListener) {
        this.closeListener = closeListener
    }

    /**
     * This does not pass the listener to super, which would replace the internal listener that
     * restores the title bar.
     */
    override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener?) {
        this.dismissListener = onDismissListener
    }

    fun setOnSelectedStickyListener(onSelectedStickyListener: OnSelectedStickyListener) {
        this.selectedListener = onSelectedStickyListener
    }

    fun setOnStickySelectListener(listener: OnSelectedStickyListener) {
        this.stickySelectListener = listener
    }

    interface OnCloseClickListener {
        fun onClose()
    }

    override fun adjustForScroll(isPartial: Boolean) {
        val findViewById = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        if (findViewById.currentItem == 0) {
            val view = views[0]
            view.post(Runnable {
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                val canScrollVertically = view.canScrollVertically(1)
                // The same rule is applied to each scrollable list. When partial, it keeps a
                // bottom margin of expandedHeight - collapsedHeight while the offset stays within
                // 20 of scrollDownOffset; for example, 1600 - 800 gives an 800 margin. Otherwise
                // the margin is 0 and the recorded offset is reset.
                if (!isPartial || canScrollVertically || this.scrollDownOffset != 0) {
                    if (Math.abs(this.scrollOffset - this.scrollDownOffset) < 20 && isPartial) {
                        layoutParams.bottomMargin = this.expandedHeight - this.collapsedHeight
                    } else {
                        layoutParams.bottomMargin = 0
                        this.scrollDownOffset = 0
                    }
                } else {
                    // Records the offset at which a partial adjust found the list unable to scroll
                    // further down.
                    this.scrollDownOffset = this.scrollOffset
                    layoutParams.bottomMargin = this.expandedHeight - this.collapsedHeight
                }
                // -1 is MATCH_PARENT, so the list fills its parent while the bottom margin limits
                // the visible part.
                if (layoutParams.height != -1) {
                    layoutParams.height = -1
                }
                view.layoutParams = layoutParams
            })
            return
        }
        val view2 = views[1]
        view2.post(Runnable {
            val findViewById2 =
                view2.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList) as SwipePopupRecyclerView
            val layoutParams2 = findViewById2.layoutParams as ViewGroup.MarginLayoutParams
            val canScrollVertically2 = findViewById2.canScrollVertically(1)
            if (!isPartial || canScrollVertically2 || this.scrollDownOffset != 0) {
                if (Math.abs(this.scrollOffset - this.scrollDownOffset) < 20 && isPartial) {
                    layoutParams2.bottomMargin = this.expandedHeight - this.collapsedHeight
                } else {
                    layoutParams2.bottomMargin = 0
                    this.scrollDownOffset = 0
                }
            } else {
                this.scrollDownOffset = this.scrollOffset
                layoutParams2.bottomMargin = this.expandedHeight - this.collapsedHeight
            }
            if (layoutParams2.height != -1) {
                layoutParams2.height = -1
            }
            findViewById2.layoutParams = layoutParams2
            val findViewById = view2.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList) as SwipePopupRecyclerView
            val layoutParams3 = findViewById.layoutParams as ViewGroup.MarginLayoutParams
            val canScrollVertically3 = findViewById.canScrollVertically(1)
            if (!isPartial || canScrollVertically3 || this.scrollDownOffset != 0) {
                if (Math.abs(this.scrollOffset - this.scrollDownOffset) < 20 && isPartial) {
                    layoutParams3.bottomMargin = this.expandedHeight - this.collapsedHeight
                } else {
                    layoutParams3.bottomMargin = 0
                    this.scrollDownOffset = 0
                }
            } else {
                this.scrollDownOffset = this.scrollOffset
                layoutParams3.bottomMargin = this.expandedHeight - this.collapsedHeight
            }
            if (layoutParams3.height != -1) {
                layoutParams3.height = -1
            }
            findViewById.layoutParams = layoutParams3
        })
    }

    override fun resetToCollapsed() {
        val findViewById = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        if (findViewById.currentItem == 0) {
            val view = views[0]
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            // The collapsed list height is collapsedHeight - bottomOffset, for example 800 - 100 =
            // 700. On the second page only the tag list is resized.
            layoutParams.height = collapsedHeight - bottomOffset
            view.layoutParams = layoutParams
        } else {
            val findViewById2 =
                views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            val layoutParams2 = findViewById2.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams2.height = collapsedHeight - bottomOffset
            layoutParams2.bottomMargin = 0
            findViewById2.layoutParams = layoutParams2
        }
        scrollDownOffset = 0
    }

    override fun getScrollView(): View {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
    }

    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.popup_sticky, null)
    }

    override fun onPageScrollStateChanged(i: Int) {
    }

    override fun onPageScrolled(i: Int, f: Float, i2: Int) {
    }

    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun destroyItem(viewGroup: ViewGroup, i: Int, obj: Any) {
            super.destroyItem(viewGroup, i, obj)
        }

        override fun getItemPosition(obj: Any): Int {
            return super.getItemPosition(obj)
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(i: Int): CharSequence? {
            return if (i == 0) context.getString(R.string.recent) else context.getString(R.string.more)
        }

        override fun instantiateItem(viewGroup: ViewGroup, i: Int): Any {
            val createPage = createPage(i)
            viewGroup.addView(createPage)
            return createPage
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

    inner class OnStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null && viewHolder is StickyListAdapter.EditStickyViewHolder) {
                val editStickyViewHolder = viewHolder
                // An svg sticker whose size is still 0 is ignored, since the listener would get a
                // zero width or height.
                if (editStickyViewHolder.imgUrl.startsWith("svg") && (editStickyViewHolder.width == 0 || editStickyViewHolder.height == 0)) {
                    return
                }
                val stickyContent =
                    recentAdapter!!.getItem(editStickyViewHolder.adapterPosition)
                selectedListener?.onSelected(
                    stickyContent.stickyTagId,
                    editStickyViewHolder.imgUrl,
                    editStickyViewHolder.width,
                    editStickyViewHolder.height,
                    directSelect,
                    stickyContent.isVip
                )
            }
        }
    }

    inner class OnStickyMoreTagItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null) {
                // Switching tags clears the old results and restarts from page 1, because later
                // pages are appended.
                moreAdapter?.clear()
                val adapterPosition = viewHolder.adapterPosition
                tagAdapter!!.setSelectedPosition(adapterPosition, true)
                pageNum = 1
                selectedTagId = tagAdapter!!.getTag((adapterPosition)).stickyTagId
                requestStickiesByTag(
                    selectedTagId,
                    1
                )
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollY = 0
                contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }
    }

    inner class OnMoreStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null) {
                val stickyMoreListHolder = viewHolder as StickyMoreListAdapter.StickyMoreListHolder
                val adapterPosition = stickyMoreListHolder.adapterPosition
                val stickyContent =
                    moreAdapter!!.getItem(adapterPosition)
                val imgUrl = stickyContent.imgUrl
                // Same zero-size svg guard as on the Recent page.
                if (imgUrl.startsWith("svg") && (stickyMoreListHolder.width == 0 || stickyMoreListHolder.height == 0)) {
                    return
                }
                val recentlyUsedStickyModel = RecentlyUsedStickyModel(
                    stickyContent.stickyTagId,
                    stickyContent.stickyId,
                    stickyContent.imgUrl,
                    stickyContent.isVip
                )
                recentlyUsedStickyModel.time = System.currentTimeMillis()
                // Keyed by stickyId, so picking the same sticker again updates its time instead of
                // adding a duplicate row.
                recentlyUsedStickyModel.saveOrUpdate("stickyId=?", stickyContent.stickyId.toString())
                if (stickySelectListener != null) {
                    stickySelectListener?.onSelected(stickyContent.stickyTagId,
                        stickyContent.imgUrl,
                        stickyMoreListHolder.width,
                        stickyMoreListHolder.height,
                        directSelect,
                        stickyContent.isVip
                    )
                }
                // The recent record is saved before the window closes, so it appears in the Recent
                // list the next time the popup is shown.
                this@StickyPopupWindow.dismiss()
            }
        }
    }

    override fun isDraggable(): Boolean = true


    /**
     * Each page reuses a view created at construction and wraps it in a new FrameLayout.
     */
    private fun createPage(i: Int): View {
        this.registerScrollListener()
        if (i == 0) {
            val view = this.views[0] as RecyclerView
            // Four vertical columns with 8 dp spacing; the 1 is RecyclerView.VERTICAL.
            val gridLayoutManager = GridLayoutManager(context, 4, 1, false)
            view.layoutManager = gridLayoutManager
            val dp2px = DensityUtil.dp2px(8.0f)
            view.addOnItemTouchListener(OnStickyItemClickListener(view))
            view.addItemDecoration(RecyclerViewItemDecoration(dp2px, dp2px, dp2px, dp2px))
            view.adapter = this.recentAdapter
            view.setOnTouchListener(this)
            if (i == 0) {
                loadRecentStickies()
            }
            val frameLayout = FrameLayout(context)
            frameLayout.addView(view)
            return frameLayout
        }
        val view3 = this.views[1]
        this.moreAdapter = StickyMoreListAdapter()
        val gridLayoutManager2 =
            GridLayoutManager(context, 3, 1, false)
        val findViewById = view3.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList) as SwipePopupRecyclerView
        findViewById.layoutManager = gridLayoutManager2
        findViewById.adapter = this.moreAdapter
        findViewById.addOnItemTouchListener(OnMoreStickyItemClickListener(findViewById))
        // Loads the next page once the list is scrolled to its last item
        findViewById.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, i: Int, i2: Int) {
                val itemCount = gridLayoutManager2.itemCount
                // The next page is loaded only when at least 18 children are laid out, more pages
                // exist, the child 18 places from the end has scrolled above the list's bottom,
                // and the last item is visible.
                val findLastVisibleItemPosition = gridLayoutManager2.findLastVisibleItemPosition()
                val dp2px = gridLayoutManager2.childCount - 18
                if (dp2px >= 0 && hasMore) {
                    val childAt = gridLayoutManager2.getChildAt(dp2px)
                    if (childAt != null) {
                        val top = childAt.top
                        val findViewById = view3.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList) as SwipePopupRecyclerView
                        if (top < findViewById.bottom && findLastVisibleItemPosition == itemCount - 1) {
                            view3.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                            // hasMore is cleared before onLoadMore runs, so further scroll events
                            // cannot queue duplicate page requests. It is set again when the page
                            // response arrives.
                            hasMore = false
                            onLoadMore(view3.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                        }
                    }
                }
            }
        })
        (view3.findViewById(R.id.smartRefreshLayout) as SmartRefreshLayout).setOnLoadMoreListener(this)
        val dp2px2 = DensityUtil.dp2px(4.5f)
        findViewById.addItemDecoration(RecyclerViewItemDecoration(dp2px2, dp2px2, dp2px2, dp2px2))
        view3.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
        view3.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
        val findViewById2 = view3.findViewById<ImageView>(R.id.ivClassification)
        findViewById2.setOnClickListener(this)
        searchHistoryAdapter = SearchHistoryAdapter()
        searchHistoryAdapter!!.setOnItemEventListener { _, type, _, _, i5 ->
            if (type == "click") {
                val item = searchHistoryAdapter!!.getItem(i5)
                if (item != null) {
                    searchKeyword = item.history
                    contentView.findViewById<EditText>(R.id.etSearch).setText(searchKeyword)
                }
                mode = MODE_SEARCH
                applyMode()
            }
        }
        view3.findViewById<RecyclerView>(R.id.rvStickySearchHistory).layoutManager = LinearLayoutManager(context)
        view3.findViewById<RecyclerView>(R.id.rvStickySearchHistory).adapter = searchHistoryAdapter
        findViewById.setOnTouchListener(this)
        view3.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
        view3.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        findViewById2.setOnClickListener(this)
        // Building the second page is what starts the tag request.
        requestTags()
        val frameLayout2 = FrameLayout(context)
        frameLayout2.addView(view3)
        return frameLayout2
    }

    private fun requestSearch(str: String?, pageNumber: Int) {
        val searchStickers =
            ApiManager.getInstance().apiService.searchStickers(str, pageNumber, 80)
        searchCall = searchStickers
        RequestHelper.enqueue(searchStickers, this)
    }

    private fun requestStickiesByTag(tag: Long, pageNumber: Int) {
        val stickersByTag =
            ApiManager.getInstance().apiService.getStickersByTag(tag, pageNumber, 40)
        stickyByTagCall = stickersByTag
        RequestHelper.enqueue(stickersByTag, this)
    }

    private fun requestTags() {
        val stickyTags = ApiManager.getInstance().apiService.getStickyTags()
        tagCall = stickyTags
        RequestHelper.enqueue(stickyTags, this)
    }

    private fun showContent() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

     //数据库请求
    private fun loadRecentStickies() {
        // Newest first. An empty table leaves the adapter unchanged.
        val find = LitePal.order("time desc").find(
            RecentlyUsedStickyModel::class.java
        )
        if (find != null && find.size != 0) {
            recentAdapter?.setData(find)
        }
    }

    private fun setupTagList(list: List<EditStickyTag>) {
        tagAdapter = StickyTagListAdapter(list)
        val findViewById =
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
        findViewById.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById.adapter = tagAdapter
        findViewById.addOnItemTouchListener(
            OnStickyMoreTagItemClickListener(
                findViewById
            )
        )
        findViewById.setOnTouchListener(this)
    }

    private fun showSearchHistory() {
        if (contentView != null && contentView.findViewById<View>(R.id.searchHistory) != null) {
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }
        // History is listed newest first.
        val history = LitePal.order("time desc").find(
            StickySearchHistoryModel::class.java
        )
        searchHistoryAdapter?.setData(history)
    }

    private fun saveSearchHistory(keyword: String) {
        val stickySearchHistoryModel = StickySearchHistoryModel()
        stickySearchHistoryModel.time = (System.currentTimeMillis())
        stickySearchHistoryModel.history = (keyword)
        // Keyed by the history text, so repeating a search only refreshes its time.
        stickySearchHistoryModel.saveOrUpdate("history=?", keyword)
    }

    private fun applyMode() {
        if (this.mode == MODE_TAG) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility =
                View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            // Leaving search mode clears the search text.
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).smoothScrollBy(0, 1)
        }
        if (this.mode == MODE_SEARCH) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility =
                View.GONE
            val etSearch = contentView.findViewById<EditText>(R.id.etSearch)
            // The keyword is read from the field, then saved to history, then searched from page
            // 1.
            this.searchKeyword = etSearch.text.toString()
            saveSearchHistory(this.searchKeyword)
            requestSearch(this.searchKeyword, 1)
            KeyboardUtils.hideSoftInput(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
        }
    }

    private fun showEmptyState(isError: Boolean = false) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Retry fetches the current tag's page again when tags have loaded. Otherwise
                    // it restarts from the tag request.
                    if (tagAdapter != null) {
                        if (tagAdapter!!.itemCount != 0) {
                            requestStickiesByTag(selectedTagId, pageNum)
                            return
                        }
                    }
                    requestTags()
                }
            }
        )
    }

    companion object {
        private val MODE_TAG = 0
        val MODE_SEARCH = 1
        /**
         * Only one popup is tracked. Showing a new one dismisses the one already showing.
         */
        private var sInstance: StickyPopupWindow? = null

        @JvmStatic
        fun showForTag(
            tagId: Long,
            view: View?,
            editTitleBar: EditTitleBar?,
            i: Int
        ): StickyPopupWindow? {
            if (sInstance != null && sInstance!!.isShowing) {
                sInstance!!.dismiss()
            }
            if (view != null) {
                sInstance = StickyPopupWindow(view.context)
                sInstance!!.showAtView(view, editTitleBar)
                sInstance!!.selectPage(i);
                // The pending tag takes effect when the tag list response arrives.
                sInstance!!.pendingTagId = tagId
                return sInstance
            }

            return null
        }


        @JvmStatic
        fun showForSearch(view: View?, editTitleBar: EditTitleBar?, i: Int): StickyPopupWindow? {
            // Tag id 0 means no pending tag, so the first tag stays selected.
            return showForTag(0L, view,editTitleBar,i)
        }

        @JvmStatic
        fun dismissAll(notify: Boolean) {
            if (sInstance != null) {
                sInstance!!.dismissWindow(notify)
            }
            // The reference is cleared even when nothing was showing.
            sInstance = null
        }
    }

}
