/*
 * Signs in a test phone number and opens the account manager from the intent that the settings
 * page started. It taps the WeChat row and checks three things: the progress dialog appears, it is
 * gone once the error toast arrives, and the row still offers binding.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AccountManagerActivity;
import com.elrebex.base.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding WeChat in the account manager when WeChat is not installed: the sign-in's error shows and the account stays unbound. */
public class BindThirdAccountTest extends AppTest {

    @Test
    public void bindingWechatWithoutTheAppShowsTheErrorAndLeavesItUnbound() {
        login("13800000051");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.itemAccountManage).performClick();
        AccountManagerActivity page = Robolectric.buildActivity(AccountManagerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View wechat = page.findViewById(R.id.item_wechat);
        TextView state = wechat.findViewById(R.id.txt_account_item_desc);
        // The phone row turning GONE is the signal that the page has applied its account state;
        // only after that is the WeChat row's label checked.
        idleUntil(() -> page.findViewById(R.id.item_phone).getVisibility() == View.GONE);
        assertEquals("绑定", state.getText().toString());

        // Clearing earlier toasts makes the wait below end only on a toast raised by this tap.
        ShadowToast.reset();
        wechat.performClick();
        Dialog binding = ShadowDialog.getLatestDialog();
        assertTrue(binding.isShowing());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The full text is compared, so any change to the error's code or wording fails here.
        assertEquals("错误码：2008 错误信息：没有安装应用", ShadowToast.getTextOfLatestToast());
        assertEquals("绑定", state.getText().toString());
        assertFalse(binding.isShowing());
    }
}
