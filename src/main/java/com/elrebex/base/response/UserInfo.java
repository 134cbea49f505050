/*
 * Carries the account fields of a server reply, mostly read-only. Setters exist only for the user
 * name, the visitor flag and the text-to-image, photo-to-cartoon and background quotas, so these
 * are the only fields callers can change after the object is filled. Flags and quotas are plain
 * ints. Expiry times and cloud sizes are boxed Longs, so they can be null.
 */
package com.elrebex.base.response;

/**
 * The account as the server reports it (user/getUserInfo and the login replies). Expiry times
 * are epoch milliseconds, null when that membership was never opened. The login replies also
 * carry the session token.
 */
public class UserInfo {
    private long userId;
    private String userName;
    private String userImg;
    private String userDesc;
    private int sex;
    private int userAge;
    private String token;
    /**
     * isVisitor, isForeverVip and isSubscribing are int flags, not booleans: compare them against
     * a value, and note that 0 is also what an unset field reads.
     */
    private int isVisitor;
    private int isForeverVip;
    private int isSubscribing;
    /**
     * A boxed Long, so an absent expiry stays null instead of 0. Unboxing a null one into a long
     * throws NullPointerException, so check it before comparing it with a time.
     */
    private Long vipExpireTime;
    private Long teamVipExpireTime;
    private Long companyVipExpireTime;
    private Long professionalVipExpireTime;
    /**
     * Also boxed and possibly null; a sum such as total minus used needs both sizes checked first.
     */
    private Long totalCloudSize;
    private Long usedCloudSize;
    /**
     * The quotas are plain ints and read 0 when unset, which cannot be told apart from a quota of
     * 0.
     */
    private int txt2ImageQuota;
    private int photo2cartoonQuota;
    private int backgroundQuota;
    private int creationQuota;
    private int h5DesignQuota;
    private int AIPortraitQuota1;
    private int AIPortraitQuota2;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public int getSex() {
        return sex;
    }

    public int getUserAge() {
        return userAge;
    }

    public String getToken() {
        return token;
    }

    public int getIsVisitor() {
        return isVisitor;
    }

    public void setIsVisitor(int isVisitor) {
        this.isVisitor = isVisitor;
    }

    public int getIsForeverVip() {
        return isForeverVip;
    }

    public int getIsSubscribing() {
        return isSubscribing;
    }

    public Long getVipExpireTime() {
        return vipExpireTime;
    }

    public Long getTeamVipExpireTime() {
        return teamVipExpireTime;
    }

    public Long getCompanyVipExpireTime() {
        return companyVipExpireTime;
    }

    public Long getProfessionalVipExpireTime() {
        return professionalVipExpireTime;
    }

    public Long getTotalCloudSize() {
        return totalCloudSize;
    }

    public Long getUsedCloudSize() {
        return usedCloudSize;
    }

    public int getTxt2ImageQuota() {
        return txt2ImageQuota;
    }

    public void setTxt2ImageQuota(int txt2ImageQuota) {
        this.txt2ImageQuota = txt2ImageQuota;
    }

    public int getPhoto2cartoonQuota() {
        return photo2cartoonQuota;
    }

    public void setPhoto2cartoonQuota(int photo2cartoonQuota) {
        this.photo2cartoonQuota = photo2cartoonQuota;
    }

    public int getBackgroundQuota() {
        return backgroundQuota;
    }

    public void setBackgroundQuota(int backgroundQuota) {
        this.backgroundQuota = backgroundQuota;
    }

    public int getCreationQuota() {
        return creationQuota;
    }

    public int getH5DesignQuota() {
        return h5DesignQuota;
    }

    public int getAIPortraitQuota1() {
        return AIPortraitQuota1;
    }

    public int getAIPortraitQuota2() {
        return AIPortraitQuota2;
    }
}
