/*
 * Hands a bitmap to a screen where the user moves, scales and rotates it inside a fixed-ratio crop
 * frame, then renders the framed result at an exact target size. start() puts the bitmap in the
 * shared BitmapCache, and onCreate() reads it back together with the target size from the Intent.
 * On confirm, the view's transform values are replayed onto a fresh Matrix on an io thread. The
 * rendered bitmap is written to a new file, and its path goes back to the caller as the activity
 * result.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.k.BitmapCache;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.FilePathUtil;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.MatrixUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.ui.PhotoTransformView;
import com.pinma.poster.R;

import rx.functions.Action1;
import rx.functions.Func1;

import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * 裁剪照片
 */
public class PhotoCropActivity2 extends BaseFragmentActivity {

    @BindView(R.id.customv_photo_transform)
    PhotoTransformView mTransformCustomView = null;
    @BindView(R.id.txt_confirm)
    TextView mConfirmTxtView = null;

    /**
     * Source bitmap taken from BitmapCache in onCreate; onConfirmClick renders from this same
     * instance.
     */
    private Bitmap mBitmap = null;

    // 取图的目标宽高
    private int mTargetWidth = 0;
    /**
     * Both target sizes stay 0 when the extras are missing, and onConfirmClick then yields no
     * bitmap and shows the crop-failed toast.
     */
    private int mTargetHeight = 0;

    /**
     * A null bitmap launches nothing. Otherwise the bitmap goes through the BitmapCache singleton
     * rather than the Intent, so onCreate must read it back from there.
     */
    public static void start(Activity activity, int requestCode, Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return;
        }

        BitmapCache.getInstance().setCropBitmap(bitmap);

        Intent intent = new Intent(activity, PhotoCropActivity2.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.status_bar_color);
    }

    @OnClick(R.id.imgv_back)
    public void onBackClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Runs the crop off the main thread. The confirm button stays disabled until one of the two
     * callbacks re-enables it, which blocks overlapping crops.
     */
    @OnClick(R.id.txt_confirm)
    public void onConfirmClick() {
        // 平移X, 平移Y, 缩放X, 缩放Y, 旋转角度
        float[] matrixValues = MatrixUtils.getTransformValues(mTransformCustomView.getMatrix());
        final float translateX = matrixValues[0];
        final float translateY = matrixValues[1];
        final float scaleX = matrixValues[2];
        final float scaleY = matrixValues[3];
        final float rotation = matrixValues[4];

        // The dialog and the disabled button are undone in both the success and the error
        // callback.
        LoadingDialogUtil.show(this, getString(R.string.saving), 0);
        mConfirmTxtView.setEnabled(false);

        // 在后台线程执行裁剪
        rx.Observable.just(mBitmap).subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap sourceBitmap) {
                        // RxJava 1 lets map emit null, so a missing bitmap or size reaches the
                        // success callback as null and is reported there as a crop failure.
                        if (sourceBitmap == null ||  mTargetWidth == 0 || mTargetHeight == 0) {
                            return null;
                        }

                        // Scale and rotation are applied about the source centre first, then the
                        // user's translation. Because the later fit steps are also
                        // post-concatenated, they scale that translation too.
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleX, scaleY, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                        matrix.postRotate(rotation, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                        matrix.postTranslate(translateX, translateY);

                        // Uses the larger ratio so the scaled source covers the target with no
                        // gaps. Example: a 1200x1200 source into a 600x800 target gives ratios 0.5
                        // and 0.667, so 0.667 is used and the source becomes 800x800.
                        float ratioWidth = mTargetWidth / (float)sourceBitmap.getWidth();
                        float ratioHeight = mTargetHeight / (float)sourceBitmap.getHeight();
                        float ratio = Math.max(ratioWidth, ratioHeight);
                        matrix.postScale(ratio, ratio);

                        // Centres the scaled source on the target. Continuing the example: dx =
                        // (600 - 800) / 2 = -100 and dy = (800 - 800) / 2 = 0, so 100 px is cut
                        // from each side.
                        float dx = (mTargetWidth - sourceBitmap.getWidth() * ratio) / 2;
                        float dy = (mTargetHeight - sourceBitmap.getHeight() * ratio) / 2;
                        matrix.postTranslate(dx, dy);

                        return BitmapUtils.createBitmap(sourceBitmap, mTargetWidth, mTargetHeight, matrix);
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        LoadingDialogUtil.dismiss();
                        mConfirmTxtView.setEnabled(true);

                        // A random UUID name gives each confirm its own output file.
                        String path = FilePathUtil.getImagePath(UUID.randomUUID().toString(), true);

                        // The result Intent carries the saved file's path under EXTRA_IMAGE_URL,
                        // and the screen closes only if saving succeeded. Otherwise it stays open
                        // so the user can try again.
                        if (bitmap != null && BitmapUtils.saveBitmap(bitmap, path, true, 100)) {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_IMAGE_URL", path);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.show(R.string.crop_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.dismiss();
                        mConfirmTxtView.setEnabled(true);
                        ToastUtils.show(R.string.crop_failed);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop2);
        ButterKnife.bind(this);

        // Reads the bitmap that start() placed in the cache.
        mBitmap = BitmapCache.getInstance().getCropBitmap();

        mTransformCustomView.setBitmap(mBitmap);
        mTransformCustomView.setAreaMode(2);

        float offset = DensityUtils.dip2px(this, 50);
        mTransformCustomView.setAreaMargin(offset, offset, offset, offset);

        // 裁剪区域比例
        if (getIntent() != null) {
            mTargetWidth = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            mTargetHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            // The crop frame's aspect ratio is width over height, for example 600x800 gives 0.75.
            // It is left unset unless both values are positive.
            if (mTargetWidth > 0 && mTargetHeight > 0) {
                mTransformCustomView.setAreaRatio(mTargetWidth / (float)mTargetHeight);
            }
        }
    }
}
