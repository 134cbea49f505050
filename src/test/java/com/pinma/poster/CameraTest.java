/*
 * Opens tool 13 from the toolbox, which starts the photo picker, and grants the camera permission.
 * A tap on the grid's first cell must then start an image-capture intent. The test plays the
 * camera app: it writes a 640x480 JPEG to the intent's output uri and returns RESULT_OK. The
 * picker must then start PhotoFormatConvertActivity, and that page must report the photo's
 * resolution.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.PhotoFormatConvertActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.manager.ToolManager;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 38: the camera tile of a picture tool's photo picker takes a photo with the device's camera app, and the picker opens the tool with it. */
public class CameraTest extends ToolScreens {

    @Test
    public void aPhotoTakenFromThePickersCameraTileOpensInTheTool() throws Exception {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        ToolManager.getInstance().openTool(toolbox, 13);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, shadowOf(toolbox).getNextStartedActivity()).setup().get();
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        // No window lays the list out, so each poll measures it and lays it out at 1080x2000 by
        // hand; children exist only once the adapter has items.
        idleUntil(() -> {
            photos.measure(0, 0);
            photos.layout(0, 0, 1080, 2000);
            return photos.getChildCount() > 0;
        });
        // The permission is granted before the tap, and the very next started activity is expected
        // to be the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        photos.getChildAt(0).performClick();

        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo where the picker asked it to, through the app's file provider
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager().resolveContentProvider(app.getPackageName() + ".fileprovider", PackageManager.GET_META_DATA));
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            out.write(Files.readAllBytes(Paths.get(writePicture("shot.jpg", 640, 480))));
        }
        // The result carries no data intent, so the picker must read the photo from the output uri
        // it supplied.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        Intent tool = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoFormatConvertActivity.class.getName(), tool.getComponent().getClassName());
        PhotoFormatConvertActivity page = Robolectric.buildActivity(PhotoFormatConvertActivity.class, tool).setup().get();
        // The resolution text can only read 640 x 480 if the photo the test wrote reached the
        // tool.
        assertTrue(((TextView) page.findViewById(R.id.txt_photo_resolution)).getText().toString().contains("640 x 480"));
    }
}
