/*
 * Stand-in for the Unity engine's player (host program, not rebuilt here). It hands each message
 * the Java side sends to Unity on the way Unity would receive it: as a log line, also printed as
 * one line so that a run shows every answer.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + " " + message;
		Log.i(TAG, line);
		System.out.println("UnitySendMessage " + line);
	}
}
