/*
 * Checks NetworkStatusActivity against Robolectric's connectivity and telephony shadows.
 * GetReachability ranks the connected networks, and GetSignalStrength turns a GSM, CDMA or EVDO
 * reading into 0, 25, 50, 75 or 99. LTE is fixed at 50, and the value is held once the activity
 * pauses.
 */
package jp.belmeria.networkstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusActivityTest
{
	/**
	 * Integer.MAX_VALUE is Android's CellInfo.UNAVAILABLE, used for a reading the radio does not
	 * report.
	 */
	private static final int NONE = Integer.MAX_VALUE;
	private static final int[] TYPES = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIMAX};

	private ActivityController<NetworkStatusActivity> controller;
	private NetworkStatusActivity activity;
	private ShadowTelephonyManager telephony;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(NetworkStatusActivity.class).setup();
		activity = controller.get();
		telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
	}

	@Test
	public void reachabilityPrefersWifiThenMobileOrWimax()
	{
		ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
		int[][] cases = {
				// Wi-Fi, mobile, WiMAX connected (1) or not (0), then the answer
				{1, 1, 0, 1}, {0, 1, 0, 2}, {0, 0, 1, 2}, {0, 0, 0, 0}};
		for (int[] c : cases)
		{
			for (int i = 0; i < 3; i++)
			{
				NetworkInfo.State state = c[i] == 1 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
				connectivity.setNetworkInfo(TYPES[i], ShadowNetworkInfo.newInstance(null, TYPES[i], 0, true, state));
			}
			// Wi-Fi connected gives 1 even with mobile up, and mobile or WiMAX alone gives 2.
			// Nothing connected gives 0, as does having no network info at all after
			// clearAllNetworks.
			assertEquals(c[3], activity.GetReachability());
		}
		connectivity.clearAllNetworks();
		assertEquals(0, activity.GetReachability());
	}

	@Test
	public void gsmAsuIsBucketed()
	{
		// Before any reading is set, the answer is 0.
		assertEquals(0, activity.GetSignalStrength());
		// asu 16 gives 99, 8 gives 75, 4 gives 50, 2 gives 25, and 1 or the unknown 99 gives 0.
		int[][] asuToValue = {{16, 99}, {99, 0}, {8, 75}, {4, 50}, {2, 25}, {1, 0}};
		for (int[] c : asuToValue)
		{
			// This inverts GSM's asu = (rssi + 113) / 2, so asu 8 becomes -97 dBm.
			int rssi = c[0] == 99 ? NONE : 2 * c[0] - 113;
			telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
					.setCellSignalStrengths(List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
			assertEquals("asu " + c[0], c[1], activity.GetSignalStrength());
		}
	}

	@Test
	public void cdmaTakesTheWeakerLevel()
	{
		// Rows with CDMA unavailable are judged on EVDO, and rows with EVDO unavailable on CDMA;
		// the weaker of dBm, Ec/Io or SNR sets the answer. For example, -70 dBm with Ec/Io -80
		// gives 99, but Ec/Io -120 drops it to 50. A missing dBm gives 0 despite a good Ec/Io.
		int[][] readings = {
				// CDMA dBm, CDMA Ec/Io, EVDO dBm, EVDO Ec/Io, EVDO SNR, then the answer
				{NONE, NONE, -70, -60, 8, 99}, {NONE, NONE, -70, -70, 8, 75}, {NONE, NONE, -70, -60, 4, 50},
				{NONE, NONE, -70, -100, 8, 25}, {NONE, NONE, -70, -120, 8, 0},
				{-70, -80, NONE, NONE, NONE, 99}, {-80, -80, NONE, NONE, NONE, 75}, {-70, -120, NONE, NONE, NONE, 50},
				{-98, -80, NONE, NONE, NONE, 25}, {-110, -80, NONE, NONE, NONE, 0},
				{NONE, -80, NONE, NONE, NONE, 0}};
		for (int[] r : readings)
		{
			telephony.setSignalStrength(cdma(r[0], r[1], r[2], r[3], r[4]));
			assertEquals(Arrays.toString(r), r[5], activity.GetSignalStrength());
		}
	}

	@Test
	public void lteGivesFiftyAndPauseFreezesTheValue()
	{
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		telephony.setSignalStrength(cdma(-70, -80, NONE, NONE, NONE));
		// Under LTE, the CDMA reading that gives 99 elsewhere yields 50.
		assertEquals(50, activity.GetSignalStrength());

		controller.pause();
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		telephony.setSignalStrength(cdma(-110, -80, NONE, NONE, NONE));
		// After pause, a new network type and a reading worth 0 still leave the answer at 50, so
		// the activity is expected to stop taking updates.
		assertEquals(50, activity.GetSignalStrength());
	}

	private static SignalStrength cdma(int cdmaDbm, int cdmaEcio, int evdoDbm, int evdoEcio, int evdoSnr)
	{
		// Only the CDMA part carries values and the other technologies keep their default
		// readings, so the answer comes from CDMA or EVDO.
		return new SignalStrength(new CellSignalStrengthCdma(cdmaDbm, cdmaEcio, evdoDbm, evdoEcio, evdoSnr),
				new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
				new CellSignalStrengthLte(), new CellSignalStrengthNr());
	}
}
