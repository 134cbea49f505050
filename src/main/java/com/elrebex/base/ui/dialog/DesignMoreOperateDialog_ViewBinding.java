/*
 * Connects DesignMoreOperateDialog to its inflated layout. The constructor looks up each required
 * view by id, stores the buttons and separator lines in the dialog's fields, and sets click
 * listeners that call the matching handler methods. The five action buttons and the cancel button
 * are also kept here, so unbind can later remove their listeners and clear the dialog's fields.
 * Construction must come before any handler can be called, and unbind may run only once.
 */
package com.elrebex.base.ui.dialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class DesignMoreOperateDialog_ViewBinding implements Unbinder {
  private DesignMoreOperateDialog target;

  private View detailView;
  private View saveAlbumView;
  private View renameView;
  private View copyView;
  private View deleteView;

  private View cancelView;

  @UiThread
  public DesignMoreOperateDialog_ViewBinding(final DesignMoreOperateDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_detail, "field 'mDetailBtn' and method 'onDetailClick'");
    target.mDetailBtn = Utils.castView(view, R.id.btn_detail, "field 'mDetailBtn'", Button.class);
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDetailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_album, "field 'mSaveAlbumBtn' and method 'onSaveAlbumClick'");
    target.mSaveAlbumBtn = Utils.castView(view, R.id.btn_save_album, "field 'mSaveAlbumBtn'", Button.class);
    saveAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveAlbumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rename, "field 'mRenameBtn' and method 'onRenameClick'");
    target.mRenameBtn = Utils.castView(view, R.id.btn_rename, "field 'mRenameBtn'", Button.class);
    renameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRenameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_copy, "field 'mCopyBtn' and method 'onCopyClick'");
    target.mCopyBtn = Utils.castView(view, R.id.btn_copy, "field 'mCopyBtn'", Button.class);
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBtn' and method 'onDeleteClick'");
    target.mDeleteBtn = Utils.castView(view, R.id.btn_delete, "field 'mDeleteBtn'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    // The five separator lines are bound as plain views with no listener.
    target.mLine0View = Utils.findRequiredView(source, R.id.view_line0, "field 'mLine0View'");
    target.mLine1View = Utils.findRequiredView(source, R.id.view_line1, "field 'mLine1View'");
    target.mLine2View = Utils.findRequiredView(source, R.id.view_line2, "field 'mLine2View'");
    target.mLine3View = Utils.findRequiredView(source, R.id.view_line3, "field 'mLine3View'");
    target.mLine4View = Utils.findRequiredView(source, R.id.view_line4, "field 'mLine4View'");
    // Cancel has no field in the dialog; only its listener is set, and the view is kept here for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignMoreOperateDialog target = this.target;
    // A second call throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetailBtn = null;
    target.mSaveAlbumBtn = null;
    target.mRenameBtn = null;
    target.mCopyBtn = null;
    target.mDeleteBtn = null;
    target.mLine0View = null;
    target.mLine1View = null;
    target.mLine2View = null;
    target.mLine3View = null;
    target.mLine4View = null;

    // Listeners are removed from the kept views so the layout no longer references the dialog
    // through them.
    detailView.setOnClickListener(null);
    detailView = null;
    saveAlbumView.setOnClickListener(null);
    saveAlbumView = null;
    renameView.setOnClickListener(null);
    renameView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
