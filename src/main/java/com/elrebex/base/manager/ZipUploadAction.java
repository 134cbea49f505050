/*
 * Takes the path of a generated upload zip and, if the file exists, sends it to the save-design
 * API with the content's worksId and name, leaving zip cleanup and the final callback to a
 * SaveDesignSubscriber.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.TripleCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.util.FileUtils;

import rx.functions.Action1;

class ZipUploadAction implements Action1<String> {
    final EditContent content;
    final TripleCallback callback;
    final DesignManager designManager;

    ZipUploadAction(DesignManager designManager, EditContent content, TripleCallback callback) {
        this.designManager = designManager;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void call(String zipPath) {
        // An empty path or missing file skips the upload and reports code -1.
        if (TextUtils.isEmpty(zipPath) || !FileUtils.exists(zipPath)) {
            content.updateState(2, true);
            callback.accept(-1, "generate upload zip failed.", null);
            return;
        }

        ApiManager.getInstance().saveDesign(content.worksId, zipPath, content.name)
                .subscribe(new SaveDesignSubscriber(this, zipPath));
    }
}
