package com.elrebex.base.response;

/**
 * Whether the user has already received the invite VIP reward (1) or not (0).
 */
public class InviteStatusResponse {
    private int inviteStatus;

    public int getInviteStatus() {
        return inviteStatus;
    }
}
