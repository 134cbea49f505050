package com.elrebex.base.model;

/**
 * Number of finished AI avatar orders the user has not looked at yet (aiPortrait/getFinishTagCount).
 */
public class AIAvatarFinishTagCount {
    public int count;
}
