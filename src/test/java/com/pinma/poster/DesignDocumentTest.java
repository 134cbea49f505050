/*
 * Round-trips one design page through the canvas editor. The JSON in PAGE is parsed and handed to
 * a CanvasEditManager bound to a real CanvasEditLayout, then saved with saveToJsonFile. The saved
 * contents and background colour are compared, as Gson trees, with a fresh parse and serialisation
 * of the same JSON. The photo element's image is written under the design root first, so the
 * editor finds it when it loads the page.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A design page (a text and a photo) loaded into the editor and saved again keeps every value. */
public class DesignDocumentTest extends AppTest {

    /**
     * The photo's imageURI is relative. The test writes that file under root +
     * user/7/design_new/8/9, and the same 7, 8 and 9 are passed to createEditManager.
     */
    static final String PAGE = "{\"version\":\"1.0.1\",\"data\":{\"width\":800,\"height\":600,"
            + "\"background\":{\"colour\":{\"type\":\"solid\",\"colors\":[\"#FFEECC\"]}},\"contents\":["
            + "{\"type\":\"text\",\"name\":\"title\",\"zorder\":1,\"opacity\":0.8,\"text\":\"开业大吉\",\"textSize\":64,"
            + "\"textAlignment\":\"center\",\"textBold\":true,\"textColour\":{\"type\":\"solid\",\"colors\":[\"#FF0000\"]},"
            + "\"transform\":{\"left\":80,\"top\":100,\"width\":640,\"height\":90,\"scaleX\":1,\"scaleY\":1,\"rotate\":15}},"
            + "{\"type\":\"photo\",\"name\":\"photo\",\"zorder\":2,\"imageURI\":\"images/p.png\",\"imageFilterType\":0,"
            + "\"transform\":{\"left\":200,\"top\":250,\"width\":400,\"height\":300,\"scaleX\":1,\"scaleY\":1,\"rotate\":0}}]}}";

    @Test
    public void aPageLoadedIntoTheEditorIsSavedUnchanged() throws Exception {
        // The factory is initialised with the application before any editor is created from it.
        CanvasEditFactory.getInstance().init(app);
        File root = new File(app.getFilesDir(), "design-root");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        NativeImageUtils.writeBitmap(photo, new File(root, "user/7/design_new/8/9/images/p.png").getPath());

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasEditLayout layout = new CanvasEditLayout(page);
        // The layout gets fixed 400 by 300 params, half the page's 800 by 600 in each direction.
        page.setContentView(layout, new ViewGroup.LayoutParams(400, 300));
        CanvasEditManager editor = CanvasEditFactory.getInstance().createEditManager(
                CanvasModel.parseFromJson(PAGE), 7, 8, 9, root.getPath(), "", layout, null);
        idle(1500);
        // Both contents, the text and the photo, must have become elements before the save.
        assertEquals(2, editor.getElementList().size());

        File saved = new File(root, "saved/data.json");
        assertTrue(editor.getCanvasModel().saveToJsonFile(saved.getPath()));
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // The expected side passes the same JSON through parseFromJson and toJson, so only
        // differences added by loading into the editor and saving can fail the comparison.
        JsonObject before = JsonParser.parseString(CanvasModel.parseFromJson(PAGE).toJson()).getAsJsonObject().getAsJsonObject("data");
        JsonObject after = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
        assertEquals(before.get("contents"), after.get("contents"));
        assertEquals(before.getAsJsonObject("background").get("colour"), after.getAsJsonObject("background").get("colour"));
        // Checks the raw file text. If the Chinese title were written as backslash-u escapes
        // instead of UTF-8 characters, this would fail.
        assertTrue(json.contains("开业大吉") && json.contains("images/p.png"));
    }
}
