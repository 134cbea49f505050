/*
 * Base activity that sets up shared behaviour before and after super.onCreate: the locale of the
 * base context, the screen orientation, the status bar style, a registration with EventBroadcaster
 * and notice to BaseApplication. Routing setContentView through the View overload keeps rootView,
 * which onStart and showInvitePopup use. Events from EventBroadcaster go first to the
 * onRouteResult hook and then to the built-in handling for pending login actions, payment and
 * invite popups. A single static invite popup is shared by all instances; only the instance that
 * created it closes it on destroy. Rx subscriptions collected with addSubscription are cleared in
 * onDestroy.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.util.StatusBarUtil;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.ui.popupWindow.ReceiveVipPopup;
import com.elrebex.base.ui.popupWindow.TeamInvitePopup;
import com.elrebex.base.util.ClipboardCleaner;
import com.elrebex.base.util.ClipboardParser;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.LocaleUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastHelper;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 使用fragment的基类Activity
 *
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements EventBroadcaster.EventReceiver {
    /**
     * Static, so at most one invite popup is tracked across all activities; ownInvitePopup records
     * whether this instance created it.
     */
    private static ReceiveVipPopup invitePopup;
    private ReceiveVipPopup ownInvitePopup;
    protected CompositeSubscription subscriptions;
    protected View rootView;
    /**
     * Starts false; when true, onStart checks the clipboard each time the activity returns to the
     * foreground.
     */
    protected boolean pendingClipboardCheck;
    /**
     * Static, so an invite code already handled in one activity is not offered again in another.
     */
    protected static String lastClipboardText;

    public BaseFragmentActivity() {
        getClass().getName();

        pendingClipboardCheck = false;
    }

    /**
     * 设置沉浸状态栏
     */
    private void applyStatusBar() {
        // Status bar color is applied only when isStatusBarLight returns true. Light mode (dark
        // icons) is also set when the color is white. Example: AccountManagerOverseasActivity
        // returns true and Color.WHITE, so it gets both.
        boolean isLight = isStatusBarLight();
        int color = getStatusBarColor();
        if (isLight) {
            StatusBarUtil.setColor(this, color);
            if (color == ColorUtils.parseColor("#ffffff")) {
                StatusBarUtil.setLightMode(this);
            }
        }
    }

    private void checkClipboard() {
        checkInviteCodeInClipboard();
        checkShareLinkInClipboard();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and hands the view to setContentView(View), so rootView is set
        // for layout-id callers too.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @ColorInt
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.state_bar_black_color);
    }

    protected boolean isStatusBarLight() {
        return false;
    }

    /**
     * 获取是否需要切换语言，然后对上下文进行处理更新语言
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = LocaleUtil.getLanguage();
        newBase = LocaleUtil.updateLocale(newBase, language);
        super.attachBaseContext(newBase);
    }

    /**
     * 显示fragment
     *
     * @param fragment
     */
    public void showFragment(BaseFragment fragment) {
        // Visible fragments are hidden in a separate transaction first, so only the given fragment
        // is left visible; a null fragment just hides the others. Both commits allow state loss,
        // so they do not throw after onSaveInstanceState.
        hideVisibleFragments();
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 添加fragment
     *
     * @param layoutId
     * @param fragment
     */
    public void addFragment(int layoutId, BaseFragment fragment) {
        hideVisibleFragments();
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(layoutId, fragment, fragment.getFragmentTag());
            ft.commitAllowingStateLoss();
        }
    }

    public void hideVisibleFragments() {
        // 隐藏可见的fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only fragments that are resumed, not hidden and marked visible to the user are
            // hidden; others are left as they are.
            if (fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        rootView = view;
    }

    @Override
    public void onBackPressed() {
        //当点击回退键的时候，fragment处理优先于Activity
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments are asked in FragmentManager order, and the first BaseFragment whose
        // handleBackPressed returns true consumes the press. Otherwise the activity's default back
        // handling runs.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).handleBackPressed()) {
                    //fragment处理了此次回退请求
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    protected int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; subclasses change it through
        // getOrientation, which is portrait by default.
        setRequestedOrientation(getOrientation());
        super.onCreate(savedInstanceState);

        applyStatusBar();

        EventBroadcaster.getInstance().registerEventReceive(this);

        BaseApplication.getInstance().onFragmentActivityAttached(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBroadcaster.getInstance().unregisterEventReceive(this);
        // Only the activity that created the shared popup dismisses and clears it, so a popup
        // opened by another activity survives this one being destroyed.
        if (invitePopup != null && invitePopup == ownInvitePopup) {
            if (invitePopup.isShowing()) {
                invitePopup.dismiss();
            }
            invitePopup = null;
        }
        ownInvitePopup = null;
        if (subscriptions != null) {
            // clear unsubscribes every collected subscription, so callbacks from pending requests
            // do not reach a destroyed activity.
            subscriptions.clear();
        }
    }

    /**
     * 权限申请结果回调
     *
     * @param requestCode  请求码
     * @param permissions  权限信息
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10100 is handled here. When every permission is granted and the
        // current edit content has state 1, the editor is opened.
        if (10100 == requestCode) {
            boolean allPermissionGranted = grantResults.length > 0;
            // An empty grantResults array, as when the request is cancelled, counts as not
            // granted.
            for (int i=0; i < grantResults.length; ++i) {
                if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                    allPermissionGranted = false;
                    break;
                }
            }

            if (allPermissionGranted) {
                // 如果所有权限都授予了，就打开编辑页面
                EditContent editContent = DesignManager.getInstance().getCurrentContent();
                if (null != editContent && 1 == editContent.state) {
                    DesignManager.getInstance().openEditIfReady(this);
                }
            } else {
                // The explanation dialog is shown only the first time (the preference defaults to
                // true and is set to false here); later denials show only a toast. onCancel is the
                // path that opens the permission settings, while onConfirm only closes the dialog.
                if (PreferenceUtils.getBoolean("PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", true)) {
                    PreferenceUtils.putBoolean("PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", false);
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setContent(R.string.no_storage_permission_prompt2, R.string.open, R.string.cancel);
                    dialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                            LoginNavigator.openPermissionSettings(BaseFragmentActivity.this);
                        }

                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    ToastHelper.showToastResId(R.string.no_storage_permission_prompt);
                }
            }
        }

        // Runs for every request code, not only 10100.
        PermissionUtils.dismissIllustrateDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 回到app时，尝试从剪切板获取邀请码
        if (pendingClipboardCheck) {
            // Posted to rootView so the clipboard is read after the view is attached. rootView
            // must already have been set through setContentView for this to work.
            rootView.post(this::checkClipboard);
        }
    }

    @Override
    public void onEvent(int code, Intent intent) {
        // Subclasses get every event through onRouteResult before the built-in handling below.
        onRouteResult(code, intent);

        switch (code) {
            case 0:
                //登录页面退出，则处理登录结果的事件：之前中存入的分享信息
                LoginPendingManager loginPendingManager = LoginPendingManager.getInstance();
                int pendingCode = loginPendingManager.getPendingCode();
                // After login closes, a pending VIP payment opens the payment screen from the
                // stored path (skipped when the path is empty), and a pending invite code opens
                // the invite screen. The pending code and args are then reset so the action runs
                // only once.
                if (pendingCode == LoginPendingManager.PENDING_CODE_VIP_PAYMENT || pendingCode == LoginPendingManager.PENDING_CODE_VIP_DIALOG_PAYMENT || pendingCode == LoginPendingManager.PENDING_CODE_INVITE_CODE) {
                    //目前处理：待完成的三种操作目标都是jump
                    if (pendingCode == LoginPendingManager.PENDING_CODE_VIP_PAYMENT || pendingCode == LoginPendingManager.PENDING_CODE_VIP_DIALOG_PAYMENT) {
                        String shareUrl = loginPendingManager.getPendingPath();
                        if (!TextUtils.isEmpty(shareUrl)) {
                            // 跳转到支付页面
                            PaymentMethodActivity.startFromJson(this, shareUrl);
                        }
                    } else if (pendingCode == LoginPendingManager.PENDING_CODE_INVITE_CODE) {
                        //邀请码页面
                        startActivity(new Intent(this, InviteCodeActivity.class));
                    }

                    // 清除待处理事件
                    loginPendingManager.setPendingCode(LoginPendingManager.pendingCodeDefault);
                    loginPendingManager.setPendingArgs(null);
                }
                break;
            case 5:
                finish();
                break;
            case 13:
                showInvitePopup(intent.getStringExtra("EXTRA_INVITE_CODE"));
                break;
            case 19:
                //消费失败
                if (BaseApplication.getInstance().getTopActivity() == this) {
                    VipPromotionManager.getInstance().setDiscountAllowed(false);
                    VipPromotionManager.getInstance().showVipPromotion(this, getWindow().getDecorView());
                }
                break;
            case 4:
                // 清除待处理的支付事件
                if (LoginPendingManager.PENDING_CODE_VIP_PAYMENT == LoginPendingManager.getInstance().getPendingCode() ||
                        LoginPendingManager.PENDING_CODE_VIP_DIALOG_PAYMENT == LoginPendingManager.getInstance().getPendingCode()) {
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                    LoginPendingManager.getInstance().setPendingArgs(null);
                }
                break;

            default:
                break;
        }
    }

    public void onRouteResult(int code, Intent intent) {

    }

    /**
     * Any shown shared popup is dismissed first, even one created by another activity. A new one
     * is created and recorded as this instance's own only when this activity is on top.
     */
    protected void showInvitePopup(String inviteCode) {
        if (invitePopup != null && invitePopup.isShowing()) {
            invitePopup.dismiss();
        }

        // 弹出窗口
        if (BaseApplication.getInstance().getTopActivity() == this) {
            invitePopup = new ReceiveVipPopup(this, inviteCode);
            ownInvitePopup = invitePopup;
            invitePopup.showAt(rootView);
        }
    }

    protected void showCopyPopup(String inviteCode) {
        // 弹出窗口
        TeamInvitePopup popup = new TeamInvitePopup(this);
        popup.setInviteCode(inviteCode);
        popup.showAt(getWindow().getDecorView());
    }

    /**
     * 检测复制框中是否有邀请码
     */
    protected void checkInviteCodeInClipboard() {
        // Skipped when PREF_KEY_IS_RECEIVE_VIP is non-zero or when this activity is not on top.
        if (PreferenceUtils.getInt("PREF_KEY_IS_RECEIVE_VIP", 0) != 0){
            return;
        }
        if (BaseApplication.getInstance().getTopActivity() != this) {
            return;
        }

        String clipboardText = null;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (null != clipData) {
                if (clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (null != item) {
                        CharSequence clipCs = item.getText();
                        if (null != clipCs) {
                            clipboardText = clipCs.toString();
                            if (ClipboardParser.containsInviteCode(clipboardText)) {
                                String inviteCode = ClipboardParser.parseInviteCode(clipboardText);
                                // The popup appears only when the parsed code differs from the
                                // last one seen. lastClipboardText is updated even when the popup
                                // is skipped. Example: copying the same code twice shows the popup
                                // once.
                                if (TextUtils.isEmpty(lastClipboardText) || !lastClipboardText.equals(inviteCode)) {
                                    showInvitePopup(inviteCode);
                                }
                                lastClipboardText = inviteCode;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 查看剪切板里面是否有分享链接
     */
    protected void checkShareLinkInClipboard() {
        if (BaseApplication.getInstance().getTopActivity() != this) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard && clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (null != clipData) {
                if (clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (null != item) {
                        CharSequence clipCs = item.getText();
                        if (null != clipCs) {
                            String clipboardText = clipCs.toString();
                            // Share links are handled the same way, but the clipboard is cleared
                            // after any detected link, even when no code could be parsed, so the
                            // same link is not handled again.
                            if (ClipboardParser.isShareLink(clipboardText)) {
                                String inviteCode = ClipboardParser.parseShareLink(clipboardText);
                                if (!TextUtils.isEmpty(inviteCode)) {
                                    showCopyPopup(inviteCode);
                                }
                                ClipboardCleaner.clearClipboard(this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the composite on first use and ignores null subscriptions.
     */
    public void addSubscription( Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request codes other than 8001 and 64206 go to handleThirdPartyResult. Those
        // two codes go to onActivityResultReceived, except in LoginOverseasActivity, where this
        // step is skipped.
        if (8001 != requestCode && 64206 != requestCode) {
            BaseApplication.getInstance().handleThirdPartyResult(this, requestCode, resultCode, data);
        } else {
            boolean isLoginActivity = this instanceof LoginOverseasActivity;
            if (isLoginActivity) {
                return;
            }
            BaseApplication.getInstance().onActivityResultReceived(this, requestCode, resultCode, data);
        }
    }
}
