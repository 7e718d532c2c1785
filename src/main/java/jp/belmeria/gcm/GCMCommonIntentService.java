/*
 * Handles GCM callbacks: a new registration id is stored in GCMPlugin, errors are logged, and each
 * message becomes a status-bar notification. Tapping the notification opens the package's
 * UnityActivity with the message's "event" extra, which GCMActivity captures in onCreate.
 * Subclasses pass the sender id to the constructor and must call SetAppNameId and SetAppIconId
 * before messages arrive, because onMessage reads both resource ids.
 */
package jp.belmeria.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;

import jp.belmeria.Log;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class GCMCommonIntentService extends GCMBaseIntentService {

	private static final String TAG 	= "GCMCommonIntentService";

	/**
	 * Drawable resource id used as the notification icon.
	 */
	protected int mAppIconId;
	/**
	 * String resource id for the title, also reused as the notification id.
	 */
	protected int mAppNameId;
	
    public GCMCommonIntentService(String sender_id)
    {
    	super(sender_id);
    }

	@Override
    public void onRegistered(Context context, String registrationId)
	{
		GCMPlugin.SetRegistrationId(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
    }

    @Override
    public void onError(Context context, String errorId)
    {
    	Log.w(TAG, "id: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
    	final String name = context.getString(mAppNameId);
    	final String msg  = intent.getStringExtra("message");
    	final String event = intent.getStringExtra("event");
    	
        // The target class comes from the package name, e.g. package com.example.game gives
        // com.example.game.UnityActivity.
        final String activity = context.getPackageName() + ".UnityActivity";
        
    	Log.w(TAG, "app: " + name + " class: " + activity + " message: " + msg + " event: " + event);

        try
        {
	        NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

	        Notification n = new Notification(mAppIconId, name, System.currentTimeMillis());
	        // Only auto-cancel is set, so a tap dismisses the notification.
	        n.flags = Notification.FLAG_AUTO_CANCEL;

	        Intent intentSub = new Intent();
	        intentSub.setClassName(context, activity);
	        intentSub.putExtra("event", event);

	        // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its
	        // extras are replaced, so a tap carries the newest message's event.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentSub, PendingIntent.FLAG_UPDATE_CURRENT);
	        n.setLatestEventInfo(getApplicationContext(), name, msg, contentIntent);

	        // A fixed id means each new message replaces the previous notification instead of
	        // stacking.
	        mgr.notify(mAppNameId, n);
        }
        catch (Exception e)
        {
        	Log.e(TAG, "error: " + e.getMessage().toString());
        }
    }
    
    protected void SetAppNameId(int id)
    {
    	mAppNameId = id;
    }
    
    protected void SetAppIconId(int id)
    {
    	mAppIconId = id;
    }
}
