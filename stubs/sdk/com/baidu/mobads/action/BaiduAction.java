// Stand-in for com.baidu.mobads.action.BaiduAction of the Baidu conversion-tracking SDK, which is
// not served. It keeps the reports it is given in memory (and logs them when logging is on);
// nothing leaves the machine.
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaiduAction {
    private static final String TAG = "BaiduAction";

    private static final List<String> sReports = new ArrayList<>();
    private static boolean sPrintLog = false;

    private BaiduAction() {
    }

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }

    public static void enableClip(boolean enable) {
        keep("enableClip " + enable);
    }

    public static void init(Context context, long userId, String secretKey) {
        keep("init " + userId);
    }

    public static void setActivateInterval(Context context, int days) {
        keep("setActivateInterval " + days);
    }

    public static void setPrivacyStatus(int status) {
        keep("setPrivacyStatus " + status);
    }

    public static void logAction(String actionType) {
        keep("logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        keep("logAction " + actionType + " " + actionParam);
    }

    private static synchronized void keep(String report) {
        sReports.add(report);
        if (sPrintLog) {
            Log.i(TAG, report);
        }
    }
}
