package com.elrebex.base.manager;

import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.response.BaseResponse;

/**
 * Carries the AI avatar order between its screens: the chosen avatar style (make id), the
 * uploaded photo task, the gender, and the record shown in the preview; starts generation.
 */
public class AIAvatarDetailManager {
    private static AIAvatarDetailManager instance;

    private long makeId;
    private int taskId;
    private int gender;
    private AIAvatarDetail aiAvatarDetail;

    public interface PaymentCallback {
        void onResult(String taskId, int errorCode, String errorMessage, AIAvatarDetail detail);
    }

    public static synchronized AIAvatarDetailManager getInstance() {
        if (instance == null) {
            instance = new AIAvatarDetailManager();
        }
        return instance;
    }

    public void setMakeId(long makeId) {
        this.makeId = makeId;
    }

    /**
     * Set by the photo import screen once the photos are uploaded and checked.
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * 0 female, 1 male, 2 girl, 3 boy.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAIAvatarDetail(AIAvatarDetail aiAvatarDetail) {
        this.aiAvatarDetail = aiAvatarDetail;
    }

    public AIAvatarDetail getAIAvatarDetail() {
        return aiAvatarDetail;
    }

    /**
     * Starts generating the avatars of the uploaded photo task (POST aiPortrait/generate).
     * errorCode is 0 on success, the server's ret on refusal, -1 on a network failure.
     *
     * @param priceType 0 for the small package, 1 for the large one
     */
    public void startMake(final int taskId, int priceType, final PaymentCallback callback) {
        final String uuid = String.valueOf(taskId);
        ApiManager.getInstance().generateAIAvatar(uuid, gender, priceType, makeId).subscribe(new ResponseSubscriber<BaseResponse<AIAvatarDetail>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onResult(uuid, -1, e.getMessage(), null);
            }

            @Override
            public void onResponse(BaseResponse<AIAvatarDetail> response) {
                if (response == null) {
                    callback.onResult(uuid, -1, null, null);
                } else if (response.isSucceed()) {
                    callback.onResult(uuid, 0, response.getMsg(), response.getResult());
                } else {
                    callback.onResult(uuid, response.getRet(), response.getMsg(), null);
                }
            }
        });
    }
}
