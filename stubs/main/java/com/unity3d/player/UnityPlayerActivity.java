// Stand-in for Unity's player activity: an Activity that creates the UnityPlayer in onCreate.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new UnityPlayer(this);
	}
}
