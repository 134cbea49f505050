/*
 * Shows progress while a short video is generated, with a paged staggered grid of recommended
 * templates below it. onCreate starts the first template load, schedules a poll every 3 seconds
 * and submits a generate task under a fresh UUID. VideoTemplateManager answers through callbacks
 * that drive the progress bar: upload progress fills the first tenth, each readiness update adds
 * 5, and the finished callback hides the bar and, on success, broadcasts the works id. That
 * broadcast comes back through onRouteResult, which opens the personal space and closes this
 * screen.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.TemplateModel;
import com.pinma.poster.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * VideoMakingActivity
 * 短视频制作中界面，提交制作任务并轮询制作进度，同时展示推荐模板
 */
public class VideoMakingActivity extends BaseFragmentActivity implements VideoTemplateManager.GenerateCallback, VideoTemplateManager.TemplateLoadCallback {
    // 进度条
    @BindView(R.id.prg_make_video_progress)
    ProgressBar mMakeProgressBar = null;
    // 制作状态文字
    @BindView(R.id.txt_make_video_text)
    TextView mMakeTxtView = null;
    // 推荐模板列表
    @BindView(R.id.recyv_make_video_recommend_list)
    RecyclerView mRecommendRecyView = null;

    // 任务标识
    private String taskId;
    // 模板列表
    private List<TemplateModel.ListBean> templateList = null;
    // 页码
    private int pageIndex = 1;
    // 是否正在加载更多数据
    private boolean loadingMore = false;
    // 计时器
    private Timer timer = null;
    // 进度回调返回的第一个参数，查询进度时回传
    private long startTime = 0;
    // 进度回调返回的第三个参数，查询进度时回传
    private long endTime = 0;

    /**
     * 追加模板文件到推荐列表中
     *
     * @param list 追加的模板
     */
    private void appendTemplates(List<TemplateModel.ListBean> list) {
        // The list is created lazily; the adapter that reads it is created only below, after the
        // list exists.
        if (null == templateList) {
            templateList = new ArrayList<>();
        }
        int startIndex = this.templateList.size();
        this.templateList.addAll(list);
        RecyclerView.Adapter adapter = mRecommendRecyView.getAdapter();
        // The first batch installs the adapter, which reads templateList directly; later batches
        // only report the inserted range, so 12 items shown plus 12 new ones gives
        // notifyItemRangeInserted(12, 12).
        if (null == adapter) {
            adapter = new TemplateAdapter();
            mRecommendRecyView.setAdapter(adapter);
        } else {
            adapter.notifyItemRangeInserted(startIndex, list.size());
        }
    }

    /**
     * 初始化推荐模板列表
     */
    private void initRecyclerView() {
        // Three vertical columns of fixed-size cells.
        int spanCount = 3;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);
        mRecommendRecyView.setLayoutManager(layoutManager);
        mRecommendRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts 5 dp on every side of each cell, so neighbouring covers end up 10 dp apart.
                outRect.set(DensityUtil.dp2px(5), DensityUtil.dp2px(5), DensityUtil.dp2px(5), DensityUtil.dp2px(5));
            }
        });
        mRecommendRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 查看是否已经到底了, 如果是则加载更多数据
                int verticalRange = recyclerView.computeVerticalScrollRange();
                // The bottom is reached when extent plus offset is at least the range. loadingMore
                // blocks repeat requests while scrolling, and both onTemplateLoaded and
                // onLoadFailed reset it.
                if ((recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= verticalRange) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // Requests whatever pageIndex holds; it moves forward only when a
                        // non-empty page arrives, so an empty or failed page is requested again on
                        // the next scroll to the bottom.
                        VideoTemplateManager.getInstance().loadTemplates(pageIndex, VideoMakingActivity.this);
                    }
                }
            }
        });
    }

    /**
     * 查询任务进度
     */
    private void pollProgress() {
        // Polling is a no-op until onGenerateReady has stored a nonzero endTime and taskId is set, so
        // the timer's early ticks do nothing.
        if (!TextUtils.isEmpty(taskId) && 0 != endTime) {
            // On every tick the task id and both stored times are passed along as they are.
            VideoTemplateManager.getInstance().checkGenerateStatus(taskId, startTime, endTime, this);
        }
    }

    @Override
    public void onGenerateFinished(long startTime, String taskId, int responseCode, String errorMsg, VideoTemplateContent content) {
        // 停止计时器
        if (null != timer) {
            // Cancelling stops further polls; the later cancel in onDestroy then has no further
            // effect.
            timer.cancel();
        }

        // 更新界面状态
        mMakeProgressBar.setVisibility(View.GONE);
        // On success this posts event 3 with the works id, and onRouteResult reacts to that same
        // code.
        if (0 == responseCode) {
            mMakeTxtView.setText(R.string.make_succeed);
            // 发送作品制作成功事件
            Intent data = new Intent();
            data.putExtra("EXTRA_WORKS_ID", content.videoId);
            EventBroadcaster.getInstance().sendEvent(data, 3);
        } else {
            mMakeTxtView.setText(R.string.make_failed);
        }
    }

    @Override
    public void onRouteResult(int requestCode, Intent data) {
        super.onRouteResult(requestCode, data);

        if (3 == requestCode) {
            // 已经制作成功，打开个人空间
            long worksId = data.getLongExtra("EXTRA_WORKS_ID", 0);
            // Opens the personal space on tab 0 with the works id, which falls back to 0 if the
            // extra is missing.
            PersonalSpaceActivity.launchWithTab(this, 0, worksId);
            if (!this.isFinishing()) {
                // 退出制作中界面
                finish();
            }
        }
    }

    @Override
    public void onGenerateReady(long taskNo, String taskId, long startTime, long endTime) {
        this.startTime = taskNo;
        this.endTime = startTime;

        // Adds 5 while the bar is below 90, so starting from 10 after the upload it climbs 15, 20,
        // … up to 90 and then stays there.
        int progress = mMakeProgressBar.getProgress();
        if (progress < 90) {
            progress += 5;
        }
        mMakeProgressBar.setProgress(progress);
        // The remaining time comes from the endTime argument measured against the wall clock,
        // clamped at zero so a late callback never shows a negative duration.
        long remain = endTime - System.currentTimeMillis();
        if (remain < 0) {
            remain = 0;
        }
        mMakeTxtView.setText(String.format(getString(R.string.video_making_format), ColorUtils.formatDuration(remain)));
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.imgv_close)
    public void onCloseClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KeyboardUtils.hideSoftInput(this);
        setContentView(R.layout.activity_video_making);
        ButterKnife.bind(this);

        initRecyclerView();

        // 加载推荐模板列表
        pageIndex = 1;
        VideoTemplateManager.getInstance().loadTemplates(pageIndex, this);

        //开始轮询进度
        timer = new Timer();
        // TimerTask runs on a background thread, so runOnUiThread moves each tick to the main
        // thread, where pollProgress reads fields; the first tick runs immediately and then every
        // 3000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollProgress();
                    }
                });
            }
        }, 0, 3000);

        // Each opening of the screen makes a new random id, so every visit submits its own task.
        taskId = UUID.randomUUID().toString();
        // 提交制作任务
        VideoTemplateManager.getInstance().generateVideo(taskId, VideoMakingActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping the timer here keeps ticks from reaching pollProgress after the activity is
        // destroyed.
        if (null != timer) {
            timer.cancel();
        }
    }

    @Override
    public void onGenerateProgress(long taskNo, String uploadFilePath, int progressRation) {
        // 更新上传进度
        mMakeProgressBar.setVisibility(View.VISIBLE);
        // Scales the upload percentage to a tenth of the bar: 50 becomes 5 and 100 becomes 10.
        mMakeProgressBar.setProgress((int) (progressRation * 10.0f / 100.0f));
        mMakeTxtView.setText(getString(R.string.photo_uploading));
    }

    @Override
    public void onTemplateLoaded(TemplateModel templateModel) {
        // Reset before the null check so that a null response does not block further paging.
        loadingMore = false;
        if (null == templateModel) {
            return;
        }

        // 追加新加载的模板并翻页
        List<TemplateModel.ListBean> templates = templateModel.getList();
        // An empty page leaves pageIndex unchanged and adds nothing.
        if (!templates.isEmpty()) {
            appendTemplates(templates);
            ++pageIndex;
        }
    }

    @Override
    public void onLoadFailed(String errorMsg) {
        loadingMore = false;
        // A failure shows a generic error toast and leaves pageIndex as it is.
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * TemplateAdapter
     * 模板瀑布流适配器
     */
    class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.CoverViewHolder> {

        /**
         * Binding and recycling go through coverRef and skip the Glide call when the reference has
         * been cleared.
         */
        class CoverViewHolder extends RecyclerView.ViewHolder {
            // 封面
            ImageView coverImage = null;
            // 封面软引用
            SoftReference<ImageView> coverRef = null;

            public CoverViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.imgv_material_item);
                coverRef = new SoftReference<>(coverImage);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {
            TemplateModel.ListBean template = templateList.get(position);

            // Every cell gets the same 114 by 206 dp size whatever the image, so the staggered
            // grid lays out cells of equal height.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(114), DensityUtil.dp2px(206));
            holder.itemView.setLayoutParams(layoutParams);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(4)));
            // Covers bypass Glide's memory cache and depend on the disk cache with the automatic
            // strategy.
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if (null != holder.coverRef && null != holder.coverRef.get()) {
                Glide.with(mRecommendRecyView).load(template.getImgUrl()).apply(options).into(holder.coverRef.get());
            }

            // 点击
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @NonNull
        @Override
        public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_cover, parent, false);
            return new CoverViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull CoverViewHolder holder) {
            super.onViewRecycled(holder);
            if (null != holder.coverRef && null != holder.coverRef.get()) {
                // Clearing the request when a cell is recycled stops a pending load from landing
                // in a view that now shows another position.
                Glide.with(mRecommendRecyView).clear(holder.coverRef.get());
            }
        }

        @Override
        public int getItemCount() {
            // Only called once appendTemplates has set the adapter, by which time templateList
            // exists.
            return templateList.size();
        }

    }
}
