/*
 * Checks the toolbox's AI matting card from tap to tool: the card starts the photo and sample
 * picker tagged with the matting tool type, the picker's header row fills with the single sample
 * the server sends, and handing the picker a written picture through ToolManager starts the
 * matting screen. The services and album permissions it needs come from the ToolScreens setup that
 * runs before the test.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrebex.base.activity.PhotoAndSamplePickerActivity;
import com.elrebex.base.activity.PhotoMattingActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.manager.ToolManager;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ToolboxTest extends ToolScreens {

    @Test
    public void aToolCardOpensThePickerWithTheServersSamplesAndThePickedPhotoOpensTheTool() throws Exception {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.cardv_ai_matting).performClick();
        Intent pickerIntent = shadowOf(toolbox).getNextStartedActivity();
        assertEquals(PhotoAndSamplePickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        // The tool type travels in the EXTRA_DATAS extra, and openToolWithPath below is given the
        // same string the picker received.
        assertEquals("TOOL_TYPE_AIMATTING", pickerIntent.getStringExtra("EXTRA_DATAS"));

        PhotoAndSamplePickerActivity picker = Robolectric.buildActivity(PhotoAndSamplePickerActivity.class, pickerIntent).setup().get();
        // the header row holds the server's one matting sample in place of the four placeholders
        assertEquals(1, sampleGrid(picker, 1).getAdapter().getItemCount());

        ToolManager.getInstance().openToolWithPath(picker, "TOOL_TYPE_AIMATTING", writePicture("photo.jpg", 400, 300));
        assertEquals(PhotoMattingActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
