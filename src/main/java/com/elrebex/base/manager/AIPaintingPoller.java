/*
 * Runs one scheduled query of an AI painting task's result and is first posted by
 * AIPaintingManager.createPaintingTask. Each run asks ApiManager about taskIds[0] and counts the
 * attempt in the shared pollCounts. A failed response, an error, or a result without data
 * schedules a fresh poller one second later, until the count reaches maxPolls and null is
 * reported. A result carrying data ends polling: code 0 passes the data to the callback, and any
 * other code passes null.
 */
package com.elrebex.base.manager;

import android.os.Handler;

import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.response.BaseResponse;

class AIPaintingPoller implements Runnable {
    final AIPaintingManager manager;
    final String[] taskIds;
    /**
     * One-element arrays are shared with every follow-up poller, so the count and the cap persist
     * across reposts.
     */
    final int[] pollCounts;
    final ResultCallback callback;
    final int[] maxPolls;
    final Handler handler;

    AIPaintingPoller(AIPaintingManager manager, String[] taskIds, int[] pollCounts,
                     ResultCallback callback, int[] maxPolls,
                     Handler handler) {
        this.manager = manager;
        this.taskIds = taskIds;
        this.pollCounts = pollCounts;
        this.callback = callback;
        this.maxPolls = maxPolls;
        this.handler = handler;
    }

    @Override
    public void run() {
        ApiManager.getInstance().getAiPaintingResult(taskIds[0]).subscribe(new ResponseSubscriber<BaseResponse<AIPaintingResult>>() {

            @Override
            public void onResponse(BaseResponse<AIPaintingResult> response) {
                // The attempt is counted before deciding, so with maxPolls 180 the 180th failing
                // query reports null instead of posting again.
                pollCounts[0]++;
                if (response == null || !response.isSucceed()) {
                    if (pollCounts[0] >= maxPolls[0]) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        handler.postDelayed(new AIPaintingPoller(manager, taskIds, pollCounts, callback, maxPolls, handler), 1000);
                    }
                } else if (response.getResult().data != null) {
                    if (response.getResult().code == 0) {
                        if (callback != null) {
                            callback.onComplete(response.getResult().data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                } else {
                    if (pollCounts[0] >= maxPolls[0]) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        handler.postDelayed(new AIPaintingPoller(manager, taskIds, pollCounts, callback, maxPolls, handler), 1000);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // Network errors use up attempts just as failed responses do.
                pollCounts[0]++;
                if (pollCounts[0] >= maxPolls[0]) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                } else {
                    handler.postDelayed(new AIPaintingPoller(manager, taskIds, pollCounts, callback, maxPolls, handler), 1000);
                }
            }
        });
    }
}
