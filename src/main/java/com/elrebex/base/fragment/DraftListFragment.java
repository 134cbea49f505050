/*
 * Shows the current user's design drafts in a two-column staggered grid, built from locally stored
 * edit contents rather than a server list. loadDrafts clears expired contents, loads the user's
 * edit contents, skips those in state 4, marks the rest local and passes them to showDrafts.
 * showDrafts also opens a pending draft if setPendingWorksId named one. Taps preview a draft from
 * disk or fetch it from the server. Actions open an operations dialog or upload the draft; the
 * upload is deferred through a login flow when no user is logged in. Other code keeps the list
 * current through refreshDraft, removeDraft and updateDraftTitle, and upload results leave this
 * fragment as broadcast events.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DraftListFragment extends BaseFragment implements OnRefreshListener, DesignContentListAdapter.OnDesignContentListener
{
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyPageView emptyView;
    private DesignContentListAdapter adapter;
    /**
     * 0 means no pending draft. It is set by setPendingWorksId and reset to 0 once the matching
     * draft appears in a loaded list, so that draft opens only once.
     */
    private long pendingWorksId = 0;

    @Override
    public void initView()
    {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_draft_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_draft_list);
        emptyView = rootView.findViewById(R.id.customv_empty_page);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DesignContentListAdapter();
        adapter.setDisplayType(3);
        adapter.setOnDesignContentListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives 9dp between neighbours: 6dp on an item's left and top plus 3dp on its
                // neighbour's right and bottom.
                outRect.set(DensityUtil.dp2px(6.0F), DensityUtil.dp2px(6.0F), DensityUtil.dp2px(3.0F), DensityUtil.dp2px(3.0F));
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if ((right - left) != (oldRight - oldLeft))
                {
                    // 设置Item宽度
                    int itemWidth = (right - left) / 2 - DensityUtil.dp2px(22.0F);
                    adapter.setItemWidth(itemWidth);
                }
            }
        });

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_draft_list;
    }

    @Override
    public void initData() {
        super.initData();
        // The first load goes through reloadDrafts, so the list is shown and refresh is enabled
        // before the data arrives.
        reloadDrafts(); // 加载数据
    }

    @Override
    public void onContentPreviewClick(DesignContent content, int position)
    {
        if (content == null)
        {
            return;
        }

        // Only DesignWorksContent items respond. Local drafts are previewed from their file on
        // disk, and remote ones are first fetched by userWorksId.
        if (content instanceof DesignWorksContent)
        {
            DesignWorksContent worksContent = (DesignWorksContent) content;
            if (worksContent.isLocal)
            {
                // 预览图尺寸与作品尺寸不一致时直接打开作品
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only the image header is read into outWidth and
                // outHeight and no pixels are allocated, which is all the size comparison needs.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(content.getPreviewImageURL(), options);
                // If the file cannot be decoded, BitmapFactory sets outWidth to -1, which also
                // differs from the content size and sends the draft straight to the editor.
                if (options.outWidth != content.getWidth() || options.outHeight != content.getHeight())
                {
                    // The progress dialog stays up until openDesignContent calls back; a false
                    // result shows the open-failed toast.
                    ProgressDialogUtils.show(getContext(), "", 0);
                    DesignManager.getInstance().openDesignContent(getActivity(), 0, content, false, new ResultCallback<Boolean>()
                    {
                        @Override
                        public void onComplete(Boolean result)
                        {
                            ProgressDialogUtils.dismiss();
                            if (!result)
                            {
                                ToastHelper.showToastResId(R.string.open_failed);
                            }
                        }
                    });
                    // Returns here so the preview dialog below is not shown as well.
                    return;
                }

                DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), content, 1, 0, false, false, null);
            } else
            {
                ProgressDialogUtils.show(getContext(), "", 0);
                // The progress dialog is dismissed in both onCompleted and onError; an
                // unsuccessful response simply shows no preview.
                ApiManager.getInstance().getDesignWorks(worksContent.userWorksId).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response)
                    {
                        if (response != null && response.isSucceed())
                        {
                            DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), response.getResult(), 1, 0, false, false, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onContentAction(DesignContent contentData, int contentIndex, int actionId)
    {
        if (contentData == null)
        {
            return;
        }

        // Action 0 opens the operations dialog and action 1 uploads; other ids are ignored.
        if (actionId == 0)
        {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager(),
                    contentData,
                    false,
                    true,
                    true,
                    true,
                    false,
                    true,
                    true
            );
        } else if (1 == actionId) {
            // 上传
            if (!UserCache.getInstance().isUserLogin()) {
                // Without a login, the draft is serialized to JSON and stored with the
                // upload-draft pending code before the login screen opens; nothing is uploaded at
                // this point.
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_UPLOAD_DRAFT);
                LoginPendingManager.getInstance().setPendingPath(new Gson().toJson((DesignWorksContent)contentData));
                LoginNavigator.startLogin(getContext());
                return;
            }
            DesignWorksContent content = (DesignWorksContent) contentData;
            uploadDraft(content);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // Pull-to-refresh calls loadDrafts directly and skips the visibility reset that
        // reloadDrafts performs.
        loadDrafts();
    }

    public void loadDrafts()
    {
        // Uploaded contents (state 4) are cleared first; the filter below skips any still present.
        DesignManager.getInstance().clearExpiredContents(null);
        DesignManager.getInstance().loadEditContentsByUser(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>()
        {
            @Override
            public void onComplete(List<EditContent> result)
            {
                List<DesignWorksContent> contentList = new ArrayList<>();
                // A null or empty result still reaches showDrafts as an empty list, so the empty
                // page appears and the refresh ends.
                if (result != null && !result.isEmpty())
                {
                    for (EditContent editContent : result)
                    {
                        if (4 == editContent.state)
                        {
                            continue;
                        }
                        DesignWorksContent content = editContent.toWorksContent();
                        // Marking the item local makes onContentPreviewClick take the on-disk
                        // preview path for it.
                        content.isLocal = true;
                        contentList.add(content);
                    }
                }
                showDrafts(contentList);
            }
        });
    }

    /**
     * 显示草稿列表
     *
     * @param contentList 草稿列表
     */
    private void showDrafts(List<DesignWorksContent> contentList) {
        boolean isEmpty = contentList.isEmpty();
        if (!isEmpty) {
            // 列表不为空时，显示 RecyclerView
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            showEmptyState(); // 如果没有草稿，显示空页面
        }
        // 更新列表
        if (adapter != null) {
            // Set even when the list is empty, so drafts shown earlier are cleared.
            adapter.setContents(contentList);
        }

        DesignWorksContent targetContent = null;
        // Looks for the pending works id among the freshly loaded drafts. For example,
        // pendingWorksId 42 matching an item selects that draft and resets the id to 0. With no
        // match, the id stays set for the next load.
        for (DesignWorksContent item : contentList) {
            if (pendingWorksId != 0 && item.userWorksId == pendingWorksId) {
                targetContent = item;
                pendingWorksId = 0;
                break;
            }
        }
        // 定义一个局部变量引用
        final DesignWorksContent finalTargetContent = targetContent;
        if (finalTargetContent != null) {
            // The Handler is bound to the calling thread's looper. The preview opens 500ms after
            // the list has been set, if the fragment is still attached then.
            new Handler().postDelayed(() -> {
                if (isAdded()) {
                    confirmOpenDraft(finalTargetContent);
                }
            }, 500);  // 延时500毫秒
        }
        // 加载完成后结束刷新
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();  // 结束刷新动画
        }
    }

    /**
     * 确认并打开草稿
     *
     * @param draft 草稿内容
     */
    private void confirmOpenDraft(DesignWorksContent draft) {
        // 确认打开
        DesignManager.getInstance().showTemplatePreview(getChildFragmentManager(), draft, 1, () -> {
            openDraft(draft);
        });
    }

    /**
     * 打开草稿
     *
     * @param content 草稿内容
     */
    private void openDraft(DesignWorksContent content) {
        // Event 12 below is sent right away, without waiting for this lookup's callback.
        DesignManager.getInstance().loadLatestEditContent(UserCache.getInstance().getUserId(), content.userWorksId, new ResultCallback<EditContent>() {
            @Override
            public void onComplete(EditContent result) {
                if (result == null) {
                    return;
                }
                // 草稿已上传且用户已登录时发送通知
                if (4 == result.state && UserCache.getInstance().isUserLogin()) {
                    Intent intent = new Intent();
                    EventBroadcaster.getInstance().sendEvent(intent, 3);
                }
            }
        });

        Intent intent = new Intent();
        // Event 12 is sent with an empty intent, whatever the lookup finds.
        EventBroadcaster.getInstance().sendEvent(intent, 12);
    }

    public void refreshDraft(long userWorksId)
    {
        // Reloads one draft from storage and replaces its adapter entry. State 4 marks it
        // non-local, so later taps fetch it from the server instead of reading the file.
        DesignManager.getInstance().loadLatestEditContent(UserCache.getInstance().getUserId(), userWorksId, new ResultCallback<EditContent>()
        {
            @Override
            public void onComplete(EditContent result)
            {
                if (result == null)
                {
                    return;
                }

                if (adapter != null)
                {
                    // 更新本地信息
                    DesignWorksContent content = result.toWorksContent();
                    if (4 == result.state) {
                        content.setLocal(false);
                    } else {
                        content.setLocal(true);
                    }
                    adapter.updateContent(content);
                }
            }
        });
    }

    public void removeDraft(long userWorksId) {
        if (adapter != null) {
            // Removes the draft by userWorksId, then switches to the empty page if it was the last
            // one.
            adapter.removeContentById(userWorksId);
            // 检查删除后是否为空
            boolean isEmpty = (adapter.getContents() == null || adapter.getContents().isEmpty());
            if (isEmpty) {
                showEmptyState(); // 如果列表为空，显示空状态
            }
        }
    }

    public void setPendingWorksId(long pendingWorksId) {
        // Takes effect on the next list load, where showDrafts uses it and clears it.
        this.pendingWorksId = pendingWorksId;
    }

    /**
     * Restores list visibility before loading, so an earlier empty page is hidden while the load
     * runs.
     */
    public void reloadDrafts() {
        // 显示刷新和加载
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true); // 允许加载更多
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE); // 显示列表
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE); // 隐藏空页面
        }
        loadDrafts();
    }

    /**
     * 显示空状态
     */
    public void showEmptyState() {
        // 显示刷新和加载
        if (refreshLayout != null) {
            // Pull-to-refresh stays enabled on the empty page, so an empty draft list can still be
            // reloaded by pulling.
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true); // 允许加载更多
        }

        // 隐藏列表，显示空页面
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setIsError(false);
            emptyView.setContent(getResources().getString(R.string.nothing));
        }
    }

    public void updateDraftTitle(long id, String title) {
        if (adapter != null) {
            adapter.setContentName(id, title);
        }
    }

    public void uploadDraft(DesignWorksContent content)
    {
        if (content == null)
        {
            return;
        }

        // Converts the draft into an edit content for the current user; a null result aborts
        // before any UI change.
        EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), content);
        if (editContent == null)
        {
            return;
        }

        if (adapter != null)
        {
            // The adapter item is put into edit state 3 by worksId before the upload starts.
            adapter.setContentEditState(editContent.worksId, 3);
        }
        ProgressDialogUtils.showDialog(getContext(), getString(R.string.uploading), 0, true, false, -1, null);

        DesignManager.getInstance().uploadEditContent(editContent, new TripleCallback<Integer, String, DesignSaveResult>()
        {
            @Override
            public void accept(Integer code, String message, DesignSaveResult result)
            {
                // Every outcome, success or failure, dismisses the dialog and broadcasts event 102
                // with the works id and the result code; the message and the save result are not
                // used here.
                ProgressDialogUtils.dismiss();
                Intent intent = new Intent();
                intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                intent.putExtra("EXTRA_WORKS_UPLOADED_CODE", code);
                EventBroadcaster.getInstance().sendEvent(intent, 102);
            }
        });
    }
}
