/*
 * Crops a photo passed in by file path to a fixed SVG-defined shape and hands back the path of the
 * saved crop. onCreate reads the path and turns it into a Uri. It binds the views, decodes the
 * bitmap into the crop view and then posts setupCropView, which sizes the visible bounds and
 * applies the shape once the view has been laid out. Tapping the title bar's right text runs
 * saveCroppedImage, which writes the crop on a background thread and returns to the main thread to
 * set the result and finish. An undecodable image ends the screen with RESULT_CANCELED; an empty
 * path finishes without setting a result.
 */
package com.dalnevel.poster.activity;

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

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.util.FilePathUtil;
import com.dalnevel.poster.util.LoadingDialogUtil;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.svg.SvgLoader;
import com.dalnevel.poster.svg.SvgPathParser;
import com.dalnevel.poster.ui.ShapeImageCropView;
import com.dalnevel.poster.ui.TitleBar;
import com.pinma.poster.R;

import java.io.File;
import java.util.UUID;

public class PhotoCropActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private ShapeImageCropView cropView;

    /**
     * Raw value of EXTRA_IMAGE_URL, used as a file path on Android N and later and parsed as a Uri
     * string before that.
     */
    private String imageUrl;

    /**
     * Path string of the crop shape last applied by setCropShape.
     */
    private String svgPath;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.status_bar_color);
    }



    private void saveCroppedImage() {
        LoadingDialogUtil.show(this, "裁剪中", 1);
        final String fileName = UUID.randomUUID().toString();
        // The crop is taken on the main thread before the background task starts, so the worker
        // only handles a finished Bitmap and never reads the view.
        final Bitmap croppedBitmap = cropView.getCroppedBitmap(false);
        // 后台保存裁剪结果，成功后回到主线程返回结果
        DesignApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean save = BitmapUtils.saveBitmap(croppedBitmap, FilePathUtil.getImagePath(fileName, false),false,90);
                // On failure the dialog is dismissed on the main thread and the screen stays open,
                // so tapping the confirm text again runs a new save under a new name.
                if (!save) {
                    ToastUtils.show("裁剪图片失败");
                    DesignApplication.getInstance().runOnMainThread(() -> LoadingDialogUtil.dismiss());
                    return;
                }
                // returnResult touches the activity and the dialog, so it is posted back to the
                // main thread.
                DesignApplication.getInstance().runOnMainThread(() -> returnResult(fileName));
            }
        });

    }

    private void returnResult(String fileName) {
        Intent intent = new Intent();
        // Rebuilds the path with the same arguments used when saving, so the caller receives the
        // location of the file just written, under the same extra key that start uses for the
        // input.
        intent.putExtra("EXTRA_IMAGE_URL", FilePathUtil.getImagePath(fileName, false));
        setResult(RESULT_OK, intent);
        this.finish();
        LoadingDialogUtil.dismiss();
    }

    public void setupCropView() {
        // Posting defers the work until after layout, when getWidth and getHeight return measured
        // sizes instead of 0.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                int width = cropView.getWidth();
                int height = cropView.getHeight();
                // The visible area is the whole view, from (0,0) to its measured width and height.
                cropView.setVisibleBounds(new Rect(0, 0, width, height));
                setCropShape(getCropSvgPath());
            }
        });
    }

    private String getCropSvgPath() {
        return SvgLoader.fromResource(getResources(), R.raw.svg_for_crop_avatar).getPathString();
    }

    private void setCropShape(String svgPath) {
        // Clears any previous shape and leaves original mode before the new crop path is set.
        cropView.setShape(null, null);
        cropView.setOriginalMode(false);
        this.svgPath = svgPath;
        RectF rect = new RectF();
        Path path = SvgPathParser.parsePath(this.svgPath, rect);

        cropView.setCropPath(path);
    }

    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        cropView = findViewById(R.id.image);

        titleBar.setTvRightText("确定");
        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });
    }

    private void loadBitmap(Uri uri) throws Exception {
        ContentResolver cr = getContentResolver();
        Bitmap bitmap = null;
        if (uri != null) {
            // Decoding goes through the ContentResolver for both FileProvider and parsed Uris; a
            // null uri leaves bitmap null and takes the failure branch.
            bitmap = BitmapUtils.decodeUri(cr, uri, false, true);
        }

        if (bitmap != null) {
            cropView.setImage(bitmap);
        } else {
            ToastUtils.show("获取图片失败");
            setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    /**
     * Opens the crop screen for a result; on success the returned Intent carries the cropped
     * file's path in EXTRA_IMAGE_URL.
     */
    public static void start(Activity activity, int requestCode, String imageUrl) {
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imageUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);

        imageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.show("图片为空");
            finish();
            return;
        }
        Uri imageUri;
        // From Android N a raw file path is wrapped through the app's FileProvider into a content
        // Uri; older versions parse the string as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getApplication(), FileUtils.getFileProviderAuthority(this), new File(imageUrl));
        } else {
            imageUri = Uri.parse(imageUrl);
        }

        initViews();
        // Decoding errors are handled inside by cancelling and finishing; setupCropView is still
        // called afterward.
        loadImageSafely(imageUri);

        setupCropView();
    }

    /**
     * Wraps loadBitmap so any exception, not only a null bitmap, ends in the same toast,
     * RESULT_CANCELED and finish.
     */
    private void loadImageSafely(Uri imageUri) {
        try {
            loadBitmap(imageUri);
        } catch (Exception e) {
            ToastUtils.show("获取图片失败");
            setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
