/*
 * After a design is loaded, fills its collage placeholders with caller-supplied values and saves
 * them before the editor opens. It reads the single item's splice JSON as a list of
 * DesignDetectItem. Each entry takes the value at the same index when that value starts with
 * "http" or names an existing file. The list is then given to DesignManager.applyDetectItems, and
 * DetectSaveCallback opens the editor. A failed load, an item count other than one, or a missing
 * or blank splice file reports false through the optional resultCallback.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.PairCallback;
import com.elrebex.base.ResultCallback;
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
 * 拼贴数据加载回调
 */
class DetectContentCallback implements PairCallback<Boolean, EditContent>
{
    final DesignManager designManager;
    /**
     * Replacement values, read by index and cast to String, one per detect item.
     */
    final List values;
    final FragmentActivity activity;
    final int openType;
    final ResultCallback resultCallback;

    DetectContentCallback(final DesignManager designManager, final List values, final FragmentActivity activity, final int openType, final ResultCallback resultCallback)
    {
        this.designManager = designManager;
        this.values = values;
        this.activity = activity;
        this.openType = openType;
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
                // Reached only for a design with exactly one item whose splice JSON file exists.
                String jsonString = FileUtils.readFileToString(new File(editContent.itemList.get(0).spliceJsonPath));
                if (!TextUtils.isEmpty(jsonString))
                {
                    List<DesignDetectItem> detectItems = new Gson().fromJson(jsonString, new TypeToken<ArrayList<DesignDetectItem>>()
                    {
                    }.getType());
                    for (int i = 0; i < detectItems.size(); i++)
                    {
                        // values must have at least as many entries as there are detect items.
                        String temp = (String) values.get(i);
                        // 检测Url地址有效性
                        if (temp.startsWith("http") || temp.startsWith("https") || FileUtils.exists(temp))
                        {
                            // A value that is neither an http address nor an existing file leaves
                            // that item's current value unchanged.
                            detectItems.get(i).value = temp;
                        }
                    }

                    // 保存
                    designManager.applyDetectItems(editContent, detectItems, UserCache.getInstance().getUserId(), new DetectSaveCallback(this, detectItems, editContent));
                } else
                {
                    // A blank splice file fails the load without opening the editor.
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
