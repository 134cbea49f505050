/*
 * Lets the user pan, scale and rotate a bitmap inside a frame shaped to the target aspect ratio,
 * then renders it at exactly the target size and returns the saved file path. The bitmap goes
 * through AiImageManager instead of the intent: start stores it and onCreate reads it back. On
 * confirm, the view matrix is split into translation, scale and rotation, rebuilt with a cover fit
 * into the target size, and rendered on the io scheduler. Saving the file and setting the result
 * happen on the main thread.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;

import java.util.UUID;

import rx.functions.Action1;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

public class PhotoCropActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    private TextView mConfirmButton;
    private PhotoTransformView mTransformView;
    private Bitmap mSourceBitmap = null;
    /**
     * Target size from the intent; while either side is 0, the render returns null and the user
     * sees crop_failed.
     */
    private int mTargetWidth = 0;
    private int mTargetHeight = 0;

    public static void start(Activity activity, int requestCode, Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        // A null bitmap returns without starting anything, so the caller receives no result.
        if(null == sourceBitmap) {
            return;
        }

        AiImageManager.getInstance().setSourceBitmap(sourceBitmap);
        Intent intent = new Intent(activity, PhotoCropActivity2.class);
        intent.putExtra("EXTRA_WIDTH", targetWidth);
        intent.putExtra("EXTRA_HEIGHT", targetHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.imgv_back == id) {
            setResult(RESULT_CANCELED);
            finish();
        } else if(R.id.txt_confirm == id) {
            // The returned values are read in the order translateX, translateY, scaleX, scaleY and
            // rotation.
            float[] matrixValues = MatrixUtils.getTranslateAndScale(mTransformView.getMatrix());
            float translateX = matrixValues[0];
            float translateY = matrixValues[1];
            float scaleX = matrixValues[2];
            float scaleY = matrixValues[3];
            float rotation = matrixValues[4];

            // 弹出保存进度条
            ProgressDialogUtils.show(this, getString(R.string.saving), 0);
            // Disabled while rendering so a second tap cannot start another render; both callbacks
            // enable it again.
            mConfirmButton.setEnabled(false);
            rx.Observable.just(mSourceBitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
                @Override
                public Bitmap call(Bitmap bitmap) {
                    if(null == bitmap || 0 == mTargetWidth || 0 == mTargetHeight) {
                        return null;
                    }

                    // Order matters. The user's scale and rotation apply about the origin,
                    // then the user's translation, and last the fit into target space.
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleX, scaleY);
                    matrix.postRotate(rotation);
                    matrix.postTranslate(translateX, translateY);

                    // Cover fit: for a 1000x500 source and a 400x400 target, max(0.4, 0.8) = 0.8
                    // gives 800x400, and the next translate of ((400 - 800) / 2, 0) = (-200, 0)
                    // centers it, cutting 200px from each side.
                    float initialScale = Math.max((float)mTargetWidth / bitmap.getWidth(), (float) mTargetHeight / bitmap.getHeight());
                    matrix.postScale(initialScale, initialScale);
                    matrix.postTranslate((mTargetWidth - bitmap.getWidth() * initialScale) / 2, (mTargetHeight - bitmap.getHeight() * initialScale) / 2);

                    return BitmapUtils.transformBitmap(bitmap, mTargetWidth, mTargetHeight, matrix);
                }
            }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    ProgressDialogUtils.dismiss();
                    mConfirmButton.setEnabled(true);

                    // Runs on the main thread; a null bitmap and a failed save both show
                    // crop_failed and leave the activity open.
                    String path = StorageUtils.getImagePath(UUID.randomUUID().toString(), true);
                    if(null == bitmap || !BitmapUtils.saveBitmap(bitmap, path, true, 100)) {
                        ToastHelper.showToastResId(R.string.crop_failed);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_IMAGE_URL", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Any error in the chain ends the progress dialog and re-enables confirm so
                    // the user can retry.
                    ProgressDialogUtils.dismiss();
                    mConfirmButton.setEnabled(true);
                    ToastHelper.showToastResId(R.string.crop_failed);
                }
            });
        }
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.status_bar_color);
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop2);
        mTransformView = findViewById(R.id.customv_photo_transform);
        mConfirmButton = findViewById(R.id.txt_confirm);
        mConfirmButton.setOnClickListener(this);
        findViewById(R.id.imgv_back).setOnClickListener(this);

        // Reads back the bitmap that start stored in AiImageManager.
        mSourceBitmap = AiImageManager.getInstance().getSourceBitmap();

        mTransformView.setBitmap(mSourceBitmap);
        mTransformView.setAreaMode(2);
        // 50dp of padding on every side of the crop area.
        float padding = DensityUtil.dp2px(50);
        mTransformView.setAreaPadding(padding, padding, padding, padding);

        if(null != getIntent()) {
            mTargetWidth = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            mTargetHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            // The ratio is set only when both sides are positive, e.g. 1080x1920 gives 0.5625;
            // otherwise the view keeps its own area settings.
            if(0 < mTargetWidth && 0 < mTargetHeight) {
                mTransformView.setAreaRatio((float) mTargetWidth / mTargetHeight);
            }
        }
    }
}
