/*
 * Checks the crop tool. A picture is opened through the inherited openToolWithPicture helper, the
 * square ratio is chosen and confirmed, and the PNG written to the app's pictures folder is read
 * back with ImageIO. The second test builds a two-colour picture and adds a quarter turn to check
 * the orientation of the saved square and that it is filled to its edges.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrebex.base.activity.PhotoTransformActivity;
import com.elrebex.base.util.StorageUtils;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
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
        // Only names ending in .png are counted, so exactly one saved picture is expected.
        File[] saved = new File(StorageUtils.getPicturesAppDir()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        BufferedImage image = ImageIO.read(saved[0]);
        // A square crop of a 400 by 300 photo takes the shorter side, 300, for both width and
        // height.
        assertEquals(300, image.getWidth());
        assertEquals(300, image.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "h1000dp") // a screen tall enough for the crop view to get a height next to all its buttons
    public void aQuarterTurnedSquareCropIsSavedAsShown() throws Exception {
        // a photo red on its left half and blue on its right half
        BufferedImage photo = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Columns 0 to 199 are red and 200 to 399 blue, so the colours meet at x = 200.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) photo.setRGB(x, y, x < 200 ? 0xFF0000 : 0x0000FF);
        File picture = new File(app.getFilesDir(), "halves.png");
        ImageIO.write(photo, "png", picture);
        PhotoTransformActivity page = Robolectric.buildActivity(PhotoTransformActivity.class, openToolWithPicture(8, picture.getPath())).setup().get();
        idle(300);

        page.findViewById(R.id.txt_photo_crop_ratio_square).performClick();
        idle(100);
        page.findViewById(R.id.imgv_photo_rotate_90).performClick();
        idle(100);
        page.findViewById(R.id.txt_photo_transform_confirm).performClick();
        idleUntil(page::isFinishing);
        File[] saved = new File(StorageUtils.getPicturesAppDir()).listFiles((dir, name) -> name.endsWith(".png"));
        BufferedImage image = ImageIO.read(saved[0]);
        // turned a quarter clockwise as shown: the left half (red) on top, the right half (blue) below, all filled
        assertEquals("top", new Color(255, 0, 0), new Color(image.getRGB(150, 40), true));
        assertEquals("bottom", new Color(0, 0, 255), new Color(image.getRGB(150, 260), true));
        // (5, 5) and (294, 294) sit five pixels inside opposite corners of the 300-pixel image,
        // where an unfilled or transparent edge would show.
        assertEquals("top left corner", new Color(255, 0, 0), new Color(image.getRGB(5, 5), true));
        assertEquals("bottom right corner", new Color(0, 0, 255), new Color(image.getRGB(294, 294), true));
    }
}
