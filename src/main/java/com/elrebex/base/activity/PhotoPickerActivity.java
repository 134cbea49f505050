/*
 * Lets the user pick one or several images from the device's albums, or take a new one with the
 * camera, and then either returns the chosen paths to the caller or, in mode 1, hands a single
 * path to ToolManager. Callers start it through the static launch helpers. These pack the mode,
 * camera style, multi-select flag, limit and an extra string into the intent, and onCreate reads
 * them back. onCreate then builds a four-column photo grid and an album list, and asks AlbumLoader
 * for albums once storage permission is held. Album results, album taps, photo taps and camera
 * results all flow into showAlbumPhotos or handlePhotoSelected, which share the albums,
 * currentAlbum and selectedPaths fields. In multi-select mode picks accumulate until the confirm
 * button builds the result; in single mode the first pick ends the flow at once.
 */
package com.elrebex.base.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoListAdapter;
import com.elrebex.base.albumloader.Album;
import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.albumloader.AlbumLoader;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * photo图片选择(单选，多选)
 */
public class PhotoPickerActivity extends BaseFragmentActivity implements View.OnClickListener, AlbumLoader.AlbumLoadCallback, AlbumListAdapter2.OnAlbumClickListener, PhotoListAdapter.OnPhotoClickListener
{
    // 请求码常量
    private static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL = 10160;
    /**
     * Kept distinct from the storage request code so onRequestPermissionsResult can tell which
     * request answered.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 10161;
    /**
     * Used for both the system camera and CameraActivity, so onActivityResult relies on cameraType
     * to know how to read the result.
     */
    private static final int REQUEST_CODE_CAMERA = 1007;
    // 启动参数常量
    private static final String EXTRA_USE_MODE = "EXTRA_USE_MODE";
    private static final String EXTRA_CAMERA_TYPE = "EXTRA_CAMERA_TYPE";
    private static final String EXTRA_SUPPORT_MULTIPLE_SELECT = "EXTRA_SUPPORT_MULTIPLE_SELECT";
    private static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    /**
     * The extra string travels through unchanged: it is echoed back in the result intent when
     * non-empty, and in mode 1 it is handed to ToolManager.openToolWithPath.
     */
    private static final String EXTRA_DATAS = "EXTRA_DATAS";
    // 操作结果参数常量
    public static final String EXTRA_PHOTO_PATH_LIST = "EXTRA_PHOTO_PATH_LIST";
    // 保存状态参数常量
    private static final String STATE_CAMERA_IMAGE_PATH = "STATE_CAMERA_IMAGE_PATH";

    /**
     * Shown only in multi-select mode; single select finishes on the first pick.
     */
    private TextView confirmButton;
    private RecyclerView photoListView;
    private RecyclerView albumListView;

    private PhotoListAdapter photoAdapter;
    private AlbumListAdapter2 albumAdapter;
    /**
     * Stays null until onAlbumsLoaded receives a non-null list; findAlbumByName and showAlbumList
     * treat null as no albums yet.
     */
    private List<Album> albums = null;//相册列表
    /**
     * Name of the album in the grid; starts null so the first showAlbumPhotos("ALL") call is not
     * skipped.
     */
    private String currentAlbum;//当前选中的相册
    /**
     * Created on the first multi-select pick; insertion order is kept and becomes the order of the
     * returned path list.
     */
    private List<String> selectedPaths = null;//已选中的图片列表
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so the path survives the activity
     * being recreated while the camera app is in front; cleared after a successful capture.
     */
    private String cameraImagePath;// 使用系统相机时，存放photo路径

    // 启动参数
    private int useMode = 0;// 使用模式 0:返回结果 1:进入编辑
    private int cameraType = 0;// 相机样式 0:系统相机 1:自定义相机
    private boolean multipleSelect = false;// 是否支持多选
    /**
     * Capped at 9 in onCreate; handlePhotoSelected refuses new picks once the selection size
     * reaches it.
     */
    private int maxSelectCount;
    private String dataExtra;// 携带附加数据

    /**
     * Mode 0 start; the picked paths reach the caller's onActivityResult under
     * EXTRA_PHOTO_PATH_LIST with the given requestCode, plus EXTRA_DATAS when dataExtra is
     * non-empty.
     */
    public static void launchForResult(Activity activity, int requestCode, int cameraType, boolean multipleSelect, int maxCount, String dataExtra)
    {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_USE_MODE, 0);
        intent.putExtra(EXTRA_CAMERA_TYPE, cameraType);
        intent.putExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, multipleSelect);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(EXTRA_DATAS, dataExtra);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as launchForResult with cameraType 0, the system camera.
     */
    public static void launchForResultDefaultCamera(Activity activity, int requestCode, boolean multipleSelect, int maxCount, String dataExtra)
    {
        launchForResult(activity, requestCode, 0, multipleSelect, maxCount, dataExtra);
    }

    /**
     * Mode 1 start without a result; multi-select is forced off so a pick goes straight to the
     * ToolManager branch, and since no max count is put, onCreate falls back to 9.
     */
    public static void launchCamera(Context context, int cameraType, String dataExtra)
    {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_USE_MODE, 1);
        intent.putExtra(EXTRA_CAMERA_TYPE, cameraType);
        intent.putExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, false);
        intent.putExtra(EXTRA_DATAS, dataExtra);
        context.startActivity(intent);
    }

    /**
     * Mode 1 with cameraType 0.
     */
    public static void launchCameraDefault(Context context, String dataExtra)
    {
        launchCamera(context, 0, dataExtra);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result delivered after recreation can still
        // locate the captured file.
        if(null != savedInstanceState)
        {
            cameraImagePath = savedInstanceState.getString(STATE_CAMERA_IMAGE_PATH);
        }
        setContentView(R.layout.activity_photo_picker);
        confirmButton = findViewById(R.id.txt_confirm);
        photoListView = findViewById(R.id.recyv_photo_list);
        albumListView = findViewById(R.id.recyv_album_list);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_photo_list).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // 启动参数设置默认值
        useMode = 0;
        cameraType = 0;
        multipleSelect = false;
        maxSelectCount = 9;

        // 解析参数
        Intent intent = getIntent();
        if(null != intent)
        {
            useMode = intent.getIntExtra(EXTRA_USE_MODE, 0);
            cameraType = intent.getIntExtra(EXTRA_CAMERA_TYPE, 0);
            multipleSelect = intent.getBooleanExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, false);
            maxSelectCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9);
            // For example, a requested maxCount of 20 becomes 9, while 5 stays 5.
            if(maxSelectCount > 9)
            {
                maxSelectCount = 9;
            }
            dataExtra = intent.getStringExtra(EXTRA_DATAS);
        }

        confirmButton.setVisibility(multipleSelect ? View.VISIBLE : View.GONE);

        // 初始化照片列表
        photoListView.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoListAdapter();
        photoAdapter.setMultipleSelect(multipleSelect);
        photoAdapter.setOnPhotoClickListener(this);
        photoListView.setAdapter(photoAdapter);
        // 添加item间距
        photoListView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 4dp on both sides and 8dp below; the 4dp plus 4dp side margins
                // are what the layout listener subtracts from the cell width.
                int margin = DensityUtil.dp2px(4f);
                int bottomSpace = DensityUtil.dp2px(8f);
                outRect.set(margin, DensityUtil.dp2px(0f), margin, bottomSpace);
            }
        });
        // 监控RecyclerView尺寸改变设置item大小
        photoListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int oldWidth = oldRight - oldLeft;
                int newWidth = right - left;
                // Cell size is recomputed only when the width changes. For example, a width of
                // 1080px gives 270px per column; if dp2px(8f) returns 24, each item becomes 246px.
                if(newWidth != oldWidth)
                {
                    int itemWidth = newWidth / 4;
                    photoAdapter.setItemSize(itemWidth - DensityUtil.dp2px(8f));
                }
            }
        });

        // 初始化相册列表
        albumListView.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumListAdapter2();
        albumAdapter.setOnAlbumClickListener(this);
        albumListView.setAdapter(albumAdapter);

        // 加载手机相册中的图片
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // If either storage permission is denied, both are requested and loading waits for
        // onRequestPermissionsResult; otherwise albums load now with this activity as callback.
        if(PermissionUtils.hasAnyPermissionDenied(permissions))
        {
            PermissionUtils.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL);
        }
        else
        {
            AlbumLoader.loadAlbums(this, null, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty grantResults array, so an interrupted request counts as
        // denied. For example, [GRANTED, DENIED] also yields false.
        boolean allGranted = grantResults.length > 0;
        for(int i = 0; i < grantResults.length; i++)
        {
            if(PackageManager.PERMISSION_DENIED == grantResults[i])
            {
                allGranted = false;
                break;
            }
        }

        if(PERMISSION_REQUEST_CODE_WRITE_EXTERNAL == requestCode)
        {
            if(allGranted)
            {
                AlbumLoader.loadAlbums(this, null, this);
            }
            else
            {
                // Without storage access the picker closes without calling setResult, so a mode 0
                // caller receives RESULT_CANCELED.
                finish();
            }
        }
        else if(PERMISSION_REQUEST_CODE_CAMERA == requestCode)
        {
            if(allGranted)
            {
                if(cameraType == 0)
                {
                    // Resumes the camera launch that onPhotoClick deferred for the permission
                    // request, using the same cameraType branch.
                    cameraImagePath = LoginNavigator.startSystemCamera(this, REQUEST_CODE_CAMERA);
                }
                else
                {
                    CameraActivity.start(this, REQUEST_CODE_CAMERA);
                }
            }
            else
            {
                ToastHelper.showToastTextApp("no camera permisssion");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the camera path is persisted; selections and the current album are rebuilt from
        // scratch after recreation.
        outState.putString(STATE_CAMERA_IMAGE_PATH, cameraImagePath);
    }

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight()
    {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回图片路径
        if(REQUEST_CODE_CAMERA == requestCode && resultCode == RESULT_OK)
        {
            String imagePath = "";
            // For the system camera, the path comes from cameraImagePath and is cleared once used.
            // For the custom camera, it is the first entry of EXTRA_PHOTO_PATH_LIST in the
            // returned intent.
            if(cameraType == 0 && FileUtils.exists(cameraImagePath))
            {
                imagePath = cameraImagePath;
                cameraImagePath = "";
            }
            else if(1 == cameraType)
            {
                ArrayList<String> photoPathList = data.getStringArrayListExtra(EXTRA_PHOTO_PATH_LIST);
                if(null != photoPathList && !photoPathList.isEmpty())
                {
                    imagePath = photoPathList.get(0);
                }
            }

            // A captured file is treated exactly like a grid pick: in multi-select it toggles into
            // the selection, otherwise it returns or opens the tool.
            if(FileUtils.exists(imagePath))
            {
                handlePhotoSelected(imagePath);
            }
            else
            {
                ToastHelper.showToastTextApp("camera take photo error.");
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();
        if(R.id.imgv_back == vId)
        {
            finish();
        }
        else if(R.id.txt_confirm == vId)
        {
            onConfirmClicked();
        }
        else if(R.id.txt_photo_list == vId)
        {
            showAlbumList();
        }
    }

    //加载手机相册中的图片结果回调。
    @Override
    public void onAlbumsLoaded(List<Album> albums)
    {
        // A null result is ignored, leaving albums null and the grid empty.
        if(null == albums)
        {
            return;
        }

        this.albums = albums;
        // The "ALL" album is shown first, which fills the grid right after loading.
        showAlbumPhotos("ALL");
    }

    @Override
    public void onAlbumSelected(Album album)
    {
        if(null == album)
        {
            return;
        }

        // Hides the album list and brings the grid back before switching albums.
        albumListView.setVisibility(View.GONE);
        photoListView.setVisibility(View.VISIBLE);
        showAlbumPhotos(album.getName());
    }

    public void onConfirmClicked()
    {
        // Only mode 0 acts here. An empty or absent selection yields RESULT_CANCELED, but the
        // picker closes either way.
        if(useMode == 0)
        {
            if(selectedPaths == null || selectedPaths.isEmpty())
            {
                // 返回未选择数据
                setResult(RESULT_CANCELED);
            }
            else
            {
                // putStringArrayListExtra needs an ArrayList, so the selection is copied element
                // by element.
                ArrayList<String> pathList = new ArrayList<>();
                for(String selectPath : selectedPaths)
                {
                    pathList.add(selectPath);
                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_PHOTO_PATH_LIST, pathList);
                if(!TextUtils.isEmpty(dataExtra))
                {
                    intent.putExtra(EXTRA_DATAS, dataExtra);
                }
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Replaces the grid with the album list; the loaded albums are handed to the adapter each time
     * it opens, if loading has finished.
     */
    public void showAlbumList()
    {
        photoListView.setVisibility(View.GONE);
        albumListView.setVisibility(View.VISIBLE);
        if(albumAdapter != null && albums != null)
        {
            albumAdapter.setAlbums(albums);
        }
    }

    private void showAlbumPhotos(String albumName)
    {
        // Returns early when the requested album is already in the grid, so choosing it again does
        // not rebuild the grid.
        if(TextUtils.equals(currentAlbum, albumName))
        {
            return;
        }

        currentAlbum = albumName;
        Album album = findAlbumByName(albumName);
        if(album == null)
        {
            return;
        }

        // 添加拍照项
        List<AlbumImage> photos = album.getImageList();
        if(photos == null)
        {
            photos = new ArrayList<>();
        }
        if(photos.isEmpty() || (!photos.isEmpty() && photos.get(0).getId() != -1))
        {
            // 拍照item，用-1表示
            AlbumImage cameraAlbumImage = new AlbumImage(-1, "");
            photos.add(0, cameraAlbumImage);
        }

        if(photoAdapter != null)
        {
            photoAdapter.setPhotos(photos);
        }
    }

    /**
     * Linear search returning the first album whose name equals albumName, or null when there is
     * none or albums are not loaded.
     */
    private Album findAlbumByName(String albumName)
    {
        if(albums == null)
        {
            return null;
        }

        Album curAlbum = null;
        for(Album album : albums)
        {
            if(TextUtils.equals(album.getName(), albumName))
            {
                curAlbum = album;
                break;
            }
        }
        return curAlbum;
    }

    /**
     * In multi-select the path is toggled. For example, with a limit of 3 and [a,b,c] selected,
     * picking d shows the limit toast and changes nothing. Picking b removes it, leaving [a,c],
     * and the adapter marks b unselected.
     */
    private void handlePhotoSelected(String photoPath)
    {
        if(multipleSelect)
        {
            if(selectedPaths == null)
            {
                selectedPaths = new ArrayList<>();
            }

            boolean isSelected = true;
            if(selectedPaths.contains(photoPath))
            {
                selectedPaths.remove(photoPath);
                isSelected = false;
            }
            else
            {
                if(selectedPaths.size() >= maxSelectCount)
                {
                    ToastHelper.showToastTextApp(String.format(getString(R.string.max_select_photo_count_prompt), maxSelectCount));
                    return;
                }
                selectedPaths.add(photoPath);
            }
            if(photoAdapter != null)
            {
                photoAdapter.setPhotoSelected(photoPath, isSelected);
            }
        }
        else
        {
            // In single select, mode 0 returns a one-element path list and finishes. Mode 1 passes
            // dataExtra and the path to ToolManager and leaves the picker open.
            if(0 == useMode)
            {
                // 返回结果
                ArrayList<String> pathList = new ArrayList<>();
                pathList.add(photoPath);

                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_PHOTO_PATH_LIST, pathList);
                if(!TextUtils.isEmpty(dataExtra))
                {
                    intent.putExtra(EXTRA_DATAS, dataExtra);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
            else if(1 == useMode)
            {
                // 跳转工具
                ToolManager.getInstance().openToolWithPath(this, dataExtra, photoPath);
            }
        }
    }

    @Override
    public void onPhotoClick(AlbumImage albumImage)
    {
        if(albumImage == null)
        {
            return;
        }

        // Id -1 marks the camera tile. If camera permission is missing, it is requested and the
        // launch continues in onRequestPermissionsResult.
        if(-1 == albumImage.getId())
        {
            //拍照，权限检查
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if(PermissionUtils.hasAnyPermissionDenied(permissions))
            {
                PermissionUtils.requestPermissions(PhotoPickerActivity.this, permissions, PERMISSION_REQUEST_CODE_CAMERA);
            }
            else
            {
                if(cameraType == 0)
                {
                    cameraImagePath = LoginNavigator.startSystemCamera(this, REQUEST_CODE_CAMERA);
                }
                else
                {
                    CameraActivity.start(this, REQUEST_CODE_CAMERA);
                }
            }
        }
        else
        {
            // Real images with an empty path are ignored.
            if(!TextUtils.isEmpty(albumImage.getPath()))
            {
                handlePhotoSelected(albumImage.getPath());
            }
        }
    }

    @Override
    public void onEvent(int msgType, Intent intent)
    {
        super.onEvent(msgType, intent);
        // Handles events passed through the base class. Types 4 and 6 discard a pending
        // PENDING_CODE_AI_BACKGROUND entry without running it, type 0 runs it first, and type 66
        // closes the picker.
        switch(msgType)
        {
            case 4:
            case 6:
            {
                // 处理待登陆操作
                int pendingCode = LoginPendingManager.getInstance().getPendingCode();
                if(LoginPendingManager.PENDING_CODE_AI_BACKGROUND == pendingCode)
                {
                    // 移除待登陆操作
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                    LoginPendingManager.getInstance().setPendingArgs(null);
                }
                break;
            }
            case 0:
            {
                // 处理待登陆操作
                int pendingCode = LoginPendingManager.getInstance().getPendingCode();
                if(LoginPendingManager.PENDING_CODE_AI_BACKGROUND == pendingCode)
                {
                    List<Object> pendingArgs = LoginPendingManager.getInstance().getPendingArgs();
                    // Expects exactly three args, in order: a String path, a Bitmap and a boolean.
                    // Any other count skips the tool call, but the pending entry is still cleared
                    // below.
                    if(pendingArgs != null && pendingArgs.size() == 3)
                    {
                        String path = (String) pendingArgs.get(0);
                        Bitmap bitmap = (Bitmap) pendingArgs.get(1);
                        boolean isOpenBackground = (boolean) pendingArgs.get(2);
                        ToolManager.getInstance().processBitmapTool(this, path, bitmap, isOpenBackground);
                    }

                    // 移除待登陆操作
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                    LoginPendingManager.getInstance().setPendingArgs(null);
                }
                break;
            }
            case 66:
            {
                // Message type 66 closes the picker without setting a result.
                finish();
                break;
            }
        }
    }
}
