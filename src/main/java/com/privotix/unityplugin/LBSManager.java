/*
 * Gets the device location once and sends it to a Unity GameObject method as "latitude|longitude".
 * GetLocation prefers the network provider, then GPS. If a last-known fix is allowed and present,
 * it is sent at once; otherwise a LocationRequestTask thread asks for a fresh fix. The static
 * fields hold the location manager, listener, Unity target names and flags, and are shared with
 * LocationRequestTask and LocationUpdateListener. Messages go to the names last set by
 * SetLBSManager.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class LBSManager 
{
	static Activity mActivity = null;
	static LocationManager m_LocationManager = null;
	static LocationListener m_LocationListener = null;
	private static List<String> listProvider = null;
	static String provider = null;

	static String UnityGameObjectName = "";
	static String UnityFunctionName = "";

	static String TAG = "LBSManager";
	static public boolean _bGetLastKnownLocation = true;
	static public boolean  _bGetLocation = false;

	public static void GetLocation(Activity activity, boolean GetLastLocation)
	{
		mActivity = activity;
		// Reset so each call can deliver one result; the flag is set once a location is sent.
		_bGetLocation = false;
		_bGetLastKnownLocation = GetLastLocation;

		m_LocationManager = getLocationManager(mActivity.getApplicationContext());
		listProvider = m_LocationManager.getProviders(true);
		// With no enabled providers, Unity gets an empty string.
		if(listProvider.size() == 0)
		{
			UnityPlayer.UnitySendMessage(UnityGameObjectName,UnityFunctionName, "");

			return;
		}

		if (listProvider.contains(LocationManager.NETWORK_PROVIDER))
		{
			provider = LocationManager.NETWORK_PROVIDER;
		}
		else if (listProvider.contains(LocationManager.GPS_PROVIDER))
		{
			provider = LocationManager.GPS_PROVIDER;
		}
		else
		{
			// Enabled providers exist, but neither network nor GPS is among them.
			UnityPlayer.UnitySendMessage(UnityGameObjectName,UnityFunctionName, "NoProvider");
			return;
		}

		if(provider != null)
		{
			if(Utile.isDebug()) {
				Utile.LogWarn(TAG, "GetLocation, provider: " + provider);
			}
			if (_bGetLastKnownLocation) {
				Location location = m_LocationManager.getLastKnownLocation(provider);
				if (location != null) {
					String Result = "" + location.getLatitude() + "|" + location.getLongitude();
					if(Utile.isDebug()) {
						Utile.LogWarn(TAG, "GetLocation, Location Result : " + Result);
					}
					if (!_bGetLocation) {
						UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityFunctionName, Result);
						_bGetLocation = true;
					}
					return;
					//如果无法获取地理信息，则需要注册监听
				}
			}
		}

		// Reached when last-known locations are not allowed or none is stored.
		RegiestLocationListenner();
	}

	private static void RegiestLocationListenner(){
		Thread thread = new Thread(new LocationRequestTask());
		thread.start();
	}

	public static void SetLBSManager(String game,String function)
	{
		UnityGameObjectName = game;
		UnityFunctionName = function; 
	}

	private static LocationManager getLocationManager(Context context) 
	{
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
