/*
 * Shows a bottom-anchored dialog that hosts a DesignSaveAndShareView and passes it the parent
 * activity, the design and two feature flags. showDialog puts the design and flags in fields
 * before showing, and onViewCreated hands them to the view once ButterKnife has bound it.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrebex.base.model.DesignContent;
import com.elrebex.base.ui.DesignSaveAndShareView;
import com.pinma.poster.R;

public class DesignSaveAndShareDialog extends DialogFragment {
    private View rootView;
    private DesignContent content;
    /**
     * Both features default to on; showDialog overwrites both.
     */
    private boolean supportSave = true;
    private boolean supportShareTeam = true;


    @BindView(R.id.customv_save_and_design)
    DesignSaveAndShareView mSaveAndShareView;

    /**
     * Shows nothing when fragmentManager is null; a null content is accepted and simply not passed
     * to the view.
     */
    public static void showDialog(FragmentManager fragmentManager, DesignContent content, boolean supportSave, boolean supportShareTeam) {
        if (null == fragmentManager) {
            return;
        }
        DesignSaveAndShareDialog saveAndShareDialog = new DesignSaveAndShareDialog();
        saveAndShareDialog.setContent(content);
        saveAndShareDialog.setSupportSave(supportSave);
        saveAndShareDialog.setSupportShareTeam(supportShareTeam);
        saveAndShareDialog.show(fragmentManager, "");
    }

    public void setContent(DesignContent content) {
        this.content = content;
    }

    public void setSupportSave(boolean supportSave) {
        this.supportSave = supportSave;
    }

    public void setSupportShareTeam(boolean supportShareTeam) {
        this.supportShareTeam = supportShareTeam;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Full-width, content-height window pinned to the bottom with the bottom-sheet animation,
        // no decor padding and an empty background.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;
        attr.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.dialog_design_save_and_share, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The flags are always forwarded once the view is bound, but the design is set only when
        // one was given, so with null content the view receives no design from here.
        if (null != mSaveAndShareView) {
            mSaveAndShareView.setParentActivity(getActivity());
            mSaveAndShareView.setSupportSave(supportSave);
            mSaveAndShareView.setSupportShareTeam(supportShareTeam);
            if (null != content) {
                mSaveAndShareView.setDesignContent(content);
            }
        }
    }
}
