/*
 * Runs GetRotationActivity twice. The first run has the study server process up, and the activity
 * must fetch, pick and store a rotation and then move on. The second run has no server, and
 * nothing may change. Both poll the main looper through StudyServerStub.runUntil because the fetch
 * finishes asynchronously. tearDown stops the process and clears the static session between tests.
 */
package com.solleto.wmg055c3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solleto.wmg055c3.data.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** A rotation of the study server's control file is assigned at random. */
@RunWith(RobolectricTestRunner.class)
public class GetRotationActivityTest {

    @After
    public void tearDown() throws Exception {
        StudyServerStub.stop();
        Globals.SESSION.clear();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
    }

    @Test
    public void storesARotationOfTheControlFileAndOpensInstructions() throws Exception {
        StudyServerStub.start();
        GetRotationActivity activity = Robolectric.buildActivity(GetRotationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The 30 seconds cover the HTTPS fetch and the callback reaching the main thread. runUntil
        // returns false on timeout, which fails the assert.
        assertTrue(StudyServerStub.runUntil(() -> shadow.peekNextStartedActivity() != null, Duration.ofSeconds(30)));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), next.getComponent().getClassName());
        String rotation = Globals.SESSION.get("rotation");
        // The rotation is chosen at random, so only its form is checked, from "Rotation 1" to
        // "Rotation 8". The first argument is the failure message, so a bad value is printed.
        assertTrue(rotation, rotation.matches("Rotation [1-8]"));
        assertEquals(rotation, prefs(activity).getString("ROTATION", null));
    }

    @Test
    public void serverDownKeepsTheScreenAndStoresNothing() throws Exception {
        GetRotationActivity activity = Robolectric.buildActivity(GetRotationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // No server was started, so the fetch fails. assertFalse means runUntil ran out its three
        // seconds without any next activity, that is, the screen stayed.
        assertFalse(StudyServerStub.runUntil(() -> shadow.peekNextStartedActivity() != null, Duration.ofSeconds(3)));
        assertNull(Globals.SESSION.get("rotation"));
        assertNull(prefs(activity).getString("ROTATION", null));
    }
}
