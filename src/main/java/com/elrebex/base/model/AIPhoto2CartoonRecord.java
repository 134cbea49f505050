package com.elrebex.base.model;

import android.text.TextUtils;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * A saved photo-to-cartoon image, kept in the local database per user.
 */
public class AIPhoto2CartoonRecord extends LitePalSupport {
    public String uuid;
    public long userId;
    public String imagePath;
    public int width;
    public int height;
    public long time;

    public AIPhoto2CartoonRecord() {
    }

    public AIPhoto2CartoonRecord(String uuid, long userId, String imagePath, int width, int height) {
        this.uuid = uuid;
        this.userId = userId;
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.time = System.currentTimeMillis();
    }

    public boolean saveToDB() {
        return saveOrUpdate("uuid=?", uuid);
    }

    public void deleteFromDB() {
        if (!TextUtils.isEmpty(uuid)) {
            LitePal.deleteAll(AIPhoto2CartoonRecord.class, "uuid=?", uuid);
        }
    }
}
