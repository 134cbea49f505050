/*
 * Shows the help screen. Its two clickable views share one listener that dispatches on view id.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.DeviceUtils;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Starts with no extras. Unlike H5EditActivity.start, it sets no NEW_TASK flag, so callers
     * pass an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    /**
     * Back closes the page; the email row hands off to DeviceUtils.sendEmail.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            this.finish();
        } else if (R.id.llayout_email == id) {
            DeviceUtils.sendEmail(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_email).setOnClickListener(this);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }
}
