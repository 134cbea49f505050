/*
 * Shows a draggable bottom popup that lists word-template groups as horizontal tabs and, for the
 * selected group, its templates in a paged grid. Tabs and templates are fetched page by page
 * through RequestHelper, and both replies come back to the same onResponse, which compares the
 * call with the stored tagCall or contentCall to tell them apart. When the first tag page arrives,
 * a tab is selected and its templates are loaded. Tapping a template downloads its JSON files,
 * dismisses the popup, reads the files on a background thread and hands their text to the listener
 * on the UI thread.
 */
package com.elrebex.base.ui.popupWindow

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.AppPaths
import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.BaseRecyclerAdapter
import com.elrebex.base.adapter.WordTemplateListAdapter
import com.elrebex.base.adapter.viewholder.BaseViewHolder
import com.elrebex.base.api.ApiManager
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.EditWordTemplateContent
import com.elrebex.base.model.EditWordTemplateTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.util.ColorUtils
import com.elrebex.base.util.DensityUtil
import com.elrebex.base.util.DownloadHelper
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.StorageUtils
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * Serves as click listener for its own buttons and as callback for both request kinds, so every
 * network reply for this window arrives in onFailure or onResponse below.
 */
class EditQuickInputWindow(context: Context) : BottomSheetPopup(context), View.OnClickListener, RequestHelper.RequestCallback {
    /**
     * Group of the most recent template request; loadTemplates sets it, and onResponse uses it to
     * choose the column layout for the template list.
     */
    private var templateGroupId: Long = 0
    /**
     * Held so onResponse and onFailure can recognise tag replies by comparing call references; a
     * newer request overwrites it.
     */
    private var tagCall: Call<BaseListResponse<EditWordTemplateTag>>? = null
    private var contentCall: Call<BaseListResponse<EditWordTemplateContent>>? = null
    private var listener: OnTextTemplateSelectedListener? = null
    private var tabAdapter: PagerTabAdapter? = null
    /**
     * Backing list for PagerTabAdapter, which reads it directly as an inner class, so changes here
     * must be followed by a notify call on tabAdapter.
     */
    private var tags = ArrayList<EditWordTemplateTag>()
    /**
     * The page sizes set here are replaced by 20 in initChildViews before the first request is
     * sent.
     */
    private var tagPageNum = 1
    private var tagPageSize = 40
    private var contentPageNum = 1
    private var contentPageSize = 80
    private var templateAdapter = WordTemplateListAdapter()
    /**
     * Tab name waiting to be matched when tags have not loaded yet; searchKeyword sets it and the
     * first tag page reads it.
     */
    private var keyword = ""

    /**
     * Resets paging and the template adapter, wires listeners on the already inflated contentView,
     * then starts the first tag request; loadTags must stay last so the adapters exist before any
     * reply arrives.
     */
    override fun initChildViews() {
        tagPageNum = 1
        tagPageSize = 20

        contentPageNum = 1;
        contentPageSize = 20

        templateAdapter = WordTemplateListAdapter()

        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true

        contentView.findViewById<ImageView>(R.id.ivKeyBoard).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)

        // The window itself is passed as touch listener here and on both lists; that listener
        // comes from BottomSheetPopup, since this class declares only click and request callbacks.
        contentView.findViewById<LinearLayout>(R.id.linearTopBar).setOnTouchListener(this)

        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableRefresh(false)
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableAutoLoadMore(true)
        // Horizontal load-more fetches the next tag page; refresh is disabled, so tag pages only
        // ever move forward from page 1.
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setOnLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                tagPageNum += 1
                loadTags()
            }

        })

        tabAdapter = PagerTabAdapter()
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout)
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).adapter = tabAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout)
            .addItemDecoration(RecyclerViewItemDecoration().apply {
                this.setSpace(DensityUtil.dp2px(18f))
            })
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setOnTouchListener(this)

        // A tab tap restarts the template list at page 1 for that tag's group and marks the tab as
        // selected.
        tabAdapter!!.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
            override fun onItemEvent(holder: RecyclerView.ViewHolder?, type: String?, view: View?, data: Any?, position: Int) {
                contentPageNum = 1
                val tag = data as EditWordTemplateTag
                loadTemplates(tag.wordTemplateGroupId)
                tabAdapter!!.selectTag(tag)
                // Reads templateGroupId, which loadTemplates has just set, so this line has to
                // stay after the loadTemplates call.
                templateAdapter.setCategoryId(templateGroupId)
            }

        })

        // Gives each template cell 9dp and 14dp of spacing on two of its sides; the layout manager
        // is not set here but by the first template reply.
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
            .addItemDecoration(RecyclerViewItemDecoration(0, 0, DensityUtil.dp2px(9f), DensityUtil.dp2px(14f)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).setOnTouchListener(this)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter = templateAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
            .addOnItemTouchListener(OnWordTemplateList(contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)))

        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableRefresh(false)
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableAutoLoadMore(true)
        // Template load-more asks for the next page of the current group; onResponse appends it
        // because its pageNum is above 1.
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setOnLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                contentPageNum += 1
                loadTemplates(templateGroupId)
            }

        })
        loadTags()
    }

    /**
     * The collapsed height comes from a dimension resource, while getMaxHeight below gives the
     * expanded limit.
     */
    override fun getMinHeight(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.quick_input_window_height)
    }

    override fun getMaxHeight(): Int {
        // Expanded height is the screen height minus the navigation bar, the status bar and the
        // editor title bar, so the popup stops just under the title bar.
        val height = DensityUtil.getScreenHeight(BaseApplication.getInstance()) -
                DensityUtil.getNavigationBarHeight(BaseApplication.getInstance()) -
                DensityUtil.getStatusBarHeight(BaseApplication.getInstance()) -
                BaseApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height)
        return height
    }

    override fun getScrollableViews(): MutableList<RecyclerView>? {
        return null
    }

    override fun isDraggable(): Boolean {
        return true
    }

    override fun show(view: View) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Requests tag page tagPageNum; the reply is matched to tagCall in onResponse or onFailure.
     */
    private fun loadTags() {
        tagCall = ApiManager.getInstance().getApiService().getWordTemplateGroups(tagPageNum, tagPageSize)
        RequestHelper.enqueue(tagCall, this)
    }

    /**
     * Stores the group first so onResponse and the tab-click handler see the group of this
     * request; callers reset contentPageNum to 1 before a new group.
     */
    private fun loadTemplates(groupId: Long) {
        this.templateGroupId = groupId
        contentCall = ApiManager.getInstance().getApiService().getWordTemplatesByGroup(groupId, contentPageNum, contentPageSize)
        RequestHelper.enqueue(contentCall, this)
    }

    /**
     * Hides the template list and shows the placeholder; its action button always retries the tag
     * request, even when the template request was the one that failed.
     */
    private fun showEmptyState(isError: Boolean) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadTags()
            }

        })
    }

    private fun showContentList() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.VISIBLE
    }

    /**
     * The keyboard button notifies the listener and closes the popup only when a listener is set;
     * the dismiss button always closes it.
     */
    override fun onClick(view: View?) {
        if (view == contentView.findViewById<ImageView>(R.id.ivKeyBoard)) {
            if (listener != null) {
                listener!!.onKeyboardClick()
                dismiss()
            }
        }

        if (view == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
        }
    }

    /**
     * A failed tag request shows the error version of the placeholder and stops tag paging, while
     * a failed template request shows the plain empty version and stops template paging.
     */
    override fun onFailure(call: Call<Any>?, throwable: Throwable?, data: Any?) {
        if (call == tagCall) {
            showEmptyState(true)
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableLoadMore(false)
        }

        if (call == contentCall) {
            showEmptyState(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMore(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableLoadMore(false)
        }
    }

    /**
     * The body is cast to a list type chosen by which stored call matches, so tagCall and
     * contentCall must each point to a request of their own kind.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, listResponse: Any, data: Any?) {
        if (call == tagCall) {
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishLoadMore()
            val result = response.body() as BaseListResponse<EditWordTemplateTag>
            val resultList = result.getResultList()
            val pageInfo = resultList.getPageInfo()

            // A missing page info, a page size of zero or an empty list counts as no data: the
            // placeholder appears and load-more is switched off.
            if (pageInfo == null || pageInfo.pageSize == 0 || resultList.getList() == null || resultList.getList().size == 0) {
                showEmptyState(false)
                contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableLoadMore(false)
                return
            }
            showContentList()
            // Page 1 replaces the tabs and picks a tab; later pages only append to them.
            if (pageInfo.pageNum == 1) {
                tags.clear()
                // the first tag of each page is left out
                if (resultList.getList().size > 0)
                    tags.addAll(resultList.list.subList(1, resultList.list.size))
                var tag = tags.firstOrNull()
                // A pending keyword takes priority: findTagByName both selects the matching tab
                // and returns it, and when nothing matches no templates are loaded.
                if (!TextUtils.isEmpty(keyword)) {
                    val findTagByName = tabAdapter?.findTagByName(keyword)
                    if (findTagByName != null) {
                        loadTemplates(findTagByName.wordTemplateGroupId)
                    }
                } else if (tag != null) {
                    tabAdapter?.selectTag(tag)
                    loadTemplates(tag.wordTemplateGroupId)
                }
            } else {
                if (resultList.getList().size > 0)
                    tags.addAll(resultList.list.subList(1, resultList.list.size))
            }

            tabAdapter?.notifyDataSetChanged()
            // More tag pages exist while pageSize times pageNum is below total; with pageSize 20,
            // pageNum 2 and total 45, 40 is below 45, so load-more stays on.
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableLoadMore((pageInfo.pageSize * pageInfo.pageNum) < pageInfo.total)

            // center the tabs when they do not fill the width
            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).post {
                // Runs after layout so the width is known; the value held in padding is the total
                // width of the tab content, not a padding.
                var padding: Int = contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).computeHorizontalScrollRange()
                // With a view 1080 px wide and 600 px of tabs, (1080 - 600) / 2 gives 240 px of
                // left padding; when the tabs are wider the result is negative and nothing is set.
                var sidePadding: Int = (contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).width - padding) / 2
                if (sidePadding > 0) {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setPadding(sidePadding, 0, 0, 0)
                }
            }
        }

        // Template replies go through the same empty check as tags, then page 1 replaces the
        // adapter data and later pages append to it.
        if (call == contentCall) {
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMore()
            val result = response.body() as BaseListResponse<EditWordTemplateContent>
            val resultList = result.getResultList()
            val pageInfo = resultList.getPageInfo()

            if (pageInfo == null || pageInfo.pageSize == 0 || resultList.getList() == null || resultList.getList().size == 0) {
                showEmptyState(false)
                contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableLoadMore(false)
                return
            }
            showContentList()
            if (pageInfo.pageNum == 1) {
                templateAdapter.setData(resultList.list)
            } else {
                templateAdapter.addData(resultList.list)
            }

            // this group is shown in two columns
            if(templateGroupId == 4827489295990848L) {
                // The column count and view type are checked on every content response,
                // including later pages, so they follow the group of the latest request.
                if ((contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager as? GridLayoutManager)?.spanCount != 2)
                    // A new GridLayoutManager is created only when the current one is absent or
                    // has a different column count, so repeated pages keep the existing manager.
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager = GridLayoutManager(context, 2)
                templateAdapter.setSpanCount(4)
                templateAdapter.setViewType(2)
            } else {
                if ((contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager as? GridLayoutManager)?.spanCount != 4)
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager = GridLayoutManager(context, 4)
                templateAdapter.setSpanCount(4)
                templateAdapter.setViewType(1)
            }

            // Same paging rule as for tags: pageSize 20, pageNum 3 and total 60 gives 60, which is
            // not below 60, so loading stops.
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout)
                .setEnableLoadMore((pageInfo.pageSize * pageInfo.pageNum) < pageInfo.total)
            // Setting the adapter again on page 1 drops the pooled cells, so a new view type takes effect.
            if (pageInfo.pageNum == 1)
                contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter = templateAdapter
        }
    }

    /**
     * When tabs are already present the name is matched at once and the keyword is cleared;
     * otherwise it stays stored for the first tag page to use.
     */
    fun searchKeyword(keyword: String) {
        this.keyword = keyword
        if (tabAdapter != null && tabAdapter!!.getItemCount() > 0) {
            val tagByName = tabAdapter!!.findTagByName(this.keyword)
            this.keyword = ""
            // An unknown name leaves the current tab and templates as they are, although
            // findTagByName has no side effect in that case.
            if (tagByName != null) {
                contentPageNum = 1
                loadTemplates(tagByName.wordTemplateGroupId)
            }
        }
    }

    fun setOnTextTemplateSelectedListener(listener: OnTextTemplateSelectedListener) {
        this.listener = listener
    }

    override fun getScrollView(): View {
        return contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
    }

    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.popup_edit_quick_input, null)
    }

    /**
     * Inner class, so it reads the window's tags list and contentView directly instead of holding
     * its own data.
     */
    inner class PagerTabAdapter() :
        BaseRecyclerAdapter<PagerTabAdapter.TabViewHolder>() {
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_word_template_tab, parent, false)
            // For three tabs or fewer each tab is stretched to share the width; with a 1080 px
            // list, 18dp equal to 54 px and three tabs, (1080 - 162) / 3 gives 306 px per tab.
            val count = this.itemCount;
            if(count <= 3) {
                val viewWidth = (contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).width - DensityUtil.dp2px(18f) * (count)) / count
                val params = RecyclerView.LayoutParams(viewWidth, RecyclerView.LayoutParams.MATCH_PARENT)
                view.layoutParams = params
            }
            return TabViewHolder(view)
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            val item = getItem(position) as EditWordTemplateTag
            holder.bind(item)
        }

        /**
         * Clears every selected flag, notifying each changed position, then selects the given tag
         * and notifies its position, so at most one tab shows as selected afterwards.
         */
        fun selectTag(data: EditWordTemplateTag) {
            tags.forEach {
                if (it.isSelected) {
                    it.isSelected = false
                    notifyItemChanged(tags.indexOf(it))
                }
            }

            val index = tags.indexOf(data)
            data.isSelected = true
            notifyItemChanged(index)
        }

        override fun getItem(position: Int): Any {
            return tags[position];
        }

        override fun getItemCount(): Int {
            return tags.size
        }

        /**
         * Returns the first tag whose name equals tagName and selects it as a side effect; it
         * returns null when no tag has that name.
         */
        fun findTagByName(tagName: String): EditWordTemplateTag? {
            tags.forEach {
                if (it.name == tagName) {
                    selectTag(it)
                    return it
                }
            }
            return null
        }

        inner class TabViewHolder(itemView: View) : BaseViewHolder(itemView) {
            fun bind(tag: EditWordTemplateTag) {
                // The tab layout's root view must be a TextView for this cast to succeed.
                val textView = itemView as TextView

                textView.text = tag.name

                if (tag.isSelected)
                    textView.setTextColor(Color.WHITE)
                else
                    textView.setTextColor(ColorUtils.parseColor("#999999"))
            }
        }
    }

    interface OnTextTemplateSelectedListener {
        fun onTextTemplateSelected(
            templateId: Long,
            type: Int,
            json: String?,
            detectJson: String?,
            imgDomain: String?,
            vip: Int,
            flag: String?
        )

        fun onKeyboardClick();
    }

    /**
     * A tapped template cell is marked selected in its holder and its files are downloaded; the
     * holder is cast to the adapter's own view holder type.
     */
    inner class OnWordTemplateList(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            if (vh == null) {
                return
            }
            val holder = vh as WordTemplateListAdapter.WordTemplateViewHolder
            holder.select()
            var data = holder.getContent()

            downloadTemplateFiles(data!!)
        }
    }

    /**
     * Files go to textTemplateDir/<wordTemplateId>/ as data.json and detect.json. Each URL is
     * paired with a path by index, so both lists must grow together.
     */
    private fun downloadTemplateFiles(content: EditWordTemplateContent) {
        // The template id becomes a folder under textTemplateDir, so files of different templates
        // never share a path.
        val temp = AppPaths.textTemplateDir + content.wordTemplateId + File.separator
        StorageUtils.createDir(temp)
        val jsonPath = temp + "data.json"
        val detectJsonPath = temp + "detect.json"
        var urls = ArrayList<String>();
        var tempPaths = ArrayList<String>();
        if(!TextUtils.isEmpty(content.jsonUrl)) {
            urls.add(content.jsonUrl)
            tempPaths.add(jsonPath)
        }
        if(!TextUtils.isEmpty(content.detectJsonUrl)) {
            urls.add(content.detectJsonUrl)
            tempPaths.add(detectJsonPath)
        }

        // Nothing is downloaded when neither URL is set; downloadTemplateFiles then returns
        // without closing the popup.
        if(urls.isEmpty() || tempPaths.isEmpty() || urls.size != tempPaths.size) {
            return;
        }

        DownloadHelper.downloadAll(urls, tempPaths, object : DownloadHelper.ProgressCallback {
            override fun onProgress(progress: Float) {

            }

            // Only a successful download of all files continues; on failure the popup stays open
            // and nothing is reported to the listener.
            override fun onComplete(success: Boolean) {
                if (success) {
                    dismissAndLoadJson(content.wordTemplateId, content.type, jsonPath, detectJsonPath, content.imgDomain, content.isVip, content.flag)
                }
            }
        })
    }

    /**
     * Closes the popup, collapses it if it was expanded, then reads the files off the UI thread.
     */
    private fun dismissAndLoadJson(templateId: Long, type: Int, jsonPath: String, detectJsonPath: String, imgDomain: String, isVip: Int, flag: String) {
        dismiss()
        if (isExpanded) {
            setExpanded(false)
        }
        BaseApplication.getInstance().runInBackground(JsonLoader(this, jsonPath, detectJsonPath, templateId, type, imgDomain, isVip, flag))
    }

    /**
     * A nested class that holds the window explicitly, so the listener is read from the window
     * when the result is ready rather than when the loader is made.
     */
    private class JsonLoader(
        val window: EditQuickInputWindow,
        val jsonPath: String?,
        val detectJsonPath: String?,
        val templateId: Long,
        val type: Int,
        val imgDomain: String?,
        val isVip: Int,
        val flag: String?
    ) : Runnable {
        override fun run() {
            val json = FileUtils.readFileToString(File(jsonPath!!))
            var detectJson = ""
            // The detect file is optional: when it is absent, detectJson stays an empty string.
            if (FileUtils.exists(detectJsonPath!!)) {
                detectJson = FileUtils.readFileToString(File(detectJsonPath!!))
            }
            Log.d("loadJsonFileToString", json);
            // The listener is called on the UI thread, and only if one is set at that moment;
            // otherwise the file contents are dropped.
            BaseApplication.getInstance().runOnUiThread {
                if (window.listener != null) {
                    window.listener!!.onTextTemplateSelected(templateId, type, json, detectJson, imgDomain, isVip, flag)
                }
            }
        }
    }
}
