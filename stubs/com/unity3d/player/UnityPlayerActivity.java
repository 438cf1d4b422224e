package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, the activity a Unity game runs in. Unity is the host
 * and is not rebuilt here; this only gives the plugin's activity its base class.
 */
public class UnityPlayerActivity extends Activity {
}
