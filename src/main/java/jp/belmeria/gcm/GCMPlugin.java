/*
 * Static bridge state for the game side: holds the registration id that GCMActivity and the intent
 * service store, and reads or clears the launch event of the current GCMActivity. Reads and clears
 * are posted to the UI thread, so GetEvent returns the cached value and a fresh one shows up only
 * on a later call.
 */
package jp.belmeria.gcm;

import com.unity3d.player.UnityPlayer;

import jp.belmeria.Log;

public class GCMPlugin
{
    static final String TAG			= "GCMPlugin";

	static String mGameObject		= null;
	static volatile String mRegistrationId	= null;

	static volatile String event		= null;

	public void Init(String gameObject)
	{
		Log.d(TAG, "Init: " + gameObject);

		mGameObject = gameObject;
	}

	public void Destroy()
	{
	}

	public static void SetRegistrationId(String id)
	{
		mRegistrationId = id;
	}

	public String GetRegistrationId()
	{
		return mRegistrationId;
	}
	
	public String GetEvent()
	{
        final GCMActivity activity = (GCMActivity) UnityPlayer.currentActivity;

		// With nothing cached, a fetch is posted and the current null is returned; the next call
		// sees the result.
		if (event == null)
		{	
			activity.runOnUiThread(new Runnable() 
			{
			    public void run()
			    {
					event = activity.getEvent();
					if (event != null)
					{
						Log.d(TAG, "getEvent " + event);
					}
			    }
			});
		}
		
		return event;
	}
	
	public void ClearEvent()
	{
        final GCMActivity activity = (GCMActivity) UnityPlayer.currentActivity;

		// When nothing is cached, nothing is posted, so the activity's event is left in place.
		if (event != null)
		{	
			activity.runOnUiThread(new Runnable() 
			{
			    public void run()
			    {
					Log.d(TAG, "clearEvent " + event);
					activity.clearEvent();
					event = null;
			    }
			});
		}
	}
}
