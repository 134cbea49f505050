/*
 * Lets the user pick one of four options, stores the choice as a code from 0 to 3 in the
 * AIAvatarDetailManager singleton, and opens a payment screen. Which payment screen opens depends
 * on BaseApplication's agreement-required flag. The page stays open beneath the payment screen and
 * closes on the back icon or when event type 72 arrives.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.manager.AIAvatarDetailManager;

public class GenderSelectionActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static void start(Context context) {
        Intent intent = new Intent(context, GenderSelectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_selection);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.flayout_female).setOnClickListener(this);
        findViewById(R.id.flayout_male).setOnClickListener(this);
        findViewById(R.id.flayout_girl).setOnClickListener(this);
        findViewById(R.id.flayout_boy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.flayout_female == id) {
            // Codes by tapped view: flayout_female 0, flayout_male 1, flayout_girl 2, flayout_boy
            // 3. The code is stored before the payment screen starts, so it is already set when
            // that screen opens.
            AIAvatarDetailManager.getInstance().setGender(0);
            goToPayment();
        } else if (R.id.flayout_male == id) {
            AIAvatarDetailManager.getInstance().setGender(1);
            goToPayment();
        } else if (R.id.flayout_girl == id) {
            AIAvatarDetailManager.getInstance().setGender(2);
            goToPayment();
        } else if (R.id.flayout_boy == id) {
            AIAvatarDetailManager.getInstance().setGender(3);
            goToPayment();
        }
    }

    private void goToPayment() {
        // Opens the overseas payment screen when an agreement is required, otherwise the standard
        // one; this page is not finished here.
        if (BaseApplication.getInstance().isAgreementRequired()) {
            AIAvatarPaymentOverseasActivity.start(this);
        } else {
            AIAvatarPaymentActivity.start(this);
        }
    }

    @Override
    public void onEvent(int eventType, Intent intent) {
        super.onEvent(eventType, intent);
        // Every event goes to super first; only type 72 also closes this page.
        if (72 == eventType) {
            finish();
        }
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
