/*
 * A design opened in the editor gets a watermark from the watermark tool, and the test then drives
 * the watermark bar. It taps the tool and waits for a second canvas element, a group whose member
 * texts must be "打卡" and "地点". It then edits the second member's text, turns on tiling and lowers
 * the opacity, with the template's own title selected in between. Finally it closes the bar and
 * taps the tool again, checking that the existing watermark is reopened and no third element
 * appears.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.model.CanvasGroupContent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 5, watermark tool: a design without a watermark gets one from the server's watermark templates, and the bar edits it. */
public class WatermarkToolTest extends AppTest {

    /**
     * Gathers the text of each group member in the group's own order, so the results can be
     * compared as ordered lists; a group with no members gives an empty list.
     */
    static List<String> memberTexts(CanvasEditElementGroup group) {
        List<String> texts = new ArrayList<>();
        for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            texts.add(EditorTest.text(member.element));
        }
        return texts;
    }

    @Test
    public void theWatermarkToolAddsTheServersWatermarkAndItsBarEditsIt() {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = editor.getEditManager();
        // The title is taken before the watermark exists, at index 0, so it can later show that
        // the opacity change left it alone.
        CanvasElement title = canvas.getElementList().get(0);

        editor.findViewById(R.id.txt_function_watermark).performClick();
        // The watermark arrives after the click has been handled, so the test polls; waiting for
        // exactly two elements assumes the opened template holds one element and the watermark is
        // appended after it.
        idleUntil(() -> canvas.getElementList().size() == 2);
        CanvasEditElementGroup watermark = (CanvasEditElementGroup) canvas.getElementList().get(1);
        // List equality checks order too: "打卡" must be the first member and "地点" the second.
        assertEquals(List.of("打卡", "地点"), memberTexts(watermark));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.customv_edit_watermarkbar).getVisibility());

        editor.findViewById(R.id.txt_watermark_edit_content).performClick();
        idle(100);
        ((EditText) editor.findViewById(R.id.edt_watermark_content_text)).setText("西湖断桥");
        // The assertion follows setText directly with no confirm click, so the member's text must
        // follow the field as it is typed.
        assertEquals(List.of("打卡", "西湖断桥"), memberTexts(watermark));

        // with the template's text selected, the bar still acts on the watermark
        EditorTest.tap(title.getEditView());
        editor.findViewById(R.id.txt_watermark_edit_tile).performClick();
        idle(100);
        editor.findViewById(R.id.txt_watermark_tile_switch).performClick();
        idle(100);
        // After the tile switch, the group's content data must carry mode "repeat".
        assertEquals("repeat", ((CanvasGroupContent) watermark.getContentData()).mode);
        editor.findViewById(R.id.txt_watermark_edit_style).performClick();
        idle(100);
        ((SeekBar) editor.findViewById(R.id.sb_watermark_opacity)).setProgress(40);
        // A progress of 40 is expected as opacity 0.4, that is 40 read as a percentage, with a
        // tolerance of 0.01.
        assertEquals(0.4f, watermark.getOpacity(), 0.01f);
        // The title keeps full opacity even though it was the selected element, so the bar changes
        // only the watermark.
        assertEquals(1f, title.getOpacity(), 0.01f);

        // the tool opens the design's watermark again rather than adding another
        editor.findViewById(R.id.imgv_watermark_edit_close).performClick();
        idle(100);
        editor.findViewById(R.id.txt_function_watermark).performClick();
        idle(100);
        // Still two elements: the second tap of the tool reopened the bar for the existing
        // watermark instead of adding one.
        assertEquals(2, canvas.getElementList().size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.customv_edit_watermarkbar).getVisibility());
    }
}
