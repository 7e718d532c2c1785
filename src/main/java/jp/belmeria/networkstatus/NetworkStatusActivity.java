/*
 * Tracks the mobile signal strength and the connection type, exposing them through
 * GetSignalStrength and GetReachability. While the activity is resumed, a telephony listener turns
 * each signal report into a display value of 0, 25, 50, 75 or 99. onPause stops the listener, so
 * the value stays at the last report. GetReachability checks Wi-Fi first, then mobile and WiMAX,
 * and returns 1, 2 or 0.
 */
package jp.belmeria.networkstatus;

import android.app.NativeActivity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import jp.belmeria.Log;

public class NetworkStatusActivity extends NativeActivity
{
    static final String TAG = "NetworkStatusActivity";

	private TelephonyManager _telephonyManager = null;

    /**
     * Display value, 0 until the first report.
     */
    private int signalStrength;
    
    @Override public void onCreate(Bundle saveInstanceState)
    {
		Log.d(TAG, "onCreate");

		super.onCreate(saveInstanceState);

		signalStrength = 0;
	}

	@Override public void onDestroy()
	{
		Log.e(TAG, "networkstatus.onDestroy");

		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private PhoneStateListener _phoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			// The parameter shadows the field, so the field is always written through
			// NetworkStatusActivity.this.
			if (signalStrength.isGsm())
			{
				// アンテナ表示 GSM
				int newSignal = signalStrength.getGsmSignalStrength();
				Log.d(TAG,"GSM:"+newSignal);

				// 99 is treated as no signal; otherwise, e.g., 20 gives 99, 10 gives 75, 5 gives
				// 50, 3 gives 25, and 1 gives 0.
				if (newSignal == 99)
				{
					NetworkStatusActivity.this.signalStrength = 0;
				}
				else
				{
					if (newSignal >= 16)
					{
						NetworkStatusActivity.this.signalStrength = 99;
					}
					else if (newSignal >= 8)
					{
						NetworkStatusActivity.this.signalStrength = 75;
					}
					else if (newSignal >= 4)
					{
						NetworkStatusActivity.this.signalStrength = 50;
					}
					else if (newSignal > 1)
					{
						NetworkStatusActivity.this.signalStrength = 25;
					}
					else
					{
						NetworkStatusActivity.this.signalStrength = 0;
					}
				}
			}
			else
			{
				// CDMA
				if (signalStrength.getEvdoDbm() < 0)
				{
					// 3G
					Log.d(TAG,"Evdo:"+signalStrength.getEvdoDbm());

					//EvdoEcio(Evolution Data Optimized Ec/Io)
					int evdoEcio = signalStrength.getEvdoEcio();
					Log.d(TAG,"EvdoEcio:"+evdoEcio);
					// A negative EVDO dBm is taken as an EVDO reading; otherwise the CDMA readings
					// are tried.
					int evdoAsu = 0;

					if (evdoEcio >= (- 65)) evdoAsu = 4;
					// Good signal
					else if(evdoEcio >= (- 75)) evdoAsu = 3;
					// Middle signal
					else if(evdoEcio >= (- 90)) evdoAsu = 2;
					// Middle signal
					else if(evdoEcio >= (-105)) evdoAsu = 1;
					// Not so good signal
					else evdoAsu = 0;
					// Very weak signal

					int evdoSnr = signalStrength.getEvdoSnr();
					Log.d(TAG,"EvdoSnr:"+evdoSnr);

					int evdoSnrAsu = 0;

					if (evdoSnr > 7)
					{
						// Good signal
						evdoSnrAsu = 4;
					}
					else if (evdoSnr > 5)
					{
						// Middle signal
						evdoSnrAsu = 3;
					}
					else if (evdoSnr > 3)
					{
						// Middle signal
						evdoSnrAsu = 2;
					}
					else if (evdoSnr > 1)
					{
						// Not so good signal
						evdoSnrAsu = 1;
					}
					else
					{
						// Very weak signal
						evdoSnrAsu = 0;
					}

					// The weaker of the two 0–4 levels wins, e.g. Ec/Io -80 gives 2 and SNR 6
					// gives 3, so the level is 2, later shown as 50.
					NetworkStatusActivity.this.signalStrength = (evdoAsu >= evdoSnrAsu) ? evdoSnrAsu : evdoAsu;
				}
				else if (signalStrength.getCdmaDbm() < 0)
				{
					// 2G?
					Log.d(TAG,"Cdma:"+signalStrength.getCdmaDbm());

					//Cdma(Code Division Multiple Access)
					int cdmaDbm = signalStrength.getCdmaDbm();
					Log.d(TAG,"CdmaDbm:"+cdmaDbm);

					int cdmaAsu = 0;
					if (cdmaDbm >= (- 75)) cdmaAsu = 4;
					// Good signal
					else if(cdmaDbm >= (- 85)) cdmaAsu = 3;
					// Middle signal
					else if(cdmaDbm >= (- 95)) cdmaAsu = 2;
					// Middle signal
					else if(cdmaDbm >= (-100)) cdmaAsu = 1;
					// Not so good signal
					else cdmaAsu = 0;
					// Very weak signal


					int cdmaEcio = signalStrength.getCdmaEcio();
					Log.d(TAG,"CdmaEcio:"+cdmaEcio);

					int cdmaEcioAsu = 0;

					if (cdmaEcio >= (- 90))  cdmaEcioAsu = 4;
					// Good signal
					else if(cdmaEcio >= (-110))  cdmaEcioAsu = 3;
					// Middle signal
					else if(cdmaEcio >= (-130))  cdmaEcioAsu = 2;
					// Middle signal
					else if(cdmaEcio >= (-150))  cdmaEcioAsu = 1;
					// Not so good signal
					else cdmaEcioAsu = 0;
					// Very weak signal

					NetworkStatusActivity.this.signalStrength = (cdmaAsu >= cdmaEcioAsu) ? cdmaEcioAsu : cdmaAsu;
				}

				// レベル(0〜4)を表示用の値に変換
				switch (NetworkStatusActivity.this.signalStrength)
				{
				// Only levels 1–4 map to display values. Anything else becomes 0, including a
				// display value kept from an earlier report when neither CDMA reading is negative.
				case 4:
					NetworkStatusActivity.this.signalStrength = 99;
					break;
				case 3:
					NetworkStatusActivity.this.signalStrength = 75;
					break;
				case 2:
					NetworkStatusActivity.this.signalStrength = 50;
					break;
				case 1:
					NetworkStatusActivity.this.signalStrength = 25;
					break;
				default:
					NetworkStatusActivity.this.signalStrength = 0;
					break;
				}
			}

			// On LTE, a fixed 50 overrides whatever the GSM or CDMA branch produced.
			if (getTelephonyManager().getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
			{
				// 4G LTE
				NetworkStatusActivity.this.signalStrength = 50;
				Log.d(TAG,"LTE:" + NetworkStatusActivity.this.signalStrength);
			}

			super.onSignalStrengthsChanged(signalStrength);

			Log.d(TAG, "SignalStrength: " + NetworkStatusActivity.this.signalStrength);
		}
	};

	private TelephonyManager getTelephonyManager()
	{
		// The service is looked up once and cached for the listener and the resume and pause
		// calls.
		if (_telephonyManager == null)
		{
			_telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		}

		return _telephonyManager;
	}
	
	public int GetReachability()
	{
		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
		// Any exception here, such as missing network info, leaves the state UNKNOWN.
		try {wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); } catch (Exception e) { };

		// Connected Wi-Fi returns 1. Otherwise mobile, then WiMAX, is tried, and the first one
		// connected returns 2; if neither is connected, the result is 0.
		if (wifi != NetworkInfo.State.CONNECTED)
		{
			NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;

			int[] mobile_type = {
					ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIMAX
			};

			for (int t : mobile_type)
			{
				// If the lookup fails for WiMAX, mobile keeps the state already found for the
				// mobile type, which was not connected.
				try {mobile = conMgr.getNetworkInfo(t).getState(); } catch (Exception e) { };
				if (mobile == NetworkInfo.State.CONNECTED) return 2;
			}

			return 0;
		}

		return 1;
	}

	public int GetSignalStrength()
	{
		return signalStrength;
	}
	
	@Override public void onResume()
	{
		super.onResume();

		// The listener is registered here and removed in onPause, so updates arrive only while the
		// activity is in the foreground.
		getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override public void onPause()
	{
		super.onPause();

		getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
}
