/*
 * Shows the user's design works in a two-column staggered grid, with pull-to-refresh and
 * 30-per-page load-more. It also offers a batch mode for copying, deleting and renaming selected
 * works, and a cloud storage usage bar. Loading goes initData → showWorksList → refreshWorks:
 * refreshWorks first reads the user's local edit records to collect ids to hide and a possible
 * unsaved target work, then resets pageNum to 1 and calls loadWorksPage. Each page fills the
 * adapter and may open a preview of the work named by setTargetWorks. After a page completes,
 * schedulePolling runs a 5-second Handler loop that fetches the state of videos still generating,
 * and the loop stops once none remain. Batch operations work on selectedWorksIds and report
 * through OnSelectionChangeListener, while deletes, copies and uploads announce results as
 * EventBroadcaster events; initView must run before initData, setDisplayMode, enableBatchSelection
 * or polling.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.AppPaths;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.activity.WorksRenameActivity;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, refresh, load-more and adapter item listener; initView registers it for
 * each of these.
 */
public class WorksListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener,
        DesignContentListAdapter.OnDesignContentListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created in initView; the update methods check it for null, while setDisplayMode,
     * enableBatchSelection and batch-mode clicks use it directly.
     */
    private DesignContentListAdapter adapter;
    private EmptyPageView emptyPageView;

    /**
     * 显示模式，0无批量编辑栏， 1显示批量编辑栏
     */
    private int displayMode = 0;
    /**
     * Visible only in display mode 1; setDisplayMode swaps it with cloudSpaceLayout.
     */
    private LinearLayout batchEditBar;
    /**
     * 云空间
     */
    private LinearLayout cloudSpaceLayout;
    /**
     * These three views are filled by updateCloudSpace, and upgradeText is hidden for VIP users.
     */
    private TextView spaceCapacityText;
    private TextView spaceUsedText;
    private TextView upgradeText;

    /**
     * Next page to request; refreshWorks resets it to 1, and it advances only after a non-empty
     * page.
     */
    private int pageNum = 1;
    /**
     * Created in initView and used only to post and remove pollRunnable.
     */
    private Handler handler;
    /**
     * Non-null while a poll loop is active; setting it to null also ends a tick in progress,
     * because the runnable re-posts itself only while it is still this field's value.
     */
    private Runnable pollRunnable;

    /**
     * 加载作品列表以后想要删掉的作品Id
     */
    private List<Long> editingWorksIds;

    /**
     * 本地未保存云端的作品
     */
    private DesignWorksContent localWorksContent;

    /**
     * 批量选中的作品id列表
     */
    private List<Long> selectedWorksIds;
    /**
     * Notified on each selection toggle in batch mode and after each batch operation; may be null.
     */
    private OnSelectionChangeListener listChangeListener;

    /**
     * Replaces any earlier listener; passing null turns notifications off, since every call site
     * checks for null.
     */
    public void setmOnWorkListChangeListener(OnSelectionChangeListener listener) {
        this.listChangeListener = listener;
    }

    /**
     * Id of a work to open once it appears in a loaded page; 0 means none, and it is reset to 0
     * once a match is found.
     */
    private long targetWorksId = 0;
    /**
     * Compared with the first item's code of works of design type 3, only while targetWorksId is
     * 0; set to null once matched.
     */
    private String targetCode;

    /**
     * Called on each poll tick. It collects the video ids of works of design type 2 whose first
     * item has generateStatus 1, fetches their current state in one request and pushes each result
     * into the adapter. It also stops polling itself when no such work remains, which is how the
     * loop in schedulePolling ends.
     */
    private void refreshGeneratingStatus() {
        if (adapter == null || adapter.getContents() == null || adapter.getContents().isEmpty()) {
            return;
        }

        // Each item is cast to DesignWorksContent, so the adapter is expected to hold only works
        // here.
        List<? super DesignContent> generatingItems = adapter.getContents();
        String idString = "";
        //生成中状态的所有作品ID
        for (int i = 0; i < generatingItems.size(); i++) {
            DesignWorksContent worksContent = (DesignWorksContent) generatingItems.get(i);
            if (2 == worksContent.getDesignType()
                    && worksContent.itemList != null && !worksContent.itemList.isEmpty()
                    && 1 == worksContent.itemList.get(0).generateStatus) {
                // Builds a comma-separated list: for video ids 11 and 42 the string becomes
                // "11,42,".
                idString += worksContent.itemList.get(0).videoId;
                idString += ",";
            }
        }

        // Removing the pending post and setting pollRunnable to null makes the running runnable's
        // identity check fail, so it does not post again.
        if (TextUtils.isEmpty(idString)) {
            //没有的话需要停止轮询
            if (pollRunnable != null) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
            return;
        }

        // The empty case has already returned, so the string ends with a comma to cut: "11,42,"
        // becomes "11,42".
        idString = idString.substring(0, idString.length() - 1);
        ApiManager.getInstance().getVideosByIds(idString)
                .subscribe(new ResponseSubscriber<BaseListResponse<VideoTemplateContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<VideoTemplateContent> response) {
                        // A failed or missing response changes nothing, and the next tick asks
                        // again with the same ids.
                        if (response == null || !response.isSucceed()) {
                            return;
                        }

                        // Each returned video updates its matching adapter item. jsonUrl is parsed
                        // in place as JSON text; an empty value passes a null object.
                        for (VideoTemplateContent content : response.getResultList().getList()) {
                            JsonObject jsonObject = null;
                            if (!TextUtils.isEmpty(content.jsonUrl)) {
                                JsonParser parser = new JsonParser();
                                jsonObject = parser.parse(content.jsonUrl).getAsJsonObject();
                            }
                            // The adapter receives the new status and finish time, so a finished
                            // video can move out of generateStatus 1 and drop out of the next
                            // tick's id list.
                            adapter.updateVideoState(content.videoId, content.previewImg, content.videoUrl,
                                    jsonObject, content.generateStatus, content.finishTimeStamp);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    /**
     * 加载产品分页
     */
    private void loadWorksPage() {
        // Requests page pageNum with 30 works per page. The response builds the page's list, may
        // place a local unsaved target work first, hides works that have local edit records and
        // picks at most one work to open. It then replaces or appends the adapter contents and
        // advances pageNum.
        ApiManager.getInstance().listDesignWorks(pageNum, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignWorksContent>>() {
                    // A work in edit state 3, the state saveToCloud sets while uploading, brings
                    // the uploading dialog back up.
                    private void handleContent(DesignWorksContent contentFinal) {
                        if (3 == contentFinal.editState) {
                            ProgressDialogUtils.showDialog(getContext(), getString(R.string.uploading), 0,
                                    true, false, -1, null);
                        }
                        // Any work whose design type is not 2 also sends event 12 with an empty
                        // intent.
                        if (2 != contentFinal.getDesignType()){
                            Intent intent = new Intent();
                            EventBroadcaster.getInstance().sendEvent(intent, 12);
                        }
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignWorksContent> response) {
                        // A null response is ignored, with no toast and no change to the list.
                        if (response == null) {
                            return;
                        }

                        // A failed call or a missing result list shows the server message and
                        // leaves the list as it was.
                        if (!response.isSucceed() || response.getResultList() == null) {
                            ToastHelper.showToastTextApp(response.getMsg());
                            return;
                        }

                        List<DesignWorksContent> originList = response.getResultList().getList();
                        if (originList == null) {
                            return;
                        }

                        BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                        // Only a page that the server reports as number 1 replaces the adapter
                        // contents; any other page, or missing page info, is appended below.
                        boolean isStartPage = pageInfoBean != null && 1 == pageInfoBean.getPageNum();
                        // An empty page leaves pageNum unchanged, so the next load-more asks for
                        // the same page again.
                        boolean isLoadMore = !originList.isEmpty();
                        List<DesignContent> resultList = new ArrayList<>();
                        DesignWorksContent finalDesignContent = null;
                        // The local unsaved work matched in refreshWorks goes first and is chosen
                        // to open; resetting targetWorksId keeps a server item with the same id
                        // from being picked as well.
                        if (localWorksContent != null && localWorksContent.userWorksId == targetWorksId) {
                            DesignWorksContent designContent = localWorksContent;
                            //添加到第一位
                            resultList.add(designContent);
                            //找到要操作的作品直接打开
                            finalDesignContent = designContent;
                            targetWorksId = 0;
                        }
                        // Example: with targetWorksId 42 and page items 7, 42 and 9, all three are
                        // listed and 42 is opened. If 42 is not on this page, targetWorksId stays
                        // set and the next page is searched.
                        for (DesignWorksContent content : originList) {
                            //如果该作品ID包含在列表中则跳过
                            if (editingWorksIds != null && !editingWorksIds.isEmpty()) {
                                // Works with a local edit record are left out, so a target among
                                // them is never found here and can open only through
                                // localWorksContent.
                                if (editingWorksIds.contains(content.userWorksId)) {
                                    continue;
                                }
                            }
                            resultList.add(content);

                            // Once a work is chosen, the rest of the page is still listed but no
                            // longer searched.
                            if (finalDesignContent != null) {
                                continue;
                            }

                            //查找要操作的作品
                            if (targetWorksId != 0) {
                                // Matching by id takes precedence; targetCode is looked at only
                                // when no id target is set.
                                if (content.userWorksId != targetWorksId) {
                                    continue;
                                }
                                targetWorksId = 0;
                            } else {
                                // The code search considers only works of design type 3 and needs
                                // a non-empty targetCode.
                                if (3 != content.getDesignType() || TextUtils.isEmpty(targetCode)) {
                                    continue;
                                }

                                if (content.itemList == null || content.itemList.isEmpty()
                                        || !TextUtils.equals(content.itemList.get(0).code, targetCode)) {
                                    continue;
                                }
                                //清除Code
                                targetCode = null;
                            }

                            finalDesignContent = content;
                        }

                        // The empty view appears only when the whole adapter list is empty, not
                        // merely this page.
                        if (adapter != null) {
                            if (isStartPage) {
                                adapter.setContents(resultList);
                            } else {
                                adapter.appendContents(resultList);
                            }

                            if (adapter.getContents() == null || adapter.getContents().isEmpty()) {
                                showEmptyView();
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyPageView.setVisibility(View.GONE);
                            }
                        }

                        // Preview mode 1 is passed, and at most one work opens per loaded page.
                        if (finalDesignContent != null) {
                            //打开作品
                            DesignWorksContent contentFinal = finalDesignContent;
                            // handleContent runs only through the preview's dismiss callback, after the work
                            // has been handed to DesignManager.
                            DesignManager.getInstance().showTemplatePreview(getChildFragmentManager(), finalDesignContent,
                                    1, ()->handleContent(contentFinal));
                        }


                        // Example: if the server reports page 3, the next request is page 4;
                        // without page info the local counter goes up by one.
                        if (isLoadMore) {
                            if (pageInfoBean != null) {
                                pageNum = pageInfoBean.getPageNum() + 1;
                            } else {
                                ++pageNum;
                            }
                        }
                    }

                    // Ends both indicators, since either a refresh or a load-more may have started
                    // the request, then checks the updated list for polling.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        schedulePolling();
                    }

                    // Errors end the indicators but leave polling alone, so an existing loop keeps
                    // running.
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Starts or stops the 5-second status loop, depending on whether any work of design type 2 has
     * its first item at generateStatus 1. The null check on pollRunnable keeps repeated calls from
     * stacking a second loop. The first tick runs 5000 ms after scheduling, not at once.
     */
    private void schedulePolling() {
        // An empty or missing list cancels any loop.
        if (adapter == null || adapter.getContents() == null || adapter.getContents().isEmpty()) {
            if (pollRunnable != null) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
            return;
        }

        List<? super DesignContent> list = adapter.getContents();
        boolean needPolling = false;
        for (int i = 0; i < list.size(); i++) {
            DesignWorksContent worksContent = (DesignWorksContent) list.get(i);
            if (2 == worksContent.getDesignType()
                    && worksContent.itemList != null && !worksContent.itemList.isEmpty()
                    && 1 == worksContent.itemList.get(0).generateStatus) {
                needPolling = true;
                break;
            }
        }

        if (needPolling) {
            if (pollRunnable == null) {
                pollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshGeneratingStatus();
                        // The runnable re-posts itself every 5000 ms, so each check runs 5 s after
                        // the previous one, until the check clears it.
                        if (pollRunnable == this) {
                            handler.postDelayed(this, 5000);
                        }
                    }
                };
                handler.postDelayed(pollRunnable, 5000);
            }
        } else {
            // Nothing is generating, so any pending tick is removed.
            if (pollRunnable != null) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
        }
    }

    /**
     * Load-more requests pageNum as it stands, which the last non-empty page already advanced.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadWorksPage();
    }

    /**
     * Pull-to-refresh reloads from page 1 through refreshWorks, including the local edit records.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshWorks();
    }

    /**
     * 刷新用户作品
     */
    public void refreshWorks() {
        // Closes any open preview and drops the previous local work before reloading. The local
        // edit records are read first, and loadWorksPage runs only in their callback, so the
        // hidden ids and localWorksContent are current when page 1 arrives.
        DesignManager.getInstance().dismissPreviewDialog();
        //刷新作品列表时清除本地的作品记录
        localWorksContent = null;
        // Created once and reused; the callback clears it and fills it again.
        if (editingWorksIds == null) {
            editingWorksIds = new ArrayList<>();
        }

        DesignManager.getInstance().loadEditContentsByUser(UserCache.getInstance().getUserId(),
                new ResultCallback<List<EditContent>>() {
                    @Override
                    public void onComplete(List<EditContent> data) {
                        editingWorksIds.clear();
                        if (data != null && !data.isEmpty()) {
                            for (EditContent content : data) {
                                // Records in state 4 are neither hidden nor considered as the
                                // target.
                                if (4 == content.state) {
                                    continue;
                                }

                                // A record in state 3 that matches targetWorksId becomes the local
                                // work, flagged isLocal. It is still added to editingWorksIds, so
                                // the server copy with the same id is hidden.
                                if (3 == content.state
                                        && content.worksId == targetWorksId) {
                                    localWorksContent = content.toWorksContent();
                                    localWorksContent.isLocal = true;
                                }
                                editingWorksIds.add(content.worksId);
                            }
                        }

                        // Reset here, once the records are in, so the response is treated as the
                        // first page and replaces the list.
                        pageNum = 1;
                        loadWorksPage();
                    }
                });
    }

    /**
     * 批量复制作品
     */
    public void batchCopyWorks() {
        // Copies the selected works on the server in one call and does nothing without a
        // selection. On completion the selection is cleared in both the field and the adapter, the
        // listener gets false and the progress dialog closes. On error only the dialog closes and
        // the selection stays.
        if (selectedWorksIds == null || selectedWorksIds.isEmpty()) {
            return;
        }

        ProgressDialogUtils.show(getContext(), "", 0);
        ApiManager.getInstance().copyUserWorks(selectedWorksIds)
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        selectedWorksIds.clear();
                        if (adapter != null) {
                            adapter.clearSelection();
                        }

                        if (listChangeListener != null) {
                            listChangeListener.onSelectionChanged(false);
                        }
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response == null) {
                            return;
                        }

                        if (!response.isSucceed()) {
                            ToastHelper.showToastTextApp(response.getMsg());
                            return;
                        }
                        //批量复制成功
                        Intent intent = new Intent();
                        // Event 18 goes out only on success; onCompleted clears the selection
                        // either way.
                        EventBroadcaster.getInstance().sendEvent(intent, 18);
                    }
                });
    }

    /**
     * 批量删除作品
     */
    public void batchDeleteWorks() {
        // Asks for confirmation first; cancelling keeps the selection as it is.
        if (selectedWorksIds == null || selectedWorksIds.isEmpty()) {
            return;
        }

        ConfirmDialog deleteWorksDialog = new ConfirmDialog(getActivity());
        deleteWorksDialog.setContent(R.string.confirm_delete_design, R.string.cancel, R.string.confirm);
        deleteWorksDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                ProgressDialogUtils.show(getContext(), "", 0);
                // selectedWorksIds itself is passed, and onResponse reads the same list again.
                ApiManager.getInstance().removeByIds(selectedWorksIds)
                        .subscribe(new ResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() {
                                // Runs on completion whatever onResponse found, so a refused
                                // delete still clears the selection.
                                super.onCompleted();
                                selectedWorksIds.clear();
                                if (adapter != null) {
                                    adapter.clearSelection();
                                }
                                if (listChangeListener != null) {
                                    listChangeListener.onSelectionChanged(false);
                                }

                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                ProgressDialogUtils.dismiss();
                            }

                            @Override
                            public void onResponse(BaseResponse response) {
                                if (response == null) {
                                    return;
                                }

                                // On success, each work's local directory under AppPaths.worksDir
                                // is deleted, and event 8 carries the ids under
                                // EXTRA_WORKS_ID_LIST. This reads selectedWorksIds, so it has to
                                // run before onCompleted clears that list.
                                if (response.isSucceed()) {
                                    //删除本地作品文件
                                    for (long worksId : selectedWorksIds) {
                                        String worksDir = StorageUtils.getDesignDir(AppPaths.worksDir,
                                                UserCache.getInstance().getUserId(), worksId);
                                        FileUtils.deleteFile(worksDir);
                                    }
                                    //把删除的作品删掉
                                    long[] selectedWorksIdArray = new long[selectedWorksIds.size()];
                                    // Converts to a primitive array: ids 5 and 8 become {5, 8}.
                                    for (int i = 0; i < selectedWorksIds.size(); i++) {
                                        selectedWorksIdArray[i] = selectedWorksIds.get(i);
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("EXTRA_WORKS_ID_LIST", selectedWorksIdArray);
                                    EventBroadcaster.getInstance().sendEvent(intent, 8);
                                } else {
                                    ToastHelper.showToastTextApp(response.getMsg());
                                }
                            }
                        });
            }
        });

        deleteWorksDialog.show();
    }

    /**
     * 批量重命名
     */
    public void batchRenameWorks() {
        // Hands the selected ids to WorksRenameActivity and clears the selection right away,
        // without waiting for any rename result.
        if (selectedWorksIds == null || selectedWorksIds.isEmpty()) {
            return;
        }

        long[] selectedWorksIdArray = new long[selectedWorksIds.size()];
        for (int i = 0; i < selectedWorksIds.size(); i++) {
            selectedWorksIdArray[i] = selectedWorksIds.get(i);
        }
        WorksRenameActivity.start(getContext(), selectedWorksIdArray, "", false);
        // Clearing after start is fine because the ids were already copied into the array.
        selectedWorksIds.clear();

        if (adapter != null) {
            adapter.clearSelection();
        }

        if (listChangeListener != null) {
            listChangeListener.onSelectionChanged(false);
        }
    }

    /**
     * 云空间升级
     */
    public void onSpaceUpgradeClick() {
        // Opens the VIP page, passing the fixed source key shown.
        LoginNavigator.openVipPage(getContext(), "vippage_design_cloud_limit_pop");
    }

    /**
     * Removes one work from the list and switches to the empty view if it was the last. The
     * preview is closed whether or not the work was found.
     */
    public void removeWorksItem(long worksId) {
        if (adapter != null) {
            adapter.removeContentById(worksId);
            if (adapter.getContents() == null || adapter.getContents().isEmpty()) {
                showEmptyView();
            }
        }

        //关闭预览
        DesignManager.getInstance().dismissPreviewDialog();
    }

    /**
     * Turns on selectable items without changing displayMode, so preview clicks still follow the
     * current mode. Needs adapter, so initView must have run.
     */
    public void enableBatchSelection() {
        // Starts a fresh selection in both the adapter and selectedWorksIds, creating the list on
        // first use.
        adapter.setSelectMode(true);
        adapter.clearSelection();
        if (selectedWorksIds == null) {
            selectedWorksIds = new ArrayList<>();
        }
        selectedWorksIds.clear();
    }

    /**
     * Only records the target; it takes effect on the next refreshWorks and loadWorksPage, so set
     * it before refreshing.
     */
    public void setTargetWorks(long targetWorksId, String code) {
        this.targetWorksId = targetWorksId;
        this.targetCode = code;
    }

    /**
     * Unlike showLoginRequired, keeps refresh and load-more enabled so the user can pull to try
     * again.
     */
    public void showEmptyView() {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyPageView != null) {
            emptyPageView.setVisibility(View.VISIBLE);
            emptyPageView.setIsError(false);
            emptyPageView.setContent(getResources().getString(R.string.nothing));
        }
    }

    /**
     * Disables refresh and load-more and shows the login prompt in the empty page view instead of
     * the list.
     */
    public void showLoginRequired() {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyPageView != null) {
            emptyPageView.setVisibility(View.VISIBLE);
            emptyPageView.setIsError(false);
            emptyPageView.setContent(getResources().getString(R.string.please_login_first));
        }
    }

    /**
     * Restores the list view and gestures, then starts a full reload.
     */
    public void showWorksList() {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyPageView != null) {
            emptyPageView.setVisibility(View.GONE);
        }

        refreshWorks();
    }

    public void setDisplayMode(int mode) {
        // Returning on an unchanged mode keeps an existing selection from being wiped. A mode
        // other than 0 or 1 is stored but changes no view. batchEditBar and adapter must exist, so
        // this needs initView first.
        if (displayMode == mode) {
            return;
        }

        displayMode = mode;
        //正常显示模式
        if (0 == displayMode) {
            // Leaving batch mode hides the bar and restores the cloud space bar, but keeps
            // selectedWorksIds; entering mode 1 again clears it.
            batchEditBar.setVisibility(View.GONE);
            adapter.setSelectMode(false);
            cloudSpaceLayout.setVisibility(View.VISIBLE);
        } else if (1 == displayMode) {
            batchEditBar.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);
            adapter.clearSelection();
            if (selectedWorksIds == null) {
                selectedWorksIds = new ArrayList<>();
            }
            selectedWorksIds.clear();
            cloudSpaceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新存储空间信息
     */
    public void updateCloudSpace() {
        // Shows the total capacity and the used share as a whole percentage. Missing sizes count
        // as 0, and a total of 0 shows 0% instead of dividing by zero.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            long totalCloudSize = userInfo.getTotalCloudSize() != null ? userInfo.getTotalCloudSize() : 0;
            if (spaceCapacityText != null) {
                spaceCapacityText.setText(FileUtils.formatFileSize(totalCloudSize));
            }

            long usedCloudSize = userInfo.getUsedCloudSize() != null ? userInfo.getUsedCloudSize() : 0;
            float usedPercent = 0;
            if (totalCloudSize != 0) {
                // Example: 700 MB used of 1000 MB gives 0.7, shown as 70%; 0.678 is cut to 67%,
                // and exactly 0.6 keeps the #333333 color because the test is strictly greater.
                usedPercent = usedCloudSize * 1.0f / totalCloudSize;
            }
            if (spaceUsedText != null) {
                spaceUsedText.setText((int) (usedPercent * 100) + "%");
                //使用超过60%显示为红色
                spaceUsedText.setTextColor(usedPercent > 0.6f ? Color.RED : Color.parseColor("#333333"));
            }
        }

        // Evaluated even without user info, so the upgrade link follows VIP status on its own.
        if (upgradeText != null) {
            upgradeText.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Delegates to the adapter and does nothing before initView has created it.
     */
    public void updateWorksName(long worksId, String name) {
        if (adapter != null) {
            adapter.setContentName(worksId, name);
        }
    }

    public void updateCollectState(long worksId, boolean collected) {
        if (adapter != null) {
            adapter.setContentCollect(worksId, collected);
        }
    }

    public void updateItemSelected(long worksId, boolean selected) {
        if (adapter != null) {
            adapter.setItemSelected(worksId, selected);
        }
    }

    /**
     * Finds the first works item whose concrete id matches, replaces its cover URL and refreshes
     * only that item; other content types are skipped.
     */
    public void updateItemPreview(long worksId, String previewUrl) {
        if (adapter != null && adapter.getContents() != null) {
            for (Object item : adapter.getContents()) {
                if (item instanceof DesignWorksContent && ((DesignWorksContent) item).getConcreteID() == worksId) {
                    ((DesignWorksContent) item).cover = previewUrl;
                    adapter.updateContent((DesignWorksContent) item);
                    break;
                }
            }
        }
    }

    /**
     * 更新作品的编辑状态
     *
     * @param worksId  作品Id
     */
    public void updateWorksState(long worksId, int uploaded) {
        // Maps an upload result to an edit state: 0 becomes 4, and any other value becomes 2.
        int newState;
        if (0 == uploaded) {
            newState = 4;
        } else {
            newState = 2;
        }
        if (adapter != null) {
            adapter.setContentEditState(worksId, newState);
        }

        // The local work is updated too, so it shows the right state when it is listed first
        // again.
        if (localWorksContent != null && localWorksContent.userWorksId == worksId) {
            localWorksContent.setEditState(newState);
        }
        // Closes the uploading dialog opened by saveToCloud or the preview callback.
        ProgressDialogUtils.dismiss();
    }

    /**
     * 将作品同步到云端
     */
    public void saveToCloud(final DesignWorksContent designContent) {
        // A null work, or one that cannot be converted, returns before any state changes.
        if (designContent == null) {
            return;
        }

        final EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), designContent);
        if (editContent == null) {
            return;
        }
        if (adapter != null) {
            // The list shows the work as uploading (edit state 3) before the upload starts.
            adapter.setContentEditState(editContent.worksId, 3);
        }
        //上传到云端
        ProgressDialogUtils.showDialog(getContext(), getString(R.string.uploading), 0, true, false, -1, null);
        DesignManager.getInstance().uploadEditContent(editContent, new TripleCallback<Integer, String, DesignSaveResult>() {
            @Override
            public void accept(Integer statusCode, String url, DesignSaveResult data) {
                // The dialog closes, and event 102 carries the work id and status code; the URL
                // and the save result are not used here.
                ProgressDialogUtils.dismiss();
                Intent intent = new Intent();
                intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                intent.putExtra("EXTRA_WORKS_UPLOADED_CODE", statusCode);
                EventBroadcaster.getInstance().sendEvent(intent, 102);
            }
        });
    }

    /**
     * Fetches the message for a code and opens it in a web view when the result has a URL. An
     * empty code returns at once, and errors show a generic toast.
     */
    public void viewWorksMessage(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        ApiManager.getInstance().getH5Message(code).subscribe(new ResponseSubscriber<BaseResponse<H5MessageInfo>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                ToastHelper.showToastTextApp(getString(R.string.unknown_error));
            }

            @Override
            public void onResponse(BaseResponse<H5MessageInfo> response) {
                if (response == null) {
                    return;
                }

                if (!response.isSucceed()) {
                    ToastHelper.showToastTextApp(response.getMsg());
                    return;
                }

                // Only a non-empty messageUrl opens the page, titled with the view-message string.
                if (!TextUtils.isEmpty(response.getResult().messageUrl)) {
                    WebViewActivity.start(getContext(), getString(R.string.view_message), response.getResult().messageUrl);
                }
            }
        });
    }

    /**
     * Action 0 opens the more-operations dialog, 1 uploads the work, and 2 opens its message using
     * the first item's code. Actions 1 and 2 do nothing when logged out, and content that is not a
     * work is ignored.
     */
    @Override
    public void onContentAction(DesignContent designContent, int position, int actionType) {
        if (designContent == null) {
            return;
        }

        if (designContent instanceof DesignWorksContent) {
            if (0 == actionType) {
                DesignMoreOperateDialog.showDialog(getChildFragmentManager(), designContent,
                        true, true,
                        true, true, true, true, false);
            } else if (1 == actionType) {
                //保存到云端
                if (UserCache.getInstance().isUserLogin()) {
                    DesignWorksContent designWorksContent = (DesignWorksContent) designContent;
                    saveToCloud(designWorksContent);
                }
            } else if (2 == actionType) {
                //查看消息
                if (UserCache.getInstance().isUserLogin()) {
                    DesignWorksContent designWorksContent = (DesignWorksContent) designContent;
                    if (designWorksContent.getItemList() != null && !designWorksContent.itemList.isEmpty() &&
                            !TextUtils.isEmpty(designWorksContent.itemList.get(0).code)) {
                        viewWorksMessage(designWorksContent.itemList.get(0).code);
                    }
                }
            }
        }
    }

    /**
     * Chooses between the list and the login prompt, and updates the cloud space bar in either
     * case. showWorksList starts a reload, so initView must already have created the views and
     * adapter.
     */
    @Override
    public void initData() {
        super.initData();
        if (UserCache.getInstance().isUserLogin()) {
            showWorksList();
        } else {
            showLoginRequired();
        }

        updateCloudSpace();
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_works_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_works_list);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);
        batchEditBar = rootView.findViewById(R.id.llayout_batch_editbar);
        cloudSpaceLayout = rootView.findViewById(R.id.llayout_cloud_space);
        spaceCapacityText = rootView.findViewById(R.id.txt_space_capacity);
        spaceUsedText = rootView.findViewById(R.id.txt_space_already_used);
        upgradeText = rootView.findViewById(R.id.txt_space_upgrade);
        upgradeText.setOnClickListener(this);
        rootView.findViewById(R.id.txt_batch_delete).setOnClickListener(this);
        rootView.findViewById(R.id.txt_batch_copy).setOnClickListener(this);
        rootView.findViewById(R.id.txt_batch_rename).setOnClickListener(this);

        // Two vertical columns with staggered item heights.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DesignContentListAdapter();
        adapter.setDisplayType(3);
        adapter.setOnDesignContentListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 6 dp on the left and top and 3 dp on the right and bottom of each item.
                outRect.set(DensityUtil.dp2px(6f), DensityUtil.dp2px(6f), DensityUtil.dp2px(3f), DensityUtil.dp2px(3f));
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                // Item width is recomputed only when the list width changes: half the width minus
                // 22 dp. Example: a 1080 px list at 3 px per dp gives 540 - 66 = 474 px.
                if (width != oldWidth) {
                    adapter.setItemWidth((width / 2 - DensityUtil.dp2px(22)));
                }
            }
        });
        // Created here, so polling needs initView to have run first.
        handler = new Handler();

        // Registered after the handler exists, since a finished load calls schedulePolling, which
        // posts to it.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_works_list;
    }

    /**
     * Removes the pending tick and sets pollRunnable to null, so a tick already running does not
     * post again.
     */
    @Override
    public void onDestroy() {
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
        pollRunnable = null;
        super.onDestroy();
    }


    /**
     * In mode 0, a video work (design type 2) opens only once its first item's generateStatus is
     * 2; other works open in the preview dialog. In mode 1 the click toggles the work's id in
     * selectedWorksIds, keeps the adapter in step and reports whether anything is still selected.
     * Other modes ignore clicks.
     */
    @Override
    public void onContentPreviewClick(DesignContent designContent, int position) {
        if (designContent == null) {
            return;
        }

        if (displayMode == 0) {
            if (designContent instanceof DesignWorksContent) {
                if (2 == designContent.getDesignType() && designContent.getItemList() != null
                        && !designContent.getItemList().isEmpty()
                        && ((DesignWorksItem) designContent.getItemList().get(0)).generateStatus != 2) {
                    return;
                }
                DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), designContent,
                        1, 0, true, false, null);
            }
        } else if (1 == displayMode) {
            //批量选择作品
            if (designContent.getDesignType() == 3) {
                // Works of design type 3 cannot be selected in batch mode.
                ToastHelper.showToastResId(R.string.h5_not_support_batch_op_prompt);
                return;
            }
            if (selectedWorksIds == null) {
                selectedWorksIds = new ArrayList<>();
            }
            boolean isSelected;
            // Example: clicking work 5 twice adds and then removes it; the listener gets true and
            // then false if nothing else is selected.
            if (selectedWorksIds.contains(designContent.getID())) {
                isSelected = false;
                selectedWorksIds.remove(designContent.getID());
            } else {
                isSelected = true;
                selectedWorksIds.add(designContent.getID());
            }
            adapter.setItemSelected(designContent.getID(), isSelected);
            if (listChangeListener != null) {
                listChangeListener.onSelectionChanged(!selectedWorksIds.isEmpty());
            }
        }
    }

    /**
     * Routes the three batch buttons and the upgrade link that initView registered.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_batch_delete == id) {
            batchDeleteWorks();
        } else if (R.id.txt_batch_copy == id) {
            batchCopyWorks();
        } else if (R.id.txt_batch_rename == id) {
            batchRenameWorks();
        } else if (R.id.txt_space_upgrade == id) {
            onSpaceUpgradeClick();
        }
    }

    /**
     * Receives true while at least one work is selected; batch copy, delete and rename send false
     * after clearing the selection.
     */
    public interface OnSelectionChangeListener {

        void onSelectionChanged(Boolean selected);
    }
}
