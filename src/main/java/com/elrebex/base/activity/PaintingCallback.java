/*
 * Receives status updates for one background painting task and turns them into the QuintCallback
 * that the activity supplied for one list row. Each update with a non-empty key records its status
 * in activity.statusMap, which onDestroy uses to cancel unfinished tasks. On success, the first
 * result image is loaded with Glide into an ImageLoadTarget. Success without images, or failure,
 * reports nulls with the unsafe flag set to true, which the activity treats as failed. Any other
 * status only updates the map.
 */
package com.elrebex.base.activity;

import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.QuintCallback;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.bumptech.glide.Glide;

import java.util.HashMap;

class PaintingCallback implements TripleCallback<String, Integer, AIPaintingResult.AIPaintingData> {
    final AIBackgroundMakeActivity activity;
    final QuintCallback callback;
    final int position;

    PaintingCallback(AIBackgroundMakeActivity activity, QuintCallback callback, int position) {
        this.activity = activity;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void accept(String key, Integer status, AIPaintingResult.AIPaintingData data) {
        if (!TextUtils.isEmpty(key)) {
            if (null == activity.statusMap) {
                activity.statusMap = new HashMap<>();
            }
            activity.statusMap.put(key, status);
        }
        if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == status) {
            if (null != data && null != data.result_images && !data.result_images.isEmpty()) {
                // Loads with the application context, so the download is not bound to the
                // activity's lifecycle.
                Glide.with(BaseApplication.getInstance())
                        .asBitmap()
                        .load(data.result_images.get(0).imageUrl)
                        .into(new ImageLoadTarget(this, data));
                return;
            }
            if (null != callback) {
                callback.accept(position, null, null, null, true);
            }
        } else if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == status) {
            if (null != callback) {
                callback.accept(position, null, null, null, true);
            }
        }
    }
}
