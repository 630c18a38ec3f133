package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer, the host that loads this library; a game build takes Unity's
 * own. It holds the activity the host gives and prints each message for Unity on one line.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage\t" + gameObject + "\t" + method + "\t" + message);
    }
}
