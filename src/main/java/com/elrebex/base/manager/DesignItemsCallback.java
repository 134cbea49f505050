/*
 * Receives the downloaded content, detect and splice JSON paths for a copied design and turns them
 * into EditContentItems. Ordinary items count as done immediately. Items of a type 2 collect
 * content are first re-saved through CanvasEditFactory, whose CanvasSaveCallback shares this
 * call's counter and item list. Whichever path brings the shared count to the item total delivers
 * the EditContent to the DesignIdResponseHandler's callback. A failed download deletes the design
 * directory and reports false.
 */
package com.elrebex.base.manager;

import com.elrebex.base.AppPaths;
import com.elrebex.base.QuadCallback;
import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 元素加载回调
 */
class DesignItemsCallback implements QuadCallback<Boolean, List<String>, List<String>, List<String>>
{
    final DesignIdResponseHandler responseHandler;
    /**
     * Allocated item ids, parallel by index to the design's item list and to the path lists.
     */
    final List itemIds;
    /**
     * Local directory of the new design; item image directories are built by appending ids to it.
     */
    final String designDir;
    /**
     * New design id reported in the resulting EditContent.
     */
    final long designId;

    DesignItemsCallback(final DesignIdResponseHandler responseHandler, final List itemIds, final String designDir, final long designId)
    {
        this.responseHandler = responseHandler;
        this.itemIds = itemIds;
        this.designDir = designDir;
        this.designId = designId;
    }

    @Override
    public void accept(Boolean success, List<String> contentPaths, List<String> detectPaths, List<String> splicePaths)
    {
        if (success)
        {
            long userId = UserCache.getInstance().getUserId();
            // An array so CanvasSaveCallback instances can increment the same value as this loop.
            int[] counter = new int[]{0};
            List items = new ArrayList<>();
            // Loops over the design's items, so itemIds and the three path lists need at least
            // that many entries.
            for (int i = 0; i < responseHandler.designContent.getItemList().size(); i++)
            {
                long id = (long) itemIds.get(i);
                String contentPath = contentPaths.get(i);
                String detectPath = detectPaths.get(i);
                String splicePath = splicePaths.get(i);

                DesignContentItem designItem = responseHandler.designContent.getItemList().get(i);
                String imageDir = designDir + id + File.separator
                        + "images";
                EditContentItem temp = new EditContentItem(
                        id,
                        designItem.getTypeTemplateID(),
                        contentPath,
                        detectPath,
                        splicePath,
                        imageDir,
                        designItem.getImageURL());
                // Added before this item is counted, so by the time the count reaches the total
                // every item is in the list, whether canvas saves finish during or after the loop.
                items.add(temp);


                // 判断是不是拼贴，如果是的话，要做替换相对路径操作
                if (responseHandler.designContent instanceof DesignCollectContent && 2 == ((DesignCollectContent) responseHandler.designContent).type)
                {
                    // The cast relies on type 2 collect content holding DesignWorksItem entries,
                    // whose designId names the source works.
                    DesignWorksItem worksItem = (DesignWorksItem) designItem;
                    // Parses the downloaded content JSON; the model is passed on even if null, and
                    // CanvasSaveCallback still counts it.
                    CanvasModel canvasModel = CanvasModel.parseFromJsonFile(contentPaths.get(i));
                    CanvasEditFactory.getInstance().saveCanvasModel(canvasModel,
                            AppPaths.worksDir,
                            responseHandler.designContent.getUserID(),
                            responseHandler.designContent.getTeamID(),
                            responseHandler.designContent.getConcreteID(),
                            worksItem.designId,
                            responseHandler.designContent.getResDomain(),
                            AppPaths.editDir,
                            userId, designId,
                            (long) itemIds.get(i),
                            new CanvasSaveCallback(this, worksItem, contentPath, counter, userId, items));
                } else
                {
                    // Non-collage items count as finished at once.
                    counter[0]++;
                    // 判断是不是所有的都下载完成了
                    if (counter[0] >= responseHandler.designContent.getItemList().size())
                    {
                        responseHandler.callback.accept(true, new EditContent(
                                designId,
                                responseHandler.designContent.getTemplateID(),
                                userId,
                                responseHandler.designContent.getName(),
                                responseHandler.designContent.getSizeType(),
                                responseHandler.designContent.getWidth(),
                                responseHandler.designContent.getHeight(),
                                responseHandler.designContent.getWidthMM(),
                                responseHandler.designContent.getHeightMM(),
                                responseHandler.designContent.getBleedMM(),
                                responseHandler.designContent.getResDomain(),
                                responseHandler.designContent.isVip(),
                                responseHandler.designContent.isBuy(),
                                items));
                    }
                }
            }
        } else
        {
            // The partly written design directory is removed before failure is reported.
            FileUtils.deleteFile(designDir);
            responseHandler.callback.accept(false, null);
        }
    }
}
