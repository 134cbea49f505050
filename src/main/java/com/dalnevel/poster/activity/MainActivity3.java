/*
 * Hosts the app's three-tab home screen: a ViewPager holds a home page, a template search page and
 * a personal page, and three text tabs show which page is selected. onCreate builds the pages,
 * opens the tab named by the EXTRA_PAGE_INDEX extra and initialises several SDKs. It then posts
 * checkStartupTasks so startup work runs after the pager is laid out. A bkdesign link in the
 * launching intent or in a new intent opens a template or a work by id; without one, the
 * app-update check and the unsaved-edit prompt run instead. onEventReceived reacts to event codes
 * 10, 12 and 0, and onResume opens a preview for a template id left pending in
 * DesignContentManager.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.CompleteCallback;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.fragment.HomeFragment3;
import com.dalnevel.poster.fragment.MineFragment;
import com.dalnevel.poster.fragment.TemplateSearchFragment;
import com.dalnevel.poster.api.ApiCaller;
import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.manager.AppInitManager;
import com.dalnevel.poster.manager.DesignContentManager;
import com.dalnevel.poster.manager.GuideManager;
import com.dalnevel.poster.util.AppInfoUtil;
import com.dalnevel.poster.util.LoadingDialogUtil;
import com.dalnevel.poster.util.PrefUtil;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.display.StatusBarUtil;
import com.dalnevel.poster.model.DesignCollectContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.AppUpdateModel;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.BaseResponseAppUpdate;
import com.dalnevel.poster.response.InviteStatusResponse;
import com.dalnevel.poster.ui.dialog.AppUpdateDialog;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.dialog.RateDialog;
import com.dalnevel.poster.ui.popupWindow.NotificationPopup;
import com.dalnevel.poster.user.ShanyanSDK;
import com.dalnevel.poster.user.TikTokSDK;
import com.dalnevel.poster.user.UmengSdk;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pinma.poster.R;
import com.umeng.message.PushAgent;

import http.HttpCall;
import http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainActivity3 extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Index of the page last reported by onPageSelected. The tab click handlers compare against it
     * so they skip the page already shown. It starts at 0.
     */
    private int currentPageIndex = 0;
    /**
     * Spacer that onCreate sizes to the status bar height, because the activity uses an immersive
     * status bar.
     */
    @BindView(R.id.view_placeholder)
    View mPlaceholderView;
    @BindView(R.id.vp_main_content)
    ViewPager mContentVp;
    @BindView(R.id.txt_design)
    TextView mDesignTxtView;
    @BindView(R.id.txt_template)
    TextView mTemplateTxtView;
    @BindView(R.id.txt_mine)
    TextView mMineTxtView;
    /**
     * The three pages in tab order: 0 home, 1 template search, 2 mine. The tab click handlers and
     * onPageSelected use these same indices.
     */
    private List<Fragment> fragments;

    /**
     * Time of the last back press that only showed the exit toast; -1 means there has been none
     * yet.
     */
    private long lastBackPressTime = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        ButterKnife.bind(this);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mPlaceholderView.setLayoutParams(layoutParams);
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment3());
        fragments.add(new TemplateSearchFragment());
        fragments.add(new MineFragment());
        // The adapter must be set before the setCurrentItem call below, because a ViewPager with
        // no adapter ignores setCurrentItem.
        setupViewPager();
        // Falls back to page 0 when there is no intent or the extra is absent.
        int pageIndex = getIntent() == null ? 0 : getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        mContentVp.setCurrentItem(pageIndex);
        // Only the home tab's state is set here; the other two tabs are updated by onPageSelected.
        mDesignTxtView.setSelected(pageIndex == 0);
        // Posting to the pager defers the startup checks until the view hierarchy is attached,
        // since they may show dialogs or popups over this activity.
        mContentVp.post(this::checkStartupTasks);
        // 友盟初始化
        UmengSdk.init(DesignApplication.getInstance());
        // Reports the app start to the push agent once its SDK has been initialised on the line
        // above.
        PushAgent.getInstance(DesignApplication.getInstance()).onAppStart();
        // 抖音SDK初始化
        TikTokSDK.init(DesignApplication.getInstance());
        // 闪验SDK初始化
        ShanyanSDK.init(DesignApplication.getInstance());
        AppInitManager.getInstance().init();
    }

    /**
     * Asks the server whether an update exists for this package and channel, passing
     * EXTRA_APP_UPDATE (default 0) as a flag. Any non-null data opens an AppUpdateDialog. Errors
     * and empty responses go only to the base subscriber, so nothing shows here.
     */
    private void requestAppUpdate() {
        int updateFlag = getIntent() == null ? 0 : getIntent().getIntExtra("EXTRA_APP_UPDATE", 0);
        // 1、检测应用更新
        PosterApi.getInstance().checkAppUpdate(getPackageName(), "vivo_pmCom.pinma.poster", AppInfoUtil.getChannel(), updateFlag)
                .subscribe(new ResponseSubscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onResponse(BaseResponseAppUpdate<AppUpdateModel> response) {
                        // A null response or null data means there is no update to offer.
                        if (response == null || response.getData() == null) {
                            return;
                        }
                        AppUpdateModel data = response.getData();
                        new AppUpdateDialog(MainActivity3.this, data, true).show();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                    }
                });
    }

    /**
     * Runs once, posted from onCreate. When a deep link is handled, the update check and the
     * unsaved-edit prompt are skipped so that only the linked content opens. The invite status is
     * fetched in every case.
     */
    private void checkStartupTasks() {
        // 1、检测应用更新
        // 2、判断是否处理APP启动参数
        if (!handleDeepLink(getIntent())) {
            requestAppUpdate();
            checkUnsavedEdit();
        }
        // 获取邀请码领取VIP的活动状态
        checkInviteStatus();
    }

    /**
     * Returns false when there is no intent, no data URI, or a scheme other than bkdesign, which
     * lets the startup checks run. For any bkdesign URI it returns true, even when the type is
     * neither template nor works or the id does not parse; in those cases nothing is opened.
     */
    private boolean handleDeepLink(Intent intent) {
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
        Uri uri = Uri.parse(data.toString().replaceFirst("//", "//design.example?"));
        String type = uri.getQueryParameter("type");
        if (TextUtils.equals(type, "template")) {
            // -1 marks an id that is missing or not a number, since parseLong throws on null or
            // bad text and the catch leaves -1. A link carrying id=-1 is therefore ignored as
            // well.
            long templateId = -1;
            try {
                templateId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception ignored) {
            }
            if (templateId != -1) {
                // 模板
                LoadingDialogUtil.show(this, "", 0);
                // Fetches the template detail by id. On a network error the loading dialog closes
                // and a generic unknown-error toast shows.
                PosterApi.getInstance().getTemplateDetail(templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        LoadingDialogUtil.dismiss();
                        ToastUtils.showResToast(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed() && response.getResult() != null) {
                            // Page index 0 and true are passed on to openDesignContent. Its
                            // callback reports whether the content opened, and the loading dialog
                            // closes in either case.
                            AppConfig.getInstance().openDesignContent(MainActivity3.this, 0, response.getResult(), true, new CompleteCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean success) {
                                    LoadingDialogUtil.dismiss();
                                    if (!success) {
                                        ToastUtils.showResToast(R.string.open_failed);
                                    }
                                }
                            });
                        } else {
                            // When the result failed or is empty, the server's message is shown
                            // instead.
                            LoadingDialogUtil.dismiss();
                            ToastUtils.showText(response.getMsg());
                        }
                    }
                });
            }
        } else if (TextUtils.equals(type, "works")) {
            // 作品
            long worksId = -1;
            try {
                worksId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception ignored) {
            }
            if (worksId != -1) {
                LoadingDialogUtil.show(this, "", 0);
                PosterApi.getInstance().getWorksDetail(worksId).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        LoadingDialogUtil.dismiss();
                        ToastUtils.showResToast(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed() && response.getResult() != null) {
                            // 作品详情转为JsonObject存入收藏内容
                            String json = new Gson().toJson(response.getResult());
                            DesignCollectContent designCollectContent = new DesignCollectContent();
                            designCollectContent.collectId = -1;
                            designCollectContent.type = 2;
                            designCollectContent.detail = new JsonParser().parse(json).getAsJsonObject();
                            // typeId is filled from the converted content only when the conversion
                            // returns non-null; otherwise it keeps its default.
                            DesignContent content = designCollectContent.detailToDesignContent();
                            if (content != null) {
                                designCollectContent.typeId = content.getConcreteID();
                            }
                            AppConfig.getInstance().openDesignContent(MainActivity3.this, 0, designCollectContent, true, new CompleteCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean success) {
                                    LoadingDialogUtil.dismiss();
                                    if (!success) {
                                        ToastUtils.showResToast(R.string.open_failed);
                                    }
                                }
                            });
                        } else {
                            LoadingDialogUtil.dismiss();
                            ToastUtils.showText(response.getMsg());
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * 检查上次修图时保存时失败的内容
     */
    private void checkUnsavedEdit() {
        // Queries edit records for the current user, with 1 as the second argument. Only the first
        // returned record is offered for resuming, and a null or empty list shows nothing.
        AppConfig.getInstance().queryEditContents(UserCache.getInstance().getUserId(), 1, new CompleteCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> contents) {
                if (contents != null && contents.size() > 0) {
                    EditContent editContent = contents.get(0);
                    BaseTipDialog dialog = new BaseTipDialog(MainActivity3.this);
                    dialog.setTextsFromResIds(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit);
                    dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                        // 取消
                        @Override
                        public void onNegativeClick() {
                            // Declining writes state 2 onto the record and persists it, instead of
                            // reopening the record.
                            dialog.dismiss();
                            editContent.state = 2;
                            editContent.saveToDB();
                        }

                        // 继续编辑
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            // Continuing converts the record into a works item flagged as local.
                            // It is opened with false and no callback, so no loading dialog or
                            // failure toast is involved.
                            DesignWorksContent worksContent = editContent.toWorksContent();
                            worksContent.isLocal = true;
                            AppConfig.getInstance().openDesignContent(MainActivity3.this, 0, worksContent, false, null);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void setupViewPager() {
        // A limit of 3 keeps all three pages alive off-screen.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state.
        mContentVp.setOffscreenPageLimit(3);
        mContentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // The count follows the fragments list built in onCreate.
                return fragments == null ? 0 : fragments.size();
            }

            @Override
            @NonNull
            public Fragment getItem(int i) {
                return fragments != null && i < fragments.size() ? fragments.get(i) : null;
            }
        });
        // This activity receives page changes so it can update tab selection and the guide.
        mContentVp.addOnPageChangeListener(this);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Records the index for the tab click handlers and marks exactly one tab as selected.
        // Landing on page 2 while the guide is enabled and at step 2 shows the guide if it is not
        // already shown, then sets the shown flag to false.
        currentPageIndex = i;
        mDesignTxtView.setSelected(i == 0);
        mTemplateTxtView.setSelected(1 == i);
        mMineTxtView.setSelected(2 == i);
        if (2 == i) {
            // 是否展示引导
            if (GuideManager.getInstance().isEnabled() && 2 == GuideManager.getInstance().getStep()) {
                if (!GuideManager.getInstance().isShown()) {
                    GuideManager.getInstance().showGuide(this, getWindow().getDecorView());
                }
                GuideManager.getInstance().setShown(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Each tab click ignores the page already shown; otherwise it moves the pager, which in turn
     * triggers onPageSelected.
     */
    @OnClick(R.id.txt_design)
    public void onDesignClick() {
        if (currentPageIndex == 0) {
            return;
        }
        if (mContentVp != null) {
            mContentVp.setCurrentItem(0);
        }
    }

    /**
     * Same pattern as onDesignClick, for page 1.
     */
    @OnClick(R.id.txt_template)
    public void onTemplateClick() {
        if (1 == currentPageIndex) {
            return;
        }
        if (mContentVp != null) {
            mContentVp.setCurrentItem(1);
        }
    }

    /**
     * Same pattern as onDesignClick, for page 2.
     */
    @OnClick(R.id.txt_mine)
    public void onMineClick() {
        if (2 == currentPageIndex) {
            return;
        }
        if (mContentVp != null) {
            mContentVp.setCurrentItem(2);
        }

    }

    @Override
    public void onEventReceived(int requestCode, Intent data) {
        super.onEventReceived(requestCode, data);
        if (10 == requestCode) {
            requestAppUpdate();
        } else if (12 == requestCode) {
            if (GuideManager.getInstance().isEnabled()) {
                GuideManager.getInstance().showGuide(this, getWindow().getDecorView());
            } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {//系统通知
                long lastNotifyShownTimestamp;
                // Uses getLong when the key is stored and getLongDefault otherwise; in both cases
                // -1 means the popup was never shown.
                if (PrefUtil.contains("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP")) {
                    lastNotifyShownTimestamp = PrefUtil.getLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                } else {
                    lastNotifyShownTimestamp = PrefUtil.getLongDefault("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                }
                //七天显示一次
                if (-1 == lastNotifyShownTimestamp || System.currentTimeMillis() - lastNotifyShownTimestamp > 604800000L) {
                    new NotificationPopup(this).show(getWindow().getDecorView());
                    // Storing the show time restarts the window. If the popup was shown at time T,
                    // it is next eligible only after T + 604800000 ms, which is 7 × 24 × 3600 ×
                    // 1000.
                    PrefUtil.putLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                }
            } else {
                //评价推广
                boolean showRate;
                // When the flag was never written, the rate prompt counts as enabled. A stored
                // false stops the prompt regardless of how much time has passed.
                if (PrefUtil.contains("PREF_NEED_SHOW_RATE_DIALOG")) {
                    showRate = PrefUtil.getBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                } else {
                    showRate = PrefUtil.getBooleanDefault("PREF_NEED_SHOW_RATE_DIALOG", true);
                }
                if (showRate) {
                    long lastShownTimestamp;
                    if (PrefUtil.contains("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP")) {
                        lastShownTimestamp = PrefUtil.getLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    } else {
                        lastShownTimestamp = PrefUtil.getLongDefault("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    }
                    // 当前时间在最后一次提示时间的7天后
                    if (-1 == lastShownTimestamp || System.currentTimeMillis() - lastShownTimestamp > 604800000L) {
                        new RateDialog(this).showDialog();
                        // Same seven-day throttle as the notification popup, but kept under its
                        // own timestamp key.
                        PrefUtil.putLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                    }
                }
            }
        } else if (0 == requestCode) {
            checkInviteStatus();
        }
    }

    /**
     * Skipped for logged-out users. A successful InviteStatusResponse has its status stored under
     * PREF_KEY_IS_RECEIVE_VIP. Failures, null bodies and other response types leave the stored
     * value unchanged.
     */
    private void checkInviteStatus() {
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }
        ApiCaller.enqueue(PosterApi.getInstance().getUserApi().getInviteStatus(), new ApiCaller.ApiCallback() {
            @Override
            public void onResponse(HttpCall call, HttpResponse response, Object obj, @Nullable Object tag) {
                if (obj == null || !(obj instanceof InviteStatusResponse)) {
                    return;
                }
                InviteStatusResponse statusResponse = (InviteStatusResponse) obj;
                PrefUtil.putInt("PREF_KEY_IS_RECEIVE_VIP", statusResponse.getInviteStatus());
            }

            @Override
            public void onFailure(HttpCall call, Throwable t, @Nullable Object tag) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes a template id left in DesignContentManager. A positive id fetches the template
        // and shows a preview dialog, in page mode when the template type is 1.
        long templateId = DesignContentManager.getInstance().getPendingTemplateId();
        if (templateId > 0) {
            PosterApi.getInstance().getTemplateDetail(templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }
                    if (response.isSucceed() && response.getResult() != null) {
                        boolean pageMode = 1 == response.getResult().type;
                        DesignContentPreviewDialog.show(getSupportFragmentManager(), response.getResult(), 0, pageMode);
                    }
                }
            });
            // The pending id is cleared right after the request is sent rather than when it
            // completes, so a later resume does not request the same template again.
            DesignContentManager.getInstance().setPendingTemplateId(-1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles an intent delivered to the running activity. It switches to EXTRA_PAGE_INDEX,
        // which is 0 when absent, and then handles any deep link. Unlike startup, the update and
        // unsaved-edit checks do not run here.
        super.onNewIntent(intent);
        if (intent != null) {
            int pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
            if (mContentVp != null) {
                mContentVp.setCurrentItem(pageIndex);
            }
            handleDeepLink(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // 再按一次退出
        if (-1 == lastBackPressTime || System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showResToast(R.string.press_again_exit);
        } else {
            super.onBackPressed();
        }
    }
}
