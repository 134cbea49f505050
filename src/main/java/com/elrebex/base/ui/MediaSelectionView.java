/*
 * Shows the device's albums as a picker: a header opens a dropdown dialog with one row per album,
 * and a three-column grid shows the images of the album whose id is held in currentAlbumId. Both
 * adapters read the shared albums list. The grid looks its album up by id on every count and bind,
 * so storing a new id and calling notifyDataSetChanged is enough to switch albums. Albums arrive
 * through onAlbumsLoaded, which selects the "ALL" album. Tapping an image only reports it to the
 * listener; the marks on images change only through updateSelection, which redraws the affected
 * cell.
 */
package com.elrebex.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.albumloader.AlbumLoader;
import com.elrebex.base.albumloader.AlbumImage;
import com.elrebex.base.albumloader.Album;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own AlbumLoader callback, so loading starts as soon as the view is constructed and
 * needs no outside wiring for data.
 */
public class MediaSelectionView extends FrameLayout implements AlbumLoader.AlbumLoadCallback
{
    /**
     * Header title showing the current album's name, set in setCurrentAlbumID.
     */
    private TextView categoryNameText = null;
    /**
     * Arrow in the header, turned to 180 degrees while the album dialog is open and back to 0 when
     * it closes.
     */
    private ImageView expandArrow = null;
    private RecyclerView mediaList = null;

    // 专辑列表
    private List<Album> albums = null;
    // 当前被选中的媒体路径
    private List<String> selectedPaths = null;

    /**
     * Both rotations are built on first use in the dialog listeners and then reused; fillAfter
     * keeps the arrow at its end angle after each run.
     */
    private RotateAnimation expandAnimation = null;
    private RotateAnimation collapseAnimation = null;

    /**
     * Id of the album the grid shows; null until albums load, after which onAlbumsLoaded sets it
     * to "ALL".
     */
    private String currentAlbumId;

    /**
     * Created on the first header click and kept for reuse, so its show and dismiss listeners are
     * attached only once.
     */
    private AlbumListDialog albumDialog = null;

    /**
     * May stay null, in which case image taps are ignored.
     */
    private OnMediaSelectedListener listener = null;

    public MediaSelectionView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Inflates view_media_selection with this view as its parent. The context must be a
     * FragmentActivity because it is cast for AlbumLoader; any other context throws
     * ClassCastException here.
     */
    public MediaSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_media_selection, this);

        categoryNameText = findViewById(R.id.txt_media_selection_album_category_name);
        expandArrow = findViewById(R.id.imgv_media_selection_album_category_expand);
        mediaList = findViewById(R.id.recyv_media_selection_media_list);
        // Clicks anywhere on the header row, not only on the arrow, open the album dialog.
        findViewById(R.id.clayout_media_selection_album_category).setOnClickListener(v -> onCategoryClick(v));

        // Starts empty; entries are added and removed only by updateSelection.
        selectedPaths = new ArrayList<>();

        setupMediaList();

        AlbumLoader.loadAlbums((FragmentActivity) context, null, this);
    }

    /**
     * Lays the grid out in three vertical staggered columns. Each cell gets 4dp on every side, so
     * two neighbouring cells sit 8dp apart and the outer edges keep 4dp.
     */
    private void setupMediaList()
    {
        mediaList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mediaList.setAdapter(new PhotoAdapter());
        mediaList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(DensityUtil.dp2px(4), DensityUtil.dp2px(4), DensityUtil.dp2px(4), DensityUtil.dp2px(4));
            }
        });
    }

    private void onCategoryClick(View view)
    {
        toggleAlbumDialog(true);
    }

    /**
     * Shows the dialog when open is true and it is not already showing, and dismisses it when open
     * is false; a true request while it is showing does nothing. The first call builds the dialog
     * and the listeners that turn the arrow, so every dismissal, including ones not made here,
     * also rotates the arrow back.
     */
    private void toggleAlbumDialog(boolean open)
    {
        if(albumDialog == null)
        {
            albumDialog = new AlbumListDialog(getContext());

            albumDialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    if(expandAnimation == null)
                    {
                        expandAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        expandAnimation.setDuration(200);
                        expandAnimation.setFillAfter(true);
                    }

                    expandArrow.startAnimation(expandAnimation);
                }
            });

            albumDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if(collapseAnimation == null)
                    {
                        collapseAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        collapseAnimation.setDuration(200);
                        collapseAnimation.setFillAfter(true);
                    }

                    expandArrow.startAnimation(collapseAnimation);
                }
            });
        }

        if(open && !albumDialog.isShowing())
        {
            albumDialog.show();
        }
        else if(!open)
        {
            albumDialog.dismiss();
        }
    }

    /**
     * Linear scan returning the first album with an equal id, or null when albums have not loaded
     * or none match; it runs on every grid count and bind.
     */
    private Album findAlbumById(String id)
    {
        if(albums == null)
        {
            return null;
        }

        Album foundAlbum = null;
        for(Album album : albums)
        {
            if(TextUtils.equals(album.getId(), id))
            {
                foundAlbum = album;
                break;
            }
        }

        return foundAlbum;
    }

    /**
     * Returns early when the id is unchanged, so picking the current album again causes no rebind.
     * The id is stored before the lookup, so an id with no matching album is still kept, but the
     * title is not changed and no refresh is requested.
     */
    private void setCurrentAlbumID(String albumId)
    {
        if(TextUtils.equals(currentAlbumId, albumId))
        {
            return;
        }

        currentAlbumId = albumId;

        Album album = findAlbumById(currentAlbumId);
        if(album == null)
        {
            return;
        }

        categoryNameText.setText(album.getName());

        // The grid adapter resolves currentAlbumId on demand, so a full refresh is enough to show
        // the new album's images.
        if(mediaList.getAdapter() != null)
        {
            mediaList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAlbumsLoaded(List<Album> albums)
    {
        // A null result is ignored, which keeps any albums from an earlier load.
        if(albums == null)
        {
            return;
        }

        this.albums = albums;

        // 加载完专辑后默认显示所有图片
        setCurrentAlbumID("ALL");
    }

    /**
     * Marks or unmarks one path, then redraws only its cell. Unmarking removes the first equal
     * entry; marking appends without a check, so a path marked twice is stored twice and needs two
     * unmarks before its import button hides. Null or empty paths are ignored.
     */
    public void updateSelection(String path, boolean isSelected)
    {
        if(TextUtils.isEmpty(path))
        {
            return;
        }

        if(!isSelected)
        {
            for(int i = 0; i < selectedPaths.size(); i++)
            {
                if(selectedPaths.get(i).equals(path))
                {
                    selectedPaths.remove(i);
                    break;
                }
            }
        }
        else
        {
            selectedPaths.add(path);
        }

        // Only the current album's images are in the grid, so the path is searched there; when it
        // is not in that album no cell is refreshed and the change shows on a later bind.
        Album album = findAlbumById(currentAlbumId);
        if(album == null)
        {
            return;
        }

        if(album.getImageList() == null)
        {
            return;
        }

        // List index equals grid position, since PhotoAdapter binds position i to image i; a path
        // found at index 5 refreshes cell 5 only.
        for(int i = 0; i < album.getImageList().size(); i++)
        {
            if(TextUtils.equals(album.getImageList().get(i).getPath(), path))
            {
                if(mediaList.getAdapter() == null)
                {
                    break;
                }

                mediaList.getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Dropdown listing the albums in a vertical list; choosing one switches the grid and closes
     * the dialog.
     */
    class AlbumListDialog extends Dialog
    {
        private RecyclerView recyclerView = null;

        public AlbumListDialog(Context context)
        {
            this(context, R.style.dialog_transparent_fullscreen);
        }

        public AlbumListDialog(Context context, int themeResId)
        {
            super(context, themeResId);

            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_media_album_list, null);
            setContentView(contentView);

            recyclerView = contentView.findViewById(R.id.recyv_media_album_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new AlbumAdapter());
        }

        /**
         * Places the dialog on each show: pinned to the top, moved down 43dp, full width and as
         * tall as its content, with the albumlist_dialog_anim window animations.
         */
        @Override
        public void show()
        {
            super.show();

            Window window = this.getWindow();
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.albumlist_dialog_anim);

            WindowManager.LayoutParams params = window.getAttributes();
            params.y = DensityUtil.dp2px(43);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public void setListener(OnMediaSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the tapped image. Tapping does not change selectedPaths; only updateSelection does,
     * so a receiver that wants the mark shown calls it.
     */
    public interface OnMediaSelectedListener
    {
        void onMediaSelected(AlbumImage image);
    }

    /**
     * Binds one row per entry of the outer albums list, the same list findAlbumById scans.
     */
    class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>
    {
        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position)
        {
            // Guards against a bind before albums load or at a position past the end of the list.
            if(albums == null)
            {
                return;
            }

            if(position >= albums.size())
            {
                return;
            }

            Album album = albums.get(position);
            if(album == null)
            {
                return;
            }

            // Row title is the album name followed by its image count, so an album named Camera
            // with 12 images shows "Camera (12)".
            String albumName = album.getName();
            albumName += " (";
            albumName += String.valueOf(album.getImageList().size());
            albumName += ")";

            holder.titleView.setText(albumName);

            // Covers get 6dp rounded corners, skip Glide's memory cache and use its automatic disk
            // caching; no request is made when the album has no cover path.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(6)));
            requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if(holder.coverView != null && !TextUtils.isEmpty(album.getCoverPath()))
            {
                Glide.with(mediaList).load(album.getCoverPath()).apply(requestOptions).into(holder.coverView);
            }

            // Choosing an album stores its id and closes the dialog; the dismiss listener then
            // turns the arrow back.
            holder.itemView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(album != null)
                    {
                        setCurrentAlbumID(album.getId());
                        toggleAlbumDialog(false);
                    }
                }
            });
        }

        @NonNull
        @Override
        public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            return new AlbumViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            if(albums == null)
            {
                return 0;
            }
            else
            {
                return albums.size();
            }
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder
        {
            ImageView coverView = null;
            TextView titleView = null;

            public AlbumViewHolder(View itemView)
            {
                super(itemView);

                coverView = itemView.findViewById(R.id.imgv_album_item_cover);
                titleView = itemView.findViewById(R.id.txt_album_item_title);
            }
        }
    }

    /**
     * Holds no data of its own: the album named by currentAlbumId is resolved again on every count
     * and bind.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>
    {
        @Override
        public void onBindViewHolder(@NonNull PhotoAdapter.PhotoViewHolder holder, int position)
        {
            // Position indexes the current album's image list; with no album or no image list the
            // cell is left unbound.
            Album selectedAlbum = findAlbumById(currentAlbumId);

            AlbumImage image = null;
            if(selectedAlbum != null && selectedAlbum.getImageList() != null)
            {
                image = selectedAlbum.getImageList().get(position);
            }

            if(image == null)
            {
                return;
            }

            // Every cell is forced to a 113dp square with ConstraintLayout parameters, whatever
            // size the item layout declares.
            int itemSize = DensityUtil.dp2px(113);
            holder.itemView.setLayoutParams(new ConstraintLayout.LayoutParams(itemSize, itemSize));

            // The import button is visible only when the image's path is in selectedPaths.
            if(selectedPaths != null && selectedPaths.contains(image.getPath()))
            {
                holder.importButton.setVisibility(VISIBLE);
            }
            else
            {
                holder.importButton.setVisibility(GONE);
            }

            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(6)));
            requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // The image is loaded through the holder's soft reference, and only while it still
            // holds the view.
            if(holder.imageRef != null && holder.imageRef.get() != null)
            {
                Glide.with(mediaList).load(image.getPath()).apply(requestOptions).into(holder.imageRef.get());
            }

            // A copy is needed because image is reassigned above and so cannot be captured by the
            // inner class.
            AlbumImage finalImage = image;
            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(listener != null)
                    {
                        listener.onMediaSelected(finalImage);
                    }
                }
            });
        }

        @NonNull
        @Override
        public PhotoAdapter.PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            return new PhotoViewHolder(itemView);
        }

        /**
         * Clears the Glide request of a recycled cell so a slow load does not land in a view now
         * showing another image.
         */
        @Override
        public void onViewRecycled(@NonNull PhotoViewHolder holder)
        {
            super.onViewRecycled(holder);

            if(holder.imageRef != null && holder.imageRef.get() != null)
            {
                Glide.with(mediaList).clear(holder.imageRef.get());
            }
        }

        /**
         * Count follows the current album; it is zero until albums load or when the id matches no
         * album.
         */
        @Override
        public int getItemCount()
        {
            Album selectedAlbum = findAlbumById(currentAlbumId);
            if(selectedAlbum != null && selectedAlbum.getImageList() != null)
            {
                return selectedAlbum.getImageList().size();
            }
            else
            {
                return 0;
            }
        }

        /**
         * Keeps the image view both directly and through a SoftReference; loading and clearing go
         * through the reference, while the click listener is set on the direct field.
         */
        class PhotoViewHolder extends RecyclerView.ViewHolder
        {
            ImageView imageView = null;
            SoftReference<ImageView> imageRef = null;
            Button importButton = null;

            public PhotoViewHolder(View itemView)
            {
                super(itemView);

                imageView = itemView.findViewById(R.id.imgv_photo_item);
                imageRef = new SoftReference<>(imageView);
                importButton = itemView.findViewById(R.id.btn_photo_item_import_state);
            }
        }
    }
}
