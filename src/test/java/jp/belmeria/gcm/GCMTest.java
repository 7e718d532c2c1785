/*
 * Checks the GCM flow end to end. Creating UnityActivity sends a registration request, PushService
 * answers it or pushes messages into GCMIntentService, and GCMPlugin reports the id and event
 * while notifications are built and cancelled. Every test starts from the statics reset in
 * forgetLastRun.
 */
package jp.belmeria.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import jp.belmeria.example.R;
import jp.belmeria.example.UnityActivity;
import jp.belmeria.stubs.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
	private final GCMPlugin plugin = new GCMPlugin();

	/**
	 * GCMPlugin's static id and event outlive a single test, so without this reset a value from
	 * one test would leak into the next.
	 */
	@Before
	public void forgetLastRun()
	{
		GCMPlugin.mRegistrationId = null;
		GCMPlugin.event = null;
	}

	@Test
	public void firstStartRegistersWithSenderId()
	{
		// A notification posted before launch lets the test see that creating the activity cancels
		// it.
		app.getSystemService(NotificationManager.class).notify(1, new Notification());
		UnityActivity activity = Robolectric.buildActivity(UnityActivity.class).create().get();

		assertEquals(0, notifications.size());
		Intent request = shadowOf(app).peekNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(activity.SENDER_ID, request.getStringExtra("sender"));
		// register consumes the REGISTER request and answers with a fresh id, which both the
		// plug-in and the registrar's preferences should then hold.
		String id = PushService.register(app);
		assertEquals(id, plugin.GetRegistrationId());
		assertEquals(id, GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void laterStartUsesStoredId()
	{
		Robolectric.buildActivity(UnityActivity.class).create();
		String id = PushService.register(app);
		// Clearing the static leaves only the id stored in preferences, so the second creation
		// must read it back. Since register already took the first request, a null next service
		// shows that no new request was sent.
		GCMPlugin.mRegistrationId = null;

		Robolectric.buildActivity(UnityActivity.class).create();

		assertEquals(id, plugin.GetRegistrationId());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void registrationErrorIsLogged()
	{
		Robolectric.buildActivity(UnityActivity.class).create();
		PushService.fail(app, "SERVICE_NOT_AVAILABLE");

		// get(0) is the first entry under that tag. The error is expected as a warning prefixed
		// "id: ", and no id is set.
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("GCMCommonIntentService").get(0);
		assertEquals(Log.WARN, item.type);
		assertEquals("id: SERVICE_NOT_AVAILABLE", item.msg);
		assertNull(plugin.GetRegistrationId());
	}

	@Test
	public void messageShowsOneNotificationThatOpensTheGame()
	{
		PushService.push(app, "first", "event1");
		PushService.push(app, "second", "event2");

		// Both pushes use the notification id R.string.app_name, so the second replaces the first,
		// and its text and event are the ones expected.
		assertEquals(1, notifications.size());
		Notification n = notifications.getNotification(R.string.app_name);
		assertEquals(android.R.drawable.sym_def_app_icon, n.icon);
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("second", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("jp.belmeria.example.UnityActivity", opens.getComponent().getClassName());
		assertEquals("event2", opens.getStringExtra("event"));
	}

	@Test
	public void eventReachesUnityOnceAndStartCancelsNotifications()
	{
		PushService.push(app, "message", "event1");
		Intent tap = new Intent(shadowOf(notifications.getNotification(R.string.app_name).contentIntent).getSavedIntent());
		ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class, tap).setup();

		plugin.GetEvent();
		// The first GetEvent is not checked; running the main looper lets queued main-thread work
		// finish before the value is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("event1", plugin.GetEvent());
		plugin.ClearEvent();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().getEvent());

		PushService.push(app, "message", "event2");
		controller.pause().stop().restart();
		assertEquals(0, notifications.size());

		// After recreate, the event that was already cleared must come back as "", not as event1.
		controller.recreate();
		assertEquals("", plugin.GetEvent());
	}
}
