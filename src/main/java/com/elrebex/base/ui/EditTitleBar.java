/*
 * A title bar that hides the base title, fills the custom container with a row of edit buttons,
 * and reports clicks to an OnEditBtnClickListener as numeric ids. updateButtonVisibility (numeric
 * states 0-4) and setActionState (BarState values) both set visibility directly, so whichever runs
 * last decides what shows. The remove-watermark button depends on removeWmkDisplayEnabled and on
 * VIP status from UserCache. Callers set the enabled state of revoke and redo through the setters.
 * SHOW_BG_SELECTOR disables both.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

public class EditTitleBar extends TitleBar {
  private EditBarView revokeBtn;
  private EditBarView redoBtn;
  private EditBarView pasteBtn;
  private EditBarView copyBtn;
  private EditBarView layerBtn;
  private EditBarView cropBtn;
  private EditBarView deleteBtn;
  private EditBarView moreBtn;
  private EditBarView removeWmkBtn;
  private ViewGroup contentView;
  private OnEditBtnClickListener listener;

  //显示移除水印入口
  private boolean removeWmkDisplayEnabled = true;

  public EditTitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The button fields are assigned only here, so the other methods depend on initView having run.
   */
  @Override
  protected void initView(AttributeSet attrs) {
    super.initView(attrs);
    titleView.setVisibility(GONE);
    customContainer.setVisibility(VISIBLE);

    // Inflate Edit Title Layout
    contentView = (ViewGroup) LayoutInflater.from(getContext())
            .inflate(R.layout.include_edit_title, this, false);
    int rightMargin = DensityUtil.dp2px(16.0f);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // The right margin reserves rightButton's current width plus 16dp, so the edit row does not
    // sit under the right button.
    lp.rightMargin = rightButton.getWidth() + rightMargin;
    customContainer.addView(contentView, lp);

    // Set button click listener
    LinearLayout content = contentView.findViewById(R.id.llContent);
    copyBtn = contentView.findViewById(R.id.editCopy);
    revokeBtn = contentView.findViewById(R.id.editRevoke);
    layerBtn = contentView.findViewById(R.id.editLayer);
    deleteBtn = contentView.findViewById(R.id.editDelete);
    redoBtn = contentView.findViewById(R.id.editRedo);
    cropBtn = contentView.findViewById(R.id.editCrop);
    pasteBtn = contentView.findViewById(R.id.editPaste);
    moreBtn = contentView.findViewById(R.id.editMore);
    removeWmkBtn = contentView.findViewById(R.id.editRemoveWmk);

    deleteBtn.setOnClickListener(this);
    redoBtn.setOnClickListener(this);
    revokeBtn.setOnClickListener(this);
    copyBtn.setOnClickListener(this);
    layerBtn.setOnClickListener(this);
    cropBtn.setOnClickListener(this);
    moreBtn.setOnClickListener(this);
    removeWmkBtn.setOnClickListener(this);
    pasteBtn.setOnClickListener(this);

    // The bar starts in state 0 with revoke and redo disabled until a caller enables them.
    updateButtonVisibility(0, false);
    revokeBtn.setEnabled(false);
    redoBtn.setEnabled(false);
  }

  public void setRedoEnabled(boolean enabled) {
    redoBtn.setEnabled(enabled);
  }

  public void setRevokeEnabled(boolean enabled) {
    revokeBtn.setEnabled(enabled);
  }

  // 根据状态控制标题栏按钮的显示和隐藏，force 为 true 时显示完整的元素编辑按钮
  public void updateButtonVisibility(int state, boolean force) {
    // A state outside 0-4 changes nothing here, and only force can still alter the buttons.
    switch (state) {
      case 0:
        deleteBtn.setVisibility(GONE);
        redoBtn.setVisibility(VISIBLE);
        revokeBtn.setVisibility(VISIBLE);
        copyBtn.setVisibility(GONE);
        layerBtn.setVisibility(GONE);
        cropBtn.setVisibility(GONE);
        moreBtn.setVisibility(VISIBLE);
        // In state 0, removeWmkBtn and pasteBtn are only ever switched on. If their conditions
        // fail, they keep whatever visibility an earlier call left.
        if (!UserCache.getInstance().isVip() && removeWmkDisplayEnabled) {
          removeWmkBtn.setVisibility(View.VISIBLE);
        }
        // Paste appears only while DesignManager reports stored elements JSON.
        if (DesignManager.getInstance().hasElementsJson()) {
          pasteBtn.setVisibility(View.VISIBLE);
        }
        break;
      case 1:
      case 2:
      case 3:
        deleteBtn.setVisibility(VISIBLE);
        redoBtn.setVisibility(VISIBLE);
        revokeBtn.setVisibility(VISIBLE);
        copyBtn.setVisibility(VISIBLE);
        layerBtn.setVisibility(VISIBLE);
        cropBtn.setVisibility(GONE);
        moreBtn.setVisibility(VISIBLE);
        removeWmkBtn.setVisibility(GONE);
        pasteBtn.setVisibility(GONE);
        break;
      // State 4 leaves only delete, redo and revoke visible.
      case 4: {
        deleteBtn.setVisibility(VISIBLE);
        redoBtn.setVisibility(VISIBLE);
        revokeBtn.setVisibility(VISIBLE);
        copyBtn.setVisibility(GONE);
        layerBtn.setVisibility(GONE);
        cropBtn.setVisibility(GONE);
        moreBtn.setVisibility(GONE);
        removeWmkBtn.setVisibility(GONE);
        pasteBtn.setVisibility(GONE);
        break;
      }
    }

    // With force, the state-1-to-3 layout is applied over whatever the switch chose.
    if (force) {
      deleteBtn.setVisibility(VISIBLE);
      redoBtn.setVisibility(VISIBLE);
      revokeBtn.setVisibility(VISIBLE);
      copyBtn.setVisibility(VISIBLE);
      layerBtn.setVisibility(VISIBLE);
      cropBtn.setVisibility(GONE);
      moreBtn.setVisibility(VISIBLE);
      removeWmkBtn.setVisibility(GONE);
      pasteBtn.setVisibility(GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // Base handling runs before the listener check, so it still happens when no listener is set.
    super.onClick(v);

    if (listener == null) {
      return;
    }

    // Ids sent: revoke 0, redo 1, delete 2, copy 4, layer 5, crop 6, more 7, remove watermark 8,
    // paste 9.
    if (deleteBtn == v) {
      listener.onEditButtonClick(v, 2);
    } else if (redoBtn == v) {
      listener.onEditButtonClick(v, 1);
    } else if (revokeBtn == v) {
      listener.onEditButtonClick(v, 0);
    } else if (copyBtn == v) {
      listener.onEditButtonClick(v, 4);
    } else if (layerBtn == v) {
      listener.onEditButtonClick(v, 5);
    } else if (cropBtn == v) {
      listener.onEditButtonClick(v, 6);
    } else if (moreBtn == v) {
      listener.onEditButtonClick(v, 7);
    } else if (removeWmkBtn == v) {
      listener.onEditButtonClick(v, 8);
    } else if (pasteBtn == v) {
      listener.onEditButtonClick(v, 9);
    }
  }

  /**
   * The int given to each constant is not stored, and setActionState switches on the constants
   * themselves.
   */
  public enum BarState {
    SELECT_BG_PHOTO(0),
    SHOW_BG_SELECTOR(1),
    SELECT_BG_COLOR(2);

    BarState(int i) {
    }
  }

  public void setActionState(BarState state) {
    switch (state) {
      case SELECT_BG_PHOTO:
        deleteBtn.setVisibility(GONE);
        redoBtn.setVisibility(VISIBLE);
        revokeBtn.setVisibility(VISIBLE);
        copyBtn.setVisibility(GONE);
        layerBtn.setVisibility(GONE);
        cropBtn.setVisibility(VISIBLE);
        moreBtn.setVisibility(VISIBLE);
        removeWmkBtn.setVisibility(GONE);
        pasteBtn.setVisibility(GONE);
        break;
      case SELECT_BG_COLOR:
        deleteBtn.setVisibility(GONE);
        redoBtn.setVisibility(VISIBLE);
        revokeBtn.setVisibility(VISIBLE);
        copyBtn.setVisibility(GONE);
        layerBtn.setVisibility(GONE);
        cropBtn.setVisibility(GONE);
        moreBtn.setVisibility(VISIBLE);
        removeWmkBtn.setVisibility(GONE);
        pasteBtn.setVisibility(GONE);
        break;
      case SHOW_BG_SELECTOR:
        deleteBtn.setVisibility(GONE);
        redoBtn.setVisibility(VISIBLE);
        revokeBtn.setVisibility(VISIBLE);
        copyBtn.setVisibility(GONE);
        layerBtn.setVisibility(GONE);

        // These stay disabled after this state, because no branch of setActionState or
        // updateButtonVisibility enables them again. Only setRedoEnabled and setRevokeEnabled do
        // that.
        redoBtn.setEnabled(false);
        revokeBtn.setEnabled(false);

        moreBtn.setVisibility(GONE);
        removeWmkBtn.setVisibility(GONE);
        pasteBtn.setVisibility(GONE);

        Context context = getContext();
        // If the context is not an EditActivity or no canvas model exists, cropBtn keeps its
        // previous visibility.
        if (context instanceof EditActivity) {
          CanvasEditManager page = DesignManager.getInstance().getCanvasEditor();
          if (page != null && page.getCanvasModel() != null) {
            CanvasBackground background = page.getCanvasModel().data.background;
            // Crop shows only for a background texture with a non-empty uri whose mode is not
            // "repeat".
            if (background == null || TextUtils.isEmpty(background.texture.uri) || "repeat".equals(background.texture.mode)) {
              cropBtn.setVisibility(GONE);
            } else {
              cropBtn.setVisibility(VISIBLE);
            }
          }
        }

        break;

    }
  }

  public void setEditRemoveWmkDisplay(boolean enabled) {
    this.removeWmkDisplayEnabled = enabled;
    // When enabled, the button is shown only for non-VIP users. When disabled, it is hidden no
    // matter the status.
    if (!removeWmkDisplayEnabled) {
      setEditRemoveWmkVisibility(false);
    } else {
      setEditRemoveWmkVisibility(!UserCache.getInstance().isVip());
    }
  }

  public void setEditRemoveWmkVisibility(boolean visible) {
    removeWmkBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    backButton.setEnabled(enabled);
    rightButton.setEnabled(enabled);
    // Only direct children of contentView are toggled, not deeper descendants.
    int childCount = contentView.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = contentView.getChildAt(i);
      if (child != null) {
        child.setEnabled(enabled);
      }
    }
  }

  public void setOnEditBtnClickListener(OnEditBtnClickListener listener) {
    this.listener = listener;
  }

  /**
   * buttonID takes the values listed in onClick.
   */
  public interface OnEditBtnClickListener {
    void onEditButtonClick(View view, int buttonID);
  }
}
