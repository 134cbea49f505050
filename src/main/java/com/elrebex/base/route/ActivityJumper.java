/*
 * Routes a numeric jump type plus a data string to a screen or an app event: 1 opens template
 * search with a keyword, 2 opens a web page, 3 broadcasts an event, 4 opens an in-app page named
 * in a JSON payload, and 6 records a design id and then starts the launch intent from
 * LoginNavigator. Cases 1 and 4 call shouldLaunchFromBackground first. When the app is in the
 * background or has no live activities, they start the LoginNavigator intent and the target
 * together, so the target has a screen beneath it. Any other jump type does nothing.
 */
package com.elrebex.base.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.UrlConfig;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据JumpType和Data来实现页面跳转
 */
public class ActivityJumper {
    /**
     * jointData is read per case: a search keyword for 1, a URL for 2, a JSON object for 4 and a
     * numeric design id for 6; case 3 ignores it.
     */
    public static void jump(Context context, int jumpType, String jointData) {
        switch (jumpType) {
            case 1:
                //模版搜索
                String keyword = jointData;
                // With no activity stack to return to, the target is pushed on top of the
                // LoginNavigator launch intent, so leaving search lands on that screen rather than
                // closing the app.
                if (shouldLaunchFromBackground(context)) {
                    // A null intent means nothing is started at all in this branch.
                    Intent loginIntent = LoginNavigator.getLaunchIntent(context, 0);
                    if (loginIntent != null) {
                        // Starting an activity from a non-Activity context, such as an application
                        // or service context, needs a new task, and startActivities takes that
                        // flag from the first intent.
                        if (!(context instanceof Activity)) {
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        Intent searchIntent = new Intent(context, TemplateSearchActivity.class);
                        searchIntent.putExtra("EXTRA_SEARCH_KEYWORD", keyword);
                        searchIntent.putExtra("EXTRA_SEARCH_MODE", 1);
                        searchIntent.putExtra("EXTRA_DISPLAY_MODE", 1);
                        // startActivities stacks the intents in order, so searchIntent ends up on
                        // top with loginIntent directly below it.
                        context.startActivities(new Intent[]{loginIntent, searchIntent});
                    }
                } else {
                    // The two 1 arguments match the mode extras set on the background path, so
                    // both paths open search the same way.
                    TemplateSearchActivity.launchWithKeyword(context, keyword, 1, 1);
                }
                break;
            case 2:
                //打开web地址
                WebViewActivity.start(context, "", jointData);
                break;
            case 3:
                Intent intent = new Intent();
                // The intent carries no action or extras; event code 10 alone tells listeners what
                // happened.
                EventBroadcaster.getInstance().sendEvent(intent, 10);
                break;
            case 4:
                //站内跳转
                String activity = "";
                String action = "";
                // The payload must hold both keys, for example {"activity":"<class
                // name>","action":"1"}; getString throws when either is missing.
                try {
                    JSONObject jsonObject = new JSONObject(jointData);
                    activity = jsonObject.getString("activity");
                    action = jsonObject.getString("action");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If parsing failed before activity was read, there is nothing to open and the
                    // method returns. If activity was read but action was missing, it goes on with
                    // an empty action.
                    if (TextUtils.isEmpty(activity)) {
                        return;
                    }
                }
                Intent activityIntent = new Intent();
                // The top activity is only used in the non-web branch below, as the starting
                // context for the named class.
                Activity topActivity = BaseApplication.getInstance().getTopActivity();
                if (TextUtils.equals(activity, "com.elrebex.base.activity.WebViewActivity")) {
                    // Only action "1" is handled for the web view; any other action leaves this
                    // case without starting anything.
                    if (TextUtils.equals("1", action)) {
                        // A user who is not logged in is sent to login instead of the web page,
                        // and the page is not queued behind it.
                        if (!UserCache.getInstance().isUserLogin()) {
                            LoginNavigator.startLogin(context);
                        } else if (shouldLaunchFromBackground(context)) {
                            Intent webLoginIntent = LoginNavigator.getLaunchIntent(context, 0);
                            if (webLoginIntent != null) {
                                if (!(context instanceof Activity)) {
                                    webLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                Intent webIntent = new Intent(context, WebViewActivity.class);
                                // These extras match the arguments of the startWithOptions call in
                                // the foreground branch: empty title, title bar hidden, and the
                                // token appended to the URL from UrlConfig.
                                webIntent.putExtra("EXTRA_WEB_URL", UrlConfig.getWebUrl());
                                webIntent.putExtra("EXTRA_WEB_TITLE", "");
                                webIntent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", false);
                                webIntent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", true);
                                context.startActivities(new Intent[]{webLoginIntent, webIntent});
                            }
                        } else {
                            WebViewActivity.startWithOptions(context, "", UrlConfig.getWebUrl(), false, true, "", "");
                        }
                    }
                } else {
                    // setClassName with a Context uses that context's package, so the name must be
                    // an activity declared in this app.
                    if (topActivity != null) {
                        activityIntent.setClassName(topActivity, activity);
                        topActivity.startActivity(activityIntent);
                    } else {
                        activityIntent.setClassName(context, activity);
                        // This branch has no activity to start from, so a new task is required.
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activityIntent);
                    }
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(jointData)) {
                    Intent loginWithDesignIntent = LoginNavigator.getLaunchIntent(context, 0);
                    if (loginWithDesignIntent != null) {
                        // The design id is stored on the exporter before the launch intent starts,
                        // so the started screen can read it.
                        DesignExporter.getInstance().setCurrentDesignId(Long.parseLong(jointData));
                        if (!(context instanceof Activity)) {
                            loginWithDesignIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(loginWithDesignIntent);
                    }
                }
                break;
        }

    }

    // App不在前台或页面栈为空时返回true
    private static boolean shouldLaunchFromBackground(Context context) {
        boolean isAppForeground = DeviceUtils.isAppInForeground(context);
        boolean hasActiveActivities = false;
        // In the background the stack is not checked at all and the method returns true; in the
        // foreground it returns true only when the stack is null or empty.
        if (isAppForeground) {
            Stack<Activity> activities = BaseApplication.getInstance().getActivityStack();
            hasActiveActivities = !(activities == null || activities.isEmpty());
        }
        return !hasActiveActivities;
    }
}
