/*
 * Shows enterprise VIP price combos in a horizontal list, tracks which one is selected, and
 * reports the selection and any live discount to a listener. initViews binds the views, sets up
 * the list and starts loadCombos. Its response fills the adapter, selects the first combo, picks
 * the right-detail image for a few combo ids, and notifies the listener. A click in the adapter
 * reaches onPriceClick, which repeats the image choice and notification for the clicked combo. A
 * listener set after the response arrives misses the initial onComboChanged.
 */
package com.dalnevel.poster.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.adapter.VipEnterprisePriceListAdapter;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.net.PosterApi;
import com.dalnevel.poster.net.ResponseSubscriber;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.model.VipComboContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.pinma.poster.R;

import java.util.List;

public class VipEnterpriseDetailFragment extends BaseFragment implements VipEnterprisePriceListAdapter.PriceClickListener {
    @BindView(R.id.txt_vip_agreement)
    TextView mAgreementTxtView;

    @BindView(R.id.recyv_vip_price)
    RecyclerView mPriceListRecyView;

    @BindView(R.id.imgv_vip_right_detail)
    ImageView mVipRightDetailImgView;

    /**
     * Created in initViews and null before that, which is why onResponse checks it.
     */
    private VipEnterprisePriceListAdapter priceAdapter;
    /**
     * Null until a successful non-empty response arrives or a price is clicked.
     */
    private VipComboContent selectedCombo;

    private VipEnterpriseDetailListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_enterprise_detail;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initViews();
        ButterKnife.bind(this, mRootView);
        // setFlags replaces the paint's whole flag set with only the underline flag.
        mAgreementTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mPriceListRecyView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        priceAdapter = new VipEnterprisePriceListAdapter();
        priceAdapter.setOnPriceClickListener(this);
        mPriceListRecyView.setAdapter(priceAdapter);
        mPriceListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 8dp on the left, right and bottom and nothing on top, so
                // neighbouring items end up 16dp apart.
                outRect.set(DensityUtils.dp(8.0F),DensityUtils.dp(0.0F),DensityUtils.dp(8.0F),DensityUtils.dp(8.0F));
            }
        });

        loadCombos();
    }

    /**
     * Returns whichever combo loadCombos or onPriceClick set last, or null before either has run.
     */
    public VipComboContent getSelectedCombo() {
        return selectedCombo;
    }

    public void loadCombos() {
        // The request passes 1, while the personal screen passes 0. The subscription is not
        // stored, so it cannot be cancelled from here.
        PosterApi.getInstance().getVipCombos(1).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                // A null response is ignored without any message.
                if (response == null) {
                    return;
                }
                if (response.isSucceed()) {
                    List<VipComboContent> vipContents = response.getResultList().getList();
                    // A null or empty list returns before the selection changes, so selectedCombo
                    // and the listener keep their earlier state.
                    if (vipContents == null || vipContents.isEmpty()) {
                        return;
                    }

                    if (priceAdapter != null) {
                        priceAdapter.setData(vipContents);
                    }

                    selectedCombo = vipContents.get(0);
                    if (selectedCombo!=null&&mVipRightDetailImgView!=null){
                        // Only these three ids change the image. Any other id leaves whatever
                        // image was shown before.
                        if (4024599196270657L==selectedCombo.id){
                            mVipRightDetailImgView.setImageResource(R.drawable.vip_team_right_detail);
                        }else if (4024599196270658L==selectedCombo.id){
                            mVipRightDetailImgView.setImageResource(R.drawable.vip_company_right_detail);
                        }else if (4024599196270660L==selectedCombo.id){
                            mVipRightDetailImgView.setImageResource(R.drawable.vip_profession_right_detail);
                        }
                    }

                    if (listener != null) {
                        listener.onComboChanged(selectedCombo);
                    }

                    // 通知更新价格
                    for (VipComboContent combo : vipContents) {
                        // Scans in list order and reports only the first combo that has a
                        // non-empty discount and an end time later than now. For example, a combo
                        // whose discountEndTime has already passed is skipped.
                        if (!TextUtils.isEmpty(combo.discount) && combo.discountEndTime > System.currentTimeMillis()) {
                            // 发现可用的优惠
                            if (listener != null) {
                                listener.onDiscountUpdated(combo.discount, combo.discountPrice, combo.discountEndTime);
                            }
                            // The break limits it to at most one onDiscountUpdated per response.
                            // If no combo qualifies, the listener gets no discount call at all.
                            break;
                        }
                    }
                } else {
                    // On failure, a toast appears only when the server message is non-empty.
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastUtils.show(response.getMsg());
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
        });
    }

    @OnClick(R.id.txt_vip_agreement)
    public void onAgreementClick() {
        // Opens the agreement page in WebViewActivity with a fixed title and the URL from
        // UrlConfig.
        WebViewActivity.start(getContext(),"会员服务协议", UrlConfig.getMembershipAgreementUrl());
    }

    @Override
    public void onPriceClick(VipComboContent combo) {
        // The clicked combo replaces the selection. If it is null, the image update is skipped,
        // but the listener still receives the null.
        selectedCombo = combo;
        if (selectedCombo!=null&&mVipRightDetailImgView!=null){
            if (4024599196270657L==selectedCombo.id){
                mVipRightDetailImgView.setImageResource(R.drawable.vip_team_right_detail);
            }else if (4024599196270658L==selectedCombo.id){
                mVipRightDetailImgView.setImageResource(R.drawable.vip_company_right_detail);
            }else if (4024599196270660L==selectedCombo.id){
                mVipRightDetailImgView.setImageResource(R.drawable.vip_profession_right_detail);
            }
        }
        if (listener != null) {
            listener.onComboChanged(combo);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops all callbacks.
     */
    public void setOnVipEnterpriseDetailListener(VipEnterpriseDetailListener listener) {
        this.listener = listener;
    }

    /**
     * onComboChanged fires for the initial selection and for each price click. onDiscountUpdated
     * fires at most once per load.
     */
    public interface VipEnterpriseDetailListener {

        void onComboChanged(VipComboContent combo);

        void onDiscountUpdated(String discount, String discountPrice, long discountEndTime);
    }
}
