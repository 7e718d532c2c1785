/*
 * Drives the plug-in's features in turn under Robolectric and prints each result. It starts
 * UnityActivity with a pending event, answers GCM registration through PushService, then reads and
 * clears the event. It pushes a message and reads back its notification, fakes Wi-Fi and a GSM
 * reading for NetworkStatusActivity, and posts a purchase to a local StoreServer through
 * HttpVerifyThread. The GCM steps depend on the registration request that creating the activity
 * starts.
 */
package jp.belmeria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.List;

import jp.belmeria.gcm.GCMPlugin;
import jp.belmeria.googleplay.HttpVerifyThread;
import jp.belmeria.networkstatus.NetworkStatusActivity;
import jp.belmeria.stubs.PushService;
import jp.belmeria.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * The example game's start: plays Android's and Unity's part under Robolectric, with the
 * stand-ins of stubs/, and prints what the plug-in gives back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// setup takes the activity through create, start and resume. Creating it is expected to
		// start the REGISTER request that the next line answers, so register would throw if it ran
		// first.
		Robolectric.buildActivity(UnityActivity.class, new Intent(app, UnityActivity.class).putExtra("event", "login_bonus")).setup();
		PushService.register(app);

		GCMPlugin gcm = new GCMPlugin();
		gcm.Init("GCMReceiver");
		System.out.println("GetRegistrationId: " + gcm.GetRegistrationId());
		// The first call's answer is dropped; idling the main looper lets queued main-thread work
		// run before the value is read again.
		gcm.GetEvent();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("GetEvent: " + gcm.GetEvent());
		gcm.ClearEvent();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("after ClearEvent, GetEvent: " + gcm.GetEvent());

		PushService.push(app, "Your stamina is full", "stamina");
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", opens " + opens.getComponent().getClassName()
				+ " with event " + opens.getStringExtra("event"));

		NetworkStatusActivity network = Robolectric.buildActivity(NetworkStatusActivity.class).setup().get();
		shadowOf(network.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// An RSSI of -93 dBm is GSM asu (-93 + 113) / 2 = 10, which lies between the readings the
		// network test maps to 75 and 99.
		shadowOf(network.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build())).build());
		System.out.println("GetReachability: " + network.GetReachability() + ", GetSignalStrength: " + network.GetSignalStrength());

		StoreServer store = new StoreServer();
		HttpVerifyThread verify = new HttpVerifyThread();
		// The arguments are the callback base URL, item prefix, session id, item code and user
		// agent, as the verify test's echoed form shows.
		verify.SetParam(store.url(), "jp.belmeria.example.", "session-1", "gem_100", "ExampleGame/1.0");
		verify.SetData("{\"orderId\":\"1.2\",\"productId\":\"jp.belmeria.example.gem_100\"}", "signature");
		verify.start();
		// Join before stopping the server and before getResult, so the POST has finished and its
		// result is set.
		verify.join();
		store.stop();
		System.out.println("getResult: " + verify.getResult());
	}
}
