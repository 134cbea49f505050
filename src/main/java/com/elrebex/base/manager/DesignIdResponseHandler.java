/*
 * Handles the server reply that allocates ids for copying an existing design: the first id becomes
 * the new design id and the rest go to the items in order. A local design is answered at once from
 * its existing JSON paths. A remote design has its item JSON URLs downloaded by
 * DesignManager.writeDesignJsonFiles, and a DesignItemsCallback finishes the load.
 * DesignItemsCallback and CanvasSaveCallback read designContent and callback from this object.
 * Every failure path reports false with null content.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.AppPaths;
import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档ID请求回调
 */
class DesignIdResponseHandler extends ResponseSubscriber<BaseResponse<DesignIDDetail>>
{
    /**
     * Final (success, EditContent) receiver, used here and by DesignItemsCallback and
     * CanvasSaveCallback.
     */
    final PairCallback callback;
    /**
     * Source design; its item order must match the order of the allocated ids.
     */
    final DesignContent designContent;
    final DesignManager designManager;

    DesignIdResponseHandler(final DesignManager designManager, final DesignContent designContent, final PairCallback callback)
    {
        this.designManager = designManager;
        this.designContent = designContent;
        this.callback = callback;
    }

    @Override
    public void onCompleted()
    {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e)
    {
        super.onError(e);
        callback.accept(false, null);
    }

    @Override
    public void onResponse(BaseResponse<DesignIDDetail> response)
    {
        if (response != null && response.isSucceed())
        {
            // Example: [100, 201, 202] gives design id 100 and item ids [201, 202].
            List<Long> idList = response.getResult().idList;
            long designId = idList.get(0);
            // 把第一个元素下标移除，只保留元素id列表
            List itemIds = new ArrayList();
            // Copied into its own list rather than kept as a subList view of idList.
            itemIds.addAll(idList.subList(1, idList.size()));
            String designDir = StorageUtils.getDesignDir(AppPaths.editDir, UserCache.getInstance().getUserId(), designId);

            if (designContent.isLocal())
            {
                // 本地文档直接使用已有的Json路径
                List<EditContentItem> itemList = new ArrayList<>();
                // itemIds is indexed by the same i, so it needs at least as many entries as there
                // are items.
                for (int i = 0; i < designContent.getItemList().size(); i++)
                {
                    DesignContentItem item = designContent.getItemList().get(i);
                    // Example: item id 201 gives designDir followed by "201", a separator and
                    // "images".
                    String imageDir = designDir + itemIds.get(i) + File.separator
                            + "images";
                    // Local items keep their existing JSON path and get empty detect and splice
                    // paths.
                    EditContentItem editItem = new EditContentItem(
                            (long) itemIds.get(i),
                            item.getTypeTemplateID(),
                            item.jsonPath,
                            "",
                            "",
                            imageDir,
                            item.getImageURL());
                    itemList.add(editItem);
                }
                callback.accept(true, new EditContent(
                        designId,
                        designContent.getTemplateID(),
                        UserCache.getInstance().getUserId(),
                        designContent.getName(),
                        designContent.getSizeType(),
                        designContent.getWidth(),
                        designContent.getHeight(),
                        designContent.getWidthMM(),
                        designContent.getHeightMM(),
                        designContent.getBleedMM(),
                        designContent.getResDomain(),
                        designContent.isVip(),
                        designContent.isBuy(),
                        itemList));
            } else
            {
                List jsonPathList = new ArrayList();
                List detectJsonPathList = new ArrayList();
                List spliceJsonPathList = new ArrayList();
                // Items with an empty JSON URL are skipped, while missing detect or splice URLs
                // become "" so the three lists stay parallel to each other.
                for (DesignContentItem item : designContent.getItemList())
                {
                    if (!TextUtils.isEmpty(item.getJsonURL()))
                    {
                        jsonPathList.add(item.getJsonURL());
                        detectJsonPathList.add(TextUtils.isEmpty(item.getDetectJsonUrl()) ? "" : item.getDetectJsonUrl());
                        spliceJsonPathList.add(TextUtils.isEmpty(item.getSpliceJsonUrl()) ? "" : item.getSpliceJsonUrl());
                    }
                }

                //判断文档内容是否完整
                if (jsonPathList.size() == itemIds.size())
                {
                    // 开始保存文档里面所有元素的Json
                    designManager.writeDesignJsonFiles(designDir, itemIds, jsonPathList, detectJsonPathList, spliceJsonPathList, new DesignItemsCallback(this, itemIds, designDir, designId));
                } else
                {
                    // If any item lacked a JSON URL, the counts differ and the load fails instead
                    // of pairing ids with the wrong files.
                    callback.accept(false, null);
                }
            }
        } else
        {
            // Null or unsuccessful response.
            callback.accept(false, null);
        }
    }
}
