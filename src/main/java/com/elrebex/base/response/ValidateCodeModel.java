package com.elrebex.base.response;

/**
 * Reply of user/getValidateCode: the id the sent code is checked against.
 */
public class ValidateCodeModel {
    private long validateId;

    public long getValidateId() {
        return validateId;
    }
}
