/*
 * Hosts a works page and a collect page in a ViewPager2 and passes events from the base activity's
 * onEventReceived on to whichever page fragments exist. onCreate creates or reuses both fragments,
 * gives them to the adapter and chooses the start page from the launch intent. The page callback
 * keeps currentPage and the tab highlight in step, and the click handlers read currentPage so they
 * skip switching to the page already shown. A tap on either tab sends a logged-out user to the
 * login screen instead. onResume can point the works list at one works and runs guide step 2.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.fragment.CollectListFragment;
import com.dalnevel.poster.fragment.WorksListFragment;
import com.dalnevel.poster.manager.GuideManager;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;

/**
 * 作品和收藏页
 */
public class WorksAndCollectActivity extends BaseFragmentActivity {

    /**
     * Tab labels. Their selected state marks the current page and is set only in onPageSelected.
     */
    @BindView(R.id.txt_works)
    TextView mWorksTxtView;
    @BindView(R.id.txt_collects)
    TextView mCollectsTxtView;
    @BindView(R.id.vp_content)
    ViewPager2 mContentVp;

    /**
     * Both fragments are set in onCreate. The event handler null-checks them because an event
     * can come before that point.
     */
    private WorksListFragment worksFragment;
    private CollectListFragment collectFragment;
    /**
     * Index of the page shown, 0 for works and 1 for collect. It is written only by
     * onPageSelected.
     */
    private int currentPage = 0;

    @Override
    public void onEventReceived(int code, Intent content) {
        super.onEventReceived(code, content);
        // Codes 0, 1 and 2 share one branch. It reads the login state from UserCache rather than
        // from the code, so each of them brings both lists in line with the current session.
        switch (code) {
            case 0:
            case 1:
            case 2:
                if (UserCache.getInstance().isUserLogin()) {
                    if (null != worksFragment) {
                        worksFragment.onUserLogin();
                    }

                    if (null != collectFragment) {
                        collectFragment.onUserLogin();
                    }
                } else {
                    if (null != worksFragment) {
                        worksFragment.onUserLogout();
                    }
                    if (null != collectFragment) {
                        collectFragment.onUserLogout();
                    }
                }

                break;
            // Code 18 refreshes only the works list and leaves the collect list as it is.
            case 18:
                if(null != worksFragment){
                    worksFragment.refresh();
                }

                break;
            case 8:
                // A missing extra gives 0, and that 0 is still passed on to the collect list.
                long favorId = content.getLongExtra("EXTRA_WORKS_ID", 0);
                if (null != collectFragment) {
                    collectFragment.onCollectChanged(favorId);
                }

                break;
            case 9:
                long worksId = content.getLongExtra("EXTRA_WORKS_ID", 0);
                String worksName = content.getStringExtra("EXTRA_WORKS_NAME");
                if (null != collectFragment) {
                    collectFragment.updateWorksName(worksId, worksName);
                }

                break;
            case 15:
            case 16:
                long wid = content.getLongExtra("EXTRA_CONCRETE_ID", 0);
                // Code 15 marks the removed works as local and code 16 as not local. For either
                // code the collect list is refreshed as well.
                boolean isLocal = 15 == code;
                if (null != worksFragment) {
                    worksFragment.removeWorks(wid, isLocal);
                }

                if (null != collectFragment) {
                    collectFragment.refresh();
                }

                break;
        }
    }

    @OnClick(R.id.imgv_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.txt_works)
    public void onWorksClick() {
        // A logged-out user is sent to login and the page stays as it is, so a tap on the collect
        // tab while logged out leaves page 0 shown.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(this);
            return;
        }
        if (currentPage != 0) {
            mContentVp.setCurrentItem(0);
        }
    }

    @OnClick(R.id.txt_collects)
    public void onCollectsClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(this);
            return;
        }
        if(currentPage != 1){
            mContentVp.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_and_collect);
        ButterKnife.bind(this);

        // After recreation the adapter restores its pages under the tags "f0" and "f1", so those
        // instances are reused here.
        Fragment restoredWorks = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment restoredCollect = getSupportFragmentManager().findFragmentByTag("f1");
        worksFragment = restoredWorks instanceof WorksListFragment
                ? (WorksListFragment) restoredWorks : new WorksListFragment();
        collectFragment = restoredCollect instanceof CollectListFragment
                ? (CollectListFragment) restoredCollect : new CollectListFragment();
        // With swiping off, pages change only through the tab clicks and their login check. A
        // limit of 2 with two pages keeps both fragments created, so events can reach either one.
        mContentVp.setUserInputEnabled(false);
        mContentVp.setOffscreenPageLimit(2);
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Any position other than 0 returns the collect fragment.
                if(position == 0){
                    return worksFragment;
                }else{
                    return collectFragment;
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The page is recorded here so the tab click handlers can skip a switch that
                // changes nothing.
                currentPage = position;
                mWorksTxtView.setSelected(position == 0);
                mCollectsTxtView.setSelected(1 == position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // The start page comes from EXTRA_PAGE_INDEX and is 0, the works page, when the intent or
        // the extra is absent.
        int index = 0;
        if(null != getIntent()){
            index = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        mContentVp.setCurrentItem(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launch intent is never cleared. While it carries a non-zero EXTRA_WORKS_ID, the
        // works list is re-targeted and refreshed on every resume, not only the first.
        if(null != getIntent()){
            long worksId = getIntent().getLongExtra("EXTRA_WORKS_ID", 0);
            if(0 != worksId && null != worksFragment){
                worksFragment.setTargetWorksId(worksId);
                worksFragment.refresh();
            }
        }

        // Guide step 2 is shown here at most once. Guiding is then switched off whether or not the
        // guide was displayed this time.
        if (GuideManager.getInstance().isGuiding() && GuideManager.getInstance().getGuideStep() == 2) {
            if (!GuideManager.getInstance().isStepShown()) {
                GuideManager.getInstance().showGuide(this, getWindow().getDecorView());
            }

            GuideManager.getInstance().setGuiding(false);
        }
    }
}
