package com.elrebex.base.response;

/**
 * The user's invite code.
 */
public class InviteCodeResponse {
    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }
}
