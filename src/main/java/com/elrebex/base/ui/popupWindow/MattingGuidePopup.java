/*
 * A full-screen, focusable popup that hosts a MattingGuideView. showAtIndex sets which guide step
 * the view shows and pins the popup to the bottom of the parent. It dismisses itself when the view
 * reports through OnGuideFinishListener that the guide is finished.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrebex.base.ui.MattingGuideView;
import com.elrebex.base.util.DensityUtil;

/**
 * 抠图引导弹窗
 */
public class MattingGuidePopup extends PopupWindow implements MattingGuideView.OnGuideFinishListener {
    
    private Context context;
    
    private MattingGuideView guideView;
    
    public MattingGuidePopup(Context context) {
        super(context);
        
        this.context = context;
        initView();
    }
    
    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    
        // The guide view is created once here, in the constructor path, so showAtIndex always
        // configures the same instance that is on screen.
        guideView = new MattingGuideView(context);
        guideView.setOnGuideFinishListener(this);
        setContentView(guideView);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }
    
    @Override
    public void onGuideFinish() {
        dismiss();
    }
    

    public void showAtIndex(View parent, int index) {
        // The step index is applied before showing, so the first frame already shows the requested
        // step.
        guideView.setIndex(index);
    
        int parentHeight = DensityUtil.getNavigationBarHeight(parent.getContext())
                + DensityUtil.getNavigationBarHeight(parent.getContext())
                + DensityUtil.getScreenHeight(parent.getContext());
        
        // Gravity BOTTOM with zero offsets; because the popup is MATCH_PARENT both ways, it covers
        // the parent's window.
        super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
    
}
