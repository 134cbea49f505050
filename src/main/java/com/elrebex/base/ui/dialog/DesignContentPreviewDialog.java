/*
 * Shows one design item in a bottom dialog and lets the user collect it, share or save it, open a
 * more-actions menu, or start editing it. Callers set it up through the setters and then call
 * showDesign. onCreateView sizes the window, binds the views and registers for broadcast events.
 * onViewCreated reads the configured fields to build the recommendation list and decide which
 * controls are visible. Design type 3 (H5) is shown in a WebView instead of the list, and the
 * pause, resume and dismiss hooks manage its audio focus and teardown; onDismiss also unregisters
 * the receiver and notifies the dismiss listener.
 */
package com.elrebex.base.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.CompleteCallback;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.VideoMultiPhotoEditActivity;
import com.elrebex.base.activity.VideoPhotoSelectionActivity;
import com.elrebex.base.adapter.DesignPreviewAndRecommendAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.DesignSaveAndShareView;
import com.elrebex.base.ui.PlaceholderRefreshView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;

/**
 * 设计内容的预览页面（可以用于展示所有的设计内容的预览）
 */
public class DesignContentPreviewDialog extends DialogFragment implements View.OnClickListener,
        OnRefreshListener, EventBroadcaster.EventReceiver, DesignPreviewAndRecommendAdapter.OnRecommendContentListener {
    /**
     * Root of the inflated layout, kept so the click targets that have no field of their own can
     * be looked up.
     */
    private View rootView;

    private TextView titleView;
    // 去水印的图标
    private ImageView removeWatermarkView;
    // 收藏图标
    private ImageView collectView;
    private ImageView shareView;
    private ImageView moreView;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ConstraintLayout h5Container;
    private WebView webView;

    private FrameLayout editContainer;
    private TextView startDesignView;
    private LinearLayout editAndShareLayout;
    private DesignSaveAndShareView saveAndShareView;

    /**
     * Read only in onViewCreated, so calling setShowCollect after the view is built does not
     * change the icon's visibility.
     */
    private boolean showCollect = true;
    /**
     * Item being previewed. It is set by setDesignContent before showing and replaced by
     * onRecommendContentClick, and every click handler returns early when it is null.
     */
    private DesignContent designContent;

    /**
     * Only 0 shows the edit container and only 1 shows the save-and-share view; any other value
     * hides both.
     */
    private int contentMode = 0;//0 preview 1 save and share
    /**
     * Drives the visibility rules in onViewCreated, the adapter's preview mode and the flags given
     * to the more-actions dialog.
     */
    private int sourceType = 0;//来源类型，决定各按钮的显示

    /**
     * Time of the last tap on the start or edit control, in milliseconds. It starts at 0, so the
     * first tap always passes the one-second check.
     */
    private long lastClickTime;
    /**
     * Passed unchanged to DesignManager.openDesignContent each time an image design is opened.
     */
    private int editMode = 0;
    private DesignPreviewAndRecommendAdapter adapter;

    // 监听关闭事件
    private DismissListener dismissListener;

    // 是否显示推荐
    private boolean showRecommend = false;

    // 是否已经显示过了
    private boolean shown = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Zero padding on the decor view lets the layout reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the width and 90% of the screen height and is anchored to the bottom;
        // on a 2000 px tall screen the height is (int)(2000 * 0.9f) = 1800 px.
        layoutParams.height = (int) (DensityUtil.getScreenHeight(getContext())* 0.9f);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        // An empty ColorDrawable is transparent, so only the inflated layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());

        // Registered on every view creation and removed in onDismiss, so events such as 17 reach
        // onEvent only while the dialog is up.
        EventBroadcaster.getInstance().registerEventReceive(this);

        rootView = inflater.inflate(R.layout.view_design_content_preview, container, false);
        titleView = rootView.findViewById(R.id.txt_title);
        removeWatermarkView = rootView.findViewById(R.id.imgv_remove_watermark);
        collectView = rootView.findViewById(R.id.imgv_collect);
        shareView = rootView.findViewById(R.id.imgv_share);
        moreView = rootView.findViewById(R.id.imgv_more_operate);
        refreshLayout = rootView.findViewById(R.id.srlayout_preview_and_recommend_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_preview_and_recommend);
        h5Container = rootView.findViewById(R.id.clayout_h5_preview);
        webView = rootView.findViewById(R.id.webv_h5_preview);
        editContainer = rootView.findViewById(R.id.flayout_edit_container);
        startDesignView = rootView.findViewById(R.id.txt_start_design);
        editAndShareLayout = rootView.findViewById(R.id.llayout_edit_and_saveshare_design);
        saveAndShareView = rootView.findViewById(R.id.customv_save_and_share_design);

        // All click targets go to onClick, which dispatches by view ID.
        removeWatermarkView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        startDesignView.setOnClickListener(this);
        rootView.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        rootView.findViewById(R.id.txt_saveshare_design).setOnClickListener(this);
        rootView.findViewById(R.id.txt_edit_design).setOnClickListener(this);

        // 设置WebView的属性
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so H5 design pages can run their scripts in the preview.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Lets the page start audio or video without a tap from the user.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // A plain WebChromeClient with no overrides is attached.
        WebChromeClient wvcc = new WebChromeClient();
        webView.setWebChromeClient(wvcc);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag lets showDesign add this same instance again later.
        shown = false;
        // Registered again in onCreateView when the dialog is next shown.
        EventBroadcaster.getInstance().unregisterEventReceive(this);
        // The WebView is destroyed only for H5 content (type 3), the only type for which
        // onViewCreated loads a page into it.
        if(designContent != null && 3 == designContent.getDesignType() && webView != null) {
            webView.destroy();
        }

        // The listener runs after the receiver is removed and the WebView is torn down.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onRecommendContentClick(DesignContent designContent, int position) {
        if(designContent == null) {
            return;
        }

        // Swaps the previewed item in place instead of opening a new dialog. The title, collect
        // state, save-and-share view and adapter all switch to the new item, and the list scrolls
        // back to its first row.
        this.designContent = designContent;
        titleView.setText(designContent.getName());
        collectView.setSelected(designContent.isCollect());
        saveAndShareView.setDesignContent(designContent);
        adapter.setDesignContent(designContent);
        // 滚动到顶部
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 设计类型为H5
        if (designContent != null
                && 3 == designContent.getDesignType() && webView != null) {
            // 这里需要管理一下音频焦点
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // 最多循环10次
            for (int i = 0; i < 10; i++) {
                // Requests transient focus on the music stream with no listener. It retries up to
                // ten times and stops at the first AUDIOFOCUS_REQUEST_GRANTED; if all ten fail,
                // the loop just ends.
                int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 设计类型为H5
        if (designContent != null
                && 3 == designContent.getDesignType() && webView != null) {
            // 申请到焦点之后，可以调用这个方法来取消焦点
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Abandons focus for the null listener, the same one used for the request in
                // onPause.
                am.abandonAudioFocus(null);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A pull-down on the list triggers onRefresh, which closes the dialog; load-more and
        // overscroll drag are turned off.
        refreshLayout.setRefreshHeader(new PlaceholderRefreshView(getContext()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(false);

        // The adapter is built from fields set through the setters, so those setters must run
        // before the view is created to affect the list.
        adapter = new DesignPreviewAndRecommendAdapter();
        adapter.setPreviewMode(sourceType);
        adapter.setDesignContent(designContent);
        adapter.setShowRecommend(showRecommend);
        adapter.setRecommendContentListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // With sourceType 1, the title, more button and edit-and-share row are shown, and share
        // and start-design are hidden. With 0, the title and edit row are hidden, and share, more
        // and start-design are shown. Any other value shows only share and start-design.
        editContainer.setVisibility(0 == contentMode ? View.VISIBLE : View.GONE);
        saveAndShareView.setVisibility(1 == contentMode ? View.VISIBLE : View.GONE);
        titleView.setVisibility(1 == sourceType ? View.VISIBLE : View.GONE);
        shareView.setVisibility(1 == sourceType ? View.GONE : View.VISIBLE);
        moreView.setVisibility(1 == sourceType || 0 == sourceType? View.VISIBLE : View.GONE);
        startDesignView.setVisibility(1 == sourceType ? View.GONE : View.VISIBLE);
        editAndShareLayout.setVisibility(1 == sourceType ? View.VISIBLE : View.GONE);

        // The device-level switch takes priority; otherwise the watermark button appears only for
        // source type 1 when the user is not VIP.
        if (DeviceUtils.isRemoveWatermarkDisabled()) {
            removeWatermarkView.setVisibility(View.GONE);
        } else {
            // 来源类型为1且非VIP时展示去水印按钮
            if (1 == sourceType && !UserCache.getInstance().isVip()) {
                removeWatermarkView.setVisibility(View.VISIBLE);
            } else {
                removeWatermarkView.setVisibility(View.GONE);
            }
        }

        if (designContent != null) {
            titleView.setText(designContent.getName());
            // Type 3 content replaces the refresh list with the WebView container and loads the
            // first item's H5 URL. The load is skipped when the item list is null or empty or that
            // URL is empty.
            if (3 == designContent.getDesignType()) {
                refreshLayout.setVisibility(View.GONE);
                h5Container.setVisibility(View.VISIBLE);
                if (designContent.getItemList() != null && !designContent.getItemList().isEmpty()
                        && !TextUtils.isEmpty(designContent.getItemList().get(0).getH5URL())) {
                    webView.loadUrl(designContent.getItemList().get(0).getH5URL());
                }
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                h5Container.setVisibility(View.GONE);
            }
        }

        if (showCollect) {
            collectView.setVisibility(View.VISIBLE);
            // The selected state mirrors the content's collect flag and is false when there is no
            // content.
            collectView.setSelected(null != designContent && designContent.isCollect());
        } else {
            collectView.setVisibility(View.GONE);
        }
        // The save-and-share view gets the host activity and the same content as the rest of the
        // dialog.
        saveAndShareView.setParentActivity(getActivity());
        saveAndShareView.setDesignContent(designContent);
    }

    @Override
    public void onClick(View view) {
        // The start and edit buttons both go to onStartDesignClick, which reads the view ID again
        // to pick between the two video activities.
        if (R.id.imgv_takeback == view.getId()) {
            onTakeBackClick();
        } else if (R.id.imgv_remove_watermark == view.getId()) {
            onRemoveWatermarkClick();
        } else if (R.id.imgv_collect == view.getId()) {
            onCollectClick();
        } else if (R.id.imgv_share == view.getId()) {
            onShareClick();
        } else if (R.id.txt_saveshare_design == view.getId()) {
            onSaveShareClick();
        } else if (R.id.imgv_more_operate == view.getId()) {
            onMoreClick();
        } else if (R.id.txt_start_design == view.getId() || R.id.txt_edit_design == view.getId()) {
            onStartDesignClick(view);
        }
    }

    public void onTakeBackClick() {
        // State loss is allowed, so the close still works after the host has saved its state.
        dismissAllowingStateLoss();
    }

    public void onRemoveWatermarkClick() {
        LoginNavigator.openVipPage(getContext(), "vippage_design_detail_pop_removewmk");
    }

    public void onCollectClick() {
        // The login check comes first, so a tap while logged out opens login and sends no request.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(getContext());
            return;
        }

        if (designContent == null) {
            return;
        }

        DesignContent content = designContent;
        // Collected entries are converted; the ID sent to the server is the collected object's
        // (getConcreteID), as the collect list's own cancel sends it.
        if (designContent instanceof DesignCollectContent) {
            content = ((DesignCollectContent) designContent).detailToDesignContent();
        }

        // Maps the item to the server's collect type: templates of design type 1 or 2 give 1,
        // templates of type 3 give 3, and works give 2. For example, a collected type-3 template
        // is converted, matches DesignTemplateContent and sends status 3 with the collected
        // entry's concrete ID. Any other combination keeps -1 and ends in the error toast.
        int status = -1;
        long id = -1;
        if (content instanceof DesignTemplateContent) {
            if (1 == content.getDesignType() ||
                    2 == content.getDesignType()) {
                status = 1;
            } else if (3 == content.getDesignType()) {
                status = 3;
            }
            id = designContent.getConcreteID();
        } else if (content instanceof DesignWorksContent) {
            status = 2;
            id = designContent.getConcreteID();
        }

        // 参数异常
        if (-1 == status || -1 == id) {
            ToastHelper.showToastResId(R.string.unknown_error);
            return;
        }

        // Copied into an effectively final local so the anonymous subscribers can put it in the
        // broadcast intent.
        long concreteId = id;
        // The current collect flag decides between addCollect and deleteCollect.
        if (!designContent.isCollect()) {
            // 请求收藏
            ApiManager.getInstance().addCollect(status, id).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse response) {
                    // A null response is ignored, leaving the icon and the flag unchanged.
                    if (response == null) {
                        return;
                    }

                    // The icon and flag change only after the server reports success, and event 15
                    // then carries the concrete ID to other receivers. A failure shows the
                    // server's message instead.
                    if (response.isSucceed()) {
                        collectView.setSelected(true);
                        designContent.setCollect(true);

                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CONCRETE_ID", concreteId);
                        // 通知收藏状态变化
                        EventBroadcaster.getInstance().sendEvent(intent, 15);
                    } else {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                }
            });
        } else {
            // 请求取消收藏
            ApiManager.getInstance().deleteCollect(status, id).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse response) {
                    if (response == null) {
                        return;
                    }

                    // Same as the add path: on success the icon and flag are cleared and event 16
                    // carries the concrete ID.
                    if (response.isSucceed()) {
                        collectView.setSelected(false);
                        designContent.setCollect(false);

                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CONCRETE_ID", concreteId);
                        // 通知收藏状态变化
                        EventBroadcaster.getInstance().sendEvent(intent, 16);
                    } else {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                }
            });
        }
    }

    public void onMoreClick() {
        if (designContent == null) {
            return;
        }

        // All three flags are true only for source type 1.
        boolean showVipSystem = 1 == sourceType;
        boolean showUrl = 1 == sourceType;
        boolean showPublic = 1 == sourceType;

        // Local designs pass a fixed set of flags; all other designs pass the ones derived from
        // the source type.
        if (designContent.isLocal()) {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager(), designContent, false,
                    false, false, true, false,
                    true, true);
        } else {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager(), designContent, true, false, false,
                    showUrl, showPublic, showVipSystem, false);
        }
    }

    public void onShareClick() {
        if (designContent == null) {
            return;
        }

        // The share icon passes false for both flags, while the save-and-share button passes true
        // for both.
        DesignSaveAndShareDialog.showDialog(getChildFragmentManager(), designContent, false,
                false);
    }

    public void onSaveShareClick() {
        if (designContent == null) {
            return;
        }

        DesignSaveAndShareDialog.showDialog(getChildFragmentManager(), designContent, true, true);
    }

    /**
     * Completion callback of openDesign for H5 designs: re-enables the tapped control and closes
     * the dialog.
     */
    private void dismissAfterEnable(View v) {
        v.setEnabled(true);
        dismissAllowingStateLoss();
    }

    /**
     * 打开设计
     */
    private void openDesign(DesignContent designContent, CompleteCallback callback) {
        // The progress dialog is dismissed in the callback whatever the result.
        ProgressDialogUtils.show(getContext(), "", 0);
        DesignManager.getInstance().openH5Design(getActivity(), designContent, new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                ProgressDialogUtils.dismiss();
                if(result) {
                    //成功打开设计Activity则关闭该页面
                    DesignContentPreviewDialog.this.dismissAllowingStateLoss();
                } else {
                    ToastHelper.showToastResId(R.string.open_failed);
                }
                // The callback runs after both success and failure.
                if(callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public void onStartDesignClick(View view) {
        if (designContent == null) {
            return;
        }

        // Taps less than 1000 ms apart are dropped, and the time is stored even for a dropped tap.
        // With taps at 10000, 10600 and 11400 ms after an old one, only the first passes: the
        // intervals after it are 600 and 800.
        long currentClickTime = System.currentTimeMillis();
        long interval = currentClickTime - lastClickTime;
        lastClickTime = currentClickTime;
        if (interval < 1000) {
            return;
        }

        // 看模板类型
        if (1 == designContent.getDesignType()) {
            // 设计内容类型为图片
            view.setEnabled(false);
            // ID-photo templates (isPassport non-zero) store the design as pending in
            // DesignExporter, launch the camera with the ID-photo tool type, and close the dialog
            // at once.
            if (designContent instanceof DesignTemplateContent && ((DesignTemplateContent) designContent).isPassport != 0) {

                DesignExporter.getInstance().setPendingDesign(designContent);
                PhotoPickerActivity.launchCamera(getActivity(), 1, "TOOL_TYPE_IDPHOTO");

                dismissAllowingStateLoss();
            } else {
                // Other image designs open through DesignManager. The control is re-enabled when
                // the result arrives, and the dialog closes only on success.
                ProgressDialogUtils.show(getContext(), "", 0);
                DesignManager.getInstance().openDesignContent(getActivity(), editMode, designContent, !designContent.isLocal(),
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                ProgressDialogUtils.dismiss();
                                view.setEnabled(true);
                                if (result) {
                                    //成功打开设计Activity则关闭该页面
                                    DesignContentPreviewDialog.this.dismissAllowingStateLoss();
                                } else {
                                    ToastHelper.showToastResId(R.string.open_failed);
                                }
                            }
                        });
            }
        } else if (2 == designContent.getDesignType()) {
            // 设计内容类型为视频
            // 申请权限
            view.setEnabled(false);
            // If either storage permission is missing, a request with code 10100 is made and no
            // activity starts. In both cases the control is re-enabled and the dialog closes right
            // away.
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
                PermissionUtils.requestPermissions(getActivity(), permissions, 10100);
            } else {
                // Start design goes to photo selection, and edit goes to multi-photo editing.
                if(R.id.txt_start_design == view.getId()) {
                    VideoPhotoSelectionActivity.launch(getContext(), designContent);
                } else if(R.id.txt_edit_design == view.getId()) {
                    VideoMultiPhotoEditActivity.launch(getContext(), designContent);
                }
            }
            view.setEnabled(true);
            dismissAllowingStateLoss();
        } else if (3 == designContent.getDesignType()) {
            // 设计内容类型为H5
            // 检查有没有登录
            if (!UserCache.getInstance().isUserLogin()) {
                // Records a pending H5 action before opening login and returns, so updateUserInfo
                // is not reached on this path.
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_H5_DESIGN);
                LoginNavigator.startLogin(getContext());
                return;
            } else {
                // The local variable shadows the field; collected entries are converted before the
                // type checks.
                DesignContent designContent = this.designContent;
                if (designContent instanceof DesignCollectContent) {
                    designContent = ((DesignCollectContent) this.designContent).detailToDesignContent();
                }

                if (designContent instanceof DesignTemplateContent) {
                    DesignContent finalDesignContent = designContent;
                    // Templates go through the unlock dialog first. onUnlock starts opening the
                    // design and closes this dialog without waiting for the result, and the
                    // callback later re-enables the control and dismisses again.
                    UnlockH5RightsDialog.showUnlockDialog(getActivity(), new UnlockH5RightsDialog.UnlockListener(){
                        @Override
                        public void onUnlock() {
                            view.setEnabled(false);
                            openDesign(finalDesignContent, () -> dismissAfterEnable(view));
                            DesignContentPreviewDialog.this.dismissAllowingStateLoss();
                        }
                    });

                } else if (designContent instanceof DesignWorksContent) {
                    // Works open directly, with no unlock step.
                    view.setEnabled(false);

                    openDesign(designContent, () -> dismissAfterEnable(view));
                }
            }

            // Runs after either logged-in branch, including when the content matches neither
            // class.
            UserCache.getInstance().updateUserInfo();
        }
    }

    /**
     * 设置是否显示收藏，默认为true
     */
    public void setShowCollect(boolean show) {
        showCollect = show;
    }

    /**
     * Used before showing. A later call changes what the click handlers act on but not the views
     * that onViewCreated already set up.
     */
    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
    }

    /**
     * Read only in onViewCreated.
     */
    public void setContentMode(int contentMode) {
        this.contentMode = contentMode;
    }

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Read each time an image design is opened.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * Read only in onViewCreated, when the adapter is built.
     */
    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    /**
     * Read in onViewCreated and on each tap of the more button.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void onEvent(int event, Intent intent) {
        switch (event) {
            // Event 17 opens the H5 design for type 3 content with the same progress and result
            // handling as openDesign, but with no completion callback.
            case 17: {
                if (designContent != null && 3 == designContent.getDesignType()) {
                    // 打开H5设计
                    ProgressDialogUtils.show(getContext(), "", 0);
                    DesignManager.getInstance().openH5Design(getActivity(), designContent, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            ProgressDialogUtils.dismiss();
                            if (result) {
                                //成功打开设计Activity则关闭该页面
                                dismissAllowingStateLoss();
                            } else {
                                ToastHelper.showToastResId(R.string.open_failed);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Acts only when the callback comes from this dialog's own layout. It calls
        // finishRefresh() on it and then closes the dialog.
        if(refreshLayout == this.refreshLayout) {
            this.refreshLayout.finishRefresh();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Used instead of show(). The shown flag makes a second call do nothing until onDismiss clears
     * it.
     */
    public void showDesign(@NonNull FragmentManager manager, @Nullable String tag) {
        if(shown) {
            return;
        }

        // 下面是反射改Dialog属性的代码
        try {
            DialogFragment dialogFragment = this;
            // Sets DialogFragment's private mDismissed to false and mShownByMe to true on this
            // instance, the same two flags that DialogFragment.show() sets. If a field lookup or
            // write fails, the stack trace is printed and the add still goes ahead.
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(dialogFragment, false);

            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(dialogFragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // The commit allows state loss, so the dialog can be added even after the host has saved
        // its state.
        ft.commitAllowingStateLoss();

        shown = true;
    }

    /**
     * Called from onDismiss after the event receiver is removed and, for H5 content, the WebView
     * is destroyed.
     */
    public interface DismissListener{
        void onDismissed();
    }
}
