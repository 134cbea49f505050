/*
 * Applies one URL, and optionally one canvas transform, to every collage placeholder of a loaded
 * single-item design. It reads the item's splice JSON into DesignDetectItems. If url starts with
 * "http" or names an existing file, each entry takes that value and any given transform.
 * DesignManager.applyDetectItems then saves them and TransformSaveCallback opens the editor. A
 * failed load, an item count other than one, or a missing or blank splice file reports false
 * through the optional resultCallback.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.PairCallback;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼贴变换加载回调
 */
class TransformDetectCallback implements PairCallback<Boolean, EditContent>
{
    final DesignManager designManager;
    final String url;
    /**
     * Optional; null keeps each item's existing transform.
     */
    final CanvasTransform transform;
    final FragmentActivity activity;
    final ResultCallback resultCallback;

    TransformDetectCallback(final DesignManager designManager, final String url, final CanvasTransform transform, final FragmentActivity activity, final ResultCallback resultCallback)
    {
        this.designManager = designManager;
        this.url = url;
        this.transform = transform;
        this.activity = activity;
        this.resultCallback = resultCallback;
    }

    @Override
    public void accept(Boolean success, EditContent editContent)
    {
        if (success)
        {
            // 检测元素的组拼贴的Json存放路径
            if (editContent.itemList != null
                    && editContent.itemList.size() == 1
                    && FileUtils.exists(editContent.itemList.get(0).spliceJsonPath))
            {
                String jsonString = FileUtils.readFileToString(new File(editContent.itemList.get(0).spliceJsonPath));
                if (!TextUtils.isEmpty(jsonString))
                {
                    List<DesignDetectItem> detectItems = new Gson().fromJson(jsonString, new TypeToken<ArrayList<DesignDetectItem>>()
                    {
                    }.getType());
                    // url is the same on every pass, so either all items are updated or none; with
                    // an invalid url the items are still saved unchanged and the editor opens.
                    for (int i = 0; i < detectItems.size(); i++)
                    {
                        // 检测Url地址有效性
                        if (url.startsWith("http") || url.startsWith("https") || FileUtils.exists(url))
                        {
                            detectItems.get(i).value = url;
                            if (transform != null)
                            {
                                detectItems.get(i).transform = transform;
                            }
                        }
                    }

                    // 保存
                    designManager.applyDetectItems(editContent, detectItems, UserCache.getInstance().getUserId(), new TransformSaveCallback(this, editContent));
                } else
                {
                    // A blank splice file fails the load.
                    if (resultCallback != null)
                    {
                        resultCallback.onComplete(false);
                    }
                }
            } else
            {
                // Also reached when itemList is null or holds other than one item.
                if (resultCallback != null)
                {
                    resultCallback.onComplete(false);
                }
            }
        } else
        {
            if (resultCallback != null)
            {
                resultCallback.onComplete(false);
            }
        }
    }
}
