/*
 * Edits the business profile through a result round trip. A row click starts InfoEditActivity for
 * a result, and the test types into it and confirms. The editor's result code and intent are then
 * passed back to the page under the original request. The brand name must show on the page, in
 * UserCache and on a newly built page. A fixed phone is then saved and cleared.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.BusinessialDataActivity;
import com.elrebex.base.activity.InfoEditActivity;
import com.elrebex.base.user.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class BusinessInfoTest extends AppTest {

    @Test
    public void aBrandNameIsSavedShownOnThePageAndNextTime() {
        login("13800000014");
        BusinessialDataActivity page = Robolectric.buildActivity(BusinessialDataActivity.class).setup().get();
        page.findViewById(R.id.llayout_brandname).performClick();
        // The request is kept so that receiveResult can pair the editor's reply with the intent
        // that started it.
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        InfoEditActivity editor = Robolectric.buildActivity(InfoEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_string)).setText("拼码海报");
        editor.findViewById(R.id.txt_confirm).performClick();
        // Results between activities built here are handed over by hand, in the way the framework
        // would deliver them to the page.
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TextView brand = page.findViewById(R.id.txt_brandname);
        // The label is polled rather than read at once, so an update that lands after further
        // looper work still passes.
        idleUntil(() -> "拼码海报".contentEquals(brand.getText()));
        assertEquals("拼码海报", brand.getText().toString());
        assertEquals("拼码海报", UserCache.getInstance().getBusinessInfo().brand);

        // A fresh page shows the name without any edit, so the value comes from stored state, not
        // from the first page's views.
        BusinessialDataActivity again = Robolectric.buildActivity(BusinessialDataActivity.class).setup().get();
        assertEquals("拼码海报", ((TextView) again.findViewById(R.id.txt_brandname)).getText().toString());

        // a fixed phone saved and then cleared (both boxes emptied) shows the row's placeholder again
        for (String[] typed : new String[][]{{"0571", "88886666"}, {"", ""}}) {
            // First pass: 0571 and 88886666, and the wait compares only the number part against
            // telephone. Second pass: both boxes empty, which must store an empty telephone.
            again.findViewById(R.id.llayout_fixed_phone).performClick();
            edit = shadowOf(again).getNextStartedActivityForResult();
            editor = Robolectric.buildActivity(InfoEditActivity.class, edit.intent).setup().get();
            ((EditText) editor.findViewById(R.id.et_area_code)).setText(typed[0]);
            ((EditText) editor.findViewById(R.id.et_phone_number)).setText(typed[1]);
            editor.findViewById(R.id.txt_confirm).performClick();
            shadowOf(again).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            idleUntil(() -> typed[1].equals(UserCache.getInstance().getBusinessInfo().telephone));
            // The extra idle lets the page's row refresh settle before the next click or the final
            // assertions.
            idle(300);
        }
        assertEquals("", UserCache.getInstance().getBusinessInfo().telephone);
        assertEquals("the layout's placeholder", again.getString(R.string.fixed_phone),
                ((TextView) again.findViewById(R.id.txt_fixed_phone)).getText().toString());
    }
}
