/*
 * Handles the server reply to a create-design request. On success it takes the new design id and
 * first item id, builds the local design directory for the cached user, and asks
 * DesignManager.createDesignJson to write the initial design. It passes an ImageUploadCallback,
 * which reads this object's size fields and callback to build the EditContent. An error or
 * unsuccessful response reports false with null content.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;

import com.elrebex.base.AppPaths;
import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StorageUtils;

import java.util.List;

/**
 * 创建文档回调
 */
class DesignCreateResponseHandler extends ResponseSubscriber<BaseResponse<DesignIDDetail>>
{
    final int designType;
    final String name;
    final int width;
    final int height;
    final int sizeType;
    final int widthMM;
    final int heightMM;
    final int bleedMM;
    /**
     * Handed to createDesignJson together with saveOriginal.
     */
    final Bitmap bitmap;
    final boolean saveOriginal;
    /**
     * Receives (success, EditContent); called here on failure and by ImageUploadCallback on both
     * outcomes.
     */
    final PairCallback callback;
    final DesignManager designManager;

    DesignCreateResponseHandler(
            final DesignManager designManager,
            final int designType,
            final int width,
            final int height,
            final String name,
            final Bitmap bitmap,
            final boolean saveOriginal,
            final PairCallback callback,
            final int sizeType,
            final int widthMM,
            final int heightMM,
            final int bleedMM)
    {
        this.designManager = designManager;
        this.designType = designType;
        this.width = width;
        this.height = height;
        this.name = name;
        this.bitmap = bitmap;
        this.saveOriginal = saveOriginal;
        this.callback = callback;
        this.sizeType = sizeType;
        this.widthMM = widthMM;
        this.heightMM = heightMM;
        this.bleedMM = bleedMM;
    }

    @Override
    public void onCompleted()
    {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e)
    {
        // super.onError runs first, then the caller is told creation failed.
        super.onError(e);
        callback.accept(false, null);
    }

    @Override
    public void onResponse(BaseResponse<DesignIDDetail> response)
    {
        if (response != null && response.isSucceed())
        {
            // idList is read by position: index 0 is the design id, index 1 the single item id, so
            // it needs at least two entries.
            List<Long> ids = response.getResult().idList;
            String imgDomain = response.getResult().imgDomain;
            long designId = ids.get(0);
            long itemId = ids.get(1);
            // The directory is keyed by the cached user id and the new design id.
            String designDir = StorageUtils.getDesignDir(AppPaths.editDir, UserCache.getInstance().getUserId(), designId);
            // 开始创建文档
            designManager.createDesignJson(
                    designDir,
                    itemId,
                    designType,
                    width,
                    height,
                    name,
                    bitmap,
                    saveOriginal,
                    new ImageUploadCallback(this, itemId, designId, imgDomain, designDir));
        } else
        {
            callback.accept(false, null);
        }
    }
}
