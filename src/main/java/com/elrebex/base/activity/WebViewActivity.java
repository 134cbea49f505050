/*
 * Hosts an ActiveWebView that loads a URL from the launch intent by GET or POST, optionally with a
 * token appended, and reports native results back to the page by evaluating Hybrid.* JavaScript
 * calls. loadIntentData reads every extra from the current intent, and onNewIntent swaps the
 * intent in first so that a repeat launch reloads. The EXTRA_DATAS JSON is kept in a field and
 * pushed to the page once a page under the share URL finishes loading. onActivityResult routes
 * picker results by request code: to the WebView's pending file-upload callback, to a base64 photo
 * callback, or to one of two upload requests that report their outcome to the page. A progress
 * dialog is shown on each load and dismissed on page load, SSL error, pause, or the end of an
 * upload.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.ActiveWebView;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.UrlConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseFragmentActivity implements ActiveWebView.OnActiveWebViewListener {
    private TitleBar titleBar;
    private ActiveWebView webView;

    /**
     * Set from EXTRA_DATAS on every loadIntentData and read in onPageLoaded; it is separate from
     * the local dataJson in onActivityResult, which comes from the picker's result intent.
     */
    private String dataJson;

    /**
     * 转义为JS单引号字符串中的内容
     */
    private static String escapeJsString(String value) {
        // A null input returns null, which %s then formats as the text null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b and a\b becomes a\\b, both safe inside
        // '...'.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 上传照片到动态
     */
    private void uploadMomentPhotos(List<String> fileList, String dataJson) {
        // -1 means absent; both ids also stay -1 when parsing throws (malformed JSON or a
        // non-object root), because the exception is swallowed.
        long momentId = -1;
        long teamId = -1;
        try {
            JsonElement jsonElement = new JsonParser().parse(dataJson);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null) {
                if (jsonObject.has("momentId")) {
                    momentId = jsonObject.get("momentId").getAsLong();
                }
                if (jsonObject.has("teamId")) {
                    teamId = jsonObject.get("teamId").getAsLong();
                }
            }
        } catch (Exception e) {
        }
        // Only momentId is required; if it is absent, nothing is uploaded and the page gets no
        // callback. A missing teamId is sent as -1.
        if (momentId != -1) {
            ProgressDialogUtils.show(this, getString(R.string.uploading), 0);

            // Copies are needed because momentId and teamId are reassigned above and the anonymous
            // subscriber can only capture effectively final locals.
            long finalMomentId = momentId;
            long finalTeamId = teamId;
            ApiManager.getInstance().uploadMomentFiles(momentId, teamId, fileList)
                    .subscribe(new ResponseSubscriber<BaseListResponse<String>>() {
                        // The dialog is dismissed in both onCompleted and onError, so it closes
                        // whichever terminal callback ends the request.
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ProgressDialogUtils.dismiss();

                            // The failure path reports a fixed ret of -100 in place of a server
                            // ret, the escaped exception message, and empty data.
                            if (webView != null) {
                                // 上传相册图片完成后回调
                                webView.evaluateScript(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", -100, escapeJsString(e.getMessage()), ""));
                            }
                        }

                        @Override
                        public void onResponse(BaseListResponse<String> response) {
                            // A null response returns without notifying the page.
                            if (response == null) {
                                return;
                            }

                            // dataStr stays empty unless the request succeeded. On success,
                            // momentId 5, teamId -1 and results [a, b] give
                            // {"momentId":5,"teamId":-1,"photoList":["a","b"]}, passed as the
                            // third quoted argument.
                            String dataStr = "";
                            if (response.isSucceed()) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("momentId", finalMomentId);
                                jsonObject.addProperty("teamId", finalTeamId);
                                JsonArray jsonArray = new JsonArray();
                                List<String> resultList = response.getResultList().getList();
                                // A null or empty result list still produces "photoList":[].
                                if (resultList != null && !resultList.isEmpty()) {
                                    for (String url : resultList) {
                                        jsonArray.add(url);
                                    }
                                }
                                jsonObject.add("photoList", jsonArray);
                                dataStr = jsonObject.toString();
                            }
                            if (webView != null) {
                                // 上传相册图片完成后回调
                                webView.evaluateScript(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", response.getRet(), escapeJsString(response.getMsg()), dataStr));
                            }
                        }
                    });
        }
    }

    /**
     * 上传团队照片到团队相册
     */
    private void uploadTeamAlbumPhotos(List<String> fileList, String dataJson) {
        long teamId = -1;
        long teamAlbumId = -1;
        try {
            JsonElement jsonElement = new JsonParser().parse(dataJson);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null) {
                if (jsonObject.has("teamId")) {
                    teamId = jsonObject.get("teamId").getAsLong();
                }

                if (jsonObject.has("teamAlbumId")) {
                    teamAlbumId = jsonObject.get("teamAlbumId").getAsLong();
                }
            }
        } catch (Exception e) {
        }

        // Both ids must be present; otherwise nothing is uploaded and the page receives no
        // callback.
        if (teamId != -1 && teamAlbumId != -1) {
            ProgressDialogUtils.show(this, getString(R.string.uploading), 0);

            long finalTeamId = teamId;
            long finalTeamAlbumId = teamAlbumId;
            ApiManager.getInstance().uploadTeamAlbumFiles(teamId, teamAlbumId, fileList)
                    .subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            ProgressDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ProgressDialogUtils.dismiss();

                            if (webView != null) {
                                // 上传相册图片完成后回调
                                webView.evaluateScript(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", -100, escapeJsString(e.getMessage()), ""));
                            }
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response == null) {
                                return;
                            }

                            // A successful response yields {"teamId":…,"teamAlbumId":…}, echoing
                            // the ids that were sent. A failed one leaves the data empty but still
                            // passes ret and msg.
                            String dataStr = "";
                            if (response.isSucceed()) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("teamId", finalTeamId);
                                jsonObject.addProperty("teamAlbumId", finalTeamAlbumId);
                                dataStr = jsonObject.toString();
                            }
                            if (webView != null) {
                                // 上传相册图片完成后回调
                                webView.evaluateScript(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", response.getRet(), escapeJsString(response.getMsg()), dataStr));
                            }
                        }
                    });
        }
    }

    /**
     * 处理单张照片的选择回调
     */
    private void onPhotoSelected(String photoPath) {
        // Builds a data URI from the file. "jpg" is mapped to "jpeg" because the image MIME
        // subtype is jpeg, so photo.jpg gives data:image/jpeg;base64,…. If encoding returns empty,
        // photo is "".
        String type = FileExtUtils.getExtension(photoPath);
        String photoData = "";
        String base64Photo = BitmapUtils.fileToBase64(photoPath);
        if (!TextUtils.isEmpty(base64Photo)) {
            photoData = "data:image/" + (TextUtils.equals(type, "jpg") ? "jpeg" : type) + ";base64,";
            photoData += base64Photo;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("photo", photoData);
        if (webView != null) {
            // 单张照片选择回调
            webView.evaluateScript(String.format("Hybrid.selectPhotoCallback(%s)", jsonObject));
        }
    }

    public static void start(Context context, String webViewTitle, String webViewUrl) {
        // Defaults: title bar shown, no token, GET request, no extra data.
        startWithOptions(context, webViewTitle, webViewUrl, true, false, "", "");
    }

    public static void startWithOptions(Context context, String webViewTitle, String webViewUrl, boolean showTitleBar, boolean appendTokenToUrl, String postData, String dataJson) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("EXTRA_WEB_TITLE", webViewTitle);
        intent.putExtra("EXTRA_WEB_URL", webViewUrl);
        intent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", showTitleBar);
        intent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", appendTokenToUrl);
        // Empty strings are not stored, so loadIntentData reads null and falls back to GET.
        if (!TextUtils.isEmpty(postData)) {
            // 发起POST请求的数据
            intent.putExtra("EXTRA_WEB_POSTDATA", postData);
        }
        if (!TextUtils.isEmpty(dataJson)) {
            intent.putExtra("EXTRA_DATAS", dataJson);
        }

        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private void loadIntentData() {
        // With no intent, nothing loads and no progress dialog is shown.
        if (getIntent() == null) {
            return;
        }

        String webViewUrl = getIntent().getStringExtra("EXTRA_WEB_URL");
        // A missing or empty URL closes the screen before any load or dialog.
        if (TextUtils.isEmpty(webViewUrl)) {
            finish();
            return;
        }
        boolean appendTokenToUrl = getIntent().getBooleanExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", false);
        String postData = getIntent().getStringExtra("EXTRA_WEB_POSTDATA");
        // The token flag applies equally to the GET and POST branches.
        if (TextUtils.isEmpty(postData)) {
            // 以GET方式加载web页面
            webView.loadUrl(appendTokenToUrl ? UrlConfig.appendToken(webViewUrl) : webViewUrl);
        } else {
            // 以POST方式加载web页面
            webView.postUrl(appendTokenToUrl ? UrlConfig.appendToken(webViewUrl) : webViewUrl, postData);
        }

        // The title bar defaults to visible when the extra is missing.
        boolean showTitleBar = getIntent().getBooleanExtra("EXTRA_WEB_SHOW_TITLEBAR", true);
        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);

        if (showTitleBar) {
            String webTitle = getIntent().getStringExtra("EXTRA_WEB_TITLE");
            titleBar.setTitle(webTitle);
        }

        // The field is overwritten on each load, so after onNewIntent it holds the new intent's
        // value, possibly null.
        dataJson = getIntent().getStringExtra("EXTRA_DATAS");

        // 显示加载框
        ProgressDialogUtils.show(this, "", 0);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        titleBar = findViewById(R.id.titlebar);
        webView = findViewById(R.id.customv_active_webview);
        // The listener is registered before loadIntentData so that the first page's onPageLoaded
        // reaches this activity.
        webView.setParentActivity(this);
        webView.setOnActiveWebViewListener(this);

        loadIntentData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 重新加载数据: loadIntentData reads getIntent(), so the new intent's URL replaces the old
        setIntent(intent);
        loadIntentData();
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onSslError(SslError error) {
        // Only closes the loading dialog opened in loadIntentData; the error itself is not
        // otherwise handled here.
        ProgressDialogUtils.dismiss();
    }

    @Override
    public void onPageLoaded(String url) {
        // Skips both the dialog dismissal and the JS injection once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        ProgressDialogUtils.dismiss();

        // Only pages whose URL starts with the share page URL get data. For example,
        // {"type":1,"content":"AB12"} runs Hybrid.setInviteCode('AB12'), type 2 runs
        // setShareTeamInfo, and any other type or empty content sends nothing.
        if (url.startsWith(UrlConfig.getSharePageUrl())) {
            if (!TextUtils.isEmpty(dataJson)) {
                int datatype = -1;
                String content = null;
                try {
                    JsonElement jsonElement = new JsonParser().parse(dataJson);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.has("type")) {
                        datatype = jsonObject.get("type").getAsInt();
                    }
                    if (jsonObject.has("content")) {
                        content = jsonObject.get("content").getAsString();
                    }
                } catch (Exception e) {
                }

                if (webView != null && datatype != -1 && !TextUtils.isEmpty(content)) {
                    if (1 == datatype) {
                        // 返回邀请码
                        webView.evaluateScript(String.format("Hybrid.setInviteCode('%s')", escapeJsString(content)));
                    } else if (2 == datatype) {
                        // 返回分享的团队内容信息
                        webView.evaluateScript(String.format("Hybrid.setShareTeamInfo('%s')", escapeJsString(content)));
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A URI is taken only on RESULT_OK; otherwise null is delivered. Lollipop and later use
        // the array callback and earlier versions the single-URI one, and each is cleared after
        // one delivery so a stale callback is not reused.
        if (3006 == requestCode) {
            // 文件选择回调
            Uri result = (RESULT_OK == resultCode) ? data.getData() : null;
            if (webView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (webView.getUploadCallBackAboveL() != null) {
                        if (result == null) {
                            webView.getUploadCallBackAboveL().onReceiveValue(null);
                        } else {
                            webView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{result});
                        }
                        webView.clearUploadCallBackAboveL();
                    }
                } else {
                    if (webView.getUploadCallBack() != null) {
                        webView.getUploadCallBack().onReceiveValue(result);
                        webView.clearUploadCallBack();
                    }
                }
            }
        } else if (3007 == requestCode) {
            // 相册照片选择回调
            if (resultCode != RESULT_OK) {
                return;
            }
            // Only the first selected path is forwarded, even if the picker returned several.
            ArrayList<String> selectedPhotoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if (selectedPhotoPathList == null || selectedPhotoPathList.isEmpty()) {
                return;
            }
            onPhotoSelected(selectedPhotoPathList.get(0));
        } else if (3008 == requestCode || 3009 == requestCode) {
            // 上传照片的回调
            if (resultCode != RESULT_OK) {
                return;
            }
            ArrayList<String> selectedPhotoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            // This local value comes from the picker's result intent and shadows the field set at
            // launch.
            String dataJson = data.getStringExtra("EXTRA_DATAS");
            if (selectedPhotoPathList == null || selectedPhotoPathList.isEmpty() || TextUtils.isEmpty(dataJson)) {
                return;
            }
            if (3008 == requestCode) {
                uploadMomentPhotos(selectedPhotoPathList, dataJson);
            } else if (3009 == requestCode) {
                uploadTeamAlbumPhotos(selectedPhotoPathList, dataJson);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The WebView is paused and any dialog closed whenever the screen leaves the foreground;
        // onResume resumes the WebView but does not reopen the dialog.
        if (webView != null) {
            webView.pauseWebView();
        }

        ProgressDialogUtils.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            webView.resumeWebView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and only closes the screen when there is no
        // previous page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
