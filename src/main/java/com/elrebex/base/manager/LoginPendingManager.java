/*
 * Keeps one process-wide record of an action put off until the user logs in, and shows a shared
 * login dialog. The record is an int code from the constants below plus an argument list. Callers
 * set the code and arguments before sending the user to login, then read them back through
 * getPendingCode, getPendingArgs or getPendingPath. Nothing here clears them, so they last until
 * overwritten.
 */
package com.elrebex.base.manager;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.ui.dialog.LoginDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginPendingManager {

    private static LoginPendingManager instance;

    /**
     * Created on the first showLoginDialog call and then kept by the singleton.
     */
    private LoginDialog loginDialog = null;

    /**
     * Never assigned here, so it holds the int default 0, a value none of the named codes below
     * use.
     */
    public static int pendingCodeDefault;
    public static int PENDING_CODE_H5_DESIGN = 1;
    public static int PENDING_CODE_PERSONAL_SPACE = 2;
    public static int PENDING_CODE_TEAM_SPACE = 3;
    public static int PENDING_CODE_BUSINESS_DATA = 4;
    public static int PENDING_CODE_VIP_PAYMENT = 5;
    public static int pendingCodeSlot6 = 6;
    public static int PENDING_CODE_VIP_DIALOG_PAYMENT = 7;
    public static int PENDING_CODE_AI_AVATAR_RECORDS = 8;
    public static int PENDING_CODE_AI_CREATOR_RECORDS = 9;
    //AI换背景
    public static int PENDING_CODE_AI_BACKGROUND = 10;
    public static int pendingCodeSlot12 = 12;

    public static int pendingCodeSlot11 = 11;

    /**
     * Shares the value 2 with PENDING_CODE_PERSONAL_SPACE, so the two compare equal through
     * getPendingCode.
     */
    public static int PENDING_CODE_REFRESH = 2;
    //邀请码页面
    public static int PENDING_CODE_INVITE_CODE = 13;
    //AI换背景（示例图）
    public static int PENDING_CODE_AI_BACKGROUND_SAMPLE = 14;
    //上传草稿
    public static int PENDING_UPLOAD_DRAFT = 15;

    /**
     * Starts at 0 and keeps its last value; nothing in this class resets it.
     */
    private int pendingCode;
    private List<Object> pendingArgs;

    public static LoginPendingManager getInstance(){
        if(instance == null){
            synchronized (LoginPendingManager.class){
                if(instance == null){
                    instance = new LoginPendingManager();
                }
            }
        }

        return instance;
    }

    public int getPendingCode() {
        return pendingCode;
    }

    public List<Object> getPendingArgs() {
        return pendingArgs;
    }

    /**
     * Example: args ["a/b"] give "a/b", while null args, an empty list, or a non-String first
     * element give "".
     */
    public String getPendingPath(){
        String path = "";
        if(pendingArgs != null && !pendingArgs.isEmpty()){
            Object param = pendingArgs.get(0);
            if(param != null && param instanceof String){
                path = (String) param;
            }
        }
        return path;
    }

    public void setPendingCode(int pendingCode) {
        this.pendingCode = pendingCode;
    }

    public void setPendingArgs(List<Object> pendingArgs) {
        this.pendingArgs = pendingArgs;
    }

    /**
     * Replaces any earlier args with a new one-element list, which getPendingPath reads back.
     */
    public void setPendingPath(String pendingPath){
        List<Object> pendingArgs = new ArrayList<>();
        pendingArgs.add(pendingPath);

        setPendingArgs(pendingArgs);
    }

    /**
     * 登录弹窗
     */
    public void showLoginDialog(FragmentActivity activity) {
        if(activity == null){
            return;
        }

        // One LoginDialog is reused for every call.
        if(loginDialog == null){
            loginDialog = new LoginDialog();
        }

        // The activity is set again on every call, so the reused dialog always gets the caller's
        // current activity.
        loginDialog.setActivity(activity);
        loginDialog.showLogin("LoginDialog");
    }
}
