/*
 * Edits a canvas element's opacity with a seek bar running from 0 to 100, where progress p means
 * opacity p / 100. Each progress change is applied to the element at once. When tracking stops,
 * one modify record holding the old and new opacity is appended. Views are found through a lazily
 * filled id-to-view cache, which is cleared when the view is destroyed.
 */
package com.elrebex.base.fragment;

import android.view.View;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.ui.CustomSeekBar;

import java.util.HashMap;

/**
 * 透明度调节界面
 */
public final class EditTransparencyFragment extends BaseFragment implements CustomSeekBar.CustomSeekBarListener {
    private CanvasElement element;
    /**
     * Opacity at the start of the current drag, used as the "old" value in the modify record and
     * then moved forward to the new value.
     */
    private float opacity = 1.0F;
    private HashMap viewCache;

    public final void setElement(CanvasElement element) {
        this.element = element;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_transparency;
    }

    @Override
    public void initView() {
        super.initView();
        ((CustomSeekBar)this.getCachedView(R.id.csbTransparency)).setOnSeekBarChangeListener(this);
    }

    @Override
    public void initData() {
        if (this.element != null) {
            this.opacity = this.element.getOpacity();
            // The cast truncates, so an opacity of 0.755 shows as 75.
            int progress = (int)(this.opacity * 100);
            TextView tvProgress = (TextView)this.getCachedView(R.id.tvProgress);
            tvProgress.setText(String.valueOf(progress));
            CustomSeekBar csbTransparency = (CustomSeekBar)this.getCachedView(R.id.csbTransparency);
            csbTransparency.setProgress(progress);
        }
    }

    @Override
    public void onStartTracking(CustomSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        CanvasElement element = this.element;
        if (element != null) {
            element.setOpacity((float)progress / 100);
        }

        TextView tvProgress = (TextView)this.getCachedView(R.id.tvProgress);
        tvProgress.setText(String.valueOf(progress));
    }

    @Override
    public void onStopTracking(CustomSeekBar seekBar) {
        CanvasElement element = this.element;
        if (element != null) {
            // One record covers the whole drag from the baseline opacity to the element's current
            // opacity.
            element.appendModifyRecord(34952, this.opacity, element.getOpacity());
            this.opacity = element.getOpacity();
        }

    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Returns null without caching anything when the fragment has no view yet. A lookup that finds
     * nothing stores null, so that id is searched again on the next call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is torn down so that a recreated view does not get
        // the old view objects back.
        this.clearViewCache();
    }

}
