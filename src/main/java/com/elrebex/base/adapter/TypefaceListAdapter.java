/*
 * Lists fonts with preview images and tracks two names: selectedFileName, the font the user last
 * picked and the one highlighted, and appliedFileName, the last font reported to the listener. A
 * tap on a downloaded font updates both names and reports the font at once. A tap on a font that
 * is not downloaded marks it selected and starts a download; progress is kept per file name in
 * progressMap and redrawn through notifyItemChanged. When the download ends, the entry state
 * becomes 2 or 0. On success the font is reported only if it is still the selection; on failure
 * the selection falls back to the applied font and a toast is shown.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.TypefaceEntry;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Font previews. Entry state 0 is not downloaded, 1 downloading and 2 downloaded. Tapping a font
 * that is not on disk downloads it first; only fonts on disk are reported to the listener.
 */
public class TypefaceListAdapter extends RecyclerView.Adapter<TypefaceListAdapter.TypefaceViewHolder> {
    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 2;

    private final List<TypefaceEntry> entries = new ArrayList<>();
    /**
     * Download percent from 0 to 100, keyed by entry fileName; an entry exists only while that
     * font is downloading.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();
    private String selectedFileName;
    private String appliedFileName;
    private OnTypefaceSelectedListener listener;

    public void setTypefaceEntries(List<TypefaceEntry> list) {
        entries.clear();
        if (list != null) {
            entries.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addTypefaceEntries(List<TypefaceEntry> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = entries.size();
        entries.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Sets both names at once; the host uses it to apply a font, and the tap handler uses it for
     * fonts already on disk.
     */
    public void setSelectedFileName(String fileName) {
        selectedFileName = fileName;
        appliedFileName = fileName;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when no entry has this file name.
     */
    public int indexOfFileName(String fileName) {
        // Linear scan that returns the first match; TextUtils.equals lets a null fileName match a
        // null argument.
        for (int i = 0; i < entries.size(); i++) {
            if (TextUtils.equals(entries.get(i).fileName, fileName)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnTypefaceSelectedListener(OnTypefaceSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeface_list, parent, false);
        return new TypefaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TypefaceViewHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    private void download(final TypefaceEntry entry) {
        // An entry without detail, URL or file name cannot be fetched. Its state stays 0, and if
        // it was the selection the highlight returns to the applied font.
        if (entry.detail == null || TextUtils.isEmpty(entry.detail.fileUrl) || TextUtils.isEmpty(entry.fileName)) {
            if (TextUtils.equals(entry.fileName, selectedFileName)) {
                selectedFileName = appliedFileName;
            }
            return;
        }
        // The saved file gets a ".ttf" suffix: "Roboto" becomes "Roboto.ttf" and "Roboto.ttf" is
        // kept. The progress map and index lookups still use the unsuffixed entry.fileName.
        String fileName = entry.fileName.endsWith(".ttf") ? entry.fileName : entry.fileName + ".ttf";
        entry.state = STATE_DOWNLOADING;
        progressMap.put(entry.fileName, 0);
        // Redraws the cell so it shows the progress bar at 0 before any progress arrives.
        notifyItemChanged(indexOfFileName(entry.fileName));
        DownloadHelper.downloadFile(entry.detail.fileUrl, StorageUtils.getResourceDir(fileName), new DownloadHelper.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                // Converts the fraction to a truncated percent: 0.456 becomes 45.
                progressMap.put(entry.fileName, (int) (progress * 100));
                // The index is looked up again on each callback because the list may have been
                // replaced or appended since the download started; if the entry is gone, nothing
                // is redrawn.
                int index = indexOfFileName(entry.fileName);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }

            @Override
            public void onComplete(boolean result) {
                // Removed so a later bind does not show stale progress.
                progressMap.remove(entry.fileName);
                entry.state = result ? STATE_DOWNLOADED : STATE_NOT_DOWNLOADED;
                int index = indexOfFileName(entry.fileName);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
                if (!result) {
                    // The selection reverts only if the failed font is still the selected one; a
                    // font picked in the meantime keeps the highlight.
                    if (TextUtils.equals(entry.fileName, selectedFileName)) {
                        selectedFileName = appliedFileName;
                        notifyDataSetChanged();
                    }
                    ToastHelper.showToastResId(R.string.download_typeface_failed);
                    return;
                }
                // A font picked while this one downloaded keeps the selection.
                if (TextUtils.equals(entry.fileName, selectedFileName)) {
                    // appliedFileName is updated before notifying, so a later failed download
                    // falls back to this font.
                    appliedFileName = entry.fileName;
                    if (listener != null) {
                        listener.onTypefaceSelected(entry);
                    }
                }
            }
        });
    }

    class TypefaceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView previewImage;
        private final ImageView selectedImage;
        private final ImageView downloadImage;
        private final ProgressBar progressBar;

        TypefaceViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_typeface_preview);
            selectedImage = itemView.findViewById(R.id.imgv_typeface_selected);
            downloadImage = itemView.findViewById(R.id.imgv_typeface_download);
            progressBar = itemView.findViewById(R.id.progress_typeface);
        }

        void bind(final TypefaceEntry entry) {
            if (entry.detail != null) {
                // The preview skips the memory cache and is kept only in Glide's disk cache.
                Glide.with(itemView).load(entry.detail.imgUrl).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(previewImage);
            }
            boolean selected = TextUtils.equals(entry.fileName, selectedFileName);
            // Full opacity and the check mark appear only for a selected font that is on disk; a
            // selected font that is still downloading stays dimmed.
            previewImage.setAlpha(STATE_DOWNLOADED == entry.state && selected ? 1.0f : 0.5f);
            selectedImage.setVisibility(STATE_DOWNLOADED == entry.state && selected ? View.VISIBLE : View.GONE);
            downloadImage.setVisibility(STATE_NOT_DOWNLOADED == entry.state ? View.VISIBLE : View.GONE);
            if (STATE_DOWNLOADING == entry.state) {
                progressBar.setVisibility(View.VISIBLE);
                Integer progress = progressMap.get(entry.fileName);
                // With no stored progress yet, the bar shows 0.
                progressBar.setProgress(progress == null ? 0 : progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> {
                // Taps on a font being downloaded are ignored.
                if (TextUtils.isEmpty(entry.fileName)) {
                    return;
                }
                // Tapping the font that is already selected does nothing, so the listener is not
                // told twice.
                if (STATE_DOWNLOADED == entry.state) {
                    if (TextUtils.equals(entry.fileName, selectedFileName)) {
                        return;
                    }
                    setSelectedFileName(entry.fileName);
                    if (listener != null) {
                        listener.onTypefaceSelected(entry);
                    }
                } else if (STATE_NOT_DOWNLOADED == entry.state) {
                    // The selection is set before download so that the failure paths can revert
                    // it; the full refresh afterwards un-highlights the previously selected cell.
                    // A font in state 1 matches neither branch.
                    selectedFileName = entry.fileName;
                    download(entry);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnTypefaceSelectedListener {
        void onTypefaceSelected(TypefaceEntry entry);
    }
}
