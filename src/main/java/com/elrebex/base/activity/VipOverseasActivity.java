/*
 * Shows the VIP purchase screen by hosting a VipOverseasFragment that is set to show the yearly
 * option, and closes when the fragment calls onDismiss2. The launch source passed to start is read
 * in onCreate and used only in onDestroy. When the screen is destroyed and the user is not VIP, it
 * broadcasts event 19 if a discount should be shown and the source is not one of two excluded
 * values. It broadcasts event 20 if no discount applies and the application does not require the
 * agreement.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.fragment.VipOverseasFragment;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.user.UserCache;

public class VipOverseasActivity extends BaseFragmentActivity implements VipOverseasFragment.VipPersonalDetailListener {
    private VipOverseasFragment fragment;
    private String launchSource;

    /**
     * The page index is put on the intent, but this activity only reads back the launch source.
     */
    public static void start(Context context, int pageIndex, String launchSource) {
        Intent intent = new Intent(context, VipOverseasActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        context.startActivity(intent);
    }

    @Override
    public void onDismiss2() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_overseas);

        fragment = new VipOverseasFragment();
        fragment.setOnVipPersonalDetailListener(this);
        fragment.setShowYearly(true);
        addFragment(R.id.flayout_container, fragment);
        if (getIntent() != null) {
            launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so onDestroy
        // always compares a non-null value.
        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown";
        }
    }

    @Override
    public void onComboSelected(VipComboContent vipCombo) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!UserCache.getInstance().isVip()) {
            if (VipPromotionManager.getInstance().shouldShowDiscount()) {
                // Example: a non-VIP user with a pending discount who opened from
                // "vippage_unlock_pop" gets no event, while one whose source defaulted to
                // "unknown" triggers event 19.
                if (TextUtils.equals(launchSource, "vippage_main_page_check") || TextUtils.equals(launchSource, "vippage_unlock_pop")) {
                    return;
                }
                EventBroadcaster.getInstance().sendEvent(new Intent(), 19);
            } else {
                if (!BaseApplication.getInstance().isAgreementRequired()) {
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 20);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            fragment.resumeBannerScroll();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }
}
