/*
 * Static state that lasts as long as the app process. The HashMap has no synchronization and is
 * never reset by this code.
 */
package com.solleto.wmg055c3.data;

import java.util.HashMap;

/**
 * Values shared by the screens of one run of the app. SESSION holds "memberid" (set by
 * MainActivity) and "rotation" (set by GetRotationActivity); the players post their media
 * notification under NOTIFICATION_ID.
 */
public class Globals {

    public static final HashMap<String, String> SESSION = new HashMap<>();

    public static final int NOTIFICATION_ID = 1;

}
