/*
 * Second baseline instruction screen: it shows instructions_baseline in the shared instruction
 * layout, and its continue button opens BaselinePlayerActivity, which plays the baseline video.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BaselineInstructionActivity2 extends MSAppCompatActivity {

    TextView tvInstructions;
    Button btnInstructionContinue;
    String rotation;
    private int clickCount = 0;
    private int session = 1;
    boolean isCoViewing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);


        tvInstructions = findViewById(R.id.tvInstructionsBody);
        // The layout and view ids are the same as on the previous screen, so this text is what
        // tells the two steps apart.
        tvInstructions.setText(R.string.instructions_baseline);

        btnInstructionContinue = findViewById(R.id.btnInstructionContinue);
        btnInstructionContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Started without finish(), so this screen stays on the back stack beneath the
                // player.
                Intent nextIntent = new Intent(BaselineInstructionActivity2.this, BaselinePlayerActivity.class);
                BaselineInstructionActivity2.this.startActivity(nextIntent);
            }
        });

    }

}
