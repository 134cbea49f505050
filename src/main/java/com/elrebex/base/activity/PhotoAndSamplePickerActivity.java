/*
 * Lets the user pick a source image for an image tool, either from online samples fetched for that
 * tool or from local albums, then opens the matching tool screen with it. onCreate builds a
 * four-column grid and an album list, starts the sample request, and loads albums once storage
 * permission is granted. The loaded "ALL" album gets an entry with id -1 at its head, and tapping
 * that entry opens the camera; the camera's output path survives recreation through the saved
 * state. handleImageSelected treats paths starting with "http" as samples and other paths as local
 * files. The AI background sample flow can wait behind login through LoginPendingManager, and
 * onEvent resumes or clears that pending state.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoAndSampleListAdapter;
import com.elrebex.base.albumloader.Album;
import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.albumloader.AlbumLoader;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 照片选择器
 *
 */
public class PhotoAndSamplePickerActivity extends BaseFragmentActivity implements View.OnClickListener, AlbumLoader.AlbumLoadCallback, AlbumListAdapter2.OnAlbumClickListener, PhotoAndSampleListAdapter.OnPhotoOrSampleClickListener {
    private RecyclerView mPhotoSampleRecyv;
    private RecyclerView mAlbumRecyv;
    private PhotoAndSampleListAdapter mPhotoAndSampleListAdapter;
    private AlbumListAdapter2 mAlbumListAdapter;
    /**
     * Tool identifier from the "EXTRA_DATAS" extra; it picks both the sample alias requested in
     * loadSampleImages and the screen a chosen image opens.
     */
    private String mToolType;
    /**
     * Sample list from the last successful response; handleImageSelected looks up a tapped URL
     * here to recover its md5.
     */
    private List<SampleImageContent> mSampleImageList;
    /**
     * Albums from AlbumLoader; they stay null until loading succeeds, so findAlbumByName and
     * showAlbumList do nothing with them before then.
     */
    private List<Album> mAlbumList = null;
    /**
     * Album currently in the grid; showAlbumPhotos returns early when asked for this same name
     * again.
     */
    private String mCurrentAlbumName;
    /**
     * Output path returned by startSystemCamera; it is kept in the saved instance state because
     * Android may recreate the activity while the camera app is in front.
     */
    private String mCameraImagePath;

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path so onActivityResult can still find the photo after recreation.
        if (null != savedInstanceState) {
            mCameraImagePath = savedInstanceState.getString("camera_image_path");
        }
        setContentView(R.layout.activity_photo_and_sample_picker);
        mPhotoSampleRecyv = findViewById(R.id.recyv_photo_and_sample_list);
        mAlbumRecyv = findViewById(R.id.recyv_album_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_photo_list).setOnClickListener(this);

        if (null != getIntent()) {
            mToolType = getIntent().getStringExtra("EXTRA_DATAS");
        }

        // The span lookup gives position 0 all four spans, so the first item fills a whole row and
        // later items take one column each.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (0 == position) ? 4 : 1;
            }
        });
        mPhotoSampleRecyv.setLayoutManager(layoutManager);
        mPhotoAndSampleListAdapter = new PhotoAndSampleListAdapter();
        mPhotoAndSampleListAdapter.setOnPhotoOrSampleClickListener(this);
        mPhotoSampleRecyv.setAdapter(mPhotoAndSampleListAdapter);
        mPhotoSampleRecyv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item except position 0 gets 4dp on the left and right and 8dp below, with
                // nothing above.
                super.getItemOffsets(outRect, view, parent, state);
                // 顶部不设置间距
                if (parent.getChildAdapterPosition(view) != 0) {
                    // 上下左右设置间距
                    outRect.set(DensityUtil.dp2px(4), DensityUtil.dp2px(0), DensityUtil.dp2px(4), DensityUtil.dp2px(8));
                }
            }
        });
        mPhotoSampleRecyv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int oldWidth = oldRight - oldLeft;
                int newWidth = right - left;
                // The cell size is recomputed only when the width changes, e.g. a width of 1080px
                // gives 1080 / 4 = 270px, minus dp2px(8) for the two 4dp side insets.
                if (oldWidth != newWidth) {
                    int itemSize = newWidth / 4 - DensityUtil.dp2px(8);
                    mPhotoAndSampleListAdapter.setCustomItemSize(itemSize);
                }
            }
        });

        mAlbumRecyv.setLayoutManager(new LinearLayoutManager(this));
        mAlbumListAdapter = new AlbumListAdapter2();
        mAlbumListAdapter.setOnAlbumClickListener(this);
        mAlbumRecyv.setAdapter(mAlbumListAdapter);

        // The sample request starts before the permission check, so samples can load while the
        // storage permission is still pending.
        loadSampleImages();

        // 加载相册数据
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
            // Request code 10160 routes the answer to onRequestPermissionsResult, which loads
            // albums on grant and closes the picker on denial.
            PermissionUtils.requestPermissions(this, permissions, 10160);
        } else {
            AlbumLoader.loadAlbums(this, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_image_path", mCameraImagePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (an interrupted request) counts as denied.
        boolean hasPermissionDenied = grantResults.length == 0;
        // One denied result marks the whole request as denied.
        for (int grantResult : grantResults) {
            if (PackageManager.PERMISSION_DENIED == grantResult) {
                hasPermissionDenied = true;
                break;
            }
        }

        if (10160 == requestCode) {
            if (!hasPermissionDenied) {
                AlbumLoader.loadAlbums(this, null, this);
            } else {
                // A storage denial closes the picker instead of showing it without albums.
                finish();
            }
        } else if (10161 == requestCode) {
            if (!hasPermissionDenied) {
                // Camera permission was just granted, so the camera opens with request code 1007
                // and its output path is kept for onActivityResult.
                mCameraImagePath = LoginNavigator.startSystemCamera(this, 1007);
            } else {
                ToastHelper.showToastTextApp("no camera permisssion");
            }
        }
    }

    /**
     * 加载在线测试图片
     */
    private void loadSampleImages() {
        if (null != mPhotoAndSampleListAdapter) {
            // Four empty entries fill the sample area until the request returns; if no request is
            // made or it fails, they stay.
            mPhotoAndSampleListAdapter.setSamples(Arrays.asList("", "", "", ""));
        }
        // An unknown or null tool type leaves the alias empty, so no sample request is made.
        String toolAlias = "";
        if (TextUtils.equals(mToolType, "TOOL_TYPE_AIMATTING")) {
            toolAlias = "matting";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_ELIMINATE")) {
            toolAlias = "segment";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_HD")) {
            toolAlias = "superResolution";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_BACKGROUND")) {
            toolAlias = "aiBG";
        }

        if (TextUtils.isEmpty(toolAlias)) {
            return;
        }
        ApiManager.getInstance().listSampleImages(toolAlias).subscribe(new ResponseSubscriber<BaseListResponse<SampleImageContent>>() {
            @Override
            public void onResponse(BaseListResponse<SampleImageContent> response) {
                // A null or failed response returns before mSampleImageList is touched.
                if (null == response || !response.isSucceed()) {
                    return;
                }

                // Assigned before the empty check, so an empty or null list still replaces an
                // earlier one while the adapter keeps its current entries.
                mSampleImageList = response.getResultList().getList();
                if (null == mSampleImageList || mSampleImageList.isEmpty()) {
                    return;
                }

                // Only samples with a non-empty oriImgUrl reach the adapter; these URLs are the
                // ones handleImageSelected later matches.
                List<String> images = new ArrayList<>();
                for (SampleImageContent sampleImageContent : mSampleImageList) {
                    if (!TextUtils.isEmpty(sampleImageContent.oriImgUrl)) {
                        images.add(sampleImageContent.oriImgUrl);
                    }
                }

                if (null != mPhotoAndSampleListAdapter) {
                    mPhotoAndSampleListAdapter.setSamples(images);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * 根据相册名，找到对应的相册
     *
     * @param albumName 相册名
     * @return 要查找的相册
     */
    private Album findAlbumByName(String albumName) {
        if (null == mAlbumList) {
            return null;
        }

        // Linear search; the first album whose name matches wins, and null means no match.
        Album targetAlbum = null;
        for (Album album : mAlbumList) {
            if (TextUtils.equals(album.getName(), albumName)) {
                targetAlbum = album;
                break;
            }
        }
        return targetAlbum;
    }

    /**
     * 显示相册里的照片
     *
     * @param albumName 相册名
     */
    private void showAlbumPhotos(String albumName) {
        // The name is recorded before the lookup, so a name with no matching album still makes
        // later calls with that name return early.
        if (TextUtils.equals(mCurrentAlbumName, albumName)) {
            return;
        }

        mCurrentAlbumName = albumName;
        Album targetAlbum = findAlbumByName(mCurrentAlbumName);
        if (null == targetAlbum) {
            return;
        }

        List<AlbumImage> images = targetAlbum.getImageList();
        // A null image list becomes an empty one, so the album still shows the id -1 entry on its
        // own.
        if (null == images) {
            images = new ArrayList<>();
        }
        //此处添加拍照功能
        if (images.isEmpty() || (!images.isEmpty() && -1 != images.get(0).getId())) {
            // Added only when the first entry is not already id -1, so showing the same list again
            // does not add a second one; onPhotoOrSampleClick treats id -1 as the camera action.
            images.add(0, new AlbumImage(-1, ""));
        }
        if (null != mPhotoAndSampleListAdapter) {
            mPhotoAndSampleListAdapter.setPhotos(images);
        }
    }

    private void handleImageSelected(String path) {
        // Empty paths are ignored; an http URL missing from mSampleImageList and a local path that
        // does not exist are also dropped without feedback.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.startsWith("http")) {
            //在线测试图
            SampleImageContent sampleImageContent = null;
            // Matching on oriImgUrl recovers the md5 that the tool screens take together with the
            // URL.
            if (null != mSampleImageList && !mSampleImageList.isEmpty()) {
                for (SampleImageContent sample : mSampleImageList) {
                    if (TextUtils.equals(sample.oriImgUrl, path)) {
                        sampleImageContent = sample;
                        break;
                    }
                }
            }

            if (null == sampleImageContent) {
                return;
            }

            // A tool type outside these four does nothing; matting passes 0 and 100 here, while
            // openAiBackground passes 1 and 102.
            if (TextUtils.equals(mToolType, "TOOL_TYPE_AIMATTING")) {
                PhotoMattingActivity.startWithUrl(this, sampleImageContent.oriImgUrl, sampleImageContent.oriImgUrlMd5, 0, 100);
            } else if (TextUtils.equals(mToolType, "TOOL_TYPE_ELIMINATE")) {
                PhotoInpaintActivity.startWithImageUrl(this, sampleImageContent.oriImgUrl, sampleImageContent.oriImgUrlMd5);
            } else if (TextUtils.equals(mToolType, "TOOL_TYPE_HD")) {
                PhotoMakeHDActivity.startWithUrl(this, sampleImageContent.oriImgUrl, sampleImageContent.oriImgUrlMd5);
            } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_BACKGROUND")) {
                // AI背景
                openAiBackground(sampleImageContent);
            }
        } else if (FileUtils.exists(path)) {
            // 本地文件路径
            ToolManager.getInstance().openToolWithPath(this, mToolType, path);
        }
    }

    private void openAiBackground(SampleImageContent sampleImageContent) {
        // Both the URL and its md5 are required; without either, nothing happens.
        if (null == sampleImageContent || TextUtils.isEmpty(sampleImageContent.oriImgUrl) || TextUtils.isEmpty(sampleImageContent.oriImgUrlMd5)) {
            return;
        }

        // AI背景
        if (!UserCache.getInstance().isUserLogin()) {
            // For a logged-out user, the sample is stored as the only pending argument, and
            // onEvent code 0 reads it back from index 0 and calls this method again.
            LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_AI_BACKGROUND_SAMPLE);

            List<Object> pendingArgs = new ArrayList<>();
            pendingArgs.add(sampleImageContent);
            LoginPendingManager.getInstance().setPendingArgs(pendingArgs);

            LoginNavigator.startLogin(this);
        } else {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // Missing user info counts as zero quota; a VIP skips the quota check, while a non-VIP
            // with quota at or below zero gets the prompt dialog instead of the tool.
            int backgroundQuota = (null != userInfo) ? userInfo.getBackgroundQuota() : 0;
            if (!UserCache.getInstance().isVip() && backgroundQuota <= 0) {
                QuotaPromptDialog.showPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
            } else {
                PhotoMattingActivity.startWithUrl(this, sampleImageContent.oriImgUrl, sampleImageContent.oriImgUrlMd5, 1, 102);
            }
        }
    }

    @Override
    public void onAlbumsLoaded(List<Album> albums) {
        // Null albums are ignored; otherwise the album named "ALL" is shown, and if none has that
        // name the grid stays as it is.
        if (null == albums) {
            return;
        }

        mAlbumList = albums;
        // 浏览所有图片相册
        showAlbumPhotos("ALL");
    }

    @Override
    public void onAlbumSelected(Album album) {
        if (null == album) {
            return;
        }

        // Switches from the album list back to the grid before filling it.
        mAlbumRecyv.setVisibility(View.GONE);
        mPhotoSampleRecyv.setVisibility(View.VISIBLE);
        showAlbumPhotos(album.getName());
    }

    public void showAlbumList() {
        // Before albums load, only the visibility changes and the adapter is left as it was.
        mPhotoSampleRecyv.setVisibility(View.GONE);
        mAlbumRecyv.setVisibility(View.VISIBLE);
        if (null != mAlbumListAdapter && null != mAlbumList) {
            mAlbumListAdapter.setAlbums(mAlbumList);
        }
    }

    @Override
    public void onPhotoOrSampleClick(AlbumImage albumImage) {
        if (null == albumImage) {
            return;
        }

        // Id -1 is the camera entry inserted by showAlbumPhotos; request code 10161 is answered by
        // the camera branch of onRequestPermissionsResult.
        if (-1 == albumImage.getId()) {
            // 权限检查
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA
            };
            if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
                PermissionUtils.requestPermissions(this, permissions, 10161);
            } else {
                // 去拍照
                mCameraImagePath = LoginNavigator.startSystemCamera(this, 1007);
            }
        } else if (!TextUtils.isEmpty(albumImage.getPath())) {
            // Entries with an empty path are ignored.
            handleImageSelected(albumImage.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1007 is handled.
        if (1007 == requestCode && Activity.RESULT_OK == resultCode) {
            String filePath = "";
            // The path is cleared after one use, so a later result cannot pick up an earlier
            // photo; if the file is missing, filePath stays empty and the error toast shows.
            if (FileUtils.exists(mCameraImagePath)) {
                filePath = mCameraImagePath;
                //使用后将全局的图片路径变量置空
                mCameraImagePath = "";
            }

            if (FileUtils.exists(filePath)) {
                handleImageSelected(filePath);
            } else {
                ToastHelper.showToastTextApp("camera take photo error.");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_photo_list == id) {
            showAlbumList();
        }
    }

    @Override
    public void onEvent(int eventCode, Intent eventData) {
        super.onEvent(eventCode, eventData);
        // Codes 4 and 6 drop any pending AI background state without acting on it, code 0 resumes
        // it, and code 66 closes the picker.
        switch (eventCode) {
            case 4: {
                int pendingLoginCode = LoginPendingManager.getInstance().getPendingCode();
                if (LoginPendingManager.PENDING_CODE_AI_BACKGROUND == pendingLoginCode || LoginPendingManager.PENDING_CODE_AI_BACKGROUND_SAMPLE == pendingLoginCode) {
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                    LoginPendingManager.getInstance().setPendingArgs(null);
                }
                break;
            }

            case 0: {
                int code = LoginPendingManager.getInstance().getPendingCode();
                if (LoginPendingManager.PENDING_CODE_AI_BACKGROUND == code) {
                    List<Object> pendingArgs = LoginPendingManager.getInstance().getPendingArgs();
                    // The plain AI background code expects exactly three arguments in the order
                    // String md5, Bitmap and boolean; any other count skips the tool, but the
                    // state is still cleared.
                    if (pendingArgs != null && 3 == pendingArgs.size()) {
                        String oriImgMd5 = (String) pendingArgs.get(0);
                        Bitmap oriImgBitmap = (Bitmap) pendingArgs.get(1);
                        boolean cached = (boolean) pendingArgs.get(2);
                        ToolManager.getInstance().processBitmapTool(this, oriImgMd5, oriImgBitmap, cached);
                    }
                    //清除状态
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                    LoginPendingManager.getInstance().setPendingArgs(null);
                } else if (LoginPendingManager.PENDING_CODE_AI_BACKGROUND_SAMPLE == code) {
                    // The sample case reads the SampleImageContent that openAiBackground stored at
                    // index 0 and passes it back to that method.
                    List<Object> pendingArgs = LoginPendingManager.getInstance().getPendingArgs();
                    if (null != pendingArgs && !pendingArgs.isEmpty()) {
                        SampleImageContent sampleImageContent = (SampleImageContent) pendingArgs.get(0);
                        openAiBackground(sampleImageContent);
                    }
                    //清除状态
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                    LoginPendingManager.getInstance().setPendingArgs(null);
                }
                break;
            }

            case 66: {
                finish();
                break;
            }

            case 6: {
                int pendingLoginCode = LoginPendingManager.getInstance().getPendingCode();
                if (LoginPendingManager.PENDING_CODE_AI_BACKGROUND == pendingLoginCode || LoginPendingManager.PENDING_CODE_AI_BACKGROUND_SAMPLE == pendingLoginCode) {
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                    LoginPendingManager.getInstance().setPendingArgs(null);
                }
                break;
            }
        }
    }

    public static void start(Context from, String toolName) {
        // The tool name travels as "EXTRA_DATAS" and becomes mToolType in onCreate.
        Intent intent = new Intent(from, PhotoAndSamplePickerActivity.class);
        intent.putExtra("EXTRA_DATAS", toolName);
        from.startActivity(intent);
    }
}
