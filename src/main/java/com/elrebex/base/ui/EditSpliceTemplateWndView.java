/*
 * Bottom panel for the editor that lets the user pick a splice template, either from a
 * tag-filtered grid list or from a recommended poster list, and report the choice through
 * SpliceTemplateWndViewListener. setSpliceImageCount starts the work: it loads the tag list, whose
 * callback picks the all-tag and loads the first grid page, and it loads the first poster page;
 * both lists then page forward when scrolled to the bottom. setSpliceType switches which list is
 * shown and fires visibility callbacks, while onTouch and animateWndViewHeight resize the panel by
 * dragging between a normal height, an expanded height and a collapse to the closed state. The
 * panel height is always the content layout height plus 110dp, and this offset is shared by
 * setWndViewHeight, getWndViewHeight and animateWndViewHeight.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.EditCommonTemplateListAdapter;
import com.elrebex.base.adapter.EditGridSpliceTagListAdapter;
import com.elrebex.base.adapter.EditGridSpliceTemplateListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.EditGridSpliceTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ToastHelper;

import java.util.List;

/**
 * 编辑页面拼图模版View
 *
 */

public class EditSpliceTemplateWndView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, EditGridSpliceTagListAdapter.OnTagClickListener {
    /**
     * Panel modes passed to setSpliceType; TYPE_NONE hides the title bar and template content, the
     * other two show the matching list.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_GRID = 1;
    public static int TYPE_POSTER = 2;

    /**
     * Template ids of the grid frame entry; a tap on the frame entry in grid mode cycles -1 to -2
     * to -3 to -4 and back to -1, and these ids are never treated as selectable templates.
     */
    public static int SPECIAL_TEMPLATE_ID_1 = -1;
    public static int SPECIAL_TEMPLATE_ID_2 = -2;
    public static int SPECIAL_TEMPLATE_ID_3 = -3;
    public static int SPECIAL_TEMPLATE_ID_4 = -4;

    /**
     * Starts at -1, which matches no mode, so the first setSpliceType call is never skipped by its
     * same-type check.
     */
    private int currentSpliceType = -1;
    /**
     * Frame id put into the first grid entry when page 1 is loaded, and reported through
     * onGridFrameChanged when it cycles.
     */
    private int currentGridFrame = SPECIAL_TEMPLATE_ID_2;
    /**
     * True while either list is shown; flipped only in setSpliceType, so the listener hears each
     * change exactly once.
     */
    private boolean gridContentVisible;

    // 选择的模版
    private DesignTemplateContent currentTemplate;

    private ConstraintLayout titleBar;
    private FrameLayout templateContentLayout;
    private RecyclerView tagRecycler;
    private ImageView removeWatermarkImage;
    private RecyclerView gridRecycler;
    private RecyclerView posterRecycler;

    private TextView gridTab;
    private TextView posterTab;

    private EditGridSpliceTagListAdapter tagAdapter;
    private EditGridSpliceTemplateListAdapter gridAdapter;
    private EditCommonTemplateListAdapter posterAdapter;

    private SpliceTemplateWndViewListener listener = null;
    private int spliceImageCount;
    private EditGridSpliceTag currentTag;
    /**
     * Next page to request for each list; reset to 1 whenever the list must be rebuilt, and
     * advanced from the server page number after each response.
     */
    private int gridPage = 1;
    /**
     * Guards that stop a second request while one is in flight, since scroll callbacks fire many
     * times near the bottom.
     */
    private boolean gridLoading = false;
    private int posterPage = 1;
    private boolean posterLoading = false;
    /**
     * Raw Y of the finger at ACTION_DOWN, used as the baseline for the drag offset.
     */
    private float touchStartY = 0f;
    /**
     * Set once a move has actually resized the panel, so ACTION_UP only snaps after a real drag.
     */
    private boolean touchDragged = false;
    /**
     * Whether the panel rests at getExpandHeight rather than getNormalHeight; the drag offset is
     * added to this resting height.
     */
    private boolean expanded = false;
    /**
     * True while a height animation runs; onTouch ignores all events meanwhile.
     */
    private boolean animating = false;

    public EditSpliceTemplateWndView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditSpliceTemplateWndView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_edit_splice_template, this);

        titleBar = findViewById(R.id.clayout_titlebar);
        templateContentLayout = findViewById(R.id.flayout_template_content);
        tagRecycler = findViewById(R.id.recyv_grid_splice_template_tag);
        removeWatermarkImage = findViewById(R.id.imgv_remove_watermark);
        gridRecycler = findViewById(R.id.recyv_grid_splice_template_content);
        posterRecycler = findViewById(R.id.recyv_poster_splice_template_content);
        gridTab = findViewById(R.id.txt_grid_splice_tab);
        posterTab = findViewById(R.id.txt_poster_splice_tab);

        removeWatermarkImage.setOnClickListener(this);
        gridTab.setOnClickListener(this);
        posterTab.setOnClickListener(this);
        findViewById(R.id.imgv_close).setOnClickListener(this);
        findViewById(R.id.llayout_function_tab).setOnClickListener(this);

        // 标签
        tagRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        tagAdapter = new EditGridSpliceTagListAdapter();
        tagAdapter.setOnTagClickListener(this);
        tagRecycler.setAdapter(tagAdapter);

        // 九宫格模版
        gridRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        gridRecycler.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DensityUtil.dp2px(8), DensityUtil.dp2px(8)));
        gridAdapter = new EditGridSpliceTemplateListAdapter();
        // Four columns share the screen width minus 50dp of padding and gaps; for example a 1080px
        // screen at density 3 gives (1080 - 150) / 4 = 232px per item.
        gridAdapter.setItemWidth((DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(50)) / 4);
        gridRecycler.setAdapter(gridAdapter);
        // Item taps go to TemplateItemClickListener, and raw touches go to onTouch so dragging
        // inside the list can resize the panel.
        gridRecycler.addOnItemTouchListener(new TemplateItemClickListener(gridRecycler));
        gridRecycler.setOnTouchListener(this);
        gridRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recyclerview最后一条可见条目判断
               int lastVisibleItem = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset();
                if(lastVisibleItem >= recyclerView.computeVerticalScrollRange()) {

                    loadGridTemplates();
                }
            }
        });

        // 海报模版
        posterRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        posterRecycler.addItemDecoration(new RecyclerViewItemDecoration(0, 0, 0, DensityUtil.dp2px(8)));
        posterAdapter = new EditCommonTemplateListAdapter();
        // Three staggered columns share the screen width minus 32dp; on a 1080px screen at density
        // 3 that is (1080 - 96) / 3 = 328px.
        posterAdapter.setItemWidth((DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(32)) / 3);
        posterRecycler.setAdapter(posterAdapter);
        posterRecycler.addOnItemTouchListener(new TemplateItemClickListener(posterRecycler));
        posterRecycler.setOnTouchListener(this);
        posterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same bottom-of-list check as the grid list, loading the next poster page.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    loadPosterTemplates();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button and the function tab both return to TYPE_NONE, but only the function
        // tab also hides the whole view.
        if (R.id.imgv_remove_watermark == id) {
            LoginNavigator.openVipPage(getContext(), "vippage_edit_bottom_bar");
        } else if (R.id.imgv_close == id) {
            setSpliceType(TYPE_NONE);
        } else if (R.id.txt_grid_splice_tab == id) {
            setSpliceType(TYPE_GRID);
        } else if (R.id.txt_poster_splice_tab == id) {
            setSpliceType(TYPE_POSTER);
        } else if (R.id.llayout_function_tab == id) {
            setSpliceType(TYPE_NONE);
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches during a height animation are passed on untouched so the animation and a drag
        // never fight over the height.
        if (animating) {
            return false;
        }

        int action = motionEvent.getAction();
        float touchMoveY = motionEvent.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = touchMoveY;
                break;
            case MotionEvent.ACTION_UP:
                // Release below 200dp (160 + 40) closes the panel: the animation target of 60dp is
                // raised to 110dp in animateWndViewHeight, and because the target was lower, the
                // end callback switches to TYPE_NONE.
                if (getWndViewHeight() < DensityUtil.dp2px(160 + 40)) {
                    animateWndViewHeight(DensityUtil.dp2px(60));
                    expanded = false;
                    break;
                }
                // Snap rule: a drag longer than 100dp in the opening direction flips the state,
                // anything shorter returns to the current resting height. For example, collapsed
                // with start Y 900px and release Y 600px at density 1 gives dy = 300 > 100, so the
                // panel expands.
                if (touchDragged) {
                    float dy = touchStartY - touchMoveY;
                    if (expanded) {
                        if (dy < 0 && Math.abs(dy) > DensityUtil.dp2px(100)) {
                            animateWndViewHeight(getNormalHeight());
                            expanded = false;
                        } else {
                            animateWndViewHeight(getExpandHeight());
                        }
                    } else {
                        if (dy > 0 && Math.abs(dy) > DensityUtil.dp2px(100)) {
                            animateWndViewHeight(getExpandHeight());
                            expanded = true;
                        } else {
                            animateWndViewHeight(getNormalHeight());
                        }
                    }
                    touchDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Baseline fallback for a move that arrives with touchStartY at -1, so the first
                // move sets the baseline instead of jumping.
                if (touchStartY == -1) {
                    touchStartY = touchMoveY;
                    return true;
                }

                // Finger moving up lowers rawY, so touchStartY - touchMoveY is positive and adds
                // to the resting height; for example, 305dp at rest dragged up 50dp gives 355dp.
                int curGridHeight = (int) ((expanded ? getExpandHeight() : getNormalHeight()) + (touchStartY - touchMoveY));
                // 不超过展开高度
                if (curGridHeight < getExpandHeight()) {
                    setWndViewHeight(curGridHeight);
                    touchDragged = true;
                }

                // Move events are consumed only once the drag resizes the panel. Once onTouch
                // returns true, the list's own onTouchEvent does not receive them.
                return touchDragged;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onTagSelected(EditGridSpliceTag tag) {
        // Only a different tag resets paging and reloads; tapping the selected tag again does
        // nothing.
        if (currentTag == null || currentTag.spliceTemplateTagId != tag.spliceTemplateTagId) {
            currentTag = tag;
            if (tagAdapter != null) {
                tagAdapter.setSelectedTagId(tag.spliceTemplateTagId);
            }
            gridPage = 1;
            // If a grid request is still running this call is dropped, and the running request's
            // completion reloads for the new tag.
            loadGridTemplates();
        }
    }

    public void setOnSpliceTemplateWndViewListener(SpliceTemplateWndViewListener listener) {
        this.listener = listener;
    }

    public void setSpliceImageCount(int spliceImageCount) {
        // A zero or negative count is ignored, and loadGridTemplates and loadPosterTemplates also
        // refuse to run until a positive count is stored.
        if (spliceImageCount <= 0) {
            return;
        }

        this.spliceImageCount = spliceImageCount;
        // With a single image only posters apply, so the poster list is shown and the grid tab is
        // disabled.
        if (1 == spliceImageCount) {
            // 单图
            setSpliceType(TYPE_POSTER);
            gridTab.setEnabled(false);
        }

        // 加载模版列表
        gridPage = 1;
        // Grid templates are not loaded here directly: they need currentTag, which the tag
        // response sets before it calls loadGridTemplates.
        loadSpliceTags();
        posterPage = 1;
        loadPosterTemplates();
    }

    public void setSpliceType(int type) {
        // Repeating the current mode returns early, so the height reset and callbacks below run
        // only on a real change.
        if (type == currentSpliceType) {
            return;
        }

        currentSpliceType = type;
        if (TYPE_GRID == type || TYPE_POSTER == type) {
            titleBar.setVisibility(VISIBLE);
            templateContentLayout.setVisibility(VISIBLE);
            if (TYPE_GRID == type) {
                tagRecycler.setVisibility(VISIBLE);
                gridRecycler.setVisibility(VISIBLE);
                posterRecycler.setVisibility(GONE);
            } else {
                tagRecycler.setVisibility(GONE);
                gridRecycler.setVisibility(GONE);
                posterRecycler.setVisibility(VISIBLE);
            }

            // 恢复普通高度
            setWndViewHeight(getNormalHeight());

            // 显示状态回调
            if (!gridContentVisible) {
                gridContentVisible = true;
                if (listener != null) {
                    listener.onGridVisibilityChanged(gridContentVisible);
                }
            }
        } else if (TYPE_NONE == type) {
            titleBar.setVisibility(GONE);
            templateContentLayout.setVisibility(GONE);
            if (gridContentVisible) {
                gridContentVisible = false;
                if (listener != null) {
                    listener.onGridVisibilityChanged(gridContentVisible);
                }
            }
        }

        gridTab.setSelected(TYPE_GRID == type);
        posterTab.setSelected(TYPE_POSTER == type);
        // The remove-watermark button shows only in poster mode and only for users who are not
        // VIP.
        removeWatermarkImage.setVisibility(UserCache.getInstance().isVip() || TYPE_POSTER != type ? GONE : VISIBLE);
    }

    /**
     * Sets the panel height by sizing the content layout to height - 110dp. It does nothing in
     * TYPE_NONE, while the content is hidden, or for heights under 110dp, which would make the
     * content height negative.
     */
    public void setWndViewHeight(int height) {
        if (TYPE_NONE == currentSpliceType) {
            return;
        }

        if (templateContentLayout == null || templateContentLayout.getVisibility() != VISIBLE) {
            return;
        }

        if (height < DensityUtil.dp2px(110)) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = templateContentLayout.getLayoutParams();
        layoutParams.height =  height - DensityUtil.dp2px(110);
        templateContentLayout.setLayoutParams(layoutParams);
    }

    private void loadSpliceTags() {
        ApiManager.getInstance().listGridSpliceTags().subscribe(new ResponseSubscriber<BaseListResponse<EditGridSpliceTag>>() {
            @Override
            public void onResponse(BaseListResponse<EditGridSpliceTag> response) {
                // A failed or empty tag response leaves currentTag null, so the grid list never
                // loads.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }

                List<EditGridSpliceTag> tagList = response.getResultList().getList();
                if (tagList == null || tagList.isEmpty()) {
                    return;
                }

                // A synthetic all-tag is put first and selected, so the first grid load uses
                // listSpliceTemplates rather than a group query.
                EditGridSpliceTag tag = new EditGridSpliceTag();
                tag.spliceTemplateTagId = EditGridSpliceTag.ID_ALL;
                tagList.add(0, tag);
                currentTag = tagList.get(0);

                if (tagAdapter != null) {
                    tagAdapter.setSelectedTagId(currentTag.spliceTemplateTagId);
                    tagAdapter.setTagList(tagList);
                }

                gridPage = 1;
                loadGridTemplates();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    private void loadGridTemplates() {
        // Needs a selected tag, no running grid request and a positive image count; otherwise the
        // call is dropped.
        if (currentTag == null || gridLoading || spliceImageCount <= 0) {
            return;
        }

        rx.Observable<BaseListResponse<DesignTemplateContent>> observable = null;

        // The all-tag queries all splice templates with 30 per page; any other tag queries that
        // group with 20 per page.
        if (EditGridSpliceTag.ID_ALL == currentTag.spliceTemplateTagId) {
            observable = ApiManager.getInstance().listSpliceTemplates(spliceImageCount, gridPage, 30);
        } else {
            observable = ApiManager.getInstance().listTemplatesByGroup(currentTag.spliceTemplateTagId, spliceImageCount, gridPage, 20);
        }

        if (observable == null) {
            return;
        }

        gridLoading = true;
        // Tag captured at request time; if the user picks another tag before the reply, the reply
        // is discarded so it cannot fill the list for the wrong tag.
        final EditGridSpliceTag requestTag = currentTag;
        observable.subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                if (requestTag != currentTag) {
                    return;
                }
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (response != null) {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                    return;
                }

                List<DesignTemplateContent> templateList = response.getResultList().getList();
                if (gridAdapter != null && templateList != null) {
                    // 增加一个自定义
                    if (1 == gridPage) {
                        DesignTemplateContent content = new DesignTemplateContent();
                        content.templateId = currentGridFrame;
                        templateList.add(0, content);
                        gridAdapter.setTemplateList(templateList);
                    } else {
                        gridAdapter.addTemplateList(templateList);
                    }

                    // The selection mark is reapplied after each load so the picked template stays
                    // marked in the refreshed list.
                    if (currentTemplate != null) {
                        gridAdapter.setSelectedTemplateId(currentTemplate.templateId);
                    }
                }

                if (response.getResultList().getPageInfo() != null) {
                    // Next page comes from the server's page number, for example pageNum 2 leads
                    // to a request for page 3; without page info the same page is asked for again.
                    gridPage = response.getResultList().getPageInfo().getPageNum() + 1;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                gridLoading = false;
                // onTagSelected calls made during this request were dropped by the loading guard,
                // so a tag change seen here starts the load for the new tag.
                if (requestTag != currentTag) {
                    loadGridTemplates();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                gridLoading = false;
                if (requestTag != currentTag) {
                    loadGridTemplates();
                }
            }
        });
    }

    private void loadPosterTemplates() {
        // Unlike the grid list, posters have no tag, so only the loading flag and image count gate
        // the request, always 30 per page.
        if (posterLoading || spliceImageCount <= 0) {
            return;
        }

        posterLoading = true;
        ApiManager.getInstance().listSpliceRecommendTemplates(spliceImageCount, posterPage, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (response != null) {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                    return;
                }

                List<DesignTemplateContent> templateList = response.getResultList().getList();
                if (posterAdapter != null && templateList != null) {
                    // Page 1 replaces the poster list and later pages append; there is no frame
                    // entry in this list.
                    if (1 == posterPage) {
                        posterAdapter.setTemplateList(templateList);
                    } else {
                        posterAdapter.addTemplateList(templateList);
                    }

                    if (currentTemplate != null) {
                        posterAdapter.setSelectedTemplateId(currentTemplate.templateId);
                    }
                }

                if (response.getResultList().getPageInfo() != null) {
                    posterPage = response.getResultList().getPageInfo().getPageNum() + 1;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                posterLoading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                posterLoading = false;
            }
        });
    }

    /**
     * Reports the flag that setSpliceType keeps and passes to onGridVisibilityChanged.
     */
    public boolean getGridContentVisibility() {
        return gridContentVisible;
    }

    public int getCurrentGridFrame() {
        return currentGridFrame;
    }

    /**
     * Resting panel height in normal state, 305dp including the 110dp offset, so the content
     * layout gets 195dp.
     */
    public int getNormalHeight() {
        return DensityUtil.dp2px(305);
    }

    /**
     * Expanded height fills the screen below the status bar and the editor title bar and above the
     * navigation bar.
     */
    public int getExpandHeight() {
        return DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext()) - getContext().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DensityUtil.getNavigationBarHeight(getContext());
    }

    /**
     * Returns 60dp in TYPE_NONE, the content height plus 110dp while content is shown, and -1 when
     * content is hidden outside TYPE_NONE.
     */
    public int getWndViewHeight() {
        if (TYPE_NONE == currentSpliceType) {
            return DensityUtil.dp2px(60);
        } else if (templateContentLayout != null && templateContentLayout.getVisibility() == VISIBLE) {
            return templateContentLayout.getLayoutParams().height + DensityUtil.dp2px(110);
        }

        return -1;
    }

    public void hide() {
        // Only a visible panel is reset, so repeated hide calls do not fire the visibility
        // callback again.
        if (getVisibility() == VISIBLE) {
            setSpliceType(TYPE_NONE);
            setVisibility(GONE);
        }
    }

    private void animateWndViewHeight(int targetHeight) {
        // Starts from the current content height plus the 110dp offset, the same rule
        // setWndViewHeight uses in reverse.
        int curHeight = templateContentLayout.getLayoutParams().height + DensityUtil.dp2px(110);
        int alterHeight = targetHeight;
        // Targets below 110dp are raised to 110dp, the lowest height setWndViewHeight accepts; the
        // original target is kept to decide on closing at the end.
        if (targetHeight < DensityUtil.dp2px(60 + 50)) {
            alterHeight = DensityUtil.dp2px(60 + 50);
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(curHeight, alterHeight);
        valueAnimator.setDuration(150);
        // Each frame goes through setWndViewHeight, so frames are ignored if the mode turns
        // TYPE_NONE or the content is hidden mid-animation.
        valueAnimator.addUpdateListener(animation -> updateHeightFromAnimator(animation));
        int finalHeight = alterHeight;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A raised target means the caller asked to close, so after shrinking to 110dp the
                // panel switches to TYPE_NONE and hides the content.
                if (targetHeight < finalHeight) {
                    setSpliceType(TYPE_NONE);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel clears the flag too, otherwise onTouch would ignore touches from then on.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    private void updateHeightFromAnimator(ValueAnimator valueAnimator) {
        setWndViewHeight((Integer)valueAnimator.getAnimatedValue());
    }

    /**
     * Callbacks to the host: content shown or hidden, a template picked with the mode it was
     * picked in, and a new grid frame id.
     */
    public interface SpliceTemplateWndViewListener {
        void onGridVisibilityChanged(boolean visible);

        void onTemplateSelected(int type, DesignTemplateContent template);

        void onGridFrameChanged(int frame);
    }

    /**
     * Handles taps on items of either list; which list it reads is chosen by the current mode, not
     * by the list it was attached to.
     */
    class TemplateItemClickListener extends OnRecyclerViewItemClickListener {
        public TemplateItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder srcHolder) {
            List<DesignTemplateContent> templateList = null;
            // Position of the previously selected template, found before the selection changes so
            // that row can be redrawn without its mark.
            int oldIndex = -1;
            if (TYPE_GRID == currentSpliceType) {
                if (gridAdapter != null) {
                    templateList = gridAdapter.getTemplateList();
                }
                // 老的选中项
                if (currentTemplate != null) {
                    oldIndex = gridAdapter.getTemplatePosition(currentTemplate.templateId);
                }
            } else if (TYPE_POSTER == currentSpliceType) {
                if (posterAdapter != null) {
                    templateList = posterAdapter.getTemplateList();
                }
                if (currentTemplate != null) {
                    oldIndex = posterAdapter.getTemplatePosition(currentTemplate.templateId);
                }
            }

            int pos = srcHolder.getAdapterPosition();
            // Positions past the end of the list, for example a row still bound while data is
            // being replaced, are ignored.
            if (templateList == null || pos >= templateList.size()) {
                return;
            }

            DesignTemplateContent content = templateList.get(pos);
            // Tapping the template that is already selected does nothing, not even the height
            // reset below.
            if (content == null || (currentTemplate != null && currentTemplate.templateId == content.templateId)) {
                return;
            }

            // Any new pick returns the panel to the normal height, also from the expanded state.
            setWndViewHeight(getNormalHeight());

            // Frame entries are not templates: in grid mode they step the frame id, for example -4
            // becomes -1, and in poster mode they only trigger the height reset.
            if (content.templateId == SPECIAL_TEMPLATE_ID_1
                || content.templateId == SPECIAL_TEMPLATE_ID_2
                || content.templateId == SPECIAL_TEMPLATE_ID_3
                || content.templateId == SPECIAL_TEMPLATE_ID_4) {
                // 修改边框
                if (TYPE_GRID == currentSpliceType) {
                    DesignTemplateContent newContent = new DesignTemplateContent();
                    if (SPECIAL_TEMPLATE_ID_1 == content.templateId) {
                        newContent.templateId = SPECIAL_TEMPLATE_ID_2;
                    } else if (SPECIAL_TEMPLATE_ID_2 == content.templateId) {
                        newContent.templateId = SPECIAL_TEMPLATE_ID_3;
                    } else if (SPECIAL_TEMPLATE_ID_3 == content.templateId) {
                        newContent.templateId = SPECIAL_TEMPLATE_ID_4;
                    } else if (SPECIAL_TEMPLATE_ID_4 == content.templateId) {
                        newContent.templateId = SPECIAL_TEMPLATE_ID_1;
                    }

                    // The frame entry at index 0 is swapped for one carrying the next id, and
                    // currentGridFrame follows so the next page-1 load keeps that frame.
                    gridAdapter.replaceTemplate(0, newContent);
                    currentGridFrame = (int)newContent.templateId;
                    if (listener != null) {
                        listener.onGridFrameChanged(currentGridFrame);
                    }
                }
            } else {
                // Any other entry becomes the selection; the old and new rows are both redrawn,
                // then the host is told which mode the pick came from.
                currentTemplate = content;

                if (TYPE_GRID == currentSpliceType) {
                    gridAdapter.setSelectedTemplateId(currentTemplate.templateId);
                    if (oldIndex != -1) {
                        gridAdapter.notifyItemChanged(oldIndex);
                    }
                    gridAdapter.notifyItemChanged(pos);
                } else if (TYPE_POSTER == currentSpliceType) {
                    posterAdapter.setSelectedTemplateId(currentTemplate.templateId);
                    if (oldIndex != -1) {
                        posterAdapter.notifyItemChanged(oldIndex);
                    }
                    posterAdapter.notifyItemChanged(pos);
                }

                if (listener != null) {
                    listener.onTemplateSelected(currentSpliceType, currentTemplate);
                }
            }
        }
    }
}
