/*
 * Hosts the poster and H5 template lists as two pages of a ViewPager2 with swiping turned off; the
 * pages are switched by two tab labels or by public methods. initView reads the start page,
 * display mode, keyword and search mode from the arguments. When H5 is disabled or the device is
 * in restricted mode, it hides the tab row and forces the poster page, then posts
 * applySearchArguments. That method applies the page and the display mode, and 500 ms later it
 * searches both children at once; when no page was given, the search results choose the page.
 * fragments holds the poster list at index 0 and the H5 list at index 1, and the casts in the
 * search and display methods rely on that order.
 */
package com.elrebex.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.PairCallback;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateListFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout tabLayout;
    private TextView posterTab;
    private TextView h5Tab;
    private ViewPager2 viewPager;

    private List<Fragment> fragments;

    /**
     * Page currently shown. The page callback keeps it up to date, and the tab clicks use it to
     * skip re-selecting the same page.
     */
    private int currentPageIndex = 0;
    /**
     * Last display mode passed to updateTabSelection. It starts at 0, so applying mode 0 at
     * startup changes nothing.
     */
    private int appliedPageIndex = 0;

    @Override
    public void initView() {
        super.initView();

        tabLayout = rootView.findViewById(R.id.llayout_tab);
        posterTab = rootView.findViewById(R.id.txt_poster);
        h5Tab = rootView.findViewById(R.id.txt_h5);
        viewPager = rootView.findViewById(R.id.vp_main_content);

        posterTab.setOnClickListener(this);
        h5Tab.setOnClickListener(this);

        String initKeyword = "";
        int initSearchMode = 1;
        int initDisplayMode = 0;
        // -1 means no page was asked for, which lets the search results choose one.
        int initPageIndex = -1;
        boolean showTabView = true;

        Bundle bundle = getArguments();
        if (null != bundle) {
            initKeyword = bundle.getString("EXTRA_SEARCH_KEYWORD", "");
            initSearchMode = bundle.getInt("EXTRA_SEARCH_MODE", 1);
            initDisplayMode = bundle.getInt("EXTRA_DISPLAY_MODE", 0);
            initPageIndex = bundle.getInt("EXTRA_PAGE_INDEX", -1);
            showTabView = bundle.getBoolean("EXTRA_SHOW_TAB_VIEW", true);
        }

        // Without H5, page 0 is forced, so selectTabAfterSearch returns early and the search
        // results never switch pages.
        if (!AppConfigManager.getInstance().isH5Enabled() || DeviceUtils.isRestrictedMode()) {
            // 隐藏tab，只显示海报模板
            showTabView = false;
            initPageIndex = 0;
        }

        tabLayout.setVisibility(showTabView ? View.VISIBLE : View.GONE);

        fragments = new ArrayList<>();
        fragments.add(new PosterTemplateListFragment());
        fragments.add(new H5TemplateListFragment());
        // After a restore the pager reuses the children it saved, so the list takes those instead.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof PosterTemplateListFragment) {
                fragments.set(0, child);
            } else if (child instanceof H5TemplateListFragment) {
                fragments.set(1, child);
            }
        }

        // With swiping off, pages change only through setCurrentItem calls from clicks, searches
        // and the show methods.
        viewPager.setUserInputEnabled(false);
        // The limit equals the page count, so both children are kept as pages and can run searches
        // even while hidden.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return (null != fragments && position < fragments.size()) ? fragments.get(position) : null;
            }

            @Override
            public int getItemCount() {
                return null == fragments ? 0 : fragments.size();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
                // The tab highlight follows the page, whether the change came from a click or from
                // code.
                currentPageIndex = position;

                posterTab.setSelected(0 == position);
                h5Tab.setSelected(1 == position);
            }
        });

        int finalInitPageIndex = initPageIndex;
        int finalInitDisplayMode = initDisplayMode;
        String finalInitKeyword = initKeyword;
        int finalInitSearchMode = initSearchMode;
        // Runs later from the pager's message queue rather than inside initView.
        viewPager.post(() -> applySearchArguments(finalInitPageIndex,
                finalInitDisplayMode,
                finalInitKeyword,
                finalInitSearchMode));
    }

    /**
     * 应用搜索参数配置
     *
     * @param pageIndex   指定页面（0：海报，1：H5，-1：不指定）
     * @param displayMode 显示模式
     * @param keyword     搜索关键字
     * @param searchMode  搜索方式
     */
    private void applySearchArguments(int pageIndex, int displayMode, String keyword, int searchMode) {
        // Only 0 and 1 select a page directly; -1 or any other value leaves the current page. The
        // no-argument Handler uses the looper of the thread that creates it, which is the main
        // thread here, and the search runs 500 ms later.
        if (pageIndex == 0 || 1 == pageIndex) {
            viewPager.setCurrentItem(pageIndex);
        }

        updateTabSelection(displayMode);

        new Handler().postDelayed(() -> {
            selectTabAfterSearch(keyword, searchMode, pageIndex);
        }, 500L);
    }

    /**
     * 搜索完成后选中对应tab
     *
     * @param keyword    搜索关键字
     * @param searchMode 搜索方式
     * @param pageIndex  指定页面，如果不指定页面（-1），则根据搜索结果自动选中对应的tab
     */
    private void selectTabAfterSearch(String keyword, int searchMode, int pageIndex) {
        // If pageIndex is 0 or 1, the results are ignored. With -1, page 1 is chosen only when H5
        // found items and poster found none; every other combination selects page 0. An empty
        // keyword makes searchAllTabs return without calling back, so no page is picked.
        searchAllTabs(keyword, searchMode, new PairCallback<Boolean, Boolean>() {
            @Override
            public void accept(Boolean posterResult, Boolean h5Result) {
                if (-1 != pageIndex) {
                    // 已指定页面
                    return;
                }

                // 如果H5有结果，并且海报无结果，自动选中H5tabs
                if (h5Result && !posterResult) {
                    viewPager.setCurrentItem(1);
                }
                // 其它都排除，默认选中海报
                else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_list;
    }

    /**
     * Returns the display mode last applied by updateTabSelection, or 0 before any change.
     */
    public int getAppliedPageIndex() {
        return appliedPageIndex;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_poster == id) {
            if (0 != currentPageIndex) {
                viewPager.setCurrentItem(0);
            }
        } else if (R.id.txt_h5 == id) {
            if (1 != currentPageIndex) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * 加载所有tab模板列表
     * 搜索结果通过回调返回，调用方按照以下策略处理
     * 1、如果海报和H5都含有，则选中海报模板
     * 2、如果海报不存在，H5存在，则选中H5模板
     * 3、海报和H5都不存在，则选中海报
     *
     * @param keyword     搜索关键字
     * @param searchMode  搜索方式
     * @param loadedBlock 加载完成回调
     */
    public void searchAllTabs(String keyword, int searchMode, PairCallback<Boolean, Boolean> loadedBlock) {
        // An empty keyword, or a fragments list whose size is not 2, returns without starting a
        // search or calling loadedBlock.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (null == fragments || 2 != fragments.size()) {
            return;
        }

        // One-element arrays let the anonymous callbacks update shared state. Whichever child
        // reports second sees the count reach 2 and calls loadedBlock with both results. A child
        // that never reports leaves loadedBlock uncalled.
        final int[] SEARCHED_COUNT = {0};
        // 海报搜索结果
        final boolean[] POSTER_SEARCHED_RESULT = {false};
        // H5搜索结果
        final boolean[] H5_SEARCHED_RESULT = {false};

        PosterTemplateListFragment posterTemplateListFragment = (PosterTemplateListFragment) fragments.get(0);
        H5TemplateListFragment h5TemplateListFragment = (H5TemplateListFragment) fragments.get(1);

        if (null != posterTemplateListFragment) {
            posterTemplateListFragment.searchTemplates(keyword, searchMode, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    POSTER_SEARCHED_RESULT[0] = result;
                    SEARCHED_COUNT[0]++;

                    if (2 == SEARCHED_COUNT[0]) {
                        if (null != loadedBlock) {
                            loadedBlock.accept(POSTER_SEARCHED_RESULT[0], H5_SEARCHED_RESULT[0]);
                        }
                    }
                }
            });
        }

        if (null != h5TemplateListFragment) {
            h5TemplateListFragment.searchTemplate(keyword, searchMode, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    H5_SEARCHED_RESULT[0] = result;
                    SEARCHED_COUNT[0]++;

                    if (2 == SEARCHED_COUNT[0]) {
                        if (null != loadedBlock) {
                            loadedBlock.accept(POSTER_SEARCHED_RESULT[0], H5_SEARCHED_RESULT[0]);
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示H5Tab
     */
    public void showH5Tab() {
        if (null != viewPager) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 根据显示模式更新子页面的显示
     */
    public void updateTabSelection(int tabIndex) {
        // Repeating the current mode does nothing. Mode 0 shows the poster category list and
        // passes true to the H5 child; any other value hides the category list and passes false.
        if (appliedPageIndex == tabIndex) {
            return;
        }

        appliedPageIndex = tabIndex;

        PosterTemplateListFragment posterTemplateListFragment = null;
        H5TemplateListFragment h5TemplateListFragment = null;
        if (null != fragments && 2 == fragments.size()) {
            posterTemplateListFragment = (PosterTemplateListFragment) fragments.get(0);
            h5TemplateListFragment = (H5TemplateListFragment) fragments.get(1);
        }

        if (null != posterTemplateListFragment) {
            posterTemplateListFragment.setTabVisible(0 == tabIndex);
        }

        if (null != h5TemplateListFragment) {
            h5TemplateListFragment.setContentVisible(0 == tabIndex);
        }
    }

    /**
     * 显示海报模板tab
     */
    public void showPosterTab() {
        if (null != viewPager) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Shows or hides the tab row on request, but keeps it hidden whenever H5 is disabled or
     * restricted mode is on, which is the same check initView uses.
     */
    public void updateTabVisibility(boolean show) {
        if (null != tabLayout) {
            if (AppConfigManager.getInstance().isH5Enabled() && !DeviceUtils.isRestrictedMode()) {
                tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }
}
