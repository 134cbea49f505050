/*
 * Runs after the saved content has gone through deleteOrRestoreContent, then forwards the server's
 * save result to the upload caller with code 0 and an empty message.
 */
package com.elrebex.base.manager;

import com.elrebex.base.ResultCallback;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.response.BaseResponse;

class SaveCompleteCallback implements ResultCallback<Boolean> {
    final SaveDesignSubscriber saveDesignSubscriber;
    final BaseResponse response;

    SaveCompleteCallback(SaveDesignSubscriber saveDesignSubscriber, BaseResponse response) {
        this.saveDesignSubscriber = saveDesignSubscriber;
        this.response = response;
    }

    @Override
    public void onComplete(Boolean object) {
        // The Boolean outcome is ignored, so the caller hears success whatever it reports.
        saveDesignSubscriber.zipUploadAction.callback.accept(0, "", (DesignSaveResult) response.getResult());
    }
}
