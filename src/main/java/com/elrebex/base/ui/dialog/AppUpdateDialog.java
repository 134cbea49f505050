/*
 * Drives one download-and-install pass through a small state flow. A click on the update button
 * starts startDownload, and the downloading flag blocks a second start. Progress and the final
 * result are posted back to the button's thread. onDownloadFinished then marks the button as done
 * or failed, keeps the apk and opens the installer. A later click reopens the installer from the
 * kept file. The result listener can be called more than once: for example, false after a failed
 * download and then true after a retry.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.ui.AppUpdateProgressBar;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ToastHelper;

import java.io.File;

/**
 * Offers a new app version: version name, release notes and an update button that downloads the
 * apk with progress and opens the installer. A forced upgrade hides the close button and cannot be
 * cancelled. The listener hears true once the installer is opened and false when the download
 * fails or the dialog is closed.
 */
public class AppUpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * These button states are passed to AppUpdateProgressBar.setState. From the failed state, a
     * click starts a new download because no apk has been kept.
     */
    private static final int STATE_IDLE = 101;
    private static final int STATE_DOWNLOADING = 102;
    private static final int STATE_DONE = 103;
    private static final int STATE_FAILED = 104;

    private final AppUpdateModel updateModel;
    private final AppUpdateProgressBar updateButton;
    private final View closeButton;
    private ResultCallback<Boolean> listener;
    /**
     * Set from the start of startDownload until onDownloadFinished, so repeated taps during a
     * download are ignored.
     */
    private boolean downloading = false;
    /** The apk once downloaded; the install button then opens the installer for it again. */
    private File downloadedApk;

    /**
     * cancelableOutside lets a touch outside close the dialog, for the prompt shown at launch.
     */
    public AppUpdateDialog(@NonNull Context context, AppUpdateModel updateModel, boolean cancelableOutside) {
        super(context, R.style.dialog);
        this.updateModel = updateModel;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_update, null);
        setContentView(view);
        TextView versionText = view.findViewById(R.id.txt_update_version);
        TextView contentText = view.findViewById(R.id.txt_update_content);
        updateButton = view.findViewById(R.id.progress_update);
        closeButton = view.findViewById(R.id.imgv_update_close);

        // An upgrade is forced only when forceUpgrade equals 1. A null model is not forced and
        // leaves the version and notes text as the layout has them.
        boolean forced = updateModel != null && 1 == updateModel.getForceUpgrade();
        if (updateModel != null) {
            versionText.setText(context.getString(R.string.app_update_version, updateModel.getVersionName()));
            contentText.setText(updateModel.getContent());
        }
        closeButton.setVisibility(forced ? View.GONE : View.VISIBLE);
        setCancelable(!forced);
        // A touch outside closes the dialog only when the upgrade is not forced and the caller
        // allowed it.
        setCanceledOnTouchOutside(!forced && cancelableOutside);
        // Back and outside touches go through cancel and report false here. The close button calls
        // dismiss, which does not fire this listener, so onClick reports false itself.
        setOnCancelListener(dialog -> notifyResult(false));
        updateButton.setState(STATE_IDLE);
        updateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the screen width less 41dp on each side. For example, on a 1080 px
            // screen where 41dp is 123 px, the width is 1080 − 246 = 834 px.
            lp.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(41.0f) * 2;
            window.setAttributes(lp);
        }
    }

    public void setListener(ResultCallback<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
            notifyResult(false);
        } else if (v == updateButton) {
            // A kept apk is reused only while its file still exists. Otherwise, for example after
            // the cache was cleared, the click downloads again.
            if (downloadedApk != null && downloadedApk.exists()) {
                installApk(downloadedApk);
            } else {
                startDownload();
            }
        }
    }

    private void notifyResult(boolean result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    private void startDownload() {
        // With no model or an empty URL, the button silently does nothing.
        if (downloading || updateModel == null || TextUtils.isEmpty(updateModel.getDownloadUrl())) {
            return;
        }
        downloading = true;
        File dir = new File(getContext().getCacheDir(), "apk");
        dir.mkdirs();
        // The file is named by version code, for example update_42.apk under cache/apk, so a retry
        // for the same version writes to the same path.
        final File apkFile = new File(dir, "update_" + updateModel.getVersionCode() + ".apk");
        updateButton.setState(STATE_DOWNLOADING);
        updateButton.setProgress(0);
        DownloadHelper.downloadFile(updateModel.getDownloadUrl(), apkFile.getAbsolutePath(), new DownloadHelper.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                // Progress from 0 to 1 becomes a whole percent, truncated: 0.375 shows 37.
                updateButton.post(() -> updateButton.setProgress((int) (progress * 100)));
            }

            @Override
            public void onComplete(boolean result) {
                updateButton.post(() -> onDownloadFinished(result, apkFile));
            }
        });
    }

    private void onDownloadFinished(boolean success, File apkFile) {
        downloading = false;
        // A reported success with no file on disk is treated as a failure.
        if (!success || !apkFile.exists()) {
            updateButton.setState(STATE_FAILED);
            // The button now offers a retry. Because downloadedApk is still unset, the next click
            // calls startDownload.
            updateButton.setText(getContext().getString(R.string.app_update_retry));
            ToastHelper.showToastResId(R.string.app_update_download_failed);
            notifyResult(false);
            return;
        }
        updateButton.setState(STATE_DONE);
        updateButton.setText(getContext().getString(R.string.app_update_install));
        updateButton.setProgress(100);
        // The apk is kept before the install starts, so the done button can reopen the installer
        // if the user backs out.
        downloadedApk = apkFile;
        installApk(apkFile);
    }

    private void installApk(File apkFile) {
        Context context = getContext();
        // FileProvider turns the cache file into a content uri. The read-grant flag lets the
        // installer open it, and NEW_TASK lets startActivity work from a non-activity context.
        Uri uri = FileProvider.getUriForFile(context, FileUtils.getFileProviderAuthority(context), apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            // True means the installer screen was opened, not that the install finished.
            notifyResult(true);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the apk, the user sees the download-failed toast and the
            // listener hears false.
            ToastHelper.showToastResId(R.string.app_update_download_failed);
            notifyResult(false);
        }
    }
}
