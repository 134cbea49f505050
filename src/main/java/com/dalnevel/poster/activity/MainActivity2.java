/*
 * Runs the main screen. On creation it initialises several SDKs and the app init manager, and it
 * posts a runnable on the drawer layout that runs later on the UI thread. That runnable either
 * opens a template or works item named by an incoming bkdesign link, or checks for an app update
 * and unsaved edits; it refreshes user info whenever the user is logged in. Link handling runs
 * again for each new intent. On every resume, a pending template id held by DesignContentManager
 * is fetched, shown as a preview, and then cleared. Server results come back through RxJava
 * subscribers and CompleteCallback objects, which dismiss the shared loading dialog. Leaving the
 * screen takes two back presses within two seconds.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalnevel.poster.CompleteCallback;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R$id;
import com.dalnevel.poster.g.ApiCaller;
import com.dalnevel.poster.g.NeedLoginService;
import com.dalnevel.poster.g.PosterApi;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.k.AppConfig;
import com.dalnevel.poster.k.AppInitManager;
import com.dalnevel.poster.k.DesignContentManager;
import com.dalnevel.poster.l.AppInfoUtil;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.model.DesignCollectContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.AppUpdateModel;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.BaseResponseAppUpdate;
import com.dalnevel.poster.ui.dialog.AppUpdateDialog;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.user.ShanyanSDK;
import com.dalnevel.poster.user.TikTokSDK;
import com.dalnevel.poster.user.UmengSdk;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pinma.poster.R;
import com.umeng.message.PushAgent;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;
import java.util.List;

public final class MainActivity2 extends BaseFragmentActivity {
    /**
     * Time in milliseconds of the last back press that did not exit. It stays null until the first
     * press.
     */
    private Long lastBackPressTime;
    /**
     * Maps a view id to its found view. It is created lazily and used only by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Sends the package name, a fixed channel string, the current version and the EXTRA_APP_UPDATE
     * value to the update endpoint. That value is 0 when there is no intent or the extra is
     * absent. Every onNext shows an update dialog; errors and completion do nothing.
     */
    private final void checkAppUpdate() {
        int LocalCode = 0;
        Intent intent = getIntent();
        if (intent != null) {
            LocalCode = intent.getIntExtra("EXTRA_APP_UPDATE", 0);
        }
        new CompositeSubscription().add(PosterApi.getInstance()
                .getAppUpdate(getPackageName(), "vivo_pmCom.pinma.poster", AppInfoUtil.getVersion(), LocalCode)
                .subscribe(new Subscriber<BaseResponseAppUpdate<com.dalnevel.poster.response.AppUpdateModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable th) {
                        Intrinsics.checkNotNullParameter(th, "e");
                    }

                    @Override
                    public void onNext(BaseResponseAppUpdate<com.dalnevel.poster.response.AppUpdateModel> baseResponseAppUpdate) {
                        Intrinsics.checkNotNullParameter(baseResponseAppUpdate, "response");
                        Object data = baseResponseAppUpdate.getData();
                        // If the response has no data, this check throws inside onNext, so no
                        // dialog appears.
                        Intrinsics.checkNotNullExpressionValue(data, "response.getData()");
                        final AppUpdateModel dataBean = (AppUpdateModel) data;
                        new AppUpdateDialog(MainActivity2.this, dataBean, true).show();
                    }
                }));
    }

    /**
     * Returns false for a null intent, for missing data, or for any scheme other than bkdesign.
     * For any bkdesign URI it returns true, even when the type is unknown or the id is unusable,
     * and onCreate uses that result to skip the update and unsaved-edit checks.
     */
    private final boolean handleSchemeIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        if (!TextUtils.equals(data.getScheme(), "bkdesign")) {
            return false;
        }
        String uriString = data.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "uri.toString()");
        // Give the scheme URI a host so that its query parameters can be read
        Uri uri = Uri.parse(StringsKt.replace(uriString, "//", "//poster.example?", false));
        Long l = null;
        if (TextUtils.equals(uri.getQueryParameter("type"), "template")) {
            long templateId;
            // A missing id leaves l null, so checkNotNull throws; a non-numeric id throws
            // NumberFormatException. Both cases land in the catch and give -1, which skips the
            // request, so an id of -1 itself is never fetched.
            try {
                String idParam = uri.getQueryParameter("id");
                if (idParam != null) {
                    l = Long.parseLong(idParam);
                }
                Intrinsics.checkNotNull(l);
                templateId = l.longValue();
            } catch (Exception ignored) {
                templateId = -1;
            }
            if (templateId != -1) {
                // The loading dialog is closed by onError, by an unsuccessful response, or by
                // TemplateOpenCallback once openDesign reports its result.
                LoadingDialogUtil.show(this, "", 0);
                PosterApi.getInstance().getTemplateDetail(templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialogUtil.dismiss();
                        ToastUtils.showRes(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (response == null) {
                            return;
                        }
                        // Only a successful response with a result opens the editor. In every
                        // other case the server message is shown as a toast.
                        if (response.isSucceed() && response.getResult() != null) {
                            AppConfig.getInstance().openDesign(MainActivity2.this, 0, response.getResult(), true, new TemplateOpenCallback());
                        } else {
                            LoadingDialogUtil.dismiss();
                            ToastUtils.showText(response.getMsg());
                        }
                    }
                });
            }
        } else if (TextUtils.equals(uri.getQueryParameter("type"), "works")) {
            long worksId;
            try {
                String idParam = uri.getQueryParameter("id");
                if (idParam != null) {
                    l = Long.parseLong(idParam);
                }
                Intrinsics.checkNotNull(l);
                worksId = l.longValue();
            } catch (Exception ignored) {
                worksId = -1;
            }
            if (worksId != -1) {
                // As in the template branch, the dialog is closed by an error, by a failed
                // response, or by WorksOpenCallback.
                LoadingDialogUtil.show(this, "", 0);
                PosterApi.getInstance().getWorksDetail(worksId).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialogUtil.dismiss();
                        ToastUtils.showRes(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed() && response.getResult() != null) {
                            // The works detail goes through Gson to JSON and is parsed back into a
                            // JsonObject, because DesignCollectContent stores its detail in that
                            // form. Its collectId and type are set before the detail is converted.
                            String detailString = new Gson().toJson(response.getResult());
                            Intrinsics.checkNotNullExpressionValue(detailString, "Gson().toJson(response.result)");
                            DesignCollectContent collectContent = new DesignCollectContent();
                            collectContent.collectId = -1L;
                            collectContent.type = 2;
                            JsonElement element = new JsonParser().parse(detailString);
                            Intrinsics.checkNotNullExpressionValue(element, "JsonParser().parse(detailString)");
                            collectContent.detail = element.getAsJsonObject();
                            DesignContent designContent = collectContent.detailToDesignContent();
                            Intrinsics.checkNotNullExpressionValue(designContent, "collectContent.detailToDesignContent()");
                            if (designContent != null) {
                                // typeId is taken from the converted design content's concrete ID,
                                // and the collect content is then opened with it.
                                collectContent.typeId = designContent.getConcreteID();
                            }
                            AppConfig.getInstance().openDesign(MainActivity2.this, 0, collectContent, true, new WorksOpenCallback());
                        } else {
                            LoadingDialogUtil.dismiss();
                            ToastUtils.showText(response.getMsg());
                        }
                    }
                });
            }
        }
        // This is reached after a request was started, and also when the type did not match or the
        // id was -1.
        return true;
    }

    /**
     * Loads the current user's edit contents, passing 1, and acts only when the list is non-empty,
     * and then only on its first entry. Cancel sets that entry's state to 2 and saves it to the
     * DB. Continue converts it to local works content and opens it without a completion callback.
     */
    private final void checkUnsavedEdits() {
        AppConfig appConfig = AppConfig.getInstance();
        UserCache instance = UserCache.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserCache.getInstance()");
        appConfig.loadEditContents(instance.getUserId(), 1, (CompleteCallback) new CompleteCallback<List<? extends EditContent>>() {
            @Override
            public void onComplete(List<? extends EditContent> list) {
                if (list != null && list.size() > 0) {
                    // The Ref wrapper lets the dialog's listener read the chosen entry.
                    Ref.ObjectRef editRef = new Ref.ObjectRef<>();
                    editRef.element = (EditContent) list.get(0);
                    BaseTipDialog dialog = new BaseTipDialog(MainActivity2.this);
                    dialog.setContent(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit);
                    dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                        @Override
                        public void onCancelClick() {
                            dialog.dismiss();
                            EditContent editContent = (EditContent) editRef.element;
                            editContent.state = 2;
                            editContent.saveToDB();
                        }

                        @Override
                        public void onConfirmClick() {
                            dialog.dismiss();
                            DesignWorksContent content = ((EditContent) editRef.element).toWorksContent();
                            content.isLocal = true;
                            AppConfig.getInstance().openDesign(MainActivity2.this, 0, content, false, null);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Does nothing when no user is logged in. Otherwise it fetches user info through
     * NeedLoginService, and MainActivity2$NeedLoginCallback handles the result.
     */
    private final void refreshNeedLoginStatus() {
        UserCache instance = UserCache.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserCache.getInstance()");
        if (instance.isUserLogin()) {
            PosterApi api = PosterApi.getInstance();
            Intrinsics.checkNotNullExpressionValue(api, "Api.getInstance()");
            NeedLoginService service = api.getNeedLoginService();
            Intrinsics.checkNotNullExpressionValue(service, "Api.getInstance().needLoginService");
            ApiCaller.execute(service.getUserInfo(), new MainActivity2$NeedLoginCallback());
        }
    }

    /**
     * The first call for an id runs findViewById and stores the result; later calls return the
     * stored view. If the lookup returned null, the stored null reads as a miss, so the next call
     * searches again.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View findViewById;
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
        } else {
            findViewById = view;
        }
        return findViewById;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.state_bar_blue_color);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /**
     * A null intent throws from the null check before super runs. Event 0 triggers a user-info
     * refresh.
     */
    @Override
    public void onActivityEvent(int i, Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "data");
        super.onActivityEvent(i, intent);
        if (i == 0) {
            refreshNeedLoginStatus();
        }
    }

    public final void openNavigationDrawer() {
        // This throws if the layout has no drawer with this id.
        DrawerLayout drawerLayout = (DrawerLayout) findViewCached(R$id.drawerLayout);
        Intrinsics.checkNotNull(drawerLayout);
        drawerLayout.openDrawer(3);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 10000 ms stores the time and shows the toast. A press at 11500
        // ms is 1500 ms later, within 2000, so the activity exits. A press at 12500 ms instead
        // would be 2500 ms later, so the time is reset and the toast shows again.
        Long lastTime = this.lastBackPressTime;
        // Exit only on a second press within two seconds
        if (lastTime != null && System.currentTimeMillis() - lastTime.longValue() <= 2000) {
            super.onBackPressed();
            // On exit, the invite code held in the static field shared with BaseFragmentActivity
            // is reset.
            BaseFragmentActivity.lastClipboardInviteCode = "";
            return;
        }
        lastBackPressTime = System.currentTimeMillis();
        ToastUtils.showRes(R.string.press_again_exit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main2);
        ((DrawerLayout) findViewCached(R$id.drawerLayout)).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                Intrinsics.checkNotNullExpressionValue(intent, "intent");
                if (!handleSchemeIntent(intent)) {
                    checkAppUpdate();
                    checkUnsavedEdits();
                }
                // The login refresh runs whether or not a link was handled.
                refreshNeedLoginStatus();
            }
        });
        UmengSdk.init(DesignApplication.getAppContext());
        PushAgent.getInstance(DesignApplication.getAppContext()).onAppStart();
        TikTokSDK.init(DesignApplication.getAppContext());
        ShanyanSDK.init(DesignApplication.getAppContext());
        AppInitManager.getInstance().init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the link is handled here, so the update and unsaved-edit checks do not run again.
        // getIntent still returns the launch intent, because setIntent is not called.
        if (intent != null) {
            handleSchemeIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DesignContentManager manager = DesignContentManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(manager, "DesignsManager.getInstance()");
        // Only a positive id triggers a fetch.
        long templateId = manager.getPendingTemplateId();
        if (templateId > 0) {
            PosterApi.getInstance().getTemplateDetail(templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }
                    if (response.isSucceed() && response.getResult() != null) {
                        // Whether the template's type equals 1 is passed to the preview as its
                        // last argument. A failed or empty response shows nothing, and onError
                        // only defers to the base subscriber.
                        boolean isTypeOne = 1 == response.getResult().type;
                        DesignContentPreviewDialog.showPreview(MainActivity2.this.getSupportFragmentManager(),
                                response.getResult(), 0, isTypeOne);
                    }
                }
            });
            // The id is reset right after subscribing, so each pending id is used once, even if
            // the request fails.
            DesignContentManager.getInstance().setPendingTemplateId(-1);
        }
    }

}
