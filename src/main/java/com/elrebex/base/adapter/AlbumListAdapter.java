/*
 * Shows albums as rows of cover, name and photo count, copying the caller's list on each setAlbums
 * and redrawing every row. Glide loads each cover into its holder. A row without a cover path has
 * any pending load cleared.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.albumloader.Album;
import com.elrebex.base.glide.GlideOptions;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Local albums, each a cover with the album name and its photo count. Taps are read by the host
 * through an item touch listener.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {
    /**
     * Protected so AlbumListAdapter2 can read the album at a bound position.
     */
    protected final List<Album> albums = new ArrayList<>();

    public void setAlbums(List<Album> list) {
        albums.clear();
        if (list != null) {
            albums.addAll(list);
        }
        // A null list leaves the adapter empty.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView nameText;
        private final TextView countText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.imgv_album_cover);
            nameText = itemView.findViewById(R.id.txt_album_name);
            countText = itemView.findViewById(R.id.txt_album_count);
        }

        void bind(Album album) {
            nameText.setText(album.getName());
            // A null image list counts as 0 photos.
            countText.setText(String.valueOf(album.getImageList() == null ? 0 : album.getImageList().size()));
            // TextUtils.isEmpty sends both a null and an empty path to the else branch.
            if (!TextUtils.isEmpty(album.getCoverPath())) {
                Glide.with(itemView).load(album.getCoverPath()).placeholder(GlideOptions.getPlaceholder()).centerCrop().into(coverImage);
            } else {
                Glide.with(itemView).clear(coverImage);
                coverImage.setImageDrawable(null);
            }
        }
    }
}
