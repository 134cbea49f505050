package com.elrebex.base.model;

/**
 * A new AI writing conversation.
 */
public class HandleChatID {
    public String chatId;
}
