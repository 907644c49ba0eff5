/*
 * The click handler trims and checks the field, then writes the ID to two places: the in-memory
 * Globals.SESSION map and SharedPreferences, which outlives the process. It only then starts the
 * next screen.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solleto.wmg055c3.data.Globals;

/**
 * The launcher screen. It takes the participant's member ID, stores it in the session and in
 * prefs "MEMBERID", then opens GetRotationActivity. An empty field shows an error and stays.
 */
public class MainActivity extends MSAppCompatActivity {

    EditText etMemberId;
    Button btnMemberIdContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        etMemberId = findViewById(R.id.etMemberId);

        btnMemberIdContinue = findViewById(R.id.btnMemberIdContinue);
        btnMemberIdContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming first makes an all-space entry count as empty: "  " becomes "" and
                // fails the check below, while "M-1001 " is stored as "M-1001".
                String memberid = etMemberId.getText().toString().trim();
                if (memberid.isEmpty()) {
                    etMemberId.setError(getString(R.string.memberid_required));
                    return;
                }

                // Session and prefs are written only after the check passes, so a rejected entry
                // leaves both as they were.
                Globals.SESSION.put("memberid", memberid);

                SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("MEMBERID", memberid);
                // apply writes the file in the background. The in-memory prefs already hold the
                // value, so a screen that reads it right away gets it.
                editor.apply();

                Intent nextIntent = new Intent(MainActivity.this, GetRotationActivity.class);
                MainActivity.this.startActivity(nextIntent);
            }
        });

    }

}
