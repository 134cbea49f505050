/*
 * The user agreement link on the About screen opens the web page screen, and that page must come
 * from the test server. The test takes the intent the About screen starts and builds
 * WebViewActivity from it, then checks the title bar and the URL the WebView was last asked to
 * load. Because Robolectric's WebView only records that URL, the test then fetches the page itself
 * over HTTP to prove the server answers it.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrebex.base.activity.AboutActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebViewTest extends AppTest {

    @Test
    public void theUserAgreementOpensInTheWebViewFromTheReplacementServer() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.txt_user_agreement).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.txt_title_bar_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webv_content)).getLastLoadedUrl();
        // The expected URL is the API base with "api/" removed and "h5/agreement.html" appended,
        // so a base of host/api/ gives host/h5/agreement.html.
        assertEquals(server.baseUrl().replace("api/", "") + "h5/agreement.html", url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same URL is fetched with a real HTTP connection; a 200 answer and a page whose title
        // is "agreement" show the server serves it.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>agreement</title>"));
        }
    }
}
