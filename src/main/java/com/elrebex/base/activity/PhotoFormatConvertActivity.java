/*
 * Shows a bitmap handed over by a caller, lets the user choose PNG or JPEG output (and a quality
 * level for JPEG), previews the predicted file size and resolution, and saves the bitmap to the
 * album. start() places the bitmap in the AiImageManager singleton and passes only the original
 * width, height and file size as extras. onCreate reads all of these back and builds the quality
 * list, then forces JPEG. Format clicks and spinner picks both funnel into updateInfo, which
 * recomputes the predictions. savePhoto encodes on an IO thread and reports on the main thread,
 * and onDestroy cancels a save that is still running.
 */
package com.elrebex.base.activity;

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

import com.elrebex.base.R;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

public class PhotoFormatConvertActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Format codes compared against currentFormat. The value is turned into an isPng boolean
     * wherever it reaches BitmapUtils.
     */
    public static int formatPng = 0;
    public static int formatJpeg = 1;

    private TextView saveText;
    private ImageView photoView;
    private TextView sizeText;
    private TextView resolutionText;
    private TextView pngText;
    private TextView jpegText;
    private LinearLayout qualityLayout;
    private Spinner qualitySpinner;
    private TextView predictSizeText;
    private TextView convertedResolutionText;

    private Bitmap photo;
    private int currentFormat = formatJpeg;
    private List<QualityOption> qualityOptions;
    /**
     * Stays null until the spinner listener first fires, so every reader falls back to quality 100
     * (the same value as option 0).
     */
    private QualityOption selectedOption;
    /**
     * Kept so onDestroy can cancel a save that is still in flight.
     */
    private rx.Subscription saveSubscription;

    /**
     * A null bitmap returns without launching anything. The bitmap travels through the manager
     * singleton rather than the Intent, so it must be stored before startActivity. The three
     * numbers are only displayed as the source image's details.
     */
    public static void start(Context context, Bitmap bitmap, int width, int height, long fileSize) {
        if (bitmap == null) {
            return;
        }

        AiImageManager.getInstance().setThumbnailBitmap(bitmap);

        Intent intent = new Intent(context, PhotoFormatConvertActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        intent.putExtra("EXTRA_FILE_SIZE", fileSize);
        context.startActivity(intent);
    }

    /**
     * Keeps exactly one format button selected and shows the quality row only for JPEG. The chosen
     * quality option is kept when switching to PNG.
     */
    private void selectFormat(int format) {
        currentFormat = format;
        pngText.setSelected(formatPng == currentFormat);
        jpegText.setSelected(formatJpeg == currentFormat);
        qualityLayout.setVisibility(formatJpeg == currentFormat ? View.VISIBLE : View.GONE);
        updateInfo();
    }

    private void updateInfo() {
        if (photo == null) {
            return;
        }

        // predict file size
        int width = photo.getWidth();
        int height = photo.getHeight();
        // selectFormat at the end of onCreate can run before the spinner reports its first
        // selection; the null check then yields 100.
        long predictSize = BitmapUtils.predictFileSize(width, height, formatPng == currentFormat, selectedOption != null ? selectedOption.quality : 100);
        predictSizeText.setText(String.format(getString(R.string.predict_file_size_format), FileUtils.formatFileSize(predictSize)));

        // resolution
        String resText = photo.getWidth() + " x " + photo.getHeight() + " " + getString(R.string.pixel);
        convertedResolutionText.setText(String.format(getString(R.string.resolution_format), resText));
    }

    public void selectJpeg() {
        selectFormat(formatJpeg);
    }

    public void selectPng() {
        selectFormat(formatPng);
    }

    public void savePhoto() {
        if (photo == null) {
            return;
        }

        // Disabling save blocks a second concurrent save. Both result callbacks re-enable it and
        // dismiss the dialog.
        ProgressDialogUtils.show(PhotoFormatConvertActivity.this, getString(R.string.saving), 0);
        saveText.setEnabled(false);

        // photo is captured now, but currentFormat and selectedOption are read when map runs on
        // the IO thread.
        saveSubscription = rx.Observable.just(photo)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        if(bitmap == null) {
                            return false;
                        }
                        return BitmapUtils.saveToAlbum(PhotoFormatConvertActivity.this, bitmap, formatPng == currentFormat, selectedOption != null ? selectedOption.quality : 100);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean saved) {
                        saveText.setEnabled(true);
                        // On success the screen closes. On failure it stays open so the user can
                        // retry.
                        if (saved) {
                            ToastHelper.showToastResId(R.string.image_save_album_succeed);
                            ProgressDialogUtils.dismiss();
                            finish();
                        } else {
                            ToastHelper.showToastResId(R.string.save_failed);
                            ProgressDialogUtils.dismiss();
                        }

                    }
                }, new Action1<Throwable>() {
                    // Reached when saveToAlbum throws, and handled the same way as a false result.
                    @Override
                    public void call(Throwable throwable) {
                        saveText.setEnabled(true);
                        ToastHelper.showToastResId(R.string.save_failed);
                        ProgressDialogUtils.dismiss();
                    }
                });

        // Sent right after subscribing, before the save finishes and whatever its outcome.
        EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_save == id) {
            savePhoto();
        }  else if (R.id.txt_png == id) {
            selectPng();
        } else if (R.id.txt_jpeg == id) {
            selectJpeg();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_format_convert);

        saveText = findViewById(R.id.txt_save);
        photoView = findViewById(R.id.imgv_photo);
        sizeText = findViewById(R.id.txt_photo_size);
        resolutionText = findViewById(R.id.txt_photo_resolution);
        pngText = findViewById(R.id.txt_png);
        jpegText = findViewById(R.id.txt_jpeg);
        qualityLayout = findViewById(R.id.llayout_format_quality);
        qualitySpinner = findViewById(R.id.spinner_quality);
        predictSizeText = findViewById(R.id.txt_converted_predict_size);
        convertedResolutionText = findViewById(R.id.txt_converted_resolution);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        saveText.setOnClickListener(this);
        pngText.setOnClickListener(this);
        jpegText.setOnClickListener(this);

        // If this is null, nothing is previewed, and updateInfo and savePhoto return early.
        photo = AiImageManager.getInstance().getThumbnailBitmap();
        if (photo != null) {
            // The 6dp rounded corners apply only to the preview. The saved bitmap is untouched.
            Glide.with(this).load(photo).transform(new RoundedCorners(DensityUtil.dp2px(6.0F))).into(photoView);
        }

        // Missing extras fall back to 0, giving for example "0 x 0" and a zero file size.
        if (getIntent() != null) {
            String resText = getIntent().getIntExtra("EXTRA_WIDTH", 0) + " x " + getIntent().getIntExtra("EXTRA_HEIGHT", 0) + " " + getString(R.string.pixel);
            resolutionText.setText(String.format(getString(R.string.resolution_format), resText));

            long fileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0);
            sizeText.setText(String.format(getString(R.string.file_size_format), FileUtils.formatFileSize(fileSize)));
        }

        // List order fixes spinner positions: position 0 is quality 100, position 4 is quality 20.
        // onItemSelected indexes this same list.
        qualityOptions = new ArrayList<>();
        qualityOptions.add(new QualityOption(100, getString(R.string.best_quality)));
        qualityOptions.add(new QualityOption(90, getString(R.string.better_quality)));
        qualityOptions.add(new QualityOption(70, getString(R.string.good_quality)));
        qualityOptions.add(new QualityOption(40, getString(R.string.normal_quality)));
        qualityOptions.add(new QualityOption(20, getString(R.string.bad_quality)));

        List<String> qualityStrings = new ArrayList<>();
        for (QualityOption qualityItem : qualityOptions) {
            qualityStrings.add(qualityItem.label);
        }

        qualitySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.item_spinner_adjust_stage_size, qualityStrings));
        qualitySpinner.setOnItemSelectedListener(this);
        // Starts on the best-quality entry, matching the 100 fallback used while selectedOption is
        // null.
        qualitySpinner.setSelection(0);

        // Applies the default JPEG state to the views and fills the prediction texts for the first
        // time.
        selectFormat(formatJpeg);
    }

    @Override
    protected void onDestroy() {
        // After unsubscribing, no result callback will run on the destroyed activity, so the
        // dialog has to be dismissed here.
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
            ProgressDialogUtils.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * Pairs a JPEG quality value passed to BitmapUtils with the label shown in the spinner.
     */
    class QualityOption {
        public QualityOption(int quality, String label) {
            this.quality = quality;
            this.label = label;
        }

        public int quality;
        public String label;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the option list, and calls made before the list is built.
        if (qualityOptions == null || position < 0 || position >= qualityOptions.size()) {
            return;
        }
        selectedOption = qualityOptions.get(position);
        updateInfo();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
