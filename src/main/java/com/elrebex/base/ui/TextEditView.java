/*
 * Drives an Android bottom panel for editing one text element of a canvas design: typing text,
 * style (size, bold, italic, underline, orientation, alignment, typeface), spacing, bending the
 * text along an arc, and color effects from a paged server list. The host calls setParentActivity
 * and bindElement, then shows the view. The integer state picks which bars and panels switchState
 * shows, resizes the view and moves the canvas through the layout adjuster. Control changes reach
 * the element as they happen, while before/after pairs are kept so an undo record is appended when
 * a gesture ends or the panel closes. Hiding the view defers the panel reset and removes a newly
 * backed-up element the user never changed.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.adapter.EffectListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.command.BatchCommand;
import com.elrebex.base.edit.command.PropertyCommand;
import com.elrebex.base.edit.command.EditCommand;
import com.elrebex.base.edit.command.TransformCommand;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.ElementLabelCache;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.EffectModelResponse;
import com.elrebex.base.ui.dialog.TypefaceDialog;
import com.elrebex.base.ui.popupWindow.TypefaceListPopup;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EditEffectColorSelectorView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.WatermarkHelper;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements several listener interfaces so one instance handles clicks, text watching, seek bar
 * drags, text size selector changes, typeface choices from the popup and load-more paging of the
 * effect list; each callback tells its sources apart by comparing the incoming view or seek bar
 * with the fields.
 */
public class TextEditView extends LinearLayout implements View.OnClickListener, TextWatcher, CustomSeekBar.CustomSeekBarListener, TextSizeSelector.OnTextSizeChangeListener, TypefaceListPopup.OnTypefaceDetailListener, com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
    /**
     * Read once when the class is initialized, from the application context; setLayoutHeight uses
     * it to scale panel heights on screens wider than 375dp.
     */
    private static final int SCREEN_WIDTH = DensityUtil.getScreenWidth(BaseApplication.getInstance());

    /**
     * The element being edited. Null means nothing is bound, and most callbacks then skip writing
     * to the canvas; hideEditPanel and the confirm button clear it.
     */
    private CanvasEditTextElement canvasEditTextElement;
    /**
     * Canvas layout adjuster passed to bindElement. switchState, focusInput and the keyboard
     * callbacks dereference it, so bindElement must run before the view is shown or its state
     * changes.
     */
    private WatermarkHelper.LayoutAdjuster editorCallback;
    private EditBarView keyboardBar;
    private EditBarView colorBar;
    private View bendDisableView;
    private TextView bendValueText;
    private TextSizeSelector textSizeSelector;
    private Activity activity;
    /**
     * Placeholder text read from resources; an empty input maps to it both when typing and when
     * committing, so the element never holds an empty string from this view.
     */
    private String defaultText;
    private EditTitleBar titleBar;
    private EditText editInput;
    /**
     * Effect style string captured at bind time; saveFontInfo passes it with the current style
     * string so the editor can record what changed.
     */
    private String originalFontName;
    private ViewGroup colorPanel;
    private ViewGroup stylePanel;
    private ViewGroup spacingPanel;
    private LinearLayout groupLayout;
    private ConstraintLayout bottomBar;
    /**
     * "Now" values are written on every progress tick, while the matching "Before" values hold the
     * value at the start of the drag; onStopTracking records the pair and then moves Before up to
     * Now.
     */
    private float textSizeNow;
    private float opacityNow;
    private TextView textSizeText;
    private final ColorSelectedListAdapter colorAdapter = new ColorSelectedListAdapter();
    private float lineSpacingNow;
    private String textOrientation;
    private float opacityBefore;
    private float lineSpacingBefore;
    private CustomSeekBar wordSpacingSeekBar;
    /**
     * Font looked up for the preview when the element has no font name; initViews switches it for
     * overseas builds.
     */
    private String defaultFontName = "SourceHanSansSC-Regular";
    private CustomSeekBar opacitySeekBar;
    /**
     * Transform at the start of the current bend gesture, used as the "before" side of the
     * TransformCommand in recordTransformHistory and refreshed after each record.
     */
    private CanvasTransform transformCopy;
    private TextView rowSpacingText;
    private RecyclerView colorRecyclerView;
    private float letterSpacingNow;
    private SmartRefreshHorizontal refreshLayout;
    private ImageView confirmButton;
    private boolean keyboardShown;
    private float letterSpacingBefore;
    private TextView wordSpacingText;
    private ImageView underlineIcon;
    private ImageView verticalIcon;
    private ImageView verticalToggle;
    /**
     * Transform captured when the bend panel opens; turning bend off restores position and scale
     * from it, so the text returns to where it sat before bending.
     */
    private CanvasTransform transformBackup;
    private CustomSeekBar bendSeekBar;
    private ViewGroup typefacePanel;
    private TextView transparencyText;
    /**
     * Draw path at the start of the current bend gesture; bindElement sets an empty CanvasDrawPath
     * when the element has none, so recordTransformHistory always has a "before" value once bound.
     */
    private CanvasDrawPath textDrawPathBackup;
    // -1 none, 0 text input, 1 style, 2 color, 3 spacing, 5 color effect, 6 bend
    private int state = -1;
    private boolean inputExpanded = false;
    private String textAlignment;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private ImageView spacingIcon;
    private ImageView bendIcon;
    private CustomSeekBar fontSizeSeekBar;
    /**
     * Alignment at bind time; commitText writes the alignment back only when toggleAlignment has
     * changed it from this value.
     */
    private String initialAlignment;
    private CanvasModel canvasModel;
    private EditBarView styleBar;
    private ImageView typefacePreview;
    private TypefaceDetail typefaceDetail;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private CustomSeekBar rowSpacingSeekBar;
    private ImageView typefaceDetailButton;
    /**
     * Text at the start of the editing session, the "before" value of the text undo record.
     * bindElement keeps it when the same element is rebound, so one record spans the whole
     * session, and each record clears it.
     */
    private String textBeforeEdit;
    /**
     * Latest text written to the element, the "after" value of the text undo record; null until
     * the user types or confirms.
     */
    private String currentText;
    private ImageView dismissButton;
    private ViewGroup bendPanel;
    private String initText;
    private TextView bendSwitch;
    private CanvasEditManager canvasEditor;
    private ImageView alignIcon;
    private float textSizeBefore;
    private ImageView expandButton;
    private final EffectListAdapter effectAdapter = new EffectListAdapter(EffectListAdapter.defaultEffects());
    private RecyclerView effectRecyclerView;
    /**
     * Height in pixels used by hideEditPanel before switchState applies the idle height.
     */
    private final int collapsedHeight = DensityUtil.dp2px(200);
    private OnEditViewHideListener onEditViewHideListener;
    /**
     * One-based page index for the effect list; refreshEffectList and bindElement reset it to 1
     * and onLoadMore increments it before each request.
     */
    private int effectPage = 1;
    private int effectPageSize = 40;

    /**
     * A new popup is created on every typeface click; the field keeps only the latest so the async
     * typeface lookup and the hide handling can reach it.
     */
    private TypefaceListPopup typefacePopup = null;

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs when the typeface dialog finishes, whatever it reports: missing fonts are reapplied to
     * the canvas and the panel enters text input with the keyboard bar selected.
     */
    private void onTypefaceDialogResult(boolean success) {
        DesignExporter.reapplyMissingFonts(canvasEditor);
        state = 0;
        keyboardBar.setSelected(true);
        switchState(state);
    }

    /**
     * Posted from switchState(0) so it runs after the layout change. Without the keyboard it asks
     * the device to show it, and the layout is then adjusted when onKeyboardShown reports the
     * margin; with the keyboard already up it moves the canvas itself using the margin recorded
     * earlier. Either way the cursor is put at the end of the input.
     */
    private void focusInput() {
        if (activity != null) {
            if (!keyboardShown) {
                DeviceUtils.showSoftInput(activity, true);
            } else {
                editorCallback.postAdjustLayout(DensityUtil.dp2px(160), keyboardBottomMargin);
            }
            editInput.requestFocus();
            editInput.setSelection(editInput.getText().length());
        }
    }

    private EditEffectColorSelectorView colorSelector;

    /**
     * Both the close and the confirm buttons of the color selector leave color-edit state 5 and
     * return to the color panel, state 2.
     */
    private void onCloseClick(View v) {
        state = 2;
        switchState(state);
    }

    private void onConfirmClick(View v) {
        state = 2;
        switchState(state);
    }

    /**
     * Runs posted from setVisibility(GONE). The element is cleared first, so the setText call
     * below, which fires afterTextChanged, does not write the placeholder back into the element.
     */
    private void hideEditPanel() {
        canvasEditTextElement = null;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.height = collapsedHeight;
        setLayoutParams(layoutParams);

        editInput.setVisibility(GONE);
        expandButton.setVisibility(GONE);
        styleBar.setSelected(false);
        colorBar.setSelected(false);
        keyboardBar.setSelected(false);
        // Resets the input to the placeholder for the next element; bindElement later replaces it.
        editInput.setText(defaultText);
        //消失时收起输入框
        state = -1;
        // switchState(-1) hides every panel and the keyboard, deselects the bars, resets the
        // canvas layout and applies the idle 60dp height.
        switchState(state);
    }

    /**
     * Margin in dp applied to the canvas layout while the text input is open; converted with dp2px
     * at each use.
     */
    private static final int KEYBOARD_MARGIN = 160;
    private OnVisibilityListener visibilityListener;

    /**
     * Posted at the end of bindElement. Unlike focusInput it never asks for the keyboard; it only
     * repositions the canvas when the keyboard is already up, then focuses the input with the
     * cursor at the end.
     */
    private void restoreLayout(WatermarkHelper.LayoutAdjuster callback) {
        if (activity != null) {
            if (keyboardShown) {
                callback.postAdjustLayout(DensityUtil.dp2px(KEYBOARD_MARGIN), keyboardBottomMargin);
            }
            editInput.requestFocus();
            editInput.setSelection(editInput.getText().length());
        }
    }

    /**
     * Defers hideEditPanel to a later UI message, so code running after it in setVisibility
     * (saveFontInfo) still sees the bound element.
     */
    private void postHide() {
        post(() -> hideEditPanel());
    }

    /**
     * Uses the bound element, so it must run while canvasEditTextElement is still set;
     * setVisibility calls it before the posted hideEditPanel clears the field.
     */
    private void saveFontInfo() {
        String effectStyle = canvasEditor.getEffectStyleString(canvasEditTextElement);
        canvasEditor.recordTextChange(canvasEditTextElement, originalFontName, effectStyle);
    }

    /**
     * Writes the final input text to the element on confirm, with an empty input becoming the
     * placeholder. It assumes bindElement has set initialAlignment for this element.
     */
    private void commitText() {
        if (canvasEditTextElement == null) {
            return;
        }
        String text = editInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            text = defaultText;
        }
        canvasEditTextElement.applyText(text);
        currentText = text;
        // Only a changed alignment is reapplied; an alignment left as it was bound is not written
        // again.
        if (!initialAlignment.equals(textAlignment)) {
            canvasEditTextElement.applyTextAlignment(textAlignment);
        }
    }

    /**
     * Stores the chosen word template id in the element's custom data and sets the watermark flag.
     * Existing custom data is kept and only the template id is overwritten; when present it must
     * be a TextEffectInfo or the cast fails. The early return checks the field, while writes go to
     * the canvasElement argument; the callers pass the same element.
     */
    private void applyWordTemplate(CanvasEditTextElement canvasElement, long wordTemplateId, int isFree) {
        if (canvasEditTextElement == null) {
            return;
        }
        String customData = canvasEditTextElement.getCustomData();
        EditElementCustomData editElementCustomData = EditElementCustomData.create(customData);
        EditElementCustomData.TextEffectInfo data;
        if (editElementCustomData.getData() == null) {
            data = new EditElementCustomData.TextEffectInfo();
        } else {
            data = (EditElementCustomData.TextEffectInfo) editElementCustomData.getData();
        }
        data.setWordTemplateId(wordTemplateId);

        editElementCustomData.setData(data);
        // Custom type 2 marks the data as holding TextEffectInfo.
        editElementCustomData.setCustomType(2);
        canvasElement.setCustomData(editElementCustomData.toJson());

        // For a user who is not VIP and a non-zero flag, the VIP page is opened and watermark flag
        // 1 is set on the element; every other case sets flag 0, so switching to a template whose
        // flag is 0 clears an earlier watermark.
        if (!UserCache.getInstance().isVip() && isFree != 0) {
            LoginNavigator.openVipPage(getContext(), "");
            WatermarkHelper.updateWatermarkView(canvasElement, 1);
        } else {
            WatermarkHelper.updateWatermarkView(canvasElement, 0);
        }
    }

    /**
     * Sets this view's height in pixels and clears its bottom margin. Callers pass pixel values
     * from dp2px. With scaling on, wider screens grow the height in proportion: at density 3,
     * dp2px(375) is 1125, so a 1440px screen scales 858px (286dp) by 1440/1125 = 1.28 to 1098px,
     * while a 1080px screen keeps 858px.
     */
    private void setLayoutHeight(int targetHeightDp, boolean adjustScreenWidth) {
        int h = targetHeightDp;
        if (adjustScreenWidth) {
            h = (int) (SCREEN_WIDTH > DensityUtil.dp2px(375) ? SCREEN_WIDTH * 1.0f / DensityUtil.dp2px(375) * h : h);
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.height = h;
        layoutParams.bottomMargin = 0;
        setLayoutParams(layoutParams);
    }

    /**
     * Starts an async lookup of the element's font. When the response succeeds and carries a
     * detail, it stores that detail, loads its preview image and, if the popup is open, marks the
     * font in it. Errors and empty responses leave the previous detail and preview unchanged. The
     * element must be bound.
     */
    private void getCurrentTypefaceInfo() {
        String fontName = defaultFontName;
        CanvasTextContent content = (CanvasTextContent) canvasEditTextElement.getContentData();
        if (!TextUtils.isEmpty(content.textFontName)) {
            fontName = content.textFontName;
        }
        // Glide is given the application context, so the image load is not tied to the activity
        // lifecycle.
        ApiManager.getInstance().getTypeface(fontName).subscribe(new ResponseSubscriber<BaseResponse<TypefaceDetail>>() {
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
                if (detail == null) {
                    return;
                }
                typefaceDetail = detail;
                if (!TextUtils.isEmpty(detail.imgUrl)) {
                    Glide.with(BaseApplication.getInstance()).load(typefaceDetail.imgUrl).into(typefacePreview);
                }
                // The popup may have opened before the response arrived, so its selection is
                // synced here as well as when it opens.
                if (typefacePopup != null && typefacePopup.isShowing()) {
                    typefacePopup.selectTypeface(typefaceDetail.getTypefaceFileName());
                }
            }
        });
    }

    /**
     * Requests one page of text effects of type 2 using effectPage and effectPageSize. Page 1
     * replaces the adapter data and picks the selection; later pages are appended. Load-more is
     * finished in every branch so the horizontal refresh layout does not stay loading.
     */
    private void getEffectList() {
        RequestHelper.enqueue(ApiManager.getInstance().getApiService().getStyleList(2, effectPage, effectPageSize), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(retrofit2.Call call, Response response, Object result, Object extra) {
                refreshLayout.finishLoadMore();
                // A null result, a missing page info or a total of zero leaves the adapter
                // unchanged.
                if (result != null) {
                    EffectModelResponse defaultEffect = new EffectModelResponse();
                    defaultEffect.setEffectType(0);
                    EffectModelResponse noneEffect = new EffectModelResponse();
                    noneEffect.setEffectType(-1);
                    BaseListResponse.ResultListBean resultBean = (BaseListResponse.ResultListBean) result;
                    BaseListResponse.PageInfoBean pageInfo = resultBean.getPageInfo();
                    if (pageInfo == null) {
                        return;
                    }
                    if (pageInfo.getTotal() != 0) {
                        List list = resultBean.getList();
                        // The first page gets two local entries before the server items: effect
                        // type 0 (the element's cached default style) at index 0 and type -1 (no
                        // effect) at index 1. EffectItemTouchListener handles these types without
                        // a network request.
                        if (pageInfo.getPageNum() == 1) {
                            list.add(0, defaultEffect);
                            list.add(1, noneEffect);
                            effectAdapter.setData(list);
                            // An element without an effect style string selects the "no effect"
                            // entry at index 1; otherwise the adapter finds the entry matching the
                            // element's style. The color list is then rebuilt for the current
                            // style.
                            if (TextUtils.isEmpty(canvasEditor.getEffectStyleString(canvasEditTextElement))) {
                                effectAdapter.setSelected((EffectModelResponse) list.get(1));
                            } else {
                                effectAdapter.selectByElement(canvasEditor, canvasEditTextElement);
                            }
                            refreshColorList();
                        } else {
                            effectAdapter.addData(list);
                        }
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t, Object extra) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Pushes one BatchCommand holding both the draw path change and the transform change of a bend
     * step, so a single undo reverts both. The "before" values are the backups and the "after"
     * values are clones of the element's current data. It does nothing until bindElement has
     * created the backups, or when the element has no draw path or transform.
     */
    private void recordTransformHistory() {
        if (canvasEditor == null || canvasEditTextElement == null || textDrawPathBackup == null || transformCopy == null) {
            return;
        }
        CanvasTextContent contentData = (CanvasTextContent) canvasEditTextElement.getContentData();
        if (contentData.textDrawPath == null || contentData.transform == null) {
            return;
        }
        List<EditCommand> commands = new ArrayList<>();
        PropertyCommand<CanvasDrawPath> recordDrawPathCommand = new PropertyCommand<>(getContext(), canvasEditTextElement,
                CanvasElement.PROPERTY_DRAW_PATH, textDrawPathBackup, contentData.textDrawPath.clone());
        commands.add(recordDrawPathCommand);
        TransformCommand transformCommand = new TransformCommand(getContext(), canvasEditTextElement, transformCopy, contentData.transform.clone());
        commands.add(transformCommand);
        BatchCommand command = new BatchCommand(getContext(), commands);
        canvasEditor.pushCommand(command);
    }

    /**
     * Cycles the alignment left to center to right and back to left. A value outside these three
     * is left as is, but is still pushed to the element and the icon.
     */
    private void toggleAlignment() {
        switch (textAlignment) {
            case "center":
                textAlignment = "right";
                break;
            case "left":
                textAlignment = "center";
                break;
            case "right":
                textAlignment = "left";
                break;
            default:
                break;
        }

        canvasEditTextElement.setTextAlignment(textAlignment, false);
        updateAlignIcon();
    }

    /**
     * Maps a bend angle in degrees to the seek bar range of -100 to 100 by taking a fraction of a
     * full turn: 180 degrees gives 180 / 360 * 100 = 50, and 0 gives 0. The cast truncates, so 100
     * degrees gives 27.
     */
    private void setBendProgress(float progress) {
        int value = (int) (progress * 1.0f / 360 * 100);
        bendSeekBar.setProgress(value);
        bendValueText.setText(String.valueOf(value));
    }

    /**
     * Expanding fills the visible window height above a 50dp strip and gives the input everything
     * but 84dp of that; for example a 2000px visible frame at density 3 gives a 1850px panel and a
     * 1598px input. Collapsing restores the 160dp panel and 76dp input. The activity must be set
     * before expanding.
     */
    private void setEditInputExpand(boolean expand) {
        inputExpanded = expand;
        if (expand) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int expandedLayoutHeight = rect.height() - DensityUtil.dp2px(50);

            setLayoutHeight(expandedLayoutHeight, false);
            setEditInputHeight(expandedLayoutHeight - DensityUtil.dp2px(84));
            expandButton.setImageResource(R.drawable.ic_input_retract);
        } else {
            setLayoutHeight(DensityUtil.dp2px(160), false);
            setEditInputHeight(DensityUtil.dp2px(76));
            expandButton.setImageResource(R.drawable.ic_input_expand);
        }
    }

    /**
     * Assumes the input's parent is a LinearLayout, as inflated from include_text_input_layout.
     */
    private void setEditInputHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editInput.getLayoutParams();
        layoutParams.height = height;
        editInput.setLayoutParams(layoutParams);
    }

    /**
     * Edit layout: the style bar is centered on the parent, the keyboard and color bars sit 50dp
     * to either side, and the size selector is hidden. Idle layout: a packed chain keyboard ->
     * style -> color -> size selector.
     */
    private void setLayoutEditState(boolean edit) {
        if (edit) {
            ConstraintLayout.LayoutParams keyboardLayoutParams = (ConstraintLayout.LayoutParams) keyboardBar.getLayoutParams();
            keyboardLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            keyboardLayoutParams.endToStart = styleBar.getId();
            keyboardLayoutParams.setMarginEnd(DensityUtil.dp2px(50));
            keyboardLayoutParams.horizontalBias = 0.0f;
            keyboardLayoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            keyboardBar.setLayoutParams(keyboardLayoutParams);

            ConstraintLayout.LayoutParams styleLayoutParams = (ConstraintLayout.LayoutParams) styleBar.getLayoutParams();
            styleLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            styleLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            styleLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            styleLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            styleLayoutParams.setMarginEnd(0);
            styleBar.setLayoutParams(styleLayoutParams);

            ConstraintLayout.LayoutParams colorLayoutParams = (ConstraintLayout.LayoutParams) colorBar.getLayoutParams();
            colorLayoutParams.startToEnd = styleBar.getId();
            colorLayoutParams.horizontalBias = 0.0f;
            colorLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            colorLayoutParams.setMarginStart(DensityUtil.dp2px(50));
            colorLayoutParams.setMarginEnd(0);
            colorBar.setLayoutParams(colorLayoutParams);

            textSizeSelector.setVisibility(GONE);
        } else {
            ConstraintLayout.LayoutParams keyboardLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            keyboardLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            keyboardLayoutParams.endToStart = styleBar.getId();
            keyboardLayoutParams.horizontalBias = 0.5f;
            keyboardLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            keyboardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            keyboardLayoutParams.setMarginEnd(DensityUtil.dp2px(20));
            keyboardLayoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            keyboardBar.setLayoutParams(keyboardLayoutParams);

            ConstraintLayout.LayoutParams styleLayoutParams = (ConstraintLayout.LayoutParams) styleBar.getLayoutParams();
            styleLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            styleLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            styleLayoutParams.endToStart = colorBar.getId();
            styleLayoutParams.startToEnd = keyboardBar.getId();
            styleLayoutParams.horizontalBias = 0.5f;
            styleLayoutParams.setMarginEnd(DensityUtil.dp2px(20));
            styleBar.setLayoutParams(styleLayoutParams);

            ConstraintLayout.LayoutParams colorLayoutParams = (ConstraintLayout.LayoutParams) colorBar.getLayoutParams();
            colorLayoutParams.startToEnd = styleBar.getId();
            colorLayoutParams.endToStart = textSizeSelector.getId();
            colorLayoutParams.horizontalBias = 0.5f;
            colorLayoutParams.setMarginEnd(DensityUtil.dp2px(30));
            colorLayoutParams.setMarginStart(0);
            colorBar.setLayoutParams(colorLayoutParams);

            textSizeSelector.setVisibility(VISIBLE);
        }
    }

    /**
     * Inverse of the row spacing mapping in onProgressChanged (progress / 50 + 0.5): a line
     * spacing of 1.0 gives (1.0 - 0.5) * 50 = 25, and 0.5 gives 0.
     */
    private void setRowProgress(float value) {
        int progress = (int) ((value - 0.5) * 50);
        rowSpacingSeekBar.setProgress(progress);
    }

    /**
     * Inverse of the word spacing mapping in onProgressChanged (progress / 100 - 0.2): a letter
     * spacing of 0 gives 20, and 0.3 gives 50. The cast truncates any fraction left after the
     * double arithmetic.
     */
    private void setWordProgress(float value) {
        int progress = (int) ((0.2 + value) * 100);
        wordSpacingSeekBar.setProgress(progress);
    }

    /**
     * Rebuilds the color swatches from the colors of the element's current effect style. The
     * adapter and spacing decoration are attached only once, using the decoration count as the
     * marker, so repeated calls do not stack decorations.
     */
    private void refreshColorList() {
        List<CanvasEffectColor> colorList = canvasEditor.getEffectStyleColors(canvasEditTextElement);
        List<EditColorInfoModel> editColorInfoModelList = EditColorInfoModel.convert(colorList);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        int paddingH = DensityUtil.dp2px(17);
        // Spacing that spreads nine 33dp swatches over the screen width minus 17dp padding on each
        // side, across eight gaps. At 1080px and density 3: (1080 - 102 - 891) / 8 = 10px after
        // integer division.
        int itemSize = (DensityUtil.getScreenWidth(getContext()) - paddingH * 2 - DensityUtil.dp2px(33) * 9) / 8;
        if (colorRecyclerView.getItemDecorationCount() == 0) {
            colorRecyclerView.setAdapter(colorAdapter);
            RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration();
            itemDecoration.setSpace(itemSize);
            colorRecyclerView.addItemDecoration(itemDecoration);
        }
        colorAdapter.setData(editColorInfoModelList);
    }

    /**
     * Attaches the effect adapter with a 9dp item decoration, added only once, then reloads from
     * the first page.
     */
    private void refreshEffectList() {
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        effectRecyclerView.setAdapter(effectAdapter);
        if (effectRecyclerView.getItemDecorationCount() == 0) {
            RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration();
            itemDecoration.setSpace(DensityUtil.dp2px(9));
            effectRecyclerView.addItemDecoration(itemDecoration);
        }
        effectPage = 1;
        getEffectList();
    }

    /**
     * Applies the layout for a state: the bar arrangement, the panel and bar visibility, the view
     * height, the keyboard and the canvas adjustment. Callers set the state field first; the
     * argument only selects the branch, except in state 0, which may overwrite the field. An
     * unlisted value only rearranges the bars and collapses the input.
     */
    private void switchState(int state) {
        // Every state except -1 uses the edit bar arrangement with the style bar centered.
        setLayoutEditState(-1 != state);
        // An expanded input is always collapsed on a state change; the states that show the input
        // set its height again below.
        if (inputExpanded) {
            setEditInputExpand(false);
        }

        switch (state) {
            case -1: {
                colorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);

                setLayoutHeight(DensityUtil.dp2px(60), false);
                setEditInputHeight(DensityUtil.dp2px(76));

                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideSoftInput((Activity) getContext());
                }

                editInput.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                stylePanel.setVisibility(GONE);
                colorPanel.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                bendPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);
                styleBar.setSelected(false);
                colorBar.setSelected(false);
                keyboardBar.setSelected(false);
                confirmButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);

                keyboardBar.setVisibility(VISIBLE);
                colorBar.setVisibility(VISIBLE);
                styleBar.setVisibility(VISIBLE);

                // Gives the canvas its full area back, since no editing panel takes space in the
                // idle state.
                editorCallback.resetLayout();

                titleBar.setEnabled(true);
            }
            break;
            case 0: {
                // The interceptor can veto text input. In that case the state falls back to -1,
                // the idle bar layout is restored and the keyboard bar selection is undone.
                if (interceptListener != null && interceptListener.interceptEdit()) {
                    // The intercept check runs before any layout change, so a vetoed request
                    // leaves the panels as they were apart from the bar arrangement.
                    this.state = -1;
                    setLayoutEditState(false);
                    keyboardBar.setSelected(false);
                    return;
                }
                colorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                setLayoutHeight(DensityUtil.dp2px(160), false);
                setEditInputHeight(DensityUtil.dp2px(76));

                // Shifts the canvas by the input panel height so the element stays visible above
                // it.
                editorCallback.adjustLayoutBy(DensityUtil.dp2px(KEYBOARD_MARGIN));
                confirmButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);

                keyboardBar.setVisibility(VISIBLE);
                keyboardBar.setSelected(true);
                colorBar.setVisibility(VISIBLE);
                styleBar.setVisibility(VISIBLE);
                editInput.setVisibility(VISIBLE);
                expandButton.setVisibility(VISIBLE);

                // Focusing is posted so it runs after the layout pass triggered by the height
                // change above.
                editInput.post(() -> focusInput());

                colorPanel.setVisibility(GONE);
                stylePanel.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                bendPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);

                titleBar.setEnabled(false);
            }
            break;
            case 1: {
                colorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                // The style panel height scales with screen width, as setLayoutHeight does for the
                // color panel.
                setLayoutHeight(DensityUtil.dp2px(286), true);
                setEditInputHeight(DensityUtil.dp2px(76));

                // The adjuster places the canvas for the element, not by a fixed offset as in text
                // input.
                editorCallback.adjustLayoutForElement();

                editInput.setVisibility(GONE);
                confirmButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);

                keyboardBar.setVisibility(VISIBLE);

                colorBar.setVisibility(VISIBLE);
                styleBar.setVisibility(VISIBLE);

                stylePanel.setVisibility(VISIBLE);
                colorPanel.setVisibility(GONE);

                // The size seek bar is reset to the size as of the last drag that ended, not the
                // size of an unfinished drag.
                fontSizeSeekBar.setProgress((int) textSizeBefore);
                editInput.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                bendPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);

                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideSoftInput((Activity) getContext());
                }
                updateAlignIcon();

                // Rebinds the same element to reload every control from its current data; because
                // it is the same element, textBeforeEdit keeps the value from the start of the
                // session.
                bindElement(canvasEditor, editorCallback, canvasEditTextElement);
                titleBar.setEnabled(false);
            }
            break;
            case 2: {
                colorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                setLayoutHeight(DensityUtil.dp2px(286), true);
                setEditInputHeight(DensityUtil.dp2px(76));
                editorCallback.adjustLayoutForElement();
                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideSoftInput((Activity) getContext());
                }
                editInput.setVisibility(GONE);
                expandButton.setVisibility(GONE);

                confirmButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);
                keyboardBar.setVisibility(VISIBLE);
                colorBar.setVisibility(VISIBLE);
                styleBar.setVisibility(VISIBLE);
                colorPanel.setVisibility(VISIBLE);
                stylePanel.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                bendPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);

                titleBar.setEnabled(false);

                // The color list is built from the element's current style, then the effect list
                // reloads from page 1, which rebuilds the colors again when it arrives.
                refreshColorList();
                refreshEffectList();
            }
            break;
            // Spacing (3) and bend (6) replace the bars with the confirm button; confirm in these
            // states returns to the style panel instead of closing. These branches leave the
            // height and canvas position as set by the style state they are entered from.
            case 3: {
                colorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                stylePanel.setVisibility(GONE);
                confirmButton.setVisibility(VISIBLE);
                dismissButton.setVisibility(GONE);
                keyboardBar.setVisibility(GONE);
                colorBar.setVisibility(GONE);
                styleBar.setVisibility(GONE);
                spacingPanel.setVisibility(VISIBLE);
                bendPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);
                editInput.setVisibility(GONE);
                expandButton.setVisibility(GONE);
            }
            break;
            case 6: {
                colorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                stylePanel.setVisibility(GONE);
                confirmButton.setVisibility(VISIBLE);
                dismissButton.setVisibility(GONE);
                keyboardBar.setVisibility(GONE);
                colorBar.setVisibility(GONE);
                styleBar.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                bendPanel.setVisibility(VISIBLE);
                typefacePanel.setVisibility(GONE);
                editInput.setVisibility(GONE);
                expandButton.setVisibility(GONE);
            }
            break;
            // Color edit (5) hides the bottom bar and the color panel and shows only the color
            // selector; its close and confirm buttons both return to state 2.
            case 5: {
                bottomBar.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                bendPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);
                editInput.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                colorPanel.setVisibility(GONE);
                colorSelector.setVisibility(VISIBLE);
            }
            break;
        }
    }

    /**
     * Values other than the three alignments keep the current icon.
     */
    private void updateAlignIcon() {
        switch (textAlignment) {
            case "center":
                alignIcon.setImageResource(R.drawable.ic_text_align_center_selector);
                break;
            case "left":
                alignIcon.setImageResource(R.drawable.ic_text_align_left_selector);
                break;
            case "right":
                alignIcon.setImageResource(R.drawable.ic_text_align_right_selector);
                break;
            default:
                break;
        }
    }

    /**
     * Runs once from the constructor. Several layout params casts elsewhere assume this view sits
     * in a ConstraintLayout and that the inflated layout puts the input in a LinearLayout.
     */
    private void initViews() {
        inputExpanded = false;

        defaultText = getContext().getString(R.string.input_text_content);

        // Overseas builds use a different font for looking up elements that have no font name.
        if (DeviceUtils.isOverseas()) {
            defaultFontName = "Roboto-Regular";
        }

        setClickable(true);
        setOrientation(LinearLayout.VERTICAL);
        // Inflated with this view as the parent and attached, so both rootView and findViewById
        // search the same tree.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.include_text_input_layout, this, true);

        editInput = rootView.findViewById(R.id.editInput);
        expandButton = rootView.findViewById(R.id.imgv_input_expand);

        colorSelector = findViewById(R.id.editEffectColorSelectorView);
        groupLayout = findViewById(R.id.linear);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        colorRecyclerView = findViewById(R.id.rv_color_list);
        bottomBar = findViewById(R.id.linearEditTextBottomBar);
        transparencyText = rootView.findViewById(R.id.tvTransparency);


        verticalIcon = rootView.findViewById(R.id.ivVertical);
        colorPanel = rootView.findViewById(R.id.editColor);
        opacitySeekBar = rootView.findViewById(R.id.sb_alpha);
        keyboardBar = rootView.findViewById(R.id.ebkeyBoard);
        textSizeText = rootView.findViewById(R.id.tvTextSizeText);
        underlineIcon = rootView.findViewById(R.id.ivUnderLine);
        verticalToggle = rootView.findViewById(R.id.ivVertical);

        textSizeSelector = rootView.findViewById(R.id.textSizeSelector);

        dismissButton = findViewById(R.id.ivDismiss);
        confirmButton = findViewById(R.id.ivConfirm);
        colorBar = rootView.findViewById(R.id.ebColor);
        styleBar = rootView.findViewById(R.id.ebStyle);
        stylePanel = rootView.findViewById(R.id.editStyle);
        alignIcon = rootView.findViewById(R.id.ivAlignType);
        spacingIcon = rootView.findViewById(R.id.ivSpacing);
        bendIcon = rootView.findViewById(R.id.ivBend);
        fontSizeSeekBar = rootView.findViewById(R.id.sbFontSize);

        typefacePreview = rootView.findViewById(R.id.ivTypefacePreview);
        typefacePanel = rootView.findViewById(R.id.editTypefaceList);
        spacingPanel = rootView.findViewById(R.id.editSpacing);
        bendPanel = rootView.findViewById(R.id.editBend);
        italicIcon = rootView.findViewById(R.id.ivItalics);
        boldIcon = rootView.findViewById(R.id.ivBold);
        wordSpacingSeekBar = rootView.findViewById(R.id.sdbWordSpacing);
        rowSpacingSeekBar = rootView.findViewById(R.id.sdbRowSpacing);
        typefaceDetailButton = findViewById(R.id.ivTypefaceDetail);
        rowSpacingText = findViewById(R.id.tvRowSpacing);
        wordSpacingText = findViewById(R.id.tvWordSpacing);
        effectRecyclerView = findViewById(R.id.rvTextEffect);
        bendSwitch = findViewById(R.id.txt_bend_switch);
        bendDisableView = findViewById(R.id.view_bend_disable);
        bendSeekBar = findViewById(R.id.sb_bend_level);
        bendValueText = findViewById(R.id.txt_bend_value);

        // The effect list only pages forward; pull-to-refresh is off and onLoadMore requests the
        // next page.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableRefresh(false);

        spacingIcon.setOnClickListener(this);
        bendIcon.setOnClickListener(this);
        keyboardBar.setOnClickListener(this);
        editInput.addTextChangedListener(this);
        expandButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        colorBar.setOnClickListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        styleBar.setOnClickListener(this);
        alignIcon.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        spacingPanel.setOnClickListener(this);
        bendPanel.setOnClickListener(this);
        typefacePreview.setOnClickListener(this);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        rowSpacingSeekBar.setOnSeekBarChangeListener(this);
        wordSpacingSeekBar.setOnSeekBarChangeListener(this);
        underlineIcon.setOnClickListener(this);
        verticalToggle.setOnClickListener(this);
        typefaceDetailButton.setOnClickListener(this);

        // Opacity starts at 100 (fully opaque) until bindElement sets the element's value.
        opacitySeekBar.setProgress(100);
        textSizeSelector.setOnTextSizeChangeListener(this);
        typefaceDetailButton.setVisibility(VISIBLE);

        // Font sizes run from 6 to 260; the seek bar progress is the size itself, used with no
        // scaling.
        fontSizeSeekBar.setMaxProgress(260);
        fontSizeSeekBar.setMiniProgress(6);
        bendSwitch.setOnClickListener(this);
        bendSeekBar.setOnSeekBarChangeListener(this);
        // Bend progress runs from -100 to 100, which onProgressChanged scales to -360 to 360
        // degrees.
        bendSeekBar.setMiniProgress(-100);
        bendSeekBar.setMaxProgress(100);

        // Touch listeners, rather than adapter click callbacks, turn taps on effect and color
        // items into style changes.
        effectRecyclerView.addOnItemTouchListener(new EffectItemTouchListener(effectRecyclerView));
        colorRecyclerView.addOnItemTouchListener(new ColorItemTouchListener(colorRecyclerView));

        colorSelector.setOnCloseClickListener(this::onCloseClick);
        colorSelector.setOnConfirmClickListener(this::onConfirmClick);
    }

    /**
     * Last keyboard height reported by onKeyboardShown, reused by focusInput and restoreLayout
     * when the keyboard is already up.
     */
    private int keyboardBottomMargin;

    /**
     * Called by the host when the keyboard closes. It drops the margin that lifted the view and
     * moves the canvas back by the current panel height: 286dp for style and color, 160dp for text
     * input. It does nothing while the view is not visible.
     */
    public void restoreLayoutOnHide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        marginLayoutParams.bottomMargin = 0;
        setLayoutParams(marginLayoutParams);

        keyboardShown = false;
        if (state == 2 || state == 1) {
            editorCallback.adjustLayoutBy(DensityUtil.dp2px(286));
        }
        if (state == 0) {
            editorCallback.adjustLayoutBy(DensityUtil.dp2px(160));
            // The visible frame grew when the keyboard closed, so an expanded input is measured
            // again to fill it.
            if (inputExpanded) {
                setEditInputExpand(true);
            }
        }
    }

    /**
     * Called by the host when the keyboard opens. It lifts this view by the keyboard height using
     * the bottom margin and moves the canvas for the 160dp input panel. The margin is stored for
     * later focus requests.
     */
    public void onKeyboardShown(int bottomMargin) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        editorCallback.postAdjustLayout(DensityUtil.dp2px(160), bottomMargin);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        marginLayoutParams.bottomMargin = bottomMargin;
        setLayoutParams(marginLayoutParams);

        if (state == 0) {
            if (inputExpanded) {
                setEditInputExpand(true);
            }
        }

        keyboardShown = true;
        keyboardBottomMargin = bottomMargin;
    }

    /**
     * Only paging events from this view's own refresh layout advance effectPage.
     */
    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        if (this.refreshLayout == refreshLayout) {
            effectPage++;
            getEffectList();
        }
    }

    /**
     * Fires when a drag ends and appends one undo record for the whole drag, from the Before value
     * to the Now value, then makes Now the new Before. Nothing is recorded while no hide listener
     * is registered or no element is bound.
     */
    @Override
    public void onStopTracking(CustomSeekBar seekBar) {
        if (onEditViewHideListener != null && canvasEditTextElement != null) {
            if (seekBar == opacitySeekBar) {
                canvasEditTextElement.appendModifyRecord(CanvasElement.PROPERTY_OPACITY, opacityBefore, opacityNow);
                opacityBefore = opacityNow;
            }
            if (seekBar == fontSizeSeekBar) {
                canvasEditTextElement.appendModifyRecord(CanvasElement.PROPERTY_TEXT_SIZE, textSizeBefore, textSizeNow);
                textSizeBefore = textSizeNow;
            }
            if (seekBar == rowSpacingSeekBar) {
                canvasEditTextElement.appendModifyRecord(CanvasElement.PROPERTY_LINE_SPACING, lineSpacingBefore, lineSpacingNow);
                lineSpacingBefore = lineSpacingNow;
            }
            if (seekBar == wordSpacingSeekBar) {
                canvasEditTextElement.appendModifyRecord(CanvasElement.PROPERTY_LETTER_SPACING, letterSpacingBefore, letterSpacingNow);
                letterSpacingBefore = letterSpacingNow;
            }
            // Bend changes are recorded as a batch of draw path and transform, and the backups
            // then move to the current values so the next drag starts from here.
            if (seekBar == bendSeekBar) {
                recordTransformHistory();

                CanvasTextContent content = (CanvasTextContent) canvasEditTextElement.getContentData();
                if (content.textDrawPath != null) {
                    textDrawPathBackup = content.textDrawPath.clone();
                }
                if (content.transform != null) {
                    transformCopy = content.transform.clone();
                }
            }
        }
    }

    @Override
    public void onStartTracking(CustomSeekBar seekBar) {

    }

    /**
     * Attaches an element, its editor and the canvas layout adjuster, then loads every control
     * from the element's text content. The editor and adjuster are stored even when the element is
     * null, which then returns early. It also starts the typeface lookup and the effect list
     * request, and sets up the bend and undo backups. switchState(1) calls it again with the same
     * element.
     */
    public void bindElement(CanvasEditManager editManager, WatermarkHelper.LayoutAdjuster adjuster, CanvasEditTextElement element) {
        // Compared before the field is overwritten; true means the same element is bound again.
        boolean rebinding = canvasEditTextElement == element;
        canvasEditTextElement = element;
        editorCallback = adjuster;
        canvasEditor = editManager;
        canvasModel = editManager.getCanvasModel();
        if (element == null) {
            return;
        }
        CanvasTextContent textContent = (CanvasTextContent) element.getContentData();
        initText = textContent.text;
        textOrientation = textContent.textOrientation;
        opacityBefore = textContent.opacity;
        textSizeBefore = textContent.textSize;
        letterSpacingBefore = textContent.textLetterSpacing;
        lineSpacingBefore = textContent.textLineSpacing;
        textAlignment = textContent.textAlignment;
        initialAlignment = textAlignment;
        bold = textContent.textBold;
        italic = textContent.textItalic;
        underline = textContent.textUnderline;

        // Saved before any change so saveFontInfo can report the style that was there when editing
        // began.
        originalFontName = editManager.getEffectStyleString(element);

        // The placeholder is shown as an empty input. Setting the text fires afterTextChanged,
        // which maps the empty string back to the placeholder, so the element's text is unchanged.
        if (TextUtils.equals(textContent.text, defaultText)) {
            editInput.setText("");
        } else {
            editInput.setText(textContent.text);
        }
        textSizeText.setText("" + (int) textSizeBefore);
        boldIcon.setSelected(bold);
        italicIcon.setSelected(italic);
        underlineIcon.setSelected(underline);
        verticalIcon.setSelected("vertical".equals(textOrientation));
        verticalIcon.setSelected("vertical".equals(textOrientation));

        textSizeSelector.setTextSize((int) textSizeBefore);
        fontSizeSeekBar.setProgress((int) textSizeBefore);
        opacitySeekBar.setProgress((int) (opacityBefore * 100));
        transparencyText.setText("" + (int) (opacityBefore * 100));
        rowSpacingText.setText(String.format("%.1f", lineSpacingBefore));
        wordSpacingText.setText(String.format("%.1f", letterSpacingBefore));

        setRowProgress(lineSpacingBefore);
        setWordProgress(letterSpacingBefore);

        getCurrentTypefaceInfo();

        // Underline, orientation and alignment are enabled only for horizontal text with no draw
        // path or a draw path of type "none"; vertical or bent text disables all three.
        boolean enable = false;
        if (TextUtils.equals("horizontal", textOrientation)) {
            CanvasDrawPath drawPath = textContent.textDrawPath;
            if (drawPath == null || (drawPath != null && TextUtils.equals("none", drawPath.type))) {
                enable = true;
            }
        }
        underlineIcon.setEnabled(enable);
        verticalIcon.setEnabled(enable);
        alignIcon.setEnabled(enable);

        // Elements inside a group hide the group layout, hide the bend button and always use the
        // edit bar arrangement.
        groupLayout.setVisibility(element.getParentGroup() != null ? View.GONE : View.VISIBLE);

        setLayoutEditState(element.getParentGroup() != null ? true : -1 != state);
        effectPage = 1;
        getEffectList();

        // A new element, or a rebind after the text record was already written, starts a fresh
        // "before" text.
        if (!rebinding || textBeforeEdit == null) {
            textBeforeEdit = textContent.text;
        }
        // The backup draw path is never null after binding, which recordTransformHistory requires.
        if (textContent.textDrawPath == null) {
            textDrawPathBackup = new CanvasDrawPath();
        } else {
            textDrawPathBackup = textContent.textDrawPath.clone();
        }

        if (textContent.transform != null) {
            transformCopy = textContent.transform.clone();
        }

        // Only a circular arc counts as bent; its central angle sets the bend seek bar, and any
        // other path shows the disabled overlay at 0.
        if (textContent.textDrawPath != null && TextUtils.equals(textContent.textDrawPath.type, "circular_arc")) {
            bendSwitch.setSelected(true);
            bendDisableView.setVisibility(GONE);
            setBendProgress(((CanvasTextContent) canvasEditTextElement.getContentData()).textDrawPath.centralAngle);
        } else {
            bendSwitch.setSelected(false);
            bendDisableView.setVisibility(VISIBLE);
            setBendProgress(0);
        }

        bendIcon.setVisibility(element.getParentGroup() != null ? GONE : VISIBLE);
        // The text size selector shows only in the idle state and only for elements outside a
        // group.
        if (-1 == state && element.getParentGroup() == null) {
            textSizeSelector.setVisibility(VISIBLE);
        } else {
            textSizeSelector.setVisibility(GONE);
        }

        // Posted so the focus and canvas adjustment run after the layout updates above.
        editInput.post(() -> restoreLayout(adjuster));
    }

    /**
     * Applies the chosen typeface to the element, then fetches its detail again so the preview
     * follows the new font. A null choice is ignored.
     */
    @Override
    public void onDetailSelected(TypefaceDetail detail) {
        if (detail == null) {
            return;
        }
        if (canvasEditTextElement != null) {
            canvasEditTextElement.setTypeface(detail.getTypefaceFileName(), detail.psdTypefaceName);
            getCurrentTypefaceInfo();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each text change is written to the element at once, so the canvas shows the typing; an empty
     * input becomes the placeholder. The final text is also recorded in currentText for the undo
     * record.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (canvasEditTextElement == null) {
            return;
        }
        String text = s.toString();
        if (TextUtils.isEmpty(text)) {
            text = defaultText;
        }
        canvasEditTextElement.setText(text, true, false);
        currentText = text;
    }

    /**
     * Changes from the text size selector are applied straight to the element with no undo record,
     * unlike the size seek bar.
     */
    @Override
    public void onTextSizeChanged(int textSize) {
        if (canvasEditTextElement != null) {
            canvasEditTextElement.applyTextSize(textSize);
        }
    }

    public CanvasEditTextElement getCanvasEditTextElement() {
        return canvasEditTextElement;
    }

    public String getInitText() {
        return initText;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return editInput.getText().toString();
    }

    /**
     * The title bar is a sibling in the parent layout, so it can only be looked up once attached;
     * switchState and setVisibility(GONE) use it and need the view attached first.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        titleBar = ((ViewGroup) getParent()).findViewById(R.id.editTitleBar);
    }

    /**
     * Sends each click by its source: confirm and dismiss finish the session, the style toggles
     * change the element directly, spacing and bend open their panels, the typeface views open the
     * popup, and the remaining views switch between bars and handle the bend switch.
     */
    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Confirm inside spacing or bend returns to the style panel instead of closing the
            // editor.
            if (state == 3 || state == 6) {
                state = 1;
                switchState(state);
                return;
            }
            // Writes the final text, records the whole session's text change as one undo entry,
            // clears the pair and unbinds the element before telling the host to hide.
            commitText();
            if (canvasEditTextElement != null) {
                canvasEditTextElement.appendModifyRecord(CanvasElement.PROPERTY_TEXT,
                        textBeforeEdit, currentText);
                textBeforeEdit = null;
                currentText = null;
            }
            canvasEditTextElement = null;
            if (onEditViewHideListener != null) {
                onEditViewHideListener.onEditViewHide();
            }
        } else if (v == dismissButton) {
            // Dismiss keeps the text already applied by afterTextChanged and records the session's
            // text change, but does not unbind the element; hideEditPanel does that once the view
            // is gone.
            expandButton.setVisibility(GONE);
            if (inputExpanded) {
                setEditInputExpand(false);
            }
            if (canvasEditTextElement != null) {
                canvasEditTextElement.appendModifyRecord(CanvasElement.PROPERTY_TEXT,
                        textBeforeEdit, currentText);
                textBeforeEdit = null;
                currentText = null;
            }
            if (onEditViewHideListener != null) {
                onEditViewHideListener.onEditViewHide();
            }
        } else if (v == expandButton) {
            if (!inputExpanded) {
                setEditInputExpand(true);
            } else {
                setEditInputExpand(false);
            }
        } else if (v == underlineIcon) {
            // Underline, italic and bold flip the local flag, apply it to the element and mirror
            // it on the icon; none of them adds an undo record here.
            underline = !underline;
            canvasEditTextElement.setUnderline(underline);
            underlineIcon.setSelected(underline);
        } else if (v == verticalIcon) {
            // Switching orientation always turns underline off, and underline stays disabled while
            // the text is vertical.
            if ("horizontal".equals(textOrientation)) {
                textOrientation = "vertical";
            } else {
                textOrientation = "horizontal";
            }

            canvasEditTextElement.setTextOrientation(textOrientation);
            verticalIcon.setSelected("vertical".equals(textOrientation));
            underlineIcon.setEnabled(!"vertical".equals(textOrientation));

            underline = false;
            canvasEditTextElement.setUnderline(underline);
            underlineIcon.setSelected(underline);
        } else if (v == italicIcon) {
            italic = !italic;
            canvasEditTextElement.setItalic(italic);
            italicIcon.setSelected(italic);
        } else if (v == boldIcon) {
            bold = !bold;
            canvasEditTextElement.setBold(bold);
            boldIcon.setSelected(bold);
        } else if (v == alignIcon) {
            toggleAlignment();
        } else if (v == spacingIcon) {
            state = 3;
            switchState(state);
        } else if (v == bendIcon) {
            // The transform is captured as the panel opens, so turning bend off later can put the
            // element back where it was. A bound element is assumed to have a transform.
            state = 6;
            switchState(state);

            if (canvasEditTextElement != null) {
                transformBackup = canvasEditTextElement.getContentData().transform.clone();
            }
        } else if (v == typefacePreview || v == typefaceDetailButton) {
            // The popup is anchored to the activity's decor view, so nothing is shown before
            // setParentActivity; the current font is marked if its detail has arrived.
            typefacePopup = new TypefaceListPopup(getContext());
            typefacePopup.setOnEditTypefaceListListener(this);

            if (activity != null) {
                if (typefaceDetail != null) {
                    typefacePopup.selectTypeface(typefaceDetail.getTypefaceFileName());
                }
                typefacePopup.showPopup(activity.getWindow().getDecorView());
            }
        } else {
            // Only the clicked bar stays selected; any other view reaching this branch deselects
            // all three.
            colorBar.setSelected(colorBar == v);
            styleBar.setSelected(styleBar == v);
            keyboardBar.setSelected(keyboardBar == v);
            // The keyboard bar never changes state directly: showTypefaceSelector enters text
            // input, possibly after a font download dialog. Clicking it while already typing does
            // nothing further.
            if (v == keyboardBar) {
                if (state != 0) {
                    showTypefaceSelector();
                }
                return;
            } else if (v == colorBar) {
                // Clicking the bar of the panel already open returns before switchState, so the
                // lists are not reloaded.
                if (state == 2) {
                    return;
                }
                state = 2;
            }

            if (v == styleBar) {
                if (state == 1) {
                    return;
                }
                state = 1;
            } else if (v == bendSwitch) {
                // Turning bend on applies a 180 degree arc and sets the bar to 50; turning it off
                // resets the path to "none" and restores the position and scale saved when the
                // bend panel opened. Either way one batch undo record is pushed and the backups
                // move to the new values.
                boolean select = !bendSwitch.isSelected();
                bendSwitch.setSelected(select);
                bendDisableView.setVisibility(select ? GONE : VISIBLE);
                if (canvasEditTextElement != null) {
                    if (select) {
                        canvasEditTextElement.setDrawPath("circular_arc", 180);
                        setBendProgress(180);
                    } else {
                        canvasEditTextElement.setDrawPath("none", 0);
                        setBendProgress(0);

                        if (transformBackup != null) {
                            canvasEditTextElement.setPosition(transformBackup.left, transformBackup.top);
                            canvasEditTextElement.setScale(transformBackup.scaleX, transformBackup.scaleY);
                            canvasEditTextElement.updateBounds();
                        }
                    }

                    recordTransformHistory();

                    CanvasTextContent content = (CanvasTextContent) canvasEditTextElement.getContentData();
                    if (content.textDrawPath != null) {
                        textDrawPathBackup = content.textDrawPath.clone();
                    }
                    if (content.transform != null) {
                        transformCopy = content.transform.clone();
                    }
                }
            }

            // Reapplies the chosen or current state; the bend switch and taps on the spacing and
            // bend panels keep the state they were in.
            switchState(state);
        }
    }

    /**
     * Reacts only to this view itself going invisible or gone: it records the text session, if one
     * is open, and closes the typeface popup so it does not outlive the panel.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility != View.VISIBLE) {
            if (canvasEditTextElement != null) {
                canvasEditTextElement.appendModifyRecord(CanvasElement.PROPERTY_TEXT,
                        textBeforeEdit, currentText);
                textBeforeEdit = null;
                currentText = null;
            }
            if (typefacePopup != null && typefacePopup.isShowing()) {
                typefacePopup.dismiss();
            }
        }
    }

    /**
     * Applies each seek bar's value to the element and its label while dragging; only
     * onStopTracking adds undo records.
     */
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        if (seekBar == opacitySeekBar) {
            // Progress is a percentage: 75 gives an opacity of 0.75.
            opacityNow = progress * 1f / 100;
            transparencyText.setText("" + (int) (opacityNow * 100));
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setOpacity(opacityNow);
            }
        } else if (seekBar == fontSizeSeekBar) {
            // The size label and the size selector follow the seek bar, so all three show the same
            // value.
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setTextSize(progress, true, false);
            }
            textSizeNow = progress;

            textSizeText.setText("" + (int) textSizeNow);
            textSizeSelector.setTextSize((int) textSizeNow);
        } else if (seekBar == rowSpacingSeekBar) {
            // Maps progress to line spacing in steps of 0.02 from 0.5: progress 25 gives 25 / 50 +
            // 0.5 = 1.0.
            lineSpacingNow = progress / 50f + 0.5f;
            rowSpacingText.setText(String.format("%.1f", lineSpacingNow));
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setLineSpacing(lineSpacingNow, true, false);
            }
        } else if (seekBar == wordSpacingSeekBar) {
            // Maps progress to letter spacing in steps of 0.01 from -0.2: progress 20 gives 0.0
            // and 50 gives 0.3.
            letterSpacingNow = progress / 100f - 0.2f;
            wordSpacingText.setText(String.format("%.1f", letterSpacingNow));
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setLetterSpacing(letterSpacingNow, true, false);
            }
        } else if (seekBar == bendSeekBar) {
            // Maps -100 to 100 to an arc of -360 to 360 degrees: progress 50 gives 50 / 100 * 360
            // = 180. Dragging always sets a circular arc path.
            bendValueText.setText(String.valueOf(progress));
            if (canvasEditTextElement != null) {
                int bendAngel = (int) (progress * 1.0f / 100 * 360);
                canvasEditTextElement.setDrawPath("circular_arc", bendAngel);
            }
        }
    }

    /**
     * Besides being told when the panel closes, this listener gates the undo records in
     * onStopTracking, which are appended only while one is set.
     */
    public void setOnEditViewHideListener(OnEditViewHideListener onEditViewHideListener) {
        this.onEditViewHideListener = onEditViewHideListener;
    }

    public void setOnInterceptEditListener(OnInterceptEditListener interceptEditListener) {
        this.interceptListener = interceptEditListener;
    }

    public void setOnVisibilityListener(OnVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setParentActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the state and applies its layout; the element, adjuster and title bar must already be
     * in place.
     */
    public void setState(int state) {
        this.state = state;
        switchState(state);
    }

    /**
     * Fires afterTextChanged, so a bound element receives the text at once.
     */
    public void setText(String text) {
        editInput.setText(text);
    }

    /**
     * Updates the size seek bar, label and selector without touching the element.
     */
    public void setTextSize(float size) {
        fontSizeSeekBar.setProgress((int) size);
        textSizeText.setText("" + (int) size);
        textSizeSelector.setTextSize((int) size);
    }

    /**
     * The visibility listener hears of every change before this view reacts. GONE starts the
     * teardown and VISIBLE always starts in the idle state.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
        if (GONE == visibility) {
            // An element whose text content still equals the copy taken by backupContent was never
            // changed, so it is removed from the canvas.
            if (canvasEditTextElement != null && canvasEditTextElement.getContentData() != null && canvasEditTextElement.getContentData() instanceof CanvasTextContent) {
                CanvasTextContent textContent = (CanvasTextContent) canvasEditTextElement.getContentData();
                if (contentBackup != null && contentBackup.equals(textContent)) {
                    canvasEditor.removeAndClearElement(canvasEditTextElement, true, false);
                }
            }
            // The backup covers one showing only; it is dropped on every hide.
            contentBackup = null;
            // The panel reset is posted, so saveFontInfo below still runs with the element bound.
            postHide();

            titleBar.setEnabled(true);
            saveFontInfo();
        } else if (View.VISIBLE == visibility) {
            state = -1;
            switchState(state);
        }
    }

    private CanvasTextContent contentBackup = null;

    /**
     * Call after bindElement, because it reads the bound element. It copies the text content so
     * setVisibility(GONE) can tell whether anything changed.
     */
    public void backupContent() {
        if (canvasEditTextElement.getContentData() != null && canvasEditTextElement.getContentData() instanceof CanvasTextContent) {
            contentBackup = ((CanvasTextContent) canvasEditTextElement.getContentData()).clone();
        }
    }

    private OnInterceptEditListener interceptListener;

    /**
     * Enters text input, first making sure the element's fonts are on the device. The server base
     * path depends on the region, and the editor's image URL prefix replaces it when set. Overseas
     * builds open the input at once and download fonts in the background; other builds show a
     * blocking dialog, and onTypefaceDialogResult opens the input when it closes.
     */
    public void showTypefaceSelector() {
        String serverPath;
        if (DeviceUtils.isOverseas()) {
            serverPath = "https://assets.overseas-cdn.example/upload_file/";
        } else {
            serverPath = "https://cdn.domestic-cdn.example/";
        }
        if (canvasEditor != null && !TextUtils.isEmpty(canvasEditor.getImageUrlPrefix())) {
            serverPath = canvasEditor.getImageUrlPrefix();
        }
        if (DesignExporter.needsFontDownload(canvasEditTextElement)) {
            if (DeviceUtils.isOverseas()) {
                state = 0;
                keyboardBar.setSelected(true);
                switchState(state);
                // A failed download only shows a toast; fonts are reapplied in both outcomes so
                // whatever arrived is used.
                DesignExporter.downloadFonts(canvasModel, serverPath, new DesignExporter.ExportListener() {
                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onFinished(boolean completed, String localPath) {
                        if (!completed) {
                            ToastHelper.showToastResId(R.string.edit_font_download_failed_prompt);
                        }
                        DesignExporter.reapplyMissingFonts(canvasEditor);
                    }
                });
            } else {
                // The keyboard bar stays deselected while the dialog is open;
                // onTypefaceDialogResult selects it.
                keyboardBar.setSelected(false);
                TypefaceDialog dialog = new TypefaceDialog(getContext(), canvasModel, serverPath);
                dialog.show();
                dialog.setOnFinishListener(success -> onTypefaceDialogResult(success));
            }
        } else {
            state = 0;
            keyboardBar.setSelected(true);
            switchState(state);
        }
    }

    /**
     * Applies the tapped effect entry to the element by its type: -1 clears the style, 0 restores
     * the element's cached default style, and 1 fetches the style JSON and applies it when the
     * fetch succeeds. The selection and color list update at once, before any fetch finishes.
     */
    class EffectItemTouchListener extends OnRecyclerViewItemClickListener {

        public EffectItemTouchListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            EffectModelResponse effectModelResponse = effectAdapter.getItem(position);
            switch (effectModelResponse.getEffectType()) {
                case -1:
                    canvasEditor.resetElementStyle(canvasEditTextElement);
                    canvasEditor.getEffectStyleString(canvasEditTextElement);
                    // The two local entries carry template id -1, so no template id is stored for
                    // them.
                    applyWordTemplate(canvasEditTextElement, -1, effectModelResponse.getIsVip());
                    break;
                case 0:
                    String defaultStyle = ElementLabelCache.getInstance().getLabel(canvasEditTextElement);
                    canvasEditor.applyStyleJsonToElement(canvasEditTextElement, defaultStyle, 1);
                    applyWordTemplate(canvasEditTextElement, -1, effectModelResponse.getIsVip());
                    break;
                case 1:
                    // The colors are rebuilt again here because the new style only exists once the
                    // JSON arrives.
                    effectModelResponse.getJsonData((success, jsonData) -> {
                        if (success) {
                            canvasEditor.applyStyleJsonToElement(canvasEditTextElement, jsonData, 1);
                            refreshColorList();

                            applyWordTemplate(canvasEditTextElement, effectModelResponse.getWordTemplateId(), effectModelResponse.getIsVip());
                        }
                    });
                    break;
                default:
                    break;
            }
            effectAdapter.setSelected(effectModelResponse);
            refreshColorList();
        }
    }

    /**
     * A tap on a color swatch enters color edit state 5 and opens the selector on that swatch's
     * index.
     */
    class ColorItemTouchListener extends OnRecyclerViewItemClickListener {

        public ColorItemTouchListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            //进入编辑模式
            state = 5;
            switchState(state);
            colorSelector.showColorEditor(position, canvasEditor, canvasEditTextElement);
        }
    }

    /**
     * Notified from setVisibility with the new value, before this view handles the change.
     */
    public interface OnVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Returning true vetoes entering text input; switchState then returns to the idle state.
     */
    public interface OnInterceptEditListener {
        boolean interceptEdit();
    }

    /**
     * Called when confirm or dismiss finishes the editing session; the host is expected to hide
     * this view.
     */
    public interface OnEditViewHideListener {
        void onEditViewHide();
    }
}
