/*
 * A one-row marking toolbar shown as a dropdown, with a stroke-width slider, a color swatch and a
 * pair of type toggles (straight/curve or mosaic/blur). showAtAnchor stores the CanvasEditManager
 * and then refreshes which controls are visible and which toggle looks selected. Toggle clicks
 * write the mark type straight into the edit manager's mark draw view. Width and color travel two
 * ways: out through MarkPaintListener, and into the draw view via applyWidth and applyColor. Until
 * showAtAnchor has stored editElement, clicks and apply calls leave the draw view alone, and
 * updateVisibility must not run because it reads editElement without a null check.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.ui.CustomSeekBar;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;

public class MarkPaintPopup extends BasePopupWindow implements View.OnClickListener,
        CustomSeekBar.CustomSeekBarListener {
    
    /**
     * Slider for stroke width; updateVisibility resets its range to 1..100 on every show, and
     * initView starts it at 12.
     */
    private CustomSeekBar widthSeekBar;
    /**
     * Number label beside the slider, kept in step by onProgressChanged and applyWidth.
     */
    private TextView seekBarValue;
    
    /**
     * Inner filled swatch that shows the current color; applyColor repaints it.
     */
    private View colorPreview;
    /**
     * Outlined frame around the swatch; it is also the click target that forwards to
     * listener.onColorClick.
     */
    private FrameLayout colorContainer;
    
    /**
     * Receives the width when the slider is released, color-swatch clicks, and mosaic/blur picks;
     * straight/curve picks are not reported.
     */
    private MarkPaintListener listener;
    
    /**
     * Assigned only in showAtAnchor and null before that, which is why most handlers check it.
     */
    private CanvasEditManager editElement;
    
    // 滑动条右边图标按钮
    private ImageView straightLineIcon;
    private TextView straightLineText;
    private ImageView curveIcon;
    private TextView curveText;
    private TextView colorText;
    private ImageView mosaicIcon;
    private TextView mosaicText;
    private ImageView blurIcon;
    private TextView blurText;
    
    // 关闭按钮
    private ImageView dismissIcon;
    
    public MarkPaintPopup(Context context) {
        super(context);
    }
    
    /**
     * 根据当前涂写类型显示对应的布局
     */
    private void updateVisibility() {
        // Hide every optional control first, so only the group that matches the current mark type
        // is made visible below.
        straightLineIcon.setVisibility(View.GONE);
        curveIcon.setVisibility(View.GONE);
        straightLineText.setVisibility(View.GONE);
        curveText.setVisibility(View.GONE);
        colorContainer.setVisibility(View.GONE);
        colorText.setVisibility(View.GONE);
        blurIcon.setVisibility(View.GONE);
        blurText.setVisibility(View.GONE);
        mosaicText.setVisibility(View.GONE);
        mosaicIcon.setVisibility(View.GONE);
        
        widthSeekBar.setMaxProgress(100f);
        widthSeekBar.setMiniProgress(1f); // 大于0
        // 涂写类型：0 直线，1 曲线，5 马赛克，6 模糊
        if (editElement.getMarkDrawView().getMarkType() == 0 ||
                editElement.getMarkDrawView().getMarkType() == 1) {
            // Types 0 and 1 get the color picker plus the straight/curve toggle pair.
            colorContainer.setVisibility(View.VISIBLE);
            colorText.setVisibility(View.VISIBLE);
            
            straightLineIcon.setVisibility(View.VISIBLE);
            curveIcon.setVisibility(View.VISIBLE);
            straightLineText.setVisibility(View.VISIBLE);
            curveText.setVisibility(View.VISIBLE);
        }
        else if (editElement.getMarkDrawView().getMarkType() == 6 ||
                editElement.getMarkDrawView().getMarkType() == 5) {
            // 涂写类型为模糊或马赛克
            blurIcon.setVisibility(View.VISIBLE);
            blurText.setVisibility(View.VISIBLE);
            mosaicText.setVisibility(View.VISIBLE);
            mosaicIcon.setVisibility(View.VISIBLE);
        }
        else {
            // Any other type, apart from 5 and 6, shows only the color picker, with no toggle
            // pair.
            colorContainer.setVisibility(View.VISIBLE);
            colorText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 更新直线曲线效果
     */
    private void updateLineTypeState() {
        // Runs safely before editElement is set; in that case it leaves the toggles untouched.
        if (editElement == null || editElement.getMarkDrawView() == null) {
            return;
        }
        // The selected option turns white with its "_selected" icon, and the other turns grey
        // (#FF999999); types other than 0 and 1 leave both unchanged.
        if (editElement.getMarkDrawView().getMarkType() == 1) {
            straightLineText.setTextColor(Color.parseColor("#FF999999"));
            straightLineIcon.setImageResource(R.drawable.ic_straight_line);
            curveText.setTextColor(Color.WHITE);
            curveIcon.setImageResource(R.drawable.ic_curve_selected);
        }
        else if (editElement.getMarkDrawView().getMarkType() == 0) {
            straightLineText.setTextColor(Color.WHITE);
            straightLineIcon.setImageResource(R.drawable.ic_straight_line_selected);
            curveText.setTextColor(Color.parseColor("#FF999999"));
            curveIcon.setImageResource(R.drawable.ic_curve);
        }
    }
    
    /**
     * 更新马赛克和模糊效果
     */
    private void updateMosaicState() {
        if (editElement == null || editElement.getMarkDrawView() == null) {
            return;
        }
        // Types other than 5 and 6 leave the mosaic/blur toggles as they were.
        int markType = editElement.getMarkDrawView().getMarkType();
        if (markType == 5) {
            blurText.setTextColor(Color.parseColor("#FF999999"));
            blurIcon.setImageResource(R.drawable.ic_blur);
            mosaicText.setTextColor(Color.WHITE);
            mosaicIcon.setImageResource(R.drawable.ic_mosaic_selected);
        }
        else if (markType == 6) {
            mosaicText.setTextColor(Color.parseColor("#FF999999"));
            mosaicIcon.setImageResource(R.drawable.ic_mosaic);
            blurText.setTextColor(Color.WHITE);
            blurIcon.setImageResource(R.drawable.ic_blur_selected);
        }
    }
    
    /**
     * Nothing happens while dragging; the width is reported only when the drag ends.
     */
    @Override
    public void onStartTracking(CustomSeekBar seekBar) {
    
    }
    
    @Override
    public void onStopTracking(CustomSeekBar seekBar) {
        // The listener gets the raw slider value (1..100), not the mapped stroke width that
        // applyWidth computes.
        int progress = widthSeekBar.getProgress();
        if (listener != null) {
            listener.onWidthChanged(progress);
        }
    }
    
    @Override
    protected void initView() {
        // The popup does not take focus; it is fixed at 59dp high and full width, with an empty
        // ColorDrawable background.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        setHeight(DensityUtil.dp2px(59));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_mark_paint, null);
        setContentView(contentView);
        widthSeekBar = contentView.findViewById(R.id.seekBar);
        colorPreview = contentView.findViewById(R.id.colorInner);
        colorContainer = contentView.findViewById(R.id.colorOutSide);
        // The slider reports to this class, which updates the label on change and notifies the
        // listener on release.
        widthSeekBar.setOnSeekBarChangeListener(this);
        seekBarValue = contentView.findViewById(R.id.tvSeekBarValue);
        
        // seekBar右边按钮初始化
        straightLineIcon = contentView.findViewById(R.id.ivStraightLine);
        straightLineText = contentView.findViewById(R.id.tvStraightLine);
        curveIcon = contentView.findViewById(R.id.ivCurve);
        curveText = contentView.findViewById(R.id.tvCurve);
        colorText = contentView.findViewById(R.id.tvColor);
        mosaicIcon = contentView.findViewById(R.id.ivMosaic);
        mosaicText = contentView.findViewById(R.id.tvMosaic);
        blurIcon = contentView.findViewById(R.id.ivBlur);
        blurText = contentView.findViewById(R.id.tvBlur);
        dismissIcon = contentView.findViewById(R.id.ivDismiss);
        
        // 默认设置
        widthSeekBar.setProgress(12);
        
        // Every toggle, the color frame and the close icon share the single onClick below.
        colorContainer.setOnClickListener(this);
        curveIcon.setOnClickListener(this);
        curveText.setOnClickListener(this);
        straightLineIcon.setOnClickListener(this);
        straightLineText.setOnClickListener(this);
        mosaicIcon.setOnClickListener(this);
        mosaicText.setOnClickListener(this);
        blurIcon.setOnClickListener(this);
        blurText.setOnClickListener(this);
        dismissIcon.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // The mosaic and blur branches set the type, restyle the toggles, then notify the
        // listener; the curve and straight branches only set and restyle. All four do nothing
        // before showAtAnchor has supplied editElement.
        if (v == mosaicIcon || v == mosaicText) {
            // 马赛克
            if (editElement != null && editElement.getMarkDrawView() != null) {
                editElement.getMarkDrawView().setMarkType(5);
                updateMosaicState();
                if (listener != null) {
                    listener.onMosaicSelected();
                }
            }
        }
        else if (v == blurIcon || v == blurText) {
            // 模糊
            if (editElement != null && editElement.getMarkDrawView() != null) {
                editElement.getMarkDrawView().setMarkType(6);
                updateMosaicState();
                if (listener != null) {
                    listener.onBlurSelected();
                }
            }
        }
        else if (v == curveIcon || v == curveText) {
            // 曲线
            if (editElement != null && editElement.getMarkDrawView() != null) {
                editElement.getMarkDrawView().setMarkType(1);
                updateLineTypeState();
            }
        }
        else if (v == straightLineIcon || v == straightLineText) {
            // 直线
            if (editElement != null && editElement.getMarkDrawView() != null) {
                editElement.getMarkDrawView().setMarkType(0);
                updateLineTypeState();
            }
        }
        else if (v == colorContainer) {
            if (listener != null) {
                listener.onColorClick();
            }
        }
        else if (v == dismissIcon) {
            // Closes the popup; no listener callback fires.
            dismiss();
        }
    }
    
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        // Mirrors each progress change into the label as plain digits, e.g. 12 becomes "12".
        seekBarValue.setText("" + progress);
    }
    
    /**
     * 应用颜色
     */
    public void applyColor(int colorInt) {
        // The frame gets a 1dp stroke in the chosen color and the swatch is filled with it, both
        // with 6dp corners, so the picker shows the color twice.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setStroke(DensityUtil.dp2px(1), colorInt);
        bgDrawable.setCornerRadius(DensityUtil.dp2px(6));
        colorContainer.setBackground(bgDrawable);
        
        GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.RECTANGLE);
        dotDrawable.setColor(colorInt);
        dotDrawable.setCornerRadius(DensityUtil.dp2px(6));
        colorPreview.setBackground(dotDrawable);
        
        if (editElement != null && editElement.getMarkDrawView() != null) {
            // The draw view takes the color as a string from ColorUtils.toColorString rather than
            // as an int.
            editElement.getMarkDrawView().setMarkColor(ColorUtils.toColorString(colorInt, false));
        }
    }
    
    public void setOnSelectPaintListener(MarkPaintListener listener) {
        this.listener = listener;
    }
    
    /**
     * 应用粗细
     */
    public void applyWidth(int width) {
        // Slider and label are set before the draw view. The stroke width is chosen from the mark
        // type at call time: types 5 and 6 map the progress with bounds 0.02 and 0.16, and every
        // other type uses 0.002 and 0.08.
        widthSeekBar.setProgress(width);
        seekBarValue.setText("" + width);
        if (editElement != null && editElement.getMarkDrawView() != null) {
            if (editElement.getMarkDrawView().getMarkType() == 6 ||
                    editElement.getMarkDrawView().getMarkType() == 5) {
                editElement.getMarkDrawView().setMarkWidth(ColorUtils.mapProgress(0.02f, 0.16f, width));
            }
            else {
                editElement.getMarkDrawView().setMarkWidth(ColorUtils.mapProgress(0.002f, 0.08f, width));
            }
        }
    }
    
    /**
     * Implemented by the screen that owns this popup; all four callbacks run on the view
     * click/seek thread.
     */
    public interface MarkPaintListener {
        void onWidthChanged(int width);
        
        void onColorClick();
        
        void onMosaicSelected();
        
        void onBlurSelected();
    }
    
    public void showAtAnchor(View anchor, CanvasEditManager editElement) {
        // Shows the popup above or below the anchor with TOP gravity first. The popup then takes
        // the edit manager, and the three refreshes read it, so they must stay after that
        // assignment.
        super.showAsDropDown(anchor, 0, 0, Gravity.TOP);
        
        this.editElement = editElement;
        
        updateVisibility();
        updateLineTypeState();
        updateMosaicState();
    }
}
