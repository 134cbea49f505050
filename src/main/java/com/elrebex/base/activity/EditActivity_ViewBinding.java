/*
 * Binds EditActivity's editing panels, tool buttons and dismiss icons from a layout, and releases
 * them on unbind. The constructor finds each required view by id and stores typed views in the
 * activity's fields. Clickable views get debounced listeners that forward to the matching activity
 * handler. Each clickable view is also kept in a private field here, so unbind can null the
 * activity fields and then detach every listener in one pass. Some views are field-only, some
 * click-only and some both, so the two sets of references differ.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.WatermarkEditBar;
import com.pinma.poster.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  /**
   * References to the eleven clickable views, kept only to clear their listeners in unbind.
   */
  private View replaceView;

  private View frameView;

  private View filterView;

  private View transparencyView;

  private View cropView;

  private View mattingView;

  private View bgColorView;

  private View bgGalleryView;

  private View bgPhotoView;

  private View bgBarDismissView;

  private View imageBarDismissView;

  @UiThread
  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    View view;
    target.mEditTitleBar = Utils.findRequiredViewAsType(source, R.id.editTitleBar, "field 'mEditTitleBar'", EditTitleBar.class);
    target.mEditBottomBar = Utils.findRequiredViewAsType(source, R.id.customv_edit_bottombar, "field 'mEditBottomBar'", EditBottomBar.class);
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.customv_edit_layout, "field 'mEditLayout'", CanvasEditLayout.class);
    target.mEditSnapshotImgView = Utils.findRequiredViewAsType(source, R.id.imgv_edit_snapshot, "field 'mEditSnapshotImgView'", ImageView.class);
    target.mEditMultiPageView = Utils.findRequiredViewAsType(source, R.id.dsv_edit_multi_page, "field 'mEditMultiPageView'", DiscreteScrollView.class);
    // These two bars are stored as plain View without a type check, unlike the typed lookups
    // around them.
    target.mEditImageBar = Utils.findRequiredView(source, R.id.edit_imagebar, "field 'mEditImageBar'");
    target.mEditBgBar = Utils.findRequiredView(source, R.id.edit_bgbar, "field 'mEditBgBar'");
    target.mEditTextBar = Utils.findRequiredViewAsType(source, R.id.customv_edit_textbar, "field 'mEditTextBar'", TextEditView.class);
    target.mEditWatermarkBar = Utils.findRequiredViewAsType(source, R.id.customv_edit_watermarkbar, "field 'mEditWatermarkBar'", WatermarkEditBar.class);
    target.mSpliceTemplateView = Utils.findRequiredViewAsType(source, R.id.customv_edit_splice_template, "field 'mSpliceTemplateView'", EditSpliceTemplateWndView.class);
    target.mFrameContainer = Utils.findRequiredViewAsType(source, R.id.frameContainer, "field 'mFrameContainer'", FrameLayout.class);
    // Each button here is found once, cast into its EditBarView field, and wired to its handler
    // through the same view.
    view = Utils.findRequiredView(source, R.id.ebReplace, "field 'mReplaceEb' and method 'onImageReplaceClick'");
    target.mReplaceEb = Utils.castView(view, R.id.ebReplace, "field 'mReplaceEb'", EditBarView.class);
    replaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageReplaceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ebFrame, "field 'mFrameEb' and method 'onImageFrameClick'");
    target.mFrameEb = Utils.castView(view, R.id.ebFrame, "field 'mFrameEb'", EditBarView.class);
    frameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageFrameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ebFilter, "field 'mFilterEb' and method 'onImageFilterClick'");
    target.mFilterEb = Utils.castView(view, R.id.ebFilter, "field 'mFilterEb'", EditBarView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageFilterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ebTransparency, "field 'mTransparencyEb' and method 'onTransparencyClick'");
    target.mTransparencyEb = Utils.castView(view, R.id.ebTransparency, "field 'mTransparencyEb'", EditBarView.class);
    transparencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTransparencyClick();
      }
    });
    // The colour button is bound only as a field; no click handler is attached to it here.
    target.mColorEb = Utils.findRequiredViewAsType(source, R.id.ebColor, "field 'mColorEb'", EditBarView.class);
    view = Utils.findRequiredView(source, R.id.ebShear, "field 'mCropImageEb' and method 'onImageCropClick'");
    target.mCropImageEb = Utils.castView(view, R.id.ebShear, "field 'mCropImageEb'", EditBarView.class);
    cropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageCropClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ebMatting, "field 'mMattingEb' and method 'onImageMattingClick'");
    target.mMattingEb = Utils.castView(view, R.id.ebMatting, "field 'mMattingEb'", EditBarView.class);
    mattingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageMattingClick();
      }
    });
    // The three background buttons are wired for clicks only and do not fill any activity field.
    view = Utils.findRequiredView(source, R.id.ebBgColor, "method 'onBgColorClick'");
    bgColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgColorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ebBgGallery, "method 'onBgGalleryClick'");
    bgGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgGalleryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ebBgPhoto, "method 'onBgPhotoClick'");
    bgPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgPhotoClick();
      }
    });
    // The two dismiss icons close the background bar and the image bar. Like the background
    // buttons, they are click-only.
    view = Utils.findRequiredView(source, R.id.ivBgBarDismiss, "method 'onBgBarCloseClick'");
    bgBarDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgBarCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivImageBarDismiss, "method 'onImageBarCloseClick'");
    imageBarDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageBarCloseClick();
      }
    });
  }

  /**
   * Can run only once; after the first call target is null and a repeat call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all eighteen view fields set in the constructor, so the activity no longer holds
    // these views after unbind.
    target.mEditTitleBar = null;
    target.mEditBottomBar = null;
    target.mEditLayout = null;
    target.mEditSnapshotImgView = null;
    target.mEditMultiPageView = null;
    target.mEditImageBar = null;
    target.mEditBgBar = null;
    target.mEditTextBar = null;
    target.mEditWatermarkBar = null;
    target.mSpliceTemplateView = null;
    target.mFrameContainer = null;
    target.mReplaceEb = null;
    target.mFrameEb = null;
    target.mFilterEb = null;
    target.mTransparencyEb = null;
    target.mColorEb = null;
    target.mCropImageEb = null;
    target.mMattingEb = null;

    // Listeners are removed before the references are dropped, so a later tap cannot reach the
    // released activity.
    replaceView.setOnClickListener(null);
    replaceView = null;
    frameView.setOnClickListener(null);
    frameView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    transparencyView.setOnClickListener(null);
    transparencyView = null;
    cropView.setOnClickListener(null);
    cropView = null;
    mattingView.setOnClickListener(null);
    mattingView = null;
    bgColorView.setOnClickListener(null);
    bgColorView = null;
    bgGalleryView.setOnClickListener(null);
    bgGalleryView = null;
    bgPhotoView.setOnClickListener(null);
    bgPhotoView = null;
    bgBarDismissView.setOnClickListener(null);
    bgBarDismissView = null;
    imageBarDismissView.setOnClickListener(null);
    imageBarDismissView = null;
  }
}
