package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.RegisterOrBindActivity;
import com.elrebex.base.user.UserCache;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A reply with a non-zero ret is a failure: through RequestHelper it arrives as an HttpException whose
 * code the screens compare with ErrorCode, and a ResponseSubscriber screen does not take it for success.
 */
public class ResponseErrorTest extends AppTest {

    @Test
    public void failedRepliesReachTheScreensErrorBranches() {
        // password login of an unregistered phone: ret 1001 = ErrorCode.PHONE_NO_REGISTER opens registration
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(1100);
        login.findViewById(R.id.tv_checkout_login_type).performClick();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000051");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterOrBindActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("register", register.getStringExtra("EXTRA_VALIDATE_CODE_TYPE"));
        assertEquals("13800000051", register.getStringExtra("EXTRA_PHONE_NUMBER"));

        // password reset with a wrong code (ret 1004) through a ResponseSubscriber
        login("13800000052");
        idleUntil(UserCache.getInstance()::isUserLogin);
        Intent intent = new Intent(app, RegisterOrBindActivity.class).putExtra("EXTRA_VALIDATE_CODE_TYPE", "reset");
        RegisterOrBindActivity reset = Robolectric.buildActivity(RegisterOrBindActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone_number)).setText("13800000052");
        ShadowToast.reset();
        reset.findViewById(R.id.tv_get_validate_code).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String wrong = server.lastCodeFor("13800000052").equals("000000") ? "111111" : "000000";
        ((EditText) reset.findViewById(R.id.et_verification_code)).setText(wrong);
        ((EditText) reset.findViewById(R.id.et_password)).setText("newpass1");
        ShadowToast.reset();
        reset.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // the server's message, or the screen's own when the code was refused before it was sent
        assertTrue(Arrays.asList("验证码错误或已过期", reset.getString(R.string.verification_code_error))
                .contains(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
    }
}
