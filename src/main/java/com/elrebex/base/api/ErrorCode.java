package com.elrebex.base.api;

/**
 * Server error codes (the "ret" of a failed reply) that the app handles itself.
 */
public enum ErrorCode {
    PHONE_NO_REGISTER(1001),
    PHONE_ALREADY_REGISTER(1002),
    THIRD_ACCOUNT_HAS_BIND(1003);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
