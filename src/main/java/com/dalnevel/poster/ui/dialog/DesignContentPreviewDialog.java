/*
 * Shows one design in a bottom dialog that covers 90% of the screen height, with a recycler list
 * that previews the design and may list recommendations. Callers use show or showWithOptions,
 * which fill the configuration fields before the fragment is shown. onCreateView sizes the window
 * and binds the views, and onViewCreated reads those fields once to set up the adapter and decide
 * which controls are visible. The content field is the shared state: the collect, share, more,
 * start and edit handlers all act on it, and picking a recommendation swaps it and refreshes the
 * title, collect state, save-and-share view and adapter. The take-back button, a pull on the
 * refresh layout, or a successfully opened design closes the dialog, and onDismiss then notifies
 * the optional listener.
 */
package com.dalnevel.poster.ui.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.CompleteCallback;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.VideoMultiPhotoEditActivity;
import com.dalnevel.poster.activity.VideoPhotoSelectionActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.adapter.DesignPreviewAndRecommendAdapter;
import com.dalnevel.poster.g.PosterApi;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.k.AppConfig;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.PermissionUtils;
import com.dalnevel.poster.model.DesignCollectContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.DesignSaveAndShareView;
import com.dalnevel.poster.ui.RefreshIndicatorView;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Bottom dialog previewing one DesignContent, with an optional list of recommendations below it.
 * Picking a recommendation replaces the previewed content in place. The dialog also receives
 * refresh callbacks from its own SmartRefreshLayout through OnRefreshListener.
 */
public class DesignContentPreviewDialog extends DialogFragment implements
        OnRefreshListener,
        DesignPreviewAndRecommendAdapter.RecommendContentListener {
    @BindView(R.id.txt_title)
    TextView mTitleTxtView;
    @BindView(R.id.imgv_remove_watermark)
    ImageView mRemoveWmkImgView;
    @BindView(R.id.imgv_collect)
    ImageView mCollectImgView;
    @BindView(R.id.imgv_share)
    ImageView mShareImgView;
    @BindView(R.id.imgv_more_operate)
    ImageView mMoreOperateImgView;
    @BindView(R.id.srlayout_preview_and_recommend_refresh)
    SmartRefreshLayout mPreviewAndRecRefreshLayout;
    @BindView(R.id.recyv_preview_and_recommend)
    RecyclerView mPreviewAndRecRecyView;
    /**
     * Visible only when previewMode is 0.
     */
    @BindView(R.id.flayout_edit_container)
    FrameLayout mEditContainerLayout;
    @BindView(R.id.txt_start_design)
    TextView mStartDesignTxtView;
    @BindView(R.id.llayout_edit_and_saveshare_design)
    LinearLayout mEditAndSaveShareLayout;
    /**
     * Visible only when previewMode is 1; it receives the host activity and the current content in
     * onViewCreated, and the content again on each recommendation pick.
     */
    @BindView(R.id.customv_save_and_share_design)
    DesignSaveAndShareView mSaveAndShareCustomView;

    private View rootView;
    /**
     * The design being previewed. It starts as the value given to setContent and is replaced when
     * a recommendation is picked, so every click handler reads it afresh and returns early while
     * it is null.
     */
    private DesignContent content;
    private DesignPreviewAndRecommendAdapter adapter;
    /**
     * Optional; called from onDismiss after the base dismissal handling.
     */
    private DismissListener dismissListener;

    // 预览的样式，默认是编辑样式
    private int previewMode = 0;
    /**
     * onViewCreated reads it to choose which controls appear, with 1 and 0 giving different sets
     * and any other value also hiding the more button, and passes it to the adapter once;
     * onMoreOperateClick reads it again on each click.
     */
    private int sourceType = 0;
    // 是否有收藏按钮
    private boolean collectVisible = true;
    /**
     * Read only in onViewCreated, so it must be set before the view is created; later changes
     * never reach the adapter.
     */
    private boolean recommendEnabled = false;

    public static void show(FragmentManager fm,
                            DesignContent content,
                            int sourceType,
                            boolean recommendEnabled) {

        // Keeps the collect button visible and passes no dismiss listener.
        showWithOptions(fm,
                content,
                sourceType,
                true,
                recommendEnabled,
                null);
    }

    public static void showWithOptions(FragmentManager fm,
                                       DesignContent content,
                                       int sourceType,
                                       boolean collectVisible,
                                       boolean recommendEnabled,
                                       DismissListener listener) {

        // With no FragmentManager nothing is created or shown, and the caller gets no signal.
        if (null == fm) {
            return;
        }
        // Configuration goes through setters on the new instance before show, because
        // onViewCreated reads these fields when the view is built. previewMode is fixed to 0 here,
        // so the edit container shows and the save-and-share view is hidden.
        DesignContentPreviewDialog dialog = new DesignContentPreviewDialog();
        dialog.setPreviewMode(0);
        dialog.setSourceType(sourceType);
        dialog.setContent(content);
        dialog.setCollectVisible(collectVisible);
        dialog.setRecommendEnabled(recommendEnabled);
        dialog.setOnDismissListener(listener);
        // The tag is empty, so it cannot be used to look this dialog up later.
        dialog.show(fm, "");
    }

    public void setCollectVisible(boolean collectVisible) {
        this.collectVisible = collectVisible;
    }

    public void setContent(DesignContent content) {
        this.content = content;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    public void setRecommendEnabled(boolean enabled) {
        this.recommendEnabled = enabled;
    }

    // Pulling the refresh layout closes the dialog
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reacts only to its own refresh layout, and finishes the refresh before dismissing so the
        // layout leaves its refreshing state.
        if (refreshLayout == mPreviewAndRecRefreshLayout) {
            mPreviewAndRecRefreshLayout.finishRefresh();
            dismissAllowingStateLoss();
        }
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void onRecommendContentChanged(DesignContent content, int position) {
        // A null pick is ignored and the current preview stays.
        if (null == content) {
            return;
        }
        // Each view that shows the content is updated here, because onViewCreated ran only once,
        // with the first content. The list is then scrolled back to its top.
        this.content = content;
        mTitleTxtView.setText(content.getName());
        mCollectImgView.setSelected(content.isCollect());
        mSaveAndShareCustomView.setDesignContent(content);
        adapter.setDesignContent(content);
        mPreviewAndRecRecyView.scrollToPosition(0);
    }

    public interface DismissListener {
        void onDismissed();
    }

    @OnClick(R.id.imgv_collect)
    public void onCollectClick() {
        // Login is checked before content, so a logged-out user goes to the login screen even when
        // there is no content.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(getContext());
            return;
        }
        if (null == content) {
            return;
        }
        // -1 means not resolved. Templates map to type 1 and works to type 2, both using the
        // content's own ID, while collected items carry their type and target id in their own
        // fields. Example: a DesignTemplateContent with ID 42 gives type 1 and id 42, and calls
        // addCollect(1, 42).
        long id = -1;
        int type = -1;
        if (content instanceof DesignTemplateContent) {
            type = 1;
            id = content.getID();
        } else if (content instanceof DesignWorksContent) {
            type = 2;
            id = content.getID();
        } else if (content instanceof DesignCollectContent) {
            type = ((DesignCollectContent) content).type;
            id = ((DesignCollectContent) content).typeId;
        }
        // Any other subclass, or a collected item whose fields hold -1, stops here with an error
        // toast and sends no request.
        if (-1 == type || -1 == id) {
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        // The current collect flag picks the request: an item not yet collected is added, a
        // collected one is cancelled.
        if (!content.isCollect()) {
            // A final copy is needed because id is reassigned above and so cannot be captured by
            // the anonymous subscriber.
            final long resultId = id;
            PosterApi.getInstance()
                    .addCollect(type, id)
                    .subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onResponse(BaseResponse result) {
                            // A null response changes nothing. On success the button state, the
                            // content's flag and an EventBus notice carrying the id are all
                            // updated; otherwise the server message is shown.
                            if (null == result) {
                                return;
                            }
                            if (result.isSucceed()) {
                                mCollectImgView.setSelected(true);
                                content.setCollect(true);
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_CONCRETE_ID", resultId);
                                EventBus.getInstance().post(intent, 15);
                            } else {
                                ToastUtils.showMessage(result.getMsg());
                            }
                        }
                    });
        } else {
            final long resultId = id;
            PosterApi.getInstance()
                    .cancelCollect(type, id)
                    .subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onResponse(BaseResponse result) {
                            if (null == result) {
                                return;
                            }
                            // Mirrors the add branch: it clears the selected state and the flag,
                            // and posts under code 16 instead of 15.
                            if (result.isSucceed()) {
                                mCollectImgView.setSelected(false);
                                content.setCollect(false);
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_CONCRETE_ID", resultId);
                                EventBus.getInstance().post(intent, 16);
                            } else {
                                ToastUtils.showMessage(result.getMsg());
                            }
                        }
                    });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is set up before inflating. The decor padding is removed so the width can
        // reach both screen edges, and the height is 90% of the screen, so a 2000 px screen gives
        // 1800 px. The window is anchored to the bottom with the bottom dialog animation.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (DensityUtils.getScreenHeight(getContext()) * 0.9f);
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // A ColorDrawable with no color is transparent and replaces the default dialog background.
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_design_content_preview, container, false);
        // Binds the annotated fields and click handlers; those fields are null until this runs, so
        // onViewCreated depends on it having run first.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal, whichever path closed the dialog.
        if (null != dismissListener) {
            dismissListener.onDismissed();
        }
    }

    @OnClick(R.id.imgv_more_operate)
    public void onMoreOperateClick() {
        if (null == content) {
            return;
        }
        boolean allowReport, allowSetTop, allowDelete;
        // Report, set-top and delete are allowed together, and only when sourceType is 1.
        allowReport = allowSetTop = allowDelete = 1 == sourceType;

        DesignMoreOperateDialog.showMoreOperate(
                getChildFragmentManager(),
                content,
                true,
                false,
                allowReport,
                allowSetTop,
                allowDelete);
    }

    @OnClick(R.id.imgv_remove_watermark)
    public void onRemoveWatermarkClick() {
        VipActivity.startFromSource(getContext(), "vippage_design_detail_pop_removewmk");
    }

    @OnClick(R.id.txt_saveshare_design)
    public void onSaveAndShareClick() {
        if (null == content) {
            return;
        }
        // Opens the same dialog as onShareClick, but with both flags true instead of false.
        DesignSaveAndShareDialog.showSaveAndShare(getChildFragmentManager(),
                content,
                true,
                true);
    }

    @OnClick(R.id.imgv_share)
    public void onShareClick() {
        if (null == content) {
            return;
        }
        DesignSaveAndShareDialog.showSaveAndShare(getChildFragmentManager(),
                content,
                false,
                false);
    }

    @OnClick({R.id.txt_start_design, R.id.txt_edit_design})
    public void onStartOrEditDesignClick(final View v) {
        if (null == content) {
            return;
        }
        // Only design types 1 and 2 are handled; any other type does nothing.
        if (1 == content.getDesignType()) {
            // The clicked view is disabled while the design opens. The callback closes the loading
            // dialog and re-enables the view, then closes the preview only when opening succeeded;
            // otherwise it shows a toast.
            v.setEnabled(false);
            LoadingDialogUtil.show(getContext(), "", 0);
            AppConfig.getInstance().openDesign(
                    getActivity(),
                    0,
                    content,
                    true,
                    new CompleteCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            LoadingDialogUtil.dismiss();
                            v.setEnabled(true);
                            if (result) {
                                dismissAllowingStateLoss();
                            } else {
                                ToastUtils.show(R.string.open_failed);
                            }
                        }
                    });
        } else if (2 == content.getDesignType()) {
            // Storage read and write permissions are checked. When either is missing, they are
            // requested through the host activity, so the result goes to the activity rather than
            // this fragment, and no editor starts on this click.
            v.setEnabled(false);
            final String permission[] = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (PermissionUtils.lacksPermissions(permission)) {
                ActivityCompat.requestPermissions(getActivity(), permission, 10160);
            } else {
                // One handler serves both buttons, so the clicked view's id picks the screen:
                // start design opens photo selection, and edit design opens the multi-photo
                // editor.
                int id = v.getId();
                if (R.id.txt_start_design == id) {
                    VideoPhotoSelectionActivity.start(getContext(), content);
                } else if (R.id.txt_edit_design == id) {
                    VideoMultiPhotoEditActivity.start(getContext(), content);
                }
            }
            // In both permission cases the button is re-enabled and the preview closes right away.
            v.setEnabled(true);
            dismissAllowingStateLoss();
        }
    }

    @OnClick(R.id.imgv_takeback)
    public void onTakebackClick() {
        dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // set up refresh layout
        RefreshIndicatorView indicator = new RefreshIndicatorView(getContext());
        // The refresh layout acts only as a pull-down gesture: over-scroll drag and load-more are
        // off, and onRefresh dismisses the dialog.
        mPreviewAndRecRefreshLayout.setRefreshHeader(indicator);
        mPreviewAndRecRefreshLayout.setOnRefreshListener(this);
        mPreviewAndRecRefreshLayout.setEnableOverScrollDrag(false);
        mPreviewAndRecRefreshLayout.setEnableLoadMore(false);

        // set up recycler view
        adapter = new DesignPreviewAndRecommendAdapter();
        // The adapter gets its configuration once, here. This dialog is its recommendation
        // listener, so a pick comes back through onRecommendContentChanged.
        adapter.setSourceType(sourceType);
        adapter.setDesignContent(content);
        adapter.setRecommendEnabled(recommendEnabled);
        adapter.setRecommendContentListener(this);
        mPreviewAndRecRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mPreviewAndRecRecyView.setAdapter(adapter);

        // 初始化组件
        mEditContainerLayout.setVisibility(0 == previewMode ? View.VISIBLE : View.GONE);
        mSaveAndShareCustomView.setVisibility(1 == previewMode ? View.VISIBLE : View.GONE);

        // sourceType 1 shows the title, the more button, the edit-and-save-share row and, for
        // non-VIP users, the remove-watermark button, and hides share and start design. sourceType
        // 0 does the reverse, except that more stays visible. Any other value also hides more.
        mTitleTxtView.setVisibility(1 == sourceType ? View.VISIBLE : View.GONE);
        mShareImgView.setVisibility(1 == sourceType ? View.GONE : View.VISIBLE);
        mMoreOperateImgView.setVisibility(1 == sourceType ||
                0 == sourceType ?
                View.VISIBLE : View.GONE);

        mStartDesignTxtView.setVisibility(1 == sourceType ? View.GONE : View.VISIBLE);
        mEditAndSaveShareLayout.setVisibility(1 == sourceType ? View.VISIBLE : View.GONE);

        if (1 == sourceType
                && !UserCache.getInstance().isVip()) {
            mRemoveWmkImgView.setVisibility(View.VISIBLE);
        } else {
            mRemoveWmkImgView.setVisibility(View.GONE);
        }

        // 设置内容
        if (null != content) {
            // The title is set only when content exists, and the collect button's selected state
            // treats null content as not collected.
            mTitleTxtView.setText(content.getName());
        }
        mCollectImgView.setVisibility(collectVisible ? View.VISIBLE : View.GONE);
        if (collectVisible) {
            mCollectImgView.setSelected(null != content && content.isCollect());
        }
        // The save-and-share view gets the activity and content even when previewMode hides it.
        mSaveAndShareCustomView.setParentActivity(getActivity());
        mSaveAndShareCustomView.setDesignContent(content);
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
