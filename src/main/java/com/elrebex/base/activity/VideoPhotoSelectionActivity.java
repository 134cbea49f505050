/*
 * Lets the user fill the image slots of the current video template one at a time, then continue to
 * editing or making. The slots live in imageParam of the config shared through
 * VideoTemplateManager, where a null entry is an empty slot; after each change currentIndex holds
 * the first null entry, or -1 once all are filled, and the Next button is enabled only at -1.
 * Picking media fills the current slot, the strip's delete button empties one, and the
 * single-photo edit screen, opened with request code 3001, returns a changed path and transform
 * for a slot. Back with any slot filled asks for confirmation through the undo dialog.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.MediaSelectionView;
import com.elrebex.base.ui.dialog.UndoTemplateEditDialog;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class VideoPhotoSelectionActivity extends BaseFragmentActivity
        implements MediaSelectionView.OnMediaSelectedListener, UndoTemplateEditDialog.UndoEditListener {

    private String TAG = getClass().getName();

    @BindView(R.id.ctrl_photo_selection_media_pool) MediaSelectionView mMediaSelectionCtrl = null;
    @BindView(R.id.txt_photo_selection_upload_desc) TextView mUploadDescTxtView = null;
    @BindView(R.id.recyv_photo_selection_handle_content) RecyclerView mHandleRecyclerView = null;
    @BindView(R.id.btn_photo_selection_next) Button mNextBtn = null;

    /**
     * Template type from the config; stays 1 when the config or its assets are missing. Type 1
     * leads to multi-photo editing, any other type straight to making.
     */
    private int templateType = 1;
    /**
     * Slot to fill next: the first null entry of imageParam, or -1 when no slot is empty.
     */
    private int currentIndex = 0;

    /**
     * Created on the first back press that finds a filled slot, then reused.
     */
    private UndoTemplateEditDialog undoEditPrompt = null;

    /**
     * Null content is ignored. Content is passed through VideoTemplateManager, not through the intent.
     */
    public static void launch(Context context, DesignContent content) {
        if (null == content) {
            return;
        }

        VideoTemplateManager.getInstance().setDesignContent(content);

        Intent intent = new Intent(context, VideoPhotoSelectionActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardUtils.setupWindow(getWindow());
        setContentView(R.layout.activity_video_photo_selection);
        ButterKnife.bind(this);
        // Default wording, replaced for types 2 and 5; the format receives the asset count, so a
        // config with 3 assets fills the format with 3.
        String uploadFormat = getString(R.string.upload_photos_format);
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
        if (null != config && null != config.assets) {
            templateType = config.type;
            if (2 == templateType) {
                uploadFormat = getString(R.string.upload_face_photos_format);
            } else if(5 == templateType) {
                uploadFormat = getString(R.string.upload_person_photos_format);
            }
            mUploadDescTxtView.setText(String.format(uploadFormat, config.assets.size()));
        }
        // Types 2 and 5 skip multi-photo editing, so the button uses the make label instead of the
        // next label.
        if (2 == templateType || 5 == templateType) {
            mNextBtn.setText(R.string.make);
        } else {
            mNextBtn.setText(R.string.next);
        }

        mMediaSelectionCtrl.setListener(this);

        // Example: imageParam [A, null, null] gives currentIndex 1 and a disabled Next button; [A,
        // B] gives -1 and enables it. Without a config currentIndex keeps 0, so Next stays
        // disabled.
        if (null != config&& null != config.imageParam) {
            currentIndex = config.imageParam.indexOf(null);
        }
        mNextBtn.setEnabled(-1 == currentIndex);
        initHandleList();
    }

    /**
     * 初始化处理列表
     */
    private void initHandleList() {
        // A horizontal strip with 2dp on the left and right of every item, so neighbouring items
        // sit 4dp apart.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mHandleRecyclerView.setLayoutManager(layoutManager);
        mHandleRecyclerView.setAdapter(new PhotoAdapter());
        mHandleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(
                        DensityUtil.dp2px(2),
                        DensityUtil.dp2px(0),
                        DensityUtil.dp2px(2),
                        DensityUtil.dp2px(0)
                );
            }
        });
    }

    @Override public void onMediaSelected(AlbumImage item) {
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
        // Ignores the pick when no slot is empty (-1) or the index no longer fits the list.
        if (null == config || null == config.imageParam || -1 == currentIndex || currentIndex >= config.imageParam.size()) {
            return;
        }
        // With inJustDecodeBounds only the image size is read, without loading pixels; width and
        // height are stored with the path in the slot.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        config.imageParam.set(currentIndex, new VideoTemplateConfig.ImageBean(
                item.getPath(),
                options.outWidth,
                options.outHeight
        ));
        // Moves on to the next empty slot: with [A, null, null] and currentIndex 1, picking B
        // gives [A, B, null] and currentIndex 2.
        currentIndex = config.imageParam.indexOf(null);
        mNextBtn.setEnabled(-1 == currentIndex);
        if (null != mHandleRecyclerView.getAdapter()) {
            mHandleRecyclerView.getAdapter().notifyDataSetChanged();
        }
        mHandleRecyclerView.scrollToPosition(currentIndex);
        // Marks the picked path in the pool so it shows as used.
        mMediaSelectionCtrl.updateSelection(item.getPath(), true);
    }

    @OnClick(R.id.imgv_photo_selection_back) public void onBackClick() {
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
        // The screen counts as edited as soon as any slot is filled.
        boolean isEdit = false;
        if (null != config && null != config.imageParam) {
            for (int ix=0; ix<config.imageParam.size(); ++ix) {
                if (null != config.imageParam.get(ix)) {
                    isEdit = true;
                    break;
                }
            }
        }
        if (isEdit) {
            if (null == undoEditPrompt) {
                undoEditPrompt = new UndoTemplateEditDialog(this);
                undoEditPrompt.setListener(this);
            }
            if (null != undoEditPrompt && !undoEditPrompt.isShowing()) {
                undoEditPrompt.show();
            }
        } else {
            // Nothing is filled, so leaving needs no confirmation.
            finish();
        }
    }

    /**
     * Called by the undo dialog when the user confirms; it only finishes, leaving the filled slots
     * in the shared config as they are.
     */
    @Override public void onDiscard() {
        finish();
    }

    @OnClick(R.id.btn_photo_selection_next) public void onNextClick() {
        // Type 1 goes on to multi-photo editing; any other type goes to making, which requires a
        // logged-in user.
        if (1 == templateType) {
            openMultiPhotoEdit();
        } else {
            if (UserCache.getInstance().isUserLogin()) {
                startActivity(new Intent(this, VideoMakingActivity.class));
                finish();
            } else {
                // Not logged in: this screen is not finished, so it stays behind the login screen
                // and the user can return and tap again.
                ToastHelper.showToastResId(R.string.please_login_first);
                LoginActivity.launch(this);
            }
        }
    }

    /**
     * 打开多图编辑界面
     */
    public void openMultiPhotoEdit() {
        startActivity(new Intent(this, VideoMultiPhotoEditActivity.class));
        finish();
    }

    @Override protected void onResume() {
        // Rebinds the strip on return, because other screens may have changed the shared slots in
        // the meantime.
        super.onResume();
        if (null != mHandleRecyclerView.getAdapter()) {
            mHandleRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 打开单张图片编辑界面
     * @param position 图片索引
     */
    public void openSinglePhotoEdit(int position) {
        Intent intent = new Intent(this, VideoSinglePhotoEditActivity.class);
        intent.putExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", position);
        // onActivityResult matches request code 3001 and reads the slot index back from the
        // returned intent to pick the slot to update.
        startActivityForResult(intent, 3001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3001 == requestCode) {
            if (RESULT_OK == resultCode && null != data) {
                // A missing index defaults to -1 and is rejected by the range check below.
                int index = data.getIntExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", -1);
                String fileName = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");
                PointF translate = data.getParcelableExtra("EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM");
                float rotate = data.getFloatExtra("EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM", 0);
                // The defaults mean no change: scale 1 and rotation 0.
                float scale = data.getFloatExtra("EXTRA_TEMPLATE_IMAGE_SCALE_PARAM", 1);
                VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
                if (null != config && null != config.imageParam && index >= 0 && index < config.imageParam.size()) {
                    VideoTemplateConfig.ImageBean imageBean = config.imageParam.get(index);
                    if (null != imageBean) {
                        // If the edit screen swapped the image, the old path is unmarked in the
                        // pool and the new one marked.
                        if (!imageBean.fileName.equals(fileName)) {
                            mMediaSelectionCtrl.updateSelection(imageBean.fileName, false);
                            mMediaSelectionCtrl.updateSelection(fileName, true);
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(fileName, options);
                        // Translation and rotation are truncated to int, e.g. a rotation of 45.7
                        // is stored as 45; width and height come from a bounds-only decode of the
                        // new file.
                        imageBean.set(fileName, (int)translate.x, (int)translate.y, options.outWidth, options.outHeight, scale, (int)rotate);
                    }
                }
            }
        }
    }

    /**
     * Shows one item per slot of imageParam and reads the shared config on every bind, so
     * notifyDataSetChanged is enough to reflect any change to the slots.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_2, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final PhotoViewHolder holder, final int position) {
            final VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
            // Without a config the holder is left as it was.
            if (null == config) {
                return;
            }
            // Positions past the list only hide the delete button.
            if (null == config.imageParam || position >= config.imageParam.size()) {
                holder.deleteView.setVisibility(View.GONE);
                return;
            }
            //选框
            holder.selectBox.setVisibility(
                    (position == currentIndex) ? View.VISIBLE : View.GONE
            );
            //序号
            holder.numberView.setText(String.valueOf(position+1));

            final VideoTemplateConfig.ImageBean bean = config.imageParam.get(position);
            // Empty slot: it keeps its frame and 1-based number, but shows no delete button and
            // loads no image.
            if (null == bean) {
                holder.deleteView.setVisibility(View.GONE);
                return;
            }
            holder.deleteView.setVisibility(View.VISIBLE);

            // Thumbnails get 6dp rounded corners and bypass the memory cache.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(6)));
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // Loads only while the soft reference still holds the image view.
            if (null != holder.contentRef && null != holder.contentRef.get()) {
                Glide.with(mHandleRecyclerView).load(bean.fileName).apply(options).into(holder.contentRef.get());
            }
            //点击打开界面
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Only type 1 templates open the single-photo editor; taps are ignored for
                    // other types.
                    if (1 == templateType) {
                        openSinglePhotoEdit(position);
                    }
                }
            });
            //删除操作
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empties the slot, then recomputes currentIndex as the first empty slot,
                    // which may lie before the deleted one: deleting A from [A, B, null] gives
                    // [null, B, null] and currentIndex 0.
                    if (position < config.imageParam.size()) {
                        config.imageParam.set(position, null);
                    }
                    currentIndex = config.imageParam.indexOf(null);
                    mNextBtn.setEnabled(-1 == currentIndex);
                    notifyDataSetChanged();
                    mHandleRecyclerView.scrollToPosition(currentIndex);
                    // Unmarks the removed image's path in the pool.
                    mMediaSelectionCtrl.updateSelection(bean.fileName, false);
                }
            });
        }

        @Override
        public void onViewRecycled(@NonNull PhotoViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the Glide request for a recycled view so its old thumbnail does not appear in
            // another slot.
            if (null != holder.contentRef && null != holder.contentRef.get()) {
                Glide.with(mHandleRecyclerView).clear(holder.contentRef.get());
            }
        }

        @Override
        public int getItemCount() {
            // One item per slot; zero when the config or its list is missing.
            VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
            if (null != config) {
                List<VideoTemplateConfig.ImageBean> imageParam = config.imageParam;
                if (null != imageParam) {
                    return imageParam.size();
                }
            }
            return 0;
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView contentView = null;
            /**
             * Soft reference to the same view as contentView; the adapter loads and clears images
             * through it.
             */
            SoftReference<ImageView> contentRef = null;
            View selectBox = null;
            TextView numberView = null;
            ImageView deleteView = null;
            public PhotoViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.imgv_photo_item2_content);
                selectBox = itemView.findViewById(R.id.view_photo_item2_select_box);
                contentRef = new SoftReference<>(contentView);
                numberView = itemView.findViewById(R.id.txt_photo_item2_number);
                deleteView = itemView.findViewById(R.id.imgv_photo_item2_delete);
            }
        }
    }
}
