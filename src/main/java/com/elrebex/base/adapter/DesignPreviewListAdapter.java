/*
 * Supplies the pages of a ViewPager2, one per item of a DesignContent, each sized to fit the page
 * while keeping the item's aspect ratio. On each page the image and the video view get the fitted
 * size, the watermark badge gets a size derived from it, and a remote preview URL is swapped for a
 * thumbnail URL of that size. Design type 1 shows only the image, with a free corner or watermark
 * chosen by previewMode and VIP state, and type 2 shows a cover image that starts a video when
 * tapped. setContent sets the mode and the content together and rebinds every page, and each page
 * renders from a posted task so that its size is known.
 */
package com.elrebex.base.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.glide.BitmapTransform;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.glide.WatermarkTransformation;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.ui.dialog.DesignRemoveWatermarkDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.UrlConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DesignPreviewListAdapter extends RecyclerView.Adapter<DesignPreviewListAdapter.ViewHolder> {
    /**
     * Read in renderItem: mode 0 can show the free corner, and mode 1 can add a watermark and the
     * tappable badge.
     */
    private int previewMode;
    private DesignContent designContent;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against binding before content is set or against a position beyond the current
        // list.
        if (designContent == null || designContent.getItemList() == null || position >= designContent.getItemList().size()) {
            return;
        }

        DesignContentItem item = designContent.getItemList().get(position);
        if (item == null) {
            return;
        }

        holder.bindItem(item);
    }

    @NonNull
    @Override
    public DesignPreviewListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent and then given MATCH_PARENT in both directions, because
        // ViewPager2 requires its pages to fill the pager.
        View view = inflater.inflate(R.layout.item_design_preview_detail, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new DesignPreviewListAdapter.ViewHolder(view);
    }

    public void setContent(int previewMode, DesignContent designContent) {
        this.previewMode = previewMode;
        this.designContent = designContent;
        // Rebinds every page, since the mode and the content can both change the look of each one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (designContent != null && designContent.getItemList() != null) ? designContent.getItemList().size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;

        //视频
        private VideoView videoView;
        private ImageView playButton;
        private ProgressBar loadingProgress;

        private ImageView watermarkView;
        private FrameLayout freeCornerLayout;
        private TextView personOnlyText;

        public ViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);

            //视频
            videoView = itemView.findViewById(R.id.custom_videov_preview);
            playButton = itemView.findViewById(R.id.imgv_start_video);
            loadingProgress = itemView.findViewById(R.id.prg_ready_video);

            watermarkView = itemView.findViewById(R.id.imgv_watermark);
            freeCornerLayout = itemView.findViewById(R.id.flayout_free_corner);
            personOnlyText = itemView.findViewById(R.id.txt_person_use_only);
        }

        private void renderItem(DesignContentItem item) {
            int fullWidth = itemView.getWidth();
            int fullHeight = itemView.getHeight();

            // Fits the item inside the page; a 2000 x 1000 item on a 1080 x 1920 page gives scale
            // min(0.54, 1.92) = 0.54 and a 1080 x 540 image.
            float scale = Math.min(1.0F * fullWidth / item.getWidth(), 1.0F * fullHeight / item.getHeight());
            int width = (int) (item.getWidth() * scale);
            int height = (int) (item.getHeight() * scale);

            ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            previewImage.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams videoLayoutParams = videoView.getLayoutParams();
            videoLayoutParams.width = width;
            videoLayoutParams.height = height;
            videoView.setLayoutParams(videoLayoutParams);

            ViewGroup.LayoutParams watermarkParams = watermarkView.getLayoutParams();
            // The badge width is a share of the fitted width: for 1080 px, the Chinese-locale
            // branch gives 334 x 127 (0.31 and 0.38), the other gives 291 x 125 (0.27 and 0.43).
            if (DeviceUtils.isChineseLocale()) {
                float watermarkWidth = width * 0.31F;
                watermarkParams.width = (int) watermarkWidth;
                watermarkParams.height = (int) (watermarkWidth * 0.38F);
            } else {
                float watermarkWidth = width * 0.27F;
                watermarkParams.width = (int) watermarkWidth;
                watermarkParams.height = (int) (watermarkWidth * 0.43F);
            }
            watermarkView.setLayoutParams(watermarkParams);

            String previewImageURL = item.getImagePreviewURL();
            // Only a remote URL with a non-zero fitted size is rewritten to a thumbnail URL at
            // that size; local paths pass through unchanged.
            if (!TextUtils.isEmpty(previewImageURL) && width > 0 && height > 0) {
                if (previewImageURL.startsWith("http") || previewImageURL.startsWith("https")) {
                    previewImageURL = UrlConfig.getThumbnailUrl(previewImageURL, width, height, 90);
                }
            }

            // The type comes from the whole design, so every page of one design takes the same
            // branch.
            int designType = designContent.getDesignType();
            if (1 == designType) {
                playButton.setVisibility(View.GONE);
                personOnlyText.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                // Clears the tap-to-play listener a recycled holder may still carry from a type 2
                // binding.
                previewImage.setOnClickListener(null);
                // The free corner shows only in mode 0, for content that is not VIP, and only when
                // VIP payment is enabled.
                if (previewMode == 0 && !designContent.isVip() && AppConfigManager.getInstance().isVipPaymentEnabled()) {
                    freeCornerLayout.setVisibility(View.VISIBLE);
                } else {
                    freeCornerLayout.setVisibility(View.GONE);
                }

                // Hidden by default; only the mode 1 branch below can show it again.
                watermarkView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(previewImageURL)) {
                    // Default transformation adds no marker; it is replaced only in the case
                    // below.
                    WatermarkTransformation transformation = new WatermarkTransformation(false, BitmapUtils.WatermarkType.NONE_MARKER);
                    //需要显示水印
                    if (1 == previewMode && !UserCache.getInstance().isVip()) {
                        //开启支付 且 没有购买过的付费模板 设置为大水印
                        if (designContent.isVip() && !designContent.isBuy() && AppConfigManager.getInstance().isVipPaymentEnabled()) {
                            // A big marker is used only for a VIP template not yet bought, in mode
                            // 1, for a user without VIP, while payment is enabled.
                            transformation = new WatermarkTransformation(true, BitmapUtils.WatermarkType.BIG_MARKER);
                        }

                        //付费模板未购买 或者 免费模板未开启去除水印Logo 显示小的水印Logo 点击弹出去水印对话框
                        if ((designContent.isVip() && !designContent.isBuy()) || (!designContent.isVip() && !AppConfigManager.getInstance().isRemoveWatermarkLogoEnabled())) {
                            // The small badge opens the remove-watermark dialog on the top
                            // activity, and only when that activity is a FragmentActivity.
                            watermarkView.setVisibility(View.VISIBLE);
                            watermarkView.setOnClickListener(v -> {
                                Activity topActivity = BaseApplication.getInstance().getTopActivity();
                                if (topActivity != null && topActivity instanceof FragmentActivity) {
                                    DesignRemoveWatermarkDialog.showDialog(((FragmentActivity) topActivity).getSupportFragmentManager());
                                }
                            });
                        }
                    }
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(GlideOptions.getPlaceholder());
                    //本地设计的情况 关闭硬盘缓存
                    if (designContent.isLocal()) {
                        // Disk caching is skipped for local designs; remote designs keep Glide's
                        // default.
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    }
                    //编辑器里面预览设计的情况加入水印
                    requestOptions.transform(transformation, new BitmapTransform());
                    // Both transformations are always applied, the watermark one first; with
                    // NONE_MARKER it is still in the chain.
                    Glide.with(itemView).load(previewImageURL).apply(requestOptions).into(previewImage);
                }
            } else if (2 == designType) {
                // Type 2 starts with the cover image, play button and person-only text visible,
                // while the video view stays hidden until the cover is tapped.
                previewImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                personOnlyText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(previewImageURL)) {
                    Glide.with(itemView).load(previewImageURL).apply(new RequestOptions()).into(previewImage);
                }

                if (!TextUtils.isEmpty(item.getVideoURL())) {
                    // The path is set up front from the image loader's proxy path, but playback
                    // starts only on a tap.
                    String localPath = BaseApplication.getImageLoader().getProxyPath(item.getVideoURL());
                    videoView.setVideoPath(localPath);
                }

                //点击预览图开始播放视频
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playButton.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                    }
                });

                // Once prepared, the spinner is hidden and the cover is made INVISIBLE, so it
                // keeps its place in the layout behind the video.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        loadingProgress.setVisibility(View.GONE);
                        previewImage.setVisibility(View.INVISIBLE);
                    }
                });
                // At the end only the play button returns; the cover stays hidden, so the last
                // video frame remains on screen.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                });

                // Tapping the video toggles between pause and play and keeps the play button in
                // step with that state.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(videoView.isPlaying()){
                            videoView.pause();
                            playButton.setVisibility(View.VISIBLE);
                        }else{
                            videoView.start();
                            playButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }


        public void bindItem(DesignContentItem item) {
            if (item == null) {
                return;
            }

            // Posted so the page has been laid out and getWidth and getHeight are non-zero when
            // renderItem computes its scale.
            itemView.post(() -> {
                renderItem(item);
            });
        }
    }
}
