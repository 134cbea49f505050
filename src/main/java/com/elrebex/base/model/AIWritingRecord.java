package com.elrebex.base.model;

import android.text.TextUtils;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * A finished AI writing result, kept in the local database per user.
 */
public class AIWritingRecord extends LitePalSupport {
    public String uuid;
    public long userId;
    public int configId;
    public String keyword;
    public String resultContent;
    public long time;

    public void deleteFromDB() {
        if (!TextUtils.isEmpty(uuid)) {
            LitePal.deleteAll(AIWritingRecord.class, "uuid=?", uuid);
        }
    }
}
