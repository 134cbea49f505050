package com.elrebex.base.model;

/**
 * Which login methods are bound to the account, and the one used now.
 */
public class BindMessageModel {
    public String nowLoginType;
    public String phoneNumber;
    public String email;
    public boolean isBindPhone;
    public boolean isBindEmail;
    public boolean isBindWechat;
    public boolean isBindQQ;
    public boolean isBindSina;
    public boolean isBindGoogle;
    public boolean isBindFacebook;
}
