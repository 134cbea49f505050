/*
 * Extends the album list by attaching a click listener to each row after the base bind, passing
 * the album at that position to the registered listener.
 */
package com.elrebex.base.adapter;

import androidx.annotation.NonNull;

import com.elrebex.base.albumloader.Album;

/**
 * The album list of the photo pickers, which reports the tapped album to a listener.
 */
public class AlbumListAdapter2 extends AlbumListAdapter {
    private OnAlbumClickListener listener;

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Album album = albums.get(position);
        // The album is captured at bind time and the listener field is read at tap time, so taps
        // do nothing while no listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlbumSelected(album);
            }
        });
    }

    public interface OnAlbumClickListener {
        void onAlbumSelected(Album album);
    }
}
