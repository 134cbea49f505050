/*
 * Shows the user's works, drafts and collects as three pages of a ViewPager2 whose swiping is
 * turned off. Pages change only through the tab texts, route results or the launch extras. The
 * fragments list holds the page fragments and is read by index by the adapter, the route handler
 * and the batch buttons. pageIndex tracks the shown page through onPageSelected and gates batch
 * mode, which only the works page offers and which swaps the tab bar for a cloud space summary.
 * onRouteResult receives typed events and forwards each to the matching list updates on the
 * fragments.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.fragment.CollectListFragment;
import com.elrebex.base.fragment.DraftListFragment;
import com.elrebex.base.fragment.WorksListFragment;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceActivity extends BaseFragmentActivity {
    @BindView(R.id.imgv_batch_operate)
    ImageView mBatchOpImgView;
    @BindView(R.id.llayout_cloud_space)
    LinearLayout mCloudSpaceLayout;
    @BindView(R.id.llayout_tab)
    LinearLayout mTabLayout;
    @BindView(R.id.txt_cancel)
    TextView mCancelTxtView;
    @BindView(R.id.txt_space_capacity)
    TextView mSpaceCapacityTxtView;
    @BindView(R.id.txt_space_already_used)
    TextView mSpaceUsedTxtView;
    @BindView(R.id.txt_space_upgrade)
    TextView mSpaceUpgradeTxtView;
    @BindView(R.id.txt_works)
    TextView mWorksTxtView;
    @BindView(R.id.txt_drafts)
    TextView mDraftsTxtView;
    @BindView(R.id.txt_collects)
    TextView mCollectsTxtView;
    @BindView(R.id.vp_space_content)
    ViewPager2 mContentVp;
    /**
     * Index of the shown page: 0 works, 1 drafts, 2 collects. Set from the launch extra in
     * onCreate and afterwards by onPageSelected.
     */
    private int pageIndex = 0;
    /**
     * The order is fixed at works, drafts, collects. onRouteResult, onBatchOperateClick,
     * onCancelClick and onCreate cast by index, so reordering this list breaks those casts.
     */
    private List<Fragment> fragments;

    /**
     * Opens the works page with no works preset.
     */
    public static void launch(Context context) {
        launchWithTab(context, 0, 0);
    }

    /**
     * Same as start with no H5 code.
     */
    public static void launchWithTab(Context context, int pos, long worksId) {
        start(context, pos, worksId, null);
    }

    /**
     * pos is the page index to open. A worksId of 0 means no works to preset; then a non-null code
     * (an H5 works code) picks the work instead. Both are passed to the works list only when pos
     * is 0.
     */
    public static void start(Context context, int pos, long worksId, String code) {
        // All three extras are always put; a null code reads back as null in onCreate, so no code
        // is applied.
        Intent intent = new Intent(context, PersonalSpaceActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pos);
        intent.putExtra("EXTRA_WORKS_ID", worksId);
        intent.putExtra("EXTRA_WORKS_CODE", code);
        context.startActivity(intent);
    }

    private void updateSpaceInfo() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        // With no cached user info the capacity and usage texts are left as they were; only the
        // upgrade link below is updated.
        if (userInfo != null) {
            // A null total or used size counts as 0.
            long totalSize = 0;
            if (userInfo.getTotalCloudSize() != null) {
                totalSize = userInfo.getTotalCloudSize();
            }
            mSpaceCapacityTxtView.setText(FileUtils.formatFileSize(totalSize));
            long usedSize = 0;
            if (userInfo.getUsedCloudSize() != null) {
                usedSize = userInfo.getUsedCloudSize();
            }
            float usedRatio = 0;
            // A zero total keeps the ratio at 0 instead of dividing by zero.
            if (totalSize != 0) {
                usedRatio = (float) usedSize / (float) totalSize;
            }
            // The percentage is truncated, not rounded: 700 used of 1000 gives 0.7 and shows
            // "70%", while 0.6999 shows "69%".
            mSpaceUsedTxtView.setText((int) (usedRatio * 100) + "%");
            // Red once more than 60% is used; a ratio of exactly 0.6 stays dark gray.
            int color = usedRatio > 0.6f ? 0xFFFF0000 : Color.parseColor("#333333");
            mSpaceUsedTxtView.setTextColor(color);
        }
        // The upgrade link shows for non-VIP users whether or not user info is cached.
        int visible = UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE;
        mSpaceUpgradeTxtView.setVisibility(visible);
    }

    @Override
    public void onRouteResult(int type, Intent intent) {
        super.onRouteResult(type, intent);
        WorksListFragment worksListFragment = null;
        DraftListFragment draftListFragment = null;
        CollectListFragment collectListFragment = null;
        // Fragments are taken only when the list has exactly three entries; otherwise all stay
        // null, each branch skips its fragment calls, and the page switches still happen.
        if (fragments != null && 3 == fragments.size()) {
            worksListFragment = (WorksListFragment) fragments.get(0);
            draftListFragment = (DraftListFragment) fragments.get(1);
            collectListFragment = (CollectListFragment) fragments.get(2);
        }
        switch (type) {
            // Types 0 to 2 share one refresh. Drafts reload in both login states, while the works
            // and collects pages switch between their content and a login prompt.
            case 0:
            case 1:
            case 2:
                // 根据登录状态刷新作品、草稿、收藏
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.showWorksList();
                    }
                    if (draftListFragment != null) {
                        draftListFragment.reloadDrafts();
                    }
                    if (collectListFragment != null) {
                        collectListFragment.showLoggedInState();
                    }
                } else {
                    if (worksListFragment != null) {
                        worksListFragment.showLoginRequired();
                    }
                    if (draftListFragment != null) {
                        draftListFragment.reloadDrafts();
                    }
                    if (collectListFragment != null) {
                        collectListFragment.showLoginPrompt();
                    }
                }
                break;
            case 3: {
                // A missing extra gives 0. The works list targets this id with no code and
                // refreshes, drafts reload, and the pager moves to the works page.
                long worksId = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                if (worksListFragment != null) {
                    worksListFragment.setTargetWorks(worksId, null);
                    worksListFragment.refreshWorks();
                }
                if (draftListFragment != null) {
                    draftListFragment.reloadDrafts();
                }
                mContentVp.setCurrentItem(0);
                break;
            }
            case 8: {
                // Each id in the array is removed from all three lists; a missing array does
                // nothing.
                long[] worksIds = intent.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                if (worksIds != null) {
                    for (long id : worksIds) {
                        if (worksListFragment != null) {
                            worksListFragment.removeWorksItem(id);
                        }
                        if (draftListFragment != null) {
                            draftListFragment.removeDraft(id);
                        }
                        if (collectListFragment != null) {
                            collectListFragment.removeCollect(id);
                        }
                    }
                }
                break;
            }
            case 9: {
                long[] worksIds = intent.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                // The same name is applied to every id in the list, in works, drafts and collects
                // alike.
                String name = intent.getStringExtra("EXTRA_WORKS_NAME");
                if (worksIds != null) {
                    for (long id : worksIds) {
                        if (worksListFragment != null) {
                            worksListFragment.updateWorksName(id, name);
                        }
                        if (draftListFragment != null) {
                            draftListFragment.updateDraftTitle(id, name);
                        }
                        if (collectListFragment != null) {
                            collectListFragment.updateCollectTitle(id, name);
                        }
                    }
                }
                break;
            }
            case 15:
            case 16: {
                long concreteId = intent.getLongExtra("EXTRA_CONCRETE_ID", 0);
                // Type 15 marks the item collected and 16 marks it uncollected; the collects page
                // is reloaded in full rather than patched.
                boolean collected = 15 == type;
                if (worksListFragment != null) {
                    worksListFragment.updateCollectState(concreteId, collected);
                }
                if (collectListFragment != null) {
                    collectListFragment.reloadCollects();
                }
                break;
            }
            // Type 18 refreshes only the works list.
            case 18:
                if (worksListFragment != null) {
                    worksListFragment.refreshWorks();
                }
                break;
            // Type 100 refreshes works and drafts and opens the drafts page. Any other type gets
            // no handling beyond super.
            case 100:
                if (worksListFragment != null) {
                    worksListFragment.refreshWorks();
                }
                if (draftListFragment != null) {
                    draftListFragment.reloadDrafts();
                }
                mContentVp.setCurrentItem(1);
                break;
        }
    }

    @OnClick(R.id.imgv_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.imgv_batch_operate)
    public void onBatchOperateClick() {
        // Batch mode exists only on the works page; on other pages the tap is ignored.
        if (pageIndex != 0) {
            return;
        }
        // Swaps the toolbar: hides the batch icon and the tabs and shows the cancel text and the
        // cloud space summary, which is then filled from the cached user info.
        mBatchOpImgView.setVisibility(View.GONE);
        mCancelTxtView.setVisibility(View.VISIBLE);
        mCloudSpaceLayout.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.GONE);
        updateSpaceInfo();
        if (this.fragments != null && !this.fragments.isEmpty()) {
            WorksListFragment worksListFragment = (WorksListFragment) this.fragments.get(0);
            if (worksListFragment != null) {
                // 显示批量操作
                worksListFragment.setDisplayMode(1);
            }
        }
    }

    /**
     * The toolbar is restored and the works list leaves batch mode on any page. The batch icon
     * stays hidden when not on the works page.
     */
    @OnClick(R.id.txt_cancel)
    public void onCancelClick() {
        // Restores the toolbar that onBatchOperateClick replaced.
        mBatchOpImgView.setVisibility(View.VISIBLE);
        mCancelTxtView.setVisibility(View.GONE);
        mCloudSpaceLayout.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        if (pageIndex != 0) {
            mBatchOpImgView.setVisibility(View.GONE);
        }
        if (this.fragments != null && !this.fragments.isEmpty()) {
            WorksListFragment worksListFragment = (WorksListFragment) this.fragments.get(0);
            if (worksListFragment != null) {
                // 隐藏批量操作
                worksListFragment.setDisplayMode(0);
            }
        }
    }

    @OnClick(R.id.txt_space_upgrade)
    public void onUpgradeClick() {
        // Opens the VIP page with a fixed source tag.
        LoginNavigator.openVipPage(this, "vippage_design_cloud_limit_pop");
    }

    @OnClick(R.id.txt_works)
    public void onWorksClick() {
        // Each tab requires login; without it the login screen opens and the page stays. With
        // login the pager moves only when a different page is picked, and onPageSelected then
        // updates pageIndex and the tab highlights.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(this);
            return;
        }
        if (pageIndex != 0) {
            mContentVp.setCurrentItem(0);
        }
    }

    @OnClick(R.id.txt_drafts)
    public void onDraftsClick() {
        // Same login gate as onWorksClick, for the drafts page.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(this);
            return;
        }
        if (pageIndex != 1) {
            mContentVp.setCurrentItem(1);
        }
    }

    @OnClick(R.id.txt_collects)
    public void onCollectsClick() {
        // Same login gate as onWorksClick, for the collects page.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(this);
            return;
        }
        if (pageIndex != 2) {
            mContentVp.setCurrentItem(2);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_space);
        // Binding must follow setContentView so the annotated views exist when they are looked up.
        ButterKnife.bind(this);
        // Fresh fragments in works, drafts, collects order; on restore they are replaced below by
        // the instances the fragment manager brought back.
        this.fragments = new ArrayList<>();
        this.fragments.add(new WorksListFragment());
        this.fragments.add(new DraftListFragment());
        this.fragments.add(new CollectListFragment());
        if (savedInstanceState != null) {
            // The adapter restores its own fragments, so the list must point at those instances.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof WorksListFragment) {
                    this.fragments.set(0, restored);
                } else if (restored instanceof DraftListFragment) {
                    this.fragments.set(1, restored);
                } else if (restored instanceof CollectListFragment) {
                    this.fragments.set(2, restored);
                }
            }
        }
        // Swiping is off, so the page changes only through setCurrentItem calls in this class.
        mContentVp.setUserInputEnabled(false);
        // A limit of 3 with only three pages keeps all of them created alongside the shown one, so
        // route results can reach each fragment.
        mContentVp.setOffscreenPageLimit(3);
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the list's own instance, so the fragment the pager shows is the same
                // object the activity casts and calls; getItemCount equals the list size, so
                // positions stay in range.
                if (fragments != null && position < fragments.size()) {
                    return fragments.get(position);
                }
                return null;
            }

            @Override
            public int getItemCount() {
                return fragments == null ? 0 : fragments.size();
            }
        });
        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps pageIndex in step with the pager; the tab highlights and the batch icon
                // follow the selected page.
                pageIndex = position;

                mWorksTxtView.setSelected(position == 0);
                mDraftsTxtView.setSelected(1 == position);
                mCollectsTxtView.setSelected(2 == position);
                mBatchOpImgView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        });
        pageIndex = 0;
        long worksId = 0;
        String code = null;
        if (getIntent() != null) {
            // Missing extras default to page 0, works id 0 and a null code.
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
            worksId = getIntent().getLongExtra("EXTRA_WORKS_ID", 0);
            code = getIntent().getStringExtra("EXTRA_WORKS_CODE");
        }
        if (pageIndex == 0) {
            if (this.fragments != null && !this.fragments.isEmpty()) {
                WorksListFragment worksListFragment = (WorksListFragment) this.fragments.get(0);
                if (worksListFragment != null) {
                    // The works list starts in normal display mode; setTargetWorks is called only
                    // when the id is non-zero or a code is present.
                    worksListFragment.setDisplayMode(0);
                    if (worksId != 0 || code != null) {
                        worksListFragment.setTargetWorks(worksId, code);
                    }
                }
            }
        }
        mContentVp.setCurrentItem(pageIndex);
        // Applies the same batch icon rule as onPageSelected to the starting page.
        mBatchOpImgView.setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);
        // Requests a refresh of the cached user info, which updateSpaceInfo reads when batch mode
        // opens.
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
}
