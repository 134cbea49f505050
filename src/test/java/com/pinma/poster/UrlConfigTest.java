/*
 * Checks the order in which UrlConfig picks the API host: the PREF_BASE_URL preference first,
 * otherwise PREF_TEST_MODE choosing between two fixed hosts.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.elrebex.base.util.UrlConfig;

import org.junit.Test;

/** The API host: the server chosen in the settings (PREF_BASE_URL), else the test or the production host. */
public class UrlConfigTest extends AppTest {

    @Test
    public void theChosenServerWinsElseTheTestModePicksTheHost() {
        assertEquals(server.baseUrl(), UrlConfig.getApiBaseUrl());
        // The privacy page is derived from the API host by replacing its /api/ path with
        // /h5/privacy.html.
        assertEquals(server.baseUrl().replace("/api/", "/h5/privacy.html"), UrlConfig.getPrivacyPolicyUrl());

        // Once the chosen server is removed, the host comes from PREF_TEST_MODE: the first host
        // when it is unset, the second when true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("PREF_BASE_URL").commit();
        assertEquals("https://api.appservice.example/api/", UrlConfig.getApiBaseUrl());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_TEST_MODE", true).commit();
        assertEquals("https://api.studio.example/api/", UrlConfig.getApiBaseUrl());
    }
}
