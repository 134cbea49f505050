/*
 * Rewrites image paths in a parsed collage canvas to local relative ones, saves the canvas back to
 * its JSON file, and counts finished items toward the whole design. Each instance handles one
 * item. Instances created by one DesignItemsCallback.accept share the same counter array and items
 * list. Whichever result brings the shared count up to the item total delivers the full item list
 * to the success callback.
 */
package com.elrebex.base.manager;

import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 画布保存回调
 */
class CanvasSaveCallback implements CanvasEditFactory.CanvasResultCallback<CanvasModel>
{
    /**
     * Owner of the load; its responseHandler supplies the design content and the final callback,
     * and its designId is the new design's id.
     */
    final DesignItemsCallback itemsCallback;
    final DesignWorksItem worksItem;
    final String jsonPath;
    /**
     * Single-element array shared with sibling callbacks so each can increment a common count,
     * compared below against the design's item count.
     */
    final int[] counter;
    final long userId;
    /**
     * The same list DesignItemsCallback fills with every EditContentItem; passed whole to
     * EditContent on completion.
     */
    final List items;

    CanvasSaveCallback(final DesignItemsCallback itemsCallback, final DesignWorksItem worksItem, final String jsonPath, final int[] counter, final long userId, final List items)
    {
        this.itemsCallback = itemsCallback;
        this.worksItem = worksItem;
        this.jsonPath = jsonPath;
        this.counter = counter;
        this.userId = userId;
        this.items = items;
    }

    @Override
    public void onResult(CanvasModel canvasModel)
    {
        // 把Canvas里面的图片路径修改为相对路径
        if (canvasModel != null)
        {
            // The user design prefix is always stripped, e.g. user 7, concrete 3, works design 5
            // gives "user/7/design_new/3/5/".
            List<String> unusedPrefixList = new ArrayList<>();
            unusedPrefixList.add(String.format("user/%s/design_new/%s/%s/", itemsCallback.responseHandler.designContent.getUserID(), itemsCallback.responseHandler.designContent.getConcreteID(), worksItem.designId));
            // A team id of 0 adds no team prefix, so only the user prefix is replaced.
            if (itemsCallback.responseHandler.designContent.getTeamID() != 0)
            {
                unusedPrefixList.add(String.format("team/%s/works/%s/%s/", itemsCallback.responseHandler.designContent.getTeamID(), itemsCallback.responseHandler.designContent.getConcreteID(), worksItem.designId));
            }

            String[] unusedPrefixArr = new String[unusedPrefixList.size()];
            unusedPrefixList.toArray(unusedPrefixArr);
            // Any of the prefixes becomes "images" plus the platform separator, matching the
            // per-item images directory built in DesignItemsCallback.
            canvasModel.replaceImagePrefix(unusedPrefixArr, "images" + File.separator);
            // Overwrites the item's downloaded content JSON in place.
            canvasModel.saveToJsonFile(jsonPath);
        }

        // 所有画布都处理完后才回调
        counter[0]++;
        // The increment sits outside the null check, so a canvas that failed to parse still
        // counts; the callback fires once the count reaches the item list size, e.g. on the third
        // result of three.
        if (counter[0] >= itemsCallback.responseHandler.designContent.getItemList().size())
        {
            itemsCallback.responseHandler.callback.accept(true, new EditContent(itemsCallback.designId,
                    itemsCallback.responseHandler.designContent.getTemplateID(),
                    userId,
                    itemsCallback.responseHandler.designContent.getName(),
                    itemsCallback.responseHandler.designContent.getSizeType(),
                    itemsCallback.responseHandler.designContent.getWidth(),
                    itemsCallback.responseHandler.designContent.getHeight(),
                    itemsCallback.responseHandler.designContent.getWidthMM(),
                    itemsCallback.responseHandler.designContent.getHeightMM(),
                    itemsCallback.responseHandler.designContent.getBleedMM(),
                    itemsCallback.responseHandler.designContent.getResDomain(),
                    itemsCallback.responseHandler.designContent.isVip(),
                    itemsCallback.responseHandler.designContent.isBuy(),
                    items));
        }
    }
}
