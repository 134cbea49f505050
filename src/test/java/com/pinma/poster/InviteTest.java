/*
 * Checks the invite code flow across two accounts. The first account's page shows an inactive code
 * until it is tapped, which produces a four-character code; a second tap copies that code to the
 * clipboard. A second account then binds the code, and reopening its page shows the bound state.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.InviteCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTest {

    @Test
    public void aFriendBindsTheCodeTheInviterActivated() {
        login("13800000016");
        InviteCodeActivity inviter = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        TextView codeText = inviter.findViewById(R.id.tvInviteCode);
        // The text is awaited by prefix and then asserted exactly, so a slow load and wrong text
        // fail differently.
        idleUntil(() -> codeText.getText().toString().startsWith("未激活"));
        assertEquals("未激活邀请码", codeText.getText().toString());
        inviter.findViewById(R.id.conInviteCode).performClick();
        // A length of four is taken as the sign that the new code replaced the inactive label.
        idleUntil(() -> codeText.length() == 4);
        String code = codeText.getText().toString();
        assertEquals(4, code.length());
        // tapping the new code again copies it (rather than creating another one)
        inviter.findViewById(R.id.conInviteCode).performClick();
        idle(1000);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("the second tap copies the shown code", code,
                clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null);

        login("13800000017");
        InviteCodeActivity friend = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        // The pause lets the friend's page finish loading before the code field is filled.
        idle(1500);
        ((EditText) friend.findViewById(R.id.etFriendInviteCode)).setText(code);
        friend.findViewById(R.id.tvBind).performClick();
        // Success is detected through the latest toast matching the app's success string resource.
        idleUntil(() -> friend.getString(R.string.receive_success).equals(ShadowToast.getTextOfLatestToast()));

        InviteCodeActivity again = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        TextView bind = again.findViewById(R.id.tvBind);
        idleUntil(() -> bind.getText().toString().equals("已绑定"));
        assertEquals("已绑定", bind.getText().toString());
        // Once a code is bound, the field for entering a friend's code is disabled.
        assertFalse(again.findViewById(R.id.etFriendInviteCode).isEnabled());
    }
}
