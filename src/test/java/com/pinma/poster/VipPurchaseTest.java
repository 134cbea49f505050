package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.fragment.VipPersonalDetailFragment;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VipPurchaseTest extends AppTest {

    @Test
    public void anUnpaidAlipayOrderLeavesTheUserWithoutVip() {
        LoginNavigator.openVipPage(app, "vippage_mine");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView userName = vip.findViewById(R.id.txt_username);
        assertEquals(vip.getString(R.string.unlogin), userName.getText().toString());
        TextView price = vip.findViewById(R.id.txt_vip_price);
        idleUntil(() -> price.getText().toString().contains("30"));
        assertTrue(price.getText().toString().contains("30"));

        // the combos side by side under the tabs, each card filled
        RecyclerView combos = find(vip.getSupportFragmentManager(), VipPersonalDetailFragment.class).getView().findViewById(R.id.recyv_vip_price);
        idleUntil(() -> combos.getChildCount() == 2 && combos.getChildAt(1).getLeft() > 0);
        View first = combos.getChildAt(0);
        View second = combos.getChildAt(1);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
        assertTrue(second.getRight() <= combos.getWidth());
        TextView title = first.findViewById(R.id.clayout_price_content).findViewById(R.id.txt_title);
        assertEquals("月度会员", title.getText().toString());
        // the bar of an ordinary combo: price and order button, no buyer count, no discount countdown
        assertEquals(View.VISIBLE, vip.findViewById(R.id.llayout_open_vip).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.llayout_total_person).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.llayout_buyer_number).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.llayout_vip_discount_content).getVisibility());

        // logging in meanwhile puts the user in the page's header
        login("13800000015");
        idleUntil(() -> UserCache.getInstance().getUserName().contentEquals(userName.getText()));
        assertEquals(UserCache.getInstance().getUserName(), userName.getText().toString());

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
