package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer. UnitySendMessage keeps each message, where the
 * real one calls the named method on the named game object.
 */
public class UnityPlayer {

    /** Each message sent, as {gameObject, methodName, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
    }
}
