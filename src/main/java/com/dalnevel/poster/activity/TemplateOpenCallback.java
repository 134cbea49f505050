/*
 * Ends a template open started from a link. It dismisses the loading dialog and shows an
 * open-failed toast when the result is false; a null result throws from the null check.
 */
package com.dalnevel.poster.activity;

import com.dalnevel.poster.CompleteCallback;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.ToastUtils;
import com.pinma.poster.R;

import kotlin.jvm.internal.Intrinsics;

public final class TemplateOpenCallback implements CompleteCallback<Boolean> {
    TemplateOpenCallback() {
    }

    @Override
    public void onComplete(Boolean bool) {
        LoadingDialogUtil.dismiss();
        Intrinsics.checkNotNull(bool);
        if (!bool.booleanValue()) {
            ToastUtils.showRes(R.string.open_failed);
        }
    }
}
