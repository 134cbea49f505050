/*
 * Handles the server reply to a request for IDs for a template's items, pairing each returned ID
 * with an item that has a design JSON URL and handing the pairs to the design manager for writing.
 * The callback receives false on an error, a null or unsuccessful response, or a count mismatch;
 * otherwise the result is left to the TemplateLoadCallback built from this subscriber and the ID
 * list.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品id申请回调
 */
class DesignTemplateSubscriber extends ResponseSubscriber<BaseResponse<DesignIDDetail>> {
    final DesignTemplateContent content;
    final String designId;
    /**
     * editContent and restore are not read here; they travel with this subscriber into
     * TemplateLoadCallback.
     */
    final EditContent editContent;
    final boolean restore;
    final ResultCallback<Boolean> callback;
    final DesignManager designManager;

    DesignTemplateSubscriber(DesignManager designManager, DesignTemplateContent content, String designId,
                             EditContent editContent, boolean restore, ResultCallback<Boolean> callback) {
        this.designManager = designManager;
        this.content = content;
        this.designId = designId;
        this.editContent = editContent;
        this.restore = restore;
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        callback.onComplete(false);
    }

    @Override
    public void onResponse(BaseResponse<DesignIDDetail> response) {
        if (response == null || !response.isSucceed()) {
            callback.onComplete(false);
            return;
        }

        List<Long> idList = response.getResult().idList;
        List<String> designJsonUrlList = new ArrayList<>();
        List<String> detectJsonUrlList = new ArrayList<>();
        List<String> spliceJsonUrlList = new ArrayList<>();

        // The three URL lists stay index-aligned: only items with a non-empty jsonUrl are taken,
        // and a missing detect or splice URL becomes an empty string rather than being skipped.
        // For example, items A(json, detect), B(no json), C(json) give designs [A, C], detects
        // [A.detect, ""] and splices ["", ""].
        for (DesignTemplateItem item : content.itemList) {
            if (!TextUtils.isEmpty(item.jsonUrl)) {
                designJsonUrlList.add(item.jsonUrl);
                detectJsonUrlList.add(TextUtils.isEmpty(item.detectJsonUrl) ? "" : item.detectJsonUrl);
                spliceJsonUrlList.add(TextUtils.isEmpty(item.spliceJsonUrl) ? "" : item.spliceJsonUrl);
            }
        }

        // IDs are matched to URLs by position, so there must be exactly one ID per usable item;
        // two URLs and three IDs report false.
        if (designJsonUrlList.size() != idList.size()) {
            callback.onComplete(false);
            return;
        }

        designManager.writeDesignJsonFiles(designId, idList, designJsonUrlList,
                detectJsonUrlList, spliceJsonUrlList, new TemplateLoadCallback(this, idList));
    }
}
