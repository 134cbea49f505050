/*
 * Hosts the design editor for the content that DesignManager currently holds, one page at a time.
 * openPage parses a page's json into a CanvasModel and builds a CanvasEditManager that draws into
 * mEditLayout and reports back to this activity; the manager is also registered with
 * DesignManager. The manager's callbacks for load, selection and undo state decide which bars and
 * title buttons show. Bars and popups change the canvas through the manager, and changes made over
 * a panel's lifetime are recorded as one undo step when it closes. Saving writes the page json and
 * a thumbnail, marks the content saved and uploads it for a signed-in user; leaving goes through
 * the save prompt.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.adapter.PhotoEffectStyleListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.CanvasSvgElement;
import com.elrebex.base.edit.command.BatchCommand;
import com.elrebex.base.edit.command.EditCommand;
import com.elrebex.base.edit.command.PropertyCommand;
import com.elrebex.base.edit.command.TransformCommand;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CropContent;
import com.elrebex.base.fragment.EditFilterFragment;
import com.elrebex.base.fragment.EditPhotoTransformFragment;
import com.elrebex.base.fragment.EditTransparencyFragment;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.WatermarkEditBar;
import com.elrebex.base.ui.dialog.DesignRemoveWatermarkDialog;
import com.elrebex.base.ui.dialog.DesignSavePromptDialog;
import com.elrebex.base.ui.dialog.PhotoEffectSelectColorDialogFragment;
import com.elrebex.base.ui.popupWindow.BackgroundPopup;
import com.elrebex.base.ui.popupWindow.ColorPickerPopup;
import com.elrebex.base.ui.popupWindow.CropImagePopup;
import com.elrebex.base.ui.popupWindow.EditCommonClosePopup;
import com.elrebex.base.ui.popupWindow.EditCopyWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.FrameAdjustPopup;
import com.elrebex.base.ui.popupWindow.MarkPaintPopup;
import com.elrebex.base.ui.popupWindow.PhotoFrameStylePopup;
import com.elrebex.base.ui.popupWindow.PhotoSearchPopup;
import com.elrebex.base.ui.popupWindow.RecommendTemplatePopup;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow2;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DataCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.WatermarkHelper;
import com.google.gson.Gson;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The design editor: one page of the current EditContent at a time in a CanvasEditLayout, with the
 * title bar (undo, redo, copy, delete, paste, save), the function bar and the photo, background,
 * text and watermark bars.
 */
public class EditActivity extends BaseFragmentActivity implements CanvasEditListener,
        EditTitleBar.OnEditBtnClickListener, EditBottomBar.EditBottomBarListener, EditCopyWindow.OnEditCopyListener {
    /**
     * Intent extra keys written by startEditActivity and read in onCreate. EXTRA_FROM_DRAFT is
     * written but not read here.
     */
    private static final String EXTRA_EDIT_MODE = "EXTRA_EDIT_MODE";
    private static final String EXTRA_ROOT_PATH = "EXTRA_ROOT_PATH";
    private static final String EXTRA_FROM_DRAFT = "EXTRA_FROM_DRAFT";

    /**
     * Request codes that onActivityResult uses to tell apart the photo picker's purposes and the
     * matting page.
     */
    private static final int REQUEST_ADD_PHOTO = 3001;
    private static final int REQUEST_REPLACE_PHOTO = 3002;
    private static final int REQUEST_BACKGROUND_PHOTO = 3003;
    private static final int REQUEST_MATTING = 4001;

    // Bound by EditActivity_ViewBinding.
    EditTitleBar mEditTitleBar;
    EditBottomBar mEditBottomBar;
    CanvasEditLayout mEditLayout;
    ImageView mEditSnapshotImgView;
    DiscreteScrollView mEditMultiPageView;
    View mEditImageBar;
    View mEditBgBar;
    TextEditView mEditTextBar;
    WatermarkEditBar mEditWatermarkBar;
    EditSpliceTemplateWndView mSpliceTemplateView;
    FrameLayout mFrameContainer;
    EditBarView mReplaceEb;
    EditBarView mFrameEb;
    EditBarView mFilterEb;
    EditBarView mTransparencyEb;
    EditBarView mColorEb;
    EditBarView mCropImageEb;
    EditBarView mMattingEb;

    /**
     * Unbound in onDestroy once the editor has been released.
     */
    private EditActivity_ViewBinding mBinding;
    /**
     * The manager of the current page. openPage replaces it and releaseEditor sets it to null, so
     * most handlers check it before use.
     */
    private CanvasEditManager mEditManager;
    /**
     * Shared with DesignManager. Its page items are changed in place, for example thumbURI by
     * savePage.
     */
    private EditContent mEditContent;
    private String mRootPath;
    /**
     * The createType of a design made by a tool: 2 opens the mark tool, 3 the watermark bar, 5 a
     * new text and 8 the stickers once the page is loaded.
     */
    private int mEditMode;
    /**
     * Index into itemList of the page that is loaded now.
     */
    private int mPageIndex = 0;
    /**
     * The element last selected or clicked. It is null when a box of several elements or the
     * background is selected, or when nothing is.
     */
    private CanvasElement mSelectedElement;
    private final ImageListAdapter mPageAdapter = new ImageListAdapter();
    /**
     * Whether the design is kept on the device: before this visit (its page has a thumbnail there)
     * or by a save in it.
     */
    private boolean mKeptDesign;
    /**
     * One adjuster shared by the text bar, the sticker bar and the sticker sheet. Each of them
     * resets it when it closes.
     */
    private final WatermarkHelper.LayoutAdjuster mLayoutAdjuster = new WatermarkHelper.LayoutAdjuster();

    /**
     * Opens DesignManager's current content; rootPath is the edit folder its pages live under.
     */
    public static void startEditActivity(FragmentActivity activity, int editMode, String rootPath, boolean isFromDraft) {
        // A null activity is ignored.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra(EXTRA_EDIT_MODE, editMode);
        intent.putExtra(EXTRA_ROOT_PATH, rootPath);
        intent.putExtra(EXTRA_FROM_DRAFT, isFromDraft);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        mBinding = new EditActivity_ViewBinding(this, getWindow().getDecorView());

        // Mode 0, the default, triggers none of the special start actions below.
        mEditMode = getIntent().getIntExtra(EXTRA_EDIT_MODE, 0);
        mRootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        mEditContent = DesignManager.getInstance().getCurrentContent();
        // Closes at once without pages or a root path. The code further down reads itemList.get(0)
        // without checking again.
        if (mEditContent == null || mEditContent.itemList == null || mEditContent.itemList.isEmpty() || TextUtils.isEmpty(mRootPath)) {
            finish();
            return;
        }

        mEditTitleBar.setOnEditBtnClickListener(this);
        mEditTitleBar.setOnBackBtnClickListener(this::onBackPressed);
        // A thumbnail already on disk marks the design as kept. That turns off auto-save and makes
        // dropEdits keep the design instead of deleting it.
        mKeptDesign = FileUtils.exists(mEditContent.itemList.get(0).thumbURI);
        mEditTitleBar.setTvRightText(getString(R.string.edit_save));
        mEditTitleBar.setOnRightTextViewOnClickListener(v -> saveDesign());
        mEditBottomBar.setOnEditBottomBarListener(this);
        // The page strip button shows only for a design with more than one page.
        mEditBottomBar.setMulitPageVisibility(mEditContent.itemList.size() > 1 ? View.VISIBLE : View.GONE);
        mEditTextBar.setParentActivity(this);
        mEditTextBar.setOnEditViewHideListener(() -> {
            mEditTextBar.setVisibility(View.GONE);
            mLayoutAdjuster.resetLayout();
        });
        mEditWatermarkBar.setParentActivity(this);
        // Hidden until showColorButton finds colours on the selected photo.
        mColorEb.setVisibility(View.GONE);
        mColorEb.setOnClickListener(v -> onImageColorClick());
        mEditMultiPageView.setVisibility(View.GONE);
        mEditMultiPageView.setAdapter(mPageAdapter);
        mEditMultiPageView.addOnItemChangedListener((holder, position) -> {
            // Reacts only while the strip is visible and the page differs. The scrollToPosition in
            // onMultiPageSelected lands on mPageIndex, so it does not reload the page.
            if (mEditMultiPageView.getVisibility() == View.VISIBLE && position != mPageIndex) {
                openPage(position);
            }
        });
        mEditMultiPageView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(mEditMultiPageView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A tap on a page only closes the strip; the page was already opened when the
                // strip came to rest on it.
                mEditMultiPageView.setVisibility(View.GONE);
            }
        });

        openPage(0);
        // Collage modes show the splice panel straight away.
        if (6 == mEditMode || 7 == mEditMode) {
            showSpliceTemplates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The editor is released before the views are unbound.
        releaseEditor();
        if (mBinding != null) {
            mBinding.unbind();
            mBinding = null;
        }
    }

    private void releaseEditor() {
        if (mEditManager != null) {
            // Unregisters only if DesignManager still holds this manager, so a manager set by
            // another editor is left alone.
            if (DesignManager.getInstance().getCanvasEditor() == mEditManager) {
                DesignManager.getInstance().setCanvasEditor(null);
            }
            mEditManager.release();
            mEditManager = null;
        }
        mSelectedElement = null;
    }

    /**
     * Loads page index of the content into the layout; the manager reports onCanvasLoaded when the
     * document is on screen.
     */
    private void openPage(int index) {
        // The index must be within itemList; callers pass 0 or a position from the strip.
        EditContentItem item = mEditContent.itemList.get(index);
        // An unreadable page shows a toast and closes the editor.
        CanvasModel canvasModel = CanvasModel.parseFromJsonFile(item.jsonPath);
        if (canvasModel == null) {
            ToastHelper.showToastResId(R.string.edit_open_failed);
            finish();
            return;
        }
        // The old manager is released only after the new page has parsed.
        releaseEditor();
        mPageIndex = index;
        // Hides a snapshot overlay that savePage may have left showing.
        mEditSnapshotImgView.setVisibility(View.GONE);
        mEditManager = CanvasEditFactory.getInstance().createEditManager(canvasModel, UserCache.getInstance().getUserId(),
                mEditContent.worksId, item.designId, mRootPath, mEditContent.resDomain, mEditLayout, this);
        DesignManager.getInstance().setCanvasEditor(mEditManager);
    }

    public View getCenterLayout() {
        return mEditLayout;
    }

    public CanvasEditManager getEditManager() {
        return mEditManager;
    }

    // ---------------- CanvasEditListener ----------------

    @Override
    public void onCanvasLoaded() {
        // A new manager starts with an empty history, so undo and redo begin disabled.
        mEditTitleBar.updateButtonVisibility(0, false);
        mEditTitleBar.setRevokeEnabled(false);
        mEditTitleBar.setRedoEnabled(false);
        // A user without VIP, on a VIP template that was not bought, gets the remove-watermark
        // button on the canvas.
        if (!UserCache.getInstance().isVip() && (mEditContent.isVipTemplate && !mEditContent.isBuyTemplate)) {
            WatermarkHelper.addRemoveWatermarkButton(this, mEditManager);
        }
        // Grid collages apply the spacing currently chosen in the splice panel to the fresh page.
        if (6 == mEditMode) {
            setGridFrame(mSpliceTemplateView.getCurrentGridFrame());
        }
        if (2 == mEditMode || 3 == mEditMode || 5 == mEditMode || 8 == mEditMode) {
            // Mode 2 goes to function 5, 3 to 8, 5 to 3 and 8 to 4. The mode is then reset to 0 so
            // later loads, such as another page, do not repeat the action.
            onFunctionSelected(2 == mEditMode ? 5 : 3 == mEditMode ? 8 : 5 == mEditMode ? 3 : 4);
            mEditMode = 0;
        }
    }

    @Override
    public void onElementSelected(int elementType, CanvasElement element) {
        mSelectedElement = element;
        // Title state 0 with no element, 4 for element type 10 and 1 for any other type.
        mEditTitleBar.updateButtonVisibility(element == null ? 0 : elementType == 10 ? 4 : 1, false);
        mEditBgBar.setVisibility(View.GONE);
        // The photo bar shows only for a type-1 element.
        mEditImageBar.setVisibility(1 == elementType && element != null ? View.VISIBLE : View.GONE);
        showColorButton();
        // Selecting anything other than a text (type 3) closes an open text bar.
        if (3 != elementType && mEditTextBar.getVisibility() == View.VISIBLE) {
            mEditTextBar.setVisibility(View.GONE);
        }
        // Svg stickers (type 2) get the sticker colour bar, whose replace opens the sheet with
        // this element to be replaced. Any other selection dismisses that bar.
        if (2 == elementType && element instanceof CanvasSvgElement) {
            StickyPopupWindow2 stickyBar = StickyPopupWindow2.show(this, mEditManager, (CanvasSvgElement) element, mLayoutAdjuster, mEditTitleBar);
            if (stickyBar != null) {
                stickyBar.setStickyColors(((CanvasSvgElement) element).getColorList());
                stickyBar.setOnSelectedStickyListener(() -> showStickers(element));
            }
        } else {
            StickyPopupWindow2.dismissInstance();
        }
    }

    @Override
    public void onElementClicked(int elementType, CanvasElement element) {
        mSelectedElement = element;
        // A click on a text opens the text bar. A click on a type-10 element opens the watermark
        // bar.
        if (3 == elementType && element != null) {
            showTextBar((CanvasEditTextElement) element);
        } else if (10 == elementType && mEditWatermarkBar != null) {
            mEditWatermarkBar.setVisibility(View.VISIBLE);
            mEditWatermarkBar.initEditors();
        }
    }

    @Override
    public void onBoxedElementsChanged(List<CanvasElement> elements) {
        // A box of several elements clears the single selection, so delete and copy do not act on
        // an element selected earlier.
        mSelectedElement = null;
        mEditTitleBar.updateButtonVisibility(elements == null || elements.isEmpty() ? 0 : 4, false);
    }

    @Override
    public void onBackgroundSelected(CanvasBackground background) {
        mSelectedElement = null;
        mEditImageBar.setVisibility(View.GONE);
        mEditBgBar.setVisibility(View.VISIBLE);
        // The title bar state depends on whether the background is a photo or a plain colour, as
        // hasBackgroundPhoto decides.
        mEditTitleBar.setActionState(hasBackgroundPhoto() ? EditTitleBar.BarState.SELECT_BG_PHOTO : EditTitleBar.BarState.SELECT_BG_COLOR);
    }

    @Override
    public void onUndoStateChanged(boolean enable) {
        mEditTitleBar.setRevokeEnabled(enable);
        showColorButton();
        // Every change of undo state is taken as an edit, so it also drives auto-save.
        autoSavePage();
    }

    @Override
    public void onRedoStateChanged(boolean enable) {
        mEditTitleBar.setRedoEnabled(enable);
    }

    @Override
    public void onGroupElementChanged(CanvasEditElementGroup group, int index, CanvasElement element) {
        // A change inside a group is handled as if that element had been selected; a null element
        // is treated as type 0.
        onElementSelected(element == null ? 0 : element.getElementType(), element);
    }

    @Override
    public void onElementScaled(CanvasEditTextElement element, float factor) {
        // Pinch-scaling the text being edited keeps the text bar's size control in step with it.
        if (mEditTextBar.getVisibility() == View.VISIBLE && mEditTextBar.getCanvasEditTextElement() == element) {
            mEditTextBar.setTextSize(factor);
        }
    }

    private void showTextBar(CanvasEditTextElement element) {
        mLayoutAdjuster.bind(mEditManager, element, element.getParentGroup(), mEditLayout);
        mEditTextBar.bindElement(mEditManager, mLayoutAdjuster, element);
        mEditTextBar.setVisibility(View.VISIBLE);
    }

    // ---------------- title bar ----------------

    @Override
    public void onEditButtonClick(View view, int buttonID) {
        if (mEditManager == null) {
            return;
        }
        // Button ids from the title bar: 0 undo, 1 redo, 2 delete, 4 copy, 5 bring to top, 6 and 7
        // the crop and frame functions, 8 the watermark removal dialog, 9 paste.
        switch (buttonID) {
            case 0:
                mEditManager.undo();
                break;
            case 1:
                mEditManager.redo();
                break;
            case 2:
                if (mSelectedElement != null) {
                    mEditManager.removeAndClear(mSelectedElement);
                }
                break;
            case 4:
                if (mSelectedElement == null) {
                    break;
                }
                // With several pages a popup asks whether to copy to this page or to another. With
                // one page the element is duplicated right away.
                if (mEditContent.itemList.size() > 1) {
                    EditCopyWindow copyWindow = new EditCopyWindow(this, this);
                    copyWindow.setOnEditCopyListener(this);
                    copyWindow.showAsDropDown(view);
                } else {
                    onCopyToCurrPage();
                }
                break;
            case 5:
                if (mSelectedElement != null) {
                    mEditManager.moveToTop(mSelectedElement);
                }
                break;
            case 6:
            case 7:
                onFunctionSelected(buttonID);
                break;
            case 8:
                DesignRemoveWatermarkDialog.showDialog(getSupportFragmentManager());
                break;
            case 9:
                // Paste brings back elements saved by onCopyToOtherPage. A false return shows the
                // failure toast.
                if (!DesignManager.getInstance().restoreElements()) {
                    ToastHelper.showToastResId(R.string.edit_paste_failed);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCopyToCurrPage() {
        if (mEditManager != null && mSelectedElement != null) {
            mEditManager.duplicateElement(mSelectedElement);
        }
    }

    /**
     * The element goes to the clipboard folder; paste on the other page brings it in.
     */
    @Override
    public void onCopyToOtherPage() {
        if (mSelectedElement == null) {
            return;
        }
        // The element is wrapped in a one-item list. The title buttons go back to state 0 whatever
        // the result.
        DesignManager.getInstance().saveElementsJson(new ArrayList<>(Arrays.asList(mSelectedElement)), success -> {
            ToastHelper.showToastResId(success ? R.string.edit_copied : R.string.edit_copy_failed);
            mEditTitleBar.updateButtonVisibility(0, false);
        });
    }

    // ---------------- function bar ----------------

    @Override
    public void onFunctionSelected(int item) {
        if (mEditManager == null) {
            return;
        }
        // Function ids: 0 templates, 1 background, 2 add photo, 3 text sheet, 4 stickers, 5 mark
        // drawing, 6 crop background, 7 background frames, 8 watermark.
        switch (item) {
            case 0:
                // For collages the template entry shows splice templates rather than recommended
                // ones.
                if (6 == mEditMode || 7 == mEditMode) {
                    showSpliceTemplates();
                } else {
                    showRecommendTemplates();
                }
                break;
            case 1:
                mEditManager.selectBackground();
                break;
            case 2:
                // Picks one photo; onActivityResult adds it under REQUEST_ADD_PHOTO.
                PhotoPickerActivity.launchForResult(this, REQUEST_ADD_PHOTO, 0, false, 1, null);
                break;
            case 3: {
                EditQuickInputWindow textSheet = new EditQuickInputWindow(this);
                textSheet.setOnTextTemplateSelectedListener(new EditQuickInputWindow.OnTextTemplateSelectedListener() {
                    @Override
                    public void onTextTemplateSelected(long templateId, int type, String json, String detectJson, String imgDomain, int vip, String flag) {
                        addWordTemplate(json, detectJson, vip);
                    }

                    @Override
                    public void onKeyboardClick() {
                        addDefaultText();
                    }
                });
                textSheet.show(mEditBottomBar);
                break;
            }
            case 4:
                showStickers(null);
                break;
            case 5: {
                // Mark drawing is turned on before the popup shows and turned off when the popup
                // is dismissed.
                mEditManager.enableMarkDraw(1, 10f, "#000000", null);
                MarkPaintPopup markPopup = new MarkPaintPopup(this);
                markPopup.setOnDismissListener(() -> mEditManager.hideMarkDraw());
                markPopup.showAtAnchor(mEditBottomBar, mEditManager);
                break;
            }
            case 6:
                cropBackground();
                break;
            case 7:
                showBackgroundFrames();
                break;
            case 8:
                // An existing watermark group opens the bar. Without one, a template is fetched
                // and added first.
                if (mEditManager.getWatermarkGroup() != null) {
                    showWatermarkBar();
                } else {
                    addWatermark();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The text sheet's keyboard: a new text with the text bar, ready for typing.
     */
    private void addDefaultText() {
        // With no manager nothing is added and nothing else happens.
        CanvasEditTextElement element = mEditManager == null ? null : WatermarkHelper.addDefaultTextElement(mEditManager, mEditLayout, 0);
        if (element != null) {
            mEditManager.selectElement(element);
            mSelectedElement = element;
            showTextBar(element);
            mEditTextBar.backupContent();
            mEditTextBar.showTypefaceSelector();
        }
    }

    /**
     * A word template from the text sheet: its elements as one group at the canvas centre, with
     * the user's business information where its detect json names it.
     */
    private void addWordTemplate(String json, String detectJson, int vip) {
        // The template's vip value goes in as the group's flag; the group is placed at the canvas
        // centre.
        CanvasEditElementGroup group = mEditManager == null ? null : WatermarkHelper.addElementGroup(mEditManager, mEditLayout, json,
                WatermarkHelper.putVipFlag(null, vip), "normal", 1f, 0f, 0f, 0f, true, 0);
        if (group == null) {
            ToastHelper.showToastResId(R.string.request_failed);
            return;
        }
        // Selected as a group, so the title bar and the other bars follow it.
        onElementSelected(group.getElementType(), group);
        DesignManager.getInstance().applyGroupBusinessInfo(group, new Gson().fromJson(detectJson, DesignTemplateDetectInfo.class),
                mEditManager.getDesignPath(), null);
    }

    private void showWatermarkBar() {
        mEditWatermarkBar.setVisibility(View.VISIBLE);
        mEditWatermarkBar.initEditors();
    }

    /**
     * A design without a watermark gets the first template of the server's first watermark tag:
     * its json lists the members of the watermark group, one content per "wmk.text_N".
     */
    private void addWatermark() {
        ApiManager api = ApiManager.getInstance();
        // The first tag's contents are asked for, page 1 with 20 per page. An error in either
        // request, including a tag list that cannot be read, ends in onError, which shows the
        // failure toast.
        api.listWatermarkTags()
                .flatMap(tags -> api.listWatermarkContents(tags.getResultList().getList().get(0).watermarkTemplateTagId, 1, 20))
                .subscribe(new ResponseSubscriber<BaseListResponse<EditWatermarkContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastHelper.showToastResId(R.string.request_failed);
                    }

                    @Override
                    public void onResponse(BaseListResponse<EditWatermarkContent> response) {
                        // A failed response or an empty list shows the failure toast.
                        if (response == null || !response.isSucceed() || response.getResultList().getList().isEmpty()) {
                            ToastHelper.showToastResId(R.string.request_failed);
                            return;
                        }
                        // Only the first template is used. Its json is fetched as text, and a
                        // failed fetch passes null on.
                        DownloadHelper.fetchText(response.getResultList().getList().get(0).jsonUrl,
                                (success, json) -> addWatermarkGroup(success ? json : null));
                    }
                });
    }

    /**
     * The group takes as many contents as the template has, at the canvas centre; the watermark bar
     * opens on it.
     */
    private void addWatermarkGroup(String json) {
        if (mEditManager == null) {
            return;
        }
        CanvasEditElementGroup group = null;
        if (json != null) {
            // Counts the watermark text keys. For example, json holding "wmk.text_1" and
            // "wmk.text_2" splits into 3 pieces, which gives 2.
            int contentNum = json.split("\"wmk\\.text_").length - 1;
            group = WatermarkHelper.addWatermarkGroup(mEditManager, mEditLayout, json, "normal", 1f, 0.5f, 0f, 0f,
                    contentNum, contentNum, 0);
        }
        if (group == null) {
            ToastHelper.showToastResId(R.string.request_failed);
            return;
        }
        // Selected directly, so the bar edits the new group.
        mSelectedElement = group;
        showWatermarkBar();
    }

    /**
     * A collage (edit mode 6 for several photos, 7 for one): the splice template panel lists the
     * server's templates for as many photos, and a picked one takes the same photos.
     */
    private void showSpliceTemplates() {
        // No detected photos means no panel.
        List<DesignDetectItem> photos = DesignManager.getInstance().getDetectItems();
        if (photos == null || photos.isEmpty()) {
            return;
        }
        mSpliceTemplateView.setOnSpliceTemplateWndViewListener(new EditSpliceTemplateWndView.SpliceTemplateWndViewListener() {
            @Override
            public void onGridVisibilityChanged(boolean visible) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mEditLayout.getLayoutParams();
                // The edit area's bottom margin follows the panel's height while the grid is
                // visible, and the bottom bar's height otherwise.
                lp.bottomMargin = visible ? mSpliceTemplateView.getNormalHeight() : mEditBottomBar.getLayoutParams().height;
                mEditLayout.setLayoutParams(lp);
            }

            @Override
            public void onTemplateSelected(int type, DesignTemplateContent template) {
                List<String> paths = new ArrayList<>();
                // The photo paths go in detect-item order; on success the updated content reopens
                // at page 0.
                for (DesignDetectItem photo : DesignManager.getInstance().getDetectItems()) {
                    paths.add(photo.value);
                }
                DesignManager.getInstance().updateEditContent(mEditContent, template, paths, success -> {
                    if (success) {
                        openPage(0);
                    } else {
                        ToastHelper.showToastResId(R.string.open_failed);
                    }
                });
            }

            @Override
            public void onGridFrameChanged(int frame) {
                setGridFrame(frame);
            }
        });
        mSpliceTemplateView.setVisibility(View.VISIBLE);
        // Mode 6 lists grid templates; mode 7 lists poster templates.
        mSpliceTemplateView.setSpliceType(6 == mEditMode ? EditSpliceTemplateWndView.TYPE_GRID : EditSpliceTemplateWndView.TYPE_POSTER);
        mSpliceTemplateView.setSpliceImageCount(photos.size());
    }

    /**
     * The sticker sheet: the sticker picked there (under a tag or among the recent ones) is added,
     * or takes the place of the one given (the sticker bar's replace).
     */
    private void showStickers(CanvasElement replaced) {
        StickyPopupWindow stickyPopup = StickyPopupWindow.showForSearch(mEditBottomBar, mEditTitleBar, 1);
        if (stickyPopup != null) {
            // The same lambda serves both selection paths of the sheet. A null replaced element
            // means a plain add.
            StickyPopupWindow.OnSelectedStickyListener listener = (stickyTagId, imgUrl, width, height, directSelect, isVip) ->
                    addSticky(stickyTagId, imgUrl, width, height, replaced);
            stickyPopup.setOnStickySelectListener(listener);
            stickyPopup.setOnSelectedStickyListener(listener);
            stickyPopup.setOnDismissListener(mLayoutAdjuster::resetLayout);
        }
    }

    /**
     * An svg sticker comes with its size; a picture sticker is placed once it has loaded, at the
     * picture's size.
     */
    private void addSticky(long stickyTagId, String imgUrl, int width, int height, CanvasElement replaced) {
        // Decided by the URL suffix. An svg takes the width and height given by the sheet.
        if (imgUrl.endsWith(".svg")) {
            placeSticky(WatermarkHelper.addStickyColorElement(mEditManager, mEditLayout, stickyTagId, imgUrl, width, height), replaced);
            return;
        }
        // The bitmap is loaded only for its size; the element itself is added from imgUrl at that
        // size.
        mEditManager.loadBitmap(imgUrl, bitmap -> {
            // The manager may have been released while the picture loaded.
            if (bitmap != null && mEditManager != null) {
                placeSticky(WatermarkHelper.addImageElement(mEditManager, mEditLayout, bitmap.getWidth(), bitmap.getHeight(), imgUrl, true), replaced);
            }
        });
    }

    /**
     * A sticker put in the place of the replaced one: fitted into its box about the same centre,
     * turned and layered as it was; adding it and removing the other are one undo step.
     */
    private void placeSticky(CanvasElement sticker, CanvasElement replaced) {
        // Without an element to replace, the sticker stays where the helper placed it.
        if (sticker == null || replaced == null) {
            return;
        }
        CanvasTransform box = replaced.getContentData().transform;
        CanvasTransform size = sticker.getContentData().transform;
        // For example, a 200 by 100 box at scale 1 and a 50 by 50 sticker give min(4, 2) = 2. The
        // sticker becomes 100 by 100, moved 50 right and 0 down from the box's corner.
        float scale = Math.min(box.width * box.scaleX / size.width, box.height * box.scaleY / size.height);
        sticker.setScale(scale, scale);
        sticker.setPosition(box.left + (box.width * box.scaleX - size.width * scale) / 2, box.top + (box.height * box.scaleY - size.height * scale) / 2);
        sticker.setRotation(box.rotate);
        // The index is taken while the replaced element is still in the list, so the sticker takes
        // its layer.
        mEditManager.moveElementTo(sticker, mEditManager.getElementList().indexOf(replaced), false);
        mEditManager.removeWithLastCommand(replaced);
        mEditManager.selectElement(sticker);
    }

    private boolean hasBackgroundPhoto() {
        CanvasBackground background = mEditManager == null ? null : mEditManager.getCanvasModel().data.background;
        // A texture in repeat mode does not count as a photo; onBgColorClick writes that mode for
        // colour fills.
        return background != null && background.texture != null && !TextUtils.isEmpty(background.texture.uri)
                && !"repeat".equals(background.texture.mode);
    }

    /**
     * The canvas's picture in the crop popup, framed as the canvas: the part the user frames
     * becomes the picture's transform, recorded for undo. Without a picture the background bar
     * opens to pick one.
     */
    private void cropBackground() {
        // Without a photo, a toast is shown and the background is selected so its bar opens.
        if (!hasBackgroundPhoto()) {
            ToastHelper.showToastResId(R.string.edit_crop_no_photo);
            mEditManager.selectBackground();
            return;
        }
        CropImagePopup cropPopup = new CropImagePopup(this);
        cropPopup.setOnCropImageCompleteListener((path, angle, transX, transY, scale) -> {
            if (mEditManager != null) {
                mEditManager.setBackgroundTransform(transX, transY, (float) scale, (float) scale, angle, true);
            }
        });
        // The texture uri is resolved by the manager, and the popup is framed at the canvas's
        // size.
        cropPopup.loadImageFromPath(mEditManager.resolveImageUri(mEditManager.getCanvasModel().data.background.texture.uri),
                mEditManager.getCanvasWidth(), mEditManager.getCanvasHeight());
        cropPopup.show(mEditLayout);
    }

    /**
     * The server's frames for backgrounds (the styles of its background tags) in a row above the
     * function bar, "no frame" first; a second tap on the function closes the row.
     */
    private void showBackgroundFrames() {
        // Acts as a toggle: any view already in the container counts as the row being open, so the
        // container is cleared and the method returns.
        if (mFrameContainer.getChildCount() > 0) {
            mFrameContainer.removeAllViews();
            return;
        }
        PhotoEffectStyleListAdapter frameAdapter = new PhotoEffectStyleListAdapter();
        EditStyleContent noFrame = new EditStyleContent();
        // -1 marks the "no frame" entry, which applyBackgroundFrame checks for.
        noFrame.styleId = -1L;
        frameAdapter.setStyles(new ArrayList<>(Arrays.asList(noFrame)));
        frameAdapter.setOnPhotoEffectStyleListener(this::applyBackgroundFrame);
        RecyclerView frameList = new RecyclerView(this);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(frameAdapter);
        // The row is 65dp high.
        mFrameContainer.addView(frameList, FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(65f));
        // The tags are fetched first, then one request per tag. Each request appends up to 30
        // styles when it arrives, so the list order follows the order of the responses.
        ApiManager.getInstance().listStyleTags(1).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleTag>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleTag> response) {
                if (response == null || !response.isSucceed() || response.getResultList() == null || response.getResultList().getList() == null) {
                    return;
                }
                for (EditStyleTag tag : response.getResultList().getList()) {
                    ApiManager.getInstance().listStyleContents(tag.styleTagId, 1, 30).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
                        @Override
                        public void onResponse(BaseListResponse<EditStyleContent> styles) {
                            if (styles != null && styles.isSucceed() && styles.getResultList() != null) {
                                frameAdapter.appendStyles(styles.getResultList().getList());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * "No frame" clears the canvas's frame; a frame style is fetched, put on the canvas and
     * offered for adjusting.
     */
    private void applyBackgroundFrame(EditStyleContent style) {
        // The no-frame entry, or a style with no json url, clears the frame.
        if (-1L == style.styleId || TextUtils.isEmpty(style.jsonUrl)) {
            mEditManager.setBackgroundFrame(null, true);
            return;
        }
        DownloadHelper.fetchText(style.jsonUrl, (success, json) -> {
            CanvasEffectStyle effectStyle = null;
            try {
                // A parse error is caught and treated like a failed fetch.
                effectStyle = success ? new Gson().fromJson(json, CanvasEffectStyle.class) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A false return from setBackgroundFrame counts as a failure too.
            if (effectStyle == null || mEditManager == null || !mEditManager.setBackgroundFrame(effectStyle, true)) {
                ToastHelper.showToastResId(R.string.open_failed);
                return;
            }
            adjustBackgroundFrame();
        });
    }

    /**
     * Frame width (the border's width on the canvas) and opacity, live on the canvas; the
     * change is recorded once the panel closes.
     */
    private void adjustBackgroundFrame() {
        // Cloned so the undo record has the frame as it was before any adjustment.
        final CanvasFrame before = mEditManager.getCanvasModel().data.background.frame.clone();
        // The border is the first stretchArea value if it is positive, otherwise 1. For example,
        // 20 at scaleX 1.5 shows as 30, and setting it to 40 gives scaleX 40 / 20 = 2.
        final float border = before.stretchArea != null && !before.stretchArea.isEmpty() && before.stretchArea.get(0) > 0 ? before.stretchArea.get(0) : 1f;
        FrameAdjustPopup adjustPopup = new FrameAdjustPopup(this, this);
        adjustPopup.setFrameWidth(Math.round(border * before.scaleX));
        adjustPopup.setFrameOpacity(Math.round(before.opacity * 100));
        adjustPopup.setOnFrameChangedListener(new FrameAdjustPopup.OnFrameChangedListener() {
            @Override
            public void onAdjustStart() {
            }

            @Override
            public void onAdjustEnd() {
            }

            @Override
            public void onOpacityChanged(int opacity) {
                CanvasFrame frame = mEditManager.getCanvasModel().data.background.frame;
                if (opacity != Math.round(frame.opacity * 100)) {
                    // Applied only on a real change. The false argument keeps these live steps out
                    // of the history, and the dismiss listener records the whole change.
                    mEditManager.setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, opacity / 100f, false);
                }
            }

            @Override
            public void onWidthChanged(int pixelWidth) {
                CanvasFrame frame = mEditManager.getCanvasModel().data.background.frame;
                if (pixelWidth != Math.round(border * frame.scaleX)) {
                    mEditManager.setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, pixelWidth / border, frame.opacity, false);
                }
            }
        });
        adjustPopup.setOnDismissListener(() -> {
            if (mEditManager != null) {
                // Recorded as change type 2 with the frame from before and a clone of the current
                // one.
                mEditManager.recordChange(2, before, mEditManager.getCanvasModel().data.background.frame.clone());
            }
        });
        adjustPopup.show();
    }

    /**
     * The server's templates recommended for this design (for its template, or for its size);
     * a picked one opens in the template preview, whose "start design" opens it in the editor.
     */
    private void showRecommendTemplates() {
        RecommendTemplatePopup templatePopup = new RecommendTemplatePopup(this);
        // The picked template is fetched in full. The popup closes only on success; a failed
        // response shows its message.
        templatePopup.setOnRecommendTemplateListener(template ->
                ApiManager.getInstance().getDesignTemplate(template.templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (response != null && response.isSucceed() && response.getResult() != null) {
                            templatePopup.dismiss();
                            DesignManager.getInstance().showPreviewDialogWithMode(getSupportFragmentManager(), response.getResult(), 0, 0, true, false, null);
                        } else if (response != null) {
                            ToastHelper.showToastTextApp(response.getMsg());
                        }
                    }
                }));
        templatePopup.showAt(mEditBottomBar, mEditContent.templateId, mEditContent.width, mEditContent.height);
    }

    /**
     * Sets the spacing between the cells of a grid collage for the splice panel's frame (-1 to
     * -4: none to widest): cells along the canvas's edges keep that spacing to the edge, and each
     * pair of neighbours that spacing between them.
     */
    private void setGridFrame(int frame) {
        List<DesignDetectItem> cells = DesignManager.getInstance().getDetectItems();
        // Needs a manager and the detected cells.
        if (mEditManager == null || cells == null) {
            return;
        }
        List<String> cellNames = new ArrayList<>();
        for (DesignDetectItem cell : cells) {
            cellNames.add(cell.name);
        }
        float width = mEditManager.getCanvasWidth();
        float height = mEditManager.getCanvasHeight();
        // Frame -1 gives 0 and -4 gives a twentieth of the shorter side. For example, a 1200 by
        // 1800 canvas at -3 gives 2 × 1200 / 60 = 40.
        float spacing = (-frame - 1) * Math.min(width, height) / 60f;
        List<CanvasElement> photos = new ArrayList<>();
        // The current spacing is taken as the smallest distance from any cell edge to a canvas
        // edge. It stays MAX_VALUE when no cell is found.
        float oldSpacing = Float.MAX_VALUE;
        for (CanvasElement element : mEditManager.getElementList()) {
            CanvasTransform t = element.getContentData().transform;
            // Cells are the photo elements whose names match the detect items.
            if (element instanceof CanvasBitmapElement && cellNames.contains(element.getContentData().name)) {
                photos.add(element);
                oldSpacing = Math.min(oldSpacing, Math.min(Math.min(t.left, t.top),
                        Math.min(width - t.left - t.width * t.scaleX, height - t.top - t.height * t.scaleY)));
            }
        }
        for (CanvasElement photo : photos) {
            // A clone is changed and then set, rather than changing the transform in place.
            CanvasTransform t = photo.getContentData().transform.clone();
            float left = cellEdge(t.left, oldSpacing, spacing);
            float top = cellEdge(t.top, oldSpacing, spacing);
            float right = width - cellEdge(width - t.left - t.width * t.scaleX, oldSpacing, spacing);
            float bottom = height - cellEdge(height - t.top - t.height * t.scaleY, oldSpacing, spacing);
            t.left = left;
            t.top = top;
            // Width and height are stored unscaled, so that after scaling the cell spans left to
            // right and top to bottom.
            t.width = (right - left) / t.scaleX;
            t.height = (bottom - top) / t.scaleY;
            photo.setTransform(t);
        }
    }

    /**
     * The distance of a cell's edge from the canvas's edge at the new spacing: an edge on the
     * canvas's edge keeps the whole spacing, one between two cells half of it.
     */
    private static float cellEdge(float distance, float oldSpacing, float spacing) {
        // An edge within 1 unit of the old spacing is an outer edge. Any other edge moves half the
        // change, so for 20 → 40 two neighbours each move 10 and the gap between them grows by 20.
        return Math.abs(distance - oldSpacing) < 1 ? spacing : distance + (spacing - oldSpacing) / 2;
    }

    /**
     * Saves this page and shows the strip of all pages with this one in the centre; the page the
     * strip comes to rest on opens, and a tap on it closes the strip.
     */
    @Override
    public void onMultiPageSelected() {
        // Needs a manager and at least two pages.
        if (mEditManager == null || mEditContent.itemList.size() < 2) {
            return;
        }
        // A second tap closes the strip.
        if (mEditMultiPageView.getVisibility() == View.VISIBLE) {
            mEditMultiPageView.setVisibility(View.GONE);
            return;
        }
        // The page is saved first so the strip shows its current thumbnail.
        savePage(() -> {
            // a saved page's preview is written to the same file each time, so the strip asks for it
            // under the time it opens
            String opened = String.valueOf(System.currentTimeMillis());
            List<String> previews = new ArrayList<>();
            for (EditContentItem item : mEditContent.itemList) {
                // Pages without a thumbnail file pass their thumbURI unchanged.
                previews.add(FileUtils.exists(item.thumbURI)
                        ? Uri.fromFile(new File(item.thumbURI)).buildUpon().appendQueryParameter("t", opened).toString() : item.thumbURI);
            }
            mPageAdapter.setImagePaths(previews);
            mEditMultiPageView.setVisibility(View.VISIBLE);
            mEditMultiPageView.scrollToPosition(mPageIndex);
        });
    }

    // ---------------- photo bar ----------------

    void onImageReplaceClick() {
        // Only a photo can be replaced; onActivityResult applies the picked path.
        if (mSelectedElement instanceof CanvasBitmapElement) {
            PhotoPickerActivity.launchForResult(this, REQUEST_REPLACE_PHOTO, 0, false, 1, null);
        }
    }

    /**
     * The server's frame styles; the one picked is put on the photo, the first entry takes the
     * style off. The change is recorded when the list closes.
     */
    void onImageFrameClick() {
        if (!(mSelectedElement instanceof CanvasBitmapElement)) {
            return;
        }
        final CanvasElement element = mSelectedElement;
        // Style string from before, for the undo record.
        final String styleBefore = mEditManager.getEffectStyleString(element);
        PhotoFrameStylePopup framePopup = new PhotoFrameStylePopup(this);
        framePopup.setOnFrameStyleSelectListener(style -> {
            // A null style comes from the first entry and removes the style.
            if (style == null) {
                mEditManager.resetElementStyle(element);
            } else {
                mEditManager.applyStyleToElement(element, style, 1f);
            }
        });
        framePopup.setOnDismissListener(() -> {
            if (mEditManager != null) {
                // Recorded on every dismiss with the style strings from before and after.
                mEditManager.recordTextChange(element, styleBefore, mEditManager.getEffectStyleString(element));
            }
        });
        framePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The colour button shows for a photo whose style has colours.
     */
    private void showColorButton() {
        // Only photo elements are asked for colours; anything else counts as none.
        List<CanvasEffectColor> colors = mSelectedElement instanceof CanvasBitmapElement ? mEditManager.getEffectStyleColors(mSelectedElement) : null;
        mColorEb.setVisibility(colors != null && !colors.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The colours of the photo's style, changed live on the canvas; the panel's end, however it
     * is closed, records what changed as one step.
     */
    void onImageColorClick() {
        // No type check here, since the colour button shows only for a photo with style colours.
        final CanvasElement element = mSelectedElement;
        final String styleBefore = mEditManager.getEffectStyleString(element);
        PhotoEffectSelectColorDialogFragment colorDialog = new PhotoEffectSelectColorDialogFragment();
        colorDialog.setEditor(mEditManager, element);
        // ON_DESTROY comes however the dialog is closed, so the change is recorded once per
        // opening.
        colorDialog.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) mEditManager.recordTextChange(element, styleBefore, mEditManager.getEffectStyleString(element));
        });
        colorDialog.show(getSupportFragmentManager(), "color");
    }

    /**
     * The filter panel: the photo takes the named filter tapped, and none at a second tap on it.
     */
    void onImageFilterClick() {
        if (mSelectedElement instanceof CanvasBitmapElement) {
            EditFilterFragment panel = new EditFilterFragment();
            panel.setElement((CanvasBitmapElement) mSelectedElement);
            // No onClose; the panels record their own steps.
            showPanel(panel, null);
        }
    }

    /**
     * The transparency panel: the opacity follows the bar, one undo step a drag.
     */
    void onTransparencyClick() {
        if (mSelectedElement != null) {
            EditTransparencyFragment panel = new EditTransparencyFragment();
            panel.setElement(mSelectedElement);
            showPanel(panel, null);
        }
    }

    /**
     * The photo in the canvas's crop mode (element mode 1): the mask's handles frame its box, a
     * drag inside moves the picture in it, and the transform panel sets the box's ratio and turns
     * it. Closing the panel ends the crop, recorded as one step.
     */
    void onImageCropClick() {
        if (!(mSelectedElement instanceof CanvasBitmapElement)) {
            return;
        }
        final CanvasBitmapElement element = (CanvasBitmapElement) mSelectedElement;
        final CanvasPhotoContent photo = (CanvasPhotoContent) element.getContentData();
        // Clones to compare with once the crop ends.
        final CanvasTransform before = photo.transform.clone();
        final CanvasTransform imageBefore = photo.imageTransform.clone();
        CropContent view = element.getEditView();
        // A 1 by 1 white bitmap serves as the crop mask image.
        Bitmap cropArea = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        cropArea.eraseColor(0xFFFFFFFF);
        // The element goes into crop mode before enableCrop and back to mode 0 if enableCrop
        // fails.
        element.setMode(1);
        if (!mEditManager.enableCrop(view.getContentPosX(), view.getContentPosY(), view.getContentWidth(), view.getContentHeight(),
                view.getRotate(), cropArea, true, view)) {
            element.setMode(0);
            return;
        }
        EditPhotoTransformFragment panel = new EditPhotoTransformFragment();
        panel.setElement(element);
        showPanel(panel, () -> {
            element.setMode(0);
            mEditManager.hideCropMask();
            List<EditCommand> steps = new ArrayList<>();
            // Only transforms that changed become commands. Nothing changed means nothing is
            // pushed; one or both changes make one batch.
            if (!before.equals(photo.transform)) {
                steps.add(new TransformCommand(this, element, before, photo.transform.clone()));
            }
            if (!imageBefore.equals(photo.imageTransform)) {
                steps.add(new PropertyCommand<>(this, element, CanvasElement.PROPERTY_IMAGE_TRANSFORM, imageBefore, photo.imageTransform.clone()));
            }
            if (!steps.isEmpty()) {
                mEditManager.pushCommand(new BatchCommand(this, steps));
            }
        });
    }

    /**
     * Shows a panel of the photo bar in frameContainer, with the close bar over the photo bar:
     * closing removes the panel, then runs onClose.
     */
    private void showPanel(Fragment panel, Runnable onClose) {
        // Clears anything already in the container, such as the frames row. commitNow puts the
        // panel in place before the close bar shows.
        mFrameContainer.removeAllViews();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, panel).commitNow();
        EditCommonClosePopup closePopup = new EditCommonClosePopup(this, this);
        closePopup.setOnEditCommonCloseListener(() -> {
            // Removed at once; the container's height is then set back to wrap content.
            getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
            ViewGroup.LayoutParams lp = mFrameContainer.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFrameContainer.setLayoutParams(lp);
            // onClose is skipped if the manager has been released.
            if (onClose != null && mEditManager != null) {
                onClose.run();
            }
        });
        closePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * A photo without a matte goes to AI matting, whose result (event 70) becomes its matte; a
     * matted photo opens the manual matting page.
     */
    void onImageMattingClick() {
        if (!(mSelectedElement instanceof CanvasBitmapElement)) {
            return;
        }
        Bitmap matteBitmap = ((CanvasBitmapElement) mSelectedElement).getMatteBitmap();
        // A missing or empty matte sends the photo's image to AI matting; its result arrives as
        // event 70.
        if (matteBitmap == null || matteBitmap.getWidth() <= 0 || matteBitmap.getHeight() <= 0) {
            mEditManager.loadBitmap(((CanvasPhotoContent) mSelectedElement.getContentData()).imageURI,
                    bitmap -> PhotoMattingActivity.startWithBitmap(this, bitmap, false, 0, 101));
            return;
        }
        // The matte is handed over through DataCache and read back from the same key in
        // onActivityResult.
        DataCache.getInstance().put("KEY_MATTING_BITMAP", matteBitmap);
        MattingActivity.startForResult(this, REQUEST_MATTING);
    }

    void onImageBarCloseClick() {
        mEditImageBar.setVisibility(View.GONE);
        if (mEditManager != null) {
            mEditManager.clearSelection();
        }
    }

    // ---------------- background bar ----------------

    void onBgColorClick() {
        if (mEditManager == null) {
            return;
        }
        // Cloned for the undo record; null when there is no background.
        final CanvasBackground before = mEditManager.getCanvasModel().data.background == null ? null
                : mEditManager.getCanvasModel().data.background.clone();
        // The texture uri is kept across colour changes; it is empty when there is no texture.
        final String textureUri = before != null && before.texture != null ? before.texture.uri : "";
        ColorPickerPopup colorPopup = new ColorPickerPopup(this);
        colorPopup.setOnColorConfirmListener(new ColorPickerPopup.ColorPickerCallback() {
            @Override
            public void onColorReverted(@Nullable String color) {
                // Reverts to the first colour from before, only if there was one. The false
                // argument keeps it out of the history.
                if (before != null && before.colour != null && before.colour.colors != null && !before.colour.colors.isEmpty()) {
                    mEditManager.setBackgroundColor(before.texture != null ? before.texture.mode : "", textureUri, before.colour.colors.get(0), false);
                }
            }

            @Override
            public void onColorConfirmed(String color) {
                // Confirming sets repeat mode and records one change of type 0 from the state
                // before the picker opened.
                CanvasBackground result = mEditManager.setBackgroundColor("repeat", textureUri, color, false);
                if (result != null) {
                    mEditManager.recordChange(0, before, result.clone());
                }
            }

            @Override
            public void onColorPreview(String color) {
                // Previews are not recorded.
                mEditManager.setBackgroundColor("repeat", textureUri, color, false);
            }
        });
        colorPopup.show(getWindow().getDecorView());
    }

    /**
     * The gallery sheet on its gallery tab: the server's photo categories and photos, with the
     * keyword search behind its search icon. The photo picked in either becomes the background.
     */
    void onBgGalleryClick() {
        BackgroundPopup gallery = new BackgroundPopup(this);
        gallery.setOnSelectPhotoListener(new BackgroundPopup.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(String path, int width, int height, boolean keepRatio) {
                setBackgroundPhoto(path);
            }

            @Override
            public void onSearchRequested(BackgroundPopup popup) {
                PhotoSearchPopup search = new PhotoSearchPopup(EditActivity.this);
                search.setOnSelectPhotoListener((photoUrl, imgWidth, imgHeight) -> {
                    setBackgroundPhoto(photoUrl);
                    search.dismiss();
                    popup.dismiss();
                });
                search.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
        gallery.setOnDismissListener(() -> {
            // On close, the background is selected again and the undo and redo buttons are
            // refreshed from the manager, since a photo picked meanwhile was recorded.
            mEditManager.selectBackground();
            mEditTitleBar.setRevokeEnabled(mEditManager.canUndo());
            mEditTitleBar.setRedoEnabled(mEditManager.canRedo());
        });
        mEditTitleBar.setActionState(EditTitleBar.BarState.SHOW_BG_SELECTOR);
        gallery.showAt(getWindow().getDecorView(), 0);
        // Opens on tab 2, the gallery tab.
        gallery.selectTab(2);
    }

    void onBgPhotoClick() {
        PhotoPickerActivity.launchForResult(this, REQUEST_BACKGROUND_PHOTO, 0, false, 1, null);
    }

    void onBgBarCloseClick() {
        mEditBgBar.setVisibility(View.GONE);
        mEditTitleBar.updateButtonVisibility(0, false);
    }

    @Override
    public void onEvent(int code, Intent intent) {
        super.onEvent(code, intent);
        // Event 70 puts the AI matting result into the selected photo.
        if (70 == code && mSelectedElement instanceof CanvasBitmapElement && MattingManager.getInstance().getResult() != null) {
            ((CanvasBitmapElement) mSelectedElement).replaceImage(MattingManager.getInstance().getResult().resultBitmap, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the generic checks, since the matting result comes through DataCache
        // rather than the intent.
        if (REQUEST_MATTING == requestCode && resultCode == Activity.RESULT_OK && mSelectedElement instanceof CanvasBitmapElement) {
            ((CanvasBitmapElement) mSelectedElement).replaceImage((Bitmap) DataCache.getInstance().get("KEY_MATTING_BITMAP"), true);
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || mEditManager == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTO_PATH_LIST);
        // Only the first picked path is used.
        String path = paths == null || paths.isEmpty() ? null : paths.get(0);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (REQUEST_ADD_PHOTO == requestCode) {
            // The new photo is selected and the bars update as if it had been tapped.
            CanvasBitmapElement element = WatermarkHelper.addImageElement(mEditManager, mEditLayout, 0, 0, path, false);
            if (element != null) {
                mEditManager.selectElement(element);
                onElementSelected(element.getElementType(), element);
            }
        } else if (REQUEST_REPLACE_PHOTO == requestCode && mSelectedElement instanceof CanvasBitmapElement) {
            WatermarkHelper.setProcessedImage((CanvasBitmapElement) mSelectedElement, path);
        } else if (REQUEST_BACKGROUND_PHOTO == requestCode) {
            setBackgroundPhoto(path);
        }
    }

    /**
     * Fills the canvas with the centre of the photo, recorded for undo.
     */
    private void setBackgroundPhoto(String path) {
        final CanvasBackground before = mEditManager.getCanvasModel().data.background == null ? null
                : mEditManager.getCanvasModel().data.background.clone();
        // PNG is detected from the file extension.
        final boolean isPng = TextUtils.equals(FileExtUtils.getExtension(path), "png");
        Glide.with(this).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (mEditManager == null) {
                    return;
                }
                // A centre rectangle of the photo matching the canvas, which is then copied out as
                // its own bitmap.
                Rect cropRect = BitmapUtils.getCenterCropRect(resource, mEditManager.getCanvasWidth(), mEditManager.getCanvasHeight());
                Bitmap centerCrop = Bitmap.createBitmap(resource, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                mEditManager.setBackgroundBitmap("centerCrop", centerCrop, isPng, "", null, null, false,
                        background -> {
                            if (background != null) {
                                // Recorded only once the manager reports a background.
                                mEditManager.recordChange(0, before, background.clone());
                            }
                        });
            }

            @Override
            public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
            }
        });
    }

    // ---------------- save ----------------

    /**
     * Writes the page's document and a thumbnail of it into the page folder, then calls done.
     */
    private void savePage(Runnable done) {
        final EditContentItem item = mEditContent.itemList.get(mPageIndex);
        // Drawing is hidden and the selection cleared so neither shows in the thumbnail.
        mEditManager.hideMarkDraw();
        mEditManager.clearSelection();
        // On failure the title bar, disabled by saveDesign, is enabled again, and done never runs.
        if (!mEditManager.getCanvasModel().saveToJsonFile(item.jsonPath)) {
            ToastHelper.showToastResId(R.string.edit_save_failed);
            mEditTitleBar.setEnabled(true);
            return;
        }
        // Always thumb.jpg in the design folder, overwritten on each save; hence the time query in
        // the page strip.
        final String thumbPath = mEditManager.getDesignPath() + "thumb.jpg";
        // A synchronous capture covers the canvas until the asynchronous snapshot returns.
        mEditSnapshotImgView.setImageBitmap(mEditManager.captureCanvasView(true));
        mEditSnapshotImgView.setVisibility(View.VISIBLE);
        mEditManager.captureSnapshotAsync(bitmap -> {
            mEditSnapshotImgView.setImageBitmap(null);
            mEditSnapshotImgView.setVisibility(View.GONE);
            // thumbURI changes only when the thumbnail was written. done runs either way.
            if (bitmap != null && BitmapUtils.saveBitmap(bitmap, thumbPath, false)) {
                item.thumbURI = thumbPath;
            }
            done.run();
        });
    }

    void saveDesign() {
        saveDesign(null);
    }

    /**
     * Saves the page locally (state 2), then uploads the design for a signed-in user; done, when
     * given, runs after that.
     */
    private void saveDesign(Runnable done) {
        if (mEditManager == null) {
            return;
        }
        // Disabled against repeated saves; every path that ends the save enables it again.
        mEditTitleBar.setEnabled(false);
        savePage(() -> {
            mEditContent.time = System.currentTimeMillis();
            // State 2 plus mKeptDesign turns auto-save off from here on.
            mEditContent.updateState(2, true);
            mKeptDesign = true;
            if (!UserCache.getInstance().isUserLogin()) {
                mEditTitleBar.setEnabled(true);
                ToastHelper.showToastResId(R.string.edit_saved_locally);
                if (done != null) {
                    done.run();
                }
                return;
            }
            DesignManager.getInstance().uploadEditContent(mEditContent, (code, message, result) -> {
                mEditTitleBar.setEnabled(true);
                // Code 0 is taken as a successful upload.
                ToastHelper.showToastResId(code != null && code == 0 ? R.string.edit_saved : R.string.edit_upload_failed);
                if (done != null) {
                    done.run();
                }
            });
        });
    }

    /**
     * With auto-save on, every change to a design not yet kept is written to the page's document as
     * the editor goes, with the canvas as it shows for its thumbnail, so that an edit cut short can
     * be gone on with; a kept design's document changes only when it is saved.
     */
    private void autoSavePage() {
        // Skipped without a manager, for a kept design, or when auto-save is off.
        if (mEditManager == null || mKeptDesign || !DesignManager.getInstance().isAutoSaveEnabled()) {
            return;
        }
        mEditManager.getCanvasModel().saveToJsonFile(mEditContent.itemList.get(mPageIndex).jsonPath);
        // A layout not yet measured gets its json saved but no thumbnail.
        if (mEditLayout.getWidth() <= 0 || mEditLayout.getHeight() <= 0) {
            return;
        }
        // A full-size ARGB copy of the edit layout, drawn on this thread.
        Bitmap thumb = Bitmap.createBitmap(mEditLayout.getWidth(), mEditLayout.getHeight(), Bitmap.Config.ARGB_8888);
        mEditLayout.draw(new Canvas(thumb));
        BitmapUtils.saveBitmap(thumb, mEditManager.getDesignPath() + "thumb.jpg", false);
    }

    /**
     * Leaving asks with the save prompt: its save sends event 3 (to the cloud) or 100 (kept on the
     * device), see onRouteResult, and its cancel drops the edits.
     */
    @Override
    public void onBackPressed() {
        // Without a manager, as after an early finish in onCreate, back works as usual.
        if (mEditManager == null) {
            super.onBackPressed();
            return;
        }
        DesignSavePromptDialog.showSavePrompt(getSupportFragmentManager(), mEditContent.worksId, mEditContent.name,
                mEditContent.isVipTemplate && !mEditContent.isBuyTemplate);
    }

    @Override
    public void onRouteResult(int code, Intent intent) {
        super.onRouteResult(code, intent);
        // Acts only for this design's works id, then saves and finishes.
        if ((3 == code || 100 == code) && mEditManager != null
                && intent.getLongExtra("EXTRA_WORKS_ID", 0) == mEditContent.worksId) {
            saveDesign(this::finish);
        }
    }

    /**
     * Leaves without this visit's edits: a design kept before stays as it was kept, any other is
     * deleted with its folder.
     */
    public void dropEdits() {
        if (mKeptDesign) {
            // A kept design is marked state 2 and closed; any other design is deleted first, and
            // the page finishes in the callback.
            mEditContent.updateState(2, true);
            finish();
        } else {
            DesignManager.getInstance().deleteEditContent(mEditContent, deleted -> finish());
        }
    }
}
