/*
 * Supplies ViewPager2 pages, each holding a VideoView for one file path. Binding only sets the
 * path. Playback starts when the page is attached to the window, pauses when it is detached, and
 * the player is released when the holder is recycled, so only attached pages play. Looping is
 * turned on in a prepared listener that is registered once per holder.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of extracted videos. A page plays its video in a loop while attached to the window and
 * stops when detached.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    private final List<String> videoPaths = new ArrayList<>();

    /**
     * A null list empties the pager.
     */
    public void setVideoPaths(List<String> paths) {
        videoPaths.clear();
        if (paths != null) {
            videoPaths.addAll(paths);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        // ViewPager2 pages must fill the pager.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bind(videoPaths.get(position));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // VideoView defers the start until the video is prepared if it is not ready yet.
        holder.videoView.start();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Pausing keeps the playback position, so a page that is attached again continues from
        // where it stopped.
        holder.videoView.pause();
    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Releases the media player; the next bind's setVideoPath prepares a new one.
        holder.videoView.stopPlayback();
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        final VideoView videoView;

        VideoViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video_view);
            // The listener stays registered on the view, so each video later prepared by this
            // holder also loops.
            videoView.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
        }

        void bind(String path) {
            videoView.setVideoPath(path);
        }
    }
}
