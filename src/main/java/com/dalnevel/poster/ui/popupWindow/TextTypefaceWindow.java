/*
 * Shows a bottom popup with a vertical list of typefaces loaded page by page from PosterApi, lets
 * the user pick one, and downloads its .ttf file on the first pick. Each TypefaceDetail from a
 * page becomes a TypefaceItem whose state starts as downloaded or not downloaded according to
 * DesignContentManager. The adapter draws each row from that state and from selectedFileName,
 * which the window, the adapter's click handler and the download callbacks all read and write.
 * Reaching the list's end requests the next page, and the loading flag allows one request at a
 * time. A finished pick is reported through OnTypefaceSelectListener, and a failed download
 * restores the previous selection.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.manager.DesignContentManager;
import com.dalnevel.poster.model.TypefaceDetail;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.ui.RingProgressBar;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.FilePathUtil;
import com.dalnevel.poster.util.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

public class TextTypefaceWindow extends PopupWindow {
    /**
     * Filled by ButterKnife.bind in the constructor, which must run before initRecyclerView uses
     * it.
     */
    @BindView(R.id.recyv_typeface_list)
    RecyclerView mTypefaceRecyView = null;

    private Context context = null;
    private OnTypefaceSelectListener typefaceSelectListener = null;
    /**
     * Null until the first successful page arrives; the shown code only appends to it, so a row's
     * index stays the same once loaded.
     */
    private List<TypefaceItem> typefaceList = null;

    /**
     * Next page to request, starting at 1; it rises only after a successful response, so a failed
     * request is retried with the same number.
     */
    private int page = 1;
    /**
     * Set while a page request is in flight; the success path, the failure-response path and
     * onError all clear it.
     */
    private boolean loading = false;
    /**
     * File name of the selected typeface, compared with TypefaceItem.fileName; it can name a
     * typeface that is still downloading or not yet loaded into the list.
     */
    private String selectedFileName = null;

    public TextTypefaceWindow(Context context) {
        super(context);
        this.context = context;
        View contentView = View.inflate(context, R.layout.view_text_typeface, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dp2px(275));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        // List setup comes before the first load so the adapter exists when the response reports
        // inserted rows.
        initRecyclerView();
        loadTypefaces();
    }

    /**
     * Linear search that returns the first index whose fileName equals the argument, or -1 for a
     * missing list, an empty list or no match; TextUtils.equals treats two nulls as equal.
     */
    private int indexOfTypeface(String fileName) {
        if (typefaceList == null || typefaceList.isEmpty()) {
            return -1;
        }

        for (int i=0; i < typefaceList.size(); i++) {
            if (TextUtils.equals(fileName, typefaceList.get(i).fileName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A name such as "songti" is looked up as "songti.ttf" through FilePathUtil.
     */
    private String getTypefaceFilePath(String fileName) {
        return FilePathUtil.getFilePath(fileName + ".ttf");
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        mTypefaceRecyView.setLayoutManager(layoutManager);
        mTypefaceRecyView.setAdapter(new TypefaceAdapter());
        mTypefaceRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the bottom, the scrolled offset plus the visible extent reaches the content
                // range; for example, range 3000, offset 2200 and extent 800 give 3000 <= 3000 and
                // trigger a load. This fires on every scroll event there, so the guard inside
                // loadTypefaces is what prevents duplicate requests.
                int range = recyclerView.computeVerticalScrollRange();
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();

                if (range <= (offset + extent)) {
                    // reach end, load more
                    loadTypefaces();
                }
            }
        });
    }

    /**
     * Requests 50 typefaces for the current page number, and returns at once if a request is
     * already pending.
     */
    private void loadTypefaces() {
        if (loading) {
            return;
        }

        loading = true;

        PosterApi.getApi().getTypefaces(page, 50).
                subscribe(new ResponseSubscriber<BaseListResponse<TypefaceDetail>>() {
                    @Override
                    public void onResponse(BaseListResponse<TypefaceDetail> response) {
                        // A missing response, a failed one or one without a result list leaves
                        // page and the list unchanged; a message is toasted only when a response
                        // exists.
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            if (response != null) {
                                ToastUtils.showToast(response.getMsg());
                            }
                            loading = false;
                            return;
                        }

                        List<TypefaceDetail> detailList = response.getResultList().getList();
                        if (typefaceList == null) {
                            typefaceList = new ArrayList<>();
                        }
                        // Rows are appended after the current ones, so the old size is the first
                        // inserted position: with 50 rows and 50 new ones, rows 50 to 99 are
                        // reported as inserted.
                        int lastIndex = typefaceList.size();
                        for (TypefaceDetail detail : detailList) {
                            TypefaceItem item = new TypefaceItem();
                            item.detail = detail;

                            String fileName = detail.getTypefaceFileName();
                            item.fileName = fileName;

                            item.state = TypefaceItem.STATE_NOT_DOWNLOADED;
                            // Items whose file is already present start as downloaded and can be
                            // selected without a download.
                            if (DesignContentManager.isTypefaceDownloaded(fileName)) {
                                item.state = TypefaceItem.STATE_DOWNLOADED;
                            }

                            typefaceList.add(item);
                        }

                        // Advances only after items were added, so the next scroll-triggered load
                        // asks for the following page.
                        page++;

                        // refresh ui;
                        if (mTypefaceRecyView != null && mTypefaceRecyView.getAdapter() != null) {
                            mTypefaceRecyView.getAdapter().notifyItemRangeInserted(lastIndex, detailList.size());
                        }

                        loading = false;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clearing the flag lets a later scroll to the end retry the same page.
                        loading = false;
                    }
                });
    }

    /**
     * Records the selection and redraws the rows of the old and new typefaces, skipping the old
     * row when it equals the new one so it is not notified twice. If the name is not in the list
     * yet, it is still stored, so its row shows as selected once it is loaded and downloaded.
     */
    public void setSelectedTypeface(String fileName) {
        int lastIndex = indexOfTypeface(selectedFileName);
        selectedFileName = fileName;

        int index = indexOfTypeface(fileName);
        if (lastIndex != -1 && lastIndex != index && mTypefaceRecyView.getAdapter() != null) {
            mTypefaceRecyView.getAdapter().notifyItemChanged(lastIndex);
        }
        if (index != -1 && mTypefaceRecyView.getAdapter() != null) {
            mTypefaceRecyView.getAdapter().notifyItemChanged(index);
        }
    }

    /**
     * The selection was already reported when it was picked, so confirm only closes the window.
     */
    @OnClick(R.id.imgv_confirm)
    public void onConfirmClick() {
        this.dismiss();
    }

    public void setOnTypefaceSelectListener(OnTypefaceSelectListener listener) {
        typefaceSelectListener = listener;
    }

    /**
     * Reads typefaceList and selectedFileName of the enclosing window directly, so changes there
     * show up on the next bind of each row.
     */
    class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.TypefaceViewHolder> {
        @NonNull
        @Override
        public TypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View contentView = inflater.inflate(R.layout.item_edit_text_typeface, parent, false);

            return new TypefaceViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(@NonNull TypefaceViewHolder holder, int position) {
            // Guards against a position outside the current list.
            if (typefaceList == null || position >= typefaceList.size()) {
                return;
            }

            TypefaceItem item = typefaceList.get(position);
            if (item == null || item.detail == null) {
                return;
            }

            // Previews skip the memory cache but may still come from Glide's disk cache.
            RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            Glide.with(mTypefaceRecyView).
                    load(item.detail.imgUrl).
                    apply(options).
                    into(holder.previewView);
            // Rows start dimmed with no overlay; the views are reset first because a recycled
            // holder may still show a previous row's selection, download icon or progress.
            holder.previewView.setAlpha(0.5f);

            holder.selectedView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            if (TypefaceItem.STATE_NOT_DOWNLOADED == item.state) {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.downloadView.setImageResource(R.drawable.ic_not_downloaded);
            }
            else if (TypefaceItem.STATE_DOWNLOADED == item.state) {
                // is downloaded
                if (TextUtils.equals(item.fileName, selectedFileName)) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                    holder.previewView.setAlpha(1.0f);
                }
            }
            else if (TypefaceItem.STATE_DOWNLOADING == item.state) {
                // is downloading
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.progress);
            }

            // The listener is replaced on every bind and reads the holder's layout position at
            // click time, so it acts on whichever item the holder shows then.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TypefaceItem selectedItem = typefaceList.get(holder.getLayoutPosition());
                    if (selectedItem == null || selectedItem.detail == null
                            || TextUtils.isEmpty(selectedItem.fileName)) {
                        return;
                    }

                    // A downloaded typeface is selected at once; this holder is updated directly
                    // and only the previous row is notified.
                    if (TypefaceItem.STATE_DOWNLOADED == selectedItem.state) {
                        // is downloaded
                        if (TextUtils.equals(selectedItem.fileName, selectedFileName)) {
                            // current selected
                            // do nothing, if selecting the current typeface
                            return;
                        }
                        String lastSelected = selectedFileName;
                        selectedFileName = selectedItem.fileName;

                        holder.selectedView.setVisibility(View.VISIBLE);
                        holder.previewView.setAlpha(1.0f);

                        int index = indexOfTypeface(lastSelected);
                        if (index != -1) {
                            // refresh the previously selected typeface
                            notifyItemChanged(index);
                        }

                        if (typefaceSelectListener != null) {
                            typefaceSelectListener.onTypefaceSelected(selectedItem.detail);
                        }
                    }
                    else if (TypefaceItem.STATE_NOT_DOWNLOADED == selectedItem.state) {
                        // not downloaded
                        if (TextUtils.isEmpty(selectedItem.detail.fileUrl) ||
                                TextUtils.isEmpty(selectedItem.fileName)) {
                            return;
                        }

                        // The previous selection travels with the task as tag 0 so the error path
                        // can restore it.
                        String lastSelectedFontName = selectedFileName;
                        selectedFileName = selectedItem.fileName;

                        // Marking the item as downloading right away means further taps match no
                        // branch and start no second download of the same file.
                        selectedItem.state = TypefaceItem.STATE_DOWNLOADING;
                        selectedItem.progress = 0;

                        String fontFilePath = getTypefaceFilePath(selectedItem.fileName);

                        // Tag 1 carries the item itself, so each callback updates the item it was
                        // started for even if the holder has since been rebound.
                        FileDownloader.getImpl().create(selectedItem.detail.fileUrl).
                                setPath(fontFilePath).
                                setTag(0, lastSelectedFontName).
                                setTag(1, selectedItem).
                                setListener(new FileDownloadListener() {
                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        // completed
                                        TypefaceItem taskItem = (TypefaceItem) task.getTag(1);
                                        // Once downloaded, later binds show the item as selectable
                                        // or selected.
                                        taskItem.state = TypefaceItem.STATE_DOWNLOADED;

                                        String lastSelectedFont = (String) task.getTag(0);

                                        // Both the previous row and this row are redrawn through
                                        // the adapter, whatever the holder now shows.
                                        int lastIndex = indexOfTypeface(lastSelectedFont);
                                        if (lastIndex != -1) {
                                            notifyItemChanged(lastIndex);
                                        }

                                        int currentIndex = indexOfTypeface(taskItem.fileName);
                                        if (currentIndex != -1) {
                                            notifyItemChanged(currentIndex);
                                        }

                                        // The font is applied only if the user has not picked
                                        // another typeface while it downloaded; otherwise the file
                                        // is kept but not reported.
                                        if (TextUtils.equals(taskItem.fileName, selectedFileName)) {
                                            // still the selected font
                                            if (currentIndex != -1 && holder.getAdapterPosition() == currentIndex) {
                                                holder.downloadView.setVisibility(View.GONE);
                                                holder.progressBar.setVisibility(View.GONE);

                                                holder.selectedView.setVisibility(View.VISIBLE);
                                                holder.previewView.setAlpha(1.0f);
                                            }

                                            if (typefaceSelectListener != null) {
                                                typefaceSelectListener.onTypefaceSelected(taskItem.detail);
                                            }
                                        }
                                    }

                                    @Override
                                    protected void error(BaseDownloadTask task, Throwable ex) {
                                        // download failed
                                        ToastUtils.showToast(R.string.download_typeface_failed);

                                        // The item goes back to not downloaded so a later tap
                                        // starts a new download.
                                        TypefaceItem taskItem = (TypefaceItem) task.getTag(1);
                                        taskItem.state = TypefaceItem.STATE_NOT_DOWNLOADED;

                                        // The earlier selection is restored only if this item is
                                        // still the selected one, and that earlier row is redrawn.
                                        if (TextUtils.equals(taskItem.fileName, selectedFileName)) {
                                            selectedFileName = (String) task.getTag(0);
                                            int lastIndex = indexOfTypeface(selectedFileName);
                                            if (lastIndex != -1) {
                                                notifyItemChanged(lastIndex);
                                            }
                                        }

                                        int currentIndex = indexOfTypeface(taskItem.fileName);
                                        // Same holder check as on completion, so a recycled holder
                                        // showing another row is left alone.
                                        if (currentIndex != -1 && holder.getAdapterPosition() == currentIndex) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            holder.downloadView.setVisibility(View.VISIBLE);
                                            holder.downloadView.setImageResource(R.drawable.ic_not_downloaded);
                                        }
                                    }

                                    @Override
                                    protected void warn(BaseDownloadTask task) {
                                    }

                                    @Override
                                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    @Override
                                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        // progress
                                        TypefaceItem taskItem = (TypefaceItem) task.getTag(1);

                                        // Percent of bytes received; for example, 30000 of 120000
                                        // bytes gives 0.25 and progress 25.
                                        float p = (float) soFarBytes / totalBytes;
                                        taskItem.progress = (int) (p * 100);

                                        if (holder.getAdapterPosition() == indexOfTypeface(taskItem.fileName)) {
                                            holder.downloadView.setVisibility(View.GONE);
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.progressBar.setProgress(taskItem.progress);
                                        }
                                    }

                                    // Records the starting progress and hides the download icon
                                    // while the task waits; the ring itself is made visible by the
                                    // progress callback.
                                    @Override
                                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        TypefaceItem taskItem = (TypefaceItem) task.getTag(1);

                                        float p = (float) soFarBytes / totalBytes;
                                        taskItem.progress = (int) (p * 100);

                                        if (holder.getAdapterPosition() == indexOfTypeface(taskItem.fileName)) {
                                            holder.downloadView.setVisibility(View.GONE);
                                            holder.progressBar.setProgress(taskItem.progress);
                                        }
                                    }
                                }).start();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first page arrives.
            return typefaceList == null ? 0 : typefaceList.size();
        }

        /**
         * Caches the preview, download icon, selected marker and progress ring views of one row.
         */
        class TypefaceViewHolder extends RecyclerView.ViewHolder {
            ImageView previewView = null;
            ImageView downloadView = null;
            ImageView selectedView = null;
            RingProgressBar progressBar = null;

            public TypefaceViewHolder(View itemView) {
                super(itemView);

                previewView = itemView.findViewById(R.id.ivTypefacePreview);
                downloadView = itemView.findViewById(R.id.ivTypefaceDownload);
                selectedView = itemView.findViewById(R.id.ivTypefaceSelected);
                progressBar = itemView.findViewById(R.id.rpb);
            }
        }
    }

    /**
     * Per-row state shared by the adapter and the download callbacks. state goes from not
     * downloaded to downloading on tap, then to downloaded on completion or back to not downloaded
     * on error, and progress holds the percent while downloading.
     */
    public class TypefaceItem {
        public final static int STATE_NOT_DOWNLOADED = 0;
        public final static int STATE_DOWNLOADING = 1;
        public final static int STATE_DOWNLOADED = 2;

        public String fileName;
        public TypefaceDetail detail;
        public int state;

        public int progress;
    }

    /**
     * Receives the detail of a typeface when it is picked while downloaded, or when its download
     * finishes while it is still selected.
     */
    public interface OnTypefaceSelectListener {
        void onTypefaceSelected(TypefaceDetail detail);
    }
}
