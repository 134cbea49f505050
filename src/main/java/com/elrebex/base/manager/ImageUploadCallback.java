/*
 * Completes design creation started by DesignCreateResponseHandler. On success it builds a
 * single-item EditContent from the written JSON path, the item and design ids, the server image
 * domain and the size values kept on the handler. That EditContent has template id 0 and both VIP
 * and bought flags false. On failure it removes the new design directory and reports false with
 * null content.
 */
package com.elrebex.base.manager;

import com.elrebex.base.PairCallback;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

class ImageUploadCallback implements PairCallback<Boolean, String>
{
    /**
     * Supplies the caller's callback, the requested dimensions and the DesignManager.
     */
    final DesignCreateResponseHandler createHandler;
    final long itemId;
    final long designId;
    final String imgDomain;
    final String designDir;

    ImageUploadCallback(
            final DesignCreateResponseHandler createHandler,
            final long itemId,
            final long designId,
            final String imgDomain,
            final String designDir)
    {
        this.createHandler = createHandler;
        this.itemId = itemId;
        this.designId = designId;
        this.imgDomain = imgDomain;
        this.designDir = designDir;
    }

    @Override
    public void accept(Boolean success, String jsonPath)
    {
        if (success)
        {
            // The images directory is placed in the folder that holds the JSON file, as given by
            // FileUtils.getDirName.
            String imageDir = FileUtils.getDirName(jsonPath) + "images";
            List<EditContentItem> itemList = new ArrayList<>();
            // A new item has no template, detect or splice paths and no image URL.
            EditContentItem item = new EditContentItem(
                    itemId,
                    0,
                    jsonPath,
                    "",
                    "",
                    imageDir,
                    "");
            itemList.add(item);

            // The title comes from designManager.getWorksTitle(), not from the handler's name
            // field.
            createHandler.callback.accept(true, new EditContent(
                    designId,
                    0,
                    UserCache.getInstance().getUserId(),
                    createHandler.designManager.getWorksTitle(),
                    createHandler.sizeType,
                    createHandler.width,
                    createHandler.height,
                    createHandler.widthMM,
                    createHandler.heightMM,
                    createHandler.bleedMM,
                    imgDomain,
                    false,
                    false,
                    itemList));
        } else
        {
            // 删除创建的文件夹
            FileUtils.deleteFile(designDir);
            createHandler.callback.accept(false, null);
        }
    }
}
