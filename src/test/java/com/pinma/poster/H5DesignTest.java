package com.pinma.poster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.fragment.H5TemplateListFragment;
import com.elrebex.base.jsbridge.H5Bridge;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.UnlockH5RightsDialog;
import com.elrebex.base.util.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 27: an H5 template from the home feed's H5 category, unlocked with one of the user's free H5 designs, opens in
 * the H5 editor on the server's design page; the page saves its picture to the album through the app's JS bridge.
 */
public class H5DesignTest extends AppTest {

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anH5TemplateOpensOnTheServersDesignPageWhichSavesItsPictureThroughTheBridge() throws Exception {
        login("13800000086");
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        RecyclerView entries = TemplatePreviewTest.home(main).getView().findViewById(R.id.recyv_content_entry);
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 20000);
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.txt_category_title);
            if (title != null && "邀请函".equals(title.getText().toString())) {
                entries.getChildAt(i).findViewById(R.id.txt_category_more).performClick();
            }
        }
        Intent list = shadowOf(main).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(TemplateSearchActivity.class, list).setup().get();
        idleUntil(() -> find(search.getSupportFragmentManager(), H5TemplateListFragment.class) != null);
        Fragment h5List = find(search.getSupportFragmentManager(), H5TemplateListFragment.class);
        RecyclerView templates = h5List.getView().findViewById(R.id.recyv_template_content);
        idleUntil(() -> templates.getAdapter().getItemCount() > 0 && Arrays.asList("婚礼邀请函").equals(TemplateSearchTest.designNames(templates)));
        assertEquals(Arrays.asList("婚礼邀请函"), TemplateSearchTest.designNames(templates));

        templates.getChildAt(0).performClick();
        idleUntil(() -> find(h5List.getChildFragmentManager(), DesignContentPreviewDialog.class) != null);
        ((DialogFragment) find(h5List.getChildFragmentManager(), DesignContentPreviewDialog.class)).getDialog().getWindow().getDecorView()
                .findViewById(R.id.txt_start_design).performClick();
        idleUntil(() -> find(search.getSupportFragmentManager(), UnlockH5RightsDialog.class) != null);
        View unlock = find(search.getSupportFragmentManager(), UnlockH5RightsDialog.class).getView();
        assertEquals(String.format(app.getString(R.string.h5_not_vip_quota_desc_format), 3), ((TextView) unlock.findViewById(R.id.txt_desc)).getText().toString());
        unlock.findViewById(R.id.clayout_unlock).performClick();
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent editor = shadowOf(search).getNextStartedActivity();
        assertEquals(H5EditActivity.class.getName(), editor.getComponent().getClassName());

        // Robolectric's WebView runs no page: the test reads the page the editor loads and does what its save button does
        H5EditActivity page = Robolectric.buildActivity(H5EditActivity.class, editor).setup().get();
        WebView web = page.findViewById(R.id.webv_content);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "h5/design?templateId=2001&code="));
        String html = new String(fetch(url), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<title>婚礼邀请函</title>"));
        Matcher picture = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        assertTrue(html, picture.find());

        ShadowToast.reset();
        ((H5Bridge) shadowOf(web).getJavascriptInterface("bkDesign")).saveToAlbum(picture.group(1));
        String saved = app.getString(R.string.save_succeed);
        idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        File[] album = new File(StorageUtils.getPicturesAppDir()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, album.length);
        assertArrayEquals(fetch(picture.group(1)), Files.readAllBytes(album[0].toPath()));
    }
}
