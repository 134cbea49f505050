/*
 * Runs after detect items are applied: stores them on DesignManager, opens the editor with the
 * loaded content, then reports success through the optional resultCallback.
 */
package com.elrebex.base.manager;

import com.elrebex.base.CompleteCallback;
import com.elrebex.base.model.EditContent;

import java.util.List;

/**
 * 拼贴数据保存回调
 */
class DetectSaveCallback implements CompleteCallback
{
    final DetectContentCallback detectCallback;
    final List detectItems;
    final EditContent content;

    DetectSaveCallback(final DetectContentCallback detectCallback, final List detectItems, final EditContent content)
    {
        this.detectCallback = detectCallback;
        this.detectItems = detectItems;
        this.content = content;
    }

    @Override
    public void onComplete()
    {
        // Set before openEditActivity, so the items are already in place when the editor is
        // opened.
        detectCallback.designManager.detectItems = detectItems;
        // Flags here are false, true, false, unlike the template load path.
        detectCallback.designManager.openEditActivity(detectCallback.activity, detectCallback.openType, content, false, true, false);
        if (detectCallback.resultCallback != null)
        {
            detectCallback.resultCallback.onComplete(true);
        }
    }
}
