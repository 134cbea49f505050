package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VipPurchaseTest extends AppTest {

    @Test
    public void anUnpaidAlipayOrderLeavesTheUserWithoutVip() {
        login("13800000015");
        LoginNavigator.openVipPage(app, "vippage_mine");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView price = vip.findViewById(R.id.txt_vip_price);
        idleUntil(() -> price.getText().toString().contains("30"));
        assertTrue(price.getText().toString().contains("30"));

        vip.findViewById(R.id.txt_commit_order).performClick();
        Intent payIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), payIntent.getComponent().getClassName());
        PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.tv_ali_pay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        idleUntil(() -> !server.unpaidOrders().isEmpty());
        idle(500);
        assertEquals(1, server.unpaidOrders().size());

        assertFalse(pay.isFinishing());
        assertFalse(UserCache.getInstance().isVip());
        assertEquals(0L, (long) UserCache.getInstance().getUserInfo().getVipExpireTime());
    }
}
