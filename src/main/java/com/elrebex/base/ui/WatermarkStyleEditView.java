/*
 * Provides the watermark style panel: a grid of preset colours with a custom-colour cell, an
 * opacity slider and a typeface chooser. Grid position 0 opens a colour picker seeded with the
 * previous colour, and other positions pick a preset from the palette. The slider holds a whole
 * percent from 0 to 100, and changes are reported as a fraction from 0 to 1. The typeface popup is
 * created once and reused, and a chosen typeface updates the preview image before the listener is
 * told. All changes go to the OnWatermarkStyleEditListener, and setParentActivity must be called
 * before either popup can be shown.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrebex.base.AppPaths;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.ui.popupWindow.ColorPickerPopup;
import com.elrebex.base.ui.popupWindow.TypefaceListPopup;
import com.pinma.poster.R;

public class WatermarkStyleEditView extends FrameLayout implements
        ColorPickerPopup.ColorPickerCallback, SeekBar.OnSeekBarChangeListener, TypefaceListPopup.OnTypefaceDetailListener {
    @BindView(R.id.recyv_watermark_style_color)
    RecyclerView mStyleColorRecyView = null;
    @BindView(R.id.sb_watermark_opacity)
    SeekBar mWatermarkOpacitySeekBar = null;
    @BindView(R.id.txt_watermark_opacity_value)
    TextView mWatermarkOpacityTextView = null;
    @BindView(R.id.ivTypefacePreview)
    ImageView mWatermarkTypefacePreviewImgView = null;
    @BindView(R.id.ivTypefaceDetail)
    ImageView mWatermarkTypefaceDetailImgView = null;

    private Activity parentActivity = null;
    private ColorListAdapter colorAdapter = null;
    private TypefaceListPopup typefaceWindow = null;
    private OnWatermarkStyleEditListener styleEditListener = null;
    /**
     * The last typeface applied, used to preselect it when the popup opens again.
     */
    private TypefaceDetail typeface;
    /**
     * Opacity as a whole percent, always kept between 0 and 100 by setStyleOpacity.
     */
    private int opacity = 100;
    /**
     * Colour string used to seed the custom colour picker, and left unset when the watermark's
     * colour was not a single solid colour.
     */
    private String oldStyleColor;

    public interface OnWatermarkStyleEditListener {
        /**
         * 透明度更改
         * @param opacity: 0.0 ~ 1.0
         */
        void onOpacityChanged(float opacity);

        /**
         * 字体颜色更改
         */
        void onColorChanged(String color);

        /**
         * 字体字样更改
         */
        void onTypefaceChanged(String fileName);
    }

    /**
     * Position 0 is the custom cell, so with a palette of 16 colours, positions 1 to 16 are
     * presets and anything beyond is ignored.
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {

        public ColorItemClickListener() {
            super(mStyleColorRecyView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (position == 0) {  // 自定义色彩
                ColorPickerPopup colorPickerWindow
                        = new ColorPickerPopup(parentActivity);
                // Without a previous colour, the picker opens on its own default.
                if (!TextUtils.isEmpty(oldStyleColor)) {
                    colorPickerWindow.setOriginalColor(oldStyleColor);
                    colorPickerWindow.setPickerColor(ColorUtils.parseColor(oldStyleColor));
                }
                colorPickerWindow.show(parentActivity.getWindow().getDecorView());
                // The listener is attached after show. Only the confirmed colour is passed on.
                colorPickerWindow.setOnColorConfirmListener(WatermarkStyleEditView.this);
                if (WatermarkStyleEditView.this.colorAdapter != null) {
                    colorAdapter.setSelectedColor(100);
                }
            } else if (position < AppPaths.paletteColorsA.length + 1) { // 选择预设色彩
                if (WatermarkStyleEditView.this.colorAdapter != null) {
                    // The adapter resolves the grid position to a colour, and the colour is sent
                    // on as a string.
                    int color = WatermarkStyleEditView.this.colorAdapter.getColor(position);
                    WatermarkStyleEditView.this.colorAdapter.setSelectedColor(color);
                    if (WatermarkStyleEditView.this.styleEditListener != null) {
                        WatermarkStyleEditView.this.styleEditListener.onColorChanged(
                                ColorUtils.toColorString(color, false));
                    }
                }
            }
        }
    }

    public WatermarkStyleEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkStyleEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_watermark_style_edit, this);
        ButterKnife.bind(this);
        mWatermarkTypefaceDetailImgView.setVisibility(View.VISIBLE);
        colorAdapter = new ColorListAdapter(context, AppPaths.paletteColorsA);
        // The palette grid has 8 columns and scrolls vertically.
        mStyleColorRecyView.setLayoutManager(new GridLayoutManager(context, 8,
                OrientationHelper.VERTICAL, false));
        mStyleColorRecyView.setAdapter(colorAdapter);
        mStyleColorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 1.5dp on the left and right and 3dp below.
                int padding = DensityUtil.dp2px(1.5f);
                outRect.set(padding, 0, padding, padding * 2);
            }
        });

        mStyleColorRecyView.addOnItemTouchListener(new ColorItemClickListener());
        mWatermarkOpacitySeekBar.setOnSeekBarChangeListener(this);
        // The listener was attached just before, so the seek bar starts at 100 and the label shows
        // the same value.
        setStyleOpacity(opacity);
    }

    /**
     * 选字样
     */
    @OnClick(R.id.llayout_watermark_typeface)
    public void onTypefaceClick() {
        // The popup is created on first use and kept, so its state carries over between openings.
        if (typefaceWindow == null) {
            typefaceWindow= new TypefaceListPopup(getContext());
            typefaceWindow.setOnEditTypefaceListListener(this);
        }
        // Without a parent activity the tap does nothing.
        if (parentActivity != null) {
            if (typeface != null) {
                typefaceWindow.selectTypeface(typeface.getTypefaceFileName());
            }
            typefaceWindow.showPopup(parentActivity.getWindow().getDecorView());
        }
    }

    /**
     * 选择字样回调
     */
    @Override
    public void onDetailSelected(TypefaceDetail typeface) {
        // A null selection is ignored. Otherwise the preview is updated first and then the file
        // name is reported.
        if (typeface == null) {
            return;
        }
        setStyleTypeface(typeface);
        if (styleEditListener != null) {
            styleEditListener.onTypefaceChanged(typeface.getTypefaceFileName());
        }
     }

    /**
     * 自定义色彩回调
     */
    @Override
    public void onColorConfirmed(String color) {
        if (styleEditListener != null) {
            styleEditListener.onColorChanged(color);
        }
    }

    /**
     * Colours passed through while dragging are not forwarded, so a cancelled picker has nothing
     * to revert.
     */
    @Override
    public void onColorPreview(String color) {

    }

    @Override
    public void onColorReverted(String color) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set in code that changes the value reaches the
        // listener too. A progress of 35 is reported as 0.35.
        if (mWatermarkOpacitySeekBar == seekBar) {
            setStyleOpacity(progress);
            if (styleEditListener != null) {
                styleEditListener.onOpacityChanged((float)opacity / 100f);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding this view or an ancestor closes an open typeface popup.
        if (visibility != View.VISIBLE) {
            if (typefaceWindow != null) {
                if (typefaceWindow.isShowing()) {
                    typefaceWindow.dismiss();
                }
            }
        }
    }

    /**
     * It takes effect the next time the custom colour cell is tapped.
     */
    public void setOldStyleColor(String oldStyleColor) {
        this.oldStyleColor = oldStyleColor;
    }

    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    public void setStyleEditListener(OnWatermarkStyleEditListener listener) {
        this.styleEditListener = listener;
    }

    /**
     * 设置水印透明度
     */
    public void setStyleOpacity(int opacity) {
        // Values are clamped before display, so 120 shows 100 and -5 shows 0.
        this.opacity = opacity;
        if (this.opacity < 0) {
            this.opacity = 0;
        }
        if (this.opacity > 100) {
            this.opacity = 100;
        }
        mWatermarkOpacitySeekBar.setProgress(this.opacity);
        mWatermarkOpacityTextView.setText(String.valueOf(this.opacity));
    }

    /**
     * 设置图文字样
     */
    public void setStyleTypeface(TypefaceDetail typeface) {
        // A null typeface is stored but leaves the current preview image as it is.
        this.typeface = typeface;
        if (typeface != null) {
            RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // The preview skips Glide's memory cache but may use its disk cache. It is always
            // drawn at half alpha.
            Glide.with(this)
                    .load(typeface.imgUrl)
                    .apply(options)
                    .into(mWatermarkTypefacePreviewImgView);
            mWatermarkTypefacePreviewImgView.setAlpha(0.5f);
        }
    }
}
