/*
 * Runs VideoPlayerActivity and BaselinePlayerActivity against the study server process, which
 * answers every .mp4 request with the same clip, so each item can play through and the players
 * reach their next screens. The tests read the players' exoPlayer fields directly and poll the
 * main looper through StudyServerStub.runUntil while playback advances. They read what the players
 * posted from the server's log file. The error test starts no server, so media loads fail. The key
 * test installs ShadowKeyEventNames. tearDown stops the process and clears the static session.
 */
package com.solleto.wmg055c3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.solleto.wmg055c3.data.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Both players play to their hand-off, report items and errors, and handle keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Folder prefixes of the media URLs; the expected .mp4 names are joined onto them below.
     */
    private static final String PODS = "https://s3.us-west-2.amazonaws.com/studies.example/WMG055/amazon/adpods/";
    private static final String PROGRAM = "https://s3.us-west-2.amazonaws.com/studies.example/WMG055/amazon/program/";

    @After
    public void tearDown() throws Exception {
        StudyServerStub.stop();
        Globals.SESSION.clear();
    }

    private static VideoPlayerActivity startVideoPlayer(String show) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("SELECTED_SHOW", show);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static KeyEvent key(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    @Test
    public void videoPlayerPlaysTheRotationThenConcludes() throws Exception {
        StudyServerStub.start();
        Globals.SESSION.put("rotation", "Rotation 2");
        Globals.SESSION.put("memberid", "M-9");
        VideoPlayerActivity activity = startVideoPlayer("JURY_DUTY");

        // The order for "Rotation 2" and JURY_DUTY is one opening clip from the pods folder, then
        // three program parts with an ad pod between each. Pod names carry C3 and the rotation
        // digit, for example AdPod_C3_Rot2_1.mp4 after part 1.
        List<String> expected = List.of(PODS + "AMZ_GMC_15.mp4", PROGRAM + "JuryDuty_PS1.mp4",
                PODS + "AdPod_C3_Rot2_1.mp4", PROGRAM + "JuryDuty_PS2.mp4",
                PODS + "AdPod_C3_Rot2_2.mp4", PROGRAM + "JuryDuty_PS3.mp4");
        List<String> queued = new ArrayList<>();
        // The playlist is read straight after setup, so the items must be queued by the time setup
        // returns.
        for (int i = 0; i < activity.exoPlayer.getMediaItemCount(); i++) {
            queued.add(activity.exoPlayer.getMediaItemAt(i).localConfiguration.uri.toString());
        }
        assertEquals(expected, queued);

        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        Set<String> channels = new HashSet<>();
        // Each poll collects the channel id of every notification posted so far, because one can
        // be replaced or removed before playback ends. 120 seconds bounds all six items.
        assertTrue(StudyServerStub.runUntil(() -> {
            for (Notification notification : notifications.getAllNotifications()) {
                channels.add(notification.getChannelId());
            }
            // The loop stops once the activity is finishing, which the player reaches at the end
            // of the playlist.
            return activity.isFinishing();
        }, Duration.ofSeconds(120)));
        // Comparing with Set.of means every notification seen used "notify", the channel
        // MSAppCompatActivity creates.
        assertEquals(Set.of("notify"), channels);
        assertEquals(ConcludedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        List<String> started = new ArrayList<>();
        // awaitLog(6) waits for at least six lines, and other messages can be among them. Only
        // lines starting "Started viewing " are kept, and they are compared with the playlist in
        // order.
        for (String line : StudyServerStub.awaitLog(6)) {
            String message = new JSONObject(line).getString("message");
            if (message.startsWith("Started viewing ")) {
                started.add(message.substring("Started viewing ".length()));
            }
        }
        assertEquals(expected, started);
    }

    @Test
    public void baselinePlayerPlaysTheClipThenInstructions() throws Exception {
        StudyServerStub.start();
        BaselinePlayerActivity activity = Robolectric.buildActivity(BaselinePlayerActivity.class).setup().get();

        // Done when the baseline clip ends and the player finishes its screen.
        assertTrue(StudyServerStub.runUntil(activity::isFinishing, Duration.ofSeconds(60)));
        assertEquals(InstructionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playbackErrorIsReportedAndTheScreenStays() throws Exception {
        // No server is started, so connecting to the media host fails and ExoPlayer reports
        // ERROR_CODE_IO_NETWORK_CONNECTION_FAILED.
        BaselinePlayerActivity activity = Robolectric.buildActivity(BaselinePlayerActivity.class).setup().get();

        // Matches this exact line at ERROR level. ShadowLog keeps every Log call made during the
        // test, so a line written before the poll still counts.
        assertTrue(StudyServerStub.runUntil(() -> ShadowLog.getLogs().stream().anyMatch(item ->
                item.type == Log.ERROR && item.msg.equals("encountered playback error: ERROR_CODE_IO_NETWORK_CONNECTION_FAILED")),
                Duration.ofSeconds(60)));
        // After the error the screen neither finishes nor starts another activity.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingEitherPlayerReleasesItsPlayerAndNotification() throws Exception {
        StudyServerStub.start();
        Globals.SESSION.put("rotation", "Rotation 2");
        // The same extra and session rotation are given to both players, so one loop covers them.
        for (Class<? extends Activity> screen : List.of(VideoPlayerActivity.class, BaselinePlayerActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SELECTED_SHOW", "JURY_DUTY");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            Activity activity = controller.get();
            // The player reference is taken before teardown so that its state can still be read
            // after destroy.
            ExoPlayer player = activity instanceof VideoPlayerActivity
                    ? ((VideoPlayerActivity) activity).exoPlayer : ((BaselinePlayerActivity) activity).exoPlayer;
            ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
            // Waits until playback has posted a notification, so the zero count below shows that
            // teardown removed it.
            assertTrue(StudyServerStub.runUntil(() -> notifications.size() > 0, Duration.ofSeconds(30)));

            // Runs the normal lifecycle callbacks in order. Idling the main looper then runs
            // anything they posted before the checks.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, notifications.size());
            // STATE_IDLE is the state a stopped or released ExoPlayer reports.
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        }
    }

    @Test
    @Config(shadows = ShadowKeyEventNames.class)
    public void keysFollowEachPlayersRules() {
        VideoPlayerActivity video = startVideoPlayer("JURY_DUTY");
        // Each assert checks the value dispatchKeyEvent returns, where true means the activity
        // reports the key as handled.
        assertFalse(video.dispatchKeyEvent(key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)));
        assertFalse(video.dispatchKeyEvent(key(KeyEvent.KEYCODE_MEDIA_REWIND)));
        assertTrue(video.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_RIGHT)));

        BaselinePlayerActivity baseline = Robolectric.buildActivity(BaselinePlayerActivity.class).setup().get();
        assertTrue(baseline.dispatchKeyEvent(key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)));
        assertFalse(baseline.dispatchKeyEvent(key(KeyEvent.KEYCODE_MEDIA_REWIND)));
        assertFalse(baseline.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_RIGHT)));
    }
}
