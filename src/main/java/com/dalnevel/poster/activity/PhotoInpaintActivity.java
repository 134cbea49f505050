/*
 * Lets the user mark areas of a photo, fill them in with a native inpainter, preview the result
 * and save it to the album. start hands the photo over through the BitmapCache singleton, and
 * onCreate later loads it into PhotoInpaintView, where five tool buttons choose how touches mark
 * or move the image. The inpaint button snapshots the photo and its mark into sourceBitmap and
 * scribbleBitmap, runs the native work on an io thread through runInpaint, and shows the result in
 * the preview container. The direct and smart toggles reuse those snapshots and cache one result
 * per mode until the preview is cancelled or confirmed, and confirming writes the chosen result
 * back into the edit view.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.ColorPalette;
import com.dalnevel.poster.CompleteCallback;
import com.dalnevel.poster.k.BitmapCache;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.FileUtils;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.nativecode.NativeInpainter;
import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.PhotoInpaintView;
import com.dalnevel.poster.ui.dialog.SavePromptDialog;
import com.dalnevel.poster.ui.popupWindow.EditThicknessWindow;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;

import rx.schedulers.Schedulers;

public class PhotoInpaintActivity extends BaseFragmentActivity
    implements PhotoInpaintView.PhotoInpaintListener,
        EditThicknessWindow.ThicknessChangeListener {

  /**
   * Chooses the visible container: the edit container with its tools, or the preview container
   * showing the inpaint result; switchMode moves between them.
   */
  private static final int CONTAINER_MODE_EDIT = 0;

  private static final int CONTAINER_MODE_PREVIEW = 1;

  /**
   * Passed to runInpaint to pick excuteInpaintDirectly or excuteInpaintSmartly; the value also
   * decides which cached result the preview confirm applies.
   */
  private static final int INPAINT_MODE_DIRECT = 0;

  private static final int INPAINT_MODE_SMART = 1;

  @BindView(R.id.llayout_edit_bottombar)
  LinearLayout mEditBottomBarLayout;

  @BindView(R.id.clayout_preview_container)
  ConstraintLayout mPreviewContainerLayout;

  @BindView(R.id.clayout_edit_container)
  ConstraintLayout mEditContainerLayout;

  @BindView(R.id.customv_inpaint_view)
  PhotoInpaintView mInpaintCustomView;

  @BindView(R.id.customv_preview_view)
  GestureImageView mPreviewCustomView;

  @BindView(R.id.txt_undo)
  TextView mUndoTxtView;

  @BindView(R.id.txt_redo)
  TextView mRedoTxtView;

  @BindView(R.id.txt_edit_save)
  TextView mSaveTxtView;

  @BindView(R.id.txt_scribble_mark)
  TextView mScribbleMarkTxtView;

  @BindView(R.id.txt_rect_mark)
  TextView mRectMarkTxtView;

  @BindView(R.id.txt_eraser)
  TextView mEraserTxtView;

  @BindView(R.id.txt_fetch_color)
  TextView mFetchColorTxtView;

  @BindView(R.id.txt_move_or_zoom)
  TextView mMoveOrZoomTxtView;

  @BindView(R.id.imgv_inpaint)
  ImageView mInpaintImgView;

  @BindView(R.id.txt_inpaint_directly)
  TextView mInpaintDirectlyTxtView;

  @BindView(R.id.txt_inpaint_smartly)
  TextView mInpaintSmartlyTxtView;

  /**
   * Starts in edit mode to match the visibility set in onCreate, since switchMode returns early
   * when asked for the mode it already holds.
   */
  private int containerMode = CONTAINER_MODE_EDIT;

  private int inpaintMode = 0;

  /**
   * Snapshot inputs from the last inpaint click; both mode toggles run on these same bitmaps, so
   * the two results come from one photo and one mark, and fitPreviewToView reads sourceBitmap for
   * its size.
   */
  private Bitmap sourceBitmap = null;
  private Bitmap scribbleBitmap = null;

  /**
   * Per-mode result caches; a null value means that mode has no result for the current snapshot
   * yet, so its toggle runs the inpainter.
   */
  private Bitmap directResultBitmap = null;

  private Bitmap smartResultBitmap = null;

  /**
   * Created and initialized in onCreate and released in onDestroy; runInpaint does nothing while
   * it is null.
   */
  private NativeInpainter nativeInpainter = null;

  /** The inpaint run in progress, cancelled in onDestroy before the native inpainter is released. */
  private Subscription inpaintSubscription = null;

  private EditThicknessWindow thicknessWindow = null;

  /**
   * Shared by the inpaint view and the thickness window, so the window reopens at the last chosen
   * value.
   */
  private int scribbleThickness = 0;

  /**
   * A null bitmap opens nothing; otherwise the bitmap is parked in BitmapCache instead of the
   * Intent, and loadCurrentBitmap reads it back once the new activity's view is ready.
   */
  public static void start(Context context, Bitmap bitmap){
    if(bitmap == null){
      return;
    }

    BitmapCache cache = BitmapCache.getInstance();
    cache.setBitmap(bitmap);
    Intent intent = new Intent(context, PhotoInpaintActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_inpaint);
    ButterKnife.bind(PhotoInpaintActivity.this);

    mEditContainerLayout.setVisibility(View.VISIBLE);
    mPreviewContainerLayout.setVisibility(View.GONE);

    // Undo, redo, save and inpaint start disabled; the undo and redo callbacks enable undo, redo
    // and inpaint, and save is enabled only after a preview is confirmed.
    mUndoTxtView.setEnabled(false);
    mRedoTxtView.setEnabled(false);
    mSaveTxtView.setEnabled(false);
    mInpaintImgView.setEnabled(false);

    // Working directory handed to the inpaint view; onDestroy passes it back to
    // FileUtils.deleteFile through getRootPath.
    final String rootPath = ColorPalette.ROOT_PATH + "image_inpaint/" ;
    File rootDir = new File(rootPath);
    if(!rootDir.exists()){
      rootDir.mkdirs();
    }
    mInpaintCustomView.setRootPath(rootPath);
    mInpaintCustomView.setOnPhotoInpaintListener(PhotoInpaintActivity.this);

    // Posted instead of called directly, so the load runs from the view's message queue after
    // onCreate has returned.
    mInpaintCustomView.post(
        new Runnable() {
          @Override
          public void run() {
            loadCurrentBitmap();
          }
        });

    scribbleThickness = 60;
    mInpaintCustomView.setScribbleThickness(scribbleThickness);

    nativeInpainter = new NativeInpainter();
    nativeInpainter.initialize();
    // Also posted, so the default tool, whose thickness window is anchored to this bar, is chosen
    // once the bar is in the window.
    mEditBottomBarLayout.post(
        new Runnable() {
          @Override
          public void run() {
            selectDefaultTool();
          }
        });
  }

  @Override
  protected boolean isImmersiveStatusBar() {
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if(inpaintSubscription != null) {
      inpaintSubscription.unsubscribe();
    }

    if(nativeInpainter != null) {
      nativeInpainter.unInitialize();
    }

    if(mInpaintCustomView != null){
      FileUtils.deleteFile(mInpaintCustomView.getRootPath());
    }
  }

  @Override
  public void onUndoStateChanged(boolean hasUndo){
    mUndoTxtView.setEnabled(hasUndo);
    mUndoTxtView.setSelected(hasUndo);

    boolean hasScribble = mInpaintCustomView.hasScribble();
    if (!hasScribble && mEraserTxtView.isSelected()) {
      onScribbleMarkClick();
    }

    mInpaintImgView.setEnabled(hasScribble);
    mEraserTxtView.setEnabled(hasScribble);
  }

  @Override
  public void onRedoStateChanged(boolean hasRedo){
    mRedoTxtView.setEnabled(hasRedo);
    mRedoTxtView.setSelected(hasRedo);
  }

  @Override
  public void onThicknessChanged(int thickness){
    scribbleThickness = thickness;
    if(mInpaintCustomView != null){
      mInpaintCustomView.setScribbleThickness(thickness);
    }
  }

  @OnClick(R.id.imgv_back)
  public void onEditCancelClick(){
    finish();
  }

  @OnClick(R.id.txt_edit_save)
  public void onEditSaveClick(){
    final Bitmap result = mInpaintCustomView.getBitmap();
    if(result == null){
      return ;
    }

    final CompleteCallback<Boolean> callback = new CompleteCallback<Boolean>() {
      @Override
      public void onComplete(Boolean success) {
        if(success){
          ToastUtils.show(R.string.image_save_album_succeed);
          LoadingDialogUtil.dismiss();
          PhotoInpaintActivity.this.finish();
        }else{
          ToastUtils.show(R.string.save_failed);
          LoadingDialogUtil.dismiss();
        }
      }
    };

    UserCache cache = UserCache.getInstance();
    if(cache.isVip()){
      LoadingDialogUtil.show(PhotoInpaintActivity.this, getString(R.string.saving), 1);

      saveBitmap(result, false, callback);
    }else{
      SavePromptDialog.showSavePrompt(getSupportFragmentManager(), new SavePromptDialog.OnSavePromptListener() {
        @Override
        public void onSdClick() {
          LoadingDialogUtil.show(PhotoInpaintActivity.this, getString(R.string.saving), 1);

          saveBitmap(result, true, callback);
        }

        @Override
        public void onHdVipClick() {
          VipActivity.startFromSource(PhotoInpaintActivity.this, "vippage_save_pop_hd");
        }
      });
    }

    // This event is posted as soon as either branch starts, whatever the save outcome, and even
    // while the prompt is still open.
    Intent intent = new Intent();
    EventBus.getInstance().post(intent, 66);
  }

  @OnClick(R.id.txt_undo)
  public void onUndoClick(){
    if(mInpaintCustomView != null){
      mInpaintCustomView.undo();
    }
  }

  @OnClick(R.id.txt_redo)
  public void onRedoClick(){
    if(mInpaintCustomView != null){
      mInpaintCustomView.redo();
    }
  }

  @OnClick(R.id.txt_scribble_mark)
  public void onScribbleMarkClick(){
    mScribbleMarkTxtView.setSelected(true);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(false);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);

    showThicknessWindow();
    if(mInpaintCustomView != null){
      mInpaintCustomView.setScribbleEnable(true);
      mInpaintCustomView.setScribbleMode(1);
    }
  }

  @OnClick(R.id.txt_rect_mark)
  public void onRectMarkClick(){
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(true);
    mFetchColorTxtView.setSelected(false);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);

    // The rectangle tool uses mode 0 and needs no thickness, so the window is closed.
    dismissThicknessWindow();
    if(mInpaintCustomView != null){
      mInpaintCustomView.setScribbleEnable(true);
      mInpaintCustomView.setScribbleMode(0);
    }
  }

  @OnClick(R.id.txt_eraser)
  public void onEraserClick(){
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);
    // The eraser button is marked selected only while it is enabled, which onUndoStateChanged ties
    // to a mark existing; mode 100 is set either way.
    if(mEraserTxtView.isEnabled()){
      mEraserTxtView.setSelected(true);
    }

    showThicknessWindow();
    if(mInpaintCustomView != null){
      mInpaintCustomView.setScribbleEnable(true);
      mInpaintCustomView.setScribbleMode(100);
    }
  }

  @OnClick(R.id.txt_fetch_color)
  public void onFetchColorClick(){
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(true);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(false);

    dismissThicknessWindow();
    if(mInpaintCustomView != null){
      mInpaintCustomView.setScribbleEnable(true);
      // Mode 2 is used for the colour picker, with no thickness window.
      mInpaintCustomView.setScribbleMode(2);
    }
  }

  @OnClick(R.id.txt_move_or_zoom)
  public void onMoveOrZoomClick(){
    mScribbleMarkTxtView.setSelected(false);
    mRectMarkTxtView.setSelected(false);
    mFetchColorTxtView.setSelected(false);
    mEraserTxtView.setSelected(false);
    mMoveOrZoomTxtView.setSelected(true);

    dismissThicknessWindow();
    // Turning scribbling off leaves touches free to move and zoom the image; the scribble mode
    // stays as it was, and switchMode reads it later.
    if(mInpaintCustomView != null){
      mInpaintCustomView.setScribbleEnable(false);
    }
  }

  @OnClick(R.id.txt_inpaint_directly)
  public void onInpaintDirectlyClick(){
    inpaintMode = INPAINT_MODE_DIRECT;
    mInpaintDirectlyTxtView.setSelected(INPAINT_MODE_DIRECT == inpaintMode);
    mInpaintSmartlyTxtView.setSelected(INPAINT_MODE_SMART == inpaintMode);

    // A cached direct result is shown at once; otherwise the inpainter runs again on the stored
    // snapshots and the result is cached for later toggles.
    if(directResultBitmap != null){
      mPreviewCustomView.setImage(directResultBitmap, 0, 0, 0, 1);
    }else {
      if(sourceBitmap != null && scribbleBitmap != null) {
        LoadingDialogUtil.showWithOptions(PhotoInpaintActivity.this, getString(R.string.eliminating_hardly),
            1, true, false, -1, null);

        runInpaint(
            sourceBitmap,
            scribbleBitmap,
            inpaintMode,
            new CompleteCallback<Bitmap>() {
              @Override
              public void onComplete(Bitmap bitmap) {
                LoadingDialogUtil.dismiss();
                if (bitmap != null) {
                  directResultBitmap = bitmap;
                  mPreviewCustomView.setImage(directResultBitmap, 0f, 0f, 0f, 1f);
                } else {
                  ToastUtils.show(R.string.inpaint_failed);
                }
              }
            });
      }
    }
  }

  @OnClick(R.id.txt_inpaint_smartly)
  public void onInpaintSmartlyClick(){
    inpaintMode = INPAINT_MODE_SMART;
    mInpaintDirectlyTxtView.setSelected(INPAINT_MODE_DIRECT == inpaintMode);
    mInpaintSmartlyTxtView.setSelected(INPAINT_MODE_SMART == inpaintMode);

    // Mirrors the direct toggle but fills smartResultBitmap, so after both runs the user can flip
    // between the two results without new native work.
    if(smartResultBitmap != null){
      mPreviewCustomView.setImage(smartResultBitmap, 0, 0, 0, 1);
    } else {
      if(sourceBitmap != null && scribbleBitmap != null) {
        LoadingDialogUtil.showWithOptions(PhotoInpaintActivity.this, getString(R.string.eliminating_hardly),
            1, true, false, -1, null);

        runInpaint(
            sourceBitmap,
            scribbleBitmap,
            inpaintMode,
            new CompleteCallback<Bitmap>() {
              @Override
              public void onComplete(Bitmap bitmap) {
                LoadingDialogUtil.dismiss();
                if (bitmap != null) {
                  smartResultBitmap = bitmap;
                  mPreviewCustomView.setImage(smartResultBitmap, 0f, 0f, 0f, 1f);
                } else {
                  ToastUtils.show(R.string.inpaint_failed);
                }
              }
            });
      }
    }
  }

  @OnClick(R.id.imgv_inpaint)
  public void onInpaintClick(){
    // Takes fresh snapshots of the photo and its mark and always starts with the direct mode; the
    // preview container opens only when that run returns a bitmap, and a failure keeps the edit
    // screen and shows a toast.
    sourceBitmap = mInpaintCustomView.getBitmap();
    scribbleBitmap = mInpaintCustomView.getScribbleBitmap();

    if(sourceBitmap != null && scribbleBitmap != null) {
      LoadingDialogUtil.showWithOptions(PhotoInpaintActivity.this, getString(R.string.eliminating_hardly),
          1, true, false, -1, null);

      inpaintMode = INPAINT_MODE_DIRECT;
      runInpaint(
          sourceBitmap,
          scribbleBitmap,
          INPAINT_MODE_DIRECT,
          new CompleteCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap bitmap) {
              LoadingDialogUtil.dismiss();
              if (bitmap != null) {
                directResultBitmap = bitmap;
                switchMode(CONTAINER_MODE_PREVIEW);
                mPreviewCustomView.setImage(bitmap, 0f, 0f, 0f, 1f);
              } else {
                ToastUtils.show(R.string.inpaint_failed);
              }
            }
          });
    }
  }

  @OnClick(2131231266)
  public void onPreviewCancelClick(){
    // Returns to editing without touching the edit view and drops both cached results.
    switchMode(CONTAINER_MODE_EDIT);
    directResultBitmap = null;
    smartResultBitmap = null;
  }

  @OnClick(R.id.txt_preview_confirm)
  public void onPreviewConfirmClick(){
    // Applies only the result for the selected mode, and when that mode's cache is empty the edit
    // view is unchanged. Both caches are then cleared, so the next inpaint click recomputes from
    // new snapshots.
    mSaveTxtView.setEnabled(true);

    switchMode(CONTAINER_MODE_EDIT);
    if(inpaintMode == INPAINT_MODE_DIRECT && directResultBitmap != null){
      mInpaintCustomView.setBitmap(directResultBitmap);
    }else if(INPAINT_MODE_SMART == inpaintMode && smartResultBitmap != null){
      mInpaintCustomView.setBitmap(smartResultBitmap);
    }
    directResultBitmap = null;
    smartResultBitmap = null;
  }

  private void dismissThicknessWindow(){
    if(thicknessWindow != null && thicknessWindow.isShowing()){
      thicknessWindow.dismiss();
    }
  }

  /**
   * Runs the native steps on an io thread and delivers the outcome to callback on the main thread:
   * the output bitmap on success, or null when the native call returns false or any step throws.
   * With a missing input or inpainter it returns without calling callback. Each call replaces
   * inpaintSubscription.
   */
  private void runInpaint(Bitmap source, Bitmap scribble, int mode,
      CompleteCallback<Bitmap> callback){
    if(source == null || scribble == null || nativeInpainter == null){
      return ;
    }

    inpaintSubscription = rx.Observable.just(null)
        .subscribeOn(Schedulers.io())
        .map(new Func1<Object, Bitmap>() {
          @Override
          public Bitmap call(Object o) {
            nativeInpainter.loadInputImage(source);
            nativeInpainter.loadScribbleImage(scribble);
            // The output is allocated in ARGB_8888 at the source's size for the native call to
            // fill; a mode value other than the two constants leaves result false and yields null.
            Bitmap outputBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

            boolean result = false;
            if(INPAINT_MODE_DIRECT == mode){
              result = nativeInpainter.excuteInpaintDirectly(outputBitmap);
            }else if(INPAINT_MODE_SMART == mode){
              result = nativeInpainter.excuteInpaintSmartly(outputBitmap);
            }
            return result ? outputBitmap : null;
          }
        })
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Action1<Bitmap>() {
          @Override
          public void call(Bitmap bitmap) {
            if(callback != null){
              callback.onComplete(bitmap);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if(callback != null){
              callback.onComplete(null);
            }
          }
        });
  }

  /**
   * Optionally stamps the watermark, then saves to the album on an io thread; callback receives
   * the saveToAlbum outcome on the main thread, or false if any step throws. A null bitmap returns
   * without calling callback.
   */
  private void saveBitmap(Bitmap bitmap, boolean waterMark, CompleteCallback<Boolean> callback){
    if(bitmap == null){
      return ;
    }

    rx.Observable.just(bitmap)
        .subscribeOn(Schedulers.io())
        .map(new Func1<Bitmap, Boolean>() {
          @Override
          public Boolean call(Bitmap b) {
            Bitmap result = b;
            if(waterMark){
              result = BitmapUtils.addWatermark(PhotoInpaintActivity.this, result,
                  BitmapUtils.MaskCorner.BIG_MARKER);
            }
            return BitmapUtils.saveToAlbum(PhotoInpaintActivity.this, result,
                true, 100);
          }
        })
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean success) {
            if(callback != null){
              callback.onComplete(success);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if(callback != null){
              callback.onComplete(false);
            }
          }
        });
  }

  private void loadCurrentBitmap(){
    BitmapCache cache = BitmapCache.getInstance();
    // This local sourceBitmap shadows the field, which only onInpaintClick fills.
    Bitmap sourceBitmap = cache.getBitmap();
    if(sourceBitmap != null){
      // Scale down so that neither side exceeds 3000 px
      if(sourceBitmap.getWidth() > 3000 || sourceBitmap.getHeight() > 3000){
        // minRate picks the tighter side, and both axes use it to keep the aspect ratio: 6000 x
        // 2000 gives min(0.5, 1.5) = 0.5, so the photo becomes 3000 x 1000.
        float minRate = Math.min(3000.0F / sourceBitmap.getWidth(), 3000.0F / sourceBitmap.getHeight());
        sourceBitmap = BitmapUtils.scale(sourceBitmap, minRate, minRate);
      }
      mInpaintCustomView.setBitmap(sourceBitmap);
    }
  }

  private void showThicknessWindow(){
    // The window is created once and reused; every show resets its background, the 8 to 200 range,
    // the listener and the current thickness before anchoring it to the bottom bar.
    if(thicknessWindow == null){
      thicknessWindow = new EditThicknessWindow(this, this);
    }

    thicknessWindow.setBackgroundDrawable(new ColorDrawable(
        Color.parseColor("#282828")));
    thicknessWindow.setMinThickness(8);
    thicknessWindow.setMaxThickness(200);
    thicknessWindow.setOnEditThicknessListener(this);
    thicknessWindow.setThickness(scribbleThickness);
    if(mEditBottomBarLayout != null) {
      thicknessWindow.showAsDropDown(mEditBottomBarLayout, 0, 0, Gravity.TOP);
    }
  }

  private void selectDefaultTool(){
    onScribbleMarkClick();
  }

  private void switchMode(int mode){
    // Asking for the current mode does nothing, so repeated calls do not re-show or re-dismiss the
    // thickness window.
    if (containerMode == mode){
      return;
    }

    containerMode = mode;
    if(containerMode == CONTAINER_MODE_EDIT){
      mEditContainerLayout.setVisibility(View.VISIBLE);
      mPreviewContainerLayout.setVisibility(View.GONE);
      // Modes 1 and 100 are the ones set by the scribble and eraser tools, the two that show the
      // thickness window, so returning to edit restores the window for them.
      int scribbleMode = mInpaintCustomView.getScribbleMode();
      if(1 == scribbleMode || 100 == scribbleMode){
        showThicknessWindow();
      }
    }else if(containerMode == CONTAINER_MODE_PREVIEW){
      mEditContainerLayout.setVisibility(View.GONE);
      mPreviewContainerLayout.setVisibility(View.VISIBLE);
      mInpaintDirectlyTxtView.setSelected(INPAINT_MODE_DIRECT == inpaintMode);
      mInpaintSmartlyTxtView.setSelected(INPAINT_MODE_SMART == inpaintMode);

      if(sourceBitmap != null){
        // Fitting is posted so it reads the preview view's size after the visibility change has
        // been processed.
        mPreviewCustomView.post(new Runnable() {
          @Override
          public void run() {
            fitPreviewToView();
          }
        });
      }

      dismissThicknessWindow();
    }
  }

  /**
   * Scales the source size to fit inside the preview view and centres it; sourceBitmap's size is
   * used because runInpaint creates results at that same size. For a 1080 x 1920 view and a 3000 x
   * 1000 photo, rateW = 0.36 and rateH = 1.92, so rate = 0.36, the fitted image is 1080 x 360 and
   * the rect is (0, 780, 1080, 1140).
   */
  private void fitPreviewToView(){
    float rateW = (float) mPreviewCustomView.getWidth() / sourceBitmap.getWidth();
    float rateH = (float )mPreviewCustomView.getHeight() / sourceBitmap.getHeight();
    float rate = Math.min(rateW, rateH);
    Rect rect = new Rect(
        (int) ((mPreviewCustomView.getWidth() - rate * sourceBitmap.getWidth()) / 2),
        (int) ((mPreviewCustomView.getHeight() - rate * sourceBitmap.getHeight()) / 2),
        (int) ((mPreviewCustomView.getWidth() + rate * sourceBitmap.getWidth()) / 2),
        (int) ((mPreviewCustomView.getHeight() + rate * sourceBitmap.getHeight()) / 2) );
    mPreviewCustomView.setDisplayRect(rect, false);
  }
}
