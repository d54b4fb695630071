// Stand-in for the Unity engine's player activity (not served by any registry): a plain Activity that
// shows no game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
