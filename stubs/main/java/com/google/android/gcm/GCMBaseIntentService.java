// Stand-in for Google's GCM client library (no registry serves it): the service that receives
// the push service's answers and messages and hands each to the app's callbacks.
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Unlike Google's IntentService-based class, this stub ignores the sender id and calls the
 * callbacks synchronously in onStartCommand.
 */
public abstract class GCMBaseIntentService extends Service
{
	protected GCMBaseIntentService(String senderId)
	{
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
		{
			String id = intent.getStringExtra("registration_id");
			if (id != null)
			{
				GCMRegistrar.setRegistrationId(this, id);
				onRegistered(this, id);
			}
			else if (intent.getStringExtra("error") != null)
			{
				onError(this, intent.getStringExtra("error"));
			}
			else if (intent.getStringExtra("unregistered") != null)
			{
				onUnregistered(this, intent.getStringExtra("unregistered"));
			}
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
		{
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
