/*
 * Plays one viewing session full screen. The show named by the launching intent supplies three
 * program segments, which are queued in one ExoPlayer playlist alongside files from the pod base
 * URL chosen by a rotation label. onCreate builds the player and attaches it to the styled view,
 * the control view and a media notification. It then reads the rotation and member id, queues the
 * items and prepares. A player listener passes each started item and any playback error to the
 * inherited sendLogMessage and sendErrorMessage, and when the playlist ends it releases the player
 * and opens ConcludedActivity. dispatchKeyEvent keeps key presses away from the player views.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.solleto.wmg055c3.data.Globals;

/**
 * One player serves the activity's whole life, and both views and the notification manager share
 * it. It must not be used after release(), which happens both in the ended handler and in
 * onDestroy.
 */
public class VideoPlayerActivity extends MSAppCompatActivity {

    private static final String LOG_TAG = "VideoPlayerActivity";

    /**
     * Segment file names are appended to this base, while the opening file and both pods of each
     * rotation are appended to the pod base below.
     */
    private static final String BASE_CONTENT_URL = "https://s3.us-west-2.amazonaws.com/studies.example/WMG055/amazon/program/";
    private static final String BASE_AD_PODS_URL = "https://s3.us-west-2.amazonaws.com/studies.example/WMG055/amazon/adpods/";
    private static final String BASE_PREROLLS_URL = "https://studies.example/WMG055/prerolls/";

    /**
     * The callback ignores every focus change, so nothing in playback reacts through this
     * listener.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    PlayerView styledPlayerView;
    PlayerControlView styledPlayerControlView;
    ExoPlayer exoPlayer;
    PlayerNotificationManager playerNotificationManager;

    /**
     * These are only initial values: onCreate always overwrites rotation and memberid from the
     * session or preferences, and selectedMedia from the intent.
     */
    private String rotation = "C6R1";
    private String memberid = "000000";
    private String selectedMedia = "";

    SharedPreferences prefs;

    /**
     * The three program segments of the chosen show. The show switch in onCreate sets them, and
     * every rotation case queues them in the order ps1, ps2, ps3.
     */
    MediaItem ps1;
    MediaItem ps2;
    MediaItem ps3;

    CircularProgressIndicator progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set full screen
        Window win = getWindow();
        // Lets the window appear over the keyguard and turn the display on, so playback is visible
        // even if the device was locked or asleep. Keeping the screen on stops it dimming during
        // long segments.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides the status bar so the video fills the display.
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Nothing
            }
        };

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_video_player);

        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.INVISIBLE);

        // Stored values are read only when the session map has no entry for a key.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Get Views...
        styledPlayerView = findViewById(R.id.styledPlayerView);
        styledPlayerControlView = findViewById(R.id.player_control_view);

        // Let's set up the exoplayer..
        DefaultRenderersFactory mRenderersFactory = new DefaultRenderersFactory(getApplicationContext())
                .setEnableDecoderFallback(true);

        // Get Default Exoplayer
        exoPlayer = new SimpleExoPlayer.Builder(this, mRenderersFactory).build();

        // Seek and skip buttons are removed from both the styled view and the separate control
        // view. Auto-show is off, so the controller does not pop up by itself when playback starts
        // or pauses.
        styledPlayerView.setShowFastForwardButton(false);
        styledPlayerView.setShowRewindButton(false);
        styledPlayerView.setShowNextButton(false);
        styledPlayerView.setShowPreviousButton(false);
        styledPlayerView.setControllerAutoShow(false);
        styledPlayerView.setPlayer(exoPlayer);

        styledPlayerControlView.setShowFastForwardButton(false);
        styledPlayerControlView.setShowRewindButton(false);
        styledPlayerControlView.setShowNextButton(false);
        styledPlayerControlView.setShowPreviousButton(false);

        // Hide the controller in Styled player view.
        styledPlayerView.hideController();
        // With a 1 ms timeout, any controller that does get shown, for example by a touch, hides
        // again almost at once.
        styledPlayerView.setControllerShowTimeoutMs(1);

        styledPlayerControlView.hide();
        styledPlayerControlView.setShowTimeoutMs(1);

        // Both views drive the same player instance.
        styledPlayerControlView.setPlayer(exoPlayer);

        // Posts a media notification under Globals.NOTIFICATION_ID on the channel with id notify.
        // The notification also leaves out fast-forward and rewind, matching the on-screen
        // controls.
        playerNotificationManager = new PlayerNotificationManager.Builder(this, Globals.NOTIFICATION_ID, "notify")
                .build();
        playerNotificationManager.setUseFastForwardAction(false);
        playerNotificationManager.setUseRewindAction(false);
        playerNotificationManager.setPlayer(exoPlayer);


        // Go ahead and try playing
        exoPlayer.setPlayWhenReady(true);

        // A session value wins over the stored preference. For example, with no session rotation
        // and no stored ROTATION, rotation becomes C1R1.
        if (Globals.SESSION.get("rotation") != null)
            this.rotation = Globals.SESSION.get("rotation");
        else
            this.rotation = prefs.getString("ROTATION", "C1R1");

        if (Globals.SESSION.get("memberid") != null)
            this.memberid = Globals.SESSION.get("memberid");
        else
            this.memberid = prefs.getString("MEMBERID", "12345");

        // SELECTED_SHOW must be present, because switching on a null String throws
        // NullPointerException.
        this.selectedMedia = getIntent().getStringExtra("SELECTED_SHOW");
        Log.i("VPA", "selectedMedia : " + this.selectedMedia);

        // Show keys are matched exactly. Any other value leaves ps1 to ps3 null.
        switch (this.selectedMedia) {
            case "JUDY_JUSTICE":
                this.ps1 = MediaItem.fromUri(BASE_CONTENT_URL + "JudyJustice_PS1.mp4");
                this.ps2 = MediaItem.fromUri(BASE_CONTENT_URL + "JudyJustice_PS2.mp4");
                this.ps3 = MediaItem.fromUri(BASE_CONTENT_URL + "JudyJustice_PS3.mp4");
                break;

            case "JURY_DUTY":
                this.ps1 = MediaItem.fromUri(BASE_CONTENT_URL + "JuryDuty_PS1.mp4");
                this.ps2 = MediaItem.fromUri(BASE_CONTENT_URL + "JuryDuty_PS2.mp4");
                this.ps3 = MediaItem.fromUri(BASE_CONTENT_URL + "JuryDuty_PS3.mp4");
                break;

            case "REGULAR_HEROES":
                this.ps1 = MediaItem.fromUri(BASE_CONTENT_URL + "RegularHeroes_PS1.mp4");
                this.ps2 = MediaItem.fromUri(BASE_CONTENT_URL + "RegularHeroes_PS2.mp4");
                this.ps3 = MediaItem.fromUri(BASE_CONTENT_URL + "RegularHeroes_PS3.mp4");
                break;

            default:
                break;

        }

        // The listener is added before the items are queued and before prepare(), so it sees the
        // first item's transition and the state changes that prepare() causes.
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Logs the raw state number, for example 2 for buffering, 3 for ready and 4 for
                // ended.
                Log.i("PLAYBACKSTATE","PBS : " + playbackState);

                // STATE_ENDED is reached after the last item because repeat is off.
                if (playbackState == Player.STATE_ENDED) {
                    // The player is cleared and released before the hand-off, so the decoders are
                    // freed before the next screen starts. finish() then ends this activity, which
                    // also runs onDestroy.
                    exoPlayer.clearMediaItems();
                    exoPlayer.release();
                    Intent concludedIntent = new Intent(VideoPlayerActivity.this, ConcludedActivity.class);
                    startActivity(concludedIntent);
                    finish();
                }
            }

            @Override
            public void onPlayerError(PlaybackException pbe) {
                // getErrorCodeName returns the constant's name rather than its number, so the
                // message reads like encountered playback error:
                // ERROR_CODE_IO_NETWORK_CONNECTION_FAILED. The player itself is left as it is
                // here.
                String errorCode = pbe.getErrorCodeName();
                String msg = "encountered playback error: " + errorCode;
                sendErrorMessage(rotation, memberid, msg);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Log.i("VPA", "onMediaItemTransition : reason = " + reason);

                // The URL of the item that started; mediaItem is null once the playlist is cleared.
                String currentMediaItem = mediaItem == null ? null : mediaItem.localConfiguration.uri.toString();

                // An automatic move to the next item is logged, and so is a playlist change, which
                // covers the first item. Seeks and repeats are not logged.
                if (currentMediaItem != null && (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO
                        || reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED)) {
                    // For example, when the second item finishes and the third starts with reason
                    // AUTO, the message is Started viewing followed by that item's full URL,
                    // together with the current rotation and member id.
                    String msg = "Started viewing " + currentMediaItem;
                    sendLogMessage(rotation, memberid, msg);
                }
            }

        });

        // Labels are matched exactly and case-sensitively. A label outside Rotation 1 to Rotation
        // 8 adds no items.
        switch (this.rotation) {
            // Every rotation queues the same six items: one opening file from the pod base,
            // segment 1, pod 1, segment 2, pod 2, segment 3. Only the three pod file names differ,
            // so the segment items sit at indexes 1, 3 and 5.
            case "Rotation 1":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_Att_30.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot1_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot1_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            // Same six-item layout as Rotation 1, using the Rot2 pod files.
            case "Rotation 2":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_GMC_15.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot2_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot2_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            // Same layout again. From here to Rotation 8, only the opening file and the RotN
            // suffix of the two pods change.
            case "Rotation 3":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_StateFarm_30.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot3_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot3_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            case "Rotation 4":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_Sonic_15.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot4_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot4_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            case "Rotation 5":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_CapitalOne_30.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot5_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot5_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            case "Rotation 6":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_Quaker_15.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot6_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot6_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            case "Rotation 7":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_Walmart_30.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot7_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot7_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            case "Rotation 8":
                // Program Segment 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AMZ_Loreal_15.mp4"));
                exoPlayer.addMediaItem(this.ps1);

                // Pod 1
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot8_1.mp4"));

                // Program Segment 2
                exoPlayer.addMediaItem(this.ps2);

                // Pod 2
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_PODS_URL + "AdPod_C3_Rot8_2.mp4"));

                // Program Segment 3
                exoPlayer.addMediaItem(this.ps3);

                break;
            default:
                break;

        }

        // Prepare to start playback...
        exoPlayer.prepare();

        // REPEAT_MODE_OFF lets the playlist reach STATE_ENDED and triggers the hand-off to
        // ConcludedActivity.
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        // playWhenReady was already set before the items were queued. Playback begins as soon as
        // prepare() has buffered the first item.
        exoPlayer.setPlayWhenReady(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only logs; nothing in this class pauses or releases the player when the activity leaves
        // the foreground.
        Log.i("onPause", "Paused...?");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Leaving the screen before the end stops playback and removes the media notification.
    @Override
    protected void onDestroy() {
        // The notification manager is detached while the player is still live, and only then is
        // the player released.
        playerNotificationManager.setPlayer(null);
        exoPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key press first hides both controllers, so remote input never leaves them on
        // screen.
        styledPlayerView.hideController();
        styledPlayerControlView.hide();

        // super.dispatchKeyEvent is never called, so no key reaches the views or the player
        // whatever is returned. The return value only tells the caller whether the key was
        // consumed.
        Log.i("DKE", KeyEvent.keyCodeToString(event.getKeyCode()));
        // Fast-forward and rewind are the only keys reported as not consumed.
        if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_FAST_FORWARD")) {
            return false;
        }

        if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_REWIND")) {
            return false;
        }

        // Play/pause is consumed here, so it does not reach the player through this screen.
        if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_PLAY_PAUSE")) {
            return true;
        }

        if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_DPAD_UP")) {
            return true;
        }

        if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_DPAD_CENTER")) {
            return true;
        }

        // Any key not named above is consumed as well, which gives the same result as the explicit
        // true branches above.
        return true;
    }

}
