/*
 * Follows a nickname change from the personal-data page through the edit screen and back. The edit
 * screen's result is handed to the page by hand. Saving on the page then updates UserCache through
 * the server. The drawer name in the main screen's MineFragment shows the new name afterwards. The
 * main screen is opened before the change, so its drawer view already exists and the test can
 * watch it update.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditPersonalDataActivity;
import com.elrebex.base.activity.PersonalDataActivity;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.user.UserCache;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PersonalDataTest extends AppTest {

    @Test
    public void aNewNickNameIsSavedOnTheServerAndShownInTheDrawer() {
        login("13800000013");
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        // The drawer's name view is held from the start, so the last wait sees this existing view
        // being updated.
        TextView drawerName = find(main.getSupportFragmentManager(), MineFragment.class).getView().findViewById(R.id.txt_name);
        PersonalDataActivity page = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        assertEquals(UserCache.getInstance().getUserName(), ((TextView) page.findViewById(R.id.tvNickName)).getText().toString());

        page.findViewById(R.id.conNickName).performClick();
        // The nickname row starts the editor for a result; the recorded request supplies the
        // intent for building the editor and for returning its result.
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        EditPersonalDataActivity editor = Robolectric.buildActivity(EditPersonalDataActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etEdit)).setText("海报小王");
        editor.findViewById(R.id.txt_title_bar_right).performClick();
        // Robolectric does not carry results between activities on its own, so the editor's result
        // code and intent are delivered to the page as if the editor had returned.
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        page.findViewById(R.id.txt_title_bar_right).performClick();
        // The save goes through the server; UserCache holding the new name marks it as done before
        // the page's finishing is checked.
        idleUntil(() -> "海报小王".equals(UserCache.getInstance().getUserName()));
        assertTrue(page.isFinishing());
        assertEquals("海报小王", UserCache.getInstance().getUserName());
        idleUntil(() -> "海报小王".contentEquals(drawerName.getText()));
        assertEquals("海报小王", drawerName.getText().toString());
    }
}
