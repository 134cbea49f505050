package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.elrebex.base.activity.AIPhoto2CartoonActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Photo2CartoonTest extends ToolScreens {

    @Test
    public void afterLoginTheServerDrawsFourCartoonsAndOneFreeUseIsSpent() throws Exception {
        AIPhoto2CartoonActivity page = Robolectric.buildActivity(AIPhoto2CartoonActivity.class, openToolWithPicture(20, writePicture("photo.jpg", 300, 400))).setup().get();
        // a logged-out user is asked to log in first
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        login("13800000005");
        assertTrue(((TextView) page.findViewById(R.id.txt_quota)).getText().toString().contains("3"));
        idleUntil(() -> page.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.llayout_continue_and_save).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imgv_vip).getVisibility());
        assertEquals(2, UserCache.getInstance().getUserInfo().getPhoto2cartoonQuota());
    }
}
