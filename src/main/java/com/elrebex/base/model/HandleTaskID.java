package com.elrebex.base.model;

/**
 * Id of a task submitted to the server's AI processing queue.
 */
public class HandleTaskID {
    public String taskId;
}
