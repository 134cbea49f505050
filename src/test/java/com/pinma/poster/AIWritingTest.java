/*
 * Opens tool 19 to the advanced writing page, types a keyword and generates with the default kind.
 * It waits on AIWritingGenerateActivity until the server's text mentions the keyword. It then
 * checks that LitePal holds exactly one AIWritingRecord whose keyword and resultContent match what
 * was typed and shown.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elrebex.base.activity.AIWritingAdvancedActivity;
import com.elrebex.base.activity.AIWritingGenerateActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.model.AIWritingRecord;
import com.pinma.poster.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;

import java.util.List;

public class AIWritingTest extends ToolScreens {

    @Test
    public void aKeywordIsWrittenUpByTheServerAndTheTextIsKeptAsARecord() {
        login("13800000070");
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        ToolManager.getInstance().openTool(toolbox, 19);
        Intent advancedIntent = shadowOf(toolbox).getNextStartedActivity();
        AIWritingAdvancedActivity advanced = Robolectric.buildActivity(AIWritingAdvancedActivity.class, advancedIntent).setup().get();

        // the first kind (a moments post, first style) with the user's keyword
        ((EditText) advanced.findViewById(R.id.et_writing_keyword)).setText("周末咖啡店新品");
        advanced.findViewById(R.id.txt_generate_writing).performClick();
        Intent generateIntent = shadowOf(advanced).getNextStartedActivity();
        assertEquals(AIWritingGenerateActivity.class.getName(), generateIntent.getComponent().getClassName());

        AIWritingGenerateActivity page = Robolectric.buildActivity(AIWritingGenerateActivity.class, generateIntent).setup().get();
        TextView content = page.findViewById(R.id.txt_writing_content);
        // The server's text arrives asynchronously, so the content is polled until the keyword
        // appears in it.
        idleUntil(() -> content.getText().toString().contains("周末咖啡店新品"));
        String text = content.getText().toString();
        // The shown text must differ from the prompt passed in EXTRA_PROMPT, so an echoed prompt
        // does not count as a result. The text is also the failure message.
        assertTrue(text, text.contains("周末咖啡店新品") && !text.equals(generateIntent.getStringExtra("EXTRA_PROMPT")));

        // The false argument loads records without their associations. Exactly one record means a
        // single generation saves a single entry.
        List<AIWritingRecord> records = LitePal.findAll(AIWritingRecord.class, false);
        assertEquals(1, records.size());
        assertEquals("周末咖啡店新品", records.get(0).keyword);
        assertEquals(text, records.get(0).resultContent);
    }
}
