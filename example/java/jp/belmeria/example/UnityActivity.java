package jp.belmeria.example;

import jp.belmeria.gcm.GCMActivity;

/**
 * The example game's activity: the plug-in's GCMActivity with the game's sender id.
 */
public class UnityActivity extends GCMActivity
{
	{
		SENDER_ID = GCMIntentService.SENDER;
	}
}
