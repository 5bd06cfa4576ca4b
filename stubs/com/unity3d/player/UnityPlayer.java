// Stand-in for the Unity host: the two members of com.unity3d.player.UnityPlayer that the SDK calls.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, in order, as the line that was printed. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String message) {
        String line = "UnitySendMessage " + obj + " " + method + " " + message;
        System.out.println(line);
        messages.add(line);
    }
}
