/*
 * Edits the tiling of a watermark through an on/off switch and four seek bars for size, spacing,
 * crisscross and rotation, each with a label showing its integer value. Each setter clamps or
 * wraps its value, stores it, moves the matching seek bar and updates the label. onProgressChanged
 * sends a seek bar change back through the same setter and then reports the normalised value to
 * the TileEditListener. An extra view is shown while tiling is off. The constructor applies
 * defaults before attaching the seek bar listener, so those first values are not reported.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pinma.poster.R;

public class WatermarkTileEditView extends FrameLayout implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Size, spacing and crisscross are delivered divided by 100, while rotation is passed in the
     * same integer units as its seek bar.
     */
    public interface TileEditListener {
        // 0.2~3
        void onSizeScaleChanged(float scale);

        // 0~1
        void onSpacingChanged(float spacing);

        // 0~1
        void onCrisscrossChanged(float crisscross);

        void onRotateChanged(float rotate);

        void onTileEnableChanged(boolean enabled);
    }

    @BindView(R.id.scroll_watermark_tile_container)
    ScrollView mContainerScrollView = null;

    @BindView(R.id.txt_watermark_tile_switch)
    TextView mTileSwitchTxtView = null;

    @BindView(R.id.sb_watermark_scale)
    SeekBar mWatermarkScaleSeekBar = null;

    @BindView(R.id.txt_watermark_scale_value)
    TextView mWatermarkScaleTxtView = null;

    @BindView(R.id.sb_watermark_spacing)
    SeekBar mWatermarkSpacingSeekBar = null;

    @BindView(R.id.txt_watermark_spacing_value)
    TextView mWatermarkSpacingTxtView = null;

    @BindView(R.id.sb_watermark_crisscross)
    SeekBar mWatermarkCrisscrossSeekBar = null;

    @BindView(R.id.txt_watermark_crisscross_value)
    TextView mWatermarkCrisscrossTxtView = null;

    @BindView(R.id.sb_watermark_rotate)
    SeekBar mWatermarkRotateSeekBar = null;

    @BindView(R.id.txt_watermark_rotate_value)
    TextView mWatermarkRotateTxtView = null;

    @BindView(R.id.view_tile_edit_disable)
    View mTileEditDisableView = null;


    private TileEditListener listener = null;

    private boolean tileEnabled = false;
    // 20~300
    private int tileSizeScale = 20;
    // 0~100
    private int tileSpacing = 0;
    // 0~100
    private int tileCrisscross = 0;
    private int tileRotate = 0;

    public WatermarkTileEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkTileEditView(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view lets ButterKnife.bind(this) find the controls among this
        // layout's own children.
        LayoutInflater.from(context).inflate(R.layout.view_watermark_tile_edit, this);
        ButterKnife.bind(this);
        setTileEnable(false);
        setTileSizeScale(100);
        setTileSpacing(0);
        setTileCrisscross(0);
        setTileRotate(0);

        mWatermarkScaleSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkSpacingSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkCrisscrossSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkRotateSeekBar.setOnSeekBarChangeListener(this);
    }

    public void scrollToTop() {
        mContainerScrollView.scrollTo(0, 0);
    }

    public int getTileCrisscross() {
        return tileCrisscross;
    }

    public int getTileSizeScale() {
        return tileSizeScale;
    }

    public int getTileSpacing() {
        return tileSpacing;
    }


    public void setParentActivity(Activity activity) {

    }

    public void setTileEditListener(TileEditListener listener) {
        this.listener = listener;
    }

    public void setTileRotate(int rotate) {
        tileRotate = rotate;
        // Values of 360 or more wrap around; for example, 370 becomes 10.
        tileRotate = rotate % 360;
        mWatermarkRotateSeekBar.setProgress(tileRotate);
        mWatermarkRotateTxtView.setText(String.valueOf(tileRotate));
    }

    public void setTileCrisscross(int crisscross) {
        tileCrisscross = crisscross;
        // Clamped to 0..100; for example, 150 is stored and shown as 100.
        if (tileCrisscross < 0) {
            tileCrisscross = 0;
        }
        if (tileCrisscross > 100) {
            tileCrisscross = 100;
        }
        mWatermarkCrisscrossSeekBar.setProgress(tileCrisscross);
        mWatermarkCrisscrossTxtView.setText(String.valueOf(tileCrisscross));
    }

    public void setTileSpacing(int spacing) {
        tileSpacing = spacing;
        if (tileSpacing < 0) {
            tileSpacing = 0;
        }
        if (tileSpacing > 100) {
            tileSpacing = 100;
        }
        mWatermarkSpacingSeekBar.setProgress(tileSpacing);
        mWatermarkSpacingTxtView.setText(String.valueOf(tileSpacing));
    }

    public void setTileSizeScale(int sizeScale) {
        tileSizeScale = sizeScale;
        // Clamped to 20..300. The seek bar is offset by 20, so a scale of 100 puts it at progress
        // 80 while the label shows 100.
        if (tileSizeScale < 20) {
            tileSizeScale = 20;
        }
        if (tileSizeScale > 300) {
            tileSizeScale = 300;
        }
        mWatermarkScaleSeekBar.setProgress(tileSizeScale - 20);
        mWatermarkScaleTxtView.setText(String.valueOf(tileSizeScale));
    }

    public void setTileEnable(boolean enable) {
        tileEnabled = enable;
        // The switch's selected state mirrors tileEnabled, and onTileSwitchClick reads it back to
        // pick the new state. This setter does not notify the listener; only the click handler
        // does.
        mTileSwitchTxtView.setSelected(enable);
        mTileEditDisableView.setVisibility(enable ? GONE : VISIBLE);

    }

    @OnClick(R.id.txt_watermark_tile_switch)
    public void onTileSwitchClick() {
        // Flips the switch's current selected state and then reports the resulting value.
        setTileEnable(!mTileSwitchTxtView.isSelected());
        if (listener != null) {
            listener.onTileEnableChanged(tileEnabled);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress goes through the setter first, so the listener receives the clamped, stored
        // value. fromUser is not checked, so progress changes caused by calling a setter after
        // construction are reported as well.
        if (mWatermarkScaleSeekBar == seekBar) {
            // Progress 80 becomes scale 100 and is reported as 1.0f.
            setTileSizeScale(progress + 20);
            if (listener != null) {
                listener.onSizeScaleChanged((float) tileSizeScale / 100.0f);
            }
        } else if (mWatermarkSpacingSeekBar == seekBar) {
            setTileSpacing(progress);
            if (listener != null) {
                listener.onSpacingChanged((float) tileSpacing / 100.0f);
            }
        } else if (mWatermarkCrisscrossSeekBar == seekBar) {
            setTileCrisscross(progress);
            if (listener != null) {
                listener.onCrisscrossChanged((float) tileCrisscross / 100.0f);
            }
        } else if (mWatermarkRotateSeekBar == seekBar) {
            setTileRotate(progress);
            if (listener != null) {
                // Rotation is reported without scaling; for example, progress 45 gives 45.0f.
                listener.onRotateChanged(tileRotate);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
