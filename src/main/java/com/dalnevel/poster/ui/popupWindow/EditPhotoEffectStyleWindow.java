/*
 * A bottom popup for picking a photo effect style, editing that style's colors and adjusting its
 * thickness. The constructor builds two horizontal lists and starts paging style entries from
 * PosterApi. Scrolling to the end of the style list fetches further pages, guarded by
 * isLoadingContent and advanced through contentPage. Choosing a style downloads its JSON on a
 * worker thread and parses it into CanvasEffectStyle, then posts back through handler, where
 * styleRequestId discards stale results before the color list and listener are updated. Tapping a
 * color opens ColorSelectorWindow, whose result comes back through onColorsSelected to the
 * listener.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.adapter.PhotoEffectStyleListAdapter;
import com.dalnevel.poster.edit.model.CanvasEffectColor;
import com.dalnevel.poster.edit.model.CanvasEffectStyle;
import com.dalnevel.poster.network.PosterApi;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.FileUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.model.EditStyleContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.google.gson.Gson;
import com.pinma.poster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The window is its own seek bar, style list and color selector listener, so all three report into
 * this window's state.
 */
public class EditPhotoEffectStyleWindow extends PopupWindow implements SeekBar.OnSeekBarChangeListener, PhotoEffectStyleListAdapter.OnPhotoEffectStyleListener, ColorSelectorWindow.OnColorSelectListener {

    @BindView(R.id.recyv_style_content_list)
    RecyclerView mStyleContentListRecyView = null;
    @BindView(R.id.recyv_style_color_list)
    RecyclerView mStyleColorListRecyView = null;
    @BindView(R.id.llayout_style_thickness_content)
    LinearLayout mStyleThicknessContentLayout = null;
    @BindView(R.id.sb_style_thickness)
    SeekBar mStyleThicknessSeekbar = null;

    /**
     * Used to build the color selector and to find the decor view it is shown on;
     * showColorSelector returns early when it is null.
     */
    private Activity activity = null;
    private PhotoEffectStyleListAdapter styleAdapter = null;
    private ColorSelectedListAdapter colorAdapter = null;
    /**
     * Colors of the loaded style, replaced when a style loads or when the selector returns;
     * positions in the color row index into it.
     */
    private List<EditColorInfoModel> colorInfoList = null;
    /**
     * Created on the first color tap and reused after that.
     */
    private ColorSelectorWindow colorSelectorWindow = null;
    private OnEditEffectStyleListener styleListener = null;
    /**
     * Next page to request, starting at 1; it moves forward only when a page returns entries.
     */
    private int contentPage = 1;
    /**
     * Stops a second request from starting while one is in flight; it is cleared on response,
     * completion or error.
     */
    private boolean isLoadingContent = false;
    /**
     * Incremented on every style selection; a download result is applied only if the id it
     * captured still matches.
     */
    private int styleRequestId = 0;
    /**
     * Created on the constructing thread, so results from the worker thread can be posted back to
     * it.
     */
    private Handler handler = null;
    private Context context;

    public EditPhotoEffectStyleWindow(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;

        View contentView = View.inflate(context, R.layout.view_edit_photo_effect_style, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dp2px(150.0F));

        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));

        setAnimationStyle(R.style.BottomDialogStyle);

        handler = new Handler();
        // Progress runs from 0 to 200 with 100 as the default, which onProgressChanged maps to a
        // thickness factor of 1.0.
        mStyleThicknessSeekbar.setMax(200);
        mStyleThicknessSeekbar.setProgress(100);
        mStyleThicknessSeekbar.setOnSeekBarChangeListener(this);

        // The thickness controls stay hidden until a style has actually loaded.
        mStyleThicknessContentLayout.setVisibility(View.GONE);

        mStyleContentListRecyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        styleAdapter = new PhotoEffectStyleListAdapter();
        styleAdapter.setOnPhotoEffectStyleListener(this);
        mStyleContentListRecyView.setAdapter(styleAdapter);
        mStyleContentListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 5 dp on each side puts 10 dp between neighbouring items.
                outRect.set(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
            }
        });
        mStyleContentListRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the horizontal list is scrolled to its end
                if (recyclerView.computeHorizontalScrollExtent() + recyclerView.computeHorizontalScrollOffset() >= recyclerView.computeHorizontalScrollRange()) {
                    loadStyleContent();
                }
            }
        });

        // Horizontal scrolling is switched off for the color row; taps on it are handled by
        // ColorItemTouchListener.
        mStyleColorListRecyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        colorAdapter = new ColorSelectedListAdapter();
        colorAdapter.setPreviewMode(true);
        mStyleColorListRecyView.setAdapter(colorAdapter);
        mStyleColorListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
            }
        });

        mStyleColorListRecyView.addOnItemTouchListener(new ColorItemTouchListener());

        // The first page is requested straight away, so the list fills as soon as the popup is
        // built.
        loadStyleContent();
    }

    /**
     * Requests page contentPage with 30 entries per page, and returns at once if a request is
     * already running.
     */
    private void loadStyleContent() {
        if(isLoadingContent) return;
        isLoadingContent = true;
        PosterApi.getInstance().getEditStyleList(contentPage, 30).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleContent> response) {
                // Cleared before any early return below, so a failed or empty response does not
                // block later loads.
                isLoadingContent = false;
                if(null == response || !response.isSucceed() || null == response.getResultList()) return;
                List<EditStyleContent> list = response.getResultList().getList();
                if(null == list) return;
                BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                // Taken before the placeholder is inserted, so a page 1 with no server entries
                // still counts as empty and leaves contentPage unchanged.
                boolean hasData = !list.isEmpty();
                if(null != styleAdapter) {
                    // Page 1 replaces the adapter contents and later pages append; a response
                    // without pageInfo is appended as a later page.
                    if(null != pageInfo && 1 == pageInfo.getPageNum()) {
                        // First page starts with a "no style" entry
                        EditStyleContent emptyStyleContent = new EditStyleContent();
                        // styleId -1 marks the placeholder, which onStyleSelected treats as
                        // clearing the style.
                        emptyStyleContent.styleId = -1;
                        list.add(0, emptyStyleContent);
                        styleAdapter.setStyleList(list);
                    } else {
                        styleAdapter.addStyleList(list);
                    }
                }
                if(hasData) {
                    if(null != pageInfo) {
                        // For example, page 2 with 30 entries sets contentPage to 3. An empty page
                        // leaves it alone, so the same page is asked for again on the next scroll
                        // to the end.
                        contentPage = pageInfo.getPageNum() + 1;
                    } else {
                        contentPage ++;
                    }
                }
            }

            @Override
            public void onCompleted() {
                isLoadingContent = false;
                super.onCompleted();
            }

            @Override
            public void onError(Throwable tr) {
                isLoadingContent = false;
                super.onError(tr);
            }
        });
    }

    /**
     * Shows the selector over the activity's decor view with the tapped color preselected. The
     * interaction lock is taken only when the selector is actually shown, and the dismiss listener
     * releases it.
     */
    private void showColorSelector(int selectedIndex) {
        if(null == activity) return;
        if(null == colorSelectorWindow) {
            colorSelectorWindow = new ColorSelectorWindow(activity, activity);
        }
        // Set again on every call because the selector instance is reused.
        colorSelectorWindow.setOnColorSelectListener(this);
        colorSelectorWindow.setColors(colorInfoList, selectedIndex);
        if(null != activity.getWindow() && null != activity.getWindow().getDecorView()) {
            colorSelectorWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            if(null != styleListener) {
                styleListener.setInteractionLocked(true);
            }
        }
        // Registered on every call; it releases the lock taken when the selector was shown.
        colorSelectorWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(null != styleListener) {
                    styleListener.setInteractionLocked(false);
                }
            }
        });
    }

    @OnClick(R.id.imgv_close)
    public void onCloseClick() {
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(null != styleListener) {
            // Progress 0 is raised to 1 so the factor never reaches zero: 0 gives 0.01, 100 gives
            // 1.0 and 200 gives 2.0.
            styleListener.onThicknessChanged((progress <= 0 ? 1 : progress) / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStyleSelected(EditStyleContent editStyleContent) {
        if(null == editStyleContent) return;
        // A new id is taken here, even for the "no style" case, so any download still running for
        // an earlier selection drops its result.
        final int requestId = ++styleRequestId;
        // For the placeholder, or an entry without a JSON URL, the colors are cleared, the
        // listener is told null and the thickness controls are hidden, all on the calling thread.
        if(-1 == editStyleContent.styleId || TextUtils.isEmpty(editStyleContent.jsonUrl)) {
            if(null != colorAdapter) {
                colorAdapter.clearColors();
            }
            if(null != styleListener) {
                styleListener.onStyleChanged(null);
            }
            mStyleThicknessContentLayout.setVisibility(View.GONE);
            return;
        }
        // Downloading and reading the file happen off the UI thread, because Glide's
        // downloadOnly(...).get() blocks until the file is on disk.
        new Thread() {
            @Override
            public void run() {
                String json = "";
                try {
                    File file = Glide.with(context).load(editStyleContent.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    json = FileUtils.readFileText(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed download or read leaves json empty and ends the thread with no UI
                // change and no callback.
                if(TextUtils.isEmpty(json)) return;
                CanvasEffectStyle effectStyle = null;
                try {
                    effectStyle = new Gson().fromJson(json, CanvasEffectStyle.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(null == effectStyle) return;

                // Converted on the worker thread, so the UI thread only has to swap in the result.
                List<EditColorInfoModel> loadedColors = EditColorInfoModel.convert(effectStyle.getEffectStyleColors());

                CanvasEffectStyle loadedStyle = effectStyle;
                handler.post(() -> {
                    // Select A (id 1) and then B (id 2): if A finishes last it sees 1 != 2 and
                    // does nothing.
                    if(requestId != styleRequestId) return;
                    colorInfoList = loadedColors;
                    if(null != colorAdapter && null != colorInfoList) {
                        colorAdapter.setColorList(colorInfoList);
                    }
                    if(null != styleListener) {
                        styleListener.onStyleChanged(loadedStyle);
                    }
                    // The thickness controls appear only after a style has actually loaded.
                    mStyleThicknessContentLayout.setVisibility(View.VISIBLE);
                });
            }
        }.start();
    }

    @Override
    public void onColorsSelected(List<EditColorInfoModel> list) {
        // A null result from the selector is ignored and the previous colors stay in place.
        if(null == list) return;
        colorInfoList = list;
        if(null != colorAdapter) {
            colorAdapter.setColorList(colorInfoList);
        }
        if(null != styleListener) {
            // Hands the listener its own copy, as the CanvasEffectColor it reads, rather than the
            // list this window keeps.
            List<CanvasEffectColor> effectColors = new ArrayList<>();
            for (EditColorInfoModel color : list) {
                effectColors.add(new CanvasEffectColor(color.layerIndex, color.type, color.index, color.color));
            }
            styleListener.onColorListChanged(effectColors);
        }
    }

    /**
     * Returns null until the first color tap creates the selector.
     */
    public ColorSelectorWindow getColorSelectorWindow() {
        return colorSelectorWindow;
    }

    /**
     * Returns the UI to how it first looked: list at the start, no style selected, no colors,
     * thickness hidden. Loaded pages and contentPage are kept. setProgress(100) fires
     * onProgressChanged if the value changed, so the listener then receives 1.0.
     */
    public void resetState() {
        if(null != mStyleContentListRecyView) {
            mStyleContentListRecyView.scrollToPosition(0);
        }
        if(null != styleAdapter) {
            styleAdapter.setSelectedPosition(-1);
        }
        if(null != colorAdapter) {
            colorAdapter.clearColors();
        }
        if(null != mStyleThicknessContentLayout) {
            mStyleThicknessContentLayout.setVisibility(View.GONE);
        }
        if(null != mStyleThicknessSeekbar) {
            mStyleThicknessSeekbar.setProgress(100);
        }
    }

    public void setOnEditEffectStyleListener(OnEditEffectStyleListener l) {
        styleListener = l;
    }


    /**
     * Turns a tap on the color row into the index of the tapped color.
     */
    class ColorItemTouchListener extends OnRecyclerViewItemClickListener {

        public ColorItemTouchListener() {
            super(mStyleColorListRecyView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            // A tap past the loaded colors, or before any style has loaded, opens nothing.
            if(null == colorInfoList || position >= colorInfoList.size()) return;
            showColorSelector(position);
        }
    }

    /**
     * Callback to the editing screen for the style, the colors and the thickness, plus a lock that
     * is held while the color selector is shown.
     */
    public interface OnEditEffectStyleListener {
        void onStyleChanged(CanvasEffectStyle effectStyle);
        void onColorListChanged(List<CanvasEffectColor> colorList);
        void onThicknessChanged(float thickness);

        void setInteractionLocked(boolean isLocked);
    }
}
