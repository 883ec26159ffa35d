package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player: the game activity in use, and the messages that the Java
 * side sends to the engine's objects, each printed as one line "unity: OBJECT.METHOD(MESSAGE)" and
 * kept, in that form, in sent.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        sent.add(object + "." + method + "(" + message + ")");
        System.out.println("unity: " + object + "." + method + "(" + message + ")");
    }
}
