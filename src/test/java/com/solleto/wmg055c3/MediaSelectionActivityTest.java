/*
 * Covers the WebView page that MediaSelectionActivity loads from assets and the JavaScript bridge
 * the page calls. The first test does not run the page's script, since Robolectric's WebView
 * executes no JavaScript. It reads the bundled HTML itself and looks for each bridge call. The
 * second test calls the bridge object directly, as the page would. Rotation and member ID are
 * preloaded in prefs, and the study server process runs to receive the selection log.
 */
package com.solleto.wmg055c3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The selection page offers each show, and choosing one starts the player. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectionActivityTest {

    @After
    public void stopServer() throws Exception {
        StudyServerStub.stop();
    }

    @Test
    public void loadsTheSelectionPageWithEveryShow() throws Exception {
        MediaSelectionActivity activity = Robolectric.buildActivity(MediaSelectionActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // ShadowWebView records the last URL given to loadUrl. The android_asset file URL maps
        // onto the assets folder, so this is the same file read below.
        assertEquals("file:///android_asset/amazon/index.html", shadowOf(webView).getLastLoadedUrl());

        String page;
        try (InputStream in = activity.getAssets().open("amazon/index.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String show : new String[] {"JUDY_JUSTICE", "JURY_DUTY", "REGULAR_HEROES"}) {
            // This is a plain substring search. The page must hold the exact call text, quotes
            // included, for example Android.setSelectedShow('JURY_DUTY').
            assertTrue(show, page.contains("Android.setSelectedShow('" + show + "')"));
        }
        assertTrue(page.contains("Android.goBack()"));
    }

    @Test
    public void choosingAShowStoresLogsAndOpensThePlayer() throws Exception {
        StudyServerStub.start();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        // commit writes at once, so both values are in place before the activity's onCreate can
        // read them.
        prefs.edit().putString("ROTATION", "Rotation 4").putString("MEMBERID", "M-77").commit();

        MediaSelectionActivity activity = Robolectric.buildActivity(MediaSelectionActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The object registered under the name "Android" is what the page's Android.* calls reach.
        // The cast fails if a different class is registered.
        MediaSelectionActivity.WebAppInterface android =
                (MediaSelectionActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        assertEquals("Rotation 4", android.getRotation());

        // Called here on the test thread. On a device, WebView calls bridge methods on its own
        // background thread.
        android.setSelectedShow("JURY_DUTY");

        assertEquals("JURY_DUTY", prefs.getString("show", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JURY_DUTY", next.getStringExtra("SELECTED_SHOW"));

        // The POST is asynchronous, so awaitLog waits for the line. start deleted the old log, so
        // index 0 is this selection.
        JSONObject logged = new JSONObject(StudyServerStub.awaitLog(1).get(0));
        assertEquals("Selected JURY_DUTY", logged.getString("message"));
        assertEquals("Rotation 4", logged.getString("rotation"));
        assertEquals("M-77", logged.getString("memberid"));

        android.goBack();
        // isFinishing turns true as soon as finish is called, so this shows that goBack finishes
        // the screen.
        assertTrue(activity.isFinishing());
    }
}
