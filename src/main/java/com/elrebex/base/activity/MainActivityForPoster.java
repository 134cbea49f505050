/*
 * Home screen activity of the poster edition. onCreate starts services, clears expired design
 * contents, writes false to PREF_NEED_SPLASH_GUIDE and opens the login flow, then posts the
 * start-up checks to the drawer layout. Those checks either handle a bkdesign link to a template
 * or works, or check for an app update and an unsaved edit; then they request the invite status
 * for logged-in users and, one second later, the VIP promotion page. Route results refresh the
 * invite status or the home fragment's VIP combo, and onResume previews a design id left by
 * DesignExporter. Back presses either go through the exit dialog or need two presses within two
 * seconds.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.SimpleCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.HomeFragmentForPoster;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 海报版首页
 */
public final class MainActivityForPoster extends BaseFragmentActivity {
    /**
     * Time in milliseconds of the back press that opened the current exit window; null until the
     * first press, so that press only shows the hint.
     */
    private Long lastBackPressTime;

    /**
     * Sends this package name, app channel, version code and launch type to the update check, and
     * opens an AppUpdateDialog with the data of each response; errors and completion are ignored,
     * so a failed check shows nothing.
     */
    private void checkAppUpdate() {
        Intent intent = getIntent();
        // getIntExtra gives 0 when the extra is missing, and a null intent also gives 0, so a
        // normal launch sends launch type 0.
        int checkUpdateLaunchType = intent != null ? intent.getIntExtra("EXTRA_APP_UPDATE", 0) : 0;
        CompositeSubscription subscriptions = new CompositeSubscription();
        subscriptions.add(ApiManager.getInstance().checkAppUpdate(getPackageName(),
                BaseApplication.getInstance().getAppChannel(),
                DeviceUtils.getVersionCode(), checkUpdateLaunchType)
                .subscribe(new Subscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResponseAppUpdate<AppUpdateModel> response) {
                        AppUpdateModel appUpdateModel = response.getData();
                        new AppUpdateDialog(MainActivityForPoster.this, appUpdateModel, true).show();
                    }
                }));
    }

    /**
     * 处理通过scheme跳转而来的intent
     *
     * @return true 表示已消费intent
     */
    private boolean handleSchemeIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        // A null intent, missing data or any scheme other than bkdesign returns false, and the
        // caller then runs the update and unsaved-edit checks.
        if (!TextUtils.equals(uri.getScheme(), "bkdesign")) {
            return false;
        }

        String path = uri.toString();
        path = path.replace("//", "//poster.example?");
        uri = Uri.parse(path);

        // type picks the branch: template fetches a design template, works fetches a design works,
        // and any other value or a missing type requests nothing.
        String type = uri.getQueryParameter("type");
        if (TextUtils.equals(type, "template")) {
            // -1 marks an id that is missing or not numeric (Long.parseLong throws on null or bad
            // text); in that case no request is sent.
            long templateId = -1;
            try {
                templateId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {
            }

            if (templateId != -1) {
                // The progress dialog stays up until TemplateOpenCallback, an error or a failed
                // response dismisses it.
                ProgressDialogUtils.show(this, "", 0);
                ApiManager.getInstance().getDesignTemplate(templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ProgressDialogUtils.dismiss();
                        // A network or parse error closes the progress dialog and shows the
                        // generic unknown-error toast.
                        ToastHelper.showToastResId(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (response == null) {
                            return;
                        }

                        if (response.isSucceed() && response.getResult() != null) {
                            // The template is opened in DesignManager with request code 0;
                            // TemplateOpenCallback closes the progress dialog and shows a toast if
                            // opening fails.
                            DesignManager.getInstance().openDesignContent(MainActivityForPoster.this, 0, response.getResult(), true, new TemplateOpenCallback());
                        } else {
                            ProgressDialogUtils.dismiss();
                            // A failed response, or one with no result, shows the server's message
                            // instead.
                            ToastHelper.showToastTextApp(response.getMsg());
                        }
                    }
                });
            }
        } else if (TextUtils.equals(type, "works")) {
            long worksId = -1;
            try {
                worksId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {
            }
            if (worksId != -1) {
                ProgressDialogUtils.show(this, "", 0);
                ApiManager.getInstance().getDesignWorks(worksId).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ProgressDialogUtils.dismiss();
                        ToastHelper.showToastResId(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response) {
                        if (response == null) {
                            return;
                        }

                        if (response.isSucceed() && response.getResult() != null) {
                            // Works are wrapped as a collect entry: the result goes through Gson
                            // into a JsonObject detail, with collectId -1 and type 2.
                            String detailString = new Gson().toJson(response.getResult());

                            DesignCollectContent collectContent = new DesignCollectContent();
                            collectContent.collectId = -1;
                            collectContent.type = 2;
                            collectContent.detail = new JsonParser().parse(detailString).getAsJsonObject();
                            DesignContent designContent = collectContent.detailToDesignContent();
                            // detailToDesignContent can return null, and typeId then keeps the
                            // value it had when the object was created.
                            if (designContent != null) {
                                collectContent.typeId = designContent.getConcreteID();
                            }

                            // WorksOpenCallback closes the progress dialog and shows a toast if
                            // the works fails to open.
                            DesignManager.getInstance().openDesignContent(MainActivityForPoster.this, 0, collectContent, true, new WorksOpenCallback());
                        } else {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp(response.getMsg());
                        }
                    }
                });
            }
        }
        // Any bkdesign link counts as handled, even with an unknown type or a bad id, so the
        // update and unsaved-edit checks are skipped on that launch.
        return true;
    }

    /**
     * Loads this user's edit contents with state 1 and offers to continue the first one; cancel
     * calls updateState(2, true) on it, and confirm reopens it as a works content marked local.
     */
    private void checkUnsavedEdit() {
        DesignManager.getInstance().loadEditContentsByState(UserCache.getInstance().getUserId(),
                1, new ResultCallback<List<EditContent>>() {
                    @Override
                    public void onComplete(List<EditContent> editContents) {
                        // A null or empty list means nothing is pending, and no dialog is shown.
                        if (editContents != null && editContents.size() > 0) {
                            // Only the first loaded edit is offered, even when several are
                            // returned.
                            final EditContent editContent = editContents.get(0);
                            final ConfirmDialog dialog = new ConfirmDialog(MainActivityForPoster.this);
                            dialog.setContent(R.string.need_edit_save_failed_content, R.string.cancel,
                                    R.string.continue_edit);
                            dialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                    editContent.updateState(2, true);
                                }

                                @Override
                                public void onConfirm() {
                                    dialog.dismiss();
                                    DesignWorksContent content = editContent.toWorksContent();
                                    content.setLocal(true);
                                    DesignManager.getInstance().openDesignContent(MainActivityForPoster.this,
                                            0, content, false, null);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Logged-out users send no request; otherwise InviteStatusCallback writes the result into
     * preferences.
     */
    private void requestInviteStatus() {
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }

        RequestHelper.enqueue(ApiManager.getInstance().getApiService().getInviteStatus(), new InviteStatusCallback());
    }

    /**
     * 处理从其他页面回传过来的数据
     */
    @Override
    public void onRouteResult(int requestCode, Intent data) {
        super.onRouteResult(requestCode, data);

        // Request code 0 fetches the invite status again; codes 21 and 6666 reload the VIP combo
        // on the home fragment.
        if (requestCode == 0) {
            requestInviteStatus();
        } else if (21 == requestCode
                || 6666 == requestCode) {
            //更新Fragment上的VIP套餐内容
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nav_home);
            // The cast expects nav_home to hold a HomeFragmentForPoster; the null check covers a
            // missing fragment.
            if (fragment != null) {
                ((HomeFragmentForPoster) fragment).loadVipCombo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        BaseApplication application = BaseApplication.getInstance();
        // When no agreement is required, the exit ad is on and the user is not VIP, back goes
        // through showExitDialog. The activity closes only when that callback runs, and the
        // double-press rule is skipped.
        if (!application.isAgreementRequired()) {
            //显示退出弹窗功能
            if (AppConfigManager.getInstance().getExitAdState()) {
                //非VIP用户显示退出弹窗
                if (!UserCache.getInstance().isVip()) {
                    BaseApplication.getInstance().showExitDialog(this, new SimpleCallback() {
                        @Override
                        public void invoke() {
                            MainActivityForPoster.super.onBackPressed();
                        }
                    });

                    //清空剪切板文本
                    lastClipboardText = "";

                    return;
                }
            }
        }

        // The first press ever only records its time and shows the press-again hint.
        if (lastBackPressTime == null) {
            lastBackPressTime = System.currentTimeMillis();
            ToastHelper.showToastResId(R.string.press_again_exit);
            return;
        }

        // A press more than 2000 ms after the recorded one starts a new window: presses at t=0 and
        // t=2500 both show the hint, while presses at t=0 and t=1500 exit.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastHelper.showToastResId(R.string.press_again_exit);
            return;
        }

        // A second press within 2000 ms runs the default back handling; lastBackPressTime is not
        // reset.
        super.onBackPressed();

        //清空剪切板文本
        lastClipboardText = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_for_poster);

        //检测剪切板
        pendingClipboardCheck = true;

        //打开App异步处理逻辑
        DrawerLayout drawerLayout = (DrawerLayout) findViewCached(R.id.drawerLayout);
        // Posted work runs on the main thread after onCreate returns, so the scheme, update, edit,
        // invite and VIP checks all come after the synchronous calls below, including the login
        // page request.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                //处理跳转scheme
                if (!handleSchemeIntent(getIntent())) {
                    //检测升级
                    checkAppUpdate();
                    //检查未保存的编辑内容
                    checkUnsavedEdit();
                }
                //请求邀请好友状态
                requestInviteStatus();

                //检测需要弹出VIP页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside the posted runnable on the main thread, so
                        // this check runs there one second after the other start-up checks.
                        VipPromotionManager.getInstance().showVipPageIfDue(MainActivityForPoster.this);
                    }
                }, 1000);
            }
        });

        // These run synchronously in every onCreate, before the posted start-up checks.
        BaseApplication.getInstance().initServices();
        DesignManager.getInstance().clearExpiredContents(null);
        PreferenceUtils.putBoolean("PREF_NEED_SPLASH_GUIDE", false);
        //检测登录
        BaseApplication.getInstance().openLoginPage(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // A new intent to the running activity only handles scheme links; the update and
            // unsaved-edit checks do not run again.
            handleSchemeIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A positive id left by DesignExporter fetches that template and shows a preview dialog;
        // zero or -1 does nothing.
        long designTemplateId = DesignExporter.getInstance().getCurrentDesignId();
        if (designTemplateId > 0) {
            ApiManager.getInstance().getDesignTemplate(designTemplateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are passed only to the base subscriber, and no toast is shown.
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }

                    if (response.isSucceed() && response.getResult() != null) {
                        // A template of type 1 turns on the frame guide in the preview.
                        boolean needFrameGuide = (1 == response.getResult().type);
                        DesignManager.getInstance().showPreviewDialogWithMode(getSupportFragmentManager(), response.getResult(),
                                0, 0, true, needFrameGuide, null);
                    }
                }
            });

            // 清空
            DesignExporter.getInstance().setCurrentDesignId(-1);
        }
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.state_bar_blue_color);
    }

    /**
     * Raw map from view id to its View, created lazily by findViewCached and kept for the life of
     * the activity.
     */
    private HashMap viewCache;

    /**
     * Looks up each id once and reuses the View after that; a null from findViewById is stored
     * too, but a null entry reads as a miss, so the lookup runs again next time.
     */
    public View findViewCached(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    public final void openNavigationDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewCached(R.id.drawerLayout);
        // Gravity.LEFT is an absolute side, so this opens the left-edge drawer even in
        // right-to-left layouts.
        drawerLayout.openDrawer(Gravity.LEFT);
    }
}
