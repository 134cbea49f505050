package com.elrebex.base.model;

/**
 * Poll result of an AI writing task: the text so far and, once done, the finish reason ("stop").
 */
public class HandleChatResult {
    public String content;
    public String finishReason;
}
