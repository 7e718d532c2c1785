// Stand-in for Google's push service: answers the app's registration request and pushes
// messages, each delivered to the app's GCMIntentService the way Android starts a service.
package jp.belmeria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import java.util.UUID;

import org.robolectric.Robolectric;

public final class PushService
{
	/** Answers the app's pending registration request with a new id, and returns that id. */
	public static String register(Application app)
	{
		Intent request = nextRequest(app);
		String id = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage() + ":"
				+ request.getStringExtra("sender") + ":" + UUID.randomUUID();
		deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
		return id;
	}

	/** Answers the app's pending registration request with an error. */
	public static void fail(Application app, String errorId)
	{
		nextRequest(app);
		deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", errorId));
	}

	public static void push(Application app, String message, String event)
	{
		deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("event", event));
	}

	private static Intent nextRequest(Application app)
	{
		Intent request;
		do
		{
			request = shadowOf(app).getNextStartedService();
			if (request == null)
			{
				throw new IllegalStateException("no registration request");
			}
		}
		while (!"com.google.android.c2dm.intent.REGISTER".equals(request.getAction()));
		return request;
	}

	@SuppressWarnings("unchecked")
	private static void deliver(Application app, Intent intent)
	{
		String service = app.getPackageName() + ".GCMIntentService";
		intent.setClassName(app, service);
		try
		{
			Robolectric.buildService((Class<? extends Service>) Class.forName(service), intent).create().startCommand(0, 1);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
