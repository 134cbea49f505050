/*
 * A non-cancellable dialog that shows the AI avatar requirements and closes only through its
 * got-it or close button. showWithListener registers the dismiss listener before showing, so the
 * base class calls the listener whichever button is used.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class AIAvatarRequirementsDialog extends BaseDialogFragment implements View.OnClickListener {
    public static void showWithListener(FragmentManager fragmentManager, BaseDialogFragment.OnDismissListener listener) {
        if (fragmentManager == null) {
            return;
        }

        AIAvatarRequirementsDialog dialog = new AIAvatarRequirementsDialog();
        dialog.setOnDismissListener(listener);
        dialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public int getDialogWidth() {
        return DensityUtil.dp2px(330);
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Back presses and taps outside no longer dismiss, so the two buttons are the only way
        // out.
        setCancelable(false);
        view.findViewById(R.id.txt_got_it).setOnClickListener(this);
        view.findViewById(R.id.imgv_close).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ai_avatar_requirements;
    }

    @Override
    public int getThemeStyle() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both buttons end in the same dismissal, and the listener fires from the base class's
        // onDismiss.
        if (R.id.txt_got_it == viewId || R.id.imgv_close == viewId) {
            dismissAllowingStateLoss();
        }
    }
}
