/*
 * Shows a bottom-sheet popup for picking stickers, with two pager pages. Page 0 is a grid of
 * recently used stickers read from the LitePal database, newest first. Page 1 holds a tag list, a
 * paged sticker grid loaded from the API by tag or by search keyword, a search bar and a search
 * history. Each request stores its Retrofit call in a field before it is enqueued with this object
 * as callback, and onResponse and onFailure pick a branch by comparing the returned call against
 * those fields. The companion object keeps one shown instance, and sets the tag to preselect once
 * the tag list response arrives.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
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

/**
 * The popup acts as its own listener for clicks, editor actions, request results, load-more and
 * page changes, so `this` is handed to each widget and to RequestHelper.
 */
class StickyPopupWindow : BottomSheetPopup,
    View.OnClickListener,
    RequestHelper.RequestCallback,
    TextView.OnEditorActionListener,
    ActivityListenerHelper.ActivityListener,
    com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, ViewPager.OnPageChangeListener {
    /**
     * Either MODE_TAG or MODE_SEARCH. It decides whether onLoadMore pages by tag or by keyword,
     * and what applyMode shows.
     */
    private var mode = MODE_TAG;
    /**
     * Both pager pages are built when the popup is constructed, so findViewById on views[1] works
     * before the pager has instantiated the page. Index 0 is the recent grid and index 1 is the
     * inflated "more" page.
     */
    private val views = arrayOf<View>(
        SwipePopupRecyclerView(context),
        LayoutInflater.from(context).inflate(R.layout.popup_sticky_more, null, false)
    )
    /**
     * Passed unchanged as the directSelect argument of every selection callback.
     */
    private var directSelect: Boolean = false
    /**
     * The latest tag-list call. onResponse and onFailure act only on a call equal to one of these
     * three fields, and each new request overwrites its field.
     */
    private var tagCall: Call<BaseListResponse<EditStickyTag>>? = null
    private var stickyByTagCall: Call<BaseListResponse<EditStickyContent>>? = null
    private var searchCall: Call<BaseListResponse<EditStickyContent>>? = null
    private var recentAdapter: StickyListAdapter? = null
    private var tagAdapter: StickyTagListAdapter? = null
    private var moreAdapter: StickyMoreListAdapter? = null
    /**
     * The keyword of the last search, reused by onLoadMore for later pages while in search mode.
     */
    private var searchKeyword = ""
    /**
     * The page last requested, replaced by pageInfo.pageNum when a sticker page arrives.
     */
    private var pageNum = 1
    /**
     * The tag whose stickers are shown. onResponse stamps it into every returned sticker, search
     * results included.
     */
    private var selectedTagId = 0L
    /**
     * Notified when a sticker on the "more" page is picked; selectedListener below is notified for
     * the recent page.
     */
    private var stickySelectListener: OnSelectedStickyListener? = null
    private var selectedListener: OnSelectedStickyListener? = null
    private var closeListener: OnCloseClickListener? = null
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    /**
     * Kept here instead of being given to PopupWindow, because the class overrides
     * setOnDismissListener. The internal listener from initChildViews forwards to it.
     */
    private var dismissListener: PopupWindow.OnDismissListener? = null
    /**
     * When false, the next dismissal skips dismissListener. The internal listener sets it back to
     * true after every dismissal, so each dismissWindow(false) suppresses one notification only.
     */
    private var dismissNotify = true
    /**
     * A tag to select when the tag list arrives. 0 means none, so the first tag is used.
     */
    private var pendingTagId = 0L
    /**
     * The title bar that showAtView disabled; it is re-enabled on dismiss.
     */
    private var titleBar: EditTitleBar? = null

    constructor(context: Context) : super(context)

    /**
     * Recomputed from each sticker page response. The scroll listener loads more only while it is
     * true.
     */
    private var hasMore: Boolean = false
    /**
     * Subtracts the status bar, the edit title bar dimension and the navigation bar from the
     * screen height, all measured through the application instance. For example, 2400 - 80 - 150 -
     * 120 = 2050 px.
     */
    override fun getMaxHeight(): Int {
        return DensityUtil.getScreenHeight(BaseApplication.getInstance()) - DensityUtil.getStatusBarHeight(
            BaseApplication.getInstance()
        ) - BaseApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DensityUtil.getNavigationBarHeight(
            BaseApplication.getInstance()
        )
    }

    /**
     * 275 dp converted to pixels, for example 825 px at density 3.
     */
    override fun getMinHeight(): Int {
        return DensityUtil.dp2px(275.0f)
    }

    /**
     * Returns the recent grid, the tag list and the sticker grid, in that order.
     */
    override fun getScrollableViews(): MutableList<RecyclerView> {
        val list = ArrayList<RecyclerView>()
        if (views == null) {
            return list
        }
        list.add(this.views[0] as RecyclerView)
        list.add(this.views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList))
        list.add(views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyList))
        return list
    }


    /**
     * Called by SmartRefreshLayout and by the scroll listener in createPage. It advances pageNum
     * and requests that page for the current mode; for example, after page 2 has arrived it
     * requests page 3.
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
     * The flag is set before dismissing so that the internal dismiss listener reads it during this
     * dismissal.
     */
    fun dismissWindow(notify: Boolean) {
        this.dismissNotify = notify
        super.dismiss()
    }

    /**
     * Wires the pager, tabs and buttons, and sets up the internal dismiss handling. The context is
     * cast to Activity for ActivityListenerHelper, so a non-Activity context throws here. The tab
     * views receive touch listeners only after setupWithViewPager has created the tabs from
     * getPageTitle.
     */
    override fun initChildViews() {
        //拦截点击事件
        setBackgroundDrawable(BitmapDrawable())
        // A PopupWindow must be focusable for the search EditText inside it to receive
        // soft-keyboard input.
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
        // Created before the pager lays out its pages, because createPage assigns this adapter to
        // the recent grid.
        this.recentAdapter = StickyListAdapter()
        ActivityListenerHelper.register((context as Activity), this)
        // Calls super here because this class's own setOnDismissListener only stores the listener.
        super.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                if (dismissNotify) {
                    if (dismissListener != null) {
                        dismissListener?.onDismiss()
                    }
                }
                dismissNotify = true
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            }
        }
        )
    }

    /**
     * Scrolling adjusts the sheet only while the "more" page is showing.
     */
    override fun shouldAdjustOnScroll(): Boolean {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0
    }

    fun setDirectSelect(directSelect: Boolean) {
        this.directSelect = directSelect
    }

    /**
     * Posted so that the page change runs after the pager's queued work, not while the popup is
     * still being shown.
     */
    fun selectPage(page: Int) {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        viewPager.post(object : Runnable {
            override fun run() {
                val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
                viewPager.currentItem = page
            }

        })
    }

    /**
     * The title bar is disabled only when an anchor view is given. The popup is shown at the
     * bottom of the window, and 50 ms later the pager switches to page 1.
     */
    fun showAtView(view: View?, editTitleBar: EditTitleBar?) {
        if (view != null) {
            titleBar = editTitleBar
            editTitleBar?.setLeftEnable(false)
            editTitleBar?.setTvRightEnable(false)
        }
        showAtLocation(view, Gravity.BOTTOM, 0, 0);//最后控制的显示位置，（parent ，position，x,y）
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1;
        }, 50)
    }

    /**
     * Hides tvDismiss when the keyboard closes. The null checks let the call pass before the
     * content or page exists.
     */
    override fun onKeyboardHide(scrollRange: Int) {
        if (contentView != null
            && contentView.findViewById<TextView>(R.id.tvDismiss) != null
        ) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    /**
     * Opening the keyboard expands the sheet and lists past searches.
     */
    override fun onKeyboardShow(scrollRange: Int) {
        this.isExpanded = true
        showSearchHistory()
    }

    /**
     * Receives the tag id, the image url, the size read from the view holder, the directSelect
     * flag and the VIP value of the picked sticker.
     */
    interface OnSelectedStickyListener {
        fun onSelected(stickyTagId: Long, imgUrl: String, width: Int, height: Int, directSelect: Boolean, isVip: Int)
    }

    /**
     * Each view is checked with its own if, not else-if. ivClassification returns to tag mode and
     * reloads page 1 of the selected tag, while tvCancel only returns to tag mode. ivDismiss
     * closes the popup before notifying closeListener. ivStickySearch shows the search bar, moves
     * to page 1, expands the sheet and opens history and keyboard.
     */
    override fun onClick(view: View?) {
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
        if (view == contentView.findViewById<ImageView>(R.id.ivStickySearch)) {
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            isExpanded = true
            showSearchHistory()
            KeyboardUtils.showKeyboard(contentView.findViewById(R.id.etSearch))
        }
    }

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Other editor actions return false so the default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false
        }
        // Search mode makes applyMode read the field, save the keyword and request page 1.
        // Returning true consumes the action.
        this.mode = MODE_SEARCH
        applyMode()
        return true
    }

    /**
     * A failure of any of the three calls shows the error version of the empty state. Its retry
     * button then chooses what to request again.
     */
    override fun onFailure(call: Call<Any>, t: Throwable, extra: Any?) {
        if (call == stickyByTagCall || call == searchCall) {
            showEmptyState(true)
        }
        if (call == tagCall) {
            showEmptyState(true)
        }
    }

    /**
     * Re-runs adjustForScroll with a full (non-partial) layout, so the newly selected page's lists
     * get their margins reset.
     */
    override fun onPageSelected(position: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
        adjustForScroll(false)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, extra: Any?) {
        // Tag list response. An empty list shows the empty state and nothing further is requested.
        if (call == tagCall) {
            val body = response.body() as BaseListResponse<EditStickyTag>
            val list = body.resultList.list
            if (list.isEmpty()) {
                showEmptyState()
                return
            }
            // Defaults to the first tag, then resets paging for the new tag list.
            this.selectedTagId = list[0].stickyTagId
            this.setupTagList(list)
            this.pageNum = 1
            var tagPosition = 0
            // A pending tag overrides the default and scrolls the tag list to it, then is cleared.
            // For example, a pendingTagId found at position 5 is selected and scrolled into view.
            if (this.pendingTagId != 0L) {
                this.selectedTagId = this.pendingTagId
                tagPosition = this.tagAdapter!!.findPositionById(this.selectedTagId)
                this.pendingTagId = 0L
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollToPosition(tagPosition)
            }
            requestStickiesByTag(this.selectedTagId, this.pageNum)
        }
        // A sticker page response, by tag or by search. Both go to the same grid.
        if (call == stickyByTagCall || call == searchCall) {
            val body = response.body() as BaseListResponse<EditStickyContent>
            // A page is shown only when both resultList and pageInfo are present.
            if (body.resultList != null && body.resultList.pageInfo != null) {
                showContent()
                val stickyList = body.resultList.list
                val pageInfo = body.resultList.pageInfo
                pageNum = pageInfo.pageNum
                val totalCount = pageInfo.total
                val pageSize = pageInfo.pageSize
                for (stickyContent in stickyList) {
                    stickyContent.stickyTagId = selectedTagId
                }
                // Page 1 replaces the grid, and any later page is appended.
                if (this.pageNum == 1) {
                    this.moreAdapter?.setData(stickyList)
                } else {
                    this.moreAdapter?.appendData(stickyList)
                }
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                // For example, page 2 with pageSize 40 and total 95 gives 80 < 95, so there is
                // more. Page 3 gives 120, so loading stops.
                hasMore = this.pageNum * pageSize < totalCount
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(
                    this.pageNum * pageSize < totalCount
                )
                return
            }
            // A response without page info clears the grid and shows the non-error empty state.
            this.moreAdapter?.clear()
            showEmptyState()
            return
        }
    }

    fun setOnCloseClickListener(closeListener: OnCloseClickListener) {
        this.closeListener = closeListener
    }

    /**
     * Only stores the listener. The internal listener from initChildViews decides whether to call
     * it.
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

    /**
     * Resizes the visible lists as the sheet moves. If the sheet is partial, the list cannot
     * scroll further down and no offset is recorded, the current scrollOffset is recorded and the
     * bottom margin is set to expandedHeight - collapsedHeight, for example 2000 - 825 = 1175 px.
     * While partial and within 20 px of the recorded offset, that margin is kept. Otherwise the
     * margin and the recorded offset are cleared. The work is posted so that canScrollVertically
     * reads a laid-out list.
     */
    override fun adjustForScroll(isPartial: Boolean) {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        if (viewPager.currentItem == 0) {
            val view = views[0]
            view.post(Runnable {
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                val canScrollVertically = view.canScrollVertically(1)
                if (!isPartial || canScrollVertically || this.scrollDownOffset != 0) {
                    if (Math.abs(this.scrollOffset - this.scrollDownOffset) < 20 && isPartial) {
                        layoutParams.bottomMargin = this.expandedHeight - this.collapsedHeight
                    } else {
                        layoutParams.bottomMargin = 0
                        this.scrollDownOffset = 0
                    }
                } else {
                    this.scrollDownOffset = this.scrollOffset
                    layoutParams.bottomMargin = this.expandedHeight - this.collapsedHeight
                }
                // The list fills its parent while the bottom margin limits the visible part.
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                view.layoutParams = layoutParams
            })
            return
        }
        // On the "more" page, the same rule is applied first to the tag list and then to the
        // sticker grid. Both share scrollDownOffset, so the sticker grid's check reads the value
        // the tag list step just set or cleared.
        val morePage = views[1]
        morePage.post(Runnable {
            val tagList = morePage.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            val tagListParams = tagList.layoutParams as ViewGroup.MarginLayoutParams
            val tagListCanScroll = tagList.canScrollVertically(1)
            if (!isPartial || tagListCanScroll || this.scrollDownOffset != 0) {
                if (Math.abs(this.scrollOffset - this.scrollDownOffset) < 20 && isPartial) {
                    tagListParams.bottomMargin = this.expandedHeight - this.collapsedHeight
                } else {
                    tagListParams.bottomMargin = 0
                    this.scrollDownOffset = 0
                }
            } else {
                this.scrollDownOffset = this.scrollOffset
                tagListParams.bottomMargin = this.expandedHeight - this.collapsedHeight
            }
            if (tagListParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                tagListParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            tagList.layoutParams = tagListParams
            val stickyList = morePage.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
            val stickyListParams = stickyList.layoutParams as ViewGroup.MarginLayoutParams
            val stickyListCanScroll = stickyList.canScrollVertically(1)
            if (!isPartial || stickyListCanScroll || this.scrollDownOffset != 0) {
                if (Math.abs(this.scrollOffset - this.scrollDownOffset) < 20 && isPartial) {
                    stickyListParams.bottomMargin = this.expandedHeight - this.collapsedHeight
                } else {
                    stickyListParams.bottomMargin = 0
                    this.scrollDownOffset = 0
                }
            } else {
                this.scrollDownOffset = this.scrollOffset
                stickyListParams.bottomMargin = this.expandedHeight - this.collapsedHeight
            }
            if (stickyListParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                stickyListParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            stickyList.layoutParams = stickyListParams
        })
    }

    /**
     * Shrinks the current page's list to collapsedHeight - bottomOffset. Clearing scrollDownOffset
     * makes the next partial adjustment record a fresh offset. On the "more" page only the tag
     * list is resized.
     */
    override fun resetToCollapsed() {
        val viewPager = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
        if (viewPager.currentItem == 0) {
            val view = views[0]
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = collapsedHeight - bottomOffset
            view.layoutParams = layoutParams
        } else {
            val tagList =
                views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            val tagListParams = tagList.layoutParams as ViewGroup.MarginLayoutParams
            tagListParams.height = collapsedHeight - bottomOffset
            tagListParams.bottomMargin = 0
            tagList.layoutParams = tagListParams
        }
        scrollDownOffset = 0
    }

    override fun getScrollView(): View {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
    }

    /**
     * Inflated without a parent, so the root's XML layout params are not applied.
     */
    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.popup_sticky, null)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Two fixed pages, titled for TabLayout. Each page view is its own key, so isViewFromObject
     * compares the view with the returned object.
     */
    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun destroyItem(viewGroup: ViewGroup, position: Int, page: Any) {
            super.destroyItem(viewGroup, position, page)
        }

        override fun getItemPosition(page: Any): Int {
            return super.getItemPosition(page)
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) context.getString(R.string.recent) else context.getString(R.string.more)
        }

        override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
            val page = createPage(position)
            viewGroup.addView(page)
            return page
        }

        override fun isViewFromObject(view: View, page: Any): Boolean {
            return view == page
        }
    }

    /**
     * Handles taps on the recent grid. The url and size come from the view holder, while the tag
     * id and VIP value come from the adapter item at the same position. The popup stays open and
     * nothing is saved.
     */
    inner class OnStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null && viewHolder is StickyListAdapter.EditStickyViewHolder) {
                val editStickyViewHolder = viewHolder
                // An svg image whose holder size is still 0 in either dimension is ignored, so no
                // zero size reaches the listener.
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

    /**
     * Switching tags clears the grid, marks the tapped tag as selected and loads page 1 of it. It
     * also resets the list's scrollY and hides search history.
     */
    inner class OnStickyMoreTagItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null) {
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

    /**
     * Handles taps on the "more" grid, using the same svg size check as the recent grid.
     */
    inner class OnMoreStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null) {
                val stickyMoreListHolder = viewHolder as StickyMoreListAdapter.StickyMoreListHolder
                val adapterPosition = stickyMoreListHolder.adapterPosition
                val stickyContent =
                    moreAdapter!!.getItem(adapterPosition)
                val imgUrl = stickyContent.imgUrl
                if (imgUrl.startsWith("svg") && (stickyMoreListHolder.width == 0 || stickyMoreListHolder.height == 0)) {
                    return
                }
                // Records the sticker with the current time. Because saveOrUpdate matches on
                // stickyId, a re-picked sticker updates its row instead of adding another, and the
                // recent page ('time desc') lists it first. It is saved whether or not a listener
                // is set.
                val recentlyUsedStickyModel = RecentlyUsedStickyModel(
                    stickyContent.stickyTagId,
                    stickyContent.stickyId,
                    stickyContent.imgUrl,
                    stickyContent.isVip
                )
                recentlyUsedStickyModel.time = System.currentTimeMillis()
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
                // The popup closes after every accepted pick on this page.
                this@StickyPopupWindow.dismiss()
            }
        }
    }

    override fun isDraggable(): Boolean = true


    /**
     * Builds one page, wrapped in a FrameLayout, and calls registerScrollListener each time. Page
     * 0 fills the recent grid from the database. Page 1 wires the sticker grid, search bar,
     * history and tag buttons, then requests the tag list; that response starts the sticker
     * loading.
     */
    private fun createPage(position: Int): View {
        this.registerScrollListener()
        if (position == 0) {
            val view = this.views[0] as RecyclerView
            // Four vertical columns with 8 dp spacing.
            val gridLayoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            view.layoutManager = gridLayoutManager
            val spacing = DensityUtil.dp2px(8.0f)
            view.addOnItemTouchListener(OnStickyItemClickListener(view))
            view.addItemDecoration(RecyclerViewItemDecoration(spacing, spacing, spacing, spacing))
            view.adapter = this.recentAdapter
            view.setOnTouchListener(this)
            if (position == 0) {
                loadRecentStickies()
            }
            val frameLayout = FrameLayout(context)
            frameLayout.addView(view)
            return frameLayout
        }
        val morePage = this.views[1]
        // Stays null until this page is built. onResponse calls it through ?. so a missing adapter
        // is skipped.
        this.moreAdapter = StickyMoreListAdapter()
        val gridLayoutManager =
            GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        val stickyList = morePage.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
        stickyList.layoutManager = gridLayoutManager
        stickyList.adapter = this.moreAdapter
        stickyList.addOnItemTouchListener(OnMoreStickyItemClickListener(stickyList))
        // Loads the next page once the list is scrolled to its last item
        stickyList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads only when hasMore is set, the last adapter item is visible, and the
                // attached child at childCount - 18 exists with its top above the list's bottom.
                // With fewer than 18 attached children, childIndex is negative and nothing loads.
                val itemCount = gridLayoutManager.itemCount
                val lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition()
                val childIndex = gridLayoutManager.childCount - 18
                if (childIndex >= 0 && hasMore) {
                    val childAt = gridLayoutManager.getChildAt(childIndex)
                    if (childAt != null) {
                        val top = childAt.top
                        val stickyList = morePage.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
                        if (top < stickyList.bottom && lastVisiblePosition == itemCount - 1) {
                            morePage.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                            // hasMore is cleared before onLoadMore runs, so further scroll events
                            // cannot queue duplicate page requests. It is set again when the page
                            // response arrives.
                            hasMore = false
                            onLoadMore(morePage.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                        }
                    }
                }
            }
        })
        morePage.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
        val spacing = DensityUtil.dp2px(4.5f)
        stickyList.addItemDecoration(RecyclerViewItemDecoration(spacing, spacing, spacing, spacing))
        morePage.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
        morePage.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
        val ivClassification = morePage.findViewById<ImageView>(R.id.ivClassification)
        ivClassification.setOnClickListener(this)
        searchHistoryAdapter = SearchHistoryAdapter()
        // Tapping a history entry puts its text in etSearch and switches to search mode. applyMode
        // then reads that field, so the stored keyword is searched. A null item leaves the field's
        // text as the keyword.
        searchHistoryAdapter!!.setOnItemEventListener { _, type, _, _, itemPosition ->
            if (type == "click") {
                val item = searchHistoryAdapter!!.getItem(itemPosition)
                if (item != null) {
                    searchKeyword = item.history
                    contentView.findViewById<EditText>(R.id.etSearch).setText(searchKeyword)
                }
                mode = MODE_SEARCH
                applyMode()
            }
        }
        morePage.findViewById<RecyclerView>(R.id.rvStickySearchHistory).layoutManager = LinearLayoutManager(context)
        morePage.findViewById<RecyclerView>(R.id.rvStickySearchHistory).adapter = searchHistoryAdapter
        stickyList.setOnTouchListener(this)
        morePage.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
        morePage.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        ivClassification.setOnClickListener(this)
        requestTags()
        val frameLayout = FrameLayout(context)
        frameLayout.addView(morePage)
        return frameLayout
    }

    /**
     * The call is stored before it is enqueued, so the callback can match it. The third argument
     * is fixed at 80.
     */
    private fun requestSearch(keyword: String?, pageNumber: Int) {
        val searchStickers =
            ApiManager.getInstance().apiService.searchStickers(keyword, pageNumber, 80)
        searchCall = searchStickers
        RequestHelper.enqueue(searchStickers, this)
    }

    /**
     * The same as requestSearch, with the tag id and a fixed third argument of 40.
     */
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
        // All recently used stickers, newest first. An empty or null result leaves the adapter's
        // data as it was.
        val recentStickies = LitePal.order("time desc").find(
            RecentlyUsedStickyModel::class.java
        )
        if (recentStickies != null && recentStickies.size != 0) {
            recentAdapter?.setData(recentStickies)
        }
    }

    /**
     * Each tag response replaces the tag adapter, so positions and selection start over.
     */
    private fun setupTagList(list: List<EditStickyTag>) {
        tagAdapter = StickyTagListAdapter(list)
        val tagList =
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
        tagList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        tagList.adapter = tagAdapter
        tagList.addOnItemTouchListener(
            OnStickyMoreTagItemClickListener(
                tagList
            )
        )
        tagList.setOnTouchListener(this)
    }

    /**
     * Makes the history panel visible, then loads every saved keyword, newest first.
     */
    private fun showSearchHistory() {
        if (contentView != null && contentView.findViewById<View>(R.id.searchHistory) != null) {
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }
        val history = LitePal.order("time desc").find(
            StickySearchHistoryModel::class.java
        )
        searchHistoryAdapter?.setData(history)
    }

    /**
     * saveOrUpdate matches on the keyword text, so repeating a search updates its time instead of
     * adding a row.
     */
    private fun saveSearchHistory(keyword: String) {
        val stickySearchHistoryModel = StickySearchHistoryModel()
        stickySearchHistoryModel.time = (System.currentTimeMillis())
        stickySearchHistoryModel.history = (keyword)
        stickySearchHistoryModel.saveOrUpdate("history=?", keyword)
    }

    /**
     * Tag mode restores the tag list and title bar, and clears the search field. It does not
     * request anything; callers request stickers themselves when needed.
     */
    private fun applyMode() {
        if (this.mode == MODE_TAG) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility =
                View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).smoothScrollBy(0, 1)
        }
        // Search mode reads the field, saves it to history and requests page 1. It also closes the
        // keyboard and hides history.
        if (this.mode == MODE_SEARCH) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility =
                View.GONE
            val etSearch = contentView.findViewById<EditText>(R.id.etSearch)
            this.searchKeyword = etSearch.text.toString()
            saveSearchHistory(this.searchKeyword)
            requestSearch(this.searchKeyword, 1)
            KeyboardUtils.hideSoftInput(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
        }
    }

    /**
     * Shows the empty or error view in place of the sticker list. The retry button re-requests the
     * current tag and page when a non-empty tag list exists, and otherwise requests the tag list
     * again.
     */
    private fun showEmptyState(isError: Boolean = false) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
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

    /**
     * Keeps at most one shown popup across calls.
     */
    companion object {
        private val MODE_TAG = 0
        val MODE_SEARCH = 1
        private var sInstance: StickyPopupWindow? = null

        /**
         * Closes a popup that is still showing (notifying its dismiss listener), then creates,
         * shows and pages a new one. pendingTagId is set after showing; the tag response reads it
         * when it arrives. A null view returns null and leaves sInstance pointing at the old
         * popup.
         */
        @JvmStatic
        fun showForTag(
            tagId: Long,
            view: View?,
            editTitleBar: EditTitleBar?,
            page: Int
        ): StickyPopupWindow? {
            if (sInstance != null && sInstance!!.isShowing) {
                sInstance!!.dismiss()
            }
            if (view != null) {
                sInstance = StickyPopupWindow(view.context)
                sInstance!!.showAtView(view, editTitleBar)
                sInstance!!.selectPage(page);
                sInstance!!.pendingTagId = tagId
                return sInstance
            }

            return null
        }


        @JvmStatic
        fun showForSearch(view: View?, editTitleBar: EditTitleBar?, page: Int): StickyPopupWindow? {
            return showForTag(0L, view,editTitleBar,page)
        }

        @JvmStatic
        fun dismissAll(notify: Boolean) {
            if (sInstance != null) {
                sInstance!!.dismissWindow(notify)
            }
            sInstance = null
        }
    }

}
