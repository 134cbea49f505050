/*
 * Replaces an existing design's items with a template's items once the template's item JSON files
 * have been downloaded. On success it deletes each old item's folder and database record and
 * copies the template's name, domain, flags and sizes onto the EditContent. It then rebuilds the
 * item list from the template items, paired by index with the new ids and downloaded paths, and
 * reports through the subscriber's callback. On failure the EditContent is left untouched and
 * false is reported.
 */
package com.elrebex.base.manager;

import com.elrebex.base.QuadCallback;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TemplateLoadCallback implements QuadCallback<Boolean, List<String>, List<String>, List<String>>
{
    /**
     * Source of editContent, the template content, designId, restore and the callback used below.
     */
    final DesignTemplateSubscriber subscriber;
    /**
     * New item ids, parallel by index to the template items and the three path lists.
     */
    final List designIds;

    TemplateLoadCallback(final DesignTemplateSubscriber designTemplateSubscriber
            , final List designIds)
    {
        this.subscriber = designTemplateSubscriber;
        this.designIds = designIds;
    }

    @Override
    public void accept(Boolean success, List<String> jsonPathList, List<String> detectJsonPathList, List<String> spliceJsonPathList)
    {
        if (success)
        {
            // 删除所有元素的文件夹
            for (EditContentItem item : subscriber.editContent.itemList)
            {
                // Old items leave disk and the database before the item list is replaced.
                FileUtils.deleteFile(subscriber.designId + item.designId + File.separator);
                // 从数据表中移除
                item.deleteFromDB();
            }

            // 把EditContent的数据改成模板的数据
            subscriber.editContent.templateId = subscriber.content.templateId;
            subscriber.editContent.name = subscriber.content.name;
            subscriber.editContent.resDomain = subscriber.content.imgDomain;
            // The template's integer flags become booleans: any nonzero value means true.
            subscriber.editContent.isVipTemplate = subscriber.content.isVipTemplate != 0;
            subscriber.editContent.isBuyTemplate = subscriber.content.isBuyTemplate != 0;
            // The template's sizeType is stored as sizeUnit.
            subscriber.editContent.sizeUnit = subscriber.content.sizeType;
            subscriber.editContent.width = subscriber.content.width;
            subscriber.editContent.height = subscriber.content.height;
            subscriber.editContent.mmWidth = subscriber.content.mmWidth;
            subscriber.editContent.mmHeight = subscriber.content.mmHeight;
            subscriber.editContent.mmBleed = subscriber.content.mmBleed;
            // A fresh list, so no old item survives the swap.
            subscriber.editContent.itemList = new ArrayList<>();
            for (int i = 0; i < subscriber.content.itemList.size(); i++)
            {
                DesignTemplateItem item = subscriber.content.itemList.get(i);
                // Built from subscriber.designId and the new item id, followed by "images".
                String imgDir = subscriber.designId + designIds.get(i) + File.separator
                        + "images";
                subscriber.editContent.itemList.add(new EditContentItem(
                        (long) designIds.get(i),
                        item.typeTemplateId,
                        jsonPathList.get(i),
                        detectJsonPathList.get(i),
                        spliceJsonPathList.get(i),
                        imgDir,
                        item.imgUrl));
            }

            // 保存时间
            subscriber.editContent.time = System.currentTimeMillis();
            // The time is always updated in memory, but it is written to the database only when
            // restore is set.
            if (subscriber.restore)
            {
                subscriber.editContent.saveToDB();
            }
            // callback is called without a null check, so it must be set on the subscriber.
            subscriber.callback.onComplete(true);
        } else
        {
            // On failure no files, records or fields are changed.
            subscriber.callback.onComplete(false);
        }
    }
}
