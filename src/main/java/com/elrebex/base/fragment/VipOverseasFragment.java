/*
 * Shows the overseas VIP purchase page, with the same banner and price list as the domestic page,
 * but its combos come from the static VipComboContent.LIST_OF_VIP_OVERSEAS and not from the
 * server. initView relabels those entries with localized text and drops the yearly one unless
 * showYearly is set. It then calls refreshPriceList, which selects the last combo. Each selection
 * runs updateButtons, which switches the trial wording and notifies the listener. Continue passes
 * the chosen product id to BaseApplication.onPageEnter, and restore shows a progress dialog until
 * BaseApplication.preloadData calls back.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter2;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;

import java.util.ArrayList;
import java.util.List;

public class VipOverseasFragment extends BaseFragment implements View.OnClickListener, VipPersonalPriceListAdapter2.PersonalPriceClickListener2
{

    private AutoScrollRecycleView bannerView;
    private ImageView dismissButton;
    private RecyclerView priceList;
    private VipPersonalPriceListAdapter2 priceAdapter;
    List<VipComboContent> comboList;
    /**
     * Selected combo, set by refreshPriceList and by row taps. The continue button shows a prompt
     * while it is null.
     */
    private VipComboContent selectedCombo;
    private ConstraintLayout continueButton;
    private TextView continueText;
    private TextView productDescText;
    private TextView termsButton;
    private TextView privacyButton;
    private TextView restoreButton;

    /**
     * Receives selection changes and the dismiss tap; each use is null-checked.
     */
    private VipPersonalDetailListener detailListener;

    public interface VipPersonalDetailListener
    {
        void onComboSelected(VipComboContent selectedCombo);

        void onDismiss2();
    }

    /**
     * Yearly and monthly subscriptions show the description, filled with the combo's price through
     * a format string, plus the free-trial button text. Any other product hides the description
     * and shows the plain continue text. googleProductId is dereferenced directly, so every listed
     * combo needs one.
     */
    private void updateButtons()
    {
        if(selectedCombo.googleProductId.equals(VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID))
        {
            productDescText.setVisibility(View.VISIBLE);
            productDescText.setText(String.format(getString(R.string.vip_overseas_yearly_free_end_format), selectedCombo.price));
            continueText.setText(getText(R.string.three_day_trial_free));

        }
        else if(selectedCombo.googleProductId.equals(VipComboContent.OVERSEAS_MONTHLY_SUB_PRODUCT_ID))
        {
            productDescText.setVisibility(View.VISIBLE);
            productDescText.setText(String.format(getString(R.string.vip_overseas_monthly_free_end_format), selectedCombo.price));
            continueText.setText(getText(R.string.three_day_trial_free));
        }
        else
        {
            productDescText.setVisibility(View.GONE);
            continueText.setText(R.string.vip_continue);
        }

        if(detailListener != null)
        {
            detailListener.onComboSelected(selectedCombo);
        }
    }

    /**
     * Called by the price adapter with the tapped row's combo; it replaces the selection and
     * refreshes the texts and listener.
     */
    @Override
    public void onPriceClick(VipComboContent content)
    {
        selectedCombo = content;
        updateButtons();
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

        productDescText = rootView.findViewById(R.id.txt_product_desc);

        dismissButton = rootView.findViewById(R.id.ivDismiss);
        dismissButton.setOnClickListener(this);
        continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        continueText = rootView.findViewById(R.id.txt_continue);

        termsButton = rootView.findViewById(R.id.txt_terms_of_use);
        termsButton.setOnClickListener(this);
        privacyButton = rootView.findViewById(R.id.txt_privary_policy);
        privacyButton.setOnClickListener(this);
        restoreButton = rootView.findViewById(R.id.txt_restore);
        restoreButton.setOnClickListener(this);

        // Auto-scroll starts off and flinging is disabled, so the banner moves only by touch until
        // resumeBannerScroll is called.
        bannerView = rootView.findViewById(R.id.autoScrollRecycleView);
        bannerView.init();
        bannerView.setAutoScrollable(false);
        bannerView.setMaxFlingVelocity(0);
        bannerView.setTouchScrollable(true);
        bannerView.setMillsecondsPreInch(20f);

        //banner列表
        List<Bitmap> bitmapList = new ArrayList<>();
        // Eight images and eight captions are added in matching order before both lists go to the
        // banner.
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
        priceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        // Puts an 8dp gap above every price row.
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

        // Entries of the static list are relabeled in place, so their name, priceDesc and descr2
        // fields change on the shared objects. Entries with any other product id are added
        // unchanged.
        comboList = new ArrayList<>();
        for (VipComboContent content : VipComboContent.LIST_OF_VIP_OVERSEAS)
        {
            if(TextUtils.equals(content.googleProductId, VipComboContent.OVERSEAS_WEEKLY_SUB_PRODUCT_ID))
            {
                content.name = getString(R.string.vip_overseas_weekly_name);
                content.priceDesc = getString(R.string.vip_overseas_weekly_price_desc);
            }
            else if(TextUtils.equals(content.googleProductId, VipComboContent.OVERSEAS_MONTHLY_SUB_PRODUCT_ID))
            {
                content.name = getString(R.string.vip_overseas_monthly_name);
                content.priceDesc = getString(R.string.vip_overseas_monthly_price_desc);
                content.descr2 = getString(R.string.vip_overseas_monthly_discount_desc);
            }
            else if(TextUtils.equals(content.googleProductId, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID))
            {
                // With showYearly false the yearly entry is skipped, so it is left out of both the
                // list and the default selection.
                if(!showYearly)
                {
                    continue;
                }

                content.name = getString(R.string.vip_overseas_yearly_name);
                content.priceDesc = getString(R.string.vip_overseas_yearly_price_desc);
                content.descr2 = getString(R.string.vip_overseas_yearly_discount_desc);
            }

            comboList.add(content);
        }

        // showYearly is read here and in the loop above, so setShowYearly must be called before
        // initView. Showing the yearly plan also uses the lower header margins of 57dp and 42dp
        // instead of 37dp and 22dp.
        if(showYearly)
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

        // Runs after comboList is built so that a default selection can be made.
        refreshPriceList();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_vip_overseas;
    }


    private boolean showYearly;
    public void setShowYearly(boolean showYearly)
    {
        this.showYearly = showYearly;
    }

    /**
     * Hides the close button and shows it again 3000 ms later through a Handler on the calling
     * thread's looper. dismissButton is set in initView, so this must run after it.
     */
    public void showDismissDelayed()
    {
        dismissButton.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismissButton.setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    /**
     * Turns on the auto-scroll that initView leaves off; it does nothing before initView.
     */
    public void resumeBannerScroll(){
        if(bannerView != null){
            bannerView.setAutoScrollable(true);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.ivDismiss == id)
        {
            if(detailListener != null)
            {
                detailListener.onDismiss2();
            }
        }
        else if(R.id.btn_continue == id)
        {
            if(selectedCombo == null)
            {
                ToastHelper.showToastResId(R.string.select_pay_prompt);
                return;
            }

            // Hands the hosting activity and the selected product id to
            // BaseApplication.onPageEnter; unlike the domestic page, no price is passed.
            BaseApplication.getInstance().onPageEnter(getActivity(), selectedCombo.googleProductId);
        }
        else if(R.id.txt_terms_of_use == id)
        {
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
        }
        else if(R.id.txt_privary_policy == id)
        {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
        }
        else if(id == R.id.txt_restore)
        {
            // Shows a progress dialog with the text "Restoring", and the callback given to
            // BaseApplication.preloadData closes it.
            ProgressDialogUtils.show(getContext(), "Restoring", 1);

            BaseApplication.getInstance().preloadData(() -> {
                ProgressDialogUtils.dismiss();
            });
        }
    }

    /**
     * Does nothing before initView has built comboList, and can be called again to re-apply the
     * list as it stands. The last entry becomes the default in both the adapter and selectedCombo;
     * with three entries, index 2 is highlighted and selected.
     */
    public void refreshPriceList()
    {
        if(comboList == null)
        {
            return;
        }

        // If the adapter is unset, selectedCombo and the texts are still updated below.
        if(priceAdapter != null)
        {
            priceAdapter.setData(comboList);
            priceAdapter.setSelectedPosition(comboList.size() -1);
        }
        selectedCombo = comboList.get(comboList.size() - 1);
        updateButtons();
    }

    public void setOnVipPersonalDetailListener(VipPersonalDetailListener listener){
        this.detailListener = listener;
    }
}
