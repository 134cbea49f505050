/*
 * Checks the resize tool on a 400x300 photo. Typing a width fills in the height at the same ratio.
 * Saving writes one resized JPEG to the app's pictures folder and closes the page.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elrebex.base.activity.PhotoModifyDimensionActivity;
import com.elrebex.base.util.StorageUtils;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ModifyDimensionTest extends ToolScreens {

    @Test
    public void aNewWidthKeepsTheRatioAndTheResizedPhotoIsSaved() throws Exception {
        PhotoModifyDimensionActivity page = Robolectric.buildActivity(PhotoModifyDimensionActivity.class, openToolWithPicture(14, writePicture("photo.jpg", 400, 300))).setup().get();

        EditText width = page.findViewById(R.id.et_input_width);
        width.setText("200");
        // Height follows width by the photo's ratio: 200 × 300 / 400 = 150.
        assertEquals("150", ((EditText) page.findViewById(R.id.et_input_height)).getText().toString());

        page.findViewById(R.id.txt_save).performClick();
        idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        // Only .jpg names are counted, so a length of one means the save wrote a single picture
        // there.
        File[] saved = new File(StorageUtils.getPicturesAppDir()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        // ImageIO decodes the saved file on the JVM side to check its real pixel size, apart from
        // Android's decoder.
        BufferedImage image = ImageIO.read(saved[0]);
        assertEquals(200, image.getWidth());
        assertEquals(150, image.getHeight());
    }
}
