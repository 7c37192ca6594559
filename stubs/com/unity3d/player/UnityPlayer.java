package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine: each message for the game is logged under tag "Unity". */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs, whereas Unity delivers the message.
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}
