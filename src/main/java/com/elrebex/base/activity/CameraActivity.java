/*
 * Full-screen camera screen that takes one photo, shows it for confirmation, and returns its saved
 * path to the caller. A shutter tap asks the CameraView for a picture. The listener registered in
 * setupCamera turns the result into a bitmap, keeps it in capturedBitmap and swaps the camera
 * layout for the preview layout. Confirm writes that bitmap to an album path, asks the media
 * scanner to index it and finishes with RESULT_OK; the preview's cancel swaps the layouts back.
 * The camera is opened in onCreate, closed in onPause, reopened in onResume and destroyed in
 * onDestroy.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elrebex.base.R;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.StatusBarUtil;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import java.util.ArrayList;
import java.util.UUID;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener
{
    private CameraView cameraView;
    private LinearLayout cameraLayout;
    private LinearLayout previewLayout;
    private ImageView previewImage;
    /**
     * Latest converted picture; a retake replaces it, and confirm does nothing while it is still
     * null.
     */
    private Bitmap capturedBitmap;

    /**
     * Must run after cameraView is found in onCreate; with no view nothing is registered, so
     * pictures would never reach the preview.
     */
    private void setupCamera()
    {
        if(null == cameraView)
        {
            return;
        }
        cameraView.addCameraListener(new CameraListener()
        {
            @Override
            public void onCameraError(@NonNull CameraException error) {
                super.onCameraError(error);
                ToastHelper.showToastTextApp("camera error");
            }
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);

                // 异步获取图片
                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(@Nullable Bitmap bitmap) {
                        // The layout swap waits for this callback; a null bitmap leaves the camera
                        // layout showing and only shows a toast.
                        if (bitmap != null) {
                            capturedBitmap = bitmap;
                            cameraLayout.setVisibility(View.GONE);
                            previewLayout.setVisibility(View.VISIBLE);
                            previewImage.setImageBitmap(capturedBitmap);
                        } else {
                            ToastHelper.showToastTextApp("picture taken error");
                        }
                    }
                });
            }
        });
    }

    /**
     * The caller receives the path list in onActivityResult under the given request code.
     */
    public static void start(Activity activity, int requestCode)
    {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.txt_cancel == id)
        {
            finish();
        }
        else if(R.id.imgv_shutter == id)
        {
            // Shutter and toggle taps are ignored while the camera is not open, for example after
            // onPause has closed it.
            if(null != cameraView && cameraView.isOpened())
            {
                cameraView.takePicture();
            }
        }
        else if(R.id.imgv_toggle == id)
        {
            if(null != cameraView && cameraView.isOpened())
            {
                cameraView.toggleFacing();
            }
        }
        else if(R.id.txt_cancel2 == id)
        {
            // Going back from the preview keeps capturedBitmap; the next picture overwrites it.
            if(null != previewLayout)
            {
                previewLayout.setVisibility(View.GONE);
            }
            if(null != cameraLayout)
            {
                cameraLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(R.id.txt_confirm == id)
        {
            if(capturedBitmap == null)
            {
                return;
            }
            // A fresh random UUID is passed as the name for each save, so repeated confirms ask
            // for different file names.
            String photoPath = StorageUtils.getAlbumImagePath(UUID.randomUUID().toString(), false);
            if(BitmapUtils.saveBitmap(capturedBitmap, photoPath, false))
            {
                // Scanning makes the new file visible through the media store; the returned list
                // holds exactly this one path.
                MediaScannerConnection.scanFile(this,new String[]{photoPath}, null, null);
                ArrayList<String> photoPathList = new ArrayList<>();
                photoPathList.add(photoPath);
                Intent data = new Intent();
                data.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", photoPathList);
                setResult(RESULT_OK, data);
                finish();
            }
            else
            {
                ToastHelper.showToastTextApp("save photo error");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // 设置黑色状态栏
        StatusBarUtil.setColor(this, ColorUtils.parseColor("#000000"));

        cameraLayout = findViewById(R.id.llayout_camera);
        previewLayout = findViewById(R.id.llayout_preview);
        cameraView = findViewById(R.id.camera_view);
        previewImage = findViewById(R.id.imgv_preview);

        findViewById(R.id.imgv_shutter).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.imgv_toggle).setOnClickListener(this);
        findViewById(R.id.txt_cancel2).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);
        setupCamera();

        cameraView.open();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(null != cameraView)
        {
            cameraView.destroy();
        }
    }

    /**
     * Closing here releases the camera while the screen is hidden; onResume reopens it only if it
     * is not already open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(null != cameraView)
        {
            cameraView.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(null != cameraView && !cameraView.isOpened())
        {
            cameraView.open();
        }
    }
}
