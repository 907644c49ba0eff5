/*
 * The enter helper types into the member ID field and clicks Continue. The tests then check the
 * three places a valid ID ends up: Globals.SESSION, the prefs file named by
 * R.string.shared_prefs_key, and the started intent. One more test checks the manifest's launcher
 * entry through the package manager. The @After hook clears the static session, which otherwise
 * lasts across tests in one JVM.
 */
package com.solleto.wmg055c3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.solleto.wmg055c3.data.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen takes the member ID. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void clearSession() {
        Globals.SESSION.clear();
    }

    private static MainActivity enter(String memberid) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etMemberId)).setText(memberid);
        // performClick runs the listener at once on this thread, so the results can be read as
        // soon as enter returns.
        activity.findViewById(R.id.btnMemberIdContinue).performClick();
        return activity;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
    }

    @Test
    public void memberIdIsStoredAndRotationScreenOpens() {
        MainActivity activity = enter("M-1001");

        assertEquals("M-1001", Globals.SESSION.get("memberid"));
        // This reads the value that apply queued, which the in-memory prefs hold before any disk
        // write.
        assertEquals("M-1001", prefs(activity).getString("MEMBERID", null));
        assertEquals(GetRotationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldShowsAnErrorAndOpensNothing() {
        // Two spaces rather than an empty string, so the test shows that trim is what rejects the
        // entry.
        MainActivity activity = enter("  ");

        assertNotNull(((EditText) activity.findViewById(R.id.etMemberId)).getError());
        // Null means no startActivity call was recorded for this activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(Globals.SESSION.get("memberid"));
        // Robolectric gives each test fresh app data, so null here shows this test wrote nothing.
        assertNull(prefs(activity).getString("MEMBERID", null));
    }

    @Test
    public void launchIntentOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage resolves the activity declared with the MAIN action and
        // LAUNCHER category in the merged manifest.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }
}
