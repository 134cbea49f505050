/*
 * Walks registration from the login screen: it requests a code for a phone and waits for the sent
 * toast, then confirms with a code chosen to differ from the one the test server issued. That
 * refusal must show a toast, keep the page open and leave nobody logged in. Confirming again with
 * the issued code must finish the page with RESULT_OK and a logged-in user.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.RegisterOrBindActivity;
import com.elrebex.base.user.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    @Test
    public void aWrongCodeShowsTheServersRefusalAndTheRightOneRegisters() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(1100);
        login.findViewById(R.id.tv_register).performClick();
        // Login starts registration for a result, so the page is built from that pending intent.
        RegisterOrBindActivity page = Robolectric.buildActivity(RegisterOrBindActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) page.findViewById(R.id.et_phone_number)).setText("13800000061");
        // The reset lets the wait below see only the toast from the code request.
        ShadowToast.reset();
        page.findViewById(R.id.tv_get_validate_code).performClick();
        String sent = page.getString(R.string.verification_code_sended);
        idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The code the test server issued for this phone. The wrong code is whichever of two fixed
        // values differs from it.
        String code = server.lastCodeFor("13800000061");
        ((EditText) page.findViewById(R.id.et_verification_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) page.findViewById(R.id.et_password)).setText("secret1");
        page.findViewById(R.id.llayout_protocol_content).performClick();

        // Reset again so the wait catches the refusal's toast and not the leftover sent toast.
        ShadowToast.reset();
        page.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // the server's refusal (ret 1004) is shown, and the page stays open
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(UserCache.getInstance().isUserLogin());

        ((EditText) page.findViewById(R.id.et_verification_code)).setText(code);
        page.findViewById(R.id.tv_confirm).performClick();
        // Only the success path finishes the page, so this wait ends once registration goes
        // through.
        idleUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(UserCache.getInstance().isUserLogin());
    }
}
