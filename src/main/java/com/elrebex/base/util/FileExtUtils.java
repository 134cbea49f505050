/*
 * Returns the lower-case extension of a path or URL, ignoring any query or fragment and any dot
 * that sits inside a directory name.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

public class FileExtUtils {
    /**
     * 文件扩展名（小写，不含点），如 "a/b.PNG?x=1" 得到 "png"；没有扩展名时返回空串
     */
    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String name = path.substring(0, end);
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        // For "a.b/c" the dot at index 1 comes before the slash at index 3, so it belongs to a
        // directory and the result is "".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }
}
