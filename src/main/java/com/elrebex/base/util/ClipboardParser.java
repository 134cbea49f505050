/*
 * Extracts codes from pasted text with regular expressions: the invite pattern needs a fixed
 * prefix followed by exactly four letters or digits, and share links are matched against the
 * address from UrlConfig.getSharePageUrl. isShareLink accepts that address anywhere in the text,
 * while parseShareLink needs a URL token that starts with it.
 */
package com.elrebex.base.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 识别剪切板里的邀请码（分享文案里的 "QNSJ_" 加4位码，如 "QNSJ_AB12"）和团队分享链接（分享页地址带 code 参数）
 */
public class ClipboardParser {
    private static final Pattern INVITE_CODE_PATTERN = Pattern.compile("QNSJ_([A-Za-z0-9]{4})");
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s]+");

    public static boolean containsInviteCode(String text) {
        return !TextUtils.isEmpty(text) && INVITE_CODE_PATTERN.matcher(text).find();
    }

    /**
     * 取出4位邀请码，没有时返回空串
     */
    public static String parseInviteCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher matcher = INVITE_CODE_PATTERN.matcher(text);
        // find searches anywhere in the text and only the first match is used, so longer runs
        // after the four characters are ignored.
        return matcher.find() ? matcher.group(1) : "";
    }

    public static boolean isShareLink(String text) {
        return !TextUtils.isEmpty(text) && text.contains(UrlConfig.getSharePageUrl());
    }

    /**
     * 分享链接中的团队邀请码（code 参数），没有时返回空串
     */
    public static String parseShareLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        // A URL token ends at the first whitespace; the first token starting with the share page
        // address decides the result, even if it has no code parameter.
        while (matcher.find()) {
            String url = matcher.group();
            if (url.startsWith(UrlConfig.getSharePageUrl())) {
                String code = Uri.parse(url).getQueryParameter("code");
                return code == null ? "" : code;
            }
        }
        return "";
    }
}
