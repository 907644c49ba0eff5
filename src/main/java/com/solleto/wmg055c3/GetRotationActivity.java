/*
 * Picks a rotation at random from a control JSON file fetched over HTTP, saves it and moves on to
 * InstructionActivity. onCreate starts runCell, which queues the request with OkHttp. The response
 * is handled on OkHttp's worker thread, where the rotations array is parsed with toStringArray and
 * one entry is chosen. The result is written both to Globals.SESSION and to the ROTATION shared
 * preference before the next screen is started. While the request runs, the screen shows only its
 * layout.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solleto.wmg055c3.data.Globals;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRotationActivity extends MSAppCompatActivity {

    String rotation = "";
    JSONObject objControl;
    String cell = "";
    String[] cellsAvailable;
    String[] rotationsAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_rotation);


        try {
            runCell();
        } catch (IOException e) {
            // runCell declares IOException, so it is wrapped as an unchecked exception here; the
            // request itself runs later, and its failures arrive in the callback instead.
            throw new RuntimeException(e);
        }

    }
    void runCell() throws IOException {

        String url = "https://studies.research.example/WMG055/control/c3_control.json";

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once and the callback runs off the main thread, which is why the next
        // activity is started from inside the callback rather than after this call.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the call is cancelled and no activity is started, so the
                // app stays on this screen.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body into memory and closes it; it can be called only
                // once per response.
                String res = response.body().string();

                JSONObject ctrlObj;

                try {
                    ctrlObj = new JSONObject(res);
                    rotationsAvailable = toStringArray(ctrlObj.getJSONArray("rotations"));

                    Random randomizer = new Random();
                    // nextInt(length) gives an index from 0 to length-1, e.g. 0, 1 or 2 for three
                    // rotations. An empty rotations array makes it throw IllegalArgumentException,
                    // which the JSONException handler below does not catch.
                    int rndRotationIndex = randomizer.nextInt(rotationsAvailable.length);
                    rotation = rotationsAvailable[rndRotationIndex];

                    // BaselinePlayerActivity checks the session map first; the preference written
                    // below outlives the process and is what MediaSelectionActivity reads.
                    Globals.SESSION.put("rotation", rotation);

                    SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("ROTATION", rotation);
                    // apply() writes to disk asynchronously but updates the in-memory preferences
                    // at once, so later reads in this process already see the new rotation.
                    editor.apply();
                    Log.i("Rotation", rotation);


                    Intent intent = new Intent(GetRotationActivity.this, InstructionActivity.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    // A body that is not JSON, or one with a missing or non-array rotations key,
                    // ends here: the trace is printed and no navigation happens.
                    e.printStackTrace();
                }

            }
        });

    }

    void runRotations() {
        String cell_set = "";
        // The spellings Cell N and CELL N both map to the key cell_N_rotations for N from 1 to 7;
        // any other label leaves cell_set empty.
        switch(cell) {
            case "Cell 1" :
            case "CELL 1" :
                cell_set="cell_1_rotations";
                break;
            case "Cell 2" :
            case "CELL 2" :
                cell_set="cell_2_rotations";
                break;
            case "Cell 3" :
            case "CELL 3" :
                cell_set="cell_3_rotations";
                break;
            case "Cell 4" :
            case "CELL 4" :
                cell_set="cell_4_rotations";
                break;
            case "Cell 5" :
            case "CELL 5" :
                cell_set="cell_5_rotations";
                break;
            case "Cell 6" :
            case "CELL 6" :
                cell_set="cell_6_rotations";
                break;
            case "Cell 7" :
            case "CELL 7" :
                cell_set="cell_7_rotations";
                break;
        }

        try {
            rotationsAvailable = toStringArray(objControl.getJSONArray(cell_set));

            Random randomizer = new Random();
            int rnd = randomizer.nextInt(rotationsAvailable.length);
            rotation = rotationsAvailable[rnd];

            Globals.SESSION.put("rotation", rotation);
            Log.i("Rotation", rotation);

            Intent intent = new Intent(GetRotationActivity.this, InstructionActivity.class);
            startActivity(intent);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }

    void BAK_runRotations() throws IOException {

        String url = "https://studies.research.example/WMG055/control/netflixpause_control.json";

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String res = response.body().string();

                JSONObject ctrlObj;
                String cell_set = "";
                try {
                    ctrlObj = new JSONObject(res);
                    JSONObject objControl = (JSONObject) ctrlObj.get("control");


                    switch(cell) {
                        case "Cell 1" :
                        case "CELL 1" :
                            cell_set="cell_1_rotations";
                            break;
                        case "Cell 2" :
                        case "CELL 2" :
                            cell_set="cell_2_rotations";
                            break;
                        case "Cell 3" :
                        case "CELL 3" :
                            cell_set="cell_3_rotations";
                            break;
                        case "Cell 4" :
                        case "CELL 4" :
                            cell_set="cell_4_rotations";
                            break;
                        case "Cell 5" :
                        case "CELL 5" :
                            cell_set="cell_5_rotations";
                            break;
                        case "Cell 6" :
                        case "CELL 6" :
                            cell_set="cell_6_rotations";
                            break;
                        case "Cell 7" :
                        case "CELL 7" :
                            cell_set="cell_7_rotations";
                            break;
                    }

                    rotationsAvailable = toStringArray(objControl.getJSONArray(cell_set));

                    Random randomizer = new Random();
                    int rndRotationIndex = randomizer.nextInt(rotationsAvailable.length);
                    rotation = rotationsAvailable[rndRotationIndex];

                    Globals.SESSION.put("rotation", rotation);
                    Log.i("ROTATION", rotation);

                    Intent intent = new Intent(GetRotationActivity.this, InstructionActivity.class);
                    startActivity(intent);
                    finish();


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Converts a JSONArray into a String array of the same length. optString turns non-string
     * elements into their string form, e.g. [1, "A"] gives {"1", "A"}. A null array gives an empty
     * array rather than an exception.
     */
    public static String[] toStringArray(JSONArray array) {
        if(array==null)
            return new String[0];

        String[] arr = new String[array.length()];
        for(int i=0; i<arr.length; i++) {
            arr[i] = array.optString(i);
        }
        return arr;
    }



}
