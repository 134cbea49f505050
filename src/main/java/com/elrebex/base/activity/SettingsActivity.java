/*
 * Builds the settings screen: onCreate binds every row to one click handler, then fills in
 * login-dependent visibility, the app version, the cache size, the language label and the server
 * row. Views are looked up through findViewCached, which keeps each result in viewCache, so every
 * method here shares the same view references. onClick compares the clicked view with each cached
 * row and dispatches from there. Most rows open another screen or a popup, while the language and
 * server popups write preferences and refresh their row text themselves. onResume re-reads login
 * state, so the logout button and recommendation toggle follow a login made on another screen.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elrebex.base.AppPaths;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.CacheUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.popupWindow.BasePopupWindow;
import com.elrebex.base.ui.popupWindow.OptionPopup;
import com.elrebex.base.ui.widget.SettingItemView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LocaleUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import java.io.File;
import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import rx.schedulers.Schedulers;

public final class SettingsActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Maps a view id, boxed as an Integer key, to the view found for it; created on first use by
     * findViewCached and never cleared, so entries live as long as the activity.
     */
    private HashMap viewCache;
    /**
     * Decides which of the invite-code and language rows is visible, then makes this activity the
     * click listener of every interactive row. Hidden rows get listeners too; a row set to GONE
     * simply cannot be tapped.
     */
    private void initViews() {
        // Exactly one of the two rows is shown: when the agreement flag is true the language row
        // replaces the invite-code row, otherwise the reverse.
        if(BaseApplication.getInstance().isAgreementRequired()) {
            findViewCached(R.id.itemInviteCode).setVisibility(View.GONE);
            findViewCached(R.id.item_multi_language).setVisibility(View.VISIBLE);
        } else {
            findViewCached(R.id.itemInviteCode).setVisibility(View.VISIBLE);
            findViewCached(R.id.item_multi_language).setVisibility(View.GONE);
        }
        findViewCached(R.id.itemInviteCode).setOnClickListener(this);
        findViewCached(R.id.itemAccountManage).setOnClickListener(this);
        findViewCached(R.id.item_clear_cache).setOnClickListener(this);
        findViewCached(R.id.item_multi_language).setOnClickListener(this);
        findViewCached(R.id.item_encourage).setOnClickListener(this);
        findViewCached(R.id.item_question).setOnClickListener(this);
        findViewCached(R.id.item_feedback).setOnClickListener(this);
        findViewCached(R.id.item_switch_server).setOnClickListener(this);
        findViewCached(R.id.tvLogout).setOnClickListener(this);
        findViewCached(R.id.item_about).setOnClickListener(this);
        findViewCached(R.id.llayout_recommend).setOnClickListener(this);
        // The feedback row's name is assigned in code here, so any name given to it in the layout
        // is overwritten.
        SettingItemView itemFeedback = (SettingItemView) findViewCached(R.id.item_feedback);
        itemFeedback.setName("常见问题&&反馈问题");
    }

    /**
     * Fills row contents once at creation. The logout visibility set here is set again in onResume
     * on every return, so this copy matters only until the first resume.
     */
    private void initData() {
        if (UserCache.getInstance().isUserLogin()) {
            findViewCached(R.id.tvLogout).setVisibility(View.VISIBLE);
        } else {
            findViewCached(R.id.tvLogout).setVisibility(View.GONE);
        }

        String strVersion = DeviceUtils.getVersionName();
        SettingItemView itemVersion = (SettingItemView) findViewCached(R.id.item_about);
        itemVersion.setDesc(strVersion);

        // Asynchronous: the cache row's text changes later, after this method has already
        // returned.
        updateCacheSize();

        updateLanguageDesc();

        // The server row is always hidden here, yet it still gets a description, the same base
        // address that the first option of showServerDialog writes.
        findViewCached(R.id.item_switch_server).setVisibility(View.GONE);
        SettingItemView itemSwitchServer = (SettingItemView) findViewCached(R.id.item_switch_server);
        itemSwitchServer.setDesc("https://api.poster-app.example/api/");
    }

    /**
     * 更新缓存的大小显示
     */
    private void updateCacheSize() {
        // Measures on the io scheduler and delivers through the AndroidSchedulers.mainThread() scheduler before the view is
        // touched. Both folder sizes are added before formatting, so one figure covers both. For
        // example, 3000000 and 2000000 are formatted once as 5000000. If the cache folder does not
        // exist, only completion is sent and the old text stays.
        Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> subscriber) {
                if (getCacheDir().exists()) {
                    long nTotlaSize = CacheUtils.getFolderSize(getCacheDir());
                    // Only the cache directory's existence gates the measurement; the design
                    // folder from AppPaths is measured and added whatever its own state.
                    long nOtherSize = CacheUtils.getFolderSize(new File(AppPaths.tempDesignDir));
                    String strSize = CacheUtils.formatSize((nTotlaSize + nOtherSize));
                    subscriber.onNext(strSize);
                }
                subscriber.onCompleted();
            }
        }, Emitter.BackpressureMode.NONE).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    // Runs on the main thread because of observeOn, which is what makes touching
                    // the row view here allowed.
                    @Override
                    public void onNext(String strCacheSize) {
                        SettingItemView itemClearCache = (SettingItemView) findViewCached(R.id.item_clear_cache);
                        itemClearCache.setDesc(strCacheSize);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Any exception thrown while measuring ends here and is ignored, so the row
                    // keeps its previous text.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 显示当前语言
     */
    private void updateLanguageDesc() {
        //跟随系统
        String language = LocaleUtil.getLanguage();
        // Each language offered in the dialog gets its own label here. Any other stored value shows the
        // follow-system text.
        String languageName = getString(R.string.follow_system);
        // The codes compared here are the same strings the language popup stores, so a choice made
        // there is labelled here; for example a stored "zh-TW" selects the R.string.complex label.
        // The empty string written by the follow-system option matches none of them.
        if(TextUtils.equals(language, "en")) {
            languageName = getString(R.string.english);
        } else if(TextUtils.equals(language, "zh-CN")) {
            languageName = getString(R.string.familiar);
        } else if(TextUtils.equals(language, "zh-TW")) {
            languageName = getString(R.string.complex);
        } else if(TextUtils.equals(language, "ja")) {
            languageName = getString(R.string.setting_ja);
        } else if(TextUtils.equals(language, "pt")) {
            languageName = getString(R.string.setting_pt);
        } else if(TextUtils.equals(language, "es")) {
            languageName = getString(R.string.setting_es);
        } else if(TextUtils.equals(language, "fr")) {
            languageName = getString(R.string.setting_fr);
        } else if(TextUtils.equals(language, "it")) {
            languageName = getString(R.string.setting_it);
        } else if(TextUtils.equals(language, "de")) {
            languageName = getString(R.string.setting_de);
        } else if(TextUtils.equals(language, "ko")) {
            languageName = getString(R.string.setting_ko);
        } else if(TextUtils.equals(language, "ar")) {
            languageName = getString(R.string.setting_ar);
        } else if(TextUtils.equals(language, "ru")) {
            languageName = getString(R.string.setting_ru);
        }

        // Called only from initData; the popup handlers set this label themselves instead of
        // calling this method.
        SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
        itemMultiLanguage.setDesc(languageName);
    }

    /**
     * 显示语言切换对话框
     */
    private void showLanguageDialog() {
        // Options are added in a fixed order and the click handler reads only the position, so
        // positions 0 to 12 mean: follow system, zh-CN, zh-TW, en, ja, pt, es, fr, it, de, ko, ar,
        // ru. Inserting or reordering an option here needs the same change in onItemClick.
        OptionPopup.Builder builder = new OptionPopup.Builder(this);
        builder.addOption(getString(R.string.follow_system));
        builder.addOption(getString(R.string.familiar));
        builder.addOption(getString(R.string.complex));
        builder.addOption(getString(R.string.english)); //英语
        builder.addOption(getString(R.string.setting_ja)); //日语
        builder.addOption(getString(R.string.setting_pt)); //葡萄牙语
        builder.addOption(getString(R.string.setting_es)); //西班牙
        builder.addOption(getString(R.string.setting_fr)); //法国
        builder.addOption(getString(R.string.setting_it)); //意大利
        builder.addOption(getString(R.string.setting_de)); //德国
        builder.addOption(getString(R.string.setting_ko)); //韩语
        builder.addOption(getString(R.string.setting_ar)); //阿拉伯
        builder.addOption(getString(R.string.setting_ru)); //俄罗斯
        builder.setListener(new OptionPopup.OptionListener() {
            @Override
            public void onItemClick(OptionPopup popupWindow, String data, int position, Object extra) {
                // The popup is dismissed first in every branch, before any restart can happen.
                popupWindow.dismiss();
                // Position 0 clears the stored language to an empty string, but only when one is
                // stored; if it is already empty, only the row label changes and the app is not
                // restarted.
                if (0 == position) {
                    //跟随系统
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.follow_system));

                    //首先获取现在的语言
                    String systemLan = LocaleUtil.getLanguage();
                    if(!TextUtils.isEmpty(systemLan)) {
                        LocaleUtil.setLanguage("");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (1 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.familiar));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "zh-CN")) {
                        LocaleUtil.setLanguage("zh-CN");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (2 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.complex));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "zh-TW")) {
                        LocaleUtil.setLanguage("zh-TW");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (3 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.english));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "en")) {
                        LocaleUtil.setLanguage("en");
                        BaseApplication.getInstance().restartApp();
                    }

                } else if (4 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_ja));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "ja")) {
                        LocaleUtil.setLanguage("ja");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (5 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_pt));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "pt")) {
                        LocaleUtil.setLanguage("pt");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (6 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_es));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "es")) {
                        LocaleUtil.setLanguage("es");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (7 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_fr));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "fr")) {
                        LocaleUtil.setLanguage("fr");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (8 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_it));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "it")) {
                        LocaleUtil.setLanguage("it");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (9 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_de));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "de")) {
                        LocaleUtil.setLanguage("de");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (10 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_ko));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "ko")) {
                        LocaleUtil.setLanguage("ko");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (11 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_ar));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "ar")) {
                        LocaleUtil.setLanguage("ar");
                        BaseApplication.getInstance().restartApp();
                    }
                } else if (12 == position) {
                    SettingItemView itemMultiLanguage = (SettingItemView) findViewCached(R.id.item_multi_language);
                    itemMultiLanguage.setDesc(getString(R.string.setting_ru));
                    if(!TextUtils.equals(LocaleUtil.getLanguage(), "ru")) {
                        LocaleUtil.setLanguage("ru");
                        BaseApplication.getInstance().restartApp();
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        BasePopupWindow optionPopup = builder.build();
        // Anchored to the language row, which initViews shows only when the agreement flag is
        // true.
        optionPopup.show(findViewCached(R.id.item_multi_language));
    }

    /**
     * 显示服务器切换对话框
     */
    private void showServerDialog() {
        // Three options in fixed order: position 0 selects the first server, position 1 the
        // second, and any other position, which here can only be 2, the local address.
        OptionPopup.Builder builder = new OptionPopup.Builder(this);
        builder.addOption(getString(R.string.release_rounter));
        builder.addOption(getString(R.string.debug_rounter));
        builder.addOption("本地服务器");
        builder.setListener(new OptionPopup.OptionListener() {
            @Override
            public void onItemClick(OptionPopup popupWindow, String data, int position, Object extra) {
                popupWindow.dismiss();
                // The API manager is released before the new base address is written, on every
                // choice, even when the chosen server is already the stored one.
                ApiManager.getInstance().release();
                if (0 == position) {
                    PreferenceUtils.putString("PREF_BASE_URL", "https://api.poster-app.example/api/");
                    // Only the first choice clears test mode; positions 1 and 2 both set it to
                    // true.
                    PreferenceUtils.putBoolean("PREF_TEST_MODE", false);

                    SettingItemView itemSwitchServer = (SettingItemView) findViewCached(R.id.item_switch_server);
                    itemSwitchServer.setDesc("https://api.poster-app.example/api/");
                    ToastHelper.showToastTextApp("切换成功：" + "https://api.poster-app.example/api/");
                } else if (1 == position) {
                    PreferenceUtils.putString("PREF_BASE_URL", "http://api-test.poster-app.example/api/");
                    PreferenceUtils.putBoolean("PREF_TEST_MODE", true);

                    SettingItemView itemSwitchServer = (SettingItemView) findViewCached(R.id.item_switch_server);
                    itemSwitchServer.setDesc("http://api-test.poster-app.example/api/");
                    ToastHelper.showToastTextApp("切换成功：" + "http://api-test.poster-app.example/api/");
                } else {
                    PreferenceUtils.putString("PREF_BASE_URL", "http://192.168.50.12:8082/api/");
                    PreferenceUtils.putBoolean("PREF_TEST_MODE", true);

                    SettingItemView itemSwitchServer = (SettingItemView) findViewCached(R.id.item_switch_server);
                    itemSwitchServer.setDesc("http://192.168.50.12:8082/api/");
                    ToastHelper.showToastTextApp("切换成功：" + "http://192.168.50.12:8082/api/");
                }
                // Runs after the preference writes, in every branch.
                UserCache.getInstance().updateUserInfo();
            }

            @Override
            public void onCancel() {

            }
        });
        BasePopupWindow optionPopup = builder.build();
        // Anchored to the server row, which initData sets to GONE, so this popup is reachable only
        // if that row is made visible.
        optionPopup.show(findViewCached(R.id.item_switch_server));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews and initData, because both resolve rows
        // through findViewCached, which stores whatever findViewById returns.
        setContentView(R.layout.activity_settings);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example back from the login page opened by
        // openAccountPage, so the logout button and recommendation toggle reflect the current
        // login.
        if (UserCache.getInstance().isUserLogin()) {
            findViewCached(R.id.tvLogout).setVisibility(View.VISIBLE);
            findViewCached(R.id.imgv_recommend).setEnabled(true);
            // The recommendation preference reads as true when never written, so a logged-in user
            // sees the toggle selected until they turn it off.
            findViewCached(R.id.imgv_recommend).setSelected(PreferenceUtils.getBoolean("PREF_PERSONALIZED_RECOMMEND_OPEN", true));
        } else {
            findViewCached(R.id.tvLogout).setVisibility(View.GONE);
            // When logged out only the enabled state changes; the selected state keeps whatever it
            // last had.
            findViewCached(R.id.imgv_recommend).setEnabled(false);
        }
    }

    /**
     * Sends a logged-in user to account management and anyone else into the login flow.
     */
    private void openAccountPage() {
        if (UserCache.getInstance().isUserLogin()) {
            LoginNavigator.launchAccountManager(this);
        } else {
            LoginNavigator.startLogin(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each check is a separate if, not an else-if, so the clicked view is compared against
        // every row in turn; equals on a View compares identity unless overridden, so normally one
        // branch matches.
        if (v.equals(findViewCached(R.id.itemInviteCode))) {
            //邀请码
            startActivity(new Intent(this, InviteCodeActivity.class));
        }

        if (v.equals(findViewCached(R.id.item_switch_server))) {
            //切换服务器
            showServerDialog();
        }

        if (v.equals(findViewCached(R.id.item_question))) {
            //常见问题
            WebViewActivity.start(this, getString(R.string.common_question), UrlConfig.getQuestionUrl());
        }

        if (v.equals(findViewCached(R.id.item_encourage))) {
            //好评鼓励
            LoginNavigator.openAppRating(this);
        }

        if (v.equals(findViewCached(R.id.item_multi_language))) {
            //多语言

            showLanguageDialog();

        }

        if (v.equals(findViewCached(R.id.itemAccountManage))) {
            //账号管理
            openAccountPage();
        }

        if (v.equals(findViewCached(R.id.item_clear_cache))) {
            //清除缓存
            CacheUtils.clearAppCache(this);

            // The row text is read after clearing but before updateCacheSize replaces it in the
            // background, so the toast reports the figure measured before the clear.
            String strCacheSize = ((SettingItemView) findViewCached(R.id.item_clear_cache)).getDesc();
            String strTips = String.format(getString(R.string.clear_cache_tips), strCacheSize);
            ToastHelper.showToastTextApp(strTips);
            // Re-measures asynchronously; the row shows the new size once onNext arrives on the
            // main thread.
            updateCacheSize();
        }

        if (v.equals(findViewCached(R.id.item_feedback))) {
            //问题反馈
            startActivity(new Intent(this, FeedbackActivity.class));
        }

        if (v.equals(findViewCached(R.id.tvLogout))) {
            //退出
            ProgressDialogUtils.show(this, getString(R.string.exiting_login), 0);
            // A user who is not logged in skips the server call but still runs the local logout,
            // which dismisses the progress dialog and closes the screen; the return skips the
            // remaining row checks.
            if (!UserCache.getInstance().isUserLogin()) {
                logoutAndExit();
                return;
            }

            // Both the error path and the response path end in finishAfterLogout, so the local
            // logout and closing happen whether or not the server call succeeds; onCompleted alone
            // does neither.
            ApiManager.getInstance().logout().subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    finishAfterLogout(SettingsActivity.this);
                }

                @Override
                public void onResponse(BaseResponse baseResponse) {
                    finishAfterLogout(SettingsActivity.this);
                }
            });
        }

        if (v.equals(findViewCached(R.id.llayout_recommend))) {
            //个性化推荐
            findViewCached(R.id.imgv_recommend).setSelected(!findViewCached(R.id.imgv_recommend).isSelected());
            PreferenceUtils.putBoolean("PREF_PERSONALIZED_RECOMMEND_OPEN", findViewCached(R.id.imgv_recommend).isSelected());
        }
        if (v.equals(findViewCached(R.id.item_about))) {
            LoginNavigator.startAboutActivity(this);
        }
    }

    /**
     * Takes the activity explicitly and only forwards to its logoutAndExit; both subscriber
     * callbacks pass SettingsActivity.this.
     */
    private static void finishAfterLogout(SettingsActivity instance) {
        instance.logoutAndExit();
    }

    /**
     * Both logout paths in onClick end here: local logout first, then the progress dialog shown in
     * onClick is dismissed, then the activity finishes.
     */
    private void logoutAndExit() {
        LoginUtils.logout(SettingsActivity.this);
        ProgressDialogUtils.dismiss();
        SettingsActivity.this.finish();
    }

    /**
     * Together with getStatusBarColor, feeds the base activity's status bar styling: light mode on
     * and a white color.
     */
    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Looks a view up once and serves later calls from viewCache. A null result is stored too, but
     * a stored null reads back like a miss, so such an id is searched again on each call.
     */
    public View findViewCached(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }

        return view;
    }
}
