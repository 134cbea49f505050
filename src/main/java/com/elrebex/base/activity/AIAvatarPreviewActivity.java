/*
 * Shows the images of one finished avatar result in a two-column staggered grid. The user can open
 * one image in a full-screen preview or save every image to the album. start passes the detail
 * through the AIAvatarDetailManager singleton and puts only the starting index in the intent, so
 * start must run before onCreate reads the detail back. onCreate builds one AIAvatarPreview per
 * image URL and sizes the grid items from the RecyclerView's measured width. Saving loads each URL
 * through Glide and keeps a completion count in one-element arrays that every callback shares, so
 * the progress dialog closes after the last callback.
 */
package com.elrebex.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarPreviewListAdapter;
import com.elrebex.base.manager.AIAvatarDetailManager;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.AIAvatarPreview;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * AI虚拟形象预览
 */
public class AIAvatarPreviewActivity extends BaseFragmentActivity implements View.OnClickListener, AIAvatarPreviewListAdapter.OnAIAvatarClickListener {
    private TextView mTitleView;
    private RecyclerView mRecyclerView;
    private AIAvatarPreviewListAdapter mAdapter;
    private AIAvatarDetail mAIAvatarDetail;

    /**
     * Returns without launching when the detail is null or its status is not the succeeded status,
     * so the screen only ever opens on a completed result; selectIndex is stored under
     * EXTRA_DATAS.
     */
    public static void start(Context context, AIAvatarDetail aiAvatarDetail, int selectIndex) {
        if (aiAvatarDetail == null || aiAvatarDetail.status != AIAvatarDetail.GENERATE_STATUS_SUCCEED) {
            return;
        }
        AIAvatarDetailManager.getInstance().setAIAvatarDetail(aiAvatarDetail);

        Intent intent = new Intent(context, AIAvatarPreviewActivity.class);
        intent.putExtra("EXTRA_DATAS", selectIndex);
        context.startActivity(intent);
    }

    @Override
    public void onAvatarImageClick(int position, AIAvatarPreview avatarPreview) {
        // The adapter list is built one-to-one from images in onCreate, so the clicked position is
        // also a valid index into images.
        if (mAIAvatarDetail.images == null || mAIAvatarDetail.images.isEmpty()) {
            return;
        }

        ImagePreviewDialog.showWithUrls(getSupportFragmentManager(),
                mAIAvatarDetail.title, mAIAvatarDetail.images, position, true, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_save_all == id) {
            // If either storage permission is denied, this branch requests them and returns
            // without saving, so the user has to tap save again after granting.
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
                PermissionUtils.requestPermissions(this, permissions, 10100);
                return;
            }

            if (mAIAvatarDetail == null || mAIAvatarDetail.images == null || mAIAvatarDetail.images.isEmpty()) {
                return;
            }

            // Progress is shown with no cancel; it is dismissed once every image has either
            // loaded or failed.
            ProgressDialogUtils.showDialog(this, getString(R.string.saving), 0, false, false, -1, null);
            // Anonymous callbacks cannot reassign captured locals, hence one-element arrays. The
            // counter counts successes and failures alike. With 3 images where one fails, the
            // third callback to arrive, of either kind, brings it to 3 and dismisses the dialog.
            final int[] savedCount = {0};
            // Set by an image that fails to save, so the last one reports the failure.
            final boolean[] saveFailed = {false};
            for (String imageUrl : mAIAvatarDetail.images) {
                // Memory and disk caching are both off, so every image is fetched again from its
                // URL on each save; Glide.with(this) ties these requests to this activity's
                // lifecycle.
                Glide.with(this).asBitmap()
                        .load(imageUrl)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                savedCount[0]++;
                                // saveToAlbum returns whether the write succeeded, and |= keeps
                                // the flag true once any single save has failed.
                                saveFailed[0] |= !BitmapUtils.saveToAlbum(AIAvatarPreviewActivity.this, bitmap, false, 100);
                                // The total is read from images on each callback, and the dialog
                                // closes when the count reaches it.
                                if (savedCount[0] >= mAIAvatarDetail.images.size()) {
                                    ProgressDialogUtils.dismiss();
                                    ToastHelper.showToastResId(saveFailed[0] ? R.string.save_failed : R.string.image_save_album_succeed);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A failed load still counts toward the total so the dialog is
                                // dismissed; only onResourceReady shows a result toast.
                                savedCount[0]++;
                                if (savedCount[0] >= mAIAvatarDetail.images.size()) {
                                    ProgressDialogUtils.dismiss();
                                }
                            }

                            // Nothing is held here to release, because the bitmap is used only
                            // inside onResourceReady.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
    }

    /**
     * Together with isStatusBarLight, this sets the base class's status bar styling to white with
     * the light flag on.
     */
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
        setContentView(R.layout.activity_ai_avatar_preview);
        mTitleView = findViewById(R.id.txt_title);
        mRecyclerView = findViewById(R.id.recyv_preview_list);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_save_all).setOnClickListener(this);

        // Without a detail in the manager, this returns after wiring back and save, and leaves no
        // adapter or layout listener on the grid.
        mAIAvatarDetail = AIAvatarDetailManager.getInstance().getAIAvatarDetail();
        if (mAIAvatarDetail == null) {
            return;
        }

        int initSelectIndex = 0;
        if (getIntent() != null) {
            initSelectIndex = getIntent().getIntExtra("EXTRA_DATAS", 0);
        }

        if (!TextUtils.isEmpty(mAIAvatarDetail.title)) {
            mTitleView.setText(mAIAvatarDetail.title);
        }

        // Two vertical columns; items may differ in height because the layout manager is
        // staggered.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new AIAvatarPreviewListAdapter();
        mAdapter.setOnAIAvatarClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 6dp on both sides and 12dp on top. Only the last adapter item
                // also gets a 12dp bottom, so the end of the list is spaced like its top.
                outRect.set(DensityUtil.dp2px(6.0f), DensityUtil.dp2px(12.0f),
                        DensityUtil.dp2px(6.0f), DensityUtil.dp2px(0.0f));
                int position = parent.getChildAdapterPosition(view);
                if (parent.getAdapter().getItemCount() - 1 == position) {
                    outRect.bottom = DensityUtil.dp2px(12.0f);
                }
            }
        });
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Item width is recomputed only when the width changes. For example, at density 3
                // a 1080px grid gives (1080 − 108) / 2 = 486px per column.
                int newWidth = right - left;
                int oldWidth = oldRight - oldLeft;
                if (newWidth != oldWidth) {
                    mAdapter.setItemWidth((newWidth - DensityUtil.dp2px(36.0f)) / 2);
                }
            }
        });

        // With no images the adapter stays empty and no scroll is done.
        if (mAIAvatarDetail.images == null || mAIAvatarDetail.images.isEmpty()) {
            return;
        }

        List<AIAvatarPreview> aiAvatarList = new ArrayList<>();
        for (String imageUrl : mAIAvatarDetail.images) {
            aiAvatarList.add(new AIAvatarPreview(imageUrl, ""));
        }
        mAdapter.setData(aiAvatarList);

        // Index 0 is already the top, and an index outside the image list is ignored rather than
        // scrolled to.
        if (initSelectIndex > 0 && initSelectIndex < mAIAvatarDetail.images.size()) {
            mRecyclerView.scrollToPosition(initSelectIndex);
        }
    }
}
