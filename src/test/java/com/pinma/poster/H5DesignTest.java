/*
 * Walks the H5 flow against the test server. The home feed's 邀请函 category opens the template
 * search, whose H5 list holds 婚礼邀请函. Its preview leads to the unlock dialog, and unlocking starts
 * H5EditActivity. The test fetches the URL the editor loaded, finds the bridge calls in the HTML
 * with regular expressions and invokes them on the H5Bridge registered as bkDesign. For the photo,
 * the picker and transform screens are built from the editor's requests and their results are
 * passed back by hand. The saved album picture is compared byte for byte with the picture the page
 * names.
 */
package com.pinma.poster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.H5EditActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.PhotoTransformActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.fragment.H5TemplateListFragment;
import com.elrebex.base.jsbridge.H5Bridge;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.UnlockH5RightsDialog;
import com.elrebex.base.util.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Job 27: an H5 template from the home feed's H5 category, unlocked with one of the user's free H5 designs, opens in
 * the H5 editor on the server's design page; a photo added through the app's JS bridge is uploaded and shown on the
 * page, and the page saves its picture, with the photo, to the album through the bridge.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5DesignTest extends AppTest {

    /**
     * Reads a URL's whole response body into memory; try-with-resources closes the stream even
     * when reading fails.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anH5TemplateOpensOnTheServersDesignPageWhichShowsAnAddedPhotoAndSavesItsPictureThroughTheBridge() throws Exception {
        login("13800000086");
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        RecyclerView entries = TemplatePreviewTest.home(main).getView().findViewById(R.id.recyv_content_entry);
        // Measuring with zero specs and laying out 20000 pixels tall makes the list bind rows far
        // down, so the 邀请函 category is found wherever it sits.
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 20000);
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.txt_category_title);
            // Every row whose title reads 邀请函 gets its more link clicked; rows without a title
            // view are skipped by the null check.
            if (title != null && "邀请函".equals(title.getText().toString())) {
                entries.getChildAt(i).findViewById(R.id.txt_category_more).performClick();
            }
        }
        Intent list = shadowOf(main).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(TemplateSearchActivity.class, list).setup().get();
        idleUntil(() -> find(search.getSupportFragmentManager(), H5TemplateListFragment.class) != null);
        Fragment h5List = find(search.getSupportFragmentManager(), H5TemplateListFragment.class);
        RecyclerView templates = h5List.getView().findViewById(R.id.recyv_template_content);
        // The wait needs the exact name list, not merely a non-empty adapter.
        idleUntil(() -> templates.getAdapter().getItemCount() > 0 && Arrays.asList("婚礼邀请函").equals(TemplateSearchTest.designNames(templates)));
        assertEquals(Arrays.asList("婚礼邀请函"), TemplateSearchTest.designNames(templates));

        templates.getChildAt(0).performClick();
        // This preview is a child of the H5 list fragment, so it is found in that fragment's child
        // manager, and its button is reached through the dialog window's decor view.
        idleUntil(() -> find(h5List.getChildFragmentManager(), DesignContentPreviewDialog.class) != null);
        ((DialogFragment) find(h5List.getChildFragmentManager(), DesignContentPreviewDialog.class)).getDialog().getWindow().getDecorView()
                .findViewById(R.id.txt_start_design).performClick();
        // The unlock dialog, unlike the preview, sits in the search activity's own fragment
        // manager.
        idleUntil(() -> find(search.getSupportFragmentManager(), UnlockH5RightsDialog.class) != null);
        View unlock = find(search.getSupportFragmentManager(), UnlockH5RightsDialog.class).getView();
        // The expected description is the quota format string filled with 3.
        assertEquals(String.format(app.getString(R.string.h5_not_vip_quota_desc_format), 3), ((TextView) unlock.findViewById(R.id.txt_desc)).getText().toString());
        unlock.findViewById(R.id.clayout_unlock).performClick();
        // peek leaves the intent queued, so the next line can take it with getNextStartedActivity.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent editor = shadowOf(search).getNextStartedActivity();
        assertEquals(H5EditActivity.class.getName(), editor.getComponent().getClassName());

        // Robolectric's WebView runs no page: the test reads the page the editor loads and does what its buttons do
        H5EditActivity page = Robolectric.buildActivity(H5EditActivity.class, editor).setup().get();
        WebView web = page.findViewById(R.id.webv_content);
        String url = shadowOf(web).getLastLoadedUrl();
        // The editor loads the server's h5/design page for template 2001 with a code parameter
        // whose value is not checked.
        assertTrue(url, url.startsWith(server.baseUrl() + "h5/design?templateId=2001&code="));
        String html = new String(fetch(url), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<title>婚礼邀请函</title>"));
        // The object the activity registered under the JavaScript name bkDesign, so calling its
        // methods does what the page's buttons call.
        H5Bridge bridge = (H5Bridge) shadowOf(web).getJavascriptInterface("bkDesign");

        // "add photo": the album opens, the photo picked is framed, uploaded, handed to the page, and the page shows it
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        takePhoto(writePicture("guest.jpg", 400, 300), 1);
        // The three quoted arguments of the page's selectAndCropPhotoForH5Design call are captured
        // as groups 1 to 3 and passed on unchanged.
        Matcher add = Pattern.compile("bkDesign\\.selectAndCropPhotoForH5Design\\('([^']*)', '([^']*)', '([^']*)'\\)").matcher(html);
        assertTrue(html, add.find());
        bridge.selectAndCropPhotoForH5Design(add.group(1), add.group(2), add.group(3));
        // The bridge call started the picker for a result; the shadow holds that intent with its
        // request code.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        PhotoPickerActivity album = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyv_photo_list);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // The grid is laid out at exactly 1080 by 2000, so child 1 exists as a view before it is
        // clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        grid.getChildAt(1).performClick();
        // The picker's result code and intent go to the editor through receiveResult, matched to
        // the recorded request by its intent. The editor then starts the transform screen for its
        // own result.
        shadowOf(page).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        ShadowActivity.IntentForResult frame = shadowOf(page).getNextStartedActivityForResult();
        PhotoTransformActivity transform = Robolectric.buildActivity(PhotoTransformActivity.class, frame.intent).setup().get();
        idle(300);
        transform.findViewById(R.id.txt_photo_transform_confirm).performClick();
        idleUntil(transform::isFinishing);
        shadowOf(page).receiveResult(frame.intent, shadowOf(transform).getResultCode(), shadowOf(transform).getResultIntent());
        // The test waits for the editor to evaluate JavaScript in the WebView, then fetches the
        // page again to read the uploaded photo's address.
        idleUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String shown = new String(fetch(url), StandardCharsets.UTF_8);
        // The refetched page holds an img with class photo whose src is captured. The script sent
        // to the page must begin with the Biku.updateImage call for that same address.
        Matcher uploaded = Pattern.compile("<img class=\"photo\" src=\"([^\"]+)\">").matcher(shown);
        assertTrue(shown, uploaded.find());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().startsWith("Biku.updateImage('photo', 'image', '" + uploaded.group(1) + "'"));

        // "save": the page's picture, with the photo in it, goes to the album
        Matcher save = Pattern.compile("bkDesign\\.saveToAlbum\\('([^']+)'\\)").matcher(shown);
        assertTrue(shown, save.find());
        // Toasts are reset so the wait below can only be satisfied by a toast from this save.
        ShadowToast.reset();
        bridge.saveToAlbum(save.group(1));
        String saved = app.getString(R.string.save_succeed);
        idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        File[] pictures = new File(StorageUtils.getPicturesAppDir()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pictures.length);
        assertArrayEquals(fetch(save.group(1)), Files.readAllBytes(pictures[0].toPath()));
        // the photo's dark middle sits in the middle of the page's photo frame
        BufferedImage picture = ImageIO.read(pictures[0]);
        // A pixel counts as dark when its blue, green and red bytes (bits 0 to 7, 8 to 15 and 16
        // to 23) are each below 0x80; the alpha byte is ignored.
        int middle = picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), (middle & 0xFF) < 0x80 && (middle >> 8 & 0xFF) < 0x80 && (middle >> 16 & 0xFF) < 0x80);
    }
}
