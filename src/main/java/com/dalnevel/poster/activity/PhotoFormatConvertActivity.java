/*
 * Shows a bitmap with its original resolution and file size, lets the user pick PNG or JPEG with a
 * JPEG quality, predicts the output size, and saves the bitmap to the album. start() hands the
 * bitmap over through BitmapCache, with the original size details in Intent extras. Format and
 * quality choices are kept in mFormat and mSelectedQuality. Each change calls updatePredictedInfo,
 * and the save on an io thread reads the same two values. onDestroy cancels a save that is still
 * running.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalnevel.poster.k.BitmapCache;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.FileUtils;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.ToastUtils;
import com.pinma.poster.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * 图片格式转换
 */
public class PhotoFormatConvertActivity extends BaseFragmentActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Format codes stored in mFormat and compared against it in every format check.
     */
    public static int FORMAT_PNG = 0;
    public static int FORMAT_JPEG = 1;

    @BindView(R.id.txt_photo_resolution)
    TextView mPhotoResolutionTxtView;
    @BindView(R.id.txt_photo_size)
    TextView mPhotoSizeTxtView;
    @BindView(R.id.imgv_photo)
    ImageView mPhotoImgView;
    @BindView(R.id.txt_converted_resolution)
    TextView mConvertedResolutionTxtView;
    @BindView(R.id.txt_converted_predict_size)
    TextView mConvertedPredictSizeTxtView;
    @BindView(R.id.txt_jpeg)
    TextView mJpegTxtView;
    @BindView(R.id.txt_png)
    TextView mPngTxtView;
    @BindView(R.id.llayout_format_quality)
    LinearLayout mFormatQualityLayout;
    @BindView(R.id.spinner_quality)
    Spinner mQualitySpinner;
    @BindView(R.id.txt_save)
    TextView mSaveTxtView;

    /**
     * JPEG is the starting format, and onCreate selects it explicitly so the views match.
     */
    private int mFormat = FORMAT_JPEG;
    private Bitmap mBitmap;

    private List<QualityOption> mQualityOptions;
    private QualityOption mSelectedQuality;
    /**
     * Kept only so onDestroy can cancel a save that is still running.
     */
    private rx.Subscription mSaveSubscription;

    /**
     * A null bitmap opens nothing. width, height and fileSize describe the source and are only
     * displayed; the bitmap's own size is used for the prediction.
     */
    public static void start(Context context, Bitmap bitmap, int width, int height, long fileSize) {
        if (bitmap == null) {
            return;
        }

        BitmapCache.getInstance().setConvertBitmap(bitmap);

        Intent intent = new Intent(context, PhotoFormatConvertActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        intent.putExtra("EXTRA_FILE_SIZE", fileSize);
        context.startActivity(intent);
    }

    /**
     * The quality row is visible only for JPEG. The prediction is refreshed because both format
     * and quality feed it.
     */
    private void selectFormat(int format) {
        mFormat = format;
        mPngTxtView.setSelected(FORMAT_PNG == format);
        mJpegTxtView.setSelected(FORMAT_JPEG == format);
        mFormatQualityLayout.setVisibility(FORMAT_JPEG == format ? View.VISIBLE : View.GONE);
        updatePredictedInfo();
    }

    /**
     * Without a bitmap nothing is shown. The estimate uses quality 100 until the spinner reports a
     * choice, and the resolution is the bitmap's own, since saving does not resize.
     */
    private void updatePredictedInfo() {
        if (mBitmap == null) {
            return;
        }

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        //预测大小
        long fileSize = BitmapUtils.predictFileSize(width, height, FORMAT_PNG == mFormat,
                mSelectedQuality == null ? 100 : mSelectedQuality.quality);
        mConvertedPredictSizeTxtView.setText(String.format(getString(R.string.predict_file_size_format), FileUtils.formatFileSize(fileSize)));

        //像素
        String resolution = mBitmap.getWidth() + " x " + mBitmap.getHeight() + " " + getString(R.string.pixel);
        mConvertedResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolution));
    }

    @OnClick(R.id.imgv_back)
    public void onCancelClick() {
        finish();
    }

    @OnClick(R.id.txt_jpeg)
    public void onJpegClick() {
        selectFormat(FORMAT_JPEG);
    }

    @OnClick(R.id.txt_png)
    public void onPngClick() {
        selectFormat(FORMAT_PNG);
    }

    /**
     * Does nothing without a bitmap. The save button stays disabled until a callback re-enables
     * it, so saves cannot overlap.
     */
    @OnClick(R.id.txt_save)
    public void onSaveClick() {
        if (mBitmap == null) {
            return;
        }

        // The notification event below is posted right after subscribing, on every click that gets
        // past the null check, before the save has finished or failed.
        LoadingDialogUtil.show(this, getString(R.string.saving), 0);
        mSaveTxtView.setEnabled(false);

        //在后台线程保存图片
        mSaveSubscription = rx.Observable.just(mBitmap).subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap sourceBitmap) {
                        if (sourceBitmap == null) {
                            return false;
                        }

                        // Format and quality are read when the io thread runs, with 100 used if no
                        // quality has been selected yet.
                        return BitmapUtils.saveToAlbum(PhotoFormatConvertActivity.this, sourceBitmap, FORMAT_PNG == mFormat,
                                mSelectedQuality != null ? mSelectedQuality.quality : 100);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSaved) {
                        mSaveTxtView.setEnabled(true);

                        // The screen closes only after a successful save; after a failure it stays
                        // open so the user can retry.
                        if (isSaved) {
                            ToastUtils.show(R.string.image_save_album_succeed);
                            LoadingDialogUtil.dismiss();
                            finish();
                        } else {
                            ToastUtils.show(R.string.save_failed);
                            LoadingDialogUtil.dismiss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mSaveTxtView.setEnabled(true);
                        ToastUtils.show(R.string.save_failed);
                        LoadingDialogUtil.dismiss();
                    }
                });

        //发送事件通知
        EventBus.getInstance().post(new Intent(), 66);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks from touching this activity's views after it is gone.
        // The dialog is dismissed here because those callbacks would otherwise have done it.
        if (mSaveSubscription != null && !mSaveSubscription.isUnsubscribed()) {
            mSaveSubscription.unsubscribe();
            LoadingDialogUtil.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_format_convert);
        ButterKnife.bind(this);

        // Reads the bitmap start() cached. The preview is drawn with 6 dp rounded corners.
        mBitmap = BitmapCache.getInstance().getConvertBitmap();
        if (mBitmap != null) {
            Glide.with(this).load(mBitmap).transform(new RoundedCorners(DensityUtils.dp2px(6)))
                    .into(mPhotoImgView);
        }

        // Missing extras default to 0, so the original details show as "0 x 0" and a zero file
        // size.
        if (getIntent() != null) {
            int width = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            int height = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            String resolution = width + " x " + height + " " + getString(R.string.pixel);
            mPhotoResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolution));

            long fileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0);
            mPhotoSizeTxtView.setText(String.format(getString(R.string.file_size_format), FileUtils.formatFileSize(fileSize)));
        }

        // Option order fixes spinner positions: 0 is 100, 1 is 90, 2 is 70, 3 is 40, 4 is 20.
        // onItemSelected indexes this list by position.
        mQualityOptions = new ArrayList<>();
        mQualityOptions.add(new QualityOption(100, getString(R.string.best_quality)));
        mQualityOptions.add(new QualityOption(90, getString(R.string.better_quality)));
        mQualityOptions.add(new QualityOption(70, getString(R.string.good_quality)));
        mQualityOptions.add(new QualityOption(40, getString(R.string.normal_quality)));
        mQualityOptions.add(new QualityOption(20, getString(R.string.bad_quality)));

        List<String> labels = new ArrayList<>();
        for (QualityOption qualityOption : mQualityOptions) {
            labels.add(qualityOption.label);
        }
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_adjust_stage_size, labels);
        mQualitySpinner.setAdapter(mAdapter);
        mQualitySpinner.setOnItemSelectedListener(this);
        // Position 0 is quality 100, so the spinner's first selection callback matches the 100
        // default used while mSelectedQuality is still null.
        mQualitySpinner.setSelection(0);

        // Runs last, so the format views and the first prediction are set once the bitmap and the
        // quality options exist.
        selectFormat(FORMAT_JPEG);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the option list, as well as callbacks that arrive before the
        // list is built.
        if (mQualityOptions == null || position < 0 || position >= mQualityOptions.size()) {
            return;
        }

        mSelectedQuality = mQualityOptions.get(position);
        updatePredictedInfo();
    }

    /**
     * Pairs a JPEG quality value with its spinner label. Only quality is passed on to
     * predictFileSize and saveToAlbum.
     */
    class QualityOption {
        public int quality;
        public String label;

        public QualityOption(int quality, String label) {
            this.quality = quality;
            this.label = label;
        }
    }
}
