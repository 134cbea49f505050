/*
 * Enterprise VIP purchase panel. initView sets up the agreement link and a horizontal price list
 * whose adapter reports taps to onPriceClick, then requests the combo list. When the list arrives,
 * the adapter receives it and the first combo becomes the selection; a later tap replaces it. Both
 * paths set the rights image for the selected combo and notify the listener registered through
 * setOnVipEnterpriseDetailListener. getCombo returns the current choice. Only one request
 * subscription is kept, and it is dropped when the view is destroyed.
 */
package com.elrebex.base.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipEnterprisePriceListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import java.util.List;

public class VipEnterpriseDetailFragment extends BaseFragment implements VipEnterprisePriceListAdapter.EnterprisePriceClickListener {
    // 协议
    private TextView agreementText = null;
    // 价格列表
    private RecyclerView priceList = null;
    // 权益说明图片
    private ImageView rightDetailImage = null;

    private VipEnterprisePriceListAdapter priceAdapter = null;

    private VipComboContent combo = null;

    /**
     * May be null; selection changes are then only stored in combo.
     */
    private OnComboChangeListener comboChangeListener = null;

    /**
     * Holds the running request so that a new loadComboList call or onDestroyView can unsubscribe
     * it before its result reaches the views.
     */
    private ResponseSubscriber<BaseListResponse<VipComboContent>> comboSubscriber = null;

    private void onAgreementClick(View view) {
        WebViewActivity.start(getContext(), getString(R.string.vip_agreement), UrlConfig.getVipAgreementUrl());
    }


    @Override
    public void onPriceClick(VipComboContent combo) {
        // The selection is stored even when null.
        this.combo = combo;

        // 根据不同的权益设置不同的权益图片
        if (combo != null && rightDetailImage != null) {
            // The image changes only for these three ids; any other id keeps the previous image.
            // The same mapping is repeated in onResponse, so both places must change together.
            if (combo.id == 4024599196270703L) {
                rightDetailImage.setImageResource(R.drawable.vip_team_right_detail);
            } else if (combo.id == 4024599196270658L) {
                rightDetailImage.setImageResource(R.drawable.vip_company_right_detail);
            } else if (combo.id == 4024599196270660L) {
                rightDetailImage.setImageResource(R.drawable.vip_profession_right_detail);
            }
        }

        if (comboChangeListener != null) {
            comboChangeListener.onComboChanged(combo);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_enterprise_detail;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();

        // 获取控件
        agreementText = rootView.findViewById(R.id.txt_vip_agreement);
        priceList = rootView.findViewById(R.id.recyv_vip_price);
        rightDetailImage = rootView.findViewById(R.id.imgv_vip_right_detail);

        // 设置下划线
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 设置协议点击事件
        agreementText.setOnClickListener(view -> onAgreementClick(view));
        // 初始化价格列表
        priceList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        priceAdapter = new VipEnterprisePriceListAdapter();
        priceAdapter.setOnPriceClickListener(this);
        priceList.setAdapter(priceAdapter);
        // 设置间隔
        priceList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // 设置默认的间隔
                outRect.set(DensityUtil.dp2px(15.0f), DensityUtil.dp2px(0.0f), DensityUtil.dp2px(15.0f), DensityUtil.dp2px(8.0f));

                // 当内容只有两项时，需要设置一下间隔
                // 获取item的数量
                int itemCount = parent.getAdapter().getItemCount();
                if (2 == itemCount) {
                    // With exactly two items the outer margins are widened to centre the pair:
                    // screen width minus 2x8dp, 2x130dp items and 30dp of inner gap, halved. With
                    // 3 px per dp on a 1080 px screen: (1080 - 48 - 780 - 90) / 2 = 81 px, used
                    // for the first item's left and the last item's right.
                    int mOffset = (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(8.0f) * 2 - DensityUtil.dp2px(130.0f) * 2 - DensityUtil.dp2px(30.0f)) / 2;
                    // 获取当前item的位置
                    int itemPosition = parent.getChildAdapterPosition(view);
                    if (0 == itemPosition) {
                        outRect.left = mOffset;
                    } else if (parent.getAdapter().getItemCount() - 1 == itemPosition) {
                        outRect.right = mOffset;
                    }
                }
            }
        });


        // 加载套餐列表

        loadComboList();
    }

    public VipComboContent getCombo() {
        return combo;
    }

    /**
     * Any earlier request is cancelled first so that only the latest response updates the list and
     * the selection.
     */
    public void loadComboList() {
        // 请求企业套餐列表
        if (comboSubscriber != null) {
            comboSubscriber.unsubscribe();
        }
        comboSubscriber = new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> baseListResponse) {
                // A null response, a failure without a message or an empty list leaves the
                // adapter, selection and image unchanged. A failure with a message shows it as a
                // toast.
                if (baseListResponse == null) {
                    return;
                }

                if (baseListResponse.isSucceed()) {
                    List<VipComboContent> comboList = baseListResponse.getResultList().getList();
                    if (comboList == null || comboList.isEmpty()) {
                        // 没有套餐列表，返回
                        return;
                    } else {
                        if (priceAdapter != null) {

                            priceAdapter.setData(comboList);
                        }

                        // 默认为第一个套餐
                        combo = comboList.get(0);
                        if (combo != null && rightDetailImage != null) {
                            if (combo.id == 4024599196270703L) {
                                rightDetailImage.setImageResource(R.drawable.vip_team_right_detail);
                            } else if (combo.id == 4024599196270658L) {
                                rightDetailImage.setImageResource(R.drawable.vip_company_right_detail);
                            } else if (combo.id == 4024599196270660L) {
                                rightDetailImage.setImageResource(R.drawable.vip_profession_right_detail);
                            }
                        }

                        if (comboChangeListener != null) {
                            comboChangeListener.onComboChanged(combo);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(baseListResponse.getMsg())) {
                        ToastHelper.showToastTextApp(baseListResponse.getMsg());
                    }
                }
            }
        };
        // The discount state is read each time this method runs. The response is delivered to
        // comboSubscriber.
        ApiManager.getInstance().listVipCombos(3, VipPromotionManager.getInstance().getDiscountState()).subscribe(comboSubscriber);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before super.onDestroyView keeps a late response from touching the views
        // of the destroyed layout.
        if (comboSubscriber != null) {
            comboSubscriber.unsubscribe();
            comboSubscriber = null;
        }
        super.onDestroyView();
    }

    public void setOnVipEnterpriseDetailListener(OnComboChangeListener listener) {
        this.comboChangeListener = listener;
    }

    public interface OnComboChangeListener {
        void onComboChanged(VipComboContent combo);
    }
}
