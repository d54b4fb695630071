// Stand-in for the Unity engine's player (not served by any registry): no scene runs here, so a message
// that Unity would deliver to a GameObject is only logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
