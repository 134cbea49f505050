/*
 * Provides the bottom editing bar for a canvas watermark, with three tabs (content, style and
 * tile) that each show one child editor view. initEditors fills the three child views from the
 * canvas editor held by DesignManager and registers this bar as their listener, so later edits in
 * a child go straight back to that editor. setEditEntryType selects one tab, shows only its panel
 * and resizes the bar, while tab taps and the close button drive it through bound click handlers.
 * Layout, visibility and close events are passed to an optional OnWatermarkEditListener.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

public class WatermarkEditBar extends LinearLayout implements WatermarkContentEditView.OnContentEditListener
    , WatermarkStyleEditView.OnWatermarkStyleEditListener, WatermarkTileEditView.TileEditListener {

    @BindView(R.id.txt_watermark_edit_content)
    TextView mContentTxtView = null;
    @BindView(R.id.txt_watermark_edit_style)
    TextView mStyleTxtView = null;
    @BindView(R.id.txt_watermark_edit_tile)
    TextView mTileTxtView = null;

    @BindView(R.id.ctrl_watermark_content_edit)
    WatermarkContentEditView mContentEditCtrl = null;
    @BindView(R.id.ctrl_watermark_style_edit)
    WatermarkStyleEditView mStyleEditCtrl = null;
    @BindView(R.id.ctrl_watermark_tile_edit)
    WatermarkTileEditView mTileEditCtrl = null;

    private OnWatermarkEditListener listener = null;
    /**
     * Tab shown now: 0 none, 1 content, 2 style, 3 tile, matching the mapping in onEditEntryClick
     * and the checks in setEditEntryType.
     */
    private int entryType = 0;
    public interface OnWatermarkEditListener {

        /**
         * 编辑条发生布局变化
         */
        void onBarLayout(boolean changed, int left, int top, int right ,int bottom);

        /**
         * 编辑条关闭
         */
        void onBarClose();

        /**
         * 编辑条显示/隐藏
         */
        void onBarVisibilityChanged(int visibility);
    }

    public WatermarkEditBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated into this view before binding, so every @BindView field and click
        // handler exists once the constructor returns.
        View.inflate(context, R.layout.view_watermark_edit, this);
        ButterKnife.bind(this);
    }

    /**
     * Builds one list row per editor entry. The row text comes from the entry's content element
     * and the subtitle from its watermark element, and a missing reference leaves that part unset.
     * Every row is enabled. When the editor has no entry list, the listener is still registered
     * but the child's list is not replaced.
     */
    private void initContentEdit() {
        mContentEditCtrl.setContentEditListener(this);

        List<CanvasEditManager.EditElementEntry> entries
                = editManager().getEntries();
        if (entries == null) {
            return;
        }
        List<WatermarkContentEditView.ContentItem> items = new ArrayList<>();
        WatermarkContentEditView.ContentItem item;
        for (CanvasEditManager.EditElementEntry entry : entries) {
            item = new WatermarkContentEditView.ContentItem();
            if (entry.contentRef != null) {
                // The cast assumes a content element always holds CanvasTextContent, and another
                // content type throws ClassCastException here.
                CanvasTextContent content
                        = (CanvasTextContent) entry.contentRef.element.getContentData();
                item.text = content.text;
            }
            if (entry.watermarkRef != null) {
                CanvasEditTextElement element = (CanvasEditTextElement) entry.watermarkRef.element;
                item.subtitle = ((CanvasTextContent) element.getContentData()).text;
            }
            item.enabled = true;
            items.add(item);
        }
        mContentEditCtrl.setContentList(items);
    }

    /**
     * Opacity is turned from the group's 0 to 1 value into a whole percent, so 0.355 becomes 35.5
     * and is cut to 35. Colour and typeface are read only from the first entry's content element.
     */
    private void initStyleEdit() {
        mStyleEditCtrl.setStyleEditListener(this);
        CanvasElement element = editManager().getWatermarkGroup();
        if (element != null) {
            mStyleEditCtrl.setStyleOpacity((int) (element.getOpacity() * 100));
        }
        List<CanvasEditManager.EditElementEntry> entries
                = editManager().getEntries();
        // With no first content element, the method returns before the previous colour or typeface
        // is set, and the style view keeps whatever it showed before.
        if (entries == null
                || entries.isEmpty()
                || entries.get(0).contentRef == null
                || entries.get(0).contentRef.element == null) {

            return;
        }

        CanvasTextContent content
                = (CanvasTextContent) entries.get(0).contentRef.element.getContentData();
        // Only a solid colour with at least one entry becomes the picker's starting colour, and
        // gradients or empty lists leave it unset.
        if (content.textColour != null
                && TextUtils.equals("solid", content.textColour.type)
                && !content.textColour.colors.isEmpty()) {

            mStyleEditCtrl.setOldStyleColor(content.textColour.colors.get(0));
        }

        String fileName;
        if (TextUtils.isEmpty(content.textFontName)) {
            fileName = "SourceHanSansSC-Regular";
        } else {
            fileName = content.textFontName;
        }

        // The typeface lookup is asynchronous, and the preview changes only if the response
        // succeeds and carries a result. Errors are left to the base subscriber.
        ApiManager.getInstance().getTypeface(fileName)
                .subscribe(new ResponseSubscriber<BaseResponse<TypefaceDetail>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<TypefaceDetail> response) {
                        if (response == null || !response.isSucceed()) {
                            return;
                        }
                        TypefaceDetail detail = response.getResult();
                        if (detail != null) {
                            mStyleEditCtrl.setStyleTypeface(detail);
                        }
                    }
                });
    }

    /**
     * The switch is on only when the group mode is "repeat". Repeat fractions become percents, so
     * a scale of 0.8 sets the slider to 80. Without repeat parameters the sliders fall back to 50,
     * 50 and 0. Rotation is cut to a whole number of degrees.
     */
    private void initTileEdit() {
        mTileEditCtrl.setTileEditListener(this);
        mTileEditCtrl.scrollToTop();
        CanvasElement element = editManager().getWatermarkGroup();
        if (element != null) {
            CanvasGroupContent content = (CanvasGroupContent)element.getContentData();
            mTileEditCtrl.setTileEnable(TextUtils.equals("repeat", content.mode));
            mTileEditCtrl.setTileSizeScale(content.repeatParam != null
                    ? (int)(content.repeatParam.scale * 100) : 50);
            mTileEditCtrl.setTileSpacing(content.repeatParam != null
                    ? (int)(content.repeatParam.spacing * 100) : 50);
            mTileEditCtrl.setTileCrisscross(content.repeatParam != null
                    ? (int)(content.repeatParam.crisscross * 100) : 0);
            mTileEditCtrl.setTileRotate((int) content.rotate);
        }
    }

    /**
     * The content, tile and style callbacks below hand each change to the current canvas editor
     * unchanged.
     */
    @Override
    public void onContentTextChanged(int position, String text) {
        editManager().updateContentText(position, text);
    }

    @Override
    public void onContentSelected(int position) {
        editManager().selectContent(position);
    }

    @Override
    public void onSizeScaleChanged(float scale) {
        editManager().setSizeScale(scale);
    }

    @Override
    public void onCrisscrossChanged(float crisscross) {
        editManager().setCrisscross(crisscross);
    }

    /**
     * When tiling is switched on and the group has no repeat parameters yet, they are seeded from
     * the sliders' percents, so 50, 50 and 0 become 0.5, 0.5 and 0.0.
     */
    @Override
    public void onTileEnableChanged(boolean checked) {
        editManager().setTileEnabled(checked);
        CanvasEditElementGroup group = editManager().getWatermarkGroup();
        // The content is read after setTileEnabled has run, so the mode checked further down is
        // the group's mode after the toggle.
        CanvasGroupContent content = (CanvasGroupContent) group.getContentData();
        if (checked && content.repeatParam == null) {    // 启用平铺，需添加平铺参数
            group.setGroupRepeatParam((float) mTileEditCtrl.getTileSizeScale() / 100,
                    (float) mTileEditCtrl.getTileSpacing() / 100,
                    (float) mTileEditCtrl.getTileCrisscross() / 100);
        }
        int customType = EditElementCustomData.create(group.getCustomData()).getCustomType();
        // Only for non-VIP users on a group whose custom type is 1, a tiled bitmap overlay is set,
        // chosen by the "normal" or "repeat" mode. Any other mode leaves the overlay unchanged but
        // still re-renders.
        if (!UserCache.getInstance().isVip()
                && 1 == customType) {
            if (TextUtils.equals("normal", content.mode)) {
                // 非会员添加水印
                group.setCustomTopView( new TiledBitmapView(getContext(),
                        R.drawable.bg_watermark2));
            } else if (TextUtils.equals("repeat", content.mode)) {
                // 非会员添加水印
                group.setCustomTopView(new TiledBitmapView(getContext(),
                        R.drawable.bg_watermark));
            }
            // Re-rendering is needed for the new top view to show on the canvas.
            group.renderEditView();
        }

    }

    @Override
    public void onRotateChanged(float rotate) {
        editManager().setRotate(rotate);
    }

    @Override
    public void onOpacityChanged(float opacity) {
        // Opacity goes straight to the watermark group element instead of through the editor, and
        // it is dropped when no group exists.
        CanvasElement element = editManager().getWatermarkGroup();
        if (element != null) {
            element.setOpacity(opacity);
        }
    }

    @Override
    public void onColorChanged(String color) {
        editManager().setColor(color);
    }

    @Override
    public void onSpacingChanged(float spacing) {
        editManager().setSpacing(spacing);
    }

    @Override
    public void onTypefaceChanged(String fileName) {
        editManager().setTypeface(fileName);
    }

    @Override
    public void onContentImageChanged(int position, String imgUrl, Bitmap bitmap) {
        editManager().updateContentImage(position, imgUrl, bitmap);
    }

    /**
     * The editor that EditActivity has open.
     */
    private CanvasEditManager editManager() {
        return DesignManager.getInstance().getCanvasEditor();
    }

    /**
     * Each init step reads the editor's current state, so calling this again refreshes all three
     * panels.
     */
    public void initEditors() {
        initContentEdit();
        initStyleEdit();
        initTileEdit();
    }

    @OnClick(R.id.imgv_watermark_edit_close)
    public void onCloseClick(View view) {
        // The bar hides itself before the listener hears about the close.
        setVisibility(GONE);
        if (listener != null) {
            listener.onBarClose();
        }
    }

    @OnClick({R.id.txt_watermark_edit_content, R.id.txt_watermark_edit_style,
            R.id.txt_watermark_edit_tile})
    public void onEditEntryClick(View view) {
        int id = view.getId();
        // 确定编辑类型
        int type = 0;
        if (R.id.txt_watermark_edit_content == id) {
            type = 1;
        } else if (R.id.txt_watermark_edit_style == id) {
            type = 2;
        } else if (R.id.txt_watermark_edit_tile == id) {
            type = 3;
        }
        if (entryType != type) {
            setEditEntryType(type);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listener != null) {
            // Every layout pass is reported, including those where changed is false.
            listener.onBarLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The listener check matters because this runs before setOnWatermarkEditListener, and also
        // when an ancestor's visibility changes.
        if (listener != null) {
            listener.onBarVisibilityChanged(visibility);
        }
    }

    /**
     * Selection and visibility follow the type, so any value outside 1 to 3 hides all three
     * panels.
     */
    public void setEditEntryType(int type) {
        entryType = type;
        mContentTxtView.setSelected(1 == type);
        mContentEditCtrl.setVisibility(1 == type ? VISIBLE : GONE);
        mStyleTxtView.setSelected(2 == type);
        mStyleEditCtrl.setVisibility(2 == type ? VISIBLE : GONE);
        mTileTxtView.setSelected(3 == type);
        mTileEditCtrl.setVisibility(3 == type ? VISIBLE : GONE);
        // Rotation is read again from the group each time the tile tab opens, so the slider shows
        // the group's current angle.
        if (3 == type) {
            CanvasElement element = editManager().getWatermarkGroup();
            if (element != null) {
                CanvasGroupContent content = (CanvasGroupContent)element.getContentData();
                mTileEditCtrl.setTileRotate((int) content.rotate);
            }
        }
        // Layout params exist only once the bar is attached to a parent. Type 0 gives a 60dp bar
        // and any other type gives 275dp.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            if (type == 0) {
                layoutParams.height = DensityUtil.dp2px(60f);
            } else {
                layoutParams.height = DensityUtil.dp2px(275f);
            }
            setLayoutParams(layoutParams);
        }
    }

    public void setOnWatermarkEditListener(OnWatermarkEditListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is needed for the popups the child views open, such as the colour and typeface
     * pickers.
     */
    public void setParentActivity(Activity activity) {
        mContentEditCtrl.setParentActivity(activity);
        mStyleEditCtrl.setParentActivity(activity);
        mTileEditCtrl.setParentActivity(activity);
    }
}
