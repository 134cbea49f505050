package com.elrebex.base.model;

import android.text.TextUtils;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * A saved AI painting (or photo-to-cartoon) image, kept in the local database per user.
 */
public class AIPaintingRecord extends LitePalSupport {
    public String uuid;
    public long userId;
    public int style;
    public String prompt;
    public String referencePath;
    public String imagePath;
    public int width;
    public int height;
    public long time;

    public AIPaintingRecord() {
    }

    public AIPaintingRecord(String uuid, long userId, int style, String prompt, String referencePath, String imagePath, int width, int height) {
        this.uuid = uuid;
        this.userId = userId;
        this.style = style;
        this.prompt = prompt;
        this.referencePath = referencePath;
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
            LitePal.deleteAll(AIPaintingRecord.class, "uuid=?", uuid);
        }
    }
}
