package com.elrebex.base.response;

/**
 * The user's brand profile (user/getUserProfile). Templates put these values in place of the
 * sample texts and images that their detect info marks.
 */
public class UserBusinessInfo {
    public String brand;
    public String company;
    public String personName;
    public String address;
    public String mobile;
    public String areaCode;
    public String telephone;
    public String email;
    public String wechat;
    public String qq;
    public String website;
    public String logo;
    public String qrcode;
}
