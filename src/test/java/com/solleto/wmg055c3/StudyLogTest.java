/*
 * Calls both send methods on a built InstructionActivity, used only as some MSAppCompatActivity.
 * Then it checks both outputs: the JSON lines the study server process wrote to its log file, and
 * ShadowLog's record of the device log calls.
 */
package com.solleto.wmg055c3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

/** Log and error messages reach the study log and the device log. */
@RunWith(RobolectricTestRunner.class)
public class StudyLogTest {

    @After
    public void stopServer() throws Exception {
        StudyServerStub.stop();
    }

    @Test
    public void logAndErrorMessagesArePostedAsJson() throws Exception {
        StudyServerStub.start();
        MSAppCompatActivity activity = Robolectric.buildActivity(InstructionActivity.class).setup().get();

        activity.sendLogMessage("Rotation 3", "M-42", "hello");
        activity.sendErrorMessage("Rotation 3", "M-42", "broken");

        // Compared as a set because the two POSTs are enqueued separately and can reach the server
        // in either order.
        Set<String> posted = new HashSet<>();
        for (String line : StudyServerStub.awaitLog(2)) {
            JSONObject json = new JSONObject(line);
            assertEquals("Rotation 3", json.getString("rotation"));
            assertEquals("M-42", json.getString("memberid"));
            // Joining level and message, as in "info:hello", checks each line's level against its
            // own message.
            posted.add(json.getString("level") + ":" + json.getString("message"));
        }
        assertEquals(Set.of("info:hello", "error:broken"), posted);

        Set<String> device = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log levels are ints, so an entry reads "4:hello" for Log.INFO. The tag is not
            // checked.
            device.add(item.type + ":" + item.msg);
        }
        assertTrue(device.contains(Log.INFO + ":hello"));
        assertTrue(device.contains(Log.ERROR + ":broken"));
    }
}
