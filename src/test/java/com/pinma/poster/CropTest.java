package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrebex.base.activity.PhotoTransformActivity;
import com.elrebex.base.util.StorageUtils;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CropTest extends ToolScreens {

    @Test
    public void aSquareCropOfThePickedPhotoIsSavedToTheAlbum() throws Exception {
        PhotoTransformActivity page = Robolectric.buildActivity(PhotoTransformActivity.class, openToolWithPicture(8, writePicture("photo.jpg", 400, 300))).setup().get();
        idle(300);

        page.findViewById(R.id.txt_photo_crop_ratio_square).performClick();
        idle(100);
        page.findViewById(R.id.txt_photo_transform_confirm).performClick();
        idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        File[] saved = new File(StorageUtils.getPicturesAppDir()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        BufferedImage image = ImageIO.read(saved[0]);
        assertEquals(300, image.getWidth());
        assertEquals(300, image.getHeight());
    }
}
