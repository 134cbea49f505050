package com.elrebex.base.response;

/**
 * Reply of an AI image task submit (matting, inpaint, painting): the task to poll.
 */
public class CutImageResponse {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }
}
