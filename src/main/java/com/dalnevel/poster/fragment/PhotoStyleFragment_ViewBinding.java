/*
 * Binds PhotoStyleFragment to its layout with ButterKnife: the constructor assigns the tag list,
 * the style list and the round-corner and stroke editors to the fragment's fields, and unbind
 * nulls them again. No listeners are attached, so no views are kept in this class.
 */
package com.dalnevel.poster.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.EditRoundCornerStyleView;
import com.dalnevel.poster.ui.EditStrokeStyleView;
import com.dalnevel.poster.ui.recyclerView.SwipePopupRecyclerView;
import com.pinma.poster.R;

public class PhotoStyleFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private PhotoStyleFragment target;

  @UiThread
  public PhotoStyleFragment_ViewBinding(PhotoStyleFragment target, View source) {
    this.target = target;

    target.mTagRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyv_photo_style_tag, "field 'mTagRecyclerView'", RecyclerView.class);
    // The style list must be a SwipePopupRecyclerView, and each editor its own custom view class;
    // a missing id or other type throws.
    target.mStyleRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyv_photo_style_content, "field 'mStyleRecyclerView'", SwipePopupRecyclerView.class);
    target.mRoundCornerEditView = Utils.findRequiredViewAsType(source, R.id.customv_photo_round_corner, "field 'mRoundCornerEditView'", EditRoundCornerStyleView.class);
    target.mStrokeEditView = Utils.findRequiredViewAsType(source, R.id.customv_photo_stroke, "field 'mStrokeEditView'", EditStrokeStyleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoStyleFragment target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagRecyclerView = null;
    target.mStyleRecyclerView = null;
    target.mRoundCornerEditView = null;
    target.mStrokeEditView = null;
  }
}
