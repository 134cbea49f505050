/*
 * Lets the user rotate a single photo and crop it to a chosen aspect ratio, starting from a
 * transform the caller supplies. The caller puts the bitmap into the AiImageManager singleton
 * through launch or start and passes the starting area ratio, translation, scale and rotation as
 * Intent extras. onCreate reads the bitmap and rebuilds a scale, rotate, translate matrix on
 * PhotoTransformView. The crop-ratio buttons and rotate controls then change that view. On
 * confirm, the view's matrix is split back into values; usage 0 renders and saves the image off
 * the main thread, and any other usage returns the values as the activity result.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.ui.RotateDegreeView;
import com.pinma.poster.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

/**
 * 对单张照片进行旋转，裁剪功能
 *
 */
public class PhotoTransformActivity  extends BaseFragmentActivity implements RotateDegreeView.RotateDegreeListener {
    /**
     * Bound by ButterKnife.bind in onCreate, so this and the other view fields stay null until
     * then. The save path disables this button while work runs so a second tap cannot start
     * another save.
     */
    @BindView(R.id.txt_photo_transform_confirm)
    TextView mConfirmTxtView = null;

    @BindView(R.id.ctrl_photo_transform_entry)
    PhotoTransformView mPhotoEntryCtrl = null;

    @BindView(R.id.ctrl_photo_rotate_degree)
    RotateDegreeView mRotateDegreeCtrl = null;

    /**
     * The nine crop-ratio views map to indices 0 through 8 in onCropRatioClick and
     * selectCropRatio; both methods must keep the same order.
     */
    @BindView(R.id.txt_photo_crop_ratio_origin)
    TextView mCropRatioOriginTextView = null;

    @BindView(R.id.txt_photo_crop_ratio_boundfree)
    TextView mCropRatioBoundfreeTextView = null;

    @BindView(R.id.txt_photo_crop_ratio_square)
    TextView mCropRatioSquareTextView = null;

    @BindView(R.id.txt_photo_crop_ratio_2x3)
    TextView mCropRatio2x3TextView = null;

    @BindView(R.id.txt_photo_crop_ratio_3x2)
    TextView mCropRatio3x2TextView = null;

    @BindView(R.id.txt_photo_crop_ratio_3x4)
    TextView mCropRatio3x4TextView = null;

    @BindView(R.id.txt_photo_crop_ratio_4x3)
    TextView mCropRatio4x3TextView = null;

    @BindView(R.id.txt_photo_crop_ratio_9x16)
    TextView mCropRatio9x16TextView = null;

    @BindView(R.id.txt_photo_crop_ratio_16x9)
    TextView mCropRatio16x9TextView = null;

    /**
     * 进入类型
     * 0---保存到相册
     * 1---返回变换参数给调用方
     */
    private int usageMode = 0;

    /**
     * 通过 AiImageManager 传入的图片
     */
    private Bitmap sourceBitmap = null;

    /**
     * Filled from the launch extras in onCreate. initialAreaRatio is reapplied when the
     * original-ratio button is chosen, and initialRotate is the base angle for the degree dial.
     */
    private float initialAreaRatio = 1.0f;
    private float initialTransX = 0.0f;
    private float initialTransY = 0.0f;
    private float initialScaleX = 1.0f;
    private float initialRotate = 0.0f;

    /**
     * 旋转角度累加
     */
    private float rotateDegree = 0.0f;

    /**
     * 启动页面，图片通过 AiImageManager 传递
     * @param context
     * @param bitmap
     * @param areaRatio
     * @param transX
     * @param transY
     * @param scaleX
     * @param rotate
     * @param needCrop 是否需要校正
     */
    public static void launch(Context context, Bitmap bitmap, float areaRatio, float transX, float transY, float scaleX, float rotate, boolean needCrop, int usage) {
        // A null bitmap returns without launching anything and without touching AiImageManager, so
        // the caller gets no screen and no result.
        if (null == bitmap) {
            return;
        }
        // The bitmap travels through the AiImageManager singleton; only the transform values go in
        // the Intent. "EXTRA_DATAS" carries needCrop.
        AiImageManager.getInstance().setSourceBitmap(bitmap);

        // The extra keys and their types must match the getFloatExtra, getIntExtra and
        // getBooleanExtra reads in onCreate, which fall back to defaults when a key is absent.
        Intent intent = new Intent(context, PhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", needCrop);
        intent.putExtra("EXTRA_USAGE", usage);
        context.startActivity(intent);
    }

    /**
     * 以 startActivityForResult 方式启动
     * @param activity
     * @param requestCode
     * @param bitmap
     * @param areaRatio
     * @param transX
     * @param transY
     * @param scaleX
     * @param rotate
     * @param needCrop 是否需要校正
     * @param usage 使用模式
     */
    public static void start(Activity activity, int requestCode, Bitmap bitmap, float areaRatio, float transX, float transY, float scaleX, float rotate, boolean needCrop, int usage) {
        // Same as launch, but the caller gets onActivityResult: RESULT_OK with the transform
        // extras for a non-zero usage, RESULT_CANCELED from the back button.
        if (null == bitmap) {
            return;
        }
        AiImageManager.getInstance().setSourceBitmap(bitmap);

        Intent intent = new Intent(activity, PhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", needCrop);
        intent.putExtra("EXTRA_USAGE", usage);
        activity.startActivityForResult(intent, requestCode);
    }

    @OnClick(R.id.imgv_photo_transform_back)
    public void onBackClick() {
        // Cancelling returns no extras, so a start caller keeps its previous transform.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.txt_photo_transform_confirm)
    public void onConfirmClick() {
        // Without a view or matrix there is nothing to read, so the click returns without saving,
        // without a result and without the broadcast event.
        if (null == mPhotoEntryCtrl || null == mPhotoEntryCtrl.getMatrix()) {
            return;
        }
        // The indices read below expect MatrixUtils.getTranslateAndScale to return [transX, transY,
        // scaleX, scaleY, rotate]; keep the two in step.
        final float transValues[] = MatrixUtils.getTranslateAndScale(mPhotoEntryCtrl.getMatrix());
        final float areaRatio = mPhotoEntryCtrl.getAreaRatio();
        final float transX = transValues[0];
        final float transY = transValues[1];
        final float scaleX = transValues[2];
        final float scaleY = transValues[3];
        final float rotate = transValues[4];

        // Any usage other than 0 falls to the result branch.
        if (0 == usageMode) {
            // 保存到相册
            ProgressDialogUtils.show(this, getString(R.string.saving), 1);
            // Re-enabled in both subscriber callbacks once the save has finished or failed.
            this.mConfirmTxtView.setEnabled(false);
            Observable.just(sourceBitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Bitmap, Boolean>() {
                        @Override
                        public Boolean call(Bitmap sourceBitmap) {
                            // sourceBitmap is read from AiImageManager in onCreate and can be null if
                            // the cache was empty; this path then reports a save failure instead
                            // of throwing.
                            if (null == sourceBitmap) {
                                return false;
                            }

                            // Scale and rotation pivot on the origin before the
                            // translation. Keep the order scale, rotate, translate to reproduce
                            // what the view shows.
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleX, scaleY);
                            matrix.postRotate(rotate);
                            matrix.postTranslate(transX, transY);

                            // Picks the largest box of aspect areaRatio that fits inside the
                            // source. Example, 1000x800 source with areaRatio 1.5: 800*1.5 = 1200
                            // exceeds 1000, so the box becomes 1000 x 666.7. With areaRatio 0.75
                            // it is 600 x 800.
                            float dstWidth = sourceBitmap.getHeight() * areaRatio;
                            float dstHeight = sourceBitmap.getHeight();
                            if (dstWidth > sourceBitmap.getWidth()) {
                                dstWidth = sourceBitmap.getWidth();
                                dstHeight = sourceBitmap.getWidth() / areaRatio;
                            }
                            // Because one box side equals the matching source side and the other
                            // is no larger, one ratio is 1 and the other at most 1, so finalRatio
                            // works out to 1. The 1000x800, 1.5 case gives ratioX 1.0, ratioY
                            // 0.833 and finalRatio 1.0.
                            float ratioX = dstWidth / sourceBitmap.getWidth();
                            float ratioY = dstHeight / sourceBitmap.getHeight();
                            float finalRatio = Math.max(ratioX, ratioY);
                            matrix.postScale(finalRatio, finalRatio);

                            // Centres the scaled source in the box. Example: box 1000 x 666.7
                            // gives a shift of (0, -66.7); box 600 x 800 gives (-200, 0), trimming
                            // equal amounts from each side.
                            matrix.postTranslate((dstWidth - sourceBitmap.getWidth()*finalRatio)/2.0f, (dstHeight - sourceBitmap.getHeight()*finalRatio)/2.0f);

                            // The int casts truncate, so 666.7 becomes 666 pixels.
                            Bitmap dstBitmap = BitmapUtils.transformBitmap(sourceBitmap, (int)dstWidth, (int)dstHeight, matrix);

                            // The boolean returned here is what the subscriber receives as saved.
                            return BitmapUtils.saveToAlbum(PhotoTransformActivity.this, dstBitmap, true, 100);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean saved) {
                            mConfirmTxtView.setEnabled(true);

                            // Only a successful save closes the screen; on failure it stays open
                            // with the button enabled, so the user can try again.
                            if (saved) {
                                ToastHelper.showToastResId(R.string.image_save_album_succeed);
                                ProgressDialogUtils.dismiss();

                                finish();
                            }
                            else {
                                ToastHelper.showToastResId(R.string.save_failed);
                                ProgressDialogUtils.dismiss();
                            }
                        }
                    }, new Action1<Throwable>() {
                        // Reached when the background work throws instead of returning, for
                        // example from transformBitmap or saveToAlbum. It restores the button and
                        // dialog the same way a false result does.
                        @Override
                        public void call(Throwable throwable) {
                            mConfirmTxtView.setEnabled(true);
                            ToastHelper.showToastResId(R.string.save_failed);
                            ProgressDialogUtils.dismiss();
                        }
                    });
        }
        else {
            // 退回到外部进行处理: usage 1, and the H5 photo frame's 2 (free ratio) and 3 (fixed ratio)
            Intent intent = new Intent();
            intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
            intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
            intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
            intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
            // Callers receive scaleY in addition to the launch values, although launch and
            // start accept only a single scaleX.
            intent.putExtra("EXTRA_TRANSFORM_SCALE_Y", scaleY);
            intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);

            setResult(RESULT_OK, intent);
            finish();
        }

        // Sent in both branches once the guard passes. In the save branch it goes out as soon as
        // the work is scheduled, before the save result is known, and in the result branch after
        // finish() has been called.
        EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
    }

    @OnClick({R.id.txt_photo_crop_ratio_origin, R.id.txt_photo_crop_ratio_boundfree, R.id.txt_photo_crop_ratio_square,
            R.id.txt_photo_crop_ratio_2x3, R.id.txt_photo_crop_ratio_3x2, R.id.txt_photo_crop_ratio_3x4, R.id.txt_photo_crop_ratio_4x3,
            R.id.txt_photo_crop_ratio_9x16, R.id.txt_photo_crop_ratio_16x9})
    public void onCropRatioClick(View v) {
        // The default 0 covers the original-ratio view, which has no branch of its own.
        int clickIndex = 0;
        if (R.id.txt_photo_crop_ratio_boundfree == v.getId()) {
            clickIndex = 1;
        }
        else if (R.id.txt_photo_crop_ratio_square == v.getId()) {
            clickIndex = 2;
        }
        else if (R.id.txt_photo_crop_ratio_2x3 == v.getId()) {
            clickIndex = 3;
        }
        else if (R.id.txt_photo_crop_ratio_3x2 == v.getId()) {
            clickIndex = 4;
        }
        else if (R.id.txt_photo_crop_ratio_3x4 == v.getId()) {
            clickIndex = 5;
        }
        else if (R.id.txt_photo_crop_ratio_4x3 == v.getId()) {
            clickIndex = 6;
        }
        else if (R.id.txt_photo_crop_ratio_9x16 == v.getId()) {
            clickIndex = 7;
        }
        else if (R.id.txt_photo_crop_ratio_16x9 == v.getId()) {
            clickIndex = 8;
        }

        selectCropRatio(clickIndex);
    }

    @OnClick(R.id.imgv_photo_rotate_90)
    public void onRotate90Click() {
        // rotateDegree stays within 0 to 270 in steps of 90; for example, 270 + 90 = 360 wraps to
        // 0. onDegreeChanged adds it to the dial value.
        rotateDegree += 90.0f;
        rotateDegree = rotateDegree%360;

        // The view turns by 90 from its current angle, which may include a dial offset.
        // correctPosition then refits the image after the turn.
        float oldRotate = mPhotoEntryCtrl.getRotate();
        mPhotoEntryCtrl.setRotate(oldRotate + 90.0f);
        mPhotoEntryCtrl.correctPosition(true);
    }

    @Override
    public void onScrollEnd() {
        // Refits the image after a dial drag ends, not on each degree step.
        mPhotoEntryCtrl.correctPosition(true);
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onDegreeChanged(int value) {
        // The angle is rebuilt from its parts rather than added to the current one, so dial moves
        // do not build up. Example: initialRotate 10, two 90-degree taps (rotateDegree 180) and
        // dial value 15 give setRotate(205).
        mPhotoEntryCtrl.setRotate(initialRotate + rotateDegree + value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_transform);
        ButterKnife.bind(this);

        // Read once here, so the bitmap must already be in AiImageManager (launch and start
        // put it there) when this activity is created.
        sourceBitmap = AiImageManager.getInstance().getSourceBitmap();

        // setBitmap comes before the intent matrix is applied, so that matrix is set on a view
        // that already holds the image.
        mPhotoEntryCtrl.setBitmap(sourceBitmap);
        mRotateDegreeCtrl.setListener(this);

        // Runs before the extras are read, so the free-ratio button starts selected and area mode
        // 1 is set. The later setAreaRatio call changes only the ratio, not that mode.
        selectCropRatio(1);

        // 初始化数据
        usageMode = 0;
        if (null != getIntent()) {
            initialAreaRatio = getIntent().getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1.0f);
            initialTransX = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0.0f);
            initialTransY = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0.0f);
            initialScaleX = getIntent().getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
            initialRotate = getIntent().getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0.0f);

            // usageMode defaults to 0 (save) when the extra is absent, and needCrop defaults to
            // true.
            usageMode = getIntent().getIntExtra("EXTRA_USAGE", 0);
            boolean needCrop = getIntent().getBooleanExtra("EXTRA_DATAS", true);

            mPhotoEntryCtrl.setNeedCorrect(needCrop);
            mPhotoEntryCtrl.setAreaRatio(initialAreaRatio);

            // Same scale, rotate, translate order as the save path. Only initialScaleX is passed
            // in, so it scales both axes.
            Matrix matrix = new Matrix();
            matrix.postScale(initialScaleX, initialScaleX);
            matrix.postRotate(initialRotate);
            matrix.postTranslate(initialTransX, initialTransY);
            mPhotoEntryCtrl.setMatrix(matrix);
        }
    }

    /**
     * Highlights exactly the view for index and sets the view's ratio. An index outside 0 to 8
     * highlights nothing and leaves the ratio unchanged with area mode 0.
     */
    private void selectCropRatio(int index) {
        mCropRatioOriginTextView.setSelected(0 == index);
        mCropRatioBoundfreeTextView.setSelected(1 == index);
        mCropRatioSquareTextView.setSelected(2 == index);
        mCropRatio2x3TextView.setSelected(3 == index);
        mCropRatio3x2TextView.setSelected(4 == index);
        mCropRatio3x4TextView.setSelected(5 == index);
        mCropRatio4x3TextView.setSelected(6 == index);
        mCropRatio9x16TextView.setSelected(7 == index);
        mCropRatio16x9TextView.setSelected(8 == index);

        // Only the free-ratio index sets mode 1. It keeps whatever ratio the view already had,
        // while every other index uses mode 0 with a fixed ratio.
        int outsideAreaMode = 0;
        if (0 == index) {
            // 原始比例值
            mPhotoEntryCtrl.setAreaRatio(initialAreaRatio);
        }
        else if (1 == index) {
            // 自由比例
            outsideAreaMode = 1;
        }
        else if (2 == index) {
            // 1:1
            mPhotoEntryCtrl.setAreaRatio(1.0f);
        }
        else if (3 == index) {
            // 2:3
            mPhotoEntryCtrl.setAreaRatio(2.0f/3.0f);
        }
        else if (4 == index) {
            // 3:2
            mPhotoEntryCtrl.setAreaRatio(3.0f/2.0f);
        }
        else if (5 == index) {
            // 3:4
            mPhotoEntryCtrl.setAreaRatio(3.0f/4.0f);
        }
        else if (6 == index) {
            // 4:3
            mPhotoEntryCtrl.setAreaRatio(4.0f/3.0f);
        }
        else if (7 == index) {
            // 9:16
            mPhotoEntryCtrl.setAreaRatio(9.0f/16.0f);
        }
        else if (8 == index) {
            // 16:9
            mPhotoEntryCtrl.setAreaRatio(16.0f/9.0f);
        }

        // Called after any setAreaRatio, so the view receives the ratio before the mode.
        mPhotoEntryCtrl.setAreaMode(outsideAreaMode);
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }
}
