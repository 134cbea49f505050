/*
 * Shows an onboarding pager of three to five pages: three GuideFragments always, a fourth when
 * AppConfigManager enables AI, and a VipFragment last when the guide VIP page is enabled.
 * onPageSelected keeps currentPosition in step with the pager, and the next button reads it either
 * to step forward or, on the last page, to open the main screen and finish. The VipFragment's
 * onDismiss callback and event type 17 leave the same way. Back presses do nothing here.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.GuideFragment;
import com.elrebex.base.fragment.VipFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.ui.widget.NoScrollViewPager;
import com.elrebex.base.util.LoginNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, VipFragment.VipPersonalDetailListener {

    private NoScrollViewPager viewPager;
    private TextView nextButton;

    private List<Fragment> fragments;
    private int currentPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pendingClipboardCheck = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.txt_next);
        nextButton.setOnClickListener(this);
        // The fragments are built once and kept in this list; the adapter hands back these same
        // instances by index.
        fragments = new ArrayList<>();
        GuideFragment fragment1 = new GuideFragment();
        fragment1.setPageIndex(1);
        fragments.add(fragment1);
        GuideFragment fragment2 = new GuideFragment();
        fragment2.setPageIndex(2);
        fragments.add(fragment2);
        GuideFragment fragment3 = new GuideFragment();
        fragment3.setPageIndex(3);
        fragments.add(fragment3);

        // Optional pages shift the count. With both flags on there are 5 pages at indexes 0 to 4
        // and the VIP page sits at 4; with both off there are 3.
        if (AppConfigManager.getInstance().isAiEnabled()) {
            GuideFragment fragment4 = new GuideFragment();
            fragment4.setPageIndex(4);
            fragments.add(fragment4);
        }

        if (AppConfigManager.getInstance().isGuideVipEnabled()) {
            VipFragment vipFragment = new VipFragment();
            vipFragment.setSourcePage("vippage_guide");
            vipFragment.setOnVipPersonalDetailListener(this);
            vipFragment.setCompactLayout(true);
            fragments.add(vipFragment);
        }

        initPagerAdapter();

        currentPosition = 0;
        viewPager.setCurrentItem(0);
    }

    private void initPagerAdapter() {
        // The offscreen limit equals the page count, so every page stays created while paging and
        // keeps its state.
        viewPager.setOffscreenPageLimit(null == fragments ? 0 : fragments.size());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return null == fragments ? 0 : fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (null != fragments && position < fragments.size()) {
                    return fragments.get(position);
                } else {
                    return null;
                }
            }
        });

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;

        Fragment fragment = fragments.get(position);
        // Indexes 2 and 3 start their before/after slider with animateTo(5000). If AI is off,
        // index 3 is the VipFragment, so the instanceof test fails and the VIP branch below
        // handles it.
        if ((2 == currentPosition || 3 == currentPosition) && fragment instanceof GuideFragment) {
            GuideFragment guideFragment = (GuideFragment) fragment;
            if (null != guideFragment && null != guideFragment.beforeAfterSlider) {
                guideFragment.beforeAfterSlider.animateTo(5000);
            }
        } else if (fragment instanceof VipFragment) {
            VipFragment vipFragment = (VipFragment) fragment;
            if (null != vipFragment) {
                vipFragment.resumeBannerScroll();
            }
            // The next button is hidden on the VIP page, so leaving from there goes through
            // onDismiss or event 17.
            nextButton.setVisibility(View.GONE);
        }

        // Only the last index gets the start label. For example, with 4 pages index 3 shows it,
        // and indexes 0 to 2 show R.string.next.
        if (currentPosition >= fragments.size() - 1) {
            nextButton.setText("开始体验");
        } else {
            nextButton.setText(R.string.next);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_next == id) {
            // Moves one page forward; on the last page it opens the main screen with argument 0
            // and closes the guide.
            if (currentPosition < fragments.size() - 1) {
                viewPager.setCurrentItem(currentPosition + 1);
            } else {
                LoginNavigator.startMainActivity(this, 0);

                finish();
            }
        }
    }

    @Override
    public void onDismiss() {
        LoginNavigator.startMainActivity(this, 0);
        finish();
    }

    @Override
    public void onComboSelected(VipComboContent combo) {
    }

    @Override
    public void onEvent(int eventType, Intent intent) {
        super.onEvent(eventType, intent);
        // Event 17 also opens the main screen and closes the guide.
        if (17 == eventType) {
            LoginNavigator.startMainActivity(this, 0);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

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
