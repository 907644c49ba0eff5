/*
 * Hosts a local HTML page in a WebView as the media selection screen and lets its scripts call
 * into the app through the object registered as Android. onCreate clears cached and form data,
 * turns on JavaScript and DOM storage, reads the rotation and member id from shared preferences,
 * and loads the page. When the page reports a choice through setSelectedShow, the title is stored
 * under the show preference and logged with the rotation and member id. It is then passed to
 * VideoPlayerActivity.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

public class MediaSelectionActivity extends MSAppCompatActivity {

    private static String TAG = "MediaSelectionActivity";

    private WebView webView;
    private String tv_home = "file:///android_asset/amazon/index.html";

    SharedPreferences prefs;

    SharedPreferences.Editor editor;

    private String rotation = "";
    private String memberid = "";

    private String selectedMedia;
    String selectedShow;

    private int adSelectionCount = 0;

    int leftClickCount = 0;
    int rightClickCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webview);

        // The cache and saved form data are cleared before loading, so nothing from an earlier
        // visit is reused.
        webView.clearCache(true);
        prefs = getApplicationContext().getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);

        editor = prefs.edit();


        // The keys GetRotationActivity and MainActivity write; "none" applies until a rotation
        // was stored.
        rotation = prefs.getString("ROTATION", "none");
        // The member id is used together with the rotation in the log messages sent from
        // setSelectedShow.
        memberid = prefs.getString("MEMBERID", "12345");


        Log.i(TAG, "rotation : " + rotation);



        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebViewDatabase.getInstance(this).clearFormData();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        webView.getSettings().setSaveFormData(false);

        webView.getSettings().setUseWideViewPort(true);

        // Remote inspection of the WebView is turned on only in builds marked debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView.setWebViewClient(new WebViewClient());

        webView.setWebChromeClient(new WebChromeClient());


        // Methods marked @JavascriptInterface on this object become callable from the page as
        // Android.methodName(); they run on a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        webView.loadUrl(tv_home);

    }





    public class WebAppInterface {

        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;

        }


        @JavascriptInterface
        public void goBack() {
            // Finishing returns to the screen below on the back stack, which is
            // InstructionActivity when this screen was reached through its button.
            MediaSelectionActivity.this.finish();
        }

        @JavascriptInterface
        public void atTag(String tag) {

        }
        @JavascriptInterface
        public String getRotation() {

            // Reads the preference on each call instead of the rotation field, so a value stored
            // after onCreate is still returned; none is returned when nothing is stored.
            return prefs.getString("ROTATION", "none");
        }

        @JavascriptInterface
        public void setSelectedShow(String show) {
            Log.i(TAG, show);

            editor.putString("show", show);
            String logmsg = "Selected " + show;
            MediaSelectionActivity.this.sendLogMessage(rotation, memberid, logmsg);

            editor.apply();

            Intent videoIntent = new Intent(MediaSelectionActivity.this, VideoPlayerActivity.class);
            videoIntent.putExtra("SELECTED_SHOW", show);
            MediaSelectionActivity.this.startActivity(videoIntent);

        }

    }


}
