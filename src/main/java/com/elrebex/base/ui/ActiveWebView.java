/*
 * Wraps a WebView inflated from a layout into a reusable panel. The constructor turns on cookies,
 * JavaScript, DOM storage, a custom user agent and mixed-content compatibility. It then installs
 * its own chrome and page clients and an H5Bridge object that page scripts can call. Title,
 * load-finished and TLS-error events go to a single OnActiveWebViewListener. File-chooser requests
 * are stored in one of two callback fields and handed to the parent activity through a chooser
 * intent. The host must call setParentActivity before a page can open a chooser, read and clear
 * the stored callback when the result returns, and drive pauseWebView, resumeWebView and
 * destroyWebView from its own lifecycle.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.jsbridge.H5Bridge;
import com.elrebex.base.util.DeviceUtils;

import java.lang.reflect.Method;

public class ActiveWebView extends LinearLayout {
    private FragmentActivity mParentActivity;
    private WebView mWebView;
    /**
     * Single-Uri callback from the openFileChooser overloads; it stays set until
     * clearUploadCallBack, so the host must answer or clear it after each chooser result.
     */
    private ValueCallback<Uri> uploadCallBack;
    /**
     * Uri-array callback from onShowFileChooser (Lollipop and later); the host reads it through
     * getUploadCallBackAboveL when the picked result comes back.
     */
    private ValueCallback<Uri[]> uploadCallBackAboveL;

    private OnActiveWebViewListener mListener;

    private H5Bridge mJsBridge;

    public ActiveWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, since the WebView only exists as a child of the inflated
        // layout that findViewById searches.
        inflate(context, R.layout.view_active_web, this);
        mWebView = findViewById(R.id.webv_content);

        // CookieManager is a process-wide singleton, so accepting cookies here affects every
        // WebView in the app, not just this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Runs before any settings are applied; it changes something only on API 17 with
        // accessibility switched on.
        applyAccessibilityWorkaround();
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        //允许JS弹窗
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用DomStorage API
        webSetting.setDomStorageEnabled(true);
        //设置UA
        webSetting.setUserAgentString(DeviceUtils.getUserAgent());
        //如果H5页面含有https和http資源的需要加上这句代码（兼容模式，http脚本不加载）
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The mixed-content setting only exists from Lollipop, hence the version guard.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //开启硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The chrome client reports titles and captures file-chooser callbacks; the page client
        // reports load completion, rejects TLS errors and routes custom URL schemes.
        mWebView.setWebChromeClient(new ActiveChromeClient());
        mWebView.setWebViewClient(new ActiveWebViewClient());

        //javascript接口
        mJsBridge = new H5Bridge();
        // Page scripts reach the bridge under the global name bkDesign; this same instance later
        // receives the parent activity in setParentActivity.
        mWebView.addJavascriptInterface(mJsBridge, "bkDesign");
    }

    private void applyAccessibilityWorkaround() {
        // Only on API 17 (JELLY_BEAN_MR1) with accessibility enabled is the accessibility state
        // switched off; every other version is left alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && isAccessibilityEnabled()){
            setAccessibilityEnabled(false);
        }
    }

    private boolean isAccessibilityEnabled(){
        final AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return  accessibilityManager.isEnabled() ;
    }

    private void setAccessibilityEnabled(boolean flag){
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        try {
            // setAccessibilityState is not public API on AccessibilityManager, so it is looked up
            // by reflection; if lookup or invocation fails, the Throwable catch prints the trace
            // and construction carries on unchanged.
            Method method = accessibilityManager.getClass().getDeclaredMethod("setAccessibilityState", boolean.class);
            method.setAccessible(true);
            method.invoke(accessibilityManager, flag);
            method.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnActiveWebViewListener(OnActiveWebViewListener listener) {
        mListener = listener;
    }

    /**
     * Must be called before a page opens a file chooser, because launchFileChooser does nothing
     * without an activity; it also hands the same activity to the JS bridge.
     */
    public void setParentActivity(FragmentActivity activity) {
        mParentActivity = activity;
        if(mJsBridge != null) {
            mJsBridge.setActivity(activity);
        }
    }

    public void evaluateScript(String script) {
        if(TextUtils.isEmpty(script) || mWebView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat the script runs through evaluateJavascript and its result is dropped; on
            // older versions it goes through loadUrl, so there it must be a javascript: URL to
            // execute.
            mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            mWebView.loadUrl(script);
        }
    }

    public boolean canGoBack() {
        if(mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    /**
     * Releases the WebView; the field keeps its reference afterwards, so this belongs at the very
     * end of the host's lifecycle.
     */
    public void destroyWebView() {
        if(mWebView != null) {
            mWebView.destroy();
        }
    }

    public ValueCallback<Uri> getUploadCallBack() {
        return uploadCallBack;
    }

    public ValueCallback<Uri[]> getUploadCallBackAboveL() {
        return uploadCallBackAboveL;
    }

    public void goBack() {
        if(mWebView != null) {
            mWebView.goBack();
        }
    }

    public void loadUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if(mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void pauseWebView() {
        if(mWebView != null) {
            mWebView.onPause();
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            int focusCount = 0;
            // After pausing, asks for transient audio focus with a null listener so other focus
            // holders are told to yield; the request repeats until granted or until focusCount
            // reaches 10, so the loop is bounded at ten attempts.
            while (audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (++focusCount >= 10) {
                    break;
                }
            }
        }
    }

    public void postUrl(String url, String postData) {
        // A null body is rejected but an empty one is still posted; getBytes() encodes the body in
        // the platform default charset.
        if(TextUtils.isEmpty(url) || postData == null) {
            return;
        }
        if(mWebView != null) {
            mWebView.postUrl(url, postData.getBytes());
        }
    }

    public void clearUploadCallBack() {
        uploadCallBack = null;
    }

    public void clearUploadCallBackAboveL() {
        uploadCallBackAboveL = null;
    }

    public void resumeWebView() {
        if(mWebView != null) {
            mWebView.onResume();
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            if(audioManager != null) {
                // Gives back the focus requested in pauseWebView, using the same null listener.
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    private class ActiveChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(mListener != null) {
                mListener.onTitleChanged(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the request is being handled, so the stored
            // callback must later get onReceiveValue, with null if nothing was picked, before
            // another chooser can open.
            uploadCallBackAboveL = filePathCallback;
            launchFileChooser();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadCallBack = valueCallback;
            launchFileChooser();

        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadCallBack = valueCallback;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadCallBack = valueCallback;
            launchFileChooser();

        }

        private void launchFileChooser() {
            Intent mGetContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            mGetContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only images are offered, whatever accept type the page asked for; the GET_CONTENT
            // intent is wrapped in a system chooser titled File Chooser.
            mGetContentIntent.setType("image/*");
            //用户选择
            Intent mCameraIntent = new Intent(Intent.ACTION_CHOOSER);
            mCameraIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            //关联
            mCameraIntent.putExtra(Intent.EXTRA_INTENT, mGetContentIntent);
            //选择本地图片
            if(mParentActivity != null) {
                // The pick comes back in the parent activity's onActivityResult under request code
                // 3006, where the host passes it to whichever upload callback is set.
                mParentActivity.startActivityForResult(mCameraIntent, 3006);
            }
        }

    }

    private class ActiveWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(mListener != null) {
                mListener.onPageLoaded(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load; the listener is told afterwards and cannot
            // choose to proceed.
            handler.cancel();
            if(mListener != null) {
                mListener.onSslError(error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The super result is ignored; the decision comes only from the checks below.
            super.shouldOverrideUrlLoading(view, url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            try {
                //此入口的链接交给系统打开，跳转回应用内部某个页面
                if (url.startsWith("androidsampleh5://")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    BaseApplication.getInstance().startActivity(intent);
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith("weixin://")) {
                    // weixin: links open in whatever app handles that scheme, started from the
                    // WebView's own context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                // If no app can take the intent and startActivity throws, the link still counts as
                // handled, so the WebView never tries to load the unknown scheme.
                return true;
            }
            // Every other URL, http and https included, loads inside this WebView.
            return false;
        }
    }

    //定义接口，方便web页面加载一些通用操作后的回调
    public interface OnActiveWebViewListener {
        void onTitleChanged(String title);//当前网页标题改了
        void onPageLoaded(String url);//url加载结束
        void onSslError(SslError error);//https证书不对
    }
}
