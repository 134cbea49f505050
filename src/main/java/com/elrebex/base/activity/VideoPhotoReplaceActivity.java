/*
 * Lets the user pick one image from a media pool and hands its path back to the calling screen. On
 * creation the pool marks every image already placed in the shared video template config as
 * selected. Picking an item with a non-empty path finishes with RESULT_OK and the path under
 * EXTRA_TEMPLATE_IMAGE_PATH; the back button finishes without setting a result.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.MediaSelectionView;
import com.pinma.poster.R;

/**
 * 替换图片选择界面，选中图片后返回其路径
 */
public class VideoPhotoReplaceActivity extends BaseFragmentActivity implements MediaSelectionView.OnMediaSelectedListener {

    @BindView(R.id.ctrl_photo_replace_media_pool) MediaSelectionView mMediaSelectionCtrl = null;

    @OnClick(R.id.imgv_photo_replace_back) void onBackClick() {
        finish();
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardUtils.setupWindow(getWindow());
        setContentView(R.layout.activity_video_photo_replace);
        ButterKnife.bind(this);

        mMediaSelectionCtrl.setListener(this);

        VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
        if (null != config && null != config.imageParam) {
            for (int ix=0; ix<config.imageParam.size(); ++ix) {
                // Null entries are empty template slots and are skipped, so only paths of filled
                // slots are marked.
                if (null != config.imageParam.get(ix)) {
                    mMediaSelectionCtrl.updateSelection(config.imageParam.get(ix).fileName, true);
                }
            }
        }
    }

    @Override public void onMediaSelected(AlbumImage item) {
        if (null != item && !TextUtils.isEmpty(item.getPath())) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_TEMPLATE_IMAGE_PATH", item.getPath());
            setResult(RESULT_OK, intent);
        }
        // Finishes even for a null item or an empty path; then no result is set here and the
        // caller gets the default canceled result.
        finish();
    }
}
