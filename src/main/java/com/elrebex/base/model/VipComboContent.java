package com.elrebex.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A VIP or quota package for sale (common/listVipPrice). Prices and discount are decimal strings;
 * ext is a json object with extra display data. The overseas build sells fixed Google Play
 * products instead; those are listed here.
 */
public class VipComboContent {
    public static final String OVERSEAS_WEEKLY_SUB_PRODUCT_ID = "vip_weekly_subscription";
    public static final String OVERSEAS_MONTHLY_SUB_PRODUCT_ID = "vip_monthly_subscription";
    public static final String OVERSEAS_YEARLY_SUB_PRODUCT_ID = "vip_yearly_subscription";
    public static final String OVERSEAS_AI_AVATAR_50_PRODUCT_ID = "ai_avatar_50";
    public static final String OVERSEAS_AI_AVATAR_100_PRODUCT_ID = "ai_avatar_100";

    public static final List<VipComboContent> LIST_OF_VIP_OVERSEAS = new ArrayList<>(Arrays.asList(
            new VipComboContent(OVERSEAS_WEEKLY_SUB_PRODUCT_ID, null),
            new VipComboContent(OVERSEAS_MONTHLY_SUB_PRODUCT_ID, null),
            new VipComboContent(OVERSEAS_YEARLY_SUB_PRODUCT_ID, null)));

    public static final List<VipComboContent> LIST_OF_AI_AVATAR_OVERSEAS = new ArrayList<>(Arrays.asList(
            new VipComboContent(OVERSEAS_AI_AVATAR_50_PRODUCT_ID, "$2.99"),
            new VipComboContent(OVERSEAS_AI_AVATAR_100_PRODUCT_ID, "$3.99")));

    public long id;
    public String name;
    public String price;
    public String discountPrice;
    public String discount;
    /** When the discount ends, epoch milliseconds. */
    public long discountEndTime;
    public String priceDesc;
    public String descr1;
    public String descr2;
    public String ext;
    public String googleProductId;

    public VipComboContent() {
    }

    private VipComboContent(String googleProductId, String price) {
        this.googleProductId = googleProductId;
        this.price = price;
    }
}
