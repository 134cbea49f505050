package com.elrebex.base.model;

import java.util.List;

/**
 * One AI avatar order (aiPortrait/list, aiPortrait/detail): its generated images once done.
 */
public class AIAvatarDetail {
    public static final int GENERATE_STATUS_WAIT = 0;
    public static final int GENERATE_STATUS_PROCESSING = 1;
    public static final int GENERATE_STATUS_SUCCEED = 2;

    public long aiPortraitId;
    public String title;
    public int status;
    /** Seconds left until the avatars are ready. */
    public long dueSec;
    public List<String> images;
}
