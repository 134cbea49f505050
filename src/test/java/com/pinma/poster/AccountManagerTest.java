/*
 * Logs in by phone, opens account management from Settings and waits for the account details to
 * load. It checks that the phone number is shown and the phone-binding item is hidden. It then
 * types the confirmation text into the delete dialog and expects the page to finish with the user
 * logged out.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AccountManagerActivity;
import com.elrebex.base.activity.SettingsActivity;
import com.elrebex.base.user.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountManagerTest extends AppTest {

    @Test
    public void showsThePhoneAccountAndDeletesItAfterTheTypedConfirmation() {
        login("13800000011");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.itemAccountManage).performClick();
        AccountManagerActivity page = Robolectric.buildActivity(AccountManagerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The phone item is hidden once the account has loaded, so the wait ends when the page
        // knows it is a phone account.
        idleUntil(() -> page.findViewById(R.id.item_phone).getVisibility() == View.GONE);
        assertEquals("13800000011", ((TextView) page.findViewById(R.id.tv_current_account)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.item_phone).getVisibility());

        page.findViewById(R.id.tv_unregister_user).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edt_input_content)).setText(page.getString(R.string.confirm_delete_account_text));
        confirm.findViewById(R.id.txt_input_confirm).performClick();
        // Deletion goes through the server, and the page finishes only after the answer, so the
        // logout check waits for it.
        idleUntil(page::isFinishing);
        assertFalse(UserCache.getInstance().isUserLogin());
        assertTrue(page.isFinishing());
    }
}
