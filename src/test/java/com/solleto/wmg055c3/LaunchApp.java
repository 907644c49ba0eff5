/*
 * Starts the study server process and turns the launch intent's component name into an Activity
 * class. It drives that class through setup like a cold start and prints every TextView under its
 * decor view. The finally block stops the process even when setup throws, so port 443 is free for
 * the next run.
 */
package com.solleto.wmg055c3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test: with the study server stand-in running, it launches the activity
 * that the package manager gives as the package's launch intent, as a device's launcher would, and
 * prints the activity on screen and the text it shows. Run: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StudyServerStub.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the launch component is not an Activity,
            // before any screen is built.
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the launch intent gives the activity the same getIntent() that a device
            // launcher would.
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            System.out.println("On screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
        } finally {
            StudyServerStub.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, prefixed "(hint) ". A field with neither text
            // nor hint prints "(hint) null".
            CharSequence shown = text.getText().length() > 0 ? text.getText() : "(hint) " + text.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        // The walk is depth-first, so text views print in layout order. Subclasses such as Button
        // and EditText are TextViews too and get printed.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
