/*
 * Main screen of the app: three tabbed pages in a ViewPager (home, toolbox, mine), switched by
 * swiping or by the three bottom text tabs. After the views are built, a posted task reads the
 * launch intent. A "bkdesign" link there opens a template or works item fetched by id; otherwise
 * the app-update check and the unsaved-draft prompt run. The invite status is then fetched, and a
 * VIP promotion check follows one second later. onResume shows a template preview when
 * DesignExporter holds a pending design id. onEvent re-runs the update or invite checks or
 * refreshes the home page's VIP discount, depending on the event tag.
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

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.HomeFragment;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.fragment.ToolboxFragment;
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
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the tab pager and is both the tab click listener and the page change listener, so clicks
 * move the pager and page changes update the tab highlights.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    /**
     * Index of the selected page, written only in onPageSelected; onClick compares against it to
     * skip clicks on the tab already shown.
     */
    private int mCurrentPage;

    private ViewPager mViewPager;
    private View mViewPlaceHolder;
    private TextView mTxtDesign;
    private TextView mTxtToolbox;
    private TextView mTxtMine;

    private List<Fragment> mFragmentList;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; -1 means no such
     * press yet, so the next press only warns.
     */
    private long mLatestBackClickTime = -1;

    /**
     * 检查更新
     */
    private void checkAppUpdate()
    {
        // The update type comes from the launch intent's EXTRA_APP_UPDATE extra and defaults to 0
        // when the intent or extra is absent; it is passed to the server along with package name,
        // channel and version code.
        Intent intent = getIntent();
        int updateType = 0;
        if(intent != null)
        {
            updateType = intent.getIntExtra("EXTRA_APP_UPDATE", 0);
        }
        ApiManager.getInstance().checkAppUpdate(getPackageName(), BaseApplication.getInstance().getAppChannel(), DeviceUtils.getVersionCode(), updateType).subscribe(new ResponseSubscriber<BaseResponseAppUpdate<AppUpdateModel>>()
        {
            @Override
            public void onResponse(BaseResponseAppUpdate<AppUpdateModel> response)
            {
                // A response carrying no data means there is nothing to offer, so no dialog is
                // shown; any non-null model is shown straight away in an AppUpdateDialog.
                if(response == null || response.getData() == null)
                {
                    return;
                }
                AppUpdateModel appUpdateModel = response.getData();
                AppUpdateDialog updateDialog = new AppUpdateDialog(MainActivity.this, appUpdateModel, true);
                updateDialog.show();
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        });
    }

    /**
     * Returns false only when the intent has no data URI or its scheme is not "bkdesign". Any
     * bkdesign link returns true, even one with an unknown type or an unparsable id that starts no
     * request. The caller uses this result to skip the update check and the draft prompt.
     */
    private boolean handleSchemeIntent(Intent intent)
    {
        if(intent == null)
        {
            return false;
        }

        Uri data = intent.getData();
        if(data == null)
        {
            return false;
        }

        if(!TextUtils.equals(data.getScheme(), "bkdesign"))
        {
            return false;
        }

        // 转换为带主机的地址以便读取查询参数
        Uri uri = Uri.parse(data.toString().replaceFirst("//", "//app.example?"));
        String type = uri.getQueryParameter("type");
        if(TextUtils.equals(type, "template"))
        {
            // A missing id makes parseLong(null) throw, and a non-numeric one throws as well; both
            // are swallowed, so id stays -1 and no request is made.
            long id = -1;
            try
            {
                id = Long.parseLong(uri.getQueryParameter("id"));
            }
            catch(Exception e)
            {
            }
            if(id != -1)
            {
                // The progress dialog stays up until an error, a failed result, or the open
                // callback dismisses it.
                ProgressDialogUtils.show(this, "", 0);
                ApiManager.getInstance().getDesignTemplate(id).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        ProgressDialogUtils.dismiss();
                        ToastHelper.showToastResId(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response)
                    {
                        if(response == null)
                        {
                            return;
                        }

                        // A failed or empty result shows the server's message instead of a generic
                        // error.
                        if(!response.isSucceed() || response.getResult() == null)
                        {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp(response.getMsg());
                            return;
                        }

                        // The template result is passed to DesignManager as is; a false result
                        // from the open callback shows the "open failed" toast.
                        DesignManager.getInstance().openDesignContent(MainActivity.this, 0, response.getResult(), true, new ResultCallback<Boolean>()
                        {
                            @Override
                            public void onComplete(Boolean succeed)
                            {
                                ProgressDialogUtils.dismiss();
                                if(!succeed)
                                {
                                    ToastHelper.showToastResId(R.string.open_failed);
                                }
                            }

                        });
                    }
                });
            }
        }
        else if(TextUtils.equals(type, "works"))
        {
            // Same id parsing as the template branch: a missing or bad id leaves -1 and nothing
            // happens.
            long id = -1;
            try
            {
                id = Long.parseLong(uri.getQueryParameter("id"));
            }
            catch(Exception e)
            {
            }
            if(id != -1)
            {
                ProgressDialogUtils.show(this, "", 0);
                ApiManager.getInstance().getDesignWorks(id).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        ProgressDialogUtils.dismiss();
                        ToastHelper.showToastResId(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response)
                    {
                        if(response == null)
                        {
                            return;
                        }

                        if(!response.isSucceed() || response.getResult() == null)
                        {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp(response.getMsg());
                            return;
                        }
                        // The works result is serialized with Gson and parsed back into a
                        // JsonObject because DesignCollectContent keeps its payload as raw JSON in
                        // detail. The wrapper gets collectId -1 and type 2.
                        String param = new Gson().toJson(response.getResult());
                        DesignCollectContent collectContent = new DesignCollectContent();
                        collectContent.collectId = -1;
                        collectContent.type = 2;
                        collectContent.detail = new JsonParser().parse(param).getAsJsonObject();
                        // typeId is filled only when detail converts to a DesignContent; otherwise
                        // it keeps its default value and the wrapper is still opened.
                        DesignContent designContent = collectContent.detailToDesignContent();
                        if(designContent != null)
                        {
                            collectContent.typeId = designContent.getConcreteID();
                        }
                        DesignManager.getInstance().openDesignContent(MainActivity.this, 0, collectContent, true, new ResultCallback<Boolean>()
                        {
                            @Override
                            public void onComplete(Boolean succeed)
                            {
                                ProgressDialogUtils.dismiss();
                                if(!succeed)
                                {
                                    ToastHelper.showToastResId(R.string.open_failed);
                                }
                            }

                        });
                    }
                });
            }
        }
        return true;
    }

    /**
     * Loads the current user's edit contents in state 1. When any exist, a dialog offers to resume
     * only the first one in the list.
     */
    private void restoreUnsavedEdit()
    {
        DesignManager.getInstance().loadEditContentsByState(UserCache.getInstance().getUserId(), 1, new ResultCallback<List<EditContent>>()
        {
            @Override
            public void onComplete(List<EditContent> editContentList)
            {
                // A null or empty list means there is no draft to resume, so no dialog appears.
                if(editContentList == null || editContentList.size() <= 0)
                {
                    return;
                }

                EditContent editContent = editContentList.get(0);
                ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this);
                confirmDialog.setContent(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit);
                confirmDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener()
                {
                    @Override
                    public void onCancel()
                    {
                        confirmDialog.dismiss();
                        // Cancelling moves the draft to state 2, so the next load of state 1 will
                        // not offer it again.
                        editContent.updateState(2, true);
                    }

                    @Override
                    public void onConfirm()
                    {
                        confirmDialog.dismiss();
                        // Resuming turns the draft into a works content marked local and opens it
                        // without a result callback.
                        DesignWorksContent worksContent = editContent.toWorksContent();
                        worksContent.setLocal(true);
                        DesignManager.getInstance().openDesignContent(MainActivity.this, 0, worksContent, false, null);
                    }
                });
                confirmDialog.show();
            }
        });
    }

    /**
     * 配置ViewPager
     */
    private void setupViewPager()
    {
        // A limit of 3 with only three pages keeps every page's view alive, so switching tabs does
        // not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state; the others stop at started.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        {
            @Override
            public int getCount()
            {
                if(mFragmentList == null)
                {
                    return 0;
                }

                return mFragmentList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                // The adapter reads mFragmentList live, so the list must be filled before
                // setupViewPager runs, as onCreate does.
                if(mFragmentList == null || position >= mFragmentList.size())
                {
                    return null;
                }

                return mFragmentList.get(position);
            }

        });
        // Registering this activity routes page changes into onPageSelected, which keeps the tab
        // highlights and mCurrentPage in sync.
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * 初始化延迟任务
     */
    private void initDelayedTasks()
    {
        // 检查并显示 VIP 会员引导页
        VipPromotionManager.getInstance().showVipPageIfDue(this);
    }

    /**
     * 加载初始数据
     */
    private void loadInitialData()
    {
        // When the launch intent is a bkdesign link, the update check and draft prompt are skipped
        // so they do not cover the content being opened.
        if(!handleSchemeIntent(getIntent()))
        {
            checkAppUpdate();
            // 加载编辑草稿
            restoreUnsavedEdit();
        }

        // 加载邀请状态
        checkInviteStatus();

        // 初始化延迟任务
        new Handler().postDelayed(() -> initDelayedTasks(), 1000);
    }

    /**
     * 获取邀请状态
     */
    private void checkInviteStatus()
    {
        // Guests skip the request entirely, so the stored preference keeps its previous value.
        if(!UserCache.getInstance().isUserLogin())
        {
            return;
        }
        RequestHelper.enqueue(ApiManager.getInstance().getApiService().getInviteStatus(), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(Call call, Response apiResponse, Object body, @Nullable Object tag) {
                // Only an InviteStatusResponse body is used; its status is stored under
                // PREF_KEY_IS_RECEIVE_VIP. Failures are ignored and leave the stored value
                // unchanged.
                if (body == null || !(body instanceof InviteStatusResponse)) {
                    return;
                }
                InviteStatusResponse response = (InviteStatusResponse) body;
                PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", response.getInviteStatus());
            }

            @Override
            public void onFailure(Call call, Throwable t, @Nullable Object tag) {
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Exit needs two presses within 2000 ms. Pressing at t shows the toast; pressing again at
        // t+1500 exits, while pressing at t+2500 shows the toast again and restarts the window
        // from that time.
        if((-1 == mLatestBackClickTime) || (System.currentTimeMillis() - mLatestBackClickTime > 2000))
        {
            mLatestBackClickTime = System.currentTimeMillis();
            ToastHelper.showToastResId(R.string.press_again_exit);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each tab maps to a fixed page: design to 0, toolbox to 1, mine to 2, matching the order
        // in which onCreate adds the fragments.
        int id = v.getId();
        if(R.id.txt_design == id)
        {
            if(mCurrentPage == 0)
            {
                return;
            }
            if(mViewPager != null)
            {
                mViewPager.setCurrentItem(0);
            }
        }
        else if(R.id.txt_toolbox == id)
        {
            if(1 == mCurrentPage)
            {
                return;
            }
            if(mViewPager != null)
            {
                mViewPager.setCurrentItem(1);
            }
        }
        else if(R.id.txt_mine == id)
        {
            if(2 == mCurrentPage)
            {
                return;
            }
            if(mViewPager != null)
            {
                mViewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // 需要做剪贴板检查
        pendingClipboardCheck = true;

        mViewPlaceHolder = findViewById(R.id.view_placeholder);
        mViewPager = findViewById(R.id.vp_main_content);
        mTxtDesign = findViewById(R.id.txt_design);
        mTxtToolbox = findViewById(R.id.txt_toolbox);
        mTxtMine = findViewById(R.id.txt_mine);

        // 绑定Button点击事件
        mTxtDesign.setOnClickListener(this);
        mTxtToolbox.setOnClickListener(this);
        mTxtMine.setOnClickListener(this);

        // The placeholder view is sized to the status bar height so the content starts below the
        // status bar.
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = mViewPlaceHolder.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mViewPlaceHolder.setLayoutParams(layoutParams);

        // 初始化Fragment
        mFragmentList = new ArrayList<Fragment>();
        // The order here defines the page indices used by onClick, onPageSelected and onEvent,
        // which casts index 0 to HomeFragment.
        mFragmentList.add(new HomeFragment());
        mFragmentList.add(new ToolboxFragment());
        mFragmentList.add(new MineFragment());
        setupViewPager();

        Intent intent = getIntent();
        int page = 0;
        if(intent != null)
        {
            // The start page comes from EXTRA_PAGE_INDEX and defaults to 0.
            page = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        mViewPager.setCurrentItem(page);
        // Marks the design tab as selected when the pager starts on page 0.
        mTxtDesign.setSelected(mViewPager.getCurrentItem() == 0);

        // 视图都已经初始化完成才做的操作放在这里
        mViewPager.post(() -> loadInitialData());

        // This call runs in onCreate after the views and pager are set up, and before the posted
        // loadInitialData task.
        BaseApplication.getInstance().initServices();
        // 清理过时的未完成作品
        DesignManager.getInstance().clearExpiredContents(null);

        //关闭闪屏引导
        PreferenceUtils.putBoolean("PREF_NEED_SPLASH_GUIDE", false);
    }

    @Override
    protected int getStatusBarColor()
    {
        // White status bar paired with isStatusBarLight returning true, so the base activity can
        // use dark status bar icons.
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight()
    {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(intent != null)
        {
            // A new intent without EXTRA_PAGE_INDEX yields 0, so it switches the pager back to the
            // first page.
            int page = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
            if(mViewPager != null)
            {
                mViewPager.setCurrentItem(page);
            }

            // The result is ignored here, so unlike the first launch, a new intent never triggers
            // the update or draft checks.
            handleSchemeIntent(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // 不做处理
    }

    @Override
    public void onPageSelected(int position)
    {
        // Exactly one tab is marked selected for pages 0 to 2; any other position clears all three
        // highlights.
        mCurrentPage = position;
        mTxtDesign.setSelected(position == 0);
        mTxtToolbox.setSelected(1 == position);
        mTxtMine.setSelected(2 == position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // 不做处理
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 打开预览页面
        long id = DesignExporter.getInstance().getCurrentDesignId();
        // A positive id left in DesignExporter triggers one template fetch and preview; values of
        // 0 or below mean nothing is pending.
        if(id > 0)
        {
            ApiManager.getInstance().getDesignTemplate(id).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>()
            {
                @Override
                public void onCompleted()
                {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e)
                {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response)
                {
                    if(response == null)
                    {
                        return;
                    }

                    if(response.isSucceed() && response.getResult() != null)
                    {
                        // A template whose type is 1 opens the preview in video mode; any other
                        // type uses the non-video mode.
                        boolean isVideo = 1 == response.getResult().type;
                        DesignManager.getInstance().showPreviewDialogWithMode(getSupportFragmentManager(), response.getResult(), 0, 0, true, isVideo, null);
                    }
                }
            });
            // The id is reset to -1 right after subscribing, not after the response, so later
            // resumes do not fetch it again even if this request fails.
            DesignExporter.getInstance().setCurrentDesignId(-1);
        }
    }

    @Override
    public void onEvent(int eventTag, Intent intent)
    {
        super.onEvent(eventTag, intent);
        // Tag 10 re-runs the update check, tag 0 re-reads the invite status, and tags 21 and 6666
        // refresh the home page's VIP discount; other tags only reach the base class.
        if(10 == eventTag)
        {
            checkAppUpdate();
        }
        else if(0 == eventTag)
        {
            checkInviteStatus();
        }
        else if(21 == eventTag || 6666 == eventTag)
        {
            // Index 0 is always the HomeFragment added in onCreate, so the cast holds as long as
            // that order is kept.
            if(mFragmentList != null && mFragmentList.size() > 0)
            {
                HomeFragment fragment = (HomeFragment) mFragmentList.get(0);
                if(fragment != null)
                {
                    fragment.loadVipDiscount();
                }
            }
        }
    }
}
