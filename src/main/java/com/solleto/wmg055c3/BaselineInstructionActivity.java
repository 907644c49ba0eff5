/*
 * First instruction screen of the baseline sequence: it fills the shared instruction layout with
 * the instructions_1 text and, when the continue button is pressed, opens
 * BaselineInstructionActivity2.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BaselineInstructionActivity extends MSAppCompatActivity {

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
        // The layout is shared with BaselineInstructionActivity2 and InstructionActivity, so this
        // string resource alone decides which step is shown.
        tvInstructions.setText(R.string.instructions_1);

        btnInstructionContinue = findViewById(R.id.btnInstructionContinue);
        btnInstructionContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This activity is not finished, so going back from the next screen returns here.
                Intent nextIntent = new Intent(BaselineInstructionActivity.this, BaselineInstructionActivity2.class);
                BaselineInstructionActivity.this.startActivity(nextIntent);
            }
        });

    }

}
