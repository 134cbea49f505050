/*
 * One page of a guide ViewPager whose content is chosen by the page index set before initView.
 * Pages 1 and 2 show an auto-scrolling image in AutoScrollRecycleView, with page 1 rotated 30
 * degrees. Pages 3 and 4 hide that view and show a before/after comparison slider. The slider's
 * two bitmaps are scaled to the screen width and to the screen height minus the guide description
 * height. Each page also sets its two description texts. Any other index leaves the views as the
 * layout defines them and sets no text.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.ui.BeforeAfterSlider;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;

/**
 * 引导页界面
 */
public class GuideFragment extends BaseFragment {
    private AutoScrollRecycleView scrollRecycleView;

    public BeforeAfterSlider beforeAfterSlider;
    private TextView descTextOne;
    private TextView descTextTwo;
    private ViewPager viewPager;
    /**
     * Chooses the content in initView, so it must be set before the view is created to take
     * effect.
     */
    private int pageIndex;

    @Override
    public void initView() {
        super.initView();
        scrollRecycleView = rootView.findViewById(R.id.autoScrollRecycleView);
        descTextOne = rootView.findViewById(R.id.txt_desc1);
        descTextTwo = rootView.findViewById(R.id.txt_desc2);
        beforeAfterSlider = rootView.findViewById(R.id.before_after_slider_id);
        scrollRecycleView.init();
        scrollRecycleView.setAutoScrollable(true);
        scrollRecycleView.setMaxFlingVelocity(0);
        scrollRecycleView.setTouchScrollable(true);
        scrollRecycleView.setMillsecondsPreInch(20);
        // Binds whatever pager was set through setViewPager before initView runs; a pager set
        // later is not picked up here.
        scrollRecycleView.bindViewPager(viewPager);
        switch (pageIndex) {
            case 1:
                scrollRecycleView.setVisibility(View.VISIBLE);
                beforeAfterSlider.setVisibility(View.GONE);
                scrollRecycleView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_guide_1));
                scrollRecycleView.setRotation(30);
                descTextOne.setText(getText(R.string.guide_page_one_desc1));
                descTextTwo.setText(getText(R.string.guide_page_one_desc2));
                break;
            case 2:
                scrollRecycleView.setVisibility(View.VISIBLE);
                beforeAfterSlider.setVisibility(View.GONE);
                scrollRecycleView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_guide_2));
                scrollRecycleView.setRotation(0);
                descTextOne.setText(getText(R.string.guide_page_two_desc1));
                descTextTwo.setText(getText(R.string.guide_page_two_desc2));
                break;
            case 3:
                scrollRecycleView.setVisibility(View.GONE);
                beforeAfterSlider.setVisibility(View.VISIBLE);
                beforeAfterSlider.setSliderThumb(getContext().getDrawable(R.drawable.ic_compare_cursor));
                // The slider area fills the screen height minus the description strip. Example: a
                // 2000px screen with a 400px guide_desc_height gives a 1600px-tall image area.
                int height = DensityUtil.getScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.guide_desc_height);
                int width = DensityUtil.getScreenWidth(getContext());

                Bitmap afterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cut_after);
                afterBitmap = BitmapUtils.scaleBitmap(afterBitmap, width, height);
                beforeAfterSlider.setAfterImage(afterBitmap);

                Bitmap beforeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cut_befor);
                beforeBitmap = BitmapUtils.scaleBitmap(beforeBitmap, width, height);
                beforeAfterSlider.setBeforeBitmap(beforeBitmap);

                descTextOne.setText(getText(R.string.guide_page_three_desc1));
                descTextTwo.setText(getText(R.string.guide_page_three_desc2));
                break;
            case 4:
                scrollRecycleView.setVisibility(View.GONE);
                beforeAfterSlider.setVisibility(View.VISIBLE);
                beforeAfterSlider.setSliderThumb(getContext().getDrawable(R.drawable.ic_compare_cursor));
                // The locals declared in case 3 are still in scope here, because switch cases
                // share one block, but they are not initialized on this path, so each is assigned
                // before use.
                height = DensityUtil.getScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.guide_desc_height);
                width = DensityUtil.getScreenWidth(getContext());

                afterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.painting_after);
                afterBitmap = BitmapUtils.scaleBitmap(afterBitmap, width, height);
                beforeAfterSlider.setAfterImage(afterBitmap);

                beforeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.painting_before);
                beforeBitmap = BitmapUtils.scaleBitmap(beforeBitmap, width, height);
                beforeAfterSlider.setBeforeBitmap(beforeBitmap);

                descTextOne.setText(getText(R.string.guide_page_four_desc1));
                descTextTwo.setText(getText(R.string.guide_page_four_desc2));
                break;
            // Indexes other than 1 to 4 set no visibility, bitmap or text.
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void initData() {
        super.initData();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
