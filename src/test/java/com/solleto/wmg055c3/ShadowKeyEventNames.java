/*
 * A Robolectric shadow that @Config installs per test. It replaces one static native method of
 * KeyEvent.
 */
package com.solleto.wmg055c3;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;

/**
 * Robolectric leaves KeyEvent's native nativeKeyCodeToString empty, so keyCodeToString gives the
 * number, where a device gives "KEYCODE_MEDIA_FAST_FORWARD". This shadow names key codes as a
 * device does, from KeyEvent's own KEYCODE_ constants, so that the players' key handling runs.
 */
@Implements(KeyEvent.class)
public class ShadowKeyEventNames extends ShadowKeyEvent {

    @Implementation
    protected static String nativeKeyCodeToString(int keyCode) throws IllegalAccessException {
        // Scans KeyEvent's public fields by reflection on every call. For
        // KEYCODE_MEDIA_FAST_FORWARD it returns "MEDIA_FAST_FORWARD", and keyCodeToString adds the
        // KEYCODE_ prefix back. The first constant with a matching value wins.
        for (Field field : KeyEvent.class.getFields()) {
            if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class && field.getInt(null) == keyCode) {
                return field.getName().substring("KEYCODE_".length());
            }
        }
        // An unknown code gives null, and keyCodeToString then falls back to the number.
        return null;
    }
}
