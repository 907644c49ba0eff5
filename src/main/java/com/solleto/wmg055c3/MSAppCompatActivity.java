/*
 * Each screen's onCreate registers the low-importance "notify" channel. sendLogMessage and
 * sendErrorMessage both log to the device first, under the activity's local class name at info or
 * error level. They then pass the same text to postMessage with level "info" or "error".
 * postMessage packs rotation, memberid, message and level into one JSON object and enqueues the
 * POST, so callers return before the request is made and never learn whether it reached the
 * server.
 */
package com.solleto.wmg055c3;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.NotificationUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the app's screens. It creates the notification channel "notify" that both players post
 * to, and sends study log messages to the study server.
 */
public class MSAppCompatActivity extends AppCompatActivity {

    private static final String LOG_URL = "https://studies.research.example/WMG055/log";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in every subclass's onCreate. The description resource 0 leaves the channel
        // without a description, and creating a channel id that already exists does not add a
        // second channel.
        NotificationUtil.createNotificationChannel(this, "notify", R.string.notification_channel_name,
                0, NotificationUtil.IMPORTANCE_LOW);
    }

    public void sendLogMessage(String rotation, String memberid, String message) {
        Log.i(getLocalClassName(), message);
        postMessage(rotation, memberid, message, "info");
    }

    public void sendErrorMessage(String rotation, String memberid, String message) {
        Log.e(getLocalClassName(), message);
        postMessage(rotation, memberid, message, "error");
    }

    /** Enqueues one JSON POST to the study log; a failed POST is ignored. */
    void postMessage(String rotation, String memberid, String message, String level) {
        JSONObject body = new JSONObject();
        try {
            body.put("rotation", rotation);
            body.put("memberid", memberid);
            body.put("message", message);
            body.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A new client is built for every message, so calls share no connection pool or
        // dispatcher.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(LOG_URL)
                .post(RequestBody.create(body.toString(), JSON))
                .build();

        // enqueue returns at once and runs the call on OkHttp's background threads. Neither
        // callback retries or reports the outcome.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response frees its connection. The status code is never read, so a
                // 404 or 500 ends the same way as a 200.
                response.close();
            }
        });
    }

}
