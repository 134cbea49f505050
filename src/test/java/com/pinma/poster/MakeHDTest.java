/*
 * Opens the HD tool from the sample picker by tapping the first sample. It waits for the server
 * result to show the continue-and-save bar, then checks that saving leads to login and, for a
 * non-VIP user, to the VIP page.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PhotoAndSamplePickerActivity;
import com.elrebex.base.activity.PhotoMakeHDActivity;
import com.elrebex.base.activity.VipActivity;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MakeHDTest extends ToolScreens {

    @Test
    public void aTappedSampleIsSharpenedByTheServerAndSavingAsksForLoginThenVip() {
        // The extra tells the shared picker which tool it serves.
        Intent pick = new Intent(app, PhotoAndSamplePickerActivity.class).putExtra("EXTRA_DATAS", "TOOL_TYPE_HD");
        PhotoAndSamplePickerActivity picker = Robolectric.buildActivity(PhotoAndSamplePickerActivity.class, pick).setup().get();
        // The first sample in the grid is tapped; sampleGrid comes from the test base class.
        sampleGrid(picker, 1).getChildAt(0).performClick();
        Intent hd = shadowOf(picker).getNextStartedActivity();
        // A null intent would mean the tap started nothing, so the message states what was
        // expected.
        assertNotNull("a tapped sample opens the tool", hd);
        assertEquals(PhotoMakeHDActivity.class.getName(), hd.getComponent().getClassName());

        PhotoMakeHDActivity page = Robolectric.buildActivity(PhotoMakeHDActivity.class, hd).setup().get();
        idleUntil(() -> page.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE);
        // The latest toast is the failure message, so a server error shown as a toast appears in
        // the failure.
        assertEquals(ShadowToast.getTextOfLatestToast(), View.VISIBLE, page.findViewById(R.id.llayout_continue_and_save).getVisibility());

        page.findViewById(R.id.llayout_save).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        login("13800000004");
        // the login result comes back to the page: a non-VIP user gets the VIP page instead of a save
        assertEquals(VipActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }
}
