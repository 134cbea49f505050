/*
 * Drives a profile screen that shows the signed-in user's avatar, name, description and VIP state,
 * plus a horizontal preview of their works. It also routes taps on its items to other screens, and
 * the gated ones send signed-out users to login. refreshUserInfo reads only UserCache, while
 * loadWorks calls DesignWorksApi and feeds the result into worksAdapter. initViews binds the view
 * fields and creates the adapter, and onPageResume and onResultEvent then re-run the two refresh
 * methods. The bound views become null again after unbinding, so both refresh paths check each
 * view before touching it.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.activity.AboutActivity;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.PersonalDataActivity;
import com.dalnevel.poster.activity.SettingsActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.activity.WorksAndCollectActivity;
import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.MineWorksPreviewAdapter;
import com.dalnevel.poster.network.DesignWorksApi;
import com.dalnevel.poster.network.ResponseCallback;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.util.AppInfo;
import com.dalnevel.poster.util.DensityUtil;
import com.dalnevel.poster.util.MarketUtil;
import com.dalnevel.poster.util.ToastUtil;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.widget.SettingItemView;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;

import java.util.List;

public class MineFragment2 extends BaseFragment {

    /**
     * Filled by MineFragment2_ViewBinding when initViews binds the root view, and set back to null
     * by its unbind, which is why the methods below check these fields for null.
     */
    @BindView(R.id.ivAvatar) ImageView mAvatarImgView;
    @BindView(R.id.tvName) TextView mNameTxtView;
    @BindView(R.id.tvIntroduce) TextView mIntroduceTxtView;

    /* 开通vip  */
    @BindView(R.id.ivOpenVipBg) ImageView mOpenVipBgImgView;
    @BindView(R.id.ivVipIcon) ImageView mVipMarkImgView;
    @BindView(R.id.tvOpenVip) TextView mOpenVipTxtView;

    @BindView(R.id.rvWorksPreview)
    RecyclerView mWorksRecyView;
    /* 关于 */
    @BindView(R.id.item_about) SettingItemView mAboutCustomView;

    private MineWorksPreviewAdapter worksAdapter;

    /**
     * Only a signed-in user triggers a request; otherwise the preview is hidden and emptied at
     * once. The callback can arrive after the views were unbound, hence the null checks inside it.
     */
    private void loadWorks(){
        if(UserCache.getInstance().isUserLogin()) {
            DesignWorksApi
                .getInstance()
                .getWorksList(1,20)
                .subscribe(new ResponseCallback<BaseListResponse<DesignWorksContent>>() {
                    @Override
                    public void onFailure(Throwable e) {
                        // A failed request empties the adapter but leaves the list's visibility as
                        // it was.
                        super.onFailure(e);
                        if(worksAdapter != null){
                            worksAdapter.clearData();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onSuccess(BaseListResponse<DesignWorksContent> response) {
                        // _List stays null unless the response exists, reports success and carries
                        // a result list, so a missing piece is handled like an empty list and
                        // hides the preview.
                        List<DesignWorksContent> _List = null;
                        if(response != null
                            && response.isSucceed()
                            && response.getResultList() != null){
                            _List = response.getResultList().getList();
                        }
                        if(_List != null && !_List.isEmpty()){
                            if(mWorksRecyView != null){
                                mWorksRecyView.setVisibility(View.VISIBLE);
                            }
                            if(worksAdapter != null){
                                worksAdapter.setData(_List);
                            }
                        }else{
                            if(mWorksRecyView != null){
                                mWorksRecyView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        }else{
            if(mWorksRecyView != null){
                mWorksRecyView.setVisibility(View.GONE);
            }
            if(worksAdapter != null) {
                worksAdapter.clearData();
            }
        }
    }

    /**
     * Reads only the cached user; if the user is signed in but no UserInfo is cached, it returns
     * without touching any view, so the previous display stays.
     */
    private void refreshUserInfo(){
        if(UserCache.getInstance().isUserLogin()){
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if(userInfo == null){
                return;
            }

            // 用户头像
            if(!TextUtils.isEmpty(userInfo.getUserImg()) && mAvatarImgView != null){
                Glide.with(getContext())
                    .load(userInfo.getUserImg())
                    .apply(ImageOptions.avatarOptions())
                    .into(mAvatarImgView);
            }

            // 用户名称
            if(mNameTxtView != null){
                mNameTxtView.setText(userInfo.getUserName());
            }

            // 用户信息描述
            if(mIntroduceTxtView != null){
                mIntroduceTxtView.setText(userInfo.getUserDesc());
            }

            // vip状态
            if(mOpenVipBgImgView != null
            && mOpenVipTxtView != null
            && mVipMarkImgView != null){
                // VIP status comes from UserCache.isVip, not from the UserInfo read above.
                if(UserCache.getInstance().isVip()) {
                    // 是vip
                    mOpenVipBgImgView.setImageResource(R.drawable.bg_already_vip);
                    mOpenVipTxtView.setText(R.string.view_benefits);
                    mVipMarkImgView.setVisibility(View.VISIBLE);
                }else{
                    // 不是vip
                    mOpenVipBgImgView.setImageResource(R.drawable.bg_open_vip);
                    mOpenVipTxtView.setText(R.string.open_immediately);
                    mVipMarkImgView.setVisibility(View.INVISIBLE);
                }
            }
        }else{
            // 没有登录
            // 用户头像
            if(mAvatarImgView != null) {
                Glide.with(getContext())
                    .load(R.drawable.ic_default_avatar)
                    .apply(ImageOptions.avatarOptions())
                    .into(mAvatarImgView);
            }

            // 用户名称
            if(mNameTxtView != null){
                mNameTxtView.setText(R.string.unlogin);
            }

            // 用户信息描述
            if(mIntroduceTxtView != null){
                mIntroduceTxtView.setText(R.string.user_default_desc);
            }

            // vip状态
            if(mOpenVipBgImgView != null
            && mOpenVipTxtView != null
            && mVipMarkImgView != null){
                mOpenVipBgImgView.setImageResource(R.drawable.bg_open_vip);
                mOpenVipTxtView.setText(R.string.open_immediately);
                mVipMarkImgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Codes 0, 1 and 2 refresh both the user header and the works list, 17 refreshes only the
     * header, 3 only the works; any other code is ignored.
     */
    @Override
    protected void onResultEvent(int requestCode, Intent datas) {
        // 根据事件码刷新用户信息或作品
        if(2 == requestCode
            || 1 == requestCode
            || 0 == requestCode){
            refreshUserInfo();
            loadWorks();
        }else if(17 == requestCode){
            refreshUserInfo();
        }else if(3 == requestCode
        ){
            loadWorks();
        }
    }

    /**
     * Shared by avatar, name and description: a signed-in user opens PersonalDataActivity, anyone
     * else LoginActivity.
     */
    @OnClick({R.id.ivAvatar, R.id.tvName, R.id.tvIntroduce})
    public void onUserInfoClick(){
        if(UserCache.getInstance().isUserLogin()) {
            startActivity(new Intent(getContext(), PersonalDataActivity.class));
        }else{
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     *  开通vip
     */
    @OnClick({R.id.tvOpenVip, R.id.ivOpenVipBg})
    public void onOpenVipClick(){
        // Uses requireContext, so a tap while the fragment is detached throws instead of passing
        // null on; a signed-out user sees a toast and then the login screen.
        if(UserCache.getInstance().isUserLogin()){
            // 登录
            VipActivity.start(requireContext(), "vippage_mine_page");
        }else{
            // 未登录
            ToastUtil.show(R.string.please_login_first);
            LoginActivity.start(requireContext());
        }
    }



    /**
     * 关于
     */
    @OnClick(R.id.item_about)
    public void onAboutClick(){
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    /**
     *  鼓励我们
     */
    @OnClick(R.id.item_encourage)
    public void onEncourageClick(){
        MarketUtil.openMarket(getContext());
    }

    /**
     *  常见问题
     */
    @OnClick(R.id.item_question)
    public void onQuestionClick(){
        WebViewActivity.start(getContext()
            , getString(R.string.common_question), UrlConfig.getQuestionUrl());
    }

    /**
     *  设置
     */
    @OnClick(R.id.item_setting)
    public void onSettingClick(){
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    /**
     *  我的作品
     */
    @OnClick(R.id.itemWork)
    public void onWorksClick(){
        // Same login gate as onOpenVipClick; passes 0 and 0L to WorksAndCollectActivity, where
        // onCollectClick passes 1 in the second place instead.
        if(UserCache.getInstance().isUserLogin()){
            // 登录
            WorksAndCollectActivity.start(
                requireContext()
                , 0
                , 0L);
        }else{
            // 未登录
            ToastUtil.show(R.string.please_login_first);
            LoginActivity.start(requireContext());
        }
    }

    /**
     *  我的收藏
     */
    @OnClick(R.id.itemCollect)
    public void onCollectClick(){
        if(UserCache.getInstance().isUserLogin()){
            // 登录
            WorksAndCollectActivity.start(
                requireContext()
                , 1
                , 0L);
        }else{
            // 未登录
            ToastUtil.show(R.string.please_login_first);
            LoginActivity.start(requireContext());
        }
    }

    /**
     * Shows the cached user data first, then asks UserCache to update it, then reloads the works
     * preview.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();

        // 更新用户信息
        refreshUserInfo();

        // 拉取用户信息
        UserCache.getInstance().updateUserInfo();

        loadWorks();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Binding must come before any use of the view fields below; it throws if a required view
        // is missing from mRootView, and the returned Unbinder is not kept here.
        ButterKnife.bind(this, mRootView);

        mWorksRecyView
            .setLayoutManager(
                new LinearLayoutManager(getContext()
                    , LinearLayoutManager.HORIZONTAL
                    , false));
        // Adds 6dp of space to the right of every item, the last one included, so previews sit
        // apart in the horizontal row.
        mWorksRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, DensityUtil.dp2px(6.0F),0);
            }
        });

        worksAdapter = new MineWorksPreviewAdapter();
        // Every item event, whatever its event name, position or data, opens the same works screen
        // as onWorksClick, but without that method's login check.
        worksAdapter
            .setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
                @Override
                public void onItemEvent(RecyclerView.ViewHolder holder, String event, View view, Object data, int position) {
                    WorksAndCollectActivity.start(
                        getContext()
                        , 0
                        , 0L);
                }
            });
        mWorksRecyView.setAdapter(worksAdapter);

        // 关于
        mAboutCustomView.setDesc(AppInfo.getVersionName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine2;
    }
}
