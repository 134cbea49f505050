/*
 * Shows the two-page membership purchase screen. A ViewPager holds a personal page (index 0) and
 * an enterprise page (index 1), and each page's fragment reports its selected combo and discount
 * back through the listener callbacks implemented here. The activity keeps pageIndex in step with
 * the pager. On each page or combo change it rewrites the header user info, the commit button
 * label and the price. The first discount report starts one shared countdown that ticks once per
 * second; at zero it hides the banner and asks both fragments to reload combos. A coupon code
 * entered on a separate edit screen is kept until the next order attempt, then cleared.
 */
package com.dalnevel.poster.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.fragment.VipEnterpriseDetailFragment;
import com.dalnevel.poster.fragment.VipPersonalDetailFragment;
import com.dalnevel.poster.j.ImageOptions;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.DateUtil;
import com.dalnevel.poster.l.EventTracker;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.UrlConfig;
import com.dalnevel.poster.model.VipComboContent;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.dialog.ConfirmDialog;
import com.dalnevel.poster.ui.popupWindow.ContactTypePopup;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VipActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, VipPersonalDetailFragment.VipPersonalDetailListener, VipEnterpriseDetailFragment.VipEnterpriseDetailListener {
    @BindView(R.id.txt_personal_vip)
    TextView mPersonalVipTxtView;
    @BindView(R.id.view_personal_underline)
    View mPersonalUnderlineView;
    @BindView(R.id.txt_enterprise_vip)
    TextView mEnterpriseVipTxtView;
    @BindView(R.id.view_enterprise_underline)
    View mEnterpriseUnderlineView;
    @BindView(R.id.vp_vip_detail)
    ViewPager mVipDetailVp;

    @BindView(R.id.llayout_vip_discount_content)
    LinearLayout mVipDiscountContentLayout;
    @BindView(R.id.txt_vip_discount_desc)
    TextView mVipDiscountDescTxtView;
    @BindView(R.id.txt_vip_discount_countdown)
    TextView mVipDiscountCountdownTxtView;

    @BindView(R.id.imgv_avatar)
    ImageView mAvatarImgView;
    @BindView(R.id.txt_username)
    TextView mUsernameTxtView;
    @BindView(R.id.imgv_vip_icon)
    ImageView mVipIconImgView;
    @BindView(R.id.txt_useful_date)
    TextView mUsefulDateTxtView;
    @BindView(R.id.txt_vip_price)
    TextView mVipPriceTxtView;
    @BindView(R.id.txt_commit_order)
    TextView mCommitOrderTxtView;

    /**
     * Created lazily by the adapter's getItem and kept here so page changes and the countdown can
     * call into them. They stay null until the pager asks for that page, which is why every use is
     * null-checked.
     */
    private VipPersonalDetailFragment personalFragment;
    private VipEnterpriseDetailFragment enterpriseFragment;

    /**
     * Mirrors the pager's current item (0 personal, 1 enterprise). It is set only in
     * onPageSelected and decides which combo callbacks count and which labels are shown.
     */
    private int pageIndex = 0;

    /**
     * The combo last passed to showCombo, and the one onCommitOrderClick orders; null until some
     * combo has been shown.
     */
    private VipComboContent selectedCombo;
    /**
     * Guards startDiscountCountdown so repeated discount callbacks start only one countdown. It is
     * reset to false when the countdown reaches zero, and read again in onDestroy.
     */
    private Boolean discountTimerStarted = false;
    private Handler uiHandler = null;
    private Timer countdownTimer = null;
    private String launchSource;
    /**
     * Holds the text returned for request 7001, empty otherwise; it is passed with the next order
     * and then reset to empty.
     */
    private String couponCode;

    private void setupViewPager() {
        // A limit of 2 keeps both pages alive, so neither fragment is destroyed while the other is
        // shown and the cached fields stay usable.
        mVipDetailVp.setOffscreenPageLimit(2);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the cached fragment for the position, creating it and registering this
                // activity as its listener on first use. Any position other than 0 maps to the
                // enterprise page.
                if (0 == position) {
                    if (personalFragment == null) {
                        personalFragment = new VipPersonalDetailFragment();
                        personalFragment.setOnVipPersonalDetailListener(VipActivity.this);
                    }
                    return personalFragment;
                }
                else {
                    if (enterpriseFragment == null) {
                        enterpriseFragment = new VipEnterpriseDetailFragment();
                        enterpriseFragment.setOnVipEnterpriseDetailListener(VipActivity.this);
                    }
                    return enterpriseFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        mVipDetailVp.setAdapter(adapter);
        // Registers this activity so onPageSelected runs on every page switch, which keeps
        // pageIndex and the header in step.
        mVipDetailVp.addOnPageChangeListener(this);
    }

    /**
     * The extras written here are read back by onCreate; pageIndex 0 opens the personal page and 1
     * the enterprise page.
     */
    public static void startWithPage(Context context, int pageIndex, String launchSource) {
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        context.startActivity(intent);
    }

    public static void startFromSource(Context context, String launchSource) {
        startWithPage(context, 0, launchSource);
    }

    /**
     * Records the combo as the one to be ordered and updates the button label and price; a null
     * combo leaves everything unchanged.
     */
    private void showCombo(VipComboContent combo) {
        if (combo == null) {
            return;
        }

        selectedCombo = combo;

        // A price equal to the string "0" marks a free combo, so the button gets the invite label
        // instead of the renew or open labels.
        if (TextUtils.equals("0", combo.price)) {
            mCommitOrderTxtView.setText("立即邀请");
        }
        else {
            updateCommitButton();
        }

        long nowTime = System.currentTimeMillis();
        // The discounted price is shown in red only when both discount fields are non-empty and
        // discountEndTime is still after now; otherwise the normal price is shown in black. For
        // example, an end time one minute ahead with discountPrice "19.9" shows ¥19.9.
        if (!TextUtils.isEmpty(combo.discountPrice)
                && !TextUtils.isEmpty(combo.discount)
                && combo.discountEndTime > nowTime) {
            mVipPriceTxtView.setText("¥" + combo.discountPrice);
            mVipPriceTxtView.setTextColor(Color.parseColor("#F1413D"));
        }
        else {
            mVipPriceTxtView.setText("¥" + combo.price);
            mVipPriceTxtView.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Shows the discount banner, writes the percentage text and starts a Timer that fires at once
     * and then every second. discountEnd is not used here.
     */
    private void startDiscountCountdown(String discount, String discountEnd, final long endTime) {
        if (mVipDiscountContentLayout != null) {
            mVipDiscountContentLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discount) && mVipDiscountDescTxtView != null) {
            // The discount string is scaled by 10 and truncated, so "0.8" gives 8 and "0.75" gives
            // 7.5, which becomes 7.
            float discountFloat = Float.parseFloat(discount) * 10;
            int discountInt = (int) discountFloat;
            mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_time_limit_discount_format), discountInt));
        }

        // Any earlier timer is cancelled first so two timers never write into the same views.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Handler() without a Looper binds to the calling thread's looper; the timer thread posts
        // through it so the views are touched only on that thread.
        if (uiHandler == null) {
            uiHandler = new Handler();
        }

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // Runs on the handler's thread. At zero or below it stops the timer, hides the banner
            // and clears discountTimerStarted so a later discount callback can start a new
            // countdown. It also reloads both fragments' combos unless the activity is finishing.
            private void updateCountdown(long seconds) {
                if (seconds <= 0) {
                    // 倒计时结束，隐藏顶部信息
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if (mVipDiscountContentLayout != null) {
                        mVipDiscountContentLayout.setVisibility(View.GONE);
                    }
                    discountTimerStarted = false;
                    // 刷新套餐列表
                    if (!isFinishing()) {
                        if (personalFragment != null) {
                            personalFragment.loadCombos();
                        }
                        if (enterpriseFragment != null) {
                            enterpriseFragment.loadCombos();
                        }
                    }
                    return;
                }
                // Splits the remaining seconds into two-digit fields. For 3725 this gives 1 hour,
                // then 62 % 60 = 2 minutes and 5 seconds, shown as 01：02：05. Hours of 100 or more
                // print all their digits.
                long hour = seconds / 3600;
                long minute = seconds / 60 % 60;
                seconds = seconds % 60;
                if (mVipDiscountCountdownTxtView != null) {
                    mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s",
                            hour < 10 ? "0" + hour : "" + hour,
                            minute < 10 ? "0" + minute : "" + minute,
                            seconds < 10 ? "0" + seconds : "" + seconds));
                }
            }

            @Override
            public void run() {
                // Recomputed from the wall clock at each tick, so a late tick still shows the true
                // remaining time. Integer division drops the fraction, so 1999 ms gives 1.
                final long seconds = (endTime - System.currentTimeMillis()) / 1000;
                if (uiHandler != null) {
                    uiHandler.post(() -> updateCountdown(seconds));
                }
            }
        }, 0, 1000);
    }

    /**
     * Sets the commit button for the current page. The renew label is the default; it becomes the
     * open label when the user has no matching expiry time, and on page 0 the lifetime label for
     * lifetime personal members. Each page has its own background drawable. Page 1 checks only
     * team and company expiry.
     */
    private void updateCommitButton() {
        if (mCommitOrderTxtView == null) {
            return;
        }
        mCommitOrderTxtView.setText("立即续费");

        // When userInfo is null, the renew label set above stays, except for the lifetime check on
        // page 0.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (0 == pageIndex) {
            mCommitOrderTxtView.setBackgroundResource(R.drawable.bg_rounded_corner_29dp);
            if (UserCache.getInstance().isPersonalForeverVip()) {
                mCommitOrderTxtView.setText("已开通终生会员");
            }
            else if (userInfo != null && userInfo.getVipExpireTime() == null) {
                mCommitOrderTxtView.setText("立即开通");
            }
        }
        else if (1 == pageIndex) {
            mCommitOrderTxtView.setBackgroundResource(R.drawable.bg_rounded_corner_29dp_2);
            if (userInfo != null) {
                if (userInfo.getTeamVipExpireTime() == null && userInfo.getCompanyVipExpireTime() == null) {
                    mCommitOrderTxtView.setText("立即开通");
                }
            }
        }
    }

    /**
     * Fills the header from the cached user. Nothing changes when the user is not logged in or has
     * no user info, and the avatar and name are replaced only when non-empty.
     */
    private void updateUserInfoViews() {
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }

        String userImg = userInfo.getUserImg();
        if (!TextUtils.isEmpty(userImg)) {
            Glide.with(this).load(userImg).apply(ImageOptions.getRequestOptions()).into(mAvatarImgView);
        }

        String userName = userInfo.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            mUsernameTxtView.setText(userName);
        }

        mVipIconImgView.setImageResource(UserCache.getInstance().isVip() ?
                R.drawable.ic_mypage_vip : R.drawable.ic_mypage_vip_unavailable);

        // Page 0 shows the lifetime text or the formatted personal expiry date. Non-members see
        // the not-yet-opened text when there is no expiry time, and the expired text otherwise. A
        // member who is not lifetime and has no expiry time keeps the previous text.
        if (0 == pageIndex) { // 个人会员
            if (UserCache.getInstance().isPersonalVip()) {
                if (UserCache.getInstance().isPersonalForeverVip()) {
                    mUsefulDateTxtView.setText("个人终身会员");
                }
                else if (userInfo.getVipExpireTime() != null) {
                    String expireDate = DateUtil.format(new Date(userInfo.getVipExpireTime()), "yyyy-MM-dd");
                    String userDateStr = String.format("个人会员 %s 到期", expireDate);
                    mUsefulDateTxtView.setText(userDateStr);
                }
            }
            else {
                mUsefulDateTxtView.setText(userInfo.getVipExpireTime() == null ? "尚未开通个人会员" : "个人会员已过期");
            }
        }
        else if (1 == pageIndex) { // 企业会员
            // For enterprise members the first expiry found is shown, in the order company, team,
            // professional. For non-members the not-yet-opened text needs all three to be null.
            if (UserCache.getInstance().isEnterpriseVip()) {
                if (userInfo.getCompanyVipExpireTime() != null) {
                    String expireDate = DateUtil.format(new Date(userInfo.getCompanyVipExpireTime()), "yyyy-MM-dd");
                    String userDateStr = String.format("企业会员 %s 到期", expireDate);
                    mUsefulDateTxtView.setText(userDateStr);
                }
                else if (userInfo.getTeamVipExpireTime() != null) {
                    String expireDate = DateUtil.format(new Date(userInfo.getTeamVipExpireTime()), "yyyy-MM-dd");
                    String userDateStr = String.format("团队会员 %s 到期", expireDate);
                    mUsefulDateTxtView.setText(userDateStr);
                }
                else if (userInfo.getProfessionalVipExpireTime() != null) {
                    String expireDate = DateUtil.format(new Date(userInfo.getProfessionalVipExpireTime()), "yyyy-MM-dd");
                    String userDateStr = String.format("专业会员 %s 到期", expireDate);
                    mUsefulDateTxtView.setText(userDateStr);
                }
            }
            else {
                mUsefulDateTxtView.setText(userInfo.getTeamVipExpireTime() == null &&
                        userInfo.getCompanyVipExpireTime() == null &&
                        userInfo.getProfessionalVipExpireTime() == null ? "尚未开通企业会员" : "企业会员已过期");
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.pageIndex = position;
        if (mPersonalVipTxtView != null) {
            mPersonalVipTxtView.setSelected(0 == position);
        }
        if (mEnterpriseVipTxtView != null) {
            mEnterpriseVipTxtView.setSelected(1 == position);
        }
        if (mPersonalUnderlineView != null) {
            mPersonalUnderlineView.setVisibility(0 == position ? View.VISIBLE : View.GONE);
        }
        if (mEnterpriseUnderlineView != null) {
            mEnterpriseUnderlineView.setVisibility(1 == position ? View.VISIBLE : View.GONE);
        }
        updateCommitButton();
        updateUserInfoViews();

        // Combo callbacks are dropped while their page is hidden, so the fragment's current
        // selection is fetched here when its page becomes current.
        if (0 == position) {
            if (personalFragment != null) {
                showCombo(personalFragment.getSelectedCombo());
            }
        }
        if (1 == position) {
            if (enterpriseFragment != null) {
                showCombo(enterpriseFragment.getSelectedCombo());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#3B3B3B");
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    public void onDiscountUpdated2(String discount, String discountEnd, long endTime) {
        if (!discountTimerStarted) {
            startDiscountCountdown(discount, discountEnd, endTime);
            discountTimerStarted = true;
        }
    }

    @Override
    public void onActivityEvent(int what, Intent intent) {
        if (1 == what) {
            updateUserInfoViews();
        }
        else if (14 == what) {
            finish();
        }
    }

    @Override
    public void onDiscountUpdated(String discount, String discountEnd, long endTime) {
        if (!discountTimerStarted) {
            startDiscountCountdown(discount, discountEnd, endTime);
            discountTimerStarted = true;
        }
    }

    @Override
    public void onComboChanged(VipComboContent combo) {
        if (1 == pageIndex) {
            showCombo(combo);
        }
    }

    @Override
    public void onComboChanged2(VipComboContent combo) {
        if (0 == pageIndex) {
            showCombo(combo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the request code onMoreClick uses; the returned text becomes the coupon for the
        // next order.
        if (7001 == requestCode && RESULT_OK == resultCode) {
            String code = data.getStringExtra("EXTRA_CONTENT");
            couponCode = code;
        }
    }

    @OnClick(R.id.imgv_vip_back)
    public void onBackClick() {
        EventTracker.trackVipPage(launchSource, "0");
        finish();
    }

    @OnClick(R.id.llayout_personal_vip)
    public void onPersonalVipClick() {
        // Taps on the tab already shown are ignored; otherwise setCurrentItem triggers
        // onPageSelected, which does the header work.
        if (0 == pageIndex) {
            return;
        }

        if (mVipDetailVp != null) {
            mVipDetailVp.setCurrentItem(0);
        }
    }

    @OnClick(R.id.llayout_enterprise_vip)
    public void onEnterpriseVipClick() {
        if (1 == pageIndex) {
            return;
        }

        if (mVipDetailVp != null) {
            mVipDetailVp.setCurrentItem(1);
        }
    }

    @OnClick(R.id.imgv_contact_us)
    public void onContactUsClick() {
        // The last four characters of this text are the bracketed copy marker. Both spans cover
        // exactly those characters, so only the marker is colored and clickable.
        SpannableStringBuilder builder = new SpannableStringBuilder("如支付遇到问题，请联系客服\n微信:support_demo【复制】");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Copies only the handle, not the whole message, to the clipboard.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", "support_demo");
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.show("复制成功");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Removes the default link underline; the ForegroundColorSpan below applies the
                // same color.
                ds.setUnderlineText(false);
                ds.linkColor = Color.parseColor("#FF0B7FFC");
            }
        }, builder.length() - 4, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0B7FFC")),
                builder.length() - 4, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setConfirmText(getString(R.string.confirm));
        dialog.setMessage(builder);
        dialog.show();
    }

    @OnClick(R.id.txt_commit_order)
    public void onCommitOrderClick() {
        // The checks run in order: a combo must be chosen, and a free combo opens the web page
        // instead of paying. On page 0 a lifetime personal member cannot buy. Otherwise payment
        // starts.
        if (selectedCombo == null) {
            ToastUtils.show("请先选择一个套餐");
            return;
        }

        if (TextUtils.equals("0", selectedCombo.price)) {
            WebViewActivity.start(this,
                    "VIP特权免费领",
                    UrlConfig.getVipFreeUrl());
            return;
        }

        if (0 == pageIndex) {
            if (UserCache.getInstance().isPersonalForeverVip()) {
                ToastUtils.show("您已经是永久个人会员");
                return;
            }
        }

        String price = selectedCombo.price;
        // The discount price is charged under the same rule as it is shown: both discount fields
        // set and discountEndTime still ahead.
        if (!TextUtils.isEmpty(selectedCombo.discountPrice)
                && !TextUtils.isEmpty(selectedCombo.discount)
                && selectedCombo.discountEndTime > System.currentTimeMillis()) {
            price = selectedCombo.discountPrice;
        }
        // The coupon is passed once and then cleared, so it applies to a single order attempt.
        PaymentMethodActivity.startPayment(this, selectedCombo.name, price,
                selectedCombo.id, 1, couponCode, launchSource);
        couponCode = "";
    }

    @OnClick(R.id.imgv_more)
    public void onMoreClick() {
        ContactTypePopup.Builder builder = new ContactTypePopup.Builder(this);
        builder.setTitle(getString(R.string.input_coupon_code));
        builder.setShowCancel(true);
        builder.setListener(new ContactTypePopup.ContactTypeListener() {
            @Override
            public void onContactTypeSelected(ContactTypePopup popup, String title, int index, Object data) {
                popup.dismiss();
                String couponCode = getString(R.string.coupon_code);
                String hintFormat = getString(R.string.input_hint_format);
                String hint = String.format(hintFormat, couponCode, 6, getString(R.string.character));
                InfoEditActivity.startForResult(VipActivity.this, 7001, 3, couponCode, "", hint, 6);
            }

            @Override
            public void onCancel() {

            }
        });
        builder.build().show(mRootView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ButterKnife.bind(this);

        // The pager and its adapter must exist before a page is selected below.
        setupViewPager();
        couponCode = "";

        // This local shadows the field; the field itself is set only by onPageSelected.
        int pageIndex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
            launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }

        // A missing source falls back to "unknown", so tracking and the onDestroy check get a
        // non-empty value.
        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown";
        }

        // Page 0 is already the pager's current item, so setCurrentItem(0) would fire no callback,
        // and onPageSelected is called directly instead. Other indexes go through setCurrentItem,
        // which calls onPageSelected.
        if (0 == pageIndex) {
            onPageSelected(pageIndex);
        }
        else {
            if (mVipDetailVp != null) {
                mVipDetailVp.setCurrentItem(pageIndex);
            }
        }

        // Requests a fresh user record; the header above was built from the cached copy.
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the ticks so no more updates are posted after destroy.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // When no countdown is running at destroy (never started, or already run out) and the
        // source is not the unlock popup, event 19 is posted on the event bus.
        if(!discountTimerStarted){
            if(! (TextUtils.equals(launchSource,"vippage_unlock_pop"))) {
                EventBus.getInstance().post(new Intent(), 19);
            }
        }

    }
}
