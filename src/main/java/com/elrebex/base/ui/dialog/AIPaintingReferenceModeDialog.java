/*
 * A bottom-sheet picker for one of four AI painting reference modes. The mode field is the only
 * state. setMode may seed it before display, and each option tap overwrites it and calls
 * updateSelection to mark that option selected. The confirm button hands the current value to the
 * listener and closes the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;

public class AIPaintingReferenceModeDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Optional. When it is null, confirming still closes the dialog but reports the mode to no
     * one.
     */
    private ModeSelectListener listener;
    /**
     * 0 重绘模式 1 预识别 2 草图着色，3 线稿上色
     */
    private int mode = 0;
    private ConstraintLayout redrawLayout;
    private ConstraintLayout posRecognitionLayout;
    private ConstraintLayout sketchColoringLayout;
    private ConstraintLayout lineDraftLayout;

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // With cancelling off, the confirm button is the only control here that dismisses, so
        // closing always goes through the listener call.
        setCancelable(false);
        redrawLayout = view.findViewById(R.id.clayout_redraw);
        posRecognitionLayout = view.findViewById(R.id.clayout_pos_recognition);
        sketchColoringLayout = view.findViewById(R.id.clayout_sketch_coloring);
        lineDraftLayout = view.findViewById(R.id.clayout_line_draft_coloring);
        view.findViewById(R.id.imgv_confirm).setOnClickListener(this);
        redrawLayout.setOnClickListener(this);
        posRecognitionLayout.setOnClickListener(this);
        sketchColoringLayout.setOnClickListener(this);
        lineDraftLayout.setOnClickListener(this);

        // Applies the mode passed to setMode before display. If setMode runs after the views
        // exist, the highlight stays stale until an option is tapped.
        updateSelection();
    }

    /**
     * Marks exactly one option as selected for modes 0 to 3. Any other value changes nothing and
     * leaves the options as they were.
     */
    private void updateSelection() {
        if (mode == 0) {
            redrawLayout.setSelected(true);
            posRecognitionLayout.setSelected(false);
            sketchColoringLayout.setSelected(false);
            lineDraftLayout.setSelected(false);
        } else if (1 == mode) {
            redrawLayout.setSelected(false);
            posRecognitionLayout.setSelected(true);
            sketchColoringLayout.setSelected(false);
            lineDraftLayout.setSelected(false);
        } else if (2 == mode) {
            redrawLayout.setSelected(false);
            posRecognitionLayout.setSelected(false);
            sketchColoringLayout.setSelected(true);
            lineDraftLayout.setSelected(false);
        } else if (3 == mode) {
            redrawLayout.setSelected(false);
            posRecognitionLayout.setSelected(false);
            sketchColoringLayout.setSelected(false);
            lineDraftLayout.setSelected(true);
        }
    }

    @Override
    public int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ai_painting_reference_mode;
    }

    @Override
    public int getThemeStyle() {
        return R.style.BottomDialogStyle;
    }

    /**
     * Only stores the value; call it before the views are created so the initial highlight
     * matches.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Reports the current mode, which is the value from setMode when the user tapped no
        // option.
        if (R.id.imgv_confirm == viewId) {
            if (listener != null) {
                listener.onModeSelected(mode);
            }
            dismissAllowingStateLoss();
        } else if (R.id.clayout_redraw == viewId) {
            mode = 0;
            updateSelection();
        } else if (R.id.clayout_pos_recognition == viewId) {
            mode = 1;
            updateSelection();
        } else if (R.id.clayout_sketch_coloring == viewId) {
            mode = 2;
            updateSelection();
        } else if (R.id.clayout_line_draft_coloring == viewId) {
            mode = 3;
            updateSelection();
        }
    }

    public void setListener(ModeSelectListener listener) {
        this.listener = listener;
    }

    public interface ModeSelectListener {
        void onModeSelected(int mode);
    }
}
