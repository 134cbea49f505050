/*
 * Receives the server reply to a design zip upload, records the outcome on the edited content via
 * updateState, and reports through the ZipUploadAction's callback. On success the caller hears
 * back only after deleteOrRestoreContent finishes, through SaveCompleteCallback. Failures call
 * back at once with -100 for errors, -200 for a null response, or the server's own ret and
 * message.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtils;

class SaveDesignSubscriber extends ResponseSubscriber<BaseResponse<DesignSaveResult>> {
    final ZipUploadAction zipUploadAction;
    final String zipPath;

    SaveDesignSubscriber(ZipUploadAction zipUploadAction, String zipPath) {
        this.zipUploadAction = zipUploadAction;
        this.zipPath = zipPath;
    }

    @Override
    public void onCompleted() {
        // An RxJava stream ends with either onCompleted or onError, not both, so each path deletes
        // the temporary zip itself.
        super.onCompleted();
        // delete zip file
        FileUtils.deleteFile(zipPath);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        zipUploadAction.content.updateState(2, true);
        FileUtils.deleteFile(zipPath);
        // Falls back to a fixed message when the error is null or has no message.
        zipUploadAction.callback.accept(-100, e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "net error.", null);
    }

    @Override
    public void onResponse(BaseResponse<DesignSaveResult> response) {
        if (response == null) {
            zipUploadAction.content.updateState(2, true);
            zipUploadAction.callback.accept(-200, "other throwable.", null);
            return;
        }

        if (response.isSucceed()) {
            zipUploadAction.content.updateState(4, true);
            zipUploadAction.designManager.deleteOrRestoreContent(zipUploadAction.content, false,
                    new SaveCompleteCallback(this, response));
        } else {
            zipUploadAction.content.updateState(2, true);
            zipUploadAction.callback.accept(response.getRet(), response.getMsg(), null);
        }
    }
}
