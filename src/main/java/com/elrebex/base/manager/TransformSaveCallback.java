/*
 * After transformed detect items are saved, opens the editor for the content with open type 9 and
 * flags true, true, false, then reports success through the optional resultCallback. Unlike
 * DetectSaveCallback, it stores no detect items on DesignManager.
 */
package com.elrebex.base.manager;

import com.elrebex.base.CompleteCallback;
import com.elrebex.base.model.EditContent;

/**
 * 拼贴数据变换保存回调
 */
class TransformSaveCallback implements CompleteCallback
{
    final TransformDetectCallback transformCallback;
    final EditContent content;

    TransformSaveCallback(final TransformDetectCallback transformCallback, final EditContent content)
    {
        this.transformCallback = transformCallback;
        this.content = content;
    }

    @Override
    public void onComplete()
    {
        transformCallback.designManager.openEditActivity(transformCallback.activity, 9, content, true, true, false);
        if (transformCallback.resultCallback != null)
        {
            transformCallback.resultCallback.onComplete(true);
        }
    }
}
