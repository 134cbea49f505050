/*
 * Runs a membership purchase screen with a personal page and an enterprise page in a ViewPager,
 * shows the signed-in user's membership state, and hands the chosen combo to a payment screen. The
 * page fragments report combo choices through the listener callbacks. Those reach showCombo only
 * when the reporting page is the current tab, and showCombo stores comboContent, which
 * updatePriceView and submitOrder later read. For combo id 4024599196270703 the price comes from a
 * server query in fetchPrice that uses buyerNumber, and the results are stored in originalPrice
 * and discountPrice. While a discount is active, a Timer thread posts a countdown to the UI once
 * per second through a Handler, and onDestroy cancels that timer.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.elrebex.base.R;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.fragment.VipEnterpriseDetailFragment;
import com.elrebex.base.fragment.VipPersonalDetailFragment;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.EventTracker;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.DateTimeUtil;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.SingleButtonDialog;
import com.elrebex.base.ui.popupWindow.OptionPopup;
import com.elrebex.base.user.UserCache;
import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VipActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, VipPersonalDetailFragment.PersonalDetailListener, VipEnterpriseDetailFragment.OnComboChangeListener
{
    private ImageView avatarImage;
    private TextView usernameText;
    private ImageView vipIconImage;
    private TextView usefulDateText;
    private TextView personalVipTab;
    private View personalUnderline;
    private TextView enterpriseVipTab;
    private View enterpriseUnderline;
    private ViewPager viewPager;
    private LinearLayout discountContent;
    private TextView discountDescText;
    private TextView countdownText;

    private LinearLayout buyerNumberLayout;
    private LinearLayout openVipLayout;
    private LinearLayout totalPersonLayout;
    private TextView personNumberText;
    private TextView vipPriceText;
    private TextView buyerNumberText;
    private TextView commitOrderText;

    private VipPersonalDetailFragment personalFragment;
    private VipEnterpriseDetailFragment enterpriseFragment;

    /**
     * Index of the selected page: 0 is personal and 1 is enterprise. Only onPageSelected sets it,
     * and it decides which fragment callbacks may change the price and which expiry fields
     * refreshUserInfo shows.
     */
    private int currentTab = 0;

    /**
     * Last non-null combo passed to showCombo. It stays null until a fragment reports one, and
     * submitOrder refuses to continue while it is null.
     */
    private VipComboContent comboContent;
    /**
     * Buyer count for the multi-buyer combo, kept within 2..10 by increaseBuyerNumber and
     * decreaseBuyerNumber and reset to 2 in onCreate.
     */
    private int buyerNumber = 2;
    /**
     * Only a successful fetchPrice response fills originalPrice and discountPrice, and only the
     * multi-buyer combo reads them. An empty discountPrice means the original price is shown and
     * charged.
     */
    private String originalPrice;
    private String discountPrice;
    /**
     * Filled from the 7001 input screen result, sent with price queries and payment, and cleared
     * once payment starts so that one code is used for one order.
     */
    private String couponCode;
    private String launchSource; // 入口来源
    private String extraData; // 扩展数据

    /**
     * Created lazily in startCountdown on the thread that calls it, which is the main thread from
     * onCreate. Timer ticks run on a background thread and post through it to touch views.
     */
    private Handler handler = null;
    /**
     * At most one countdown timer exists at a time. startCountdown cancels the old one before
     * creating a new one, and it is nulled after each cancel.
     */
    private Timer countdownTimer = null;

    /**
     * Fragments are created lazily in getItem and cached in fields, so the activity can later call
     * getSelectedCombo, getCombo and loadComboList on them. The offscreen limit equals the page
     * count, so both pages stay alive, and the adapter behavior resumes only the visible one.
     */
    private void setupViewPager()
    {
        viewPager.setOffscreenPageLimit(FRAGMENT_COUNT);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        {
            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                // Any position other than 0 yields the enterprise fragment, so FRAGMENT_COUNT must
                // stay 2 for this mapping to hold.
                if (position == 0)
                {
                    if (personalFragment == null)
                    {
                        personalFragment = new VipPersonalDetailFragment();
                        personalFragment.setOnVipPersonalDetailListener(VipActivity.this);
                    }
                    return personalFragment;
                }
                else
                {
                    if (enterpriseFragment == null)
                    {
                        enterpriseFragment = new VipEnterpriseDetailFragment();
                        enterpriseFragment.setOnVipEnterpriseDetailListener(VipActivity.this);
                    }
                    return enterpriseFragment;
                }
            }

            @Override
            public int getCount()
            {
                return FRAGMENT_COUNT;
            }
        });
        // The listener is registered after the adapter, so later page changes, including
        // setCurrentItem from onCreate, reach onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * The page index and launch source are always put on the intent. extraData is added only when
     * non-empty, so onCreate reads null for it otherwise.
     */
    public static void start(Context context, int pageIndex, String launchSource, String extraData)
    {
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        if (!TextUtils.isEmpty(extraData))
        {
            intent.putExtra("EXTRA_DATAS", extraData);
        }

        // Starting an activity from an Application context, rather than an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (context instanceof Application)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor()
    {
        return Color.parseColor("#3B3B3B");
    }

    @Override
    protected boolean isStatusBarLight()
    {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);

        avatarImage = findViewById(R.id.imgv_avatar);
        usernameText = findViewById(R.id.txt_username);
        vipIconImage = findViewById(R.id.imgv_vip_icon);
        usefulDateText = findViewById(R.id.txt_useful_date);
        personalVipTab = findViewById(R.id.txt_personal_vip);
        personalUnderline = findViewById(R.id.view_personal_underline);
        enterpriseVipTab = findViewById(R.id.txt_enterprise_vip);
        enterpriseUnderline = findViewById(R.id.view_enterprise_underline);
        viewPager = findViewById(R.id.vp_vip_detail);
        discountContent = findViewById(R.id.llayout_vip_discount_content);
        discountDescText = findViewById(R.id.txt_vip_discount_desc);
        countdownText = findViewById(R.id.txt_vip_discount_countdown);

        buyerNumberLayout = findViewById(R.id.llayout_buyer_number);
        openVipLayout = findViewById(R.id.llayout_open_vip);
        totalPersonLayout = findViewById(R.id.llayout_total_person);
        personNumberText = findViewById(R.id.txt_person_number);
        vipPriceText = findViewById(R.id.txt_vip_price);
        buyerNumberText = findViewById(R.id.txt_buyer_number);
        commitOrderText = findViewById(R.id.txt_commit_order);

        // Every clickable view routes to onClick, which dispatches on the view id.
        avatarImage.setOnClickListener(this);
        usernameText.setOnClickListener(this);
        vipIconImage.setOnClickListener(this);
        totalPersonLayout.setOnClickListener(this);
        commitOrderText.setOnClickListener(this);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_contact_us).setOnClickListener(this);
        findViewById(R.id.imgv_more).setOnClickListener(this);
        findViewById(R.id.clayout_personal_vip).setOnClickListener(this);
        findViewById(R.id.clayout_enterprise_vip).setOnClickListener(this);
        findViewById(R.id.imgv_reduce_buyer_number).setOnClickListener(this);
        findViewById(R.id.imgv_add_buyer_number).setOnClickListener(this);
        findViewById(R.id.txt_confirm_buyer_number).setOnClickListener(this);

        // The adapter must be set before the page index is applied below, because setCurrentItem
        // depends on it.
        setupViewPager();

        // 初始化数据
        couponCode = "";
        int pageIndex = 0;
        Intent intent = getIntent();
        if (intent != null)
        {
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
            launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
            extraData = getIntent().getStringExtra("EXTRA_DATAS");
        }

        if (TextUtils.isEmpty(launchSource))
        {
            launchSource = "unknown";
        }
        // Selecting item 0 does not change the pager's current item, so no page-change callback
        // fires and onPageSelected is called directly. Any other index goes through
        // setCurrentItem, which reaches onPageSelected through the listener. The fragment fields
        // may still be null at this point, and the null checks in onPageSelected cover that.
        if (pageIndex == 0)
        {
            onPageSelected(pageIndex);
        }
        else
        {
            if (viewPager != null)
            {
                viewPager.setCurrentItem(pageIndex);
            }
        }

        // 初始化购买人数
        buyerNumber = 2;
        buyerNumberText.setText(String.valueOf(buyerNumber));

        // 添加下划线
        personNumberText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        UserCache.getInstance().updateUserInfo();

        // The countdown runs only when the discount state is 1. If no end time was saved, the
        // default is -1, so on the first tick timeLeft is (-1 - now) / 1000, which is negative.
        // That tick then hides the banner and reloads the combo lists.
        if (VipPromotionManager.getInstance().getDiscountState() == 1)
        {
            long endTime = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
            startCountdown(VipPromotionManager.getInstance().getDiscountValue(), endTime);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancelling here stops further ticks from posting view updates after the activity is
        // gone.
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Events go out only for users who are not VIP. If a discount should be shown, event 19 is
        // sent unless the launch source is one of the two listed sources. If no discount should be
        // shown, event 20 is sent.
        if (!UserCache.getInstance().isVip())
        {
            // 没有购买会员
            if (VipPromotionManager.getInstance().shouldShowDiscount())
            {
                if (!TextUtils.equals("vippage_main_page_check", launchSource) && !TextUtils.equals("vippage_unlock_pop", launchSource))
                {
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 19);
                }
            }
            else
            {
                EventBroadcaster.getInstance().sendEvent(new Intent(), 20);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 7001 returns a coupon code from the input screen. It is only stored here and
        // takes effect on the next price query or payment.
        if (7001 == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                couponCode = data.getStringExtra("EXTRA_CONTENT");
            }
        }
        else if (7002 == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                String value = data.getStringExtra("EXTRA_CONTENT");
                ApiManager.getInstance().processCdkey(value).subscribe(new ResponseSubscriber<BaseResponse>()
                {
                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        if (response.isSucceed())
                        {
                            UserCache.getInstance().updateUserInfo();
                        }
                        else
                        {
                            ToastHelper.showToastTextApp(response.getMsg());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * Also called directly from onCreate for page 0. The order is: tab visuals, then the commit
     * button label, then the user header, then the price for that page's combo.
     */
    @Override
    public void onPageSelected(int position)
    {
        currentTab = position;

        // 处理界面UI信息
        if (personalVipTab != null)
        {
            personalVipTab.setSelected(position == 0);
        }

        if (enterpriseVipTab != null)
        {
            enterpriseVipTab.setSelected(1 == position);
        }

        if (personalUnderline != null)
        {
            personalUnderline.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }

        if (enterpriseUnderline != null)
        {
            enterpriseUnderline.setVisibility(1 == position ? View.VISIBLE : View.GONE);
        }

        // updateRenewButton must run before showCombo. updatePriceView, reached through showCombo,
        // may overwrite the label with the invite text when the price is "0", and the reverse
        // order would lose that.
        updateRenewButton();
        refreshUserInfo();
        if (position == 0)
        {
            if (personalFragment != null)
            {
                // 更新个人会员组合
                showCombo(personalFragment.getSelectedCombo());
            }
        }

        if (1 == position)
        {
            if (enterpriseFragment != null)
            {
                // 更新企业会员组合
                showCombo(enterpriseFragment.getCombo());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * 更新组合sku的信息
     *
     * @param comboContent 组合sku
     */
    private void showCombo(VipComboContent comboContent)
    {
        // A null combo is ignored, so the previously stored combo and the price shown for it stay
        // in place.
        if (comboContent == null)
        {
            return;
        }

        this.comboContent = comboContent;

        // For this combo id the price row is hidden and the buyer-count picker is shown. Its price
        // appears only after the user confirms a count and fetchPrice succeeds.
        if (4024599196270703L == comboContent.id)
        {
            // 显示购买数量
            openVipLayout.setVisibility(View.GONE);
            buyerNumberLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            openVipLayout.setVisibility(View.VISIBLE);
            buyerNumberLayout.setVisibility(View.GONE);

            // 根据不同的条件显示不同的价格
            updatePriceView();
        }
    }

    /**
     * 开始倒计时
     *
     * @param endTime 倒计时结束的时间戳，单位ms
     */
    private void startCountdown(String discountRate, long endTime)
    {
        // Shows the discount banner, fills its text, and starts a one-second timer that counts
        // down to endTime.
        if (discountContent != null)
        {
            discountContent.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discountRate) && discountDescText != null)
        {
            // discountRate must parse as a float, because Float.parseFloat throws otherwise. The
            // rate is multiplied by 10 and truncated, for example "0.8" gives 8 and "0.85" gives
            // 8. When an agreement is required, the format string is shown without a number filled
            // in.
            if (!BaseApplication.getInstance().isAgreementRequired())
            {
                int discountPercent = (int)(Float.parseFloat(discountRate) * 10);
                discountDescText.setText(String.format(getString(R.string.vip_time_limit_discount_format), discountPercent));
            }
            else
            {
                discountDescText.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // An earlier timer is cancelled so that only one timer updates the banner.
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (handler == null)
        {
            handler = new Handler();
        }

        countdownTimer = new Timer();
        // Delay 0 and period 1000 give a first tick at once and then one tick each second. run
        // executes on the Timer thread and only computes the remaining seconds, truncated toward
        // zero. For example, endTime = now + 3,725,500 ms gives 3725.
        countdownTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                long timeLeft = (endTime - System.currentTimeMillis()) / 1000;
                if (handler != null)
                {
                    handler.post(() -> updateCountdown(timeLeft));
                }
            }

            /**
             * 更新倒计时
             *
             * @param seconds 时间剩余
             */
            private void updateCountdown(long seconds)
            {
                // When time runs out, the timer stops and the banner hides. Unless the activity is
                // finishing, both fragments reload their combo lists, which then re-report their
                // combos through the listener callbacks.
                if (seconds <= 0)
                {
                    if (countdownTimer != null)
                    {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if (discountContent != null)
                    {
                        discountContent.setVisibility(View.GONE);
                    }

                    if (!isFinishing())
                    {
                        if (null != personalFragment)
                        {
                            personalFragment.loadComboList();
                        }
                        if (null != enterpriseFragment)
                        {
                            enterpriseFragment.loadComboList();
                        }
                    }
                }
                else
                {
                    // For example, 3725 seconds gives hour 1, minutes 2 and seconds 5, shown as
                    // "01：02：05" with full-width colons. Hours are not capped, so 100 hours shows
                    // as "100".
                    long hour = seconds / 3600;
                    long minutes = (seconds % 3600) / 60;
                    seconds = seconds % 60;

                    if (countdownText != null)
                    {
                        countdownText.setText(String.format("%s：%s：%s", hour < 10 ? "0" + hour : "" + hour, minutes < 10 ? "0" + minutes : "" + minutes, seconds < 10 ? "0" + seconds : "" + seconds));
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Fired by the personal fragment. It is applied only while the personal tab is current, so the
     * enterprise page's price is not overwritten.
     */
    @Override
    public void onComboSelected(VipComboContent comboContent)
    {
        if (0 == currentTab)
        {
            showCombo(comboContent);
        }
    }

    /**
     * Fired by the enterprise fragment. It is applied only while the enterprise tab is current, so
     * the personal page's price is not overwritten.
     */
    @Override
    public void onComboChanged(VipComboContent comboContent)
    {
        if (1 == currentTab)
        {
            showCombo(comboContent);
        }
    }

    /**
     * 更新续费按钮
     */
    private void updateRenewButton()
    {
        // The label defaults to renew. On the personal tab, a lifetime member sees the lifetime
        // label and a user with no personal expiry time sees the open label. On the enterprise
        // tab, the open label appears when both the team and company expiry times are null. When
        // userInfo is null the renew label stays, and the background drawable always follows the
        // tab.
        if (commitOrderText == null)
        {
            return;
        }

        commitOrderText.setText(R.string.renew_immediately);
        UserInfo userInfo = UserCache.getInstance().getUserInfo();

        if (0 == currentTab)
        {
            commitOrderText.setBackgroundResource(R.drawable.bg_rounded_corner_29dp_2);
            if (UserCache.getInstance().isPersonalForeverVip())
            {
                commitOrderText.setText(R.string.life_member_has_opened);
            }
            else if (userInfo != null && userInfo.getVipExpireTime() == null)
            {
                commitOrderText.setText(R.string.open_immediately);
            }

        }
        else if (1 == currentTab)
        {
            commitOrderText.setBackgroundResource(R.drawable.bg_rounded_corner_29dp);
            if (userInfo != null && userInfo.getTeamVipExpireTime() == null && userInfo.getCompanyVipExpireTime() == null)
            {
                commitOrderText.setText(R.string.open_immediately);
            }
        }
    }

    /**
     * 更新用户信息
     */
    private void refreshUserInfo()
    {
        // Returns early when no user is signed in or no info is cached, which leaves the header
        // views as they were. Avatar and name are only replaced by non-empty values.
        if (!UserCache.getInstance().isUserLogin())
        {
            return;
        }

        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo == null)
        {
            return;
        }

        // 用户头像
        String userImgUrl = userInfo.getUserImg();
        if (!TextUtils.isEmpty(userImgUrl))
        {
            Glide.with(this).load(userImgUrl).apply(GlideOptions.avatarOptions()).into(avatarImage);
        }

        // 用户名
        String nickName = userInfo.getUserName();
        if (!TextUtils.isEmpty(nickName))
        {
            usernameText.setText(nickName);
        }

        // 用户vip有效期
        if (0 == currentTab)
        {
            // An active personal member sees the lifetime label, or a yyyy-MM-dd expiry date when
            // one exists. A non-member sees the not-opened text when there is no expiry time and
            // the expired text otherwise.
            if (UserCache.getInstance().isPersonalVip())
            {
                if (UserCache.getInstance().isPersonalForeverVip())
                {
                    usefulDateText.setText(R.string.life_member);
                }
                else if (userInfo.getVipExpireTime() != null)
                {
                    String expireTime = DateTimeUtil.formatDate(new Date(userInfo.getVipExpireTime()), "yyyy-MM-dd");
                    usefulDateText.setText(String.format(getString(R.string.individual_vip_expired_format), expireTime));
                }
            }
            else
            {
                usefulDateText.setText(getString(userInfo.getVipExpireTime() == null ? R.string.not_open_individual_vip : R.string.individual_vip_has_expired));
            }

            // The member icon depends on the running package name. The two listed packages use one
            // active-member drawable and every other package uses another, while the unavailable
            // drawable is shared.
            if (TextUtils.equals(getPackageName(), "com.dalnevel.poster") || TextUtils.equals(getPackageName(), "com.pinma.poster"))
            {
                vipIconImage.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip : R.drawable.ic_mypage_vip_unavailable);
            }
            else
            {
                vipIconImage.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip_per : R.drawable.ic_mypage_vip_unavailable);
            }
        }
        else if (1 == currentTab)
        {
            // For an active enterprise member, the date shown is chosen in this order: company
            // expiry first, then team, then professional. Only the first non-null one is shown.
            if (UserCache.getInstance().isEnterpriseVip())
            {
                if (userInfo.getCompanyVipExpireTime() != null)
                {
                    String expireTime = DateTimeUtil.formatDate(new Date(userInfo.getCompanyVipExpireTime()), "yyyy-MM-dd");
                    usefulDateText.setText(String.format(getString(R.string.company_vip_expired_format), expireTime));
                }
                else if (userInfo.getTeamVipExpireTime() != null)
                {
                    String expireTime = DateTimeUtil.formatDate(new Date(userInfo.getTeamVipExpireTime()), "yyyy-MM-dd");
                    usefulDateText.setText(String.format(getString(R.string.team_vip_expired_format), expireTime));
                }
                else if (userInfo.getProfessionalVipExpireTime() != null)
                {
                    String expireTime = DateTimeUtil.formatDate(new Date(userInfo.getProfessionalVipExpireTime()), "yyyy-MM-dd");
                    usefulDateText.setText(String.format(getString(R.string.professional_vip_expired_format), expireTime));
                }
            }
            else
            {
                // A non-member whose three enterprise expiry times are all null sees the literal
                // not-opened text, and one with any of them set sees the expired text.
                usefulDateText.setText(userInfo.getTeamVipExpireTime() == null && userInfo.getCompanyVipExpireTime() == null && userInfo.getProfessionalVipExpireTime() == null ? "尚未开通企业会员" : "企业会员已过期");
            }

            vipIconImage.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip : R.drawable.ic_mypage_vip_unavailable);
        }
    }

    /**
     * 更新价格
     */
    private void updatePriceView()
    {
        // The multi-buyer combo shows the fetched prices at 15sp with the buyer count. A non-empty
        // discountPrice is shown in red. Otherwise originalPrice is shown in black, and if that is
        // empty too, the earlier price text stays.
        if (comboContent == null)
        {
            return;
        }

        if (4024599196270703L == comboContent.id)
        {
            totalPersonLayout.setVisibility(View.VISIBLE);

            vipPriceText.setTextSize(15f);
            personNumberText.setText(String.valueOf(buyerNumber));

            if (TextUtils.isEmpty(discountPrice))
            {
                // 如果没有折扣信息
                vipPriceText.setTextColor(Color.parseColor("#000000"));
                if (!TextUtils.isEmpty(originalPrice))
                {
                    vipPriceText.setText("¥" + originalPrice);
                }
            }
            else
            {
                // 有折扣信息
                vipPriceText.setTextColor(Color.parseColor("#F1413D"));
                vipPriceText.setText("¥" + discountPrice);
            }
        }
        else
        {
            totalPersonLayout.setVisibility(View.GONE);
            vipPriceText.setTextSize(18f);

            // 设置价格信息
            if (TextUtils.isEmpty(comboContent.discountPrice) || TextUtils.isEmpty(comboContent.discount) || VipPromotionManager.getInstance().getDiscountState() == 0)
            {
                // 没有折扣信息
                vipPriceText.setTextColor(Color.parseColor("#000000"));
                vipPriceText.setText("¥" + comboContent.price);
            }
            else
            {
                // 有折扣信息
                vipPriceText.setTextColor(Color.parseColor("#F1413D"));
                vipPriceText.setText("¥" + comboContent.discountPrice);
            }
        }

        // The comparison is on the string, so only an exact "0" price switches the commit label to
        // the invite text, for example "0.00" does not.
        if (TextUtils.equals("0", comboContent.price))
        {
            commitOrderText.setText(R.string.invite_immediately);
        }
    }

    @Override
    public void onRouteResult(int result, Intent intent)
    {
        // Result 6666 refreshes the user header and result 14 closes the screen, and every other
        // result is ignored.
        if (6666 == result)
        {
            refreshUserInfo();
        }
        else if (14 == result)
        {
            finish();
        }
    }

    /**
     * 显示购买人数
     */
    public void showTotalPerson()
    {
        // Reopens the buyer picker from the total-person row so the count can be changed. The
        // shown price stays until fetchPrice runs again.
        openVipLayout.setVisibility(View.GONE);
        buyerNumberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 头像点击，未登录时跳转登录
     */
    public void requireLogin()
    {
        if (!UserCache.getInstance().isUserLogin())
        {
            LoginActivity.launch(this);
        }
    }

    /**
     * 显示coupon对话框
     */
    public void showCouponDialog()
    {
        // Option 0 opens a coupon input limited to 6 characters under request 7001, and it needs
        // no login. Option 1 opens an activation-code input limited to 16 characters under request
        // 7002, and it first sends a signed-out user to login. onActivityResult handles both
        // results.
        OptionPopup.Builder builder = new OptionPopup.Builder(this);
        builder.addOption(getString(R.string.input_coupon_code));
        builder.addOption(getString(R.string.input_activate_code));
        builder.setShowCancel(true);
        builder.setListener(new OptionPopup.OptionListener()
        {
            @Override
            public void onItemClick(OptionPopup popup, String item, int position, Object data)
            {
                popup.dismiss();
                if (0 == position)
                {
                    String title = getString(R.string.coupon_code);
                    String hint = String.format(getString(R.string.input_hint_format), title, 6, getString(R.string.character));
                    InfoEditActivity.start(VipActivity.this, 7001, 3, title, "", hint, 6);
                }
                else
                {
                    if (!UserCache.getInstance().isUserLogin())
                    {
                        LoginNavigator.startLogin(VipActivity.this);
                        return;
                    }

                    String title = getString(R.string.activate_code);
                    String hint = String.format(getString(R.string.input_hint_format), title, 16, getString(R.string.character));
                    InfoEditActivity.start(VipActivity.this, 7002, 3, title, "", hint, 16);
                }
            }

            @Override
            public void onCancel()
            {

            }
        });

        builder.build().show(rootView);
    }

    /**
     * 选择个人版
     */
    public void selectPersonalTab()
    {
        // Selecting the current tab does nothing. Otherwise setCurrentItem triggers
        // onPageSelected, which refreshes the labels and the price.
        if (currentTab == 0)
        {
            return;
        }

        if (viewPager != null)
        {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 选择企业版
     */
    public void selectEnterpriseTab()
    {
        if (1 == currentTab)
        {
            return;
        }

        if (viewPager != null)
        {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 增加购买者的人数
     */
    public void increaseBuyerNumber()
    {
        // Clamps at 10, for example tapping add at 10 gives 11 and then 10. Only the picker text
        // changes, and the price stays until fetchPrice runs.
        buyerNumber++;
        if (buyerNumber > 10)
        {
            buyerNumber = 10;
        }
        buyerNumberText.setText(String.valueOf(buyerNumber));
    }

    /**
     * 减少购买者的人数
     */
    public void decreaseBuyerNumber()
    {
        // Clamps at 2, for example tapping reduce at 2 gives 1 and then 2.
        buyerNumber--;
        if (buyerNumber < 2)
        {
            buyerNumber = 2;
        }
        buyerNumberText.setText(String.valueOf(buyerNumber));
    }

    /**
     * 点击关闭按钮，统计报表
     */
    public void closePage()
    {
        // Reports a payment event with result "0" for this launch source before closing.
        EventTracker.reportPaymentEvent(launchSource, "0");

        finish();
    }

    /**
     * 提交订单
     */
    public void submitOrder()
    {
        // Requires a combo, and on the personal tab it blocks lifetime members. The price starts
        // as the list price and switches to the discount price under the same rule updatePriceView
        // uses.
        if (comboContent == null)
        {
            ToastHelper.showToastResId(R.string.select_pay_prompt);
            return;
        }

        if (0 == currentTab && UserCache.getInstance().isPersonalForeverVip())
        {
            ToastHelper.showToastResId(R.string.personal_forever_vip_prompt);
            return;
        }

        // 没有折扣价时取原价; the discount price is charged under the same rule as updatePriceView shows it
        String price = comboContent.price;
        if (!TextUtils.isEmpty(comboContent.discountPrice) && !TextUtils.isEmpty(comboContent.discount)
                && VipPromotionManager.getInstance().getDiscountState() != 0)
        {
            price = comboContent.discountPrice;
        }

        int quantity = 1;
        // The multi-buyer combo sends buyerNumber as the quantity and the price from the last
        // fetchPrice, preferring discountPrice. Every other combo sends a quantity of 1.
        if (4024599196270703L == comboContent.id)
        {
            quantity = buyerNumber;
            if (!TextUtils.isEmpty(discountPrice))
            {
                price = discountPrice;
            }
            else
            {
                price = originalPrice;
            }
        }

        // A signed-out user's payment parameters are serialized and saved with a pending code
        // before login opens. couponCode is kept on this path, because only a started payment
        // clears it.
        if (!UserCache.getInstance().isUserLogin())
        {
            LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_VIP_PAYMENT);
            String extra = PaymentMethodActivity.buildPayParamsJson(comboContent.name, price, comboContent.id, 1, quantity, VipPromotionManager.getInstance().getDiscountState(), couponCode, launchSource, extraData);
            LoginPendingManager.getInstance().setPendingPath(extra);

            LoginActivity.launch(this);
            return;
        }

        // 购买组合
        PaymentMethodActivity.start(this, comboContent.name, price, comboContent.id, 1, quantity, VipPromotionManager.getInstance().getDiscountState(), couponCode, launchSource, extraData);

        // 优惠码只使用一次
        couponCode = "";
    }

    /**
     * 查询企业会员价格
     */
    public void fetchPrice()
    {
        // Requires login. The server prices the current combo for buyerNumber, the coupon and the
        // discount state. On success the picker is swapped for the price row, both prices are
        // stored and updatePriceView redraws, and a request error shows a toast. The confirm
        // button that triggers this sits in the buyer picker, which showCombo reveals only after a
        // combo is stored.
        if (!UserCache.getInstance().isUserLogin())
        {
            LoginActivity.launch(this);
            return;
        }

        ApiManager.getInstance().getOrderPrice(comboContent.id, 1, buyerNumber, couponCode, VipPromotionManager.getInstance().getDiscountState()).subscribe(new ResponseSubscriber<BaseResponse<VipComboContent>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                ToastHelper.showToastResId(R.string.get_price_failed);
            }

            @Override
            public void onResponse(BaseResponse<VipComboContent> response)
            {
                if (response != null && response.isSucceed())
                {
                    openVipLayout.setVisibility(View.VISIBLE);
                    buyerNumberLayout.setVisibility(View.GONE);

                    originalPrice = response.getResult().price;
                    discountPrice = response.getResult().discountPrice;
                    updatePriceView();
                }
                else
                {
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }
        });
    }

    /**
     * 显示联系客服对话框
     */
    public void showContactDialog()
    {
        // The last four characters of the help prompt are coloured and made clickable, and tapping
        // them copies a fixed text to the clipboard and shows a toast. The prompt string must be
        // at least four characters long for these span ranges to be valid.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(getString(R.string.pay_help_prompt));
        ClickableSpan clickSpan = new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View view)
            {
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", "contact_example");
                clipboardManager.setPrimaryClip(clipData);
                ToastHelper.showToastResId(R.string.copy_succeed);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint)
            {
                textPaint.setUnderlineText(false);
                textPaint.linkColor = Color.parseColor("#FF0B7FFC");
            }
        };
        spanStr.setSpan(clickSpan, spanStr.length() - 4, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0B7FFC")), spanStr.length() - 4, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SingleButtonDialog dialog = new SingleButtonDialog(this);
        dialog.setButtonText(getString(R.string.confirm));
        dialog.setContentText(spanStr);
        dialog.show();
    }

    @Override
    public void onClick(View v)
    {
        // Maps each registered view id to its handler, and a click from any other id does nothing.
        int viewId = v.getId();

        if (R.id.imgv_avatar == viewId || R.id.txt_username == viewId || R.id.imgv_vip_icon == viewId)
        {
            requireLogin();
        }
        else if (R.id.imgv_back == viewId)
        {
            closePage();
        }
        else if (R.id.imgv_contact_us == viewId)
        {
            showContactDialog();
        }
        else if (R.id.imgv_more == viewId)
        {
            showCouponDialog();
        }
        else if (R.id.clayout_personal_vip == viewId)
        {
            selectPersonalTab();
        }
        else if (R.id.clayout_enterprise_vip == viewId)
        {
            selectEnterpriseTab();
        }
        else if (R.id.imgv_reduce_buyer_number == viewId)
        {
            decreaseBuyerNumber();
        }
        else if (R.id.imgv_add_buyer_number == viewId)
        {
            increaseBuyerNumber();
        }
        else if (R.id.txt_confirm_buyer_number == viewId)
        {
            fetchPrice();
        }
        else if (R.id.llayout_total_person == viewId)
        {
            showTotalPerson();
        }
        else if (R.id.txt_commit_order == viewId)
        {
            submitOrder();
        }
    }

    /**
     * Used both as the adapter's page count and as the offscreen limit. Positions 0 and 1 are the
     * personal and enterprise pages.
     */
    private static final int FRAGMENT_COUNT = 2;
}
