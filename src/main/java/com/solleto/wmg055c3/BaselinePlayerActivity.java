/*
 * Plays one fixed baseline video full screen with ExoPlayer, keeps its on-screen controls hidden
 * and binds a media notification to the same player. onCreate builds the player and attaches the
 * player view, the separate control view and the notification manager to it. It then registers a
 * listener and prepares and plays the video. When playback ends, the listener opens
 * InstructionActivity and finishes this screen; a playback error is reported through
 * sendErrorMessage with the rotation and member id resolved in onCreate. dispatchKeyEvent passes
 * only fast-forward on.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solleto.wmg055c3.data.Globals;

public class BaselinePlayerActivity extends MSAppCompatActivity {

    private static final String LOG_TAG = "BaselinePlayerActivity";

    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    ExoPlayer exoPlayer;
    PlayerView styledPlayerView;
    PlayerControlView styledPlayerControlView;
    private String rotation = "";
    private String cell = "";
    private String memberid = "";
    SharedPreferences prefs;

    boolean canPlayThru = false;

    PlayerNotificationManager playerNotificationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();

        // These flags let the window show over the lock screen, wake the display and keep it from
        // sleeping while the video plays.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Hide the status bar so the window takes up the entire screen.
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        audioFocusChangeListener =
                new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                    }
                };




        setContentView(R.layout.activity_video_player);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();


        styledPlayerView = findViewById(R.id.styledPlayerView);
        styledPlayerControlView = findViewById(R.id.player_control_view);



        exoPlayer = new ExoPlayer.Builder(this).build();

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

        styledPlayerView.hideController();
        // A 1 ms timeout hides any controller that does appear almost at once; together with
        // hideController() this keeps the controls off screen.
        styledPlayerView.setControllerShowTimeoutMs(1);
        styledPlayerControlView.hide();
        styledPlayerControlView.setShowTimeoutMs(1);
        styledPlayerControlView.setPlayer(exoPlayer);

        // Posts a media notification under Globals.NOTIFICATION_ID with the channel id notify; it
        // tracks whichever player is set on it.
        this.playerNotificationManager =
                new PlayerNotificationManager.Builder(this,
                        Globals.NOTIFICATION_ID,
                        "notify")
                        .build();

        this.playerNotificationManager.setUseFastForwardAction(false);
        this.playerNotificationManager.setUseRewindAction(false);

        this.playerNotificationManager.setPlayer(exoPlayer);

        exoPlayer.setPlayWhenReady(true);

        // check for rotation
        if (Globals.SESSION.get("rotation") != null) {
            // The in-memory session value set by GetRotationActivity wins; the stored ROTATION
            // preference, also written there, is the fallback, and C1R1 is the default after that.
            rotation = Globals.SESSION.get("rotation");
        } else {
            rotation = prefs.getString("ROTATION", "C1R1");
        }

        if(Globals.SESSION.get("memberid") != null) {
            // The member id is resolved in the same order. In this class both values are used only
            // in the error report.
            memberid = Globals.SESSION.get("memberid");
        } else {
            memberid = prefs.getString("MEMBERID", "12345");
        }

        exoPlayer.addMediaItem(MediaItem.fromUri("https://studies.research.example/NFX007/Zen_2min.mp4"));


        exoPlayer.addListener(new Player.Listener() {

             @Override
             public void onPlaybackStateChanged(int playbackState) {
                 Log.i("PLAYBACKSTATE", "PBS : " + playbackState);
                 // The end of the single queued item moves the flow on; finish() keeps this screen
                 // off the back stack behind the instructions.
                 if(playbackState == Player.STATE_ENDED) {
                     exoPlayer.clearMediaItems();
                     exoPlayer.release();
                     Intent instructionIntent = new Intent(BaselinePlayerActivity.this, InstructionActivity.class);
                     BaselinePlayerActivity.this.startActivity(instructionIntent);
                     BaselinePlayerActivity.this.finish();
                 }
             }

            @Override
            public void onPlayerError(PlaybackException pbe) {
                // Gives a constant name such as ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, which
                // becomes the report text; the screen itself stays open.
                String errorCode = pbe.getErrorCodeName();

                 String message = "encountered playback error: " + errorCode;

                BaselinePlayerActivity.this.sendErrorMessage(rotation, memberid, message);

            }

        });

        exoPlayer.prepare();
        // Repeat must stay off: with one item and REPEAT_MODE_ONE or REPEAT_MODE_ALL the player
        // never reaches STATE_ENDED and the flow would not continue.
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        exoPlayer.play();

    }

    /**
     * Splits a non-negative count of seconds into minutes and zero-padded seconds. For example,
     * 125 gives secs 5, padded to 05, and mins 2, so the result is 2:05.
     */
    String formatCountdown(int remaining) {
        int secs = remaining % 60;
        String strsecs = "";

        if (secs < 10) {
            strsecs = "0" + secs;
        } else {
            strsecs = secs + "";
        }
        int mins = remaining / 60;
        return mins + ":" + strsecs;
    }


    @Override
    protected void onPause() {
        super.onPause();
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
        playerNotificationManager.setPlayer(null);
        exoPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Each key event first hides both controllers, so key presses don't leave them on screen.
        styledPlayerView.hideController();
        styledPlayerControlView.hide();

        Log.i("DKE", KeyEvent.keyCodeToString(event.getKeyCode()));

        // Keys are matched by constant name. Fast-forward goes to the player view, and then to the
        // default handling if the view did not use it.
        if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_FAST_FORWARD")) {
            return styledPlayerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);

        } else if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_REWIND")) {
            // Rewind and all other keys return false without calling super, so the activity's key
            // callbacks such as onKeyDown are skipped for them.
            return false;
        }else if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_PLAY_PAUSE")) {

        }

        return false;

    }
}
