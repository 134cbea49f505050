/*
 * Shows a 150dp bottom panel where the user picks a line effect style, edits its colours and
 * scales its thickness, and reports each change through EditEffectStyleListener. Styles arrive
 * from ApiManager 30 per page into a horizontal list, and the next page is requested when that
 * list is scrolled to its right end. Picking a style downloads its JSON with Glide on a worker
 * thread and parses it with Gson. The result is posted back through handler, where only the newest
 * selection is applied. The style's colours fill colorInfoList and the colour row, and tapping a
 * colour opens a shared ColorSelectorPopup whose edits come back through onColorsChanged.
 */
package com.elrebex.base.ui.popupWindow;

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

import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.adapter.PhotoEffectStyleListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoEffectStylePopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener, PhotoEffectStyleListAdapter.OnPhotoEffectStyleListener,
        ColorSelectorPopup.OnColorSelectListener
{
    private Context context;
    private Activity activity = null;

    private RecyclerView styleList;
    private PhotoEffectStyleListAdapter styleAdapter;
    private RecyclerView colorList;
    private ColorSelectedListAdapter colorAdapter;

    private LinearLayout thicknessLayout;
    private SeekBar thicknessSeekBar;

    /**
     * Colours of the applied style, null until a style has been applied. applyStyle and
     * onColorsChanged replace it, colour taps read it, and it is handed to ColorSelectorPopup.
     */
    private List<EditColorInfoModel> colorInfoList = null;

    private ColorSelectorPopup colorPopup = null;
    private EditEffectStyleListener editListener = null;

    /**
     * Page number for the next listStyleTemplates call. It starts at 1 and moves on only when a
     * page brings items.
     */
    private int nextPage = 1;

    /**
     * True while a page request is pending.
     */
    private boolean loadingStyles = false;

    /**
     * Counts style selections; only the download of the latest one is applied.
     */
    private int styleRequestId = 0;

    /**
     * Created in the constructor, so posted work runs on the Looper of the thread that built the
     * popup. The download thread posts applyStyle here.
     */
    private Handler handler = null;


    public PhotoEffectStylePopup(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;

        View rootView = View.inflate(context, R.layout.view_edit_photo_effect_style, null);
        setContentView(rootView);

        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtil.dp2px(150f));

        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));

        setAnimationStyle(R.style.BottomDialogStyle);

        styleList = rootView.findViewById(R.id.recyv_style_content_list);
        colorList = rootView.findViewById(R.id.recyv_style_color_list);
        thicknessLayout = rootView.findViewById(R.id.llayout_style_thickness_content);
        thicknessSeekBar = rootView.findViewById(R.id.sb_style_thickness);

        View closeBtn = rootView.findViewById(R.id.imgv_close);
        closeBtn.setOnClickListener(v -> onCloseClicked(v));

        handler = new Handler();

        // Progress 0..200 with 100 in the middle maps to a scale of 0.01..2.0 in
        // onProgressChanged. The listener is attached after progress is set to 100, so
        // construction reports nothing.
        thicknessSeekBar.setMax(200);
        thicknessSeekBar.setProgress(100);
        thicknessSeekBar.setOnSeekBarChangeListener(this);
        thicknessLayout.setVisibility(View.GONE);

        //横向布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        styleList.setLayoutManager(layoutManager);
        styleAdapter = new PhotoEffectStyleListAdapter();
        styleAdapter.setOnPhotoEffectStyleListener(this);
        styleList.setAdapter(styleAdapter);
        styleList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A 5dp gap on each side, so neighbouring style items sit 10dp apart.
                outRect.set(DensityUtil.dp2px(5f), 0, DensityUtil.dp2px(5f), 0);
            }
        });
        styleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //如果到底部就自动加载更多
                if ((recyclerView.computeHorizontalScrollExtent() + recyclerView.computeHorizontalScrollOffset()) >= recyclerView.computeHorizontalScrollRange()) {
                    // Extent plus offset reaching the range means the right end is visible. This
                    // can fire on every scroll event there, and loadingStyles keeps it to one
                    // request at a time.
                    loadStyles();
                }
            }
        });

        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Disable scrolling constantly.
                return false;
            }
        };

        // 颜色列表
        colorList.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorSelectedListAdapter();
        colorAdapter.setEditMode(true);
        colorList.setAdapter(colorAdapter);
        colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtil.dp2px(5f), 0, DensityUtil.dp2px(5f), 0);
            }
        });
        // Taps on the colour row open the colour panel at the tapped index.
        colorList.addOnItemTouchListener(new ColorItemClickListener());

        // Requests page 1 straight away; its response puts the "no style" entry at the head of the
        // list.
        loadStyles();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 is raised to 1 so the scale never reaches zero: 0 gives 0.01, 100 gives 1.0
        // and 200 gives 2.0.
        int progressThickness = progress <= 0 ? 1 : progress;

        if (editListener != null) {
            editListener.onThicknessChanged(progressThickness / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    class ColorItemClickListener extends OnRecyclerViewItemClickListener {

        public ColorItemClickListener() {
            super(colorList);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (colorInfoList != null) {
                // Only positions below the size of colorInfoList open the panel. Nothing opens
                // while colorInfoList is null, that is, before any style's colours are applied.
                if (position < colorInfoList.size()) {
                    showColorPanel(position);
                }
            }
        }
    }

    /**
     * 加载风格列表
     */
    private void loadStyles() {
        // Drops calls while a page request is pending; onCompleted or onError clears the flag.
        if (loadingStyles) {
            return;
        }
        loadingStyles = true;
        ApiManager.getInstance().listStyleTemplates(nextPage, 30).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleContent> response) {
                if (response != null && response.isSucceed()) {
                    if (response.getResultList() != null) {
                        // This local list shadows the styleList RecyclerView field. On page 1 the
                        // placeholder is inserted into the response's own list before that list
                        // goes to the adapter.
                        List<EditStyleContent> styleList = response.getResultList().getList();
                        if (styleList != null) {
                            BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                            boolean hasData = !styleList.isEmpty();
                            if (styleAdapter != null) {
                                //清除数据，第一个为不选择的
                                if (pageInfo != null && 1 == pageInfo.getPageNum()) {
                                    EditStyleContent nullStyle = new EditStyleContent();
                                    // styleId -1 is what onStyleSelected checks to treat an entry
                                    // as "no style".
                                    nullStyle.styleId = -1L;
                                    styleList.add(0, nullStyle);
                                    styleAdapter.setStyles(styleList);
                                } else {
                                    // Later pages, and any response without page info, are
                                    // appended after the current items.
                                    styleAdapter.appendStyles(styleList);
                                }
                            }

                            // An empty page leaves nextPage unchanged, so reaching the end again
                            // asks for the same page. If pageInfo reports page 2, nextPage becomes
                            // 3.
                            if (hasData) {
                                if (pageInfo != null) {
                                    nextPage = pageInfo.getPageNum() + 1;
                                } else {
                                    nextPage++;
                                }
                            }
                        }
                    }


                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                loadingStyles = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingStyles = false;
            }
        });
    }

    /**
     * 显示颜色编辑面板
     */
    private void showColorPanel(int position) {
        if (activity == null) {
            return;
        }

        if (colorPopup == null) {
            // Created once and reused for later taps; the select listener is set again on every
            // call.
            colorPopup = new ColorSelectorPopup(activity, activity);
        }
        colorPopup.setOnColorSelectListener(this);

        // Hands over the shared colour list and the tapped index.
        colorPopup.setColors(colorInfoList, position);

        // The panel opens only when the activity window has a decor view, and only then is
        // onColorPanelToggled(true) reported.
        if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            colorPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            if (editListener != null) {
                editListener.onColorPanelToggled(true);
            }
        }
        // Registered after the panel is shown; each dismissal reports onColorPanelToggled(false).
        colorPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (editListener != null) {
                    editListener.onColorPanelToggled(false);
                }
            }
        });
    }

    @Override
    public void onStyleSelected(EditStyleContent styleContent) {
        if (styleContent == null) {
            return;
        }

        // Incremented for every non-null selection, including "no style", so a download still in
        // flight for an earlier pick is dropped when it lands.
        final int requestId = ++styleRequestId;

        // 不选择风格
        if (-1L == styleContent.styleId || TextUtils.isEmpty(styleContent.jsonUrl)) {
            // A missing jsonUrl is handled like the -1 placeholder: colours cleared, the listener
            // told null, and the thickness row hidden.
            if (colorAdapter != null) {
                colorAdapter.clearColors();
            }

            if (editListener != null) {
                editListener.onStyleApplied(null);
            }

            thicknessLayout.setVisibility(View.GONE);
            return;
        }

        // 异步操作
        new Thread() {
            @Override
            public void run() {
                String json = "";
                try {
                    // downloadOnly(...).get() blocks until the file is available, which is why
                    // this runs on its own thread. Any failure leaves json empty and the run ends
                    // with the previous style still shown.
                    File file = Glide.with(context).load(styleContent.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    json = FileUtils.readFileToString(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    json = "";
                }
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                CanvasEffectStyle effectStyle = null;
                try {
                    // A parse failure or a null result also ends the run with nothing applied.
                    effectStyle = new Gson().fromJson(json, CanvasEffectStyle.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (effectStyle == null) {
                    return;
                }

                // 转化为颜色的集合
                List<EditColorInfoModel> colors = EditColorInfoModel.convert(effectStyle.getEffectStyleColors());

                // The colors are built on this worker thread; applyStyle stores them in
                // colorInfoList on the handler's thread.
                CanvasEffectStyle finalEffectStyle = effectStyle;
                // The final copy lets the lambda capture the parsed style; applyStyle then runs on
                // the handler's thread.
                handler.post(() -> applyStyle(finalEffectStyle, colors, requestId));
            }

            private void applyStyle(CanvasEffectStyle effectStyle, List<EditColorInfoModel> colors, int requestId) {
                // Example: picking A and then B gives ids 1 and 2. If A's download finishes last,
                // 1 != 2 and its result is discarded.
                if (requestId != styleRequestId) {
                    return;
                }
                colorInfoList = colors;
                // If convert returns null, the adapter keeps showing the previous colours, while
                // colorInfoList becomes null and colour taps do nothing.
                if (colorAdapter != null && colorInfoList != null) {
                    colorAdapter.setData(colorInfoList);
                }

                if (editListener != null) {
                    editListener.onStyleApplied(effectStyle);
                }

                // The thickness row appears only once a real style has been applied.
                thicknessLayout.setVisibility(View.VISIBLE);
            }

        }.start();
    }


    /**
     * The received list becomes colorInfoList. The listener gets the same colours as a separate
     * list of CanvasEffectColor, the type it reads.
     */
    @Override
    public void onColorsChanged(List<EditColorInfoModel> colors) {
        if (colors == null) {
            return;
        }

        colorInfoList = colors;
        if (colorAdapter != null) {
            colorAdapter.setData(colors);
        }

        if (editListener != null) {
            List<CanvasEffectColor> convertColors = new ArrayList<>();
            for (EditColorInfoModel color : colors) {
                // Each field is copied one to one into the listener's type. The adapter and
                // colorInfoList keep the received list itself.
                convertColors.add(new CanvasEffectColor(color.layerIndex, color.type, color.index, color.color));
            }
            editListener.onColorsSelected(convertColors);
        }
    }

    public ColorSelectorPopup getColorPopup() {
        return colorPopup;
    }

    public void setOnEditEffectStyleListener(EditEffectStyleListener listener) {
        this.editListener = listener;
    }

    /**
     * Returns the panel to its opening look: list at the start, no style selected, no colours,
     * thickness row hidden and the bar back at 100. If the bar held another value, setProgress
     * runs onProgressChanged and the listener receives a scale of 1.0. nextPage, colorInfoList and
     * styleRequestId are left as they are.
     */
    public void resetState() {
        if (styleList != null) {
            styleList.scrollToPosition(0);
        }

        if (styleAdapter != null) {
            styleAdapter.setSelectedPosition(-1);
        }

        if (colorAdapter != null) {
            colorAdapter.clearColors();
        }

        if (thicknessLayout != null) {
            thicknessLayout.setVisibility(View.GONE);
        }

        if (thicknessSeekBar != null) {
            thicknessSeekBar.setProgress(100);
        }
    }

    /**
     * Callbacks to the editing screen. Each one is invoked only after a listener has been set.
     */
    public interface EditEffectStyleListener {
        // 选中的风格，null 表示不选择
        void onStyleApplied(CanvasEffectStyle effectWrapStyle);

        // 线条颜色编辑界面的开关
        void onColorPanelToggled(boolean show);

        // 线条的粗细
        void onThicknessChanged(float scale);

        // 线条颜色
        void onColorsSelected(List<CanvasEffectColor> colorInfoList);
    }
}
