/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt).
 * Holds the current activity and records each UnitySendMessage call, printing it on one line,
 * so that a run or a test can read what the app sent to the Unity side.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String[]> sMessages = new ArrayList<>();

    /**
     * Here the message is only recorded and printed, while Unity delivers it to the method of the
     * named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sMessages) {
            sMessages.add(new String[]{gameObject, method, message});
            sMessages.notifyAll();
        }
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    /** Messages sent so far, each {gameObject, method, message}. */
    public static List<String[]> getMessages() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    public static void clearMessages() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }
}
