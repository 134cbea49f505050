/*
 * Polls the segmentation task submitted by requestSegmentTask. Each run queries getSegmentResult
 * with the task ID in handleTaskID[0], type 0 and an empty URL, and reposts a copy of itself 500
 * ms later while no usable result is available. All instances in a chain share the task ID,
 * counter and limit arrays, so the count grows across runs until it reaches maxRequestCount[0], at
 * which point the callback gets null. Data that arrives with code 0 is passed straight to the
 * callback.
 */
package com.elrebex.base.manager;

import android.os.Handler;

import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.response.BaseResponse;

class SegmentPoller implements Runnable {
    final AiImageManager manager;
    final String[] handleTaskID;
    final int[] requestCount;
    final ResultCallback callback;
    final int[] maxRequestCount;
    final Handler pollHandler;

    SegmentPoller(AiImageManager aiImageManager, String[] handleTaskID, int[] requestCount, ResultCallback resultCallback, int[] maxRequestCount, Handler handler) {
        this.manager = aiImageManager;
        this.handleTaskID = handleTaskID;
        this.requestCount = requestCount;
        this.callback = resultCallback;
        this.maxRequestCount = maxRequestCount;
        this.pollHandler = handler;
    }

    @Override 
    public void run() {
        ApiManager.getInstance().getSegmentResult(this.handleTaskID[0], 0, "").subscribe(new ResponseSubscriber<BaseResponse<AISegmentResult>>() {
            @Override 
            public void onCompleted() {
                super.onCompleted();
            }

            @Override 
            public void onError(Throwable e) {
                super.onError(e);
                // Errors and unusable replies each use up one attempt. With the limit of 60, after
                // 59 failures the count is 59, and the next failure makes it 60, which meets the
                // limit and ends the chain with null.
                SegmentPoller.this.requestCount[0] = SegmentPoller.this.requestCount[0] + 1;
                if (SegmentPoller.this.requestCount[0] >= SegmentPoller.this.maxRequestCount[0]) {
                    if (SegmentPoller.this.callback != null) {
                        SegmentPoller.this.callback.onComplete(null);
                        return;
                    }
                    return;
                }
                SegmentPoller.this.pollHandler.postDelayed(new SegmentPoller(SegmentPoller.this.manager, SegmentPoller.this.handleTaskID, SegmentPoller.this.requestCount, SegmentPoller.this.callback, SegmentPoller.this.maxRequestCount, SegmentPoller.this.pollHandler), 500L);
            }

            @Override 
            public void onResponse(BaseResponse<AISegmentResult> baseResponse) {
                SegmentPoller.this.requestCount[0] = SegmentPoller.this.requestCount[0] + 1;
                // A failed reply and a reply without data are retried the same way, so a reply
                // with no data keeps the polling going instead of ending the flow.
                if (baseResponse == null || !baseResponse.isSucceed()) {
                    if (SegmentPoller.this.requestCount[0] >= SegmentPoller.this.maxRequestCount[0]) {
                        if (SegmentPoller.this.callback != null) {
                            SegmentPoller.this.callback.onComplete(null);
                            return;
                        }
                        return;
                    }
                    SegmentPoller.this.pollHandler.postDelayed(new SegmentPoller(SegmentPoller.this.manager, SegmentPoller.this.handleTaskID, SegmentPoller.this.requestCount, SegmentPoller.this.callback, SegmentPoller.this.maxRequestCount, SegmentPoller.this.pollHandler), 500L);
                } else if (baseResponse.getResult().data == null) {
                    if (SegmentPoller.this.requestCount[0] >= SegmentPoller.this.maxRequestCount[0]) {
                        if (SegmentPoller.this.callback != null) {
                            SegmentPoller.this.callback.onComplete(null);
                            return;
                        }
                        return;
                    }
                    SegmentPoller.this.pollHandler.postDelayed(new SegmentPoller(SegmentPoller.this.manager, SegmentPoller.this.handleTaskID, SegmentPoller.this.requestCount, SegmentPoller.this.callback, SegmentPoller.this.maxRequestCount, SegmentPoller.this.pollHandler), 500L);
                } else if (baseResponse.getResult().code == 0) {
                    if (SegmentPoller.this.callback != null) {
                        SegmentPoller.this.callback.onComplete(baseResponse.getResult().data);
                    }
                } else if (SegmentPoller.this.callback != null) {
                    SegmentPoller.this.callback.onComplete(null);
                }
            }
        });
    }
}
