/*
 * Drives the matting page opened with a 300x400 picture. Once the server's cut-out is shown,
 * confirming asks a logged-out user to log in. After login, the retried save sends the non-VIP
 * account to the VIP page, and the matting page stays open.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PhotoMattingActivity;
import com.elrebex.base.activity.VipActivity;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MattingTest extends ToolScreens {

    @Test
    public void theServersCutOutIsShownAndSavingAsksALoggedOutUserToLogInThenANonVipUserToPay() throws Exception {
        PhotoMattingActivity matting = Robolectric.buildActivity(PhotoMattingActivity.class, openToolWithPicture(2, writePicture("photo.png", 300, 400))).setup().get();
        // The origin-image button showing is the sign that the server's result has been applied.
        idleUntil(() -> matting.findViewById(R.id.txt_origin_image).getVisibility() == View.VISIBLE);

        // the matted preview is up: the button now offers the original
        assertEquals(View.VISIBLE, matting.findViewById(R.id.txt_origin_image).getVisibility());
        assertEquals(View.VISIBLE, matting.findViewById(R.id.clayout_bottombar).getVisibility());

        matting.findViewById(R.id.imgv_confirm).performClick();
        // With no session, confirm starts LoginActivity instead of saving.
        assertEquals(LoginActivity.class.getName(), shadowOf(matting).getNextStartedActivity().getComponent().getClassName());

        login("13800000002");
        // the login result comes back to the page, which tries to save again
        assertEquals(VipActivity.class.getName(), nextStarted(matting).getComponent().getClassName());
        // The page is not closed by the unpaid save attempt, so the user returns to the same
        // matting result.
        assertFalse(matting.isFinishing());
    }
}
