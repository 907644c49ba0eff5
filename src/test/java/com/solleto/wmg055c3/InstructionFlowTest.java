/*
 * One helper builds a screen, compares its body TextView with the expected string resource, clicks
 * Continue and checks the class of the next activity started. The tests call it for each
 * instruction screen in turn.
 */
package com.solleto.wmg055c3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each instruction screen shows its text, and Continue opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class InstructionFlowTest {

    private static void assertContinueOpens(Class<? extends Activity> screen, int text, Class<?> next) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        TextView body = activity.findViewById(R.id.tvInstructionsBody);
        // The comparison uses getString, so it follows the resource, not fixed wording, and
        // editing the text does not break it.
        assertEquals(activity.getString(text), body.getText().toString());

        activity.findViewById(R.id.btnInstructionContinue).performClick();
        // getNextStartedActivity gives null when the click starts nothing, so that case fails with
        // a NullPointerException, not an assertion message.
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void instructionsLeadToShowSelection() {
        assertContinueOpens(InstructionActivity.class, R.string.instructions_2, MediaSelectionActivity.class);
    }

    @Test
    public void baselineInstructionsLeadToBaselinePlayer() {
        // Each call builds a fresh activity, so the chain checks each screen's Continue target,
        // not a real back stack.
        assertContinueOpens(BaselineInstructionActivity.class, R.string.instructions_1, BaselineInstructionActivity2.class);
        assertContinueOpens(BaselineInstructionActivity2.class, R.string.instructions_baseline, BaselinePlayerActivity.class);
    }
}
