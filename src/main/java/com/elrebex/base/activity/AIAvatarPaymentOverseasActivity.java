/*
 * Offers the same choose-then-pay-or-make flow as AIAvatarPaymentActivity, but combos come from
 * the static VipComboContent.LIST_OF_AI_AVATAR_OVERSEAS instead of the server, and they are
 * matched by googleProductId instead of numeric id. onCreate preselects the
 * OVERSEAS_AI_AVATAR_100_PRODUCT_ID combo and refreshes the buttons straight away. Paying hands
 * the product id to BaseApplication.onPageEnter and does not start making by itself. makeAvatar
 * runs from the make button or when event 24 arrives. refreshButtons rewrites both product prices
 * from the cached quotas on each call, and reruns on selection and on events 0, 2 and 6666.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarPriceListAdapter;
import com.elrebex.base.manager.AIAvatarDetailManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import java.util.List;

public class AIAvatarPaymentOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, AIAvatarPriceListAdapter.OnPriceClickListener {
    private RecyclerView priceRecycler;
    private TextView vipRightsView;
    private TextView payView;
    private TextView makeView;

    private AIAvatarPriceListAdapter priceAdapter;
    private VipComboContent selectedCombo;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AIAvatarPaymentOverseasActivity.class));
    }

    /**
     * Guards and broadcasts are the same as in AIAvatarPaymentActivity.makeAvatar; only the way
     * priceType is chosen differs.
     */
    private void makeAvatar() {
        if (null == selectedCombo) {
            return;
        }

        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(this);
            return;
        }

        ProgressDialogUtils.showDialog(this, getString(R.string.generating), 0, false, false, -1, null);
        int taskId = AIAvatarDetailManager.getInstance().getTaskId();
        // priceType is 0 only when the selected product id equals
        // OVERSEAS_AI_AVATAR_50_PRODUCT_ID; any other id gives 1.
        int priceType = !TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_50_PRODUCT_ID, selectedCombo.googleProductId) ? 1 : 0;
        AIAvatarDetailManager.getInstance().startMake(taskId, priceType, new AIAvatarDetailManager.PaymentCallback() {
            @Override
            public void onResult(String taskId, int errorCode, String errorMessage, AIAvatarDetail detail) {
                ProgressDialogUtils.dismiss();
                if (0 == errorCode) {
                    AICreationRecordListActivity.start(AIAvatarPaymentOverseasActivity.this, 3);

                    // Event 71 also finishes AIAvatarMakeActivity, so both screens close after a
                    // successful make.
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 71);
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 67);
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 72);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastHelper.showToastTextApp(errorMessage);
                    } else {
                        ToastHelper.showToastResId(R.string.make_failed);
                    }
                }

                // 主动检测一次
                UserCache.getInstance().updateUserInfo();
            }
        });
    }

    /**
     * Nothing here waits for a payment result. The make step is reached from event 24 in onEvent
     * or from the make button.
     */
    private void payWithGoogle() {
        if (null == selectedCombo) {
            return;
        }

        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(this);
            return;
        }

        // Only the selected combo's googleProductId is passed on.
        BaseApplication.getInstance().onPageEnter(this, selectedCombo.googleProductId);
    }

    private void refreshButtons() {
        if (!UserCache.getInstance().isUserLogin()) {
            payView.setVisibility(View.VISIBLE);
            makeView.setVisibility(View.GONE);
        } else {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if (null == userInfo) {
                return;
            }

            if (null != priceAdapter) {
                // Both prices are rewritten on every call: "0" while the matching quota is
                // positive, otherwise "$2.99" and "$3.99". A quota that drops back to 0 therefore
                // restores the listed price the next time this runs.
                priceAdapter.updatePriceByProductId(VipComboContent.OVERSEAS_AI_AVATAR_50_PRODUCT_ID, userInfo.getAIPortraitQuota1() > 0 ? "0" : "$2.99");
                priceAdapter.updatePriceByProductId(VipComboContent.OVERSEAS_AI_AVATAR_100_PRODUCT_ID, userInfo.getAIPortraitQuota2() > 0 ? "0" : "$3.99");
            }

            // 仅仅在选中时，才显示制作按钮
            if (null != selectedCombo) {
                // The second clause has no inner parentheses, but && binds tighter than ||, so it
                // groups the same way as the first.
                if ((TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_50_PRODUCT_ID, selectedCombo.googleProductId) && userInfo.getAIPortraitQuota1() > 0)
                        || TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_100_PRODUCT_ID, selectedCombo.googleProductId) && userInfo.getAIPortraitQuota2() > 0) {
                    payView.setVisibility(View.GONE);
                    makeView.setVisibility(View.VISIBLE);
                    makeView.setText(getString(R.string.start_make_free));
                } else {
                    payView.setVisibility(View.VISIBLE);
                    makeView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onComboSelected(VipComboContent combo) {
        // A null combo keeps the previous selection, but the buttons are still refreshed.
        if (null != combo) {
            selectedCombo = combo;
        }

        refreshButtons();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.txt_vip_rights == viewId) {
            LoginNavigator.openVipPage(AIAvatarPaymentOverseasActivity.this, "vippage_ai_avatar_payment");
        } else if (R.id.txt_pay == viewId) {
            payWithGoogle();
        } else if (R.id.txt_make == viewId) {
            makeAvatar();
        } else if (R.id.txt_user_agreement == viewId) {
            WebViewActivity.start(this, this.getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == viewId) {
            WebViewActivity.start(this, this.getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_avatar_payment_overseas);

        priceRecycler = findViewById(R.id.recyv_price_list);
        vipRightsView = findViewById(R.id.txt_vip_rights);
        payView = findViewById(R.id.txt_pay);
        makeView = findViewById(R.id.txt_make);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        vipRightsView.setOnClickListener(this);
        payView.setOnClickListener(this);
        makeView.setOnClickListener(this);
        findViewById(R.id.txt_user_agreement).setOnClickListener(this);
        findViewById(R.id.txt_privary_policy).setOnClickListener(this);

        priceRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        priceAdapter = new AIAvatarPriceListAdapter();
        priceAdapter.setOnAIAvatarPriceClickListener(this);
        priceRecycler.setAdapter(priceAdapter);
        priceRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(DensityUtil.dp2px(17), DensityUtil.dp2px(19), DensityUtil.dp2px(17), DensityUtil.dp2px(0));
            }
        });

        // The list is the static field itself, so no network call is needed and the buttons can be
        // set up during onCreate.
        List<VipComboContent> priceList = VipComboContent.LIST_OF_AI_AVATAR_OVERSEAS;
        if (null != priceList && !priceList.isEmpty()) {
            priceAdapter.setPriceList(priceList);

            for (int i = 0; i < priceList.size(); i++) {
                VipComboContent content = priceList.get(i);
                // Preselects the first combo whose product id is
                // OVERSEAS_AI_AVATAR_100_PRODUCT_ID; the break stops at that first match.
                if (TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_100_PRODUCT_ID, content.googleProductId)) {
                    this.selectedCombo = content;
                    priceAdapter.setSelectedPosition(i);
                    break;
                }

            }

            // This runs only for a non-empty list. With an empty list, the buttons keep their
            // layout visibility until a selection or an event.
            refreshButtons();
        }

        // setFlags replaces the paint's flags, so the underline flag is the only one left set.
        vipRightsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // 主动检测一次
        UserCache.getInstance().updateUserInfo();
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
    public void onEvent(int what, Intent intent) {
        super.onEvent(what, intent);
        // Event 24 starts the make task. makeAvatar still checks the selection and the login
        // before it submits anything.
        switch(what) {
            case 24:
                makeAvatar();
                break;
            case 0:
                refreshButtons();
                break;
            case 2:
                refreshButtons();
                break;
            case 6666:
                refreshButtons();
                break;
        }
    }
}
