/*
 * Completion callback for opening a template from a link: it closes the shared progress dialog and
 * shows open_failed when opening did not succeed.
 */
package com.elrebex.base.activity;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;

public final class TemplateOpenCallback implements ResultCallback<Boolean> {
    TemplateOpenCallback() {
    }

    @Override
    public void onComplete(Boolean isSuccess) {
        ProgressDialogUtils.dismiss();
        // isSuccess is unboxed here, so a null result would throw.
        if (!isSuccess) {
            ToastHelper.showToastResId(R.string.open_failed);
        }
    }
}
