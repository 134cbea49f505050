/*
 * Copies the resultStatus and result entries of a raw string map into read-only fields and ignores
 * every other key.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map the Alipay SDK returns from payV2: resultStatus ("9000" paid) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so the getters return null instead of the
        // constructor throwing.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
