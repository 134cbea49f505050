/*
 * Polls the server for the result of one submitted writing task, posting a new poller on the
 * shared Handler until the task finishes or too many polls fail. All instances made for one
 * generate request share the task-id holder, retry counter and limit arrays, so the failure count
 * accumulates across every reschedule.
 */
package com.elrebex.base.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.response.BaseListResponse;

class ChatResultPoller implements Runnable {
    final AIWritingManager manager;
    final String[] taskIdHolder;
    final AIWritingManager.AIWritingCallback callback;
    final Handler handler;
    final int[] retryCount;
    final int[] maxRetries;

    ChatResultPoller(AIWritingManager manager, String[] taskIdHolder, AIWritingManager.AIWritingCallback callback, Handler handler, int[] retryCount, int[] maxRetries) {
        this.manager = manager;
        this.taskIdHolder = taskIdHolder;
        this.callback = callback;
        this.handler = handler;
        this.retryCount = retryCount;
        this.maxRetries = maxRetries;
    }

    @Override
    public void run() {
        ApiManager.getInstance().listChatResults(taskIdHolder[0]).subscribe(new ResponseSubscriber<BaseListResponse<HandleChatResult>>() {
            @Override
            public void onResponse(BaseListResponse<HandleChatResult> response) {
                // Only the first result in the list is used; its content goes to onContent on
                // every poll that returns one, before the finish check.
                if (response != null && response.isSucceed() && response.getResultList().getList() != null && !response.getResultList().getList().isEmpty()) {
                    HandleChatResult handleChatResult = response.getResultList().getList().get(0);
                    if (callback != null) {
                        callback.onContent(handleChatResult.content);
                    }

                    // A finishReason of "stop" ends polling with code 0; any other reason
                    // schedules another poll in 1000 ms without touching the retry count.
                    if (TextUtils.equals(handleChatResult.finishReason, "stop")) {
                        if (callback != null) {
                            callback.onFinish(0);
                        }

                    } else {
                        handler.postDelayed(new ChatResultPoller(manager, taskIdHolder, callback, handler, retryCount, maxRetries), 1000);
                    }
                } else {
                    // Failed or empty responses count as retries; with the limit of 60, the 60th
                    // such failure reports -1 instead of rescheduling.
                    retryCount[0]++;
                    if (retryCount[0] >= maxRetries[0]) {
                        if (callback != null) {
                            callback.onFinish(-1);
                        }
                    } else {
                        handler.postDelayed(new ChatResultPoller(manager, taskIdHolder, callback, handler, retryCount, maxRetries), 1000);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // Request errors count against the same shared limit as empty responses.
                retryCount[0]++;
                if (retryCount[0] >= maxRetries[0]) {
                    if (callback != null) {
                        callback.onFinish(-1);
                    }
                } else {
                    handler.postDelayed(new ChatResultPoller(manager, taskIdHolder, callback, handler, retryCount, maxRetries), 1000);
                }
            }
        });

    }
}
