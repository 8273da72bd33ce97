// Stand-in for the Unity engine's UnityPlayer (outside, not rebuilt): the current activity and the
// message channel to the game's C# scripts. Each message is printed and kept for a run to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** What Unity received, one "gameObject|method|message" entry per call. */
    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    /**
     * This stub only prints the message and adds it to messages, unlike Unity, which passes it to
     * the named GameObject's C# method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "|" + method + "|" + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
