/*
 * Builds the user's personal tab: a profile and VIP header, a grid of up to eight recent design
 * works, and entry points to settings, VIP, team pages and help. initViews binds the views and
 * sets up the four-column grid, then reshapes the layout for the running package name. On resume
 * and on activity results it refreshes the header with updateUserInfoView and the grid with
 * updateWorksVisibility. When the user is logged in, loadWorks reads local works through
 * AppConfig, then fetches server works, merges the two lists, sorts them newest first and hands
 * them to the adapter. Clicking a work opens it in the editor if it is local, or in a preview
 * dialog if it came from the server.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.activity.BusinessialDataActivity;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.OtherProductsActivity;
import com.dalnevel.poster.activity.PersonalDataActivity;
import com.dalnevel.poster.activity.PersonalSpaceActivity;
import com.dalnevel.poster.activity.SettingsActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.adapter.DesignWorksSimpleListAdapter;
import com.dalnevel.poster.CompleteCallback;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.utils.LoadingDialogUtil;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.EncourageUtils;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.utils.UrlConfig;
import com.dalnevel.poster.utils.AppInfoUtil;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registered as the works adapter's click listener in initViews, so onDesignWorksClick receives
 * grid taps.
 */
public class MineFragment extends BaseFragment implements
        DesignWorksSimpleListAdapter.OnDesignWorksSimpleListener {

    @BindView(R.id.clayout_userinfo)
    ConstraintLayout mUserInfoLayout;
    @BindView(R.id.imgv_avatar)
    ImageView mAvatarImgView;
    @BindView(R.id.txt_name)
    TextView mNameTxtView;
    @BindView(R.id.txt_introduce)
    TextView mIntroduceTxtView;
    @BindView(R.id.imgv_menu)
    ImageView mMenuImgView;//个人设置菜单
    @BindView(R.id.imgv_vip_mark)
    ImageView mVipMarkImgView;//vip标志
    @BindView(R.id.txt_vip_description)
    TextView mVipDescTxtView;//vip描述
    @BindView(R.id.imgv_open_vip_bg)
    ImageView mOpenVipBgImgView;//开通vip按钮背景
    @BindView(R.id.txt_open_vip)
    TextView mOpenVipTxtView;//开通vip按钮

    /**
     * Its width and that of the design-share card are set to 128dp for one package variant in
     * initViews.
     */
    @BindView(R.id.cardv_team_info_panel)
    CardView mTeamInfoPanelCardView;
    @BindView(R.id.cardv_team_design_share)
    CardView mTeamDesignShareCardView;
    /**
     * Shown and hidden together with the works grid, following the login state.
     */
    @BindView(R.id.llayout_team_dispatch)
    LinearLayout mTeamDispatchLayout;//团队调度
    @BindView(R.id.recyv_works_list)
    RecyclerView mWorksListRecyView;

    @BindView(R.id.clayout_other_products)
    ConstraintLayout mOtherProductsLayout;
    @BindView(R.id.clayout_help_center)
    ConstraintLayout mHelpCenterLayout;

    /**
     * Holds the last preview opened for a server work, so loadWorks can close it before the list
     * it came from is replaced.
     */
    private DesignContentPreviewDialog previewDialog;
    /**
     * Created in initViews; loadWorks passes its merged list only when this is non-null.
     */
    private DesignWorksSimpleListAdapter worksAdapter;
    /**
     * Local works converted to DesignWorksContent and flagged as local; refilled from scratch on
     * every load.
     */
    private List<DesignWorksContent> worksList;
    /**
     * worksId of each local work, in the same order as worksList; server works with a matching
     * userWorksId are dropped so that a work appears only once.
     */
    private List<Long> worksIds;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Two nested async stages: the local load completes first, and only then is the server request
     * made, so worksIds is ready before server results are filtered.
     */
    private void loadWorks() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the fragment
        // state has been saved.
        if (previewDialog != null && previewDialog.getDialog() != null && previewDialog.getDialog().isShowing()) {
            previewDialog.dismissAllowingStateLoss();
        }
        // Both lists are created together, so the callbacks below can rely on both once either
        // exists.
        if (worksList == null) {
            worksList = new ArrayList<>();
            worksIds = new ArrayList<>();
        }
        AppConfig app = AppConfig.getInstance();
        app.loadLocalWorks(UserCache.getInstance().getUserId(), new CompleteCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> data) {
                // Cleared before refilling so that repeated loads (initViews, resume, activity
                // results) do not stack duplicate entries.
                worksList.clear();
                worksIds.clear();
                if (data != null && !data.isEmpty()) {
                    for (EditContent content : data) {
                        DesignWorksContent worksContent = content.toWorksContent();
                        // The local flag makes onDesignWorksClick open the editor instead of a
                        // preview.
                        worksContent.isLocal = true;
                        worksList.add(worksContent);
                        worksIds.add(content.worksId);
                    }
                }
                // Requests page 1 with 8 items, which matches the cap of eight applied before the
                // adapter is updated.
                PosterApi.getInstance().getUserWorks(1, 8).subscribe(new ResponseSubscriber<BaseListResponse<DesignWorksContent>>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On error only a toast is shown; the adapter keeps whatever list it had
                        // before.
                        ToastUtils.showToast(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignWorksContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed() && response.getResultList() != null) {
                            List<DesignWorksContent> list = response.getResultList().getList();
                            if (list != null) {
                                List<DesignWorksContent> showList = new ArrayList<>();
                                for (DesignWorksContent content : list) {
                                    // Example: local ids [5, 9] and server works with ids 5 and 7
                                    // keep only work 7; the local works 5 and 9 are appended next,
                                    // so the local copy of 5 wins.
                                    if (worksIds == null || worksIds.isEmpty() || !worksIds.contains(content.userWorksId)) {
                                        showList.add(content);
                                    }
                                }
                                if (worksList != null && !worksList.isEmpty()) {
                                    showList.addAll(worksList);
                                }
                                // Sorts by updatedTimeMillis, newest first, comparing the longs
                                // directly rather than subtracting, so a large difference cannot
                                // overflow an int. Example: times 2000 and 1000 order the 2000
                                // work first; equal times keep their merged order because
                                // Collections.sort is stable.
                                Collections.sort(showList, new Comparator<DesignWorksContent>() {
                                    @Override
                                    public int compare(DesignWorksContent o1, DesignWorksContent o2) {
                                        return o1.updatedTimeMillis < o2.updatedTimeMillis ? 1
                                                : (o1.updatedTimeMillis > o2.updatedTimeMillis ? -1 : 0);
                                    }
                                });
                                if (worksAdapter != null) {
                                    // Caps the display at eight. Example: 8 server works, 1
                                    // dropped as a duplicate, plus 3 local works gives 10, so the
                                    // 8 newest are shown; subList is a view over showList.
                                    worksAdapter.setWorksList(showList.size() > 8 ? showList.subList(0, 8) : showList);
                                }
                            }
                        } else {
                            // A failed response shows the server's message and leaves the grid
                            // unchanged.
                            ToastUtils.showText(response.getMsg());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDesignWorksClick(DesignWorksContent content, int index) {
        if (content == null) {
            return;
        }
        if (content.isLocal()) {
            // The loading dialog stays up until openDesign reports back, and the callback
            // dismisses it on both success and failure.
            LoadingDialogUtil.show(getContext(), "", 0);
            AppConfig.getInstance().openDesign(getActivity(), 0, content, false, new CompleteCallback<Boolean>() {
                @Override
                public void onComplete(Boolean data) {
                    LoadingDialogUtil.dismiss();
                    // A false result means the design could not be opened, which is reported with
                    // a toast.
                    if (!data) {
                        ToastUtils.showToast(R.string.open_failed);
                    }
                }
            });
        } else {
            // A new dialog is built for each tap and kept in previewDialog so that a later
            // loadWorks can close it. Recommendations are turned off for this preview.
            previewDialog = new DesignContentPreviewDialog();
            previewDialog.setPreviewMode(0);
            previewDialog.setSourceType(1);
            previewDialog.setContent(content);
            previewDialog.setRecommendEnabled(false);
            previewDialog.show(getChildFragmentManager(), "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
                updateUserInfoView();
                updateWorksVisibility();
                break;
            case 3:
            case 8:
            case 18:
                updateWorksVisibility();
                break;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updateUserInfoView();
        updateWorksVisibility();
        UserCache.getInstance().updateUserInfo();
        UserCache.getInstance().updateBusinessialInfo();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Binding must come first, because every view field used below is null until ButterKnife
        // fills it.
        ButterKnife.bind(this, rootView);
        worksAdapter = new DesignWorksSimpleListAdapter();
        worksAdapter.setOnDesignWorksSimpleListener(this);
        // Four columns, so the cap of eight works gives at most two rows.
        mWorksListRecyView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mWorksListRecyView.setAdapter(worksAdapter);
        mWorksListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 5dp on the left and right and 10dp below, so neighbouring items
                // end up 10dp apart horizontally.
                outRect.set(DensityUtils.dp2px(5f), 0, DensityUtils.dp2px(5f), DensityUtils.dp2px(10f));
            }
        });
        // Same visibility rule as updateWorksVisibility, but without null checks because the views
        // were bound just above.
        if (UserCache.getInstance().isUserLogin()) {
            mWorksListRecyView.setVisibility(View.VISIBLE);
            mTeamDispatchLayout.setVisibility(View.VISIBLE);
            loadWorks();
        } else {
            mWorksListRecyView.setVisibility(View.GONE);
            mTeamDispatchLayout.setVisibility(View.GONE);
        }
        String packageName = getContext().getPackageName();
        // For the first checked package name: white header text, no menu icon, a resized VIP
        // button with a fixed aspect ratio, smaller 60dp work items, 128dp team cards, and no
        // other-products or help-center rows.
        if (TextUtils.equals(packageName, "com.dalnevel.poster")) {
            mUserInfoLayout.setBackground(getResources().getDrawable(R.drawable.bg_design_top));
            mNameTxtView.setTextColor(Color.WHITE);
            mNameTxtView.setMaxWidth(DensityUtils.dp2px(170f));
            mIntroduceTxtView.setTextColor(Color.WHITE);
            mMenuImgView.setVisibility(View.GONE);
            mVipMarkImgView.setImageResource(R.drawable.ic_vip);
            ConstraintLayout.LayoutParams imgvCp = (ConstraintLayout.LayoutParams) mOpenVipBgImgView.getLayoutParams();
            imgvCp.topMargin = DensityUtils.dp2px(17f);
            // Fixes the button background's width-to-height ratio within the ConstraintLayout.
            imgvCp.dimensionRatio = "872:243";
            mOpenVipBgImgView.setLayoutParams(imgvCp);
            ConstraintLayout.LayoutParams txtvCp = (ConstraintLayout.LayoutParams) mOpenVipTxtView.getLayoutParams();
            txtvCp.width = DensityUtils.dp2px(82f);
            txtvCp.height = DensityUtils.dp2px(34f);
            mOpenVipTxtView.setLayoutParams(txtvCp);
            mVipDescTxtView.setVisibility(View.GONE);
            worksAdapter.setItemSize(DensityUtils.dp2px(60f));
            LinearLayout.LayoutParams ctParams = (LinearLayout.LayoutParams) mTeamInfoPanelCardView.getLayoutParams();
            ctParams.width = DensityUtils.dp2px(128f);
            mTeamInfoPanelCardView.setLayoutParams(ctParams);
            ctParams = (LinearLayout.LayoutParams) mTeamDesignShareCardView.getLayoutParams();
            ctParams.width = DensityUtils.dp2px(128f);
            mTeamDesignShareCardView.setLayoutParams(ctParams);
            mOtherProductsLayout.setVisibility(View.GONE);
            mHelpCenterLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals(packageName, "com.pinma.poster")) {
            mOtherProductsLayout.setVisibility(View.GONE);
            mHelpCenterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each view is null-checked, so calls made while views are unbound touch nothing; the package
     * name picks between the mini and regular VIP drawables.
     */
    private void updateUserInfoView() {
        String packageName = getContext().getPackageName();
        if (UserCache.getInstance().isUserLogin()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // Logged in but with no cached info: the header is left exactly as it was.
            if (userInfo == null) {
                return;
            }
            if (!TextUtils.isEmpty(userInfo.getUserImg()) && mAvatarImgView != null) {
                Glide.with(this).load(userInfo.getUserImg())
                        .apply(ImageOptions.getAvatarOptions())
                        .into(mAvatarImgView);
            }
            if (mNameTxtView != null) {
                // An empty or null name is shown as an empty string.
                mNameTxtView.setText(TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
            }
            if (mIntroduceTxtView != null) {
                mIntroduceTxtView.setText(TextUtils.isEmpty(userInfo.getUserDesc()) ? "" : userInfo.getUserDesc());
            }
            // VIP users get the already-VIP background, a gold description and a view-benefits
            // button; everyone else gets the open-VIP styling and an open-now button.
            if (UserCache.getInstance().isVip()) {
                if (mOpenVipBgImgView != null) {
                    mOpenVipBgImgView.setBackgroundResource(TextUtils.equals(packageName, "com.dalnevel.poster") ? R.drawable.bg_already_vip_mini : R.drawable.bg_already_vip);
                }
                if (mVipDescTxtView != null) {
                    mVipDescTxtView.setText(R.string.vip_default_description);
                    mVipDescTxtView.setTextColor(Color.parseColor("#FFE6A144"));
                }
                if (mOpenVipTxtView != null) {
                    mOpenVipTxtView.setBackgroundResource(TextUtils.equals(packageName, "com.dalnevel.poster") ? R.drawable.bg_rounded_corner : R.drawable.bg_rounded_corner_15dp_2);
                    mOpenVipTxtView.setText(R.string.view_benefits);
                }
                if (mVipMarkImgView != null) {
                    mVipMarkImgView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mOpenVipBgImgView != null) {
                    mOpenVipBgImgView.setBackgroundResource(TextUtils.equals(packageName, "com.dalnevel.poster") ? R.drawable.bg_open_vip_mini : R.drawable.bg_open_vip);
                }
                if (mVipDescTxtView != null) {
                    mVipDescTxtView.setText(R.string.vip_default_description2);
                    mVipDescTxtView.setTextColor(Color.parseColor("#FFEFE4AF"));
                }
                if (mOpenVipTxtView != null) {
                    mOpenVipTxtView.setBackgroundResource(TextUtils.equals(packageName, "com.dalnevel.poster") ? R.drawable.bg_rounded_corner : R.drawable.bg_rounded_corner_15dp);
                    mOpenVipTxtView.setText(R.string.open_immediately);
                }
                if (mVipMarkImgView != null) {
                    // INVISIBLE rather than GONE keeps the mark's space, so views constrained to
                    // it do not move.
                    mVipMarkImgView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Logged-out users get the default avatar, placeholder texts and the same non-VIP
            // styling as a logged-in non-VIP user.
            if (mAvatarImgView != null) {
                Glide.with(this).load(R.drawable.ic_default_avatar)
                        .apply(ImageOptions.getAvatarOptions())
                        .into(mAvatarImgView);
            }
            if (mNameTxtView != null) {
                mNameTxtView.setText(R.string.unlogin);
            }
            if (mIntroduceTxtView != null) {
                mIntroduceTxtView.setText(R.string.user_default_desc);
            }
            if (mOpenVipBgImgView != null) {
                mOpenVipBgImgView.setBackgroundResource(TextUtils.equals(packageName, "com.dalnevel.poster") ? R.drawable.bg_open_vip_mini : R.drawable.bg_open_vip);
            }
            if (mVipDescTxtView != null) {
                mVipDescTxtView.setText(R.string.vip_default_description2);
                mVipDescTxtView.setTextColor(Color.parseColor("#FFEFE4AF"));
            }
            if (mOpenVipTxtView != null) {
                mOpenVipTxtView.setBackgroundResource(TextUtils.equals(packageName, "com.dalnevel.poster") ? R.drawable.bg_rounded_corner : R.drawable.bg_rounded_corner_15dp);
                mOpenVipTxtView.setText(R.string.open_immediately);
            }
            if (mVipMarkImgView != null) {
                mVipMarkImgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Logged in: shows the grid and reloads the works on every call. Logged out: only hides the
     * grid and team row; the adapter's old list is not cleared.
     */
    private void updateWorksVisibility() {
        if (UserCache.getInstance().isUserLogin()) {
            if (mWorksListRecyView != null) {
                mWorksListRecyView.setVisibility(View.VISIBLE);
            }
            if (mTeamDispatchLayout != null) {
                mTeamDispatchLayout.setVisibility(View.VISIBLE);
            }
            loadWorks();
        } else {
            if (mWorksListRecyView != null) {
                mWorksListRecyView.setVisibility(View.GONE);
            }
            if (mTeamDispatchLayout != null) {
                mTeamDispatchLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens personal data when logged in, otherwise the login screen.
     */
    @OnClick({2131231191, 2131232017, 2131231994})
    public void onUserInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            startActivity(new Intent(getContext(), PersonalDataActivity.class));
        } else {
            LoginActivity.start(getContext());
        }
    }

    /**
     * Both bound views open the settings screen without any login check.
     */
    @OnClick({2131231240, 2131230917})
    public void onMenuClick() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    @OnClick(2131230901)
    public void onEncourageClick() {
        EncourageUtils.encourage(getContext());
    }

    /**
     * Logged-in users reach the VIP page tagged with this page as the source; others are sent to
     * login.
     */
    @OnClick({2131232019, 2131231248})
    public void onVipInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            VipActivity.startFromSource(getContext(), "vippage_mine_page");
        } else {
            LoginActivity.start(getContext());
        }
    }

    /**
     * Logged-out users see a prompt toast before being sent to login.
     */
    @OnClick(2131230867)
    public void onPersonalSpaceClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            PersonalSpaceActivity.start(getContext());
        }
    }

    /**
     * Same login gate as the personal space entry, leading to the business data screen.
     */
    @OnClick(2131230893)
    public void onBusinessClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            BusinessialDataActivity.start(getContext());
        }
    }

    @OnClick({R.id.cardv_team_space, R.id.cardv_team_info_panel, R.id.cardv_team_design_share})
    public void onTeamSpaceClick(View v) {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            String url = "";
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

    @OnClick(2131230911)
    public void onOtherProductsClick() {
        OtherProductsActivity.start(getContext());
    }

    @OnClick(R.id.clayout_help_center)
    public void onHelpCenterClick() {
        // Builds "clientInfo=<info>", and when the user is logged in adds ";userID=<id>", for
        // example "clientInfo=X;userID=42"; the string is passed to the web view together with the
        // help-center URL.
        String clientInfo = "clientInfo=" + AppInfoUtil.getClientInfo();
        if (UserCache.getInstance().isUserLogin()) {
            clientInfo += ";userID=";
            clientInfo += UserCache.getInstance().getUserId();
        }
        WebViewActivity.startWithOptions(getContext(), "", UrlConfig.getHelpCenterUrl(), true, false, clientInfo, "");
    }
}
