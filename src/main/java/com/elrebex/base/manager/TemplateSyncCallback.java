/*
 * Finishes the template path of DesignLoadCallback: once template items are processed, it opens
 * the editor with the loaded content and the same flags as the direct path, then reports success
 * through the optional resultCallback.
 */
package com.elrebex.base.manager;

import com.elrebex.base.CompleteCallback;
import com.elrebex.base.model.EditContent;

/**
 * 模板同步Callback
 */
class TemplateSyncCallback implements CompleteCallback
{
    final EditContent content;
    final DesignLoadCallback loadCallback;

    TemplateSyncCallback(final DesignLoadCallback loadCallback, final EditContent content)
    {
        this.loadCallback = loadCallback;
        this.content = content;
    }

    @Override
    public void onComplete()
    {
        loadCallback.designManager.openEditActivity(loadCallback.activity, loadCallback.openType, content, true, loadCallback.preview, loadCallback.preview);
        if (loadCallback.resultCallback != null)
        {
            loadCallback.resultCallback.onComplete(true);
        }
    }
}
