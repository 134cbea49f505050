/*
 * Shows a fixed four-page onboarding pager of GuideFragments with four indicator dots and a skip
 * label. The adapter creates pages lazily in getItem and stores the fragment that instantiateItem
 * returns in the four page fields. The page-change listener uses those fields to start the slider
 * animation on the third and fourth pages. onCreate sets the layout, then initViews binds the dots
 * and the skip label before initViewPager, which needs them. Skip appears only on the last page
 * and opens the main screen.
 */
package com.elrebex.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.GuideFragment;
import com.elrebex.base.util.LoginNavigator;

public class GuideOverseasActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;

    /**
     * Positions 0 to 3 map to these four fields, and each page is also given the ViewPager through
     * setViewPager.
     */
    private GuideFragment firstPage;
    private GuideFragment secondPage;
    private GuideFragment thirdPage;
    private GuideFragment fourthPage;

    /**
     * Indicator dots; exactly one is selected, matching the current position.
     */
    private View firstCircle;
    private View secondCircle;
    private View thirdCircle;
    private View fourthCircle;
    private TextView skipText;

    /**
     * Pages are created on the first getItem call, or restored by the fragment manager, and cached
     * in fields by instantiateItem so onPageSelected can reach them. Until then they are null,
     * hence the null checks.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // getCount returns 4, so only positions 0 to 3 arrive here, and each position maps
                // to pageIndex position + 1.
                if (position == 0) {
                    if (null == firstPage) {
                        firstPage = new GuideFragment();
                        firstPage.setPageIndex(1);
                    }
                    fragment = firstPage;
                } else if (1 == position) {
                    if (null == secondPage) {
                        secondPage = new GuideFragment();
                        secondPage.setPageIndex(2);
                    }
                    fragment = secondPage;
                } else if (2 == position) {
                    if (null == thirdPage) {
                        thirdPage = new GuideFragment();
                        thirdPage.setPageIndex(3);
                    }
                    fragment = thirdPage;
                } else if (3 == position) {
                    if (null == fourthPage) {
                        fourthPage = new GuideFragment();
                        fourthPage.setPageIndex(4);
                    }
                    fragment = fourthPage;
                }
                if (fragment instanceof GuideFragment) {
                    ((GuideFragment)fragment).setViewPager(viewPager);
                }
                return fragment;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The returned fragment may be a restored instance that never passed through
                // getItem, so the field is overwritten and setViewPager is called again.
                Object item = super.instantiateItem(container, position);
                if (item instanceof GuideFragment) {
                    GuideFragment page = (GuideFragment) item;
                    if (position == 0) {
                        firstPage = page;
                    } else if (1 == position) {
                        secondPage = page;
                    } else if (2 == position) {
                        thirdPage = page;
                    } else if (3 == position) {
                        fourthPage = page;
                    }
                    page.setViewPager(viewPager);
                }
                return item;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selects only the dot matching the new position.
                firstCircle.setSelected(position == 0);
                secondCircle.setSelected(1 == position);
                thirdCircle.setSelected(2 == position);
                fourthCircle.setSelected(3 == position);

                // The third and fourth pages replay their slider animation with animateTo(5000)
                // each time they are selected.
                if (2 == position) {
                    if (null != thirdPage) {
                        thirdPage.beforeAfterSlider.animateTo(5000);
                    }
                } else if (3 == position) {
                    if (null != fourthPage) {
                        fourthPage.beforeAfterSlider.animateTo(5000);
                    }
                }

                // Skip is visible only on position 3.
                skipText.setVisibility(3 == position ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // On a fresh adapter the current item is already 0, so this call does not fire
        // onPageSelected; the dots and skip label are therefore set by hand below.
        viewPager.setCurrentItem(0);
        firstCircle.setSelected(true);
        secondCircle.setSelected(false);
        thirdCircle.setSelected(false);
        fourthCircle.setSelected(false);
        skipText.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView, and must bind the dots and the skip label before
     * initViewPager, whose listener and initial state use them.
     */
    public void initViews() {
        firstCircle = findViewById(R.id.view_first_circle);
        secondCircle = findViewById(R.id.view_second_circle);
        thirdCircle = findViewById(R.id.view_third_circle);
        fourthCircle = findViewById(R.id.view_fourth_circle);
        skipText = findViewById(R.id.txt_skip);
        skipText.setOnClickListener(this);

        initViewPager();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingClipboardCheck = false;
        setContentView(R.layout.activity_guide_overseas);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Skip opens the main screen with argument 0 and closes the guide.
        if (R.id.txt_skip == id) {
            LoginNavigator.startMainActivity(this, 0);

            finish();
        }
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
