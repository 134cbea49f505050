/*
 * Follows a never-VIP user through the VIP page. Signed out, it shows the unlogin name, a ¥30
 * price and two combo cards in one row; signing in puts the user's name in the header; a second
 * visit offers the open-immediately button, whose payment screen asks 30元, and choosing Alipay
 * leaves one unpaid order of 30 at the server while the user stays without VIP.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.util.ArrayList;
import java.util.Arrays;

public class VipPurchaseTest extends AppTest {

    /** A user who was never VIP is offered to open VIP at the list price; paying page and order ask the same; the unpaid order leaves them without VIP. */
    @Test
    public void anUnpaidAlipayOrderAtThePriceShownLeavesTheUserWithoutVip() {
        LoginNavigator.openVipPage(app, "vippage_mine");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView userName = vip.findViewById(R.id.txt_username);
        assertEquals(vip.getString(R.string.unlogin), userName.getText().toString());
        TextView price = vip.findViewById(R.id.txt_vip_price);
        // The price arrives after setup, so the test waits for it to contain 30 before checking
        // the exact ¥30 form.
        idleUntil(() -> price.getText().toString().contains("30"));
        assertEquals("¥30", price.getText().toString());

        // the combos side by side under the tabs, each card filled
        RecyclerView combos = find(vip.getSupportFragmentManager(), VipPersonalDetailFragment.class).getView().findViewById(R.id.recyv_vip_price);
        // Both cards must be laid out, and a second card whose left edge is above zero has been
        // placed beside the first rather than at the origin.
        idleUntil(() -> combos.getChildCount() == 2 && combos.getChildAt(1).getLeft() > 0);
        View first = combos.getChildAt(0);
        View second = combos.getChildAt(1);
        // Same top, the second starting at or after the first's right edge and ending within the
        // list: the cards sit in one row with no overlap or overflow.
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
        // The login happens while the first page is still open, and its header takes the new name
        // without the page being rebuilt.
        idleUntil(() -> UserCache.getInstance().getUserName().contentEquals(userName.getText()));
        assertEquals(UserCache.getInstance().getUserName(), userName.getText().toString());

        // on the next visit, a user who was never VIP is offered to open it
        LoginNavigator.openVipPage(app, "vippage_mine");
        VipActivity again = Robolectric.buildActivity(VipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView commit = again.findViewById(R.id.txt_commit_order);
        String open = again.getString(R.string.open_immediately);
        TextView priceAgain = again.findViewById(R.id.txt_vip_price);
        // Waits for both the button label and the price, since either may be set after setup.
        idleUntil(() -> open.contentEquals(commit.getText()) && priceAgain.getText().toString().contains("30"));
        assertEquals(open, commit.getText().toString());

        commit.performClick();
        Intent payIntent = nextStarted(again);
        assertEquals(PaymentMethodActivity.class.getName(), payIntent.getComponent().getClassName());
        PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payIntent).setup().get();
        assertEquals("30元", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        pay.findViewById(R.id.tv_ali_pay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        idleUntil(() -> !server.unpaidOrders().isEmpty());
        // After the order appears, half a second more of main-looper time lets any follow-up from
        // the pay request run before the orders and the user state are read.
        idle(500);
        // Exactly one unpaid order, of 30.0, matching the ¥30 and 30元 shown earlier.
        assertEquals(Arrays.asList(30.0), new ArrayList<>(server.unpaidOrders().values()));

        // The payment screen stays open, and neither the VIP flag nor an expiry is set for the
        // unpaid order.
        assertFalse(pay.isFinishing());
        assertFalse(UserCache.getInstance().isVip());
        assertNull(UserCache.getInstance().getUserInfo().getVipExpireTime());
    }
}
