/*
 * Hosts an editing web page in ActiveWebView and handles the results of the screens it launches.
 * start passes a code and a URL, and loadUrlFromIntent loads that URL with a token appended. A
 * file-chooser result goes to the WebView's pending upload callback. A picked photo with crop data
 * is decoded, normalised and sent to PhotoTransformActivity. The transform result is applied to
 * mSourceBitmap off the main thread, saved, uploaded with mCode, and the returned URL is handed to
 * the page through a script call. A route result opens PersonalSpaceActivity and closes this page.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.util.BitmapDecoder;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.ActiveWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.UUID;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

/**
 * @Description WebView
 */
public class H5EditActivity extends BaseFragmentActivity implements ActiveWebView.OnActiveWebViewListener {
    private ActiveWebView mWebView;

    /**
     * Code from the launching intent. An upload is refused without it, and it is sent along with
     * the image.
     */
    private String mCode;

    /**
     * Decoded, rotated and size-capped photo, kept from startPhotoTransform until the 3004 result
     * is applied to it.
     */
    private Bitmap mSourceBitmap;
    /**
     * Set from the picked file's extension, and used when saving the cropped image to pick both
     * the format and the file name.
     */
    private boolean mIsPng;
    /**
     * Echoed back to the page in the script call. Both stay null when the crop data lacks them or
     * fails to parse.
     */
    private String mCropId;
    private String mCropType;

    /**
     * Reads the crop settings, prepares mSourceBitmap and opens the transform screen. A parse
     * failure is swallowed, which leaves the id and type null and the ratio at 1.
     */
    private void startPhotoTransform(String photoPath, String cropDataStr) {
        // Cleared first so that values from an earlier pick do not carry into this one.
        mCropId = null;
        mCropType = null;
        float cropRatio = 1.0f;
        try {
            JsonObject cropDataJson = new JsonParser().parse(cropDataStr).getAsJsonObject();
            if (cropDataJson != null) {
                if (cropDataJson.has("cropId")) {
                    mCropId = cropDataJson.get("cropId").getAsString();
                }

                if (cropDataJson.has("cropType")) {
                    mCropType = cropDataJson.get("cropType").getAsString();
                }

                if (cropDataJson.has("cropRatio")) {
                    cropRatio = cropDataJson.get("cropRatio").getAsFloat();
                }
            }
        } catch (Exception e) {

        }

        // 解码工具
        mSourceBitmap = BitmapDecoder.decode(photoPath, BitmapDecoder.getOptions(photoPath));
        // If decoding fails, nothing is launched.
        if (mSourceBitmap == null) {
            return;
        }

        Matrix postMatrix = null;

        // 获取图片角度
        int degree = BitmapUtils.getExifRotation(photoPath);
        if (degree != 0) {
            postMatrix = new Matrix();
            postMatrix.postRotate(degree);
        }

        // Caps the larger side at 2000px and keeps the aspect. For example, 4000x3000 gives
        // min(0.5, 0.667) = 0.5, so the result is 2000x1500. The scale is appended after the EXIF
        // rotation, so one createBitmap both rotates and shrinks.
        if (mSourceBitmap.getWidth() > 2000 || mSourceBitmap.getHeight() > 2000) {
            if (postMatrix == null) {
                postMatrix = new Matrix();
            }

            float scale = Math.min(2000f / mSourceBitmap.getWidth(), 2000f / mSourceBitmap.getHeight());
            postMatrix.postScale(scale, scale); // 缩放
        }

        if (postMatrix != null) {
            mSourceBitmap = Bitmap.createBitmap(mSourceBitmap, 0, 0, mSourceBitmap.getWidth(), mSourceBitmap.getHeight(), postMatrix, true);
        }

        // Half-float bitmaps are copied to ARGB_8888 before they go on to the transform and save
        // steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mSourceBitmap.getConfig().equals(Bitmap.Config.RGBA_F16)) {
                mSourceBitmap = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        mIsPng = TextUtils.equals(FileExtUtils.getExtension(photoPath), "png");

        // 判断是否有固定比例
        int cropSettings = 3;
        // A ratio of 0 takes the photo's own aspect and switches cropSettings from 3 to 2. For
        // example, 1500x2000 gives a ratio of 0.75.
        if (0f == cropRatio) {
            cropRatio = (float) mSourceBitmap.getWidth() / mSourceBitmap.getHeight();
            cropSettings = 2;
        }

        // Request code 3004 routes the result back to the transform branch of onActivityResult.
        PhotoTransformActivity.start(this, 3004, mSourceBitmap, cropRatio, 0, 0, 1, 0, true, cropSettings);
    }

    /**
     * Opens the personal space for the code, then closes this page unless it is already finishing.
     */
    private void openPersonalSpace(String code) {
        PersonalSpaceActivity.start(this, 0, 0, code);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Both extras must be non-empty, or the activity finishes at once. NEW_TASK is added for
     * non-Activity contexts, which Android requires when an activity is started outside an
     * existing task.
     */
    public static void start(Context context, String code, String url) {
        Intent intent = new Intent(context, H5EditActivity.class);
        intent.putExtra("EXTRA_CODE", code);
        intent.putExtra("EXTRA_WEB_URL", url);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The dialog shown here stays up until onPageLoaded, onSslError, onPause or onDestroy
     * dismisses it.
     */
    private void loadUrlFromIntent() {
        if (getIntent() != null) {
            String code = getIntent().getStringExtra("EXTRA_CODE");
            String url = getIntent().getStringExtra("EXTRA_WEB_URL");
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(url)) {
                this.finish();
                return;
            }

            mCode = code;
            //设置页面地址
            mWebView.loadUrl(UrlConfig.appendToken(url));
            ProgressDialogUtils.show(this, "", 0);
        }
    }

    @Override
    public void onRouteResult(int resultCode, Intent data) {
        // Only result code 3 is handled. A non-empty code opens the personal space after 500 ms,
        // and an empty one shows a save-failed toast.
        if (resultCode == 3) {
            String code = data.getStringExtra("EXTRA_H5_DESIGN_CODE");
            if (!TextUtils.isEmpty(code)) {
                new Handler().postDelayed(() -> openPersonalSpace(code), 500);
            } else {
                ToastHelper.showToastResId(R.string.save_failed);
            }
        }
    }

    /**
     * Only hides the loading dialog, so a page that fails on SSL does not leave the spinner up.
     */
    @Override
    public void onSslError(SslError error) {
        ProgressDialogUtils.dismiss();
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onPageLoaded(String url) {
        if (!isFinishing()) {
            ProgressDialogUtils.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File-chooser result. A cancelled pick delivers null, which ends the WebView's choice
        // with no file.
        if (3006 == requestCode) {
            Uri fileUri = null;
            if (RESULT_OK == resultCode) {
                fileUri = data.getData();
            }

            if (mWebView != null) {
                // 选取完成
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mWebView.getUploadCallBackAboveL() != null) {
                        if (fileUri == null) {
                            mWebView.getUploadCallBackAboveL().onReceiveValue(null);
                        } else {
                            mWebView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{fileUri});
                        }
                        mWebView.clearUploadCallBackAboveL();
                    }
                } else {
                    if (mWebView.getUploadCallBack() != null) {
                        mWebView.getUploadCallBack().onReceiveValue(fileUri);
                        mWebView.clearUploadCallBack();
                    }
                }
            }
        } else if (3011 == requestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }

            ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String cropDataStr = data.getStringExtra("EXTRA_DATAS");
            if (photoPathList == null || photoPathList.isEmpty() || TextUtils.isEmpty(cropDataStr)) {
                return;
            }

            startPhotoTransform(photoPathList.get(0), cropDataStr);
        } else if (3004 == requestCode) {
            if (RESULT_OK != resultCode) {
                return;
            }

            // Each transform value falls back to identity when its extra is absent: scale 1, no
            // move, no rotation, ratio 1.
            float ratio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1);
            float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
            float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
            float scaleX = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1);
            float scaleY = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_Y", 1);
            float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);
            ProgressDialogUtils.show(this, getString(R.string.uploading), 1);
            // The bitmap is cropped and saved on an io thread, and the path returns on the main
            // thread for the upload. mSourceBitmap is captured when just() runs.
            rx.Observable.just(mSourceBitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1<Bitmap, String>() {
                        @Override
                        public String call(Bitmap bitmap) {
                            if (bitmap == null) {
                                return null;
                            }

                            // Applies the user's scale, then rotation, then move, and afterwards
                            // maps the result into the crop frame.
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleX, scaleY);
                            matrix.postRotate(rotate);
                            matrix.postTranslate(transX, transY);

                            // The crop frame takes the full height at the given ratio, or the full
                            // width if that is too wide. A 2000x1500 bitmap with ratio 1 gives
                            // 1500x1500. With ratio 2, 3000 exceeds 2000, so the frame is
                            // 2000x1000.
                            float cropW = bitmap.getHeight() * ratio;
                            float cropH = bitmap.getHeight();
                            if (cropW > bitmap.getWidth()) {
                                cropW = bitmap.getWidth();
                                cropH = bitmap.getWidth() / ratio;
                            }
                            // newScale makes the bitmap cover the frame, and the translate centres
                            // it. For 2000x1500 into 1500x1500, newScale is max(0.75, 1) = 1 and
                            // the shift is (-250, 0).
                            float newScale = Math.max(cropW / bitmap.getWidth(), cropH / bitmap.getHeight());
                            matrix.postScale(newScale, newScale);
                            matrix.postTranslate((cropW - bitmap.getWidth() * newScale) / 2F, (cropH - bitmap.getHeight() * newScale) / 2F);

                            Bitmap cropBitmap = BitmapUtils.transformBitmap(bitmap, (int) cropW, (int) cropH, matrix);

                            // A random UUID names the file so repeated uploads do not overwrite
                            // each other. A failed save returns null, which the next step reports
                            // as an error.
                            String savePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), mIsPng);
                            if (!BitmapUtils.saveBitmap(cropBitmap, savePath, mIsPng, 90)) {
                                return null;
                            }
                            return savePath;
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String savePath) {
                            // An empty code, a null path or a file no longer on disk each end the
                            // flow with an unknown-error toast.
                            if (TextUtils.isEmpty(mCode) || TextUtils.isEmpty(savePath) || !FileUtils.exists(savePath)) {
                                ToastHelper.showToastResId(R.string.unknown_error);
                                ProgressDialogUtils.dismiss();
                                return;
                            }

                            // The dialog is dismissed on completion or on error, and the error
                            // toast appears only on error.
                            ApiManager.getInstance().uploadH5Image(mCode, savePath).subscribe(new ResponseSubscriber<BaseResponse<H5UrlInfo>>() {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    ProgressDialogUtils.dismiss();
                                }

                                @Override
                                public void onError(Throwable error) {
                                    super.onError(error);
                                    ToastHelper.showToastResId(R.string.unknown_error);
                                    ProgressDialogUtils.dismiss();
                                }

                                @Override
                                public void onResponse(BaseResponse<H5UrlInfo> response) {
                                    if (response == null) {
                                        return;
                                    }

                                    // On success with a non-empty URL, the page's updateImage is
                                    // called with the crop id, crop type, URL and ratio, each
                                    // quoted via %s. A null id or type becomes the text null.
                                    if (response.isSucceed()) {
                                        if (mWebView != null && !TextUtils.isEmpty(response.getResult().url)) {
                                            mWebView.evaluateScript(String.format("Biku.updateImage('%s', '%s', '%s', '%s')",
                                                    mCropId, mCropType, response.getResult().url, ratio));
                                        }
                                    } else {
                                        ToastHelper.showToastTextApp(response.getMsg());
                                    }
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastResId(R.string.unknown_error);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only steps back through web history and does nothing on the
        // first page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_edit);

        mWebView = findViewById(R.id.customv_active_webview);
        // Parent and listener are set before the URL loads, so callbacks from the first load reach
        // this activity.
        mWebView.setParentActivity(this);
        mWebView.setOnActiveWebViewListener(this);
        loadUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroyWebView();
        }
        // Dismissed here as well, in case a dialog is still open when the activity is destroyed.
        ProgressDialogUtils.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // loadUrlFromIntent reads getIntent(), so the new intent's code and URL replace the old.
        setIntent(intent);
        loadUrlFromIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWebView != null) {
            mWebView.pauseWebView();
        }

        // Any loading or uploading dialog is hidden once the page leaves the foreground.
        ProgressDialogUtils.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.resumeWebView();
        }
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }
}
