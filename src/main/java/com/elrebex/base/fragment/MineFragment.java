/*
 * Builds the personal-center screen and keeps it in step with login and VIP state. initView binds
 * the views, registers this fragment as the click and works-item listener, and picks which entries
 * are visible from the overseas and lite-edition flags and the app's package name. initData and
 * onActivityResult call updateUserViews and refreshWorksSection. Those fill the profile and VIP
 * card from UserCache and reload the works grid from local edit contents, merged with the server's
 * first page when logged in. onClick routes every tap to one of the open methods.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.BusinessialDataActivity;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.activity.HelpActivity;
import com.elrebex.base.activity.OtherProductsActivity;
import com.elrebex.base.activity.PersonalDataActivity;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.activity.SettingsActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.DesignWorksSimpleListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The "mine" page: user info, VIP card, up to 8 recent works and entry points. Entries that need
 * login store a pending code before starting login, and onActivityResult(int, Intent) replays it.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, DesignWorksSimpleListAdapter.OnDesignWorksSimpleListener {
    private ConstraintLayout userInfoLayout;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView introText;
    private ImageView menuImage;
    private ImageView openVipBgImage;
    private TextView openVipText;
    private ImageView vipIconImage;
    private TextView vipTitleText;
    private TextView vipDescriptionText;
    private RecyclerView worksRecyclerView;
    private CardView teamSpaceCard;
    private LinearLayout teamDispatchLayout;
    private CardView teamInfoPanelCard;
    private CardView teamDesignShareCard;
    private ConstraintLayout businessLayout;
    private ConstraintLayout otherProductsLayout;
    private ConstraintLayout followUsLayout;
    private ConstraintLayout helpCenterLayout;
    private ConstraintLayout collegeLayout;
    private ConstraintLayout enterpriseCustomizationLayout;

    /**
     * Created once in initView and fed by loadWorks, which always hands it at most 8 items;
     * callbacks check it for null before use.
     */
    private DesignWorksSimpleListAdapter worksAdapter;

    /**
     * Local works from the latest load, each flagged isLocal. It is created lazily on the first
     * loadWorks call and cleared, not replaced, on each later call, so the nested callbacks always
     * see the current list.
     */
    private List<DesignWorksContent> localWorksList;
    /**
     * worksId of each entry in localWorksList, added in the same loop so both lists stay the same
     * length. It is used to drop server works that already exist locally.
     */
    private List<Long> localWorksIds;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Views are looked up before listeners and visibility are set, and worksAdapter is created
     * before the package-specific branch because that branch calls setItemSize on it.
     */
    @Override
    public void initView() {
        super.initView();

        userInfoLayout =  rootView.findViewById(R.id.clayout_userinfo);
        avatarImage = rootView.findViewById(R.id.imgv_avatar);
        nameText = rootView.findViewById(R.id.txt_name);
        introText = rootView.findViewById(R.id.txt_introduce);
        menuImage = rootView.findViewById(R.id.imgv_menu);
        openVipBgImage = rootView.findViewById(R.id.imgv_open_vip_bg);
        openVipText = rootView.findViewById(R.id.txt_open_vip);
        vipIconImage = rootView.findViewById(R.id.imgv_vip_icon);
        vipTitleText = rootView.findViewById(R.id.txt_vip_title);
        vipDescriptionText = rootView.findViewById(R.id.txt_vip_description);
        worksRecyclerView = rootView.findViewById(R.id.recyv_works_list);
        teamSpaceCard = rootView.findViewById(R.id.cardv_team_space);
        teamDispatchLayout = rootView.findViewById(R.id.llayout_team_dispatch);
        teamInfoPanelCard = rootView.findViewById(R.id.cardv_team_info_panel);
        teamDesignShareCard = rootView.findViewById(R.id.cardv_team_design_share);
        businessLayout = rootView.findViewById(R.id.clayout_business);
        otherProductsLayout = rootView.findViewById(R.id.clayout_other_products);
        followUsLayout = rootView.findViewById(R.id.clayout_followus);
        helpCenterLayout = rootView.findViewById(R.id.clayout_help_center);
        collegeLayout = rootView.findViewById(R.id.clayout_college);
        enterpriseCustomizationLayout = rootView.findViewById(R.id.clayout_enterprise_customization);

        avatarImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        introText.setOnClickListener(this);
        openVipText.setOnClickListener(this);
        openVipBgImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        teamSpaceCard.setOnClickListener(this);
        teamInfoPanelCard.setOnClickListener(this);
        teamDesignShareCard.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        otherProductsLayout.setOnClickListener(this);
        followUsLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        collegeLayout.setOnClickListener(this);
        enterpriseCustomizationLayout.setOnClickListener(this);

        rootView.findViewById(R.id.clayout_setting).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_personal_space).setOnClickListener(this);
        rootView.findViewById(R.id.clayout_encourage).setOnClickListener(this);

        worksAdapter = new DesignWorksSimpleListAdapter();
        worksAdapter.setOnDesignWorksSimpleListener(this);

        // Four columns; the decoration below adds spacing, so item width depends on both the
        // column count and these offsets.
        worksRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        worksRecyclerView.setAdapter(worksAdapter);
        worksRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 5dp on each side gives 10dp between neighbouring cells, and 10dp below separates
                // rows; nothing is added on top.
                outRect.set(DensityUtil.dp2px(5.0f), 0, DensityUtil.dp2px(5.0f), DensityUtil.dp2px(10.0f));
            }
        });

        // Initial visibility only; refreshWorksSection applies the same login rule again after
        // returning from other screens.
        if (UserCache.getInstance().isUserLogin()) {
            teamDispatchLayout.setVisibility(View.VISIBLE);
        } else {
            teamDispatchLayout.setVisibility(View.GONE);
        }

        // Overseas builds hide the domestic entries and show the follow-us row instead, which
        // onClick routes to the same openOtherProducts handler.
        if (DeviceUtils.isOverseas()) {
            teamSpaceCard.setVisibility(View.GONE);
            businessLayout.setVisibility(View.GONE);
            otherProductsLayout.setVisibility(View.GONE);
            collegeLayout.setVisibility(View.GONE);
            enterpriseCustomizationLayout.setVisibility(View.GONE);
            followUsLayout.setVisibility(View.VISIBLE);
            //VIP粗字体
            openVipText.getPaint().setFakeBoldText(true);
        } else {
            // Lite edition hides team space and other products; the package-specific branches
            // below can still hide more entries after this.
            teamSpaceCard.setVisibility(DeviceUtils.isLiteEdition() ? View.GONE : View.VISIBLE);
            businessLayout.setVisibility(View.VISIBLE);
            otherProductsLayout.setVisibility(DeviceUtils.isLiteEdition() ? View.GONE : View.VISIBLE);
            collegeLayout.setVisibility(View.VISIBLE);
            enterpriseCustomizationLayout.setVisibility(View.VISIBLE);
            followUsLayout.setVisibility(View.GONE);
            //VIP粗字体
            openVipText.getPaint().setFakeBoldText(false);

            // Two package names get extra layout changes; both hide other products and college
            // whatever the lite-edition check above decided.
            String packageName = getContext().getPackageName();
            if (TextUtils.equals(packageName, "com.dalnevel.poster")) {
                userInfoLayout.setBackground(getResources().getDrawable(R.drawable.bg_design_top));
                nameText.setTextColor(Color.WHITE);
                nameText.setMaxWidth(DensityUtil.dp2px(170.0f));
                introText.setTextColor(Color.WHITE);
                menuImage.setVisibility(View.GONE);

                // The cast relies on the VIP background image sitting in a ConstraintLayout;
                // dimensionRatio is written as width:height and applied when the params are set
                // back.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) openVipBgImage.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dp2px(17.0f);
                layoutParams.dimensionRatio = "872:243";
                openVipBgImage.setLayoutParams(layoutParams);
                vipIconImage.setVisibility(View.GONE);
                vipTitleText.setVisibility(View.GONE);
                vipDescriptionText.setVisibility(View.GONE);

                // Works cells get a fixed item size here, while other builds keep the adapter's
                // own size.
                worksAdapter.setItemSize(DensityUtil.dp2px(60.0f));
                // Both team cards sit in a LinearLayout, so their params are cast to
                // LinearLayout.LayoutParams and given the same fixed 128dp width.
                LinearLayout.LayoutParams infoPanelParams = (LinearLayout.LayoutParams) teamInfoPanelCard.getLayoutParams();
                infoPanelParams.width = DensityUtil.dp2px(128.0f);
                teamInfoPanelCard.setLayoutParams(infoPanelParams);

                LinearLayout.LayoutParams designShareParams = (LinearLayout.LayoutParams) teamDesignShareCard.getLayoutParams();
                designShareParams.width = DensityUtil.dp2px(128.0f);
                teamDesignShareCard.setLayoutParams(designShareParams);

                otherProductsLayout.setVisibility(View.GONE);
                collegeLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(packageName, "com.pinma.poster")) {
                vipIconImage.setVisibility(View.GONE);
                vipTitleText.setVisibility(View.GONE);
                vipDescriptionText.setVisibility(View.GONE);

                otherProductsLayout.setVisibility(View.GONE);
                collegeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Two asynchronous stages. First DesignManager returns the user's local edit contents; then,
     * when logged in, the server's page 1 of up to 8 works is fetched. The merged list goes to
     * worksAdapter. Nothing is shown until the local callback runs.
     */
    private void loadWorks() {
        // Both lists are created together, so later code can treat them as either both present or
        // both absent.
        if (localWorksList == null) {
            localWorksList = new ArrayList<>();
            localWorksIds = new ArrayList<>();
        }

        DesignManager.getInstance().loadEditContentsByUser(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> result) {
                // Cleared on every load so repeated refreshes replace the local entries instead of
                // appending duplicates.
                localWorksList.clear();
                localWorksIds.clear();
                if (result != null && !result.isEmpty()) {
                    for (EditContent editContent : result) {
                        // 跳过状态为4的作品
                        if (4 == editContent.state) {
                            continue;
                        }
                        // Converted to the shared list type and marked local, so onWorksClick can
                        // tell local and server entries apart.
                        DesignWorksContent designWorksContent = editContent.toWorksContent();
                        designWorksContent.isLocal = true;
                        localWorksList.add(designWorksContent);
                        // Recorded for de-duplication against the server's userWorksId below.
                        localWorksIds.add(editContent.worksId);
                    }
                }
                // Logged-out users see only local works; logged-in users get the merged list built
                // in the server callback.
                if (UserCache.getInstance().isUserLogin()) {
                    // 获取网上作品
                    ApiManager.getInstance().listDesignWorks(1, 8).subscribe(new ResponseSubscriber<BaseListResponse<DesignWorksContent>>() {
                        @Override
                        public void onResponse(BaseListResponse<DesignWorksContent> response) {
                            // A null response leaves the grid showing whatever it held before this
                            // load.
                            if (response == null) {
                                return;
                            }
                            if (response.isSucceed() && response.getResultList() != null) {
                                List<DesignWorksContent> worksList = response.getResultList().getList();
                                if (worksList != null) {
                                    List<DesignWorksContent> worksListAll = new ArrayList<>();
                                    for (DesignWorksContent designWorksContent : worksList) {
                                        // Server entries whose userWorksId matches a local worksId
                                        // are skipped so the local copy wins. Example: local ids
                                        // [7], server ids [7, 9] gives server 9 plus local 7, two
                                        // entries.
                                        if (localWorksIds != null && !localWorksIds.isEmpty() && localWorksIds.contains(designWorksContent.userWorksId)) {
                                            continue;
                                        }
                                        worksListAll.add(designWorksContent);
                                    }
                                    // Local works are appended after the filtered server works and
                                    // then reordered by the sort below.
                                    if (localWorksList != null && !localWorksList.isEmpty()) {
                                        worksListAll.addAll(localWorksList);
                                    }
                                    // Sorts newest first by updatedTimeMillis; equal times compare
                                    // as 0 and keep their order because Collections.sort is
                                    // stable. Example: times 100, 300, 200 become 300, 200, 100.
                                    Collections.sort(worksListAll, new Comparator<DesignWorksContent>() {
                                        @Override
                                        public int compare(DesignWorksContent first, DesignWorksContent second) {
                                            return first.updatedTimeMillis < second.updatedTimeMillis ? 1
                                                    : (first.updatedTimeMillis > second.updatedTimeMillis ? -1 : 0);
                                        }
                                    });
                                    if (worksAdapter != null) {
                                        // Caps the grid at 8. Example: 5 server works plus 6 local
                                        // works merge into 11, and only the 8 newest are shown
                                        // through a subList view.
                                        worksAdapter.setWorks(worksListAll.size() > 8 ? worksListAll.subList(0, 8) : worksListAll);
                                    }
                                }
                            } else {
                                // An unsuccessful response shows the server's message; an empty
                                // result list is shown as an empty grid.
                                ToastHelper.showToastTextApp(response.getMsg());
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Network or parsing errors show a generic message and leave the
                            // grid's previous contents in place.
                            ToastHelper.showToastResId(R.string.unknown_error);
                        }
                    });
                } else {
                    if (worksAdapter != null && localWorksList != null) {
                        // Without login the local list is shown in the order DesignManager
                        // returned it, trimmed to the first 8.
                        worksAdapter.setWorks(localWorksList.size() > 8 ? localWorksList.subList(0, 8) : localWorksList);
                    }
                }
            }
        });
    }

    /**
     * Shows or hides the team dispatch row for the current login state before reloading works, so
     * the row and the grid reflect the same login check.
     */
    private void refreshWorksSection() {
        if (teamDispatchLayout != null) {
            teamDispatchLayout.setVisibility(UserCache.getInstance().isUserLogin() ? View.VISIBLE : View.GONE);
        }
        loadWorks();
    }

    /**
     * Reads login and VIP state from UserCache on each call. The null checks on each view let it
     * skip any view that has not been bound.
     */
    private void updateUserViews() {
        String packageName = getContext().getPackageName();

        if (UserCache.getInstance().isUserLogin()) {
            // 更新用户信息
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // Logged in but with no cached UserInfo, this returns before the VIP section, so the
            // VIP card keeps its previous look.
            if (userInfo == null) {
                return;
            }
            // 更新用户头像
            if (!TextUtils.isEmpty(userInfo.getUserImg()) && avatarImage != null) {
                Glide.with(this)
                        .load(userInfo.getUserImg())
                        .apply(GlideOptions.avatarOptions())
                        .into(avatarImage);
            }
            // 更新用户名字
            if (nameText != null) {
                // Empty or missing names and descriptions are shown as blank text, not as the
                // logged-out placeholders.
                nameText.setText(TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
            }

            // 更新用户描述
            if (introText != null) {
                introText.setText(TextUtils.isEmpty(userInfo.getUserDesc()) ? "" : userInfo.getUserDesc());
            }
        } else {
            // 未登录 重置个人中心状态
            if (avatarImage != null) {
                Glide.with(this)
                        .load(R.drawable.ic_default_avatar)
                        .apply(GlideOptions.avatarOptions())
                        .into(avatarImage);
            }
            if (nameText != null) {
                nameText.setText(R.string.unlogin);
            }
            if (introText != null) {
                introText.setText(R.string.user_default_desc);
            }
        }

        // 更新VIP信息
        if (UserCache.getInstance().isVip()) {
            if (openVipBgImage != null) {
                openVipBgImage.setBackgroundResource(R.drawable.bg_already_vip);
            }
            if (vipTitleText != null) {
                vipTitleText.setText(R.string.already_in_pro);
                vipTitleText.setTextColor(Color.parseColor("#333333"));
            }
            if (vipDescriptionText != null) {
                vipDescriptionText.setText(R.string.vip_default_description);
                vipDescriptionText.setTextColor(Color.parseColor("#FF666666"));
            }
            if (openVipText != null) {
                // The two named packages use the same black button on a rounded background in both
                // VIP states; only the button text changes between states.
                if (TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")) {
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner);
                    openVipText.setTextColor(Color.parseColor("#000000"));
                } else {
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner_15dp_2);
                    openVipText.setTextColor(Color.parseColor("#FFFE9546"));
                }
                openVipText.setText(R.string.view_benefits);
            }
        } else {
            if (openVipBgImage != null) {
                openVipBgImage.setBackgroundResource(R.drawable.bg_open_vip);
            }
            if (vipTitleText != null) {
                vipTitleText.setText(R.string.open_vip);
                vipTitleText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            if (vipDescriptionText != null) {
                vipDescriptionText.setText(R.string.vip_default_description);
                vipDescriptionText.setTextColor(Color.parseColor("#FFFFFFFF"));
            }
            if (openVipText != null) {
                if (TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")) {
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner);
                    openVipText.setTextColor(Color.parseColor("#000000"));
                } else {
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner_15dp_4);
                    openVipText.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                openVipText.setText(R.string.open_immediately);
            }
        }
    }

    /**
     * Views are filled from what UserCache holds right now, and only afterwards does UserCache get
     * asked to refresh user and business info.
     */
    @Override
    public void initData() {
        super.initData();

        updateUserViews();
        refreshWorksSection();

        // 更新用户信息
        UserCache.getInstance().updateUserInfo();
        UserCache.getInstance().updateBusinessialInfo();
    }

    /**
     * 处理页面返回结果
     */
    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Code 0 refreshes everything and then replays the action recorded in LoginPendingManager
        // by openPersonalSpace (PENDING_CODE_PERSONAL_SPACE), openTeamPage
        // (PENDING_CODE_TEAM_SPACE) or onBusinessClick (PENDING_CODE_BUSINESS_DATA). Each
        // branch resets the code to the default so the action runs once; any other pending value
        // is left as it is.
        switch (requestCode) {
            case 0:
                updateUserViews();
                refreshWorksSection();

                int pendingCode = LoginPendingManager.getInstance().getPendingCode();
                if (LoginPendingManager.PENDING_CODE_PERSONAL_SPACE == pendingCode) {
                    // Opens personal space on tab 0 with a 0L argument, then clears the code so a
                    // later result does not open it again.
                    PersonalSpaceActivity.launchWithTab(getContext(), 0, 0L);
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                } else if (LoginPendingManager.PENDING_CODE_TEAM_SPACE == pendingCode) {
                    // An empty team-space URL opens nothing, but the pending code is still cleared
                    // on the next line.
                    if (!TextUtils.isEmpty(UrlConfig.getTeamSpaceUrl())) {
                        WebViewActivity.startWithOptions(getContext(), "", UrlConfig.getTeamSpaceUrl(), false, true, "", "");
                    }
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                } else if (LoginPendingManager.PENDING_CODE_BUSINESS_DATA == pendingCode) {
                    BusinessialDataActivity.launch(getContext());
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                }
                break;
            // Codes 2 and 6666 refresh the profile and works but leave any pending code untouched.
            case 2:
            case 6666:
                updateUserViews();
                refreshWorksSection();
                break;
            // These codes only reload the works grid and team row; the profile and VIP card are
            // not redrawn. Codes not listed do nothing.
            case 3:
            case 8:
            case 18:
            case 100:
            case 102:
                refreshWorksSection();
                break;
            // Code 4 opens personal space on tab 1 for PENDING_CODE_PERSONAL_SPACE, where code 0
            // uses tab 0. For PENDING_CODE_TEAM_SPACE and PENDING_CODE_BUSINESS_DATA it only
            // clears the pending code and opens nothing.
            case 4:
                int pending = LoginPendingManager.getInstance().getPendingCode();
                if (LoginPendingManager.PENDING_CODE_PERSONAL_SPACE == pending) {
                    PersonalSpaceActivity.launchWithTab(getContext(), 1, 0L);
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                } else if (LoginPendingManager.PENDING_CODE_TEAM_SPACE == pending || LoginPendingManager.PENDING_CODE_BUSINESS_DATA == pending) {
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                }
                break;
        }
    }

    /**
     * Dispatches on view id; several views share one handler. For example, avatar, name and intro
     * all go to onAvatarClick, and the menu icon and settings row both go to openSettings.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_avatar == id || R.id.txt_name == id || R.id.txt_introduce == id) {
            // 处理头像点击
            onAvatarClick();
        } else if (R.id.txt_open_vip == id || R.id.imgv_open_vip_bg == id) {
            openVipPage();
        } else if (R.id.imgv_menu == id || R.id.clayout_setting == id) {
            openSettings();
        } else if (R.id.cardv_personal_space == id) {
            openPersonalSpace();
        } else if (R.id.cardv_team_space == id || R.id.cardv_team_info_panel == id || R.id.cardv_team_design_share == id) {
            openTeamPage(v);
        } else if (R.id.clayout_business == id) {
            onBusinessClick();
        } else if (R.id.clayout_other_products == id || R.id.clayout_followus == id) {
            openOtherProducts();
        } else if (R.id.clayout_help_center == id) {
            openHelpCenter();
        } else if (R.id.clayout_encourage == id) {
            openEncouragePage();
        } else if (R.id.clayout_college == id) {
            openCollegePage();
        } else if (R.id.clayout_enterprise_customization == id) {
            openEnterpriseCustomizationPage();
        }
    }

    /**
     * Not logged in: starts login without storing a pending code, so nothing is replayed
     * afterwards. Logged in: opens personal data, except for overseas visitors, who are first
     * checked for bound accounts.
     */
    public void onAvatarClick() {
        if (UserCache.getInstance().isUserLogin()) {
            if (DeviceUtils.isOverseas()) {
                if (UserCache.getInstance().isVisitor()) {
                    // The bind-state request is started from a new thread; both its error path and
                    // an unsuccessful response fall back to personal data.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiManager.getInstance().getApiService().getBindMessage()
                                    .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            startActivity(new Intent(getContext(), PersonalDataActivity.class));
                                        }

                                        @Override
                                        public void onResponse(BaseResponse<BindMessageModel> response) {
                                            if (response == null || !response.isSucceed()) {
                                                startActivity(new Intent(getContext(), PersonalDataActivity.class));
                                                return;
                                            }
                                            // Only when email, Google and Facebook are all unbound
                                            // does the user go to the bind page; any one bound
                                            // opens personal data.
                                            boolean isBindEmail = response.getResult().isBindEmail;
                                            boolean isBindGoogle = response.getResult().isBindGoogle;
                                            boolean isBindFacebook = response.getResult().isBindFacebook;
                                            if (!isBindEmail && !isBindGoogle && !isBindFacebook) {
                                                //打开绑定页面
                                                LoginNavigator.startBindAccount(getContext());
                                            } else {
                                                startActivity(new Intent(getContext(), PersonalDataActivity.class));
                                            }
                                        }
                                    });
                        }
                    }).start();
                } else {
                    startActivity(new Intent(getContext(), PersonalDataActivity.class));
                }
            } else {
                startActivity(new Intent(getContext(), PersonalDataActivity.class));
            }
        } else {
            LoginNavigator.startLogin(getContext());
        }
    }

    public void openVipPage() {
        // Passes the fixed string "vippage_mine_page" through to LoginNavigator with the context.
        LoginNavigator.openVipPage(getContext(), "vippage_mine_page");
    }

    public void openSettings() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    /**
     * Logged in opens personal space directly. Otherwise it stores PENDING_CODE_PERSONAL_SPACE
     * before login, so result code 0 opens tab 0 and code 4 opens tab 1.
     */
    public void openPersonalSpace() {
        if (!UserCache.getInstance().isUserLogin()) {
            // 设置并记录登录待处理事项
            LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_PERSONAL_SPACE);
            // 没登录
            LoginNavigator.startLogin(getContext());
        } else {
            // 进入个人作品
            PersonalSpaceActivity.launch(getContext());
        }
    }

    /**
     * All three team cards store the same PENDING_CODE_TEAM_SPACE when logged out, so after login
     * the replay in onActivityResult opens the team-space URL even if the info panel or design
     * share card was tapped.
     */
    public void openTeamPage(View v) {
        if (!UserCache.getInstance().isUserLogin()) {
            // 设置并记录登录待处理事项
            LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_TEAM_SPACE);
            // 没登录
            LoginNavigator.startLogin(getContext());
        } else {
            String url = "";
            // The URL is chosen by the tapped card's id; an unknown id or an empty configured URL
            // opens nothing.
            if (R.id.cardv_team_space == v.getId()) {
                url = UrlConfig.getTeamSpaceUrl();
            } else if (R.id.cardv_team_info_panel == v.getId()) {
                url = UrlConfig.getTeamInfoPanelUrl();
            } else if (R.id.cardv_team_design_share == v.getId()) {
                url = UrlConfig.getTeamDesignShareUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.startWithOptions(getContext(), "", url, false, true, "", "");
            }
        }
    }

    /**
     * Three outcomes. Overseas builds open HelpActivity. The two named packages open feedback.
     * Every other build opens the help-center URL in a WebView with client details attached.
     */
    public void openHelpCenter() {
        if (!DeviceUtils.isOverseas()) {
            String packageName = getContext().getPackageName();
            if (TextUtils.equals(packageName, "com.dalnevel.poster")
                    || TextUtils.equals(packageName, "com.pinma.poster")) {
                // 打开意见反馈
                FeedbackActivity.start(getActivity());
            } else {
                // Builds "clientInfo=" plus the user agent, then ";userID=" plus the id when
                // logged in. Example: agent A and user 42 give "clientInfo=A;userID=42"; logged
                // out gives just "clientInfo=A".
                String clientParams = "clientInfo=";
                clientParams += DeviceUtils.getUserAgent();
                if (UserCache.getInstance().isUserLogin()) {
                    clientParams += ";userID=";
                    clientParams += UserCache.getInstance().getUserId();
                }
                // clientParams goes in as the fifth argument; this call uses true, false for the
                // two flags, where the team pages use false, true.
                WebViewActivity.startWithOptions(getActivity(), "", UrlConfig.getHelpCenterUrl(), true, false, clientParams, "");
            }
        } else {
            HelpActivity.start(getActivity());
        }
    }

    public void openEncouragePage() {
        LoginNavigator.openAppRating(getContext());
    }

    /**
     * Empty college URL means the tap does nothing.
     */
    public void openCollegePage() {
        String url = UrlConfig.getCollegeUrl();
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.startWithOptions(getContext(), "", url, true, true, "", "");
        }
    }

    /**
     * Same pattern as the college page but with a titled WebView; an empty URL opens nothing.
     */
    public void openEnterpriseCustomizationPage() {
        String url = UrlConfig.getEnterpriseCustomizationUrl();
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.startWithOptions(getContext(), getString(R.string.enterprise_customization_title), url, true, true, "", "");
        }
    }

    public void openOtherProducts() {
        OtherProductsActivity.launch(getContext());
    }

    /**
     * Logged out: stores PENDING_CODE_BUSINESS_DATA, which result code 0 replays by launching the
     * business data screen; code 4 only clears it.
     */
    public void onBusinessClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            // 设置并记录登录待处理事项
            LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_BUSINESS_DATA);
            // 没登录
            LoginNavigator.startLogin(getContext());
        } else {
            BusinessialDataActivity.launch(getContext());
        }
    }

    /**
     * Taps with a null item are ignored.
     */
    @Override
    public void onWorksClick(DesignWorksContent designWorksContent, int position) {
        if (designWorksContent == null) {
            return;
        }
        // Local works are checked against their cover file first. Server works go straight to the
        // preview dialog with the fifth argument true, where local works pass false.
        if (designWorksContent.isLocal()) {
            // 本地作品加载
            // 获取封面图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(designWorksContent.getCover(), options);
            // Preview opens only when the cover's decoded size equals the stored width and height.
            // Any other result, including a cover that cannot be decoded, takes the open path
            // below.
            if (options.outWidth == designWorksContent.width && options.outHeight == designWorksContent.height) {
                DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), designWorksContent, 1, 0, false, false, null);
            } else {
                // The progress dialog stays up until openDesignContent reports back; it is
                // dismissed before the result is checked, so it closes on both success and
                // failure.
                ProgressDialogUtils.show(getContext(), "", 0);
                DesignManager.getInstance().openDesignContent(getActivity(), 0, designWorksContent, false, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        ProgressDialogUtils.dismiss();
                        // A false result shows the open-failed message; a true result shows
                        // nothing here.
                        if (!result) {
                            ToastHelper.showToastResId(R.string.open_failed);
                        }
                    }
                });
            }
        } else {
            // 网上作品加载
            DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), designWorksContent, 1, 0, true, false, null);
        }
    }
}
