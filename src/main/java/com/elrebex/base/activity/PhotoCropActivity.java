/*
 * Crops an image file to a shape taken from an SVG raw resource and returns the saved crop to the
 * caller. onCreate turns the "EXTRA_IMAGE_URL" path into a Uri, a FileProvider Uri on Android N
 * and later or a parsed string before that, and loads it into ShapeImageCropView. After layout it
 * sets the view's visible bounds and crop path. The title bar's confirm text saves the cropped
 * bitmap on a background thread and finishes with the file path under the same extra key, while a
 * failed load finishes with RESULT_CANCELED.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.svg.SvgLoader;
import com.elrebex.base.svg.SvgPathParser;
import com.elrebex.base.ui.ShapeImageCropView;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;

import java.io.File;
import java.util.UUID;

public class PhotoCropActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TitleBar titleBar;
    private ShapeImageCropView cropView;
    private String imageUrl;
    private String cropPathSvg;

    private void saveCroppedImage() {
        // The bitmap is taken here on the UI thread; only the file write runs in the background,
        // and the later UI work is posted back with runOnUiThread.
        ProgressDialogUtils.show(this, "裁剪中", 1);
        // A random UUID name means each crop writes a new file.
        String fileName = UUID.randomUUID().toString();
        Bitmap croppedBitmap = cropView.getCroppedBitmap(false);
        BaseApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                String saveFilePath = StorageUtils.getImagePath(fileName, true);
                boolean isSuccess = BitmapUtils.saveBitmap(croppedBitmap, saveFilePath, true, 100);
                // On a failed write the activity stays open, so the user can confirm again.
                if(!isSuccess) {
                    ToastHelper.showToastTextApp("裁剪图片失败");
                    BaseApplication.getInstance().runOnUiThread(() -> ProgressDialogUtils.dismiss());
                    return;
                }

                BaseApplication.getInstance().runOnUiThread(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_IMAGE_URL", saveFilePath);
                    setResult(RESULT_OK, intent);
                    PhotoCropActivity.this.finish();
                    ProgressDialogUtils.dismiss();
                });
            }
        });
    }

    private String getCropPathString() {
        // The SVG's path data is returned as a string and parsed into a Path in applyCropPath.
        return SvgLoader.loadSvg(getResources(), R.raw.svg_for_crop_avatar).getPathString();
    }

    private void loadImage(Uri uri) throws Exception {
        ContentResolver contentResolver = getContentResolver();
        Bitmap bitmap = null;
        // A null uri and a null bitmap both lead to the cancel path; exceptions from the loader
        // reach loadImageSafely.
        if(null != uri) {
            bitmap = BitmapUtils.loadBitmapFromUri(contentResolver, uri, false, true);
        }
        if(null != bitmap) {
            cropView.setImage(bitmap);
        } else {
            ToastHelper.showToastTextApp("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);

        imageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
        if(TextUtils.isEmpty(imageUrl)) {
            ToastHelper.showToastTextApp("图片为空");
            finish();
            // Returns so the rest of onCreate does not run without an image.
            return;
        }

        Uri imageUri = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // If FileProvider throws, for example for a path outside its configured roots,
                // imageUri stays null and loadImage takes the cancel path.
                imageUri = FileProvider.getUriForFile(getApplication(), FileUtils.getFileProviderAuthority(this), new File(imageUrl));
            } else {
                imageUri = Uri.parse(imageUrl);
            }
        } catch (Exception e) {
        }

        // 初始化View
        initViews();
        // 图片裁剪初始化
        loadImageSafely(imageUri);
        // Needs the cropView set by initViews; the work inside is posted because the view has no
        // width or height before its first layout.
        setupCropView();
    }

    @Override
    public void onClick(View view) {

    }

    public void setupCropView() {
        cropView.post(new Runnable() {
            @Override
            public void run() {
                int containerWidth = cropView.getWidth();
                int containerHeight = cropView.getHeight();
                // The whole measured view becomes the visible area before the crop path is
                // applied.
                cropView.setVisibleBounds(new Rect(0, 0, containerWidth, containerHeight));
                applyCropPath(getCropPathString());
            }
        });
    }

    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        cropView = findViewById(R.id.image);

        titleBar.setTvRightText("确定");
        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCroppedImage();
            }
        });
    }

    private void applyCropPath(String pathData) {
        // Clears any previous crop and turns off original mode before the new path is set.
        cropView.resetCrop(null, null);
        cropView.setOriginalMode(false);

        cropPathSvg = pathData;
        RectF pathBoundsInRelaPath = new RectF();
        Path cropPath = SvgPathParser.parsePath(cropPathSvg, pathBoundsInRelaPath);
        cropView.setCropPath(cropPath);
    }

    private void loadImageSafely(Uri uri) {
        // Any exception from loadImage ends the same way as a null bitmap: toast, RESULT_CANCELED
        // and finish.
        try {
            loadImage(uri);
        } catch (Exception e) {
            ToastHelper.showToastTextApp("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public static void start(Activity activity, int requestCode, String sourceImageUrl) {
        // On RESULT_OK the caller's onActivityResult gets the saved file path under
        // "EXTRA_IMAGE_URL".
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", sourceImageUrl);
        activity.startActivityForResult(intent, requestCode);
    }
}
