package com.elrebex.base.response;

/**
 * Reply of the one-key and third-party logins: the same account data as UserInfo, with the
 * session token filled in.
 */
public class LoginUserInfo extends UserInfo {
}
