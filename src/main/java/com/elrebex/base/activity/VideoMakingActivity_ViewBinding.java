/*
 * Connects a VideoMakingActivity to its views. The constructor finds the progress bar, the text
 * view and the recommendation list inside the given source view and stores them in the activity's
 * fields. It also routes clicks on the close image to onCloseClick. unbind clears those fields and
 * the click listener, so it must come after the constructor and may run only once; a second call
 * throws IllegalStateException.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VideoMakingActivity_ViewBinding implements Unbinder {
  private VideoMakingActivity target;

  /**
   * Kept only so that unbind can detach the listener set on it.
   */
  private View closeView;

  @UiThread
  public VideoMakingActivity_ViewBinding(final VideoMakingActivity target, View source) {
    this.target = target;

    View view;
    target.mMakeProgressBar = Utils.findRequiredViewAsType(source, R.id.prg_make_video_progress, "field 'mMakeProgressBar'", ProgressBar.class);
    target.mMakeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_make_video_text, "field 'mMakeTxtView'", TextView.class);
    target.mRecommendRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_make_video_recommend_list, "field 'mRecommendRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imgv_make_video_close, "method 'onCloseClick'");
    closeView = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a rapid
    // double tap calls onCloseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMakingActivity target = this.target;
    // A null target is the only record that unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMakeProgressBar = null;
    target.mMakeTxtView = null;
    target.mRecommendRecyView = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
