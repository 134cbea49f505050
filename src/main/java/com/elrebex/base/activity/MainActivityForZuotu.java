/*
 * Hosts a three-tab main screen (home, template search, mine) in a ViewPager, keeping the bottom
 * tab labels in sync with the selected page. On creation it builds the fragments, picks the start
 * page from the launch intent, and posts a follow-up step that either opens a design or work named
 * by a custom-scheme link or, failing that, checks for app updates and unfinished edits. Network
 * results are delivered through ResponseSubscriber or RequestHelper callbacks that show dialogs,
 * toasts or a progress spinner. Back presses, resume-time preview requests and app-wide events
 * reported through onEvent are also handled here.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.SimpleCallback;
import com.elrebex.base.fragment.HomeFragmentForZuotu;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.user.UserCache;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MainActivityForZuotu extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra holding the page index to show on launch or on a new intent; it defaults to
     * PAGE_INDEX_DESIGN when absent.
     */
    private static final String EXTRA_PAGE_INDEX = "EXTRA_PAGE_INDEX";
    private static final String EXTRA_APP_UPDATE = "EXTRA_APP_UPDATE";

    /**
     * These indices must match the order in which onCreate adds fragments to mFragments, because
     * the ViewPager adapter maps positions straight onto that list.
     */
    public static final int PAGE_INDEX_DESIGN = 0;
    public static final int PAGE_INDEX_TEMPLATE = 1;
    public static final int PAGE_INDEX_MINE = 2;

    private View mPlaceholderView;
    private ViewPager mViewPager;
    private TextView mDesignItemView;
    private TextView mTemplateItemView;
    private TextView mMineItemView;

    /**
     * Mirrors the pager's selected page; it is updated only in onPageSelected and lets onClick
     * ignore taps on the tab that is already showing.
     */
    private int mCurrentPagePosition = 0;
    /**
     * Time of the last back press that showed the exit hint, in milliseconds; -1 means no such
     * press has happened yet.
     */
    private long mLastBackPressTime = -1;
    private List<Fragment> mFragments;

    private void checkAppUpdate() {
        // The launch intent's EXTRA_APP_UPDATE value, or 0 when absent, is passed through
        // unchanged as the last argument of the update request.
        int isAppUpdate = 0;
        if (getIntent() != null) {
            isAppUpdate = getIntent().getIntExtra(EXTRA_APP_UPDATE, 0);
        }

        // 检查更新
        ApiManager.getInstance().checkAppUpdate(getPackageName(), BaseApplication.getInstance().getAppChannel(), DeviceUtils.getVersionCode(), isAppUpdate)
                .subscribe(new ResponseSubscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onResponse(BaseResponseAppUpdate<AppUpdateModel> baseResponse) {
                        // A missing body or missing data means no dialog, so the absence of update
                        // data is treated as "nothing to show".
                        if (baseResponse == null || baseResponse.getData() == null) {
                            return;
                        }

                        // 弹出更新对话框
                        AppUpdateModel appUpdateModel = baseResponse.getData();
                        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(MainActivityForZuotu.this, appUpdateModel, true);
                        appUpdateDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Returns true whenever the intent carries a bkdesign URI, even if its id is invalid or its
     * type is unrecognised, so the caller skips the update and unsaved-edit checks for every such
     * link; false means the intent is not a scheme link at all.
     */
    private boolean handleSchemeIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        // 1.检查是不是custom scheme的intent
        String scheme = uri.getScheme();
        if (!TextUtils.equals(scheme, "bkdesign")) {
            return false;
        }

        uri = Uri.parse(uri.toString().replaceFirst("//", "//host.example?"));
        String type = uri.getQueryParameter("type");
        if (TextUtils.equals(type, "template")) {
            // -1 is the sentinel for an unusable id: a missing id makes parseLong(null) throw and
            // a non-numeric one throws too, both leaving -1, and a literal id of "-1" is treated
            // the same way.
            long templateId = -1;
            try {
                String idStr = uri.getQueryParameter("id");
                templateId = Long.parseLong(idStr);
            } catch (Exception e) {
                // id无效时保持-1
            }

            if (templateId == -1) {
                return true;
            }

            // The spinner shown here is dismissed on error, on a failed response, or in the open
            // callback once DesignManager reports whether opening worked.
            ProgressDialogUtils.show(this, "", 0);
            // 获取模板详情
            ApiManager.getInstance().getDesignTemplate(templateId)
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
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
                        public void onResponse(BaseResponse<DesignTemplateContent> baseResponse) {
                            if (baseResponse == null) {
                                return;
                            }

                            // A response that arrives but is unsuccessful or has no result shows
                            // the server's message text instead of the generic error string.
                            if (!baseResponse.isSucceed() || baseResponse.getResult() == null) {
                                ProgressDialogUtils.dismiss();
                                ToastHelper.showToastTextApp(baseResponse.getMsg());
                                return;
                            }
                            // 打开模板
                            DesignManager.getInstance().openDesignContent(MainActivityForZuotu.this, 0, baseResponse.getResult(), true, new ResultCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean data) {
                                    ProgressDialogUtils.dismiss();

                                    // data is false when opening failed, and only then is the
                                    // open-failed toast shown.
                                    if (!data) {
                                        ToastHelper.showToastResId(R.string.open_failed);
                                    }
                                }
                            });
                        }
                    });
        } else if (TextUtils.equals(type, "works")) {
            // Same id parsing and -1 sentinel as the template branch.
            long workId = -1;
            try {
                String idStr = uri.getQueryParameter("id");
                workId = Long.parseLong(idStr);
            } catch (Exception e) {
                // id无效时保持-1
            }
            if (workId == -1) {
                return true;
            }

            ProgressDialogUtils.show(this, "", 0);
            // 获取作品详情
            ApiManager.getInstance().getDesignWorks(workId)
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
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
                        public void onResponse(BaseResponse<DesignWorksContent> baseResponse) {
                            if (baseResponse == null) {
                                return;
                            }

                            if (!baseResponse.isSucceed() || baseResponse.getResult() == null) {
                                ProgressDialogUtils.dismiss();
                                ToastHelper.showToastTextApp(baseResponse.getMsg());
                                return;
                            }

                            // The work result is serialized with Gson and parsed back into a
                            // JsonObject so it can be wrapped as the detail of a
                            // DesignCollectContent, letting the same openDesignContent entry point
                            // open it.
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(baseResponse.getResult());
                            DesignCollectContent collectContent = new DesignCollectContent();
                            // collectId -1 and type 2 are the fixed values this path sets on the
                            // wrapper before handing it to DesignManager.
                            collectContent.collectId = -1;
                            collectContent.type = 2;
                            collectContent.detail = new JsonParser().parse(jsonString).getAsJsonObject();
                            DesignContent designContent = collectContent.detailToDesignContent();
                            // typeId is filled from the converted content's concrete ID only when
                            // the detail converts successfully; otherwise it keeps whatever value
                            // the wrapper was constructed with.
                            if (designContent != null) {
                                collectContent.typeId = designContent.getConcreteID();
                            }
                            // 打开作品
                            DesignManager.getInstance().openDesignContent(MainActivityForZuotu.this, 0, collectContent, true, new ResultCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean data) {
                                    ProgressDialogUtils.dismiss();

                                    if (!data) {
                                        ToastHelper.showToastResId(R.string.open_failed);
                                    }
                                }
                            });
                        }
                    });
        }
        return true;
    }

    private void checkUnsavedEdits() {
        // Asks DesignManager for the current user's edit contents in state 1; the callback treats
        // any result as a design whose save failed.
        DesignManager.getInstance().loadEditContentsByState(UserCache.getInstance().getUserId(),
                1, new ResultCallback<List<EditContent>>() {
                    @Override
                    public void onComplete(List<EditContent> data) {
                        // 检查编辑态的设计中是否有保存失败的设计
                        if (data != null && data.size() > 0) {
                            // Only the first entry is offered to the user, even when several are
                            // returned.
                            EditContent editContent = data.get(0);

                            // 弹出对话框提醒用户
                            ConfirmDialog confirmDialog = new ConfirmDialog(MainActivityForZuotu.this);
                            confirmDialog.setContent(R.string.need_edit_save_failed_content,
                                    R.string.cancel, R.string.continue_edit);
                            // Both buttons close the dialog first; cancel then moves the content
                            // to state 2 so it is not offered again through this state-1 query,
                            // while confirm reopens it for editing.
                            confirmDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onCancel() {
                                    // 取消修改
                                    confirmDialog.dismiss();
                                    // 更新内容的状态
                                    editContent.updateState(2, true);
                                }

                                @Override
                                public void onConfirm() {
                                    confirmDialog.dismiss();

                                    // 开始编辑
                                    DesignWorksContent designWorksContent = editContent.toWorksContent();
                                    // The work rebuilt from the edit content is marked local
                                    // before opening, and no completion callback is passed, so
                                    // failures here are not reported to the user.
                                    designWorksContent.setLocal(true);
                                    DesignManager.getInstance().openDesignContent(MainActivityForZuotu.this, 0,
                                            designWorksContent, false,  null);
                                }
                            });

                            confirmDialog.show();
                        }
                    }
                });
    }

    private void setupViewPager() {
        // A limit of 3 keeps all three pages alive, so switching tabs does not destroy and
        // recreate fragments.
        mViewPager.setOffscreenPageLimit(3);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible fragment reaches the resumed
        // state; the others stay started.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public int getCount() {
                // getCount reads mFragments, so the list must be filled before this adapter is
                // attached.
                return mFragments == null ? 0 : mFragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragments != null && position < mFragments.size() ? mFragments.get(position) : null;
            }
        });
        // Registering this activity routes page changes to onPageSelected, which keeps the tab
        // highlight and mCurrentPagePosition in step.
        mViewPager.addOnPageChangeListener(this);
    }

    private void registerActivity() {
        // Called from handleLaunchIntent after a one-second delay rather than directly from
        // onCreate.
        VipPromotionManager.getInstance().showVipPageIfDue(this);
    }

    /**
     * Runs once, posted from onCreate, so the launch work happens after the view hierarchy is set
     * up rather than inside onCreate itself.
     */
    private void handleLaunchIntent() {
        // 如果是跳转的Scheme Intent,那么不检查更新了。否则检查更新
        if (!handleSchemeIntent(this.getIntent())) {
            // 检查更新
            checkAppUpdate();
            // 检查未保存的设计
            checkUnsavedEdits();
        }

        // 同步邀请奖励开关状态到本地
        syncInviteStatus();

        // 延迟执行
        new Handler().postDelayed(() -> registerActivity(), 1000);
    }

    /**
     * 同步邀请奖励开关状态到本地
     */
    private void syncInviteStatus() {
        // 如果未登录，则不需要更新邀请状态
        if (!UserCache.getInstance().isUserLogin()) {
            // Nothing is requested for a logged-out user, so the stored value keeps whatever was
            // saved earlier.
            return;
        }

        // 获取邀请状态开关配置
        RequestHelper.enqueue(ApiManager.getInstance().getApiService().getInviteStatus(), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(Call call, Response response, Object data, @Nullable Object extra) {
                // 保存开关状态到本地
                if (data != null && data instanceof InviteStatusResponse) {
                    // The server's invite status is stored as an int under
                    // PREF_KEY_IS_RECEIVE_VIP; a failed request leaves the stored value untouched
                    // because onFailure does nothing.
                    PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", ((InviteStatusResponse) data).getInviteStatus());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable, @Nullable Object extra) {
            }
        });
    }

    /**
     * 获取状态栏颜色
     *
     * @return 状态栏颜色
     */
    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * 状态栏是否使用亮色模式
     */
    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // isNeedLogin is true only when no agreement is required, the exit-ad switch is on and the
        // user is not VIP; then the application's exit dialog decides and calls the real back
        // handling through its callback.
        boolean isNeedLogin = !BaseApplication.getInstance().isAgreementRequired() &&
                AppConfigManager.getInstance().getExitAdState() &&
                !UserCache.getInstance().isVip();
        if (isNeedLogin) {
            BaseApplication.getInstance().showExitDialog(this, new SimpleCallback() {
                @Override
                public void invoke() {
                    MainActivityForZuotu.super.onBackPressed();
                }
            });
        } else {
            // Double press to exit: a first press at 10000 ms records the time and shows the hint;
            // a second at 11500 ms (1500 ≤ 2000) exits, while one at 12500 ms (2500 > 2000) just
            // records again and repeats the hint.
            if (-1 == mLastBackPressTime || System.currentTimeMillis() - mLastBackPressTime > 2000) {
                mLastBackPressTime = System.currentTimeMillis();
                ToastHelper.showToastResId(R.string.press_again_exit);
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a tab only moves the pager; the tab highlight changes later through
        // onPageSelected.
        int vId = v.getId();
        if (R.id.txt_design == vId) {
            // Tapping the already-selected tab is ignored so the pager is not asked to move to its
            // current page.
            if (mCurrentPagePosition == PAGE_INDEX_DESIGN) {
                return;
            }
            if (mViewPager != null) {
                mViewPager.setCurrentItem(PAGE_INDEX_DESIGN);
            }
        } else if (R.id.txt_template == vId) {
            if (PAGE_INDEX_TEMPLATE == mCurrentPagePosition) {
                return;
            }
            if (mViewPager != null) {
                mViewPager.setCurrentItem(PAGE_INDEX_TEMPLATE);
            }
        } else if (R.id.txt_mine == vId) {
            if (PAGE_INDEX_MINE == mCurrentPagePosition) {
                return;
            }

            if (mViewPager != null) {
                mViewPager.setCurrentItem(PAGE_INDEX_MINE);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_for_zuotu);
        // Sets the flag inherited from the base activity to true on every creation.
        pendingClipboardCheck = true;

        mPlaceholderView = findViewById(R.id.view_placeholder);
        mViewPager = findViewById(R.id.vp_main_content);
        mDesignItemView = findViewById(R.id.txt_design);
        mTemplateItemView = findViewById(R.id.txt_template);
        mMineItemView = findViewById(R.id.txt_mine);
        mDesignItemView.setOnClickListener(this);
        mTemplateItemView.setOnClickListener(this);
        mMineItemView.setOnClickListener(this);

        // 设置占位的状态栏高度
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        // The placeholder view's height is set to the status bar height so content starts below
        // the status bar.
        ViewGroup.LayoutParams params = mPlaceholderView.getLayoutParams();
        params.height = statusBarHeight;
        mPlaceholderView.setLayoutParams(params);

        // The list must be complete before setupViewPager runs, and its order must match the
        // PAGE_INDEX constants; onEvent also casts entry 0 to HomeFragmentForZuotu.
        mFragments = new ArrayList<>();
        mFragments.add(new HomeFragmentForZuotu());
        mFragments.add(new TemplateSearchFragment());
        mFragments.add(new MineFragment());
        setupViewPager();

        int pageIndex = PAGE_INDEX_DESIGN;
        if (getIntent() != null) {
            pageIndex = getIntent().getIntExtra(EXTRA_PAGE_INDEX, PAGE_INDEX_DESIGN);
        }
        // 初始页
        mViewPager.setCurrentItem(pageIndex);
        // Only the design tab is marked here, because selecting page 0 on a fresh pager that
        // already shows page 0 does not trigger onPageSelected; other start pages get their
        // highlight through onPageSelected.
        mDesignItemView.setSelected(pageIndex == PAGE_INDEX_DESIGN);

        // Posting defers scheme handling and the update and unsaved-edit checks until after
        // onCreate has finished.
        mViewPager.post(() -> handleLaunchIntent());

        // 初始化服务
        BaseApplication.getInstance().initServices();

        // 清理过期的设计
        DesignManager.getInstance().clearExpiredContents(null);

        // Written on every creation of this screen, so the splash guide flag is false from then
        // on.
        PreferenceUtils.putBoolean("PREF_NEED_SPLASH_GUIDE", false);

        // 满足条件时只弹出一次会员引导
        boolean b = BaseApplication.getInstance().isAgreementRequired();
        // The VIP guide needs both an agreement requirement and the guide switch enabled, and the
        // preference flag (default true) is cleared right after showing it, so it appears at most
        // once per install.
        if (b && AppConfigManager.getInstance().isGuideVipEnabled()) {
            if (PreferenceUtils.getBoolean("PREF_NEED_EXPEND_VIP_DIALOG", true)) {
                LoginNavigator.showVipGuide(this);
                PreferenceUtils.putBoolean("PREF_NEED_EXPEND_VIP_DIALOG", false);
            }
        }


        // 打开登录页
        BaseApplication.getInstance().openLoginPage(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        // A new intent without the extra sends the user back to the design page, even if another
        // tab was showing.
        int pageIndex = intent.getIntExtra(EXTRA_PAGE_INDEX, PAGE_INDEX_DESIGN);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pageIndex);
        }

        // Unlike the launch path, a new intent never triggers update or unsaved-edit checks,
        // whatever this returns.
        handleSchemeIntent(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mCurrentPagePosition in step with the pager so onClick can skip taps on the
        // current tab.
        mCurrentPagePosition = position;

        mDesignItemView.setSelected(position == PAGE_INDEX_DESIGN);
        mTemplateItemView.setSelected(PAGE_INDEX_TEMPLATE == position);
        mMineItemView.setSelected(position == PAGE_INDEX_MINE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A positive id from DesignExporter means a design is waiting for a preview; any value of
        // 0 or below skips the request.
        long designId = DesignExporter.getInstance().getCurrentDesignId();
        if (designId > 0) {
            // 获取模板详情
            ApiManager.getInstance().getDesignTemplate(designId)
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> baseResponse) {
                            if (baseResponse == null) {
                                return;
                            }

                            if (!baseResponse.isSucceed() || baseResponse.getResult() == null) {
                                return;
                            }

                            // Preview mode is chosen from the result: type 1 shows it as a
                            // template, any other type as a non-template.
                            boolean isTemplate = 1 == baseResponse.getResult().type;
                            // 显示预览弹框
                            DesignManager.getInstance().showPreviewDialogWithMode(getSupportFragmentManager(), baseResponse.getResult(),
                                    0, 0, true, isTemplate, null);
                        }
                    });

            // 重置标志
            DesignExporter.getInstance().setCurrentDesignId(-1);
        }
    }

    @Override
    public void onEvent(int type, Intent data) {
        super.onEvent(type, data);

        // Event type 10 repeats the update check, type 0 refreshes the invite status, and types 21
        // and 6666 ask the home fragment to reload its VIP discount.
        if (10 == type) {
            checkAppUpdate();
        } else if (type == 0) {
            syncInviteStatus();
        } else if (21 == type || 6666 == type) {
            if (mFragments != null && mFragments.size() > 0) {
                // The cast relies on entry 0 being the HomeFragmentForZuotu added in onCreate.
                HomeFragmentForZuotu fragment = (HomeFragmentForZuotu) mFragments.get(0);
                if (fragment != null) {
                    fragment.loadVipDiscount();
                }
            }
        }
    }
}
