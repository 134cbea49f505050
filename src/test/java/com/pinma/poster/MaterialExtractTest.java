/*
 * Checks the toolbox's material-collect card end to end. A tap while logged out only starts
 * LoginActivity. After login, a freshly built toolbox opens the extract page. There, text with an
 * image link from the test server is pasted and extracted. The result shows both a picture area
 * and the text with the link taken out. The wait ends on the text view changing, not on a fixed
 * delay.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.MaterialExtractActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MaterialExtractTest extends ToolScreens {

    @Test
    public void afterLoginAPastedPostIsSplitByTheServerIntoItsPictureAndText() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.cardv_material_collect).performClick();
        // The logged-out tap leads to the login screen instead of the extract page; the test then
        // signs in through the shared login helper.
        assertEquals(LoginActivity.class.getName(), shadowOf(toolbox).getNextStartedActivity().getComponent().getClassName());
        login("13800000006");

        toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.cardv_material_collect).performClick();
        // The extract page is built from the exact intent the second tap started, so it gets
        // whatever extras the toolbox put there.
        MaterialExtractActivity page = Robolectric.buildActivity(MaterialExtractActivity.class, shadowOf(toolbox).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.et_material_url)).setText("新品上市 " + server.baseUrl() + "img/200x200/ff7043/p.png 欢迎选购");
        TextView text = page.findViewById(R.id.txt_wenan_content);
        // The layout's initial text is kept so the wait below ends only once extraction has
        // replaced it.
        String layoutText = text.getText().toString();
        page.findViewById(R.id.txt_extract).performClick();
        idleUntil(() -> !layoutText.equals(text.getText().toString()));

        assertEquals(View.VISIBLE, page.findViewById(R.id.clayout_material_content).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_image).getVisibility());
        page.findViewById(R.id.txt_wenan).performClick();
        // The text tab shows the words on either side of the URL joined by a single space, with
        // the link itself gone.
        assertEquals("新品上市 欢迎选购", text.getText().toString());
    }
}
