/*
 * Lets the user pick an AI avatar price combo, then either pay for it or start making the avatar
 * without paying when the account already holds a matching portrait quota. onCreate sets up the
 * list and calls loadPriceList, which fetches combos from the server, prefixes prices with ¥,
 * preselects combo 4024599200000002L and calls refreshButtons. refreshButtons reads the cached
 * UserInfo quotas to zero out covered prices and to swap between the pay and make buttons. It
 * reruns on selection changes and on events 0, 2 and 6666. Payment goes through
 * PaymentMethodActivity with request code 3012, and RESULT_OK comes back through onActivityResult
 * to makeAvatar, which submits the task and, on success, broadcasts events and closes.
 */
package com.elrebex.base.activity;

import android.app.Activity;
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

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarPriceListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.AIAvatarDetailManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import java.util.List;

public class AIAvatarPaymentActivity extends BaseFragmentActivity implements View.OnClickListener, AIAvatarPriceListAdapter.OnPriceClickListener {
    private RecyclerView priceRecycler;
    private TextView vipRightsView;
    private TextView payView;
    private TextView makeView;

    private AIAvatarPriceListAdapter priceAdapter;
    /**
     * The combo the buttons act on. It is null until the list loads or the user taps an item.
     * While it is null, makeAvatar and payForCombo return at once and refreshButtons does not swap
     * the buttons.
     */
    private VipComboContent selectedCombo;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AIAvatarPaymentActivity.class));
    }

    /**
     * Submits the make task whose id AIAvatarDetailManager holds. It is called from the make
     * button and after a RESULT_OK payment. Without a selection it returns silently; a logged-out
     * user is sent to login instead.
     */
    private void makeAvatar() {
        if (null == selectedCombo) {
            return;
        }

        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(this);
            return;
        }

        // The progress dialog stays up until the callback dismisses it, on success and on failure
        // alike.
        ProgressDialogUtils.showDialog(this, getString(R.string.generating), 0, false, false, -1, null);
        int taskId = AIAvatarDetailManager.getInstance().getTaskId();
        // priceType is 0 for combo 4024599200000001L and 1 for every other combo, including
        // 4024599200000002L.
        int priceType = 4024599200000001L == selectedCombo.id ? 0 : 1;
        AIAvatarDetailManager.getInstance().startMake(taskId, priceType, new AIAvatarDetailManager.PaymentCallback() {
            @Override
            public void onResult(String taskId, int errorCode, String errorMessage, AIAvatarDetail detail) {
                ProgressDialogUtils.dismiss();
                if (0 == errorCode) {
                    // On success, the record list opens with mode 3 and events 71, 67 and 72 are
                    // broadcast before this screen finishes. AIAvatarMakeActivity finishes on 71,
                    // so that screen closes too.
                    AICreationRecordListActivity.start(AIAvatarPaymentActivity.this, 3);

                    EventBroadcaster.getInstance().sendEvent(new Intent(), 71);
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 67);
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 72);
                    finish();
                } else {
                    // A server message is preferred. An empty or null message falls back to the
                    // generic make_failed text.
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
     * The payment result returns to onActivityResult under request code 3012, which calls
     * makeAvatar only on RESULT_OK. A cancelled payment therefore leaves the screen unchanged.
     */
    private void payForCombo() {
        if (null == selectedCombo) {
            return;
        }

        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(this);
            return;
        }

        String targetPrice = selectedCombo.price;
        // 有折扣价时使用折扣价
        targetPrice = !TextUtils.isEmpty(selectedCombo.discountPrice) ? selectedCombo.discountPrice : targetPrice;
        // For the combo preselected in loadPriceList, this string is the rewritten one. For
        // example, a discountPrice of "9.9" was changed to "¥9.9", and that is the value passed
        // here.
        PaymentMethodActivity.startForResult(this, 3012, getString(R.string.buy_ai_avatar), targetPrice, selectedCombo.id, 11,
                1, 0, "", "direct_buy_ai_avatar", "");
    }

    private void loadPriceList() {
        // A null response leaves the adapter and selection untouched. So does a failed response,
        // which also toasts its message when there is one, and so does an empty list.
        ApiManager.getInstance().listVipCombos(4, 0).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (null == response) {
                    return;
                }

                if (!response.isSucceed()) {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                    return;
                }

                List<VipComboContent> priceList = response.getResultList().getList();
                if (null == priceList || priceList.isEmpty()) {
                    return;
                }

                if (null != priceAdapter) {
                    // The list is handed to the adapter before the loop below rewrites its prices
                    // and sets the selection.
                    priceAdapter.setPriceList(priceList);
                }

                // Only one price field per combo gets the ¥ prefix: discountPrice if it is
                // non-empty, otherwise price. A combo with discountPrice "19.9" and price "29.9"
                // ends up as "¥19.9" and "29.9".
                for (int i = 0; i < priceList.size(); i++) {
                    VipComboContent content = priceList.get(i);
                    if (!TextUtils.isEmpty(content.discountPrice)) {
                        content.discountPrice = String.format("¥%s", content.discountPrice);
                    } else if (!TextUtils.isEmpty(content.price)) {
                        content.price = String.format("¥%s", content.price);
                    }

                    // 默认选中该套餐
                    if (4024599200000002L == content.id) {
                        // The loop does not break, so if several combos carry this id, the last
                        // one becomes the selection.
                        selectedCombo = content;
                        priceAdapter.setSelectedPosition(i);
                    }
                }

                // This runs even when no combo matched; in that case only the quota price updates
                // take effect.
                refreshButtons();
            }


            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    /**
     * Logged out: pay is shown and make is hidden. Logged in with no cached UserInfo: the method
     * returns and both buttons keep their current state.
     */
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
                // A positive quota sets the matching combo's displayed price to "0". A quota of 0
                // leaves that price as it is.
                if (userInfo.getAIPortraitQuota1() > 0) {
                    priceAdapter.updatePriceById(4024599200000001L, "0");
                }

                if (userInfo.getAIPortraitQuota2() > 0) {
                    priceAdapter.updatePriceById(4024599200000002L, "0");
                }
            }

            // 仅仅在选中时，才显示制作按钮
            if (null != selectedCombo) {
                // Make replaces pay only when the selected combo's own quota is positive. With
                // quota1 = 1 and quota2 = 0, selecting 4024599200000001L shows make, while
                // selecting 4024599200000002L shows pay.
                if ((4024599200000001L == selectedCombo.id && userInfo.getAIPortraitQuota1() > 0)
                        || (4024599200000002L == selectedCombo.id && userInfo.getAIPortraitQuota2() > 0)) {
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
        if (null != combo) {
            selectedCombo = combo;
        }

        refreshButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3012 from payForCombo is handled; any other result code does nothing.
        if (3012 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                makeAvatar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.txt_vip_rights == viewId) {
            LoginNavigator.openVipPage(AIAvatarPaymentActivity.this, "vippage_ai_avatar_payment");
        } else if (R.id.txt_pay == viewId) {
            payForCombo();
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
        setContentView(R.layout.activity_ai_avatar_payment);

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

                // Each price row gets 17 dp on both sides and 19 dp above, with nothing below.
                outRect.set(DensityUtil.dp2px(17), DensityUtil.dp2px(19), DensityUtil.dp2px(17), DensityUtil.dp2px(0));
            }
        });

        // setFlags replaces the paint's flags rather than adding to them, so the underline flag is
        // the only one left set.
        vipRightsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Prices load asynchronously. Until they arrive, selectedCombo is null and refreshButtons
        // cannot swap the buttons.
        loadPriceList();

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
        // Codes 6666, 0 and 2 all recompute the quota prices and the pay/make choice from the
        // current UserCache state.
        switch(what) {
            case 6666:
                refreshButtons();
                break;
            case 0:
                refreshButtons();
                break;
            case 2:
                refreshButtons();
                break;
        }
    }
}
