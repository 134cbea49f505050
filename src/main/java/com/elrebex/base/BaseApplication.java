/*
 * Abstract Application base that keeps a process-wide singleton, a record of live activities and
 * shared threading helpers. Login, payment, sharing, ads and analytics are left to subclasses
 * through abstract methods and no-op hooks. The first constructed object becomes the static
 * instance that getInstance and AppPaths read. onCreate builds the main-thread handler, a
 * configuration snapshot, the worker pool and the activity stack, registers lifecycle tracking,
 * and loads or records the first-open time. initServices is a separate public call that brings up
 * directories, database, remote config and user data in order.
 */
package com.elrebex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.api.ApiManager;
import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.ui.AnimLoadingHeader;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.util.ApplicationInitializer;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.user.UserCache;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

import com.danikula.videocache.HttpProxyCacheServer;

// BaseApplication：应用程序入口
public abstract class BaseApplication extends Application {
    /**
     * Set only by the first constructor call and never cleared. AppPaths computes its static paths
     * through it, so those paths fail to initialize if they are read before this is set.
     */
    private static BaseApplication instance;
    private static HttpProxyCacheServer imageLoader;

    static {
        // Runs once at class load, before any instance exists. (The image routines of the former
        // native library are Java code in NativeImageUtils, so no library is loaded.)

        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new AnimLoadingHeader(context));
        // The footer creator builds the same AnimLoadingHeader class as the header, so pull-down
        // and pull-up both use that view.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new AnimLoadingHeader(context));
    }

    /**
     * Created in onCreate; runOnUiThread also creates it if it is still null. Every post goes to
     * the main looper.
     */
    private Handler mainHandler;
    /** The configuration last seen, so onConfigurationChanged can tell a change of language. */
    private Configuration appConfiguration;
    private ThreadPoolExecutor threadPool;
    private LinkedBlockingQueue<Runnable> taskQueue;
    /**
     * Activities in creation order: each is pushed when created and removed when destroyed. The
     * top is the newest live one, which need not be the one in front.
     */
    private Stack<Activity> activityStack;
    /**
     * Kept across calls so showPirateDialog does not build a second dialog while one is still
     * showing.
     */
    private ConfirmDialog pirateDialog;

    /**
     * True only in the process run that first stored the open timestamp; later runs leave it
     * false.
     */
    private boolean firstLaunch;
    /**
     * Milliseconds since the epoch of the first recorded open. It stays -1 until onCreate loads or
     * records it.
     */
    private long firstOpenTime;

    /**
     * Only the first object becomes the static instance; later ones leave it unchanged.
     */
    public BaseApplication() {
        if (null == instance) {
            instance = this;
        }
        this.firstLaunch = false;
        this.firstOpenTime = -1;
    }

    // 钩子
    public void onPreInit(Context context, Bundle bundle) {
    }

    public boolean isAgreementRequired() {
        return false;
    }

    /**
     * Registered in onCreate, so every activity created afterwards passes through the two
     * callbacks below.
     */
    private void registerActivityTracker() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                activityStack.push(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // When finishActivities has already removed this activity, this call finds nothing
                // and leaves the stack unchanged.
                activityStack.remove(activity);
            }
        });
    }

    /**
     * Runs only on API 28 and later (see onCreate). The first try block makes the String
     * constructor of PackageParser$Package accessible. The second sets mHiddenApiWarningShown to
     * true on the current ActivityThread object. The blocks are independent: a failure in one is
     * printed and does not stop the other.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> ctor = clazz.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Field warningShownField = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            warningShownField.setAccessible(true);
            warningShownField.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onInit() {
        /* Do nothing */
    }

    public abstract void reportOrderConversion(int amount, String productId);

    public void preloadData(CompleteCallback callback) {
        /* Do nothing */
    }

    public abstract void showToast(String content);

    /**
     * Builds the proxy cache server on the first call and returns the same object afterwards. The
     * cap 1024 * 1024 * 1024 is 1,073,741,824 bytes (1 GiB), which still fits in an int. The
     * static instance must already be set, because it is passed as the context.
     */
    public static HttpProxyCacheServer getImageLoader() {
        if (null == imageLoader) {
            HttpProxyCacheServer.Builder itemLoaderBuilder = new HttpProxyCacheServer.Builder(instance);
            itemLoaderBuilder.maxCacheSize(1024 * 1024 * 1024);
            imageLoader = itemLoaderBuilder.build();
        }

        return imageLoader;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * True only during the run that recorded the first open, and only while fewer than 24 * 3600 *
     * 1000 = 86,400,000 ms have passed. Example: first open at T and a call at T + 3 h gives
     * 10,800,000 < 86,400,000, so the result is true. After a process restart on the same day,
     * firstLaunch is false and the result is false.
     */
    public boolean isWithinFirstDay() {
        return this.firstLaunch && (System.currentTimeMillis() - this.firstOpenTime) < (24 * 3600 * 1000);
    }

    /**
     * Order matters here. Directories and the database are ready before the onInit hook runs, so a
     * subclass can use both there; the config, VIP, canvas and user steps come after it. onCreate
     * does not call this method.
     */
    public void initServices() {
        ApplicationInitializer.init(this);

        // 初始化文件夹
        StorageUtils.createAllDirs();

        // 初始化数据库
        LitePal.initialize(this);

        onInit();

        // 初始化远程动态配置
        AppConfigManager.getInstance().loadConfig();

        //初始化vip套餐
        VipPromotionManager.getInstance().requestVipCombos();

        //初始化新的编辑画布
        CanvasEditFactory.getInstance().init(this);

        // User info init
        UserCache.getInstance().updateUserInfo();
    }

    /**
     * The API layer is released and the config reset before the relaunch. NEW_TASK is required
     * when an activity is started from an Application context. CLEAR_TASK finishes the activities
     * of the existing task.
     */
    public void restartApp() {
        // 释放API接口
        ApiManager.getInstance().release();
        // 重置配置
        AppConfigManager.getInstance().reset();

        Intent intent = LoginNavigator.getLaunchIntent(this, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public abstract void clearUserData();

    public abstract void openLoginPage(FragmentActivity activity);

    public abstract void openVipPage();

    /**
     * Shows the dialog on the newest tracked activity and returns quietly when there is none. A
     * new dialog is built only if none was made yet or the last one is no longer showing, so
     * repeated calls while it is open do nothing.
     */
    public void showPirateDialog() {
        Activity activity = getTopActivity();
        if (null == activity) {
            return;
        }

        if (null == pirateDialog || !pirateDialog.isShowing()) {
            pirateDialog = new ConfirmDialog(activity);
            pirateDialog.setContent(R.string.pirated_application_prompt, R.string.free_download_legal, R.string.not_for_time_being);
            pirateDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onConfirm() {
                    // 跳转至应用商店下载官方应用
                    LoginNavigator.openAppRating(activity);
                }

                @Override
                public void onCancel() {
                    // Do nothing
                }
            });
            pirateDialog.show();
        }
    }

    public abstract void reportPurchaseConversion(int amount);

    public abstract void onLogout();

    /**
     * Compares the current thread's id with the main looper thread's id. On the main thread the
     * runnable runs at once, before this method returns; on any other thread it is posted to the
     * main handler and runs later.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            if (null == mainHandler) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            mainHandler.post(runnable);
        }
    }

    public void runInBackground(Runnable runnable) {
        threadPool.execute(runnable);
    }

    /**
     * Finishes every tracked activity whose class equals clazz exactly; subclasses do not match.
     * Trace on [A, B, B, C] with clazz B: at i = 1 the first B is removed, leaving [A, B, C].
     * Stepping i back makes the next pass check index 1 again, where the second B now sits, so
     * both are finished.
     */
    public void finishActivities(Class clazz) {
        synchronized (activityStack) {
            for (int i = 0; i < activityStack.size(); ++i) {
                Activity activity = activityStack.elementAt(i);
                if (activity.getClass().equals(clazz)) {
                    activityStack.remove(activity);
                    activity.finish();
                    // 移除后下一个元素前移到当前位置
                    i--;
                }
            }
        }
    }

    /**
     * Returns the live stack itself, so any change a caller makes affects the tracking.
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public abstract void handleThirdPartyResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data);

    public void onActivityResultReceived(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        /* Do nothing */
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A change of the system language relaunches the app through restartApp, so every screen
        // shows it; turning the device, dark mode and the other changes keep the open screens.
        boolean localeChanged = (appConfiguration.diff(newConfig) & ActivityInfo.CONFIG_LOCALE) != 0;
        // The snapshot is replaced before any restart, so the next change is compared with this
        // configuration, not the one from launch.
        appConfiguration = new Configuration(newConfig);
        if (localeChanged) {
            this.restartApp();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Thread.currentThread();

        this.mainHandler = new Handler(Looper.getMainLooper());
        // Copies the configuration so the snapshot keeps its values when the resources
        // configuration later changes.
        this.appConfiguration = new Configuration(getResources().getConfiguration());
        this.taskQueue = new LinkedBlockingQueue<>(1);
        // One core thread, at most 1500 threads, extra threads end after 1 s idle, and the queue
        // holds one task. Example: task 1 takes the core thread, task 2 waits in the queue, and
        // task 3, with both busy, starts a second thread. Once 1500 threads are busy and the queue
        // is full, execute throws RejectedExecutionException under the default policy.
        this.threadPool = new ThreadPoolExecutor(1, 1500, 1, TimeUnit.SECONDS, taskQueue);
        this.activityStack = new Stack<>();

        registerActivityTracker();

        // P is API level 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            disableHiddenApiWarning();
        }

        this.firstLaunch = false;
        // -1 means no first-open time was stored. Example: a fresh install reads -1, stores the
        // current time and sets firstLaunch. The next process start reads that time back and
        // leaves firstLaunch false.
        long firstOpenTimestamp = PreferenceUtils.getLong("PREF_APP_FIRST_OPEN_TIMESTAMP", -1);
        if (-1 == firstOpenTimestamp) {
            this.firstLaunch = true;
            this.firstOpenTime = System.currentTimeMillis();
            PreferenceUtils.putLong("PREF_APP_FIRST_OPEN_TIMESTAMP", this.firstOpenTime);
        } else {
            this.firstOpenTime = firstOpenTimestamp;
        }
    }

    /**
     * 获取{@link BaseApplication #mainHandler}
     *
     * @return Get handler
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns null before onCreate has created the stack, or when no activity is alive.
     */
    public Activity getTopActivity() {
        if (null != activityStack && !activityStack.isEmpty()) {
            return activityStack.peek();
        }

        return null;
    }

    public void onFragmentActivityAttached(FragmentActivity activity) {
        /* Do nothing */
    }

    /**
     * 请求授权，结果通过回调返回
     *
     * @param activity 当前Activity
     * @param result   回调参数
     */
    public abstract void requestAuth(Activity activity, PairCallback<Integer, String> result);

    /**
     * 获取APP渠道编号
     *
     * @return 渠道标志
     */
    public abstract String getAppChannel();

    /**
     * 第三方授权
     *
     * @param activity    Activity
     * @param loginType   登录类型（0 微信，2 QQ）
     * @param result      回调参数
     */
    public abstract void authorizeThirdParty(Activity activity, int loginType, TripleCallback<Boolean, String, Map<String, String>> result);

    /**
     * 展示广告
     *
     * @param activity       Activity
     * @param viewContainer  视图容器
     * @param dualCallback   回调参数
     */
    public abstract void showAdView(FragmentActivity activity, ViewGroup viewContainer, DualCallback dualCallback);

    /**
     * 显示登录弹框
     *
     * @param activity Activity
     */
    public abstract void showLoginDialog(FragmentActivity activity);

    /**
     * 退出弹窗，确认退出后回调
     *
     * @param activity       Activity
     * @param simpleCallback 回调参数
     */
    public abstract void showExitDialog(FragmentActivity activity, SimpleCallback simpleCallback);

    /**
     * Returns an empty string unless a subclass overrides it; getGoogleIdToken below does the
     * same.
     */
    public String getShareText(Intent data) {
        return "";
    }

    public String getGoogleIdToken(Intent data) {
        return "";
    }

    /**
     * 分享预览图到第三方应用程序
     *
     * @param activity       Activity
     * @param platform       分享平台
     * @param title          标题
     * @param designBitmap   设计预览图bitmap
     * @param designId       设计ID
     * @param localImagePath 本地分享预览图地址
     */
    public abstract void shareToPlatform(Activity activity,
                                         int platform,
                                         String title,
                                         Bitmap designBitmap,
                                         String designId,
                                         String localImagePath);

    /**
     * 微信支付
     */
    public abstract void payWithWeChat(Activity activity, String appId, String nonceStr, String timeStamp, String packageValue, String sign, String prepayId, String partnerId, String extData);

    /**
     * 分享图片到第三方应用程序
     *
     * @param activity       Activity
     * @param shareTitle     分享标题
     * @param shareDesc      分享描述
     * @param designId       设计ID
     * @param shareBitmap    分享图片
     * @param localImagePath 本地分享图片地址
     * @param imageKey       图片标识
     */
    public abstract void shareImage(Activity activity, String shareTitle, String shareDesc, String designId, Bitmap shareBitmap, String localImagePath, String imageKey);

    /**
     * 分享到平台
     *
     * @param activity
     * @param platform   平台
     * @param shareUrl   分享链接
     */
    public abstract void doShare(Activity activity, int platform, String shareUrl);

    /**
     * 唤起支付
     *
     * @param activity       Activity
     * @param tradeNo        订单号
     * @param payChannelName 支付平台
     */
    public abstract void pay(Activity activity, String tradeNo, String payChannelName);

    /**
     * 判定分享平台的应用是否已安装
     *
     * @param activity       Activity
     * @param platform       平台
     * @return 返回判定结果
     */
    public abstract boolean isPlatformInstalled(Activity activity, int platform);

    public abstract void shareVideos(Activity activity, int platform, List<String> videoPaths, String shareTitle, String shareDesc);

    public abstract void shareImages(Activity activity, int platform, List<String> imagePaths, String shareTitle, String shareDesc, BitmapUtils.WatermarkType watermarkType);

    public abstract void trackEvent(String eventType, Map<String, String> eventParams);

    public void onPageEnter(FragmentActivity activity, String pageName) {
        /* Do nothing */
    }

    public boolean shouldRestore(Bundle savedInstanceState) {
        return false;
    }

    public void onAppForeground(){

    }

    public void onAppBackground(){

    }

    public void onActivityEnter(Activity activity) {
        /* Do nothing */
    }

    public void onActivityExit(Activity activity) { /* Do nothing */ }

    public void startGoogleSignIn(int requestCode){

    }

}
