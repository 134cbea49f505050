/*
 * Polls the server for an AI background task started by BackgroundMaker.startMakeBackground,
 * making one query per run and reporting each outcome through the shared TripleCallback. A run
 * that must continue posts a fresh TaskPoller on the same handler one second after its answer and
 * passes along the same array holders, so the task id, attempt count and limit are shared by the
 * whole chain. The chain ends on a result with data, whose code decides success or failure, or
 * when the attempt count reaches the limit.
 */
package com.elrebex.base.manager;

import android.os.Handler;

import com.elrebex.base.TripleCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.response.BaseResponse;

    /**
     * AI画图任务轮询
     */
    class TaskPoller implements Runnable {
        BackgroundMaker maker;
        String[] taskIds;
        /**
         * polls is raised once per answer or error by each poller in the chain; maxPolls holds the
         * limit, taskTime*60.
         */
        int[] polls;
        TripleCallback callback;
        int[] maxPolls;
        Handler handler;

        TaskPoller(BackgroundMaker maker, String[] taskIds, int[] polls, TripleCallback callback, int[] maxPolls, Handler handler) {
            this.maker = maker;
            this.taskIds = taskIds;
            this.polls = polls;
            this.callback = callback;
            this.maxPolls = maxPolls;
            this.handler = handler;
        }

        @Override
        public void run() {
            // taskIds[0] is read when the run starts, so it is the id stored when the server
            // accepted the task.
            ApiManager.getInstance().getAiBackgroundResult(taskIds[0])
                    .subscribe(new ResponseSubscriber<BaseResponse<AIPaintingResult>>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // An error uses up an attempt like any answer, so repeated network
                            // failures still end in FAILED once the limit is hit.
                            polls[0] = polls[0] + 1;
                            if (polls[0] >= maxPolls[0]) {
                                if (callback != null) {
                                    callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                                }
                                // 延时后获取画图结果
                                handler.postDelayed(new TaskPoller(maker, taskIds, polls, callback, maxPolls, handler), 1000);
                            }
                        }

                        @Override
                        public void onResponse(BaseResponse<AIPaintingResult> response) {
                            // Counted before any check: with a limit of 180, the 180th answer
                            // without data reports FAILED, so at most 180 queries are made.
                            polls[0] = polls[0] + 1;
                            if (response != null && response.isSucceed()) {
                                if (response.getResult() != null && response.getResult().data != null) {
                                    // Data present settles the task either way: code 0 is SUCCEED
                                    // with the data, and any other code is FAILED with no retry.
                                    if (response.getResult().code == 0) {
                                        if (callback != null) {
                                            callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED, response.getResult().data);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                                        }
                                    }
                                } else if (polls[0] >= maxPolls[0]) {
                                    // Reaching the limit with no data yet ends the chain as
                                    // FAILED.
                                    if (callback != null) {
                                        callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                                    }
                                } else {
                                    // Otherwise PROCESSING is reported on each such poll, so the
                                    // caller gets repeated progress callbacks, and the next poller
                                    // is posted 1 s after this answer rather than on a fixed
                                    // clock.
                                    if (callback != null) {
                                        callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                                    }
                                    // 延时后获取画图结果
                                    handler.postDelayed(new TaskPoller(maker, taskIds, polls, callback, maxPolls, handler), 1000);
                                }
                            } else {
                                // 获取失败开始轮询处理，直到超时
                                if (polls[0] >= maxPolls[0]) {
                                    // An unsuccessful response is retried the same way as missing
                                    // data, until the limit.
                                    if (callback != null) {
                                        callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.accept(taskIds[0], AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null);
                                    }
                                    // 延时后获取画图结果
                                    handler.postDelayed(new TaskPoller(maker, taskIds, polls, callback, maxPolls, handler), 1000);
                                }
                            }
                        }
                    });
        }
    }
