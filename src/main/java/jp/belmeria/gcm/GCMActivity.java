/*
 * Cancels pending notifications, requests a GCM registration when none is stored, and captures the
 * "event" extra of the launching intent into a static field. onCreate either calls
 * GCMRegistrar.register with SENDER_ID or hands the stored id to GCMPlugin. GCMPlugin reads the
 * captured event through getEvent and drops it through clearEvent, both on the UI thread.
 */
package jp.belmeria.gcm;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import jp.belmeria.Log;
import jp.belmeria.googleplay.ShopActivity;

public class GCMActivity extends ShopActivity
{
    static final String TAG		= "GCMActivity";

	/**
	 * Static, so every instance shares one captured event until clearEvent sets it to null.
	 */
	static String strEvent		= null;
	
	// SENDER_ID はGCMサーバで取得したAPIのIDを入れる
	protected String SENDER_ID	= null;
    
    @Override public void onCreate(Bundle saveInstanceState)
    {
		Log.d(TAG, "onCreate");

		super.onCreate(saveInstanceState);

		NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mgr.cancelAll();
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		    
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means no registration is stored; the id from register arrives later through
		// the intent service's onRegistered.
		if (regId.equals(""))
		{
		    GCMRegistrar.register(this, SENDER_ID);
		}
		else
		{
			GCMPlugin.SetRegistrationId(regId);
		    Log.v(TAG, "Already registered");
		}
		
		// イベントを取り出し、インテント側はクリアしておく
		Intent intent = getIntent();
		strEvent = intent.getStringExtra("event");
		// After this, a later getIntent in this instance yields "" instead of the old event.
		intent.putExtra("event", "");

		Log.d(TAG, "GCM event " + strEvent);
	}

	@Override public void onDestroy()
	{
		Log.e(TAG, "gcm.onDestroy");

		super.onDestroy();
	}

	@Override public void onPause()
	{
		super.onPause();

		Log.d(TAG, "onPause");
	}

	@Override public void onStart()
	{
		super.onStart();
		
		Log.d(TAG, "onStart");

		NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Runs on every start, not only on create, so notifications posted while the app was in
		// the background are removed when it returns.
		mgr.cancelAll();
	}
	
	public String getEvent()
	{
		return strEvent;
	}
	
	public void clearEvent()
	{
		strEvent = null;
	}
}
