// Stand-in for Unity's player (the engine is served nowhere): it only records the activity
// that hosts it, as Unity's C# side finds it through currentActivity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;

	public UnityPlayer(Activity activity)
	{
		currentActivity = activity;
	}
}
