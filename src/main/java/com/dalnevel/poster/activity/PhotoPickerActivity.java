/*
 * Lets the user pick photos from the device's albums, in one of two modes. In mode 0 the picked
 * paths go back to the caller as a result: one path per tap, or up to maxSelectCount paths
 * confirmed with the done button. In mode 1 a tapped photo is handed to ImageEditLauncher.
 * onCreate reads the launch extras, sets up a four-column photo grid and an album list, and asks
 * for storage permissions before AlbumLoader.load runs. onAlbumsLoaded stores the albums and shows
 * the one named "ALL". The title toggles to the album list, and picking an album swaps back to the
 * grid.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.adapter.AlbumListAdapter2;
import com.dalnevel.poster.adapter.PhotoListAdapter;
import com.dalnevel.poster.albumloader.AlbumLoader;
import com.dalnevel.poster.albumloader.MediaItem;
import com.dalnevel.poster.albumloader.Album;
import com.dalnevel.poster.launcher.ImageEditLauncher;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.PermissionUtils;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends BaseFragmentActivity
    implements AlbumLoader.AlbumLoadCallback, AlbumListAdapter2.OnAlbumClickListener, PhotoListAdapter.OnPhotoClickListener {

  // 完成按钮
  @BindView(R.id.txt_confirm)
  TextView mConfirmTxtView;
  // 照片列表
  @BindView(R.id.recyv_photo_list)
  RecyclerView mPhotoListRecyView;
  // 相册列表
  @BindView(R.id.recyv_album_list)
  RecyclerView mAlbumListRecyView;

  // 相册列表
  private List<Album> albums = null;
  // 照片列表适配器
  private PhotoListAdapter photoListAdapter;
  // 相册列表适配器
  private AlbumListAdapter2 albumListAdapter;
  // 选中的照片路径
  private List<String> selectedPaths = null;
  // 当前的相册名
  private String currentAlbumName;
  // 使用模式
  private int useMode = 0;
  // 使用额外的数据
  private String extraDatas;
  // 是否支持多选
  private boolean supportMultipleSelect = false;
  // 最多选择多少张
  private int maxSelectCount;

  /**
   * Starts mode 0 for a result; the caller gets RESULT_OK with "EXTRA_PHOTO_PATH_LIST" and
   * extraDatas echoed back, or RESULT_CANCELED when confirming with nothing selected.
   */
  public static void launchForResult(Activity activity, int requestCode, boolean supportMultiSelect, int maxSelectCount, String extraDatas) {
    Intent intent = new Intent(activity, PhotoPickerActivity.class);
    intent.putExtra("EXTRA_USE_MODE", 0);
    intent.putExtra("EXTRA_SUPPORT_MULTIPLE_SELECT", supportMultiSelect);
    intent.putExtra("EXTRA_MAX_COUNT", maxSelectCount);
    intent.putExtra("EXTRA_DATAS", extraDatas);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Starts mode 1 in single-select with no max count extra, so onCreate falls back to 9; no result
   * is returned.
   */
  public static void launch(Context context, String extraDatas) {
    Intent intent = new Intent(context, PhotoPickerActivity.class);
    intent.putExtra("EXTRA_USE_MODE", 1);
    intent.putExtra("EXTRA_SUPPORT_MULTIPLE_SELECT", false);
    intent.putExtra("EXTRA_DATAS", extraDatas);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_picker);
    ButterKnife.bind(this);

    // Defaults used when the intent or any extra is absent.
    useMode = 0;
    supportMultipleSelect = false;
    maxSelectCount = 9;
    if (getIntent() != null) {
      useMode = getIntent().getIntExtra("EXTRA_USE_MODE", 0);
      supportMultipleSelect = getIntent().getBooleanExtra("EXTRA_SUPPORT_MULTIPLE_SELECT", false);
      maxSelectCount = getIntent().getIntExtra("EXTRA_MAX_COUNT", 9);
      // For example, 20 becomes 9, while 5 stays 5.
      if (maxSelectCount > 9) maxSelectCount = 9;
      extraDatas = getIntent().getStringExtra("EXTRA_DATAS");
    }

    // The done button is only needed in multi-select; in single select a tap acts at once.
    mConfirmTxtView.setVisibility(supportMultipleSelect ? View.VISIBLE : View.GONE);

    // 初始化照片列表
    mPhotoListRecyView.setLayoutManager(new GridLayoutManager(this, 4));
    photoListAdapter = new PhotoListAdapter();
    photoListAdapter.setSupportMultipleSelect(supportMultipleSelect);
    photoListAdapter.setOnPhotoClickListener(this);
    mPhotoListRecyView.setAdapter(photoListAdapter);
    mPhotoListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each cell gets 4dp on the left and right and 8dp below, so each column loses 8dp of
        // width.
        outRect.set(DensityUtils.dp2px(4.0F), DensityUtils.dp2px(0.0F), DensityUtils.dp2px(4.0F), DensityUtils.dp2px(8.0F));
      }
    });
    mPhotoListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Cell size is recomputed only when the width changes, as a quarter of the width minus the
        // 8dp of horizontal offsets. Example: 1080px wide at density 3 gives 1080/4 - 24 = 246px.
        int w = right - left;
        int oldW = oldRight - oldLeft;
        if (w != oldW) {
          photoListAdapter.setItemSize(w / 4 - DensityUtils.dp2px(8.0F));
        }
      }
    });

    // 初始化相册列表
    mAlbumListRecyView.setLayoutManager(new LinearLayoutManager(this));
    albumListAdapter = new AlbumListAdapter2();
    albumListAdapter.setOnAlbumClickListener(this);
    mAlbumListRecyView.setAdapter(albumListAdapter);

    // 请求权限读取照片
    String[] perms = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    if (PermissionUtils.shouldRequest(perms)) {
      ActivityCompat.requestPermissions(this, perms, 10160);
    } else {
      // Albums arrive asynchronously through onAlbumsLoaded.
      AlbumLoader.load(this, null, this);
    }
  }

  @OnClick(R.id.imgv_back)
  public void onBackClick() {
    finish();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (10160 == requestCode) {
      // Counts as granted only if at least one result came back and none was denied. An empty
      // array, as when the request is interrupted, closes the picker.
      boolean granted = grantResults.length > 0;
      for (int grantResult : grantResults) {
        if (PackageManager.PERMISSION_DENIED == grantResult) {
          granted = false;
          break;
        }
      }
      if (granted) {
        // 直接加载照片
        AlbumLoader.load(this, null, this);
      } else {
        finish();
      }
    }
  }

  @OnClick(R.id.txt_photo_list)
  public void onPhotoListClick() {
    mPhotoListRecyView.setVisibility(View.GONE);
    mAlbumListRecyView.setVisibility(View.VISIBLE);
    // Albums stays null until loading finishes, and until then the list is shown without new data.
    if (albumListAdapter != null && albums != null) {
      albumListAdapter.setAlbums(albums);
    }
  }

  @Override
  public void onAlbumSelected(Album album) {
    // A null album leaves both lists as they are.
    if (album == null) return;

    mAlbumListRecyView.setVisibility(View.GONE);
    mPhotoListRecyView.setVisibility(View.VISIBLE);

    selectAlbum(album.getName());
  }

  @OnClick(R.id.txt_confirm)
  public void onConfirmClick() {
    // Only mode 0 returns a result; in any other mode the click is ignored.
    if (useMode == 0) {
      if (selectedPaths == null || selectedPaths.isEmpty()) {
        setResult(RESULT_CANCELED);
      } else {
        // putStringArrayListExtra needs an ArrayList, so the selection is copied into one.
        ArrayList<String> list = new ArrayList<>();
        for (String selectedPath : selectedPaths) {
          list.add(selectedPath);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", list);
        if (!TextUtils.isEmpty(extraDatas)) {
          intent.putExtra("EXTRA_DATAS", extraDatas);
        }
        setResult(RESULT_OK, intent);
      }

      finish();
    }
  }

  /**
   * Linear search for the first album whose name matches; TextUtils.equals treats two nulls as
   * equal. Returns null before albums load or when nothing matches.
   */
  private Album findAlbum(String albumName) {
    if (albums == null) return null;

    Album album = null;
    for (Album item : albums) {
      if (TextUtils.equals(item.getName(), albumName)) {
        album = item;
        break;
      }
    }
    return album;
  }

  private void selectAlbum(String albumName) {
    // Re-picking the shown album does not reset the grid.
    if (TextUtils.equals(currentAlbumName, albumName)) {
      return;
    }

    // Recorded before the lookup, so a name that finds no album still counts as current and a
    // repeat call with it returns early.
    currentAlbumName = albumName;
    Album album = findAlbum(albumName);
    if (album == null) return;

    List<MediaItem> photos = album.getPhotos();
    if (photoListAdapter != null) {
      photoListAdapter.setPhotos(photos);
    }
  }

  @Override
  public void onPhotoClick(MediaItem item) {
    // Items without a path cannot be returned or tracked, so they are ignored.
    if (item == null || TextUtils.isEmpty(item.getPath())) return;

    if (supportMultipleSelect) {
      boolean isSelect = true;
      if (selectedPaths == null) {
        selectedPaths = new ArrayList<>();
      }
      // Tapping an already selected path toggles it off.
      if (selectedPaths.contains(item.getPath())) {
        // 取消选择
        isSelect = false;
        selectedPaths.remove(item.getPath());
      } else {
        // At the limit the tap only shows a prompt with the max count. For example, with max 3 and
        // 3 selected, a fourth tap changes nothing.
        if (selectedPaths.size() < maxSelectCount) {
          selectedPaths.add(item.getPath());
        } else {
          ToastUtils.show(String.format(getString(R.string.max_select_photo_count_prompt), maxSelectCount));
          return;
        }
      }
      if (photoListAdapter != null) {
        // The adapter is told by path so it can redraw that photo's selected state.
        photoListAdapter.setPhotoSelected(item.getPath(), isSelect);
      }
    } else {
      // Single select in mode 0 returns the tapped path at once, as a one-element list.
      if (useMode == 0) {
        // 直接返回当前的图片
        ArrayList<String> list = new ArrayList<>();
        list.add(item.getPath());
        Intent intent = new Intent();
        intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", list);
        if (!TextUtils.isEmpty(extraDatas)) {
          intent.putExtra("EXTRA_DATAS", extraDatas);
        }
        setResult(RESULT_OK, intent);
        finish();
      } else if (1 == useMode) {
        // The picker stays open underneath the editor.
        ImageEditLauncher.getInstance().launch(this, extraDatas, item.getPath());
      }
    }
  }

  @Override
  protected void onActivityEvent(int event, Intent data) {
    super.onActivityEvent(event, data);

    if (event == 66) {
      finish();
    }
  }

  @Override
  protected int getStatusBarColor() {
    return Color.WHITE;
  }

  @Override
  protected boolean isImmersiveStatusBar() {
    return true;
  }

  @Override
  public void onAlbumsLoaded(List<Album> albums) {
    // A null list is ignored and any earlier albums stay.
    if (albums == null) return;

    this.albums = albums;

    // The grid fills only if the loader supplies an album named "ALL"; otherwise it stays empty
    // until an album is picked.
    selectAlbum("ALL");
  }

}
