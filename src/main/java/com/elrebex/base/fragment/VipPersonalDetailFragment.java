/*
 * Loads personal VIP price combos into a horizontal list, tracks the selected one, and reports the
 * selection and the first live discount to a PersonalDetailListener. initView binds the views,
 * sets up the list and calls loadComboList. loadComboList cancels any earlier request before
 * subscribing a new one, so at most one combo request from this fragment is active. onDestroyView
 * cancels that request as well.
 */
package com.elrebex.base.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.pinma.poster.R;

import java.util.List;

/**
 * Personal variant: it loads listVipCombos(0, ...) and has no detail image. Its combo callback is
 * onComboSelected, so an object implementing both detail listeners gets separate methods per
 * screen.
 */
public class VipPersonalDetailFragment extends BaseFragment implements VipPersonalPriceListAdapter.PersonalPriceClickListener {
    @BindView(R.id.txt_vip_agreement)
    TextView mAgreementTxtView;

    @BindView(R.id.recyv_vip_price)
    RecyclerView mPriceListRecyView;

    private VipPersonalPriceListAdapter priceAdapter;
    private VipComboContent selectedCombo;

    private PersonalDetailListener listener;

    /**
     * The in-flight subscription. It is null when no request has been made or after onDestroyView.
     */
    private ResponseSubscriber<BaseListResponse<VipComboContent>> comboSubscriber = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_personal_detail;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this, rootView);
        mAgreementTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mPriceListRecyView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        priceAdapter = new VipPersonalPriceListAdapter();
        priceAdapter.setOnPriceClickListener(this);
        mPriceListRecyView.setAdapter(priceAdapter);
        mPriceListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives each item 8dp on the left, right and bottom and none on top, so adjacent
                // items sit 16dp apart.
                outRect.set(DensityUtil.dp2px(8.0F),DensityUtil.dp2px(0.0F),DensityUtil.dp2px(8.0F),DensityUtil.dp2px(8.0F));
            }
        });

        loadComboList();
    }

    /**
     * Returns the combo set last by a response or a price click, or null before either.
     */
    public VipComboContent getSelectedCombo() {
        return selectedCombo;
    }

    public void loadComboList() {
        // Cancelling the older request keeps its late response from overwriting the adapter and
        // selection set by the newer one.
        if (comboSubscriber != null) {
            comboSubscriber.unsubscribe();
        }
        comboSubscriber = new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (response == null) {
                    return;
                }
                if (response.isSucceed()) {
                    List<VipComboContent> vipContents = response.getResultList().getList();
                    // A null or empty list leaves the previous selection and adapter data
                    // untouched.
                    if (vipContents == null || vipContents.isEmpty()) {
                        return;
                    }

                    if (priceAdapter != null) {
                        priceAdapter.setData(vipContents);
                    }

                    selectedCombo = vipContents.get(0);

                    // A listener set after this response misses the initial onComboSelected.
                    if (listener != null) {
                        listener.onComboSelected(selectedCombo);
                    }

                    // 通知更新价格
                    for (VipComboContent combo : vipContents) {
                        // Only the first combo in list order with a non-empty discount and an end
                        // time still in the future is reported, then the loop stops.
                        if (!TextUtils.isEmpty(combo.discount) && combo.discountEndTime > System.currentTimeMillis()) {
                            // 发现可用的优惠
                            if (listener != null) {
                                // onDiscountUpdated2 has an empty default body, so a listener that
                                // does not override it ignores discounts.
                                listener.onDiscountUpdated2(combo.discount, combo.discountPrice, combo.discountEndTime);
                            }
                            break;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        // Failure messages are shown only when non-empty.
                        ToastHelper.showToastTextApp(response.getMsg());
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };
        // The field is assigned before subscribing, so a later loadComboList or onDestroyView
        // always reaches the live subscriber. The discount state is read at request time.
        ApiManager.getInstance().listVipCombos(0, VipPromotionManager.getInstance().getDiscountState()).subscribe(comboSubscriber);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before the view is torn down stops responses from reaching the fragment
        // afterwards. Nulling the field prevents a second unsubscribe.
        if (comboSubscriber != null) {
            comboSubscriber.unsubscribe();
            comboSubscriber = null;
        }
        super.onDestroyView();
    }

    @OnClick(R.id.txt_vip_agreement)
    public void onAgreementClick() {
        WebViewActivity.start(getContext(),"会员服务协议", UrlConfig.getVipAgreementUrl());
    }

    public void setOnVipPersonalDetailListener(PersonalDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPriceClick(VipComboContent combo) {
        // Unlike the initial load, this passes the clicked combo on even if it is null.
        selectedCombo = combo;
        if (listener != null) {
            listener.onComboSelected(combo);
        }
    }

    public interface PersonalDetailListener {

        void onComboSelected(VipComboContent combo);

        default void onDiscountUpdated2(String discount, String discountPrice, long discountEndTime) {}
    }
}
