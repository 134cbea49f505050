/*
 * The first show starts the font download for the design. Progress and the result are posted to
 * the main looper. finish stores the result, closes the dialog if it is open and tells the
 * listener. setOnFinishListener replays a stored result, so no order of show and listener setup is
 * needed. The dialog cannot be cancelled, so the user waits for the result.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.manager.DesignExporter;

/**
 * Blocks the editor while the fonts of a design are downloaded, showing the progress, then closes
 * and reports whether every font arrived. A result that comes before a listener is set is handed to
 * the listener when it is set.
 */
public class TypefaceDialog extends Dialog {
    private final CanvasModel canvasModel;
    private final String fontBaseUrl;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultCallback<Boolean> finishListener;
    /**
     * A Boolean so that null can mean "not finished yet".
     */
    private Boolean result;
    /**
     * Guards against a second download when show is called again on the same dialog.
     */
    private boolean started = false;

    public TypefaceDialog(@NonNull Context context, CanvasModel canvasModel, String fontBaseUrl) {
        super(context, R.style.dialog);
        this.canvasModel = canvasModel;
        this.fontBaseUrl = fontBaseUrl;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_typeface_download, null);
        setContentView(view);
        progressBar = view.findViewById(R.id.progress_typeface_download);
        progressText = view.findViewById(R.id.txt_typeface_download_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        if (started) {
            return;
        }
        started = true;
        DesignExporter.downloadFonts(canvasModel, fontBaseUrl, new DesignExporter.ExportListener() {
            @Override
            public void onProgress(float progress) {
                mainHandler.post(() -> {
                    // A progress of 0.5 sets the bar to 50 and shows "50%".
                    int percent = (int) (progress * 100);
                    progressBar.setProgress(percent);
                    progressText.setText(percent + "%");
                });
            }

            @Override
            public void onFinished(boolean success, String designJson) {
                mainHandler.post(() -> finish(success));
            }
        });
    }

    private void finish(boolean success) {
        result = success;
        // The dialog is dismissed only if it is still open, so a result that arrives after the
        // dialog closed is still stored and reported.
        if (isShowing()) {
            dismiss();
        }
        if (finishListener != null) {
            finishListener.onComplete(success);
        }
    }

    public void setOnFinishListener(ResultCallback<Boolean> listener) {
        this.finishListener = listener;
        // A listener set after the download finished hears the stored result at once. A listener
        // set before hears it from finish.
        if (result != null && listener != null) {
            listener.onComplete(result);
        }
    }
}
