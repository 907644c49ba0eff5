/*
 * Instruction screen shown before media selection, reached after the baseline video or after a
 * rotation is picked. It shows instructions_2 in the shared instruction layout, and its continue
 * button opens MediaSelectionActivity.
 */
package com.solleto.wmg055c3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InstructionActivity extends MSAppCompatActivity {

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
        tvInstructions.setText(R.string.instructions_2);

        btnInstructionContinue = findViewById(R.id.btnInstructionContinue);
        btnInstructionContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This screen is left on the back stack, so when goBack in MediaSelectionActivity
                // finishes that activity, the user lands back here.
                Intent nextIntent = new Intent(InstructionActivity.this, MediaSelectionActivity.class);
                InstructionActivity.this.startActivity(nextIntent);
            }
        });

    }

}
