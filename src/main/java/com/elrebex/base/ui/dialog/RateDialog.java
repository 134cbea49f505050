/*
 * Wraps a non-cancelable AlertDialog with three actions: open feedback, open the app store
 * listing, or close. Choosing the store link also stores a per-user flag set to false, and every
 * action ends by cancelling the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.elrebex.base.R;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.PreferenceUtils;

/**
 * Holds the Context used for inflating, starting activities and reading the package name.
 */
public class RateDialog implements View.OnClickListener {
    private Context context;
    private AlertDialog rateDialog;

    public RateDialog(@NonNull Context context) {
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        this.context = context;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.dialog);
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_rate, null);

        // Not cancelable, so back presses and outside taps do not close it; only the close icon or
        // an action does.
        dialogBuilder.setCancelable(false)
                .setView(view);

        rateDialog = dialogBuilder.create();
        view.findViewById(R.id.tv_report).setOnClickListener(this);
        view.findViewById(R.id.tv_rate).setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    /**
     * Opens feedback and closes the dialog without touching the rate flag.
     */
    private void openFeedback() {
        FeedbackActivity.start(context);
        rateDialog.cancel();
    }

    void openMarketRate() {
        try {
            // Builds a market URI from this app's own package name.
            String link = "market://details?id=" + context.getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(link));
            context.startActivity(marketIntent);
        } catch (Exception e) {
            // A failed launch, such as no app handling the market scheme, is only printed; the
            // flag below is still written.
            e.printStackTrace();
        }
        // Written whether or not the store opened, so this user is marked as no longer needing the
        // prompt.
        PreferenceUtils.putBooleanForUser("PREF_NEED_SHOW_RATE_DIALOG", false);
        rateDialog.cancel();
    }

    /**
     * The 295dp width is applied after show, on the window the shown dialog uses.
     */
    public void show() {
        rateDialog.show();
        Window dialogWindow = rateDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = DensityUtil.dp2px(295.0f);
            dialogWindow.setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_report == id) {
            openFeedback();
        } else if (R.id.tv_rate == id) {
            openMarketRate();
        } else if (R.id.ivClose == id) {
            // Guarded so a close tap on a dialog that is not showing does nothing.
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.cancel();
            }
        }
    }

}
