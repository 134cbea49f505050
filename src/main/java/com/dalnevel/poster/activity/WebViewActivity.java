/*
 * Hosts an ActiveWebView page opened through start or startWithOptions, which pack the URL, title,
 * title-bar flag, token flag, an optional POST body and optional extra JSON into the intent.
 * loadIntentData reads those extras, loads or posts the URL, and shows a loading dialog that page
 * finish, SSL error or pause dismisses. When the invite page finishes, the stored extra JSON is
 * handed to the page's Hybrid functions. Results from file choosers and photo pickers come back
 * through onActivityResult and are forwarded, encoded or uploaded. They are reported to the page
 * by evaluating Hybrid callbacks with quoted values passed through escapeJs.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.net.PosterApi;
import com.dalnevel.poster.net.ResponseSubscriber;
import com.dalnevel.poster.util.LoadingDialogUtil;
import com.dalnevel.poster.util.ImageFileUtil;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.ActiveWebView;
import com.dalnevel.poster.ui.TitleBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseFragmentActivity implements ActiveWebView.ActiveWebViewListener {
    /**
     * Intent extra keys shared by startWithOptions, which writes them, and loadIntentData, which
     * reads them back.
     */
    private static final String EXTRA_WEB_TITLE = "EXTRA_WEB_TITLE";
    private static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
    private static final String EXTRA_WEB_SHOW_TITLEBAR = "EXTRA_WEB_SHOW_TITLEBAR";
    private static final String EXTRA_WEB_APPEND_TOKEN_TO_URL = "EXTRA_WEB_APPEND_TOKEN_TO_URL";
    /**
     * Present only when startWithOptions received a non-empty POST body; its presence switches
     * loadIntentData from loadWebUrl to postWebUrl.
     */
    private static final String EXTRA_WEB_POSTDATA = "EXTRA_WEB_POSTDATA";
    private static final String EXTRA_DATAS = "EXTRA_DATAS";

    @BindView(R.id.titlebar)
    TitleBar mTitleBar;

    @BindView(R.id.customv_active_webview)
    ActiveWebView mActiveWebView;

    /**
     * Extra JSON from the launching intent, set by loadIntentData and read in onPageFinished,
     * where a type key and a content key are looked for.
     */
    private String extraDatas;

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageFinished(String url) {
        // Skipped once the activity is finishing, so no dialog call or script runs against a
        // closing screen.
        if (!isFinishing()) {
            LoadingDialogUtil.dismiss();
            // Extra data goes only to pages whose URL begins with the invite page address, and
            // each finished load of such a page repeats the call.
            if (url.startsWith(UrlConfig.getInvitePageUrl())) {  // 向页面传递附加数据
                if (!TextUtils.isEmpty(extraDatas)) {
                    int type = -1;
                    String content = null;
                    // Malformed JSON or wrong value types are swallowed, leaving type at -1 or
                    // content null, so nothing is sent.
                    try {
                        JsonObject jsonObject = new JsonParser().parse(extraDatas).getAsJsonObject();
                        if (jsonObject.has("type")) {
                            type = jsonObject.get("type").getAsInt();
                        }
                        if (jsonObject.has("content")) {
                            content = jsonObject.get("content").getAsString();
                        }
                    } catch (Exception ignored) {
                    }
                    // Type 1 sends content as an invite code, type 2 as share-team info, and any
                    // other type is ignored; for example {"type":1,"content":"A'B"} runs
                    // Hybrid.setInviteCode('A\'B').
                    if (mActiveWebView != null && type != -1 && !TextUtils.isEmpty(content)) {
                        if (1 == type) {
                            mActiveWebView.evaluateJs(String.format("Hybrid.setInviteCode('%s')", escapeJs(content)));
                        } else if (2 == type) {
                            mActiveWebView.evaluateJs(String.format("Hybrid.setShareTeamInfo('%s')", escapeJs(content)));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSslError(SslError error) {
        // Only dismisses the loading dialog; this method does nothing with the error itself.
        LoadingDialogUtil.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3006 answers a page file chooser. A resultCode of -1 is RESULT_OK, and any
        // other result still answers the callback, with null.
        if (3006 == requestCode) {
            Uri result = null;
            if (-1 == resultCode) {
                result = data.getData();
            }
            if (mActiveWebView != null) {
                // From Lollipop on, the callback takes a Uri array, and before that a single Uri;
                // each callback is reset after its one answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // for 5.0及以上
                    if (mActiveWebView.getUploadCallBackAboveL() != null) {
                        if (null == result) {
                            mActiveWebView.getUploadCallBackAboveL().onReceiveValue(null);
                        } else {
                            mActiveWebView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{result});
                        }
                        mActiveWebView.resetUploadCallBackAboveL();
                    }
                } else { // for 5.0以下
                    if (mActiveWebView.getUploadCallBack() != null) {
                        mActiveWebView.getUploadCallBack().onReceiveValue(result);
                        mActiveWebView.resetUploadCallBack();
                    }
                }
            }
        } else if (3007 == requestCode) {
            if (-1 == resultCode) {
                ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                if (photoPathList != null && !photoPathList.isEmpty()) {
                    sendSelectedPhoto(photoPathList.get(0));  // 选择的图片编码完成返回给页面
                }
            }
        } else if (3008 == requestCode || 3009 == requestCode) {
            if (-1 == resultCode) {
                ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                // This local shadows the field, so the field set by loadIntentData is not changed
                // here.
                String extraDatas = data.getStringExtra("EXTRA_DATAS");
                if (photoPathList != null && !photoPathList.isEmpty() && !TextUtils.isEmpty(extraDatas)) {
                    if (3008 == requestCode) {
                        uploadMomentPhotos(photoPathList, extraDatas);
                    } else if (3009 == requestCode) {
                        uploadTeamAlbumPhotos(photoPathList, extraDatas);
                    }
                }
            }
        }
    }

    /**
     * Needs both teamId and teamAlbumId. If either is missing or the JSON cannot be parsed, its -1
     * default stays and nothing is uploaded or reported.
     */
    private void uploadTeamAlbumPhotos(List<String> photoPathList, final String extraDatas) {
        long teamId = -1;
        long teamAlbumId = -1;
        try {
            JsonObject jsonObject = new JsonParser().parse(extraDatas).getAsJsonObject();
            if (jsonObject != null) {
                if (jsonObject.has("teamId")) {
                    teamId = jsonObject.get("teamId").getAsLong();
                }
                if (jsonObject.has("teamAlbumId")) {
                    teamAlbumId = jsonObject.get("teamAlbumId").getAsLong();
                }
            }
        } catch (Exception ignored) {
        }
        if (teamId != -1 && teamAlbumId != -1) {
            // The dialog shown here is closed in onCompleted or onError.
            LoadingDialogUtil.show(this, getString(R.string.uploading), 0);
            // Copied into finals so the subscriber callbacks can capture them.
            final long finalTeamId = teamId;
            final long finalTeamAlbumId = teamAlbumId;
            PosterApi.getInstance().uploadTeamAlbumPhotos(teamId, teamAlbumId, photoPathList).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse baseResponse) {
                    // A null response reports nothing to the page.
                    if (baseResponse == null) {
                        return;
                    }
                    // On failure the page gets the server ret and msg with an empty result; on
                    // success the result echoes the two ids, e.g. {"teamId":5,"teamAlbumId":9}.
                    String jsonResult = "";
                    if (baseResponse.isSucceed()) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("teamId", finalTeamId);
                        jsonObject.addProperty("teamAlbumId", finalTeamAlbumId);
                        jsonResult = jsonObject.toString();
                    }
                    if (mActiveWebView != null) {
                        // ret is inserted unquoted, while msg and the result JSON sit inside
                        // single quotes, which is why those two pass through escapeJs.
                        mActiveWebView.evaluateJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", baseResponse.getRet(), escapeJs(baseResponse.getMsg()), escapeJs(jsonResult)));
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    LoadingDialogUtil.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialogUtil.dismiss();
                    if (mActiveWebView != null) {
                        // Request failures are reported through the same callback as a server
                        // reply, with ret -100 and the exception message.
                        mActiveWebView.evaluateJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", -100, escapeJs(e.getMessage()), ""));
                    }
                }
            });
        }
    }

    /**
     * Only momentId is required; a missing teamId stays -1 and is passed to the upload and echoed
     * back as is.
     */
    private void uploadMomentPhotos(List<String> photoPathList, final String extraDatas) {
        long momentId = -1;
        long teamId = -1;
        try {
            JsonObject jsonObject = new JsonParser().parse(extraDatas).getAsJsonObject();
            if (jsonObject != null) {
                if (jsonObject.has("momentId")) {
                    momentId = jsonObject.get("momentId").getAsLong();
                }
                if (jsonObject.has("teamId")) {
                    teamId = jsonObject.get("teamId").getAsLong();
                }
            }
        } catch (Exception ignored) {
        }
        if (momentId != -1) {
            LoadingDialogUtil.show(this, getString(R.string.uploading), 0);
            final long finalMomentId = momentId;
            final long finalTeamId = teamId;
            PosterApi.getInstance().uploadMomentPhotos(momentId, teamId, photoPathList).subscribe(new ResponseSubscriber<BaseListResponse<String>>() {
                @Override
                public void onResponse(BaseListResponse<String> baseListResponse) {
                    if (baseListResponse == null) {
                        return;
                    }
                    // On success the result echoes both ids and lists the photo strings from the
                    // server, e.g. {"momentId":3,"teamId":-1,"photoList":["a","b"]}. A null or
                    // empty list gives an empty array.
                    String jsonResult = "";
                    if (baseListResponse.isSucceed()) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("momentId", finalMomentId);
                        jsonObject.addProperty("teamId", finalTeamId);
                        JsonArray jsonArray = new JsonArray();
                        List<String> photoList = baseListResponse.getResultList().getList();
                        if (photoList != null && !photoList.isEmpty()) {
                            for (String photo : photoList) {
                                jsonArray.add(photo);
                            }
                        }
                        jsonObject.add("photoList", jsonArray);
                        jsonResult = jsonObject.toString();
                    }
                    if (mActiveWebView != null) {
                        mActiveWebView.evaluateJs(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", baseListResponse.getRet(), escapeJs(baseListResponse.getMsg()), escapeJs(jsonResult)));
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    LoadingDialogUtil.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialogUtil.dismiss();
                    if (mActiveWebView != null) {
                        // Same -100 convention as the team album upload.
                        mActiveWebView.evaluateJs(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", -100, escapeJs(e.getMessage()), ""));
                    }
                }
            });
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null input stays null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Sends the picked photo as a data URI whose subtype is the file extension, with jpg mapped to
     * jpeg, so photo.jpg gives data:image/jpeg;base64,... If encoding yields nothing, the photo
     * value is an empty string.
     */
    private void sendSelectedPhoto(String filePath) {
        String fileExt = ImageFileUtil.getFileExtension(filePath);
        String dataUri = "";
        String base64Str = BitmapUtils.encodeToBase64(filePath); // 图片编码
        if (!TextUtils.isEmpty(base64Str)) {
            dataUri = "data:image/" + (TextUtils.equals(fileExt, "jpg") ? "jpeg" : fileExt);
            dataUri += ";base64,";
            dataUri += base64Str;
        }
        // 构造json用于传递给页面
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("photo", dataUri);
        if (mActiveWebView != null) {
            // The JSON object's text goes in as an object literal rather than a quoted string, so
            // it needs no escapeJs; Gson escapes the value inside it.
            mActiveWebView.evaluateJs(String.format("Hybrid.selectPhotoCallback(%s)", jsonObject));
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first and leaves the activity only when there is no
        // history.
        if (mActiveWebView != null && mActiveWebView.canGoBackInHistory()) {
            mActiveWebView.goBackInHistory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Views must be bound before the web view is configured. loadIntentData comes last because
        // it loads into the web view and sets the title bar.
        ButterKnife.bind(this);
        mActiveWebView.setParentActivity(this);
        mActiveWebView.setOnActiveWebViewListener(this);
        loadIntentData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the same load as onCreate, reading extras through getIntent().
        loadIntentData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActiveWebView != null) {
            mActiveWebView.pauseWebView();
        }
        // Keeps a loading dialog from staying on screen once the activity leaves the foreground.
        LoadingDialogUtil.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActiveWebView != null) {
            mActiveWebView.resumeWebView();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    public static void start(Context context, String title, String url) {
        // Defaults: title bar shown, no token appended, no POST body and no extra data.
        startWithOptions(context, title, url, true, false, "", "");
    }

    public static void startWithOptions(Context context, String title, String url, boolean isShowTitleBar, boolean isAppendTokenToUrl, String postDataStr, String extraDatas) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_WEB_TITLE, title);
        intent.putExtra(EXTRA_WEB_URL, url);
        intent.putExtra(EXTRA_WEB_SHOW_TITLEBAR, isShowTitleBar);
        intent.putExtra(EXTRA_WEB_APPEND_TOKEN_TO_URL, isAppendTokenToUrl);
        // Empty strings are not stored, so loadIntentData reads null for them and falls back to a
        // plain load.
        if (!TextUtils.isEmpty(postDataStr)) {
            intent.putExtra(EXTRA_WEB_POSTDATA, postDataStr);
        }
        if (!TextUtils.isEmpty(extraDatas)) {
            intent.putExtra(EXTRA_DATAS, extraDatas);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void loadIntentData() {
        if (getIntent() != null) {
            String loadUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
            // A null or empty URL closes the screen before anything is loaded.
            if (TextUtils.isEmpty(loadUrl)) {
                finish(); // 地址为空，关闭界面
                return;
            }
            boolean isAppendTokenToUrl = getIntent().getBooleanExtra(EXTRA_WEB_APPEND_TOKEN_TO_URL, false);
            String postDataStr = getIntent().getStringExtra(EXTRA_WEB_POSTDATA);
            // When the token flag is set, the token is appended for either kind of load; with a
            // POST body the URL is posted rather than loaded.
            if (TextUtils.isEmpty(postDataStr)) {
                mActiveWebView.loadWebUrl(isAppendTokenToUrl ? UrlConfig.appendToken(loadUrl) : loadUrl);
            } else {
                mActiveWebView.postWebUrl(isAppendTokenToUrl ? UrlConfig.appendToken(loadUrl) : loadUrl, postDataStr);
            }
            // The title bar defaults to visible, and the title is read only when the bar is shown.
            boolean isShowTitleBar = getIntent().getBooleanExtra(EXTRA_WEB_SHOW_TITLEBAR, true);
            mTitleBar.setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);
            if (isShowTitleBar) {
                String title = getIntent().getStringExtra(EXTRA_WEB_TITLE);
                mTitleBar.setTitle(title);
            }
            // Stored for onPageFinished, which uses it only on the invite page.
            extraDatas = getIntent().getStringExtra(EXTRA_DATAS);
            // Dismissed by onPageFinished, onSslError or onPause.
            LoadingDialogUtil.show(this, "", 0);
        }
    }

}
