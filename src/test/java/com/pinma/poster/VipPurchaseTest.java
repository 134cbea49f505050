package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.util.ArrayList;
import java.util.Arrays;

public class VipPurchaseTest extends AppTest {

    /** A user who was never VIP is offered to open VIP at the list price; paying page and order ask the same; the unpaid order leaves them without VIP. */
    @Test
    public void anUnpaidAlipayOrderAtThePriceShownLeavesTheUserWithoutVip() {
        login("13800000015");
        LoginNavigator.openVipPage(app, "vippage_mine");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView price = vip.findViewById(R.id.txt_vip_price);
        TextView commit = vip.findViewById(R.id.txt_commit_order);
        String open = vip.getString(R.string.open_immediately);
        idleUntil(() -> price.getText().toString().contains("30") && open.contentEquals(commit.getText()));
        assertEquals("¥30", price.getText().toString());
        assertEquals(open, commit.getText().toString());

        commit.performClick();
        Intent payIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), payIntent.getComponent().getClassName());
        PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payIntent).setup().get();
        assertEquals("30元", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        pay.findViewById(R.id.tv_ali_pay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        idleUntil(() -> !server.unpaidOrders().isEmpty());
        idle(500);
        assertEquals(Arrays.asList(30.0), new ArrayList<>(server.unpaidOrders().values()));

        assertFalse(pay.isFinishing());
        assertFalse(UserCache.getInstance().isVip());
        assertNull(UserCache.getInstance().getUserInfo().getVipExpireTime());
    }
}
