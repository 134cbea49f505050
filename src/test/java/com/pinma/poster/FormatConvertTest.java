/*
 * Opens the format-convert tool on a 400 by 300 JPEG and checks the resolution it shows. It then
 * chooses PNG and saves, and confirms that one .png file in the app's pictures folder holds PNG
 * data.
 */
package com.pinma.poster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elrebex.base.activity.PhotoFormatConvertActivity;
import com.elrebex.base.util.StorageUtils;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class FormatConvertTest extends ToolScreens {

    @Test
    public void aJpegPhotoIsSavedToTheAlbumAsPng() throws Exception {
        PhotoFormatConvertActivity page = Robolectric.buildActivity(PhotoFormatConvertActivity.class, openToolWithPicture(13, writePicture("photo.jpg", 400, 300))).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.txt_photo_resolution)).getText().toString().contains("400 x 300"));

        page.findViewById(R.id.txt_png).performClick();
        page.findViewById(R.id.txt_save).performClick();
        idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        File[] saved = new File(StorageUtils.getPicturesAppDir()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        byte[] head = Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 4);
        // Every PNG file starts with byte 0x89 followed by the ASCII letters P, N and G. This
        // checks the content, not just the file name.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }
}
