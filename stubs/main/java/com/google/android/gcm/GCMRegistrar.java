// Stand-in for Google's GCM client library (no registry serves it): registration state kept in
// the app's preferences, and the registration request sent to the device's push service.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar
{
	private static final String PROPERTY_REG_ID = "regId";

	/** Accepts every device: the push-service stand-in plays the device's Google service. */
	public static void checkDevice(Context context)
	{
	}

	/** Throws IllegalStateException unless the app declares its GCMIntentService. */
	public static void checkManifest(Context context)
	{
		String service = context.getPackageName() + ".GCMIntentService";
		try
		{
			context.getPackageManager().getServiceInfo(new ComponentName(context, service), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not define service " + service);
		}
	}

	/** The stored registration id, "" before one is stored. */
	public static String getRegistrationId(Context context)
	{
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String id)
	{
		preferences(context).edit().putString(PROPERTY_REG_ID, id).commit();
	}

	/** Starts the registration request; the answer reaches the app's GCMIntentService. */
	public static void register(Context context, String senderId)
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
