/*
 * Lets the user choose output dimensions for a bitmap in pixels or millimetres, with an optional
 * aspect-ratio lock, and saves a resized copy to the album. The pixel pair and the millimetre pair
 * are kept in step through the selected dpi. Typing in either field, switching units in the
 * spinner, or picking a dpi each updates those fields, caps them with clampDimensions, and then
 * updatePredictedInfo shows the resulting resolution and estimated file size. Text listeners are
 * removed around every programmatic setText so those writes do not re-enter afterTextChanged.
 * Saving runs on an RxJava io thread and combines the transform view's placement with a cover-fit
 * scale to the chosen size.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.PhotoTransformView;
import com.pinma.poster.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.util.Arrays;

import rx.schedulers.Schedulers;

public class PhotoModifyDimensionActivity extends BaseFragmentActivity implements TextWatcher,
        AdapterView.OnItemSelectedListener {
    /**
     * Intent keys for the caller's original width, height and file size; these are only displayed
     * and never used in the size arithmetic.
     */
    private static final String EXTRA_WIDTH = "EXTRA_WIDTH";
    private static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
    private static final String EXTRA_FILE_SIZE = "EXTRA_FILE_SIZE";

    @BindView(R.id.scrollv_main_content)
    ScrollView mMainContentScrollView;
    @BindView(R.id.imgv_photo)
    ImageView mPhotoImgView;
    @BindView(R.id.txt_photo_resolution)
    TextView mPhotoResolutionTxtView;
    @BindView(R.id.txt_photo_size)
    TextView mPhotoSizeTxtView;
    @BindView(R.id.spinner_dim_unit)
    Spinner mDimUnitSpinner;
    @BindView(R.id.llayout_width)
    LinearLayout mWidthLayout;
    @BindView(R.id.et_input_width)
    EditText mWidthEditText;
    @BindView(R.id.llayout_height)
    LinearLayout mHeightLayout;
    @BindView(R.id.et_input_height)
    EditText mHeightEditText;
    @BindView(R.id.imgv_lock)
    ImageView mLockImgView;
    @BindView(R.id.llayout_dim_dpi)
    LinearLayout mDimDpiLayout;
    @BindView(R.id.txt_300dpi)
    TextView m300dpiTxtView;
    @BindView(R.id.txt_150dpi)
    TextView m150dpiTxtView;
    @BindView(R.id.txt_72dpi)
    TextView m72dpiTxtView;
    @BindView(R.id.txt_converted_predict_size)
    TextView mConvertedPredictSizeTxtView;
    @BindView(R.id.txt_max_dim_prompt)
    TextView mMaxDimPromptTxtView;
    @BindView(R.id.txt_converted_resolution)
    TextView mConvertedResolutionTxtView;
    @BindView(R.id.txt_save)
    TextView mSaveTxtView;
    @BindView(R.id.customv_photo_transform)
    PhotoTransformView mPhotoTransformCustomView;


    /**
     * Read back from AiImageManager in onCreate; onCreate dereferences it without a null check, so
     * launch must have stored a bitmap first.
     */
    private Bitmap sourceBitmap;
    /**
     * Computed once from the source pixels and passed to both the size estimate and the save call,
     * so the estimate uses the same arguments as the real save.
     */
    private boolean hasTransparency;

    /**
     * 是否锁定比例
     */
    private boolean lockRatio;
    /**
     * Width divided by height; it starts as the bitmap's ratio and is recomputed from the current
     * pixel size each time the lock is switched back on.
     */
    private float aspectRatio;

    /**
     * 以像素为单位
     */
    private float pixelWidth;
    private float pixelHeight;

    /**
     * Despite the name these always hold millimetres, even in pixel mode, where they are derived
     * from the pixel values; setDpi relies on this to recompute pixels.
     */
    private float widthInUnit;
    private float heightInUnit;

    /**
     * 0代表像素，1代表毫米
     */
    private int unitIndex = 0;
    /**
     * Only 300, 150 or 72 are ever assigned; the millimetre limits in clampDimensions and
     * refreshInputs are keyed on these values.
     */
    private int dpi;

    /**
     * The bitmap is handed over through AiImageManager, not the Intent; onCreate reads it back from
     * there. A null bitmap starts nothing.
     */
    public static void launch(Context context, Bitmap bitmap, int width, int height,
                              long fileSize) {
        if (bitmap == null) {
            return;
        }
        AiImageManager.getInstance().setSourceBitmap(bitmap);
        Intent intent = new Intent(context, PhotoModifyDimensionActivity.class);
        intent.putExtra(EXTRA_WIDTH, width);
        intent.putExtra(EXTRA_HEIGHT, height);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_modify_dimension);
        ButterKnife.bind(this);

        sourceBitmap = AiImageManager.getInstance().getSourceBitmap();
        // Detected before anything else reads the bitmap because both updatePredictedInfo and
        // onSaveClick need the flag.
        hasTransparency = NativeImageUtils.hasTransparentPixels(sourceBitmap);

        Glide.with(this)
                .load(sourceBitmap)
                .transform(new RoundedCorners(DensityUtil.dp2px(6.0f)))
                .into(mPhotoImgView);

        if (getIntent() != null) {
            String resolutionStr = getIntent().getIntExtra(EXTRA_WIDTH, 0) + " x " + getIntent()
                    .getIntExtra
                            (EXTRA_HEIGHT, 0) + " " + getString(R.string.pixel);
            mPhotoResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolutionStr));
            long fileSize = getIntent().getLongExtra(EXTRA_FILE_SIZE, 0);
            mPhotoSizeTxtView.setText(String.format(getString(R.string.file_size_format),
                    FileUtils.formatFileSize(fileSize)));
        }

        // Item order must match unitIndex: position 0 is pixels, position 1 is millimetres, as
        // onItemSelected maps them.
        mDimUnitSpinner.setAdapter(new ArrayAdapter<>(this,
                R.layout.item_spinner_adjust_stage_size,
                Arrays.asList(getString(R.string.pixel), getString(R.string.millimetre))));
        mDimUnitSpinner.setOnItemSelectedListener(this);
        mDimUnitSpinner.setSelection(0);

        // The hints double as fallback values: parseDimension and afterTextChanged parse them as
        // integers when a field is blank or zero.
        mWidthEditText.setHint(String.valueOf(sourceBitmap.getWidth()));

        mHeightEditText.setHint(String.valueOf(sourceBitmap.getHeight()));

        lockRatio = true;
        mLockImgView.setImageResource(R.drawable.ic_lock);

        unitIndex = 0;
        dpi = 300;
        pixelWidth = sourceBitmap.getWidth();
        pixelHeight = sourceBitmap.getHeight();
        widthInUnit = ColorUtils.pxToMm(pixelWidth, dpi);
        heightInUnit = ColorUtils.pxToMm(pixelHeight, dpi);
        // Default state is pixels at 300 dpi, locked, at the bitmap's own size; for a 3000 x 2000
        // bitmap aspectRatio is 1.5.
        aspectRatio = pixelWidth / pixelHeight;

        mPhotoTransformCustomView.setBitmap(sourceBitmap);
        mPhotoTransformCustomView.setAreaMode(0);
        mPhotoTransformCustomView.setAreaRatio(pixelWidth / pixelHeight);
        mPhotoTransformCustomView.setDisallowTouchScrollView(mMainContentScrollView);

        // Besides filling the fields, refreshInputs is what first attaches this activity as the
        // TextWatcher of both fields.
        refreshInputs();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read even though only one changed, because the locked-ratio branch and
        // the unit conversion need the pair.
        int widthValue = parseDimension(mWidthEditText);
        int heightValue = parseDimension(mHeightEditText);

        // Detached so the setText calls below do not call this method again recursively.
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);

        // A typed zero is replaced by the hint value and the field is cleared, so zero never
        // reaches the pixel or millimetre state.
        if (widthValue == 0) {
            widthValue = Integer.parseInt(mWidthEditText.getHint().toString().trim());
            mWidthEditText.setText("");
        }
        if (heightValue == 0) {
            heightValue = Integer.parseInt(mHeightEditText.getHint().toString().trim());
            mHeightEditText.setText("");
        }
        if (lockRatio) {
            // Identity comparison tells which field was edited: each EditText hands its own
            // Editable to the watcher. With aspectRatio 1.5, typing 1200 into width sets height to
            // (int) (1200 / 1.5) = 800.
            if (s == mWidthEditText.getText()) {
                heightValue = (int) (widthValue / aspectRatio);
                mHeightEditText.setText(String.valueOf(heightValue));
            } else if (s == mHeightEditText.getText()) {
                widthValue = (int) (heightValue * aspectRatio);
                mWidthEditText.setText(String.valueOf(widthValue));
            }
        }

        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);

        // Whatever unit was typed becomes the source of truth and the other pair is derived from
        // it at the current dpi.
        if (1 == unitIndex) {
            widthInUnit = widthValue;
            heightInUnit = heightValue;

            pixelWidth = ColorUtils.intMmToPx(widthValue, dpi);
            pixelHeight = ColorUtils.intMmToPx(heightValue, dpi);
        } else if (0 == unitIndex) {
            pixelWidth = widthValue;
            pixelHeight = heightValue;

            widthInUnit = ColorUtils.intPxToMm(widthValue, dpi);
            heightInUnit = ColorUtils.intPxToMm(heightValue, dpi);
        }
        clampDimensions();
        updatePredictedInfo();
    }

    @OnClick(R.id.txt_cancel)
    public void onCancelClick() {
        finish();
    }

    /**
     * 限制输入的尺寸不能大于最大值
     */
    private void clampDimensions() {
        // Detached because capping a value rewrites the field text below.
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);

        if (0 == unitIndex) {
            // 像素
            int maxWidth = 6000;
            int maxHeight = 6000;
            // With the lock on, only the longer side gets the full limit. For aspectRatio 1.5 the
            // height limit is (int) (6000 / 1.5) = 4000; for 0.5 the width limit is (int) (6000 *
            // 0.5) = 3000.
            if (lockRatio) {
                if (aspectRatio > 1) {
                    maxHeight = (int) (maxWidth / aspectRatio);
                } else {
                    maxWidth = (int) (maxHeight * aspectRatio);
                }
            }

            if (pixelWidth > maxWidth) {
                pixelWidth = maxWidth;
                widthInUnit = ColorUtils.pxToMm(pixelWidth, dpi);
                mWidthEditText.setText(String.valueOf((int) pixelWidth));
            }

            if (pixelHeight > maxHeight) {
                pixelHeight = maxHeight;
                heightInUnit = ColorUtils.pxToMm(pixelHeight, dpi);
                mHeightEditText.setText(String.valueOf((int) pixelHeight));
            }
        } else if (1 == unitIndex) {
            // 毫米
            int maxWidth;
            int maxHeight;
            // A lower dpi allows more millimetres: 500 at 300 dpi, 1000 at 150, and 2000 for
            // anything else, which in practice is 72.
            if (300 == dpi) {
                maxWidth = 500;
                maxHeight = 500;
            } else if (150 == dpi) {
                maxWidth = 1000;
                maxHeight = 1000;
            } else {
                maxWidth = 2000;
                maxHeight = 2000;
            }
            if (lockRatio) {
                if (aspectRatio > 1) {
                    maxHeight = (int) (maxWidth / aspectRatio);
                } else {
                    maxWidth = (int) (maxHeight * aspectRatio);
                }
            }

            // Each capped value also recomputes its pixel counterpart so both pairs stay in step
            // after clamping.
            if (widthInUnit > maxWidth) {
                widthInUnit = maxWidth;
                pixelWidth = ColorUtils.mmToPx(widthInUnit, dpi);
                mWidthEditText.setText(String.valueOf((int) widthInUnit));
            }

            if (heightInUnit > maxHeight) {
                heightInUnit = maxHeight;
                pixelHeight = ColorUtils.mmToPx(heightInUnit, dpi);
                mHeightEditText.setText(String.valueOf((int) heightInUnit));
            }
        }

        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);

        // Guarded so a zero or negative size never reaches the crop ratio as a division by zero or
        // a negative ratio.
        if (pixelWidth > 0 && pixelHeight > 0) {
            mPhotoTransformCustomView.setAreaRatio(pixelWidth / pixelHeight);
        }
    }

    /**
     * 读取输入框中的数值，未输入或无法解析时取提示值
     */
    private int parseDimension(EditText editText) {
        // The hint is parsed first as the default; text that is empty or that Integer.parseInt
        // rejects, such as a number too large for an int, leaves this default in place.
        int value = Integer.parseInt(editText.getHint().toString().trim());
        String valueStr = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 显示输出文件预估的大小
     */
    private void updatePredictedInfo() {
        // Both the estimate and the displayed resolution truncate the float sizes to int, matching
        // the int sizes used when saving.
        long predictSize = BitmapUtils.predictFileSize((int) pixelWidth, (int) pixelHeight,
                hasTransparency, 100);
        mConvertedPredictSizeTxtView.setText(String.format(getString(R.string.predict_file_size_format),
                FileUtils.formatFileSize(predictSize)));
        String resolutionStr = (int) pixelWidth + " x " + (int) pixelHeight + " " + getString(R.string.pixel);
        mConvertedResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolutionStr));
    }

    /**
     * Rewrites the dpi row, the limit prompt and both fields from the stored state; it is called
     * after clampDimensions so the fields show capped values.
     */
    private void refreshInputs() {
        // 单位不是像素，需要设置分辨率
        mDimDpiLayout.setVisibility(1 == unitIndex ? View.VISIBLE : View.GONE);

        m300dpiTxtView.setSelected(300 == dpi);
        m150dpiTxtView.setSelected(150 == dpi);
        m72dpiTxtView.setSelected(72 == dpi);

        // These limits mirror the ones in clampDimensions; if either set changes, the other must
        // change too.
        String maxDimStr = "";
        if (0 == unitIndex) {
            maxDimStr = "0~" + 6000 + "px";
        } else if (1 == unitIndex) {
            if (300 == dpi) {
                maxDimStr = "0~" + 500 + "mm";
            } else if (150 == dpi) {
                maxDimStr = "0~" + 1000 + "mm";
            } else if (72 == dpi) {
                maxDimStr = "0~" + 2000 + "mm";
            }
        }
        if (!TextUtils.isEmpty(maxDimStr)) {
            mMaxDimPromptTxtView.setText(String.format(getString(R.string.max_dimension_format),
                    maxDimStr));
        }

        // Removing before adding also ensures each field has this watcher only once, even though
        // the method runs many times.
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);

        if (0 == unitIndex) {
            // 像素
            mWidthEditText.setText(String.valueOf((int) pixelWidth));
            mHeightEditText.setText(String.valueOf((int) pixelHeight));
        } else if (1 == unitIndex) {
            // 毫米
            mWidthEditText.setText(String.valueOf((int) widthInUnit));
            mHeightEditText.setText(String.valueOf((int) heightInUnit));
        }

        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);
    }

    @OnFocusChange({R.id.et_input_width, R.id.et_input_height})
    public void onFocusChange(View v, boolean hasFocus) {
        // Highlights the container of whichever field has focus by toggling its selected state.
        int viewId = v.getId();
        if (R.id.et_input_width == viewId) {
            mWidthLayout.setSelected(hasFocus);
        } else if (R.id.et_input_height == viewId) {
            mHeightLayout.setSelected(hasFocus);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner listener is the only caller of setUnit, so switching units depends on this
        // callback being delivered.
        if (0 == position) {
            // 像素
            setUnit(0);
        } else if (1 == position) {
            // 毫米
            setUnit(1);
        }
    }

    /**
     * Hints switch to the bitmap's own size in the new unit before clamping, so a blank or zero
     * field falls back to a value in the correct unit. The stored sizes are unchanged; the fields
     * are only rewritten in the new unit.
     */
    private void setUnit(int unitIndex) {
        this.unitIndex = unitIndex;
        if (0 == unitIndex) {
            mWidthEditText.setHint(String.valueOf(sourceBitmap.getWidth()));
            mHeightEditText.setHint(String.valueOf(sourceBitmap.getHeight()));
        } else if (1 == unitIndex) {
            mWidthEditText.setHint(String.valueOf(ColorUtils.intPxToMm(sourceBitmap.getWidth(), dpi)));
            mHeightEditText.setHint(String.valueOf(ColorUtils.intPxToMm(sourceBitmap.getHeight(), dpi)));
        }
        clampDimensions();
        refreshInputs();
        updatePredictedInfo();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @OnClick(R.id.imgv_lock)
    public void onLockClick() {
        // Re-locking keeps the ratio that is on screen now rather than the original one, so an
        // unlocked edit to 1000 x 1000 locks to 1.0.
        lockRatio = !lockRatio;
        mLockImgView.setImageResource(lockRatio ? R.drawable.ic_lock : R.drawable.ic_unlock);
        if (lockRatio) {
            // 重新计算比例
            aspectRatio = pixelWidth / pixelHeight;
        }
    }

    @OnClick({R.id.txt_300dpi, R.id.txt_150dpi, R.id.txt_72dpi})
    public void onPxUnitClick(View view) {
        int viewId = view.getId();
        // Each dpi label maps to one of the three supported dpi values.
        if (R.id.txt_300dpi == viewId) {
            setDpi(300);
        } else if (R.id.txt_150dpi == viewId) {
            setDpi(150);
        } else if (R.id.txt_72dpi == viewId) {
            setDpi(72);
        }
    }

    /**
     * The physical size in millimetres is kept and the pixel size is recomputed from it, so a
     * higher dpi gives more pixels for the same millimetres. This also happens in pixel mode,
     * because the millimetre pair is always maintained.
     */
    private void setDpi(int dpi) {
        this.dpi = dpi;
        pixelWidth = ColorUtils.mmToPx(widthInUnit, dpi);
        pixelHeight = ColorUtils.mmToPx(heightInUnit, this.dpi);

        // Pixel hints do not depend on dpi, so only millimetre hints need to be rewritten.
        if (1 == unitIndex) {
            mWidthEditText.setHint(String.valueOf(ColorUtils.intPxToMm(sourceBitmap.getWidth(), this.dpi)));
            mHeightEditText.setHint(String.valueOf(ColorUtils.intPxToMm(sourceBitmap.getHeight(), this.dpi)));
        }
        clampDimensions();
        refreshInputs();
        updatePredictedInfo();
    }

    @OnClick(R.id.txt_save)
    public void onSaveClick() {
        if (sourceBitmap == null) {
            return;
        }
        // Values are read by position: translation x and y, scale x and y, then rotation, as the
        // five fields below take them.
        float[] matrixValues = MatrixUtils.getTranslateAndScale(mPhotoTransformCustomView.getMatrix());
        final float tx = matrixValues[0];
        final float ty = matrixValues[1];
        final float sx = matrixValues[2];
        final float sy = matrixValues[3];
        final float rotate = matrixValues[4];

        // The save button stays disabled until one of the two callbacks re-enables it, so repeated
        // taps cannot start overlapping saves.
        ProgressDialogUtils.show(this, getString(R.string.saving), 0);
        mSaveTxtView.setEnabled(false);

        Observable.just(sourceBitmap)
                .subscribeOn(Schedulers.io())
                .map(srcBitmap -> {
                    if (srcBitmap == null) {
                        return false;
                    }

                    // Scale and rotate about the origin first, then apply the view's
                    // translation, so the result matches what the transform view shows.
                    Matrix matrix = new Matrix();
                    matrix.postScale(sx, sy);
                    matrix.postRotate(rotate);
                    matrix.postTranslate(tx, ty);

                    // Taking the larger ratio scales the image to cover the output, then centres
                    // it. For a 1000 x 500 source saved at 600 x 600 the ratios are 0.6 and 1.2,
                    // so the scale is 1.2, and the offsets are (600 - 1200) / 2 = -300 and (600 -
                    // 600) / 2 = 0.
                    float scaleValue = Math.max(pixelWidth / srcBitmap.getWidth(), pixelHeight / srcBitmap.getHeight());
                    matrix.postScale(scaleValue, scaleValue);
                    matrix.postTranslate((pixelWidth - scaleValue * srcBitmap.getWidth()) / 2f,
                            (pixelHeight - scaleValue * srcBitmap.getHeight()) / 2f);

                    Bitmap resultBmp = BitmapUtils.transformBitmap(srcBitmap, (int) pixelWidth, (int) pixelHeight, matrix);
                    return BitmapUtils.saveToAlbum(this, resultBmp, hasTransparency, 100);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    mSaveTxtView.setEnabled(true);
                    if (saved) {
                        ToastHelper.showToastResId(R.string.image_save_album_succeed);
                        ProgressDialogUtils.dismiss();
                        finish();
                    } else {
                        ToastHelper.showToastResId(R.string.save_failed);
                        ProgressDialogUtils.dismiss();
                    }
                }, t -> {
                    mSaveTxtView.setEnabled(true);
                    ToastHelper.showToastResId(R.string.save_failed);
                    ProgressDialogUtils.dismiss();
                });

        // Sent right after the save starts, without waiting for its result.
        EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }
}
