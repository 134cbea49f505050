/*
 * Fills a grid whose first cell holds a block of sample images and whose other cells are album
 * photos. Position 0 always maps to a SampleViewHolder, which hosts its own four-column
 * PhotoListAdapter built from the sample URLs; positions 1 to n map to photos[0] to photos[n-1].
 * Photo cells are square, sized by customItemSize when it is positive and by itemSize otherwise,
 * and a photo with id -1 shows a camera card. Clicks on either kind of cell reach the single
 * OnPhotoOrSampleClickListener as an AlbumImage.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoAndSampleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view type numbers; getItemViewType returns only these, and onCreateViewHolder
     * switches on them.
     */
    private static int photoViewType = 0;
    private static int sampleViewType = 1;
    private List<AlbumImage> photos;
    private List<String> samples;
    /**
     * Computed once per adapter as a quarter of the screen width minus 8dp; for example, a 1080px
     * screen where 8dp is 24px gives 270 - 24 = 246px.
     */
    private int itemSize = DensityUtil.getScreenWidth(BaseApplication.getInstance()) / 4 - DensityUtil.dp2px(8.0F);
    private int customItemSize = 0;
    private OnPhotoOrSampleClickListener listener;

    public PhotoAndSampleListAdapter() {
    }

    public void setCustomItemSize(int customItemSize) {
        this.customItemSize = customItemSize;
        notifyDataSetChanged();
    }

    /**
     * Copies into a list the adapter owns, so later changes to the caller's list stay hidden until
     * the next call; null input leaves the list empty.
     */
    public void setPhotos(List<AlbumImage> photos) {
        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }

        notifyDataSetChanged();
    }

    public void setSamples(List<String> samples) {
        if (this.samples == null) {
            this.samples = new ArrayList<>();
        }
        this.samples.clear();
        if (samples != null) {
            this.samples.addAll(samples);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The sample cell is counted even when photos is null, so the grid always has at least one
        // item.
        return photos == null ? 1 : photos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every photo is shifted by one, so position 1 shows photos[0].
        if (position == 0) {
            return sampleViewType;
        } else {
            return photoViewType;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            if (photos == null) {
                return;
            }

            // Undoes the one-slot shift of the sample cell; the bounds check skips positions left
            // over from a longer list.
            int index = position - 1;
            if (index < 0 || index >= photos.size()) {
                return;
            }

            AlbumImage image = photos.get(index);
            if (image != null) {
                ((PhotoViewHolder) holder).bind(image);
            }
        } else if (holder instanceof SampleViewHolder) {
            // With no samples set, bindSamples is not called and the nested grid keeps whatever it
            // held.
            if (samples != null) {
                ((SampleViewHolder) holder).bindSamples(samples);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (photoViewType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_5, parent, false);
            holder = new PhotoViewHolder(itemView);
        } else if (sampleViewType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_list, parent, false);
            holder = new SampleViewHolder(itemView);
        }
        return holder;
    }

    public void setOnPhotoOrSampleClickListener(OnPhotoOrSampleClickListener listener) {
        this.listener = listener;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private CardView cameraCard;
        private CardView photoCard;
        private ImageView previewImage;
        private ImageView selectImage;
        private TextView importText;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            cameraCard = itemView.findViewById(R.id.cardv_camera);
            photoCard = itemView.findViewById(R.id.cardv_photo);

            previewImage = itemView.findViewById(R.id.imgv_preview);
            selectImage = itemView.findViewById(R.id.imgv_select);
            importText = itemView.findViewById(R.id.txt_import);

            // These two overlays are hidden once here, and this adapter never shows them again.
            selectImage.setVisibility(View.GONE);
            importText.setVisibility(View.GONE);
        }

        public void bind(final AlbumImage image) {
            if (image == null) {
                return;
            }

            // The size is set on every bind, so a setCustomItemSize call, which refreshes all
            // rows, also resizes recycled cells.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            int width = customItemSize > 0 ? customItemSize : itemSize;
            int height = width;
            params.width = width;
            params.height = height;
            itemView.setLayoutParams(params);

            // An id of -1 marks the camera entry, which shows the camera card and loads no image.
            if (-1 == image.getId()) {
                cameraCard.setVisibility(View.VISIBLE);
                photoCard.setVisibility(View.GONE);
            } else {
                cameraCard.setVisibility(View.GONE);
                photoCard.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(image.getPath())) {
                    RequestOptions options = new RequestOptions();
                    Glide.with(itemView).load(image.getPath()).apply(options.centerCrop()).into(previewImage);
                }
            }

            // 点击选中回调
            itemView.setOnClickListener(new View.OnClickListener() {
                // The listener is set again on every bind, so a click reports the image bound now
                // and not one from an earlier use of this holder.
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoOrSampleClick(image);
                    }
                }
            });
        }
    }

    class SampleViewHolder extends RecyclerView.ViewHolder implements PhotoListAdapter.OnPhotoClickListener {
        private RecyclerView sampleList;
        private PhotoListAdapter photoAdapter;

        public SampleViewHolder(View itemView) {
            super(itemView);
            sampleList = itemView.findViewById(R.id.recyv_photo_list);
            sampleList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
            photoAdapter = new PhotoListAdapter();
            // The nested grid reports its clicks back through onPhotoClick on this holder.
            photoAdapter.setMultipleSelect(false);
            photoAdapter.setOnPhotoClickListener(this);
            sampleList.setAdapter(photoAdapter);

            sampleList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds 4dp on both sides and 8dp below each sample cell, and nothing above.
                    outRect.set(DensityUtil.dp2px(4.0F), DensityUtil.dp2px(0.0F), DensityUtil.dp2px(4.0F), DensityUtil.dp2px(8.0F));
                }
            });
        }

        private void bindSamples(List<String> samples) {
            if (samples == null || samples.isEmpty()) {
                photoAdapter.setPhotos(new ArrayList<AlbumImage>());
                return;
            }

            // Passes the custom size on unchanged, including 0 when none was set.
            photoAdapter.setItemSize(customItemSize);
            List<AlbumImage> albumImageList = new ArrayList<>();
            for (String url : samples) {
                int id = computeSeed(url);
                albumImageList.add(new AlbumImage(id, url));
            }
            photoAdapter.setPhotos(albumImageList);
        }

        // Derives a negative id from the sample url so samples never collide with album ids
        private int computeSeed(String url) {
            // For the URL "ab" the seed is -100 - 97 - 98 = -295.
            int seed = -100;
            if (!TextUtils.isEmpty(url)) {
                for (int i = 0; i < url.length(); i++) {
                    seed -= (int) url.charAt(i);
                }
            }
            return seed;
        }

        @Override
        public void onPhotoClick(AlbumImage image) {
            // Sends sample clicks to the same outer listener that photo cells use.
            if (listener != null) {
                listener.onPhotoOrSampleClick(image);
            }
        }
    }

    public interface OnPhotoOrSampleClickListener {
        void onPhotoOrSampleClick(AlbumImage image);
    }
}
