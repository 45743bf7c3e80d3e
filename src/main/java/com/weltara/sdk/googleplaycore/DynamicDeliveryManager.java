/*
 * Static bridge that lets Unity scripts drive on-demand module installs through the
 * DynamicDelivery singleton and get progress back. Init stores the name of the Unity object that
 * will receive messages, then initialises DynamicDelivery with the activity. The query and install
 * methods pass straight through. StartInstall registers a listener whose callbacks log when debug
 * is on, then forward each event to that object with UnitySendMessage, turning maps into JSON
 * strings through convertJson. Events are dropped while no object name is set.
 */
package com.weltara.sdk.googleplaycore;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DynamicDeliveryManager {
	private static final String TAG = "DynamicDeliveryManager";

	/**
	 * Read by every listener callback and by convertJson. SetDebug sets it and also passes the
	 * flag on to DynamicDelivery.
	 */
	private static boolean mDebug = false;
	/**
	 * Stays empty until Init gets a non-null name. Callbacks read it on each event, so a later
	 * Init redirects messages from installs already started.
	 */
	private static String mGameObjectName = "";

	public static void SetDebug(boolean debug) {
		mDebug = debug;

		DynamicDelivery.setDebug(debug);
	}

	public static void Init(final Activity activity, String gameObjectName, String parametersJsonString) {
		// A null name leaves the previous target in place rather than clearing it.
		if (gameObjectName != null) {
			mGameObjectName = gameObjectName;
		}

		if (mDebug) {
			Log.d(TAG, "Init, gameObjectName: " + mGameObjectName
					+ ", parametersJson: " + parametersJsonString);
		}

		DynamicDelivery.getInstance().init(activity);
	}

	public static void Fini() {
		DynamicDelivery.getInstance().fini();
	}

	public static boolean IsAvailable() {
		return DynamicDelivery.isAvailable();
	}

	public static String GetInstallState(String module) {
		return convertJson(DynamicDelivery.getInstance().getInstallState(module));
	}

	public static boolean IsInstalled(String module) {
		return DynamicDelivery.getInstance().isInstalled(module);
	}

	public static void StartInstall(String module) {
		DynamicDelivery.getInstance().startInstall(module, new DynamicDelivery.InstallListener() {
			@Override
			public void onStateUpdate(String module, final HashMap<String, String> parameters) {
				String parametersJsonString = convertJson(parameters);
				
				if (mDebug) {
					Log.d(TAG, "onStateUpdate, module: " + module + ", parameters: " + parametersJsonString);
				}

				if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryStateUpdate", parametersJsonString);
				}
			}

			@Override
			public void onTaskSuccess(String module) {
				if (mDebug) {
					Log.d(TAG, "onTaskSuccess, module: " + module);
				}

				if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryTaskSuccess", module);
				}
			}

			@Override
			public void onTaskFailure(String module, String errorMsg) {
				if (mDebug) {
					Log.w(TAG, "onTaskFailure, module: " + module + ", errorMsg: " + errorMsg);
				}

				// Only the module name reaches Unity; errorMsg appears only in the debug log.
				if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryTaskFailure", module);
				}
			}

			@Override
			public void onResult(String module, boolean canceled) {
				if (mDebug) {
					Log.d(TAG, "onResult, module: " + module + ", canceled: " + canceled);
				}

				if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
					// Builds an object with keys moduleName and canceled, with the flag as the
					// string "true" or "false" rather than a JSON boolean, e.g.
					// {"moduleName":"maps","canceled":"true"}.
					HashMap<String, String> parameters = new HashMap<>();
					parameters.put("moduleName", module);
					parameters.put("canceled", canceled ? "true" : "false");

					String parametersJsonString = convertJson(parameters);

					UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryResult", parametersJsonString);
				}
			}
		});
	}

	public static void DeferredInstall(String module) {
		DynamicDelivery.getInstance().deferredInstall(module);
	}

	public static void DeferredUninstall(String module) {
		DynamicDelivery.getInstance().deferredUninstall(module);
	}

	public static void StartConfirmationDialogForResult(final Activity activity, String module) {
		DynamicDelivery.getInstance().startConfirmationDialogForResult(activity, module);
	}

	public static void CancelInstall(String module) {
		DynamicDelivery.getInstance().cancelInstall(module);
	}

	/**
	 * Returns the map as a JSON object string, or an empty string if building or serialising
	 * throws, so callers and Unity get a string rather than an exception.
	 */
	private static String convertJson(Map<String, String> jsonMap) {
		String jsonString = "";

		try {
			JSONObject json = new JSONObject(jsonMap);

			jsonString = json.toString();
		} catch (Throwable throwable) {
			if (mDebug) {
				Log.e(TAG, "convertJson, Throwable: " + throwable.toString());
			}
		}

		return jsonString;
	}
}
