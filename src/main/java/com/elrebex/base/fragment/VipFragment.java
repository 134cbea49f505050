/*
 * Shows the domestic VIP purchase page, with a swipe-only feature banner, a price list loaded from
 * the server and buttons for closing, the agreement, the privacy policy and payment. initView
 * builds the views, applies margins based on compactLayout and then calls loadVipCombos. Its
 * callback keeps only two fixed combo ids, formats their price text, fills the adapter and selects
 * index 1. Every selection goes through updatePriceDesc, which sets the description and notifies
 * the listener. Continue opens payment directly, or stores the payment parameters with
 * LoginPendingManager and opens login.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter2;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import java.util.ArrayList;
import java.util.List;

public class VipFragment extends BaseFragment implements View.OnClickListener, VipPersonalPriceListAdapter2.PersonalPriceClickListener2
{
    private AutoScrollRecycleView bannerView;
    private RecyclerView priceList;
    private VipPersonalPriceListAdapter2 priceAdapter;
    List<VipComboContent> comboList;
    /**
     * Combo currently chosen. It stays null until loadVipCombos picks a default or the user taps a
     * row, and the continue button refuses to proceed while it is null.
     */
    private VipComboContent selectedCombo;
    private ConstraintLayout continueButton;
    private ImageView dismissButton;
    private TextView productDescText;

    /**
     * Receives selection changes and the dismiss tap. Both call sites check it for null, so the
     * fragment works without one.
     */
    private VipPersonalDetailListener detailListener;

    public interface VipPersonalDetailListener
    {
        void onComboSelected(VipComboContent selectedCombo);

        void onDismiss();
    }

    /**
     * Sets the description line only for the two fixed combo ids that loadVipCombos keeps; for any
     * other id the previous text is left as it was. It reads selectedCombo without a null check,
     * so callers assign that field first, as onPriceClick and the load callback do.
     */
    private void updatePriceDesc()
    {
        if(selectedCombo.id == 4024593746313280L)
        {
            productDescText.setText("一次付费，终身享受");

        }else if(selectedCombo.id == 4024599196270656L)
        {
            productDescText.setText("一个月内无限制使用");
        }

        // The listener is told about every selection, including the default picked after loading,
        // not only about user taps.
        if(detailListener != null)
        {
            detailListener.onComboSelected(selectedCombo);
        }
    }

    /**
     * Called by the price adapter with the tapped row's combo; it replaces the selection and
     * refreshes the description and listener.
     */
    @Override
    public void onPriceClick(VipComboContent content)
    {
        selectedCombo = content;
        updatePriceDesc();
    }

    @Override
    public void initData()
    {
        super.initData();
    }


    @Override
    public void initView()
    {
        super.initView();

        dismissButton = rootView.findViewById(R.id.ivDismiss);
        dismissButton.setOnClickListener(this);
        continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        TextView continueText = rootView.findViewById(R.id.txt_continue);
        productDescText = rootView.findViewById(R.id.txt_product_desc2);

        rootView.findViewById(R.id.txt_vip_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);

        // Auto-scroll starts off and a zero maximum fling velocity disables flinging, so the
        // banner moves only by touch until resumeBannerScroll turns auto-scroll on.
        bannerView = rootView.findViewById(R.id.autoScrollRecycleView);
        bannerView.init();
        bannerView.setAutoScrollable(false);
        bannerView.setMaxFlingVelocity(0);
        bannerView.setTouchScrollable(true);
        bannerView.setMillsecondsPreInch(20f);

        //banner列表
        List<Bitmap> bitmapList = new ArrayList<>();
        // Eight images here and eight captions below are added in matching order before both lists
        // are handed to the banner.
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner1));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner2));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner3));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner4));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner5));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner6));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner7));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner8));

        //文案
        List<String> subList = new ArrayList<>();
        subList.add(getString(R.string.many_templates));
        subList.add(getString(R.string.many_fonts));
        subList.add(getString(R.string.many_stickers));
        subList.add(getString(R.string.many_labels));
        subList.add(getString(R.string.no_watermark));
        subList.add(getString(R.string.remove_background));
        subList.add(getString(R.string.magic_eraser));
        subList.add(getString(R.string.large_cloud_space));

        bannerView.setBitmaps(bitmapList);
        bannerView.setSubs(subList);
        bannerView.setRotation(0f);

        priceList = rootView.findViewById(R.id.rv_price_list);
        priceList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        // Puts an 8dp gap above every price row, with no side or bottom offset.
        priceList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtil.dp2px(0), DensityUtil.dp2px(8), DensityUtil.dp2px(0), DensityUtil.dp2px(0));
            }
        });

        priceAdapter = new VipPersonalPriceListAdapter2();
        priceAdapter.setOnPriceClickListener(this);
        priceList.setAdapter(priceAdapter);

        // compactLayout is read only here, so setCompactLayout must be called before initView. The
        // compact branch moves the app name and close button 20dp further down: 57dp instead of
        // 37dp and 42dp instead of 22dp from the top.
        if(compactLayout)
        {
            //更新logo名的margin
            ConstraintLayout.LayoutParams logoLayoutParams = (ConstraintLayout.LayoutParams)rootView.findViewById(R.id.txt_appname).getLayoutParams();
            logoLayoutParams.setMargins(DensityUtil.dp2px(19),DensityUtil.dp2px(57),DensityUtil.dp2px(0),DensityUtil.dp2px(0));
            rootView.findViewById(R.id.txt_appname).setLayoutParams(logoLayoutParams);
            //更新关闭按钮的位置
            ConstraintLayout.LayoutParams dismissLayoutParams = (ConstraintLayout.LayoutParams)dismissButton.getLayoutParams();
            dismissLayoutParams.setMargins(DensityUtil.dp2px(0),DensityUtil.dp2px(42),DensityUtil.dp2px(22),DensityUtil.dp2px(0));
            dismissButton.setLayoutParams(dismissLayoutParams);
        }else
        {
            //更新logo名的margin
            ConstraintLayout.LayoutParams logoLayoutParams = (ConstraintLayout.LayoutParams)rootView.findViewById(R.id.txt_appname).getLayoutParams();
            logoLayoutParams.setMargins(DensityUtil.dp2px(19),DensityUtil.dp2px(37),DensityUtil.dp2px(0),DensityUtil.dp2px(0));
            rootView.findViewById(R.id.txt_appname).setLayoutParams(logoLayoutParams);
            //更新关闭按钮的位置
            ConstraintLayout.LayoutParams dismissLayoutParams = (ConstraintLayout.LayoutParams)dismissButton.getLayoutParams();
            dismissLayoutParams.setMargins(DensityUtil.dp2px(0),DensityUtil.dp2px(22),DensityUtil.dp2px(22),DensityUtil.dp2px(0));
            dismissButton.setLayoutParams(dismissLayoutParams);
        }

        // Loading starts last, after priceAdapter exists, so the response callback can fill the
        // list.
        loadVipCombos();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_vip;
    }

    /**
     * Requests combos with both arguments set to 0. A null response, a failed one (its message, if
     * any, is shown as a toast) or an empty list each return without touching the current list or
     * selection.
     */
    public void loadVipCombos()
    {
        ApiManager.getInstance().listVipCombos(0, 0).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>()
        {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response)
            {
                if(response == null)
                {
                    return;
                }

                if(!response.isSucceed())
                {
                    if(!TextUtils.isEmpty(response.getMsg()))
                    {
                        ToastHelper.showToastTextApp(response.getMsg());
                    }

                    return;
                }

                List<VipComboContent> contentList = response.getResultList().getList();
                if(contentList == null || contentList.isEmpty())
                {
                    return;
                }

                // comboList is replaced only once the response has entries. It can still end up
                // empty if none match the two kept ids, and then nothing is shown or selected.
                comboList = new ArrayList<>();

                for (VipComboContent content : contentList)
                {
                    //仅保留终身与包月套餐
                    if(4024593746313280L != content.id && 4024599196270656L != content.id)
                    {
                        continue;
                    }

                    // The shown price is the discount price when present and the regular price
                    // otherwise; onClick uses the same fallback for the amount it passes to
                    // payment.
                    String actualPrice = content.discountPrice;
                    if(TextUtils.isEmpty(content.discountPrice))
                    {
                        actualPrice = content.price;
                    }
                    content.priceDesc = "¥" + actualPrice;

                    // The first id gets a fixed per-day suffix. For the second id the per-day
                    // figure is its price divided by 30, to one decimal: "30" gives 1.0 and the
                    // text "¥30（1.0元/天）".
                    if(4024593746313280L == content.id)
                    {
                        content.priceDesc += "（0.1元/天）";
                    }
                    else if(4024599196270656L == content.id)
                    {
                        // If the price is not a number, Float.parseFloat throws and the entry
                        // keeps only the ¥ amount but is still added to the list.
                        try
                        {
                            float price = Float.parseFloat(actualPrice);
                            float day = price/30;
                            content.priceDesc += String.format("（%.1f元/天）", day);
                        } catch(Exception ignored)
                        {

                        }
                    }

                    comboList.add(content);
                }

                // Index 1 becomes the default in both the adapter highlight and selectedCombo,
                // keeping the two in step. If the adapter is unset, selectedCombo is still
                // updated.
                if(!comboList.isEmpty())
                {
                    if(priceAdapter != null)
                    {
                        priceAdapter.setData(comboList);
                        priceAdapter.setSelectedPosition(1);
                    }
                    selectedCombo = comboList.get(1);
                    updatePriceDesc();
                }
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
     * Chooses between the two header margin sets in initView.
     */
    private boolean compactLayout;
    public void setCompactLayout(boolean compact)
    {
        compactLayout = compact;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.ivDismiss == id)
        {
            if(detailListener != null)
            {
                detailListener.onDismiss();
            }
        }
        else if(R.id.btn_continue == id)
        {

            if(selectedCombo == null)
            {
                ToastHelper.showToastResId(R.string.select_pay_prompt);
                return;
            }

            // The promotion state from VipPromotionManager is overridden to 1 when the page's
            // source is "vippage_guide".
            int discountState = VipPromotionManager.getInstance().getDiscountState();
            if(TextUtils.equals("vippage_guide", sourcePage))
            {
                discountState = 1;
            }

            String price = selectedCombo.discountPrice;
            if(TextUtils.isEmpty(price))
            {
                price = selectedCombo.price;
            }

            // A logged-in user goes straight to payment. Otherwise the same arguments are
            // serialized with buildPayParamsJson and stored in LoginPendingManager, together with
            // the VIP payment pending code, before the login screen opens.
            if(UserCache.getInstance().isUserLogin())
            {
                PaymentMethodActivity.start(getContext(), selectedCombo.name, price, selectedCombo.id, 1, 1, discountState, "", sourcePage, "");
            }
            else
            {
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_VIP_PAYMENT);
                String payParamsJson = PaymentMethodActivity.buildPayParamsJson(selectedCombo.name, price, selectedCombo.id, 1, 1, discountState, "", sourcePage, "");
                LoginPendingManager.getInstance().setPendingPath(payParamsJson);
                LoginActivity.launch(getContext());
            }

        }
        else if(R.id.txt_vip_agreement == id)
        {
            WebViewActivity.start(getContext(), getString(R.string.vip_agreement), UrlConfig.getVipAgreementUrl());
        }
        else if(R.id.txt_privary_policy == id)
        {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
        }
    }

    /**
     * Source tag compared and passed on in onClick. It is read at click time, so it can be set any
     * time before then, and it stays null if never set.
     */
    private String sourcePage;
    public void setSourcePage(String page)
    {
        sourcePage = page;
    }

    /**
     * Turns on the auto-scroll that initView leaves off; the null check makes a call before
     * initView do nothing.
     */
    public void resumeBannerScroll(){
        if(bannerView != null){
            bannerView.setAutoScrollable(true);
        }
    }

    public void setOnVipPersonalDetailListener(VipPersonalDetailListener listener){
        this.detailListener = listener;
    }
}
