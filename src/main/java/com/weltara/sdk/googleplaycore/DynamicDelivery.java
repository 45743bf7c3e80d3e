/*
 * Requests, tracks, confirms, cancels and defers installation of Play Core dynamic feature modules
 * by name. One shared instance holds the SplitInstallManager created in init, a map from module
 * name to InstallRequestWrapper, and a state listener that the first startInstall registers.
 * startInstall builds a wrapper, and that wrapper's task callbacks record the session id. State
 * updates are matched to wrappers by that id, passed to the caller's InstallListener as a string
 * map, and the wrapper is dropped on INSTALLED, CANCELED or FAILED. A static module name links
 * startConfirmationDialogForResult to onActivityResult. Instance calls made before init, or when
 * Play Core is absent, log and return early; fini releases everything.
 */
package com.weltara.sdk.googleplaycore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Google Play Core libs Dynamic Feature Delivery.
 */
public final class DynamicDelivery {
	//class DynamicDelivery start
	
	public interface InstallListener {
		/**
		 * canceled is true exactly when the confirmation activity returned RESULT_CANCELED; any
		 * other result code reports false.
		 */
		void onResult(String moduleName, boolean canceled);
		/**
		 * stateMap comes from parseSplitInstallSessionState, so every value is a string and the
		 * map is empty for a null state.
		 */
		void onStateUpdate(String moduleName, HashMap<String, String> stateMap);
		/**
		 * These two report only on the startInstall task: success means a session id was obtained,
		 * not that the module is installed.
		 */
		void onTaskFailure(String moduleName, String errorMsg);
		void onTaskSuccess(String moduleName);
	}
	
	/**
	 * Routes a wrapper's task callbacks back to the enclosing instance, which notifies the caller
	 * and decides whether to keep the wrapper.
	 */
	private interface InstallRequestListener {
		void onTaskFailure(InstallRequestWrapper requestWrapper, String errorMsg);
		void onTaskSuccess(InstallRequestWrapper requestWrapper);
	}
	
	//class InstallRequestWrapper start
	
	private class InstallRequestWrapper {
		private InstallListener mInstallListener;
		private InstallRequestListener mRequestListener;
		private SplitInstallRequest mRequest;
		private String mModuleName;
		/**
		 * Latest session state from the update listener; startConfirmationDialogForResult needs
		 * it, and getInstallState falls back to it.
		 */
		private SplitInstallSessionState mState;
		/**
		 * Stays 0 until the startInstall task succeeds; only positive ids are treated as a live
		 * session, and state updates are matched against this value.
		 */
		private int mSessionId;
		
		/**
		 * The request names exactly this one module and is built once, at construction.
		 */
		public InstallRequestWrapper(String moduleName, InstallListener installListener) {
			mModuleName = moduleName;
			mInstallListener = installListener;
			mRequest = SplitInstallRequest.newBuilder().addModule(moduleName).build();
		}
		
		/**
		 * Drops listener references so late task callbacks find nothing to notify; module name and
		 * session id survive, so matching by id still works.
		 */
		public void clear() {
			mInstallListener = null;
			mRequest = null;
			mState = null;
			mRequestListener = null;
		}
		
		public InstallListener getInstallListener() {
			return mInstallListener;
		}
		
		public String getModuleName() {
			return mModuleName;
		}
		
		public SplitInstallRequest getRequest() {
			return mRequest;
		}
		
		public int getSessionId() {
			return mSessionId;
		}
		
		public SplitInstallSessionState getState() {
			return mState;
		}
		
		public void setState(SplitInstallSessionState state) {
			mState = state;
		}
		
		/**
		 * With a null task no listener is stored and the session id stays 0, so the wrapper can
		 * never be matched or cancelled.
		 */
		public void setTaskRequestListener(Task<Integer> startInstallTask, InstallRequestListener requestListener) {
			if (startInstallTask == null) {
				return;
			}
			
			mRequestListener = requestListener;
			startInstallTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
				@Override
				public void onSuccess(Integer sessionId) {
					// The id is stored before notifying, so state updates that arrive after this
					// point can find the wrapper.
					mSessionId = sessionId.intValue();
					if (mDebug) {
						Log.d(TAG, "setTaskRequestListener, onSuccess, sessionId: " + mSessionId);
					}
					if (mRequestListener != null) {
						// Listener exceptions are logged and swallowed so they never propagate
						// into the Play Core task callback.
						try {
							mRequestListener.onTaskSuccess(InstallRequestWrapper.this);
						} catch (Throwable tr) {
							if (mDebug) {
								Log.e(TAG, "setTaskRequestListener, onSuccess, Throwable: " + tr.toString());
							}
						}
					}
				}
			});
			startInstallTask.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					// A SplitInstallException and any other exception both yield their toString
					// text; a null exception yields "Unknown Error".
					String errorMsg = null;
					if (exception != null) {
						if (exception instanceof SplitInstallException) {
							SplitInstallException splitInstallException = (SplitInstallException)exception;
							errorMsg = splitInstallException.toString();
						} else {
							errorMsg = exception.toString();
						}
					}
					if (errorMsg == null) {
						errorMsg = "Unknown Error";
					}
					if (mDebug) {
						Log.e(TAG, "setTaskRequestListener, onFailure, errorMsg: " + errorMsg);
					}
					if (mRequestListener != null) {
						try {
							mRequestListener.onTaskFailure(InstallRequestWrapper.this, errorMsg);
						} catch (Throwable tr) {
							if (mDebug) {
								Log.e(TAG, "setTaskRequestListener, onFailure, Throwable: " + tr.toString());
							}
						}
					}
				}
			});
		}
		
	}
	//class InstallRequestWrapper end
	
	private static final String TAG = "DynamicDelivery";
	/**
	 * Passed as the request code of the confirmation activity; onActivityResult ignores every
	 * other code.
	 */
	private static final int GOOGLE_DYNAMICDELIVERY_REQUEST_CODE = 8000;
	
	/**
	 * Module whose confirmation dialog is pending, or empty when none is pending; only one is
	 * held, so a second dialog request overwrites the first.
	 */
	private static String mConfirmationDialogForResultModuleName = "";
	private static boolean mDebug = false;
	private static DynamicDelivery mInstance = null;
	/**
	 * Tri-state cache: null means the class lookup has not run yet, after which it holds the
	 * probed result.
	 */
	private static volatile Boolean mIsAvailable = null;
	private Context mContext = null;
	private SplitInstallManager mSplitInstallManager = null;
	/**
	 * Created by the first startInstall; keys are module names, so at most one tracked request
	 * exists per module.
	 */
	private HashMap<String, InstallRequestWrapper> mInstallRequestWrappers = null;
	
	private InstallRequestListener mInstallRequestListener = null;
	private SplitInstallStateUpdatedListener mSplitInstallStateUpdatedListener = null;
	
	private DynamicDelivery() {
	}
	
	/**
	 * Created lazily on the first call and reused afterward.
	 */
	public static DynamicDelivery getInstance() {
		if (mInstance == null) {
			mInstance = new DynamicDelivery();
		}
		return mInstance;
	}
	
	/**
	 * The result is cached after the first probe, including a false result, so later calls never
	 * repeat the class lookup.
	 */
	public static boolean isAvailable() {
		if (mIsAvailable != null) {
			return mIsAvailable.booleanValue();
		}
		
		boolean available = false;
		try {
			// If Play Core is not on the classpath this throws, the catch below runs, and
			// available stays false.
			Class<?> clsSplitInstallManager = Class.forName("com.google.android.play.core.splitinstall.SplitInstallManager");
			if (clsSplitInstallManager != null) {
				available = true;
			}
		} catch (Throwable tr) {
			if (mDebug) {
				Log.w(TAG, "isAvailable, Throwable: " + tr.toString());
			}
		}
		mIsAvailable = Boolean.valueOf(available);
		return mIsAvailable.booleanValue();
	}
	
	/**
	 * The host activity must forward its onActivityResult here. The pending module's listener is
	 * told the outcome. On RESULT_CANCELED the wrapper is only removed from the map, without
	 * cancelling the session; any other result keeps it tracked so state updates continue.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GOOGLE_DYNAMICDELIVERY_REQUEST_CODE) {
			DynamicDelivery instance = getInstance();
			if (instance.mInstallRequestWrappers != null) {
				try {
					InstallRequestWrapper installRequestWrapper = instance.mInstallRequestWrappers.get(mConfirmationDialogForResultModuleName);
					if (installRequestWrapper != null) {
						InstallListener installListener = installRequestWrapper.getInstallListener();
						if (installListener != null) {
							try {
								installListener.onResult(installRequestWrapper.getModuleName(), (resultCode == Activity.RESULT_CANCELED));
							} catch (Throwable tr) {
								if (mDebug) {
									Log.e(TAG, "onActivityResult, onResult, Throwable: " + tr.toString());
								}
							}
						}
						// cancel, no need to confirm or continue installation, clear confirmation status or just remove from request queue
						if (resultCode == Activity.RESULT_CANCELED) {
							// Removed without clear(), so the wrapper keeps its listener
							// reference; its state updates can no longer be matched, though,
							// because it is gone from the map.
							instance.mInstallRequestWrappers.remove(mConfirmationDialogForResultModuleName);
						}
					}
				} catch (Throwable tr) {
					if (mDebug) {
						Log.e(TAG, "onActivityResult, Throwable: " + tr.toString());
					}
				}
			}
			// Reset for every result with this request code, even when no wrapper was found.
			mConfirmationDialogForResultModuleName = "";
		}
	}
	
	/**
	 * Flattens a session state into strings, for example session id 12 becomes "12" and module
	 * names "a" and "b" become "a,b". A null state gives an empty map; if a getter throws, the map
	 * keeps only the entries added before it.
	 */
	private HashMap<String, String> parseSplitInstallSessionState(String moduleName, SplitInstallSessionState splitInstallSessionState) {
		HashMap<String, String> stateMap = new HashMap<String, String>();
		if (splitInstallSessionState != null) {
			try {
				stateMap.put("moduleName", moduleName);
				stateMap.put("sessionId", String.valueOf(splitInstallSessionState.sessionId()));
				stateMap.put("status", String.valueOf(splitInstallSessionState.status()));
				stateMap.put("hasTerminalStatus", String.valueOf(splitInstallSessionState.hasTerminalStatus()));
				stateMap.put("errorCode", String.valueOf(splitInstallSessionState.errorCode()));
				stateMap.put("bytesDownloaded", String.valueOf(splitInstallSessionState.bytesDownloaded()));
				stateMap.put("totalBytesToDownload", String.valueOf(splitInstallSessionState.totalBytesToDownload()));
				stateMap.put("moduleNames", StringUtils.join(splitInstallSessionState.moduleNames(), ","));
				stateMap.put("languages", StringUtils.join(splitInstallSessionState.languages(), ","));
			} catch (Throwable tr) {
				if (mDebug) {
					Log.e(TAG, "parseSplitInstallSessionState, onSuccess, Throwable: " + tr.toString());
				}
			}
		}
		return stateMap;
	}
	
	public static void setDebug(boolean debug) {
		mDebug = debug;
	}
	
	/**
	 * The Play session is cancelled only when a positive session id was recorded; before that the
	 * module is just forgotten locally. An untracked module name does nothing.
	 */
	public void cancelInstall(String moduleName) {
		if (moduleName == null || moduleName.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "cancelInstall, moduleName is null or empty");
			}
			return;
		}
		
		if (mSplitInstallManager == null) {
			if (mDebug) {
				Log.e(TAG, "cancelInstall, SplitInstallManager is null");
			}
			return;
		}
		
		if (mInstallRequestWrappers != null) {
			InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
			if (requestWrapper != null) {
				int sessionId = requestWrapper.getSessionId();
				if (mDebug) {
					Log.d(TAG, "cancelInstall, moduleName: " + moduleName + ", sessionId: " + sessionId);
				}
				if (sessionId > 0) {
					try {
						mSplitInstallManager.cancelInstall(sessionId);
					} catch (Throwable tr) {
						if (mDebug) {
							Log.e(TAG, "cancelInstall, Throwable: " + tr.toString());
						}
					}
				}
				requestWrapper.clear();
				mInstallRequestWrappers.remove(moduleName);
			}
		}
	}
	
	/**
	 * Fire-and-forget: nothing is tracked, no listener is notified, and the returned task is not
	 * observed.
	 */
	public void deferredInstall(String moduleName) {
		if (moduleName == null || moduleName.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "deferredInstall, moduleName is null or empty");
			}
			return;
		}
		
		if (mSplitInstallManager == null) {
			if (mDebug) {
				Log.e(TAG, "deferredInstall, SplitInstallManager is null");
			}
			return;
		}
		
		if (mDebug) {
			Log.d(TAG, "deferredInstall, moduleName: " + moduleName);
		}
		try {
			mSplitInstallManager.deferredInstall(Arrays.asList(moduleName));
		} catch (Throwable tr) {
			if (mDebug) {
				Log.e(TAG, "deferredInstall, Throwable: " + tr.toString());
			}
		}
	}
	
	/**
	 * Like deferredInstall: the request is not tracked and its outcome is not observed.
	 */
	public void deferredUninstall(String moduleName) {
		if (moduleName == null || moduleName.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "deferredUninstall, moduleName is null or empty");
			}
			return;
		}
		
		if (mSplitInstallManager == null) {
			if (mDebug) {
				Log.e(TAG, "deferredUninstall, SplitInstallManager is null");
			}
			return;
		}
		
		if (mDebug) {
			Log.d(TAG, "deferredUninstall, moduleName: " + moduleName);
		}
		try {
			mSplitInstallManager.deferredUninstall(Arrays.asList(moduleName));
		} catch (Throwable tr) {
			if (mDebug) {
				Log.e(TAG, "deferredUninstall, Throwable: " + tr.toString());
			}
		}
	}
	
	/**
	 * The listener is unregistered before the wrappers are torn down, so no update arrives
	 * mid-cleanup. Every wrapper with a positive session id has its session cancelled. The
	 * instance itself survives, and a later init then startInstall rebuilds both listeners because
	 * they are nulled here.
	 */
	public void fini() {
		mContext = null;
		if (mSplitInstallStateUpdatedListener != null) {
			mSplitInstallManager.unregisterListener(mSplitInstallStateUpdatedListener);
			mSplitInstallStateUpdatedListener = null;
		}
		mInstallRequestListener = null;
		if (mInstallRequestWrappers != null) {
			for (Map.Entry<String, InstallRequestWrapper> entry: mInstallRequestWrappers.entrySet()) {
				InstallRequestWrapper requestWrapper = entry.getValue();
				if (requestWrapper != null) {
					int sessionId = requestWrapper.getSessionId();
					if (sessionId > 0) {
						try {
							mSplitInstallManager.cancelInstall(sessionId);
						} catch (Throwable tr) {
							if (mDebug) {
								Log.e(TAG, "fini, cancelInstall, Throwable: " + tr.toString());
							}
						}
					}
					requestWrapper.clear();
				}
			}
			mInstallRequestWrappers.clear();
			mInstallRequestWrappers = null;
		}
		mSplitInstallManager = null;
		mConfirmationDialogForResultModuleName = "";
	}
	
	/**
	 * Returns null for an untracked module or one whose session id is not yet positive. A
	 * completed getSessionState task supplies the state; otherwise the last state seen by the
	 * update listener is used, and a null one yields an empty map.
	 */
	public HashMap<String, String> getInstallState(String moduleName) {
		if (moduleName == null || moduleName.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "getInstallState, moduleName is null or empty");
			}
			return null;
		}
		
		if (mSplitInstallManager == null) {
			if (mDebug) {
				Log.e(TAG, "getInstallState, SplitInstallManager is null");
			}
			return null;
		}
		
		HashMap<String, String> stateMap = null;
		if (mInstallRequestWrappers != null) {
			InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
			if (requestWrapper != null) {
				int sessionId = requestWrapper.getSessionId();
				if (mDebug) {
					Log.d(TAG, "getInstallState, moduleName: " + moduleName + ", sessionId: " + sessionId);
				}
				if (sessionId > 0) {
					Task<SplitInstallSessionState> task = mSplitInstallManager.getSessionState(sessionId);
					if (task != null) {
						stateMap = parseSplitInstallSessionState(moduleName, task.isComplete() ? task.getResult() : requestWrapper.getState());
					}
				}
			}
		}
		
		return stateMap;
	}
	
	/**
	 * Returns null before init, or when Play Core was unavailable at init.
	 */
	public Set<String> getInstalledModules() {
		if (mSplitInstallManager == null) {
			if (mDebug) {
				Log.e(TAG, "getInstalledModules, SplitInstallManager is null");
			}
			return null;
		}
		
		return mSplitInstallManager.getInstalledModules();
	}
	
	/**
	 * SplitCompat.install makes code from installed splits reachable through this context. If Play
	 * Core is absent, no manager is created and every manager-dependent method returns early.
	 */
	public void init(Context applicationContext) {
		mContext = applicationContext;
		if (DynamicDelivery.isAvailable()) {
			SplitCompat.install(mContext);
			mSplitInstallManager = SplitInstallManagerFactory.create(mContext);
		}
	}
	
	/**
	 * Returns false when the installed set is null or empty, as well as when the module is not in
	 * it.
	 */
	public boolean isInstalled(String moduleName) {
		if (moduleName == null || moduleName.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "isInstalled, moduleName is null or empty");
			}
			return false;
		}
		
		Set<String> modules = getInstalledModules();
		if (modules == null || modules.isEmpty()) {
			if (mDebug) {
				Log.w(TAG, "isInstalled, modules is null or empty");
			}
			return false;
		}
		
		return (modules.contains(moduleName));
	}
	
	/**
	 * Does nothing unless the wrapper already holds a session state, so at least one state update
	 * must have arrived for this module. The name is stored before launching so that
	 * onActivityResult can find the wrapper, and it is cleared again if the launch throws.
	 */
	public void startConfirmationDialogForResult(Activity activity, String moduleName) {
		if (moduleName == null || moduleName.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "startConfirmationDialogForResult, moduleName is null or empty");
			}
			return;
		}
		
		if (mSplitInstallManager == null) {
			if (mDebug) {
				Log.e(TAG, "startConfirmationDialogForResult, SplitInstallManager is null");
			}
			return;
		}
		
		if (mInstallRequestWrappers != null) {
			InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
			if (requestWrapper != null) {
				SplitInstallSessionState state = requestWrapper.getState();
				if (state != null) {
					try {
						mConfirmationDialogForResultModuleName = moduleName;
						mSplitInstallManager.startConfirmationDialogForResult(state, activity, DynamicDelivery.GOOGLE_DYNAMICDELIVERY_REQUEST_CODE);
					} catch (Throwable tr) {
						if (mDebug) {
							Log.e(TAG, "startConfirmationDialogForResult, Throwable: " + tr.toString());
						}
						mConfirmationDialogForResultModuleName = "";
					}
				}
			}
		}
	}
	
	/**
	 * A second call for a module that is already tracked returns at once and ignores the new
	 * listener. The map is created on the first call.
	 */
	public void startInstall(String moduleName, InstallListener installListener) {
		if (moduleName == null || moduleName.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "startInstall, moduleName is null or empty");
			}
			return;
		}
		
		if (mSplitInstallManager == null) {
			if (mDebug) {
				Log.e(TAG, "startInstall, SplitInstallManager is null");
			}
			return;
		}
		
		if (mInstallRequestWrappers == null) {
			mInstallRequestWrappers = new HashMap<String, InstallRequestWrapper>();
		} else {
			InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
			if (requestWrapper != null) {
				return;
			}
		}
		
		if (mDebug) {
			Log.d(TAG, "startInstall, moduleName: " + moduleName);
		}
		// Shared by all wrappers: a task failure notifies the caller and drops the wrapper. A task
		// success only notifies, leaving the wrapper in place until the update listener sees a
		// terminal status.
		if (mInstallRequestListener == null) {
			mInstallRequestListener = new InstallRequestListener() {
				@Override
				public void onTaskFailure(InstallRequestWrapper requestWrapper, String errorMsg) {
					if (requestWrapper == null) {
						if (mDebug) {
							Log.e(TAG, "startInstall, onTaskFailure, requestWrapper is null");
						}
						return;
					}
					String moduleName = requestWrapper.getModuleName();
					InstallListener installListener = requestWrapper.getInstallListener();
					if (installListener != null) {
						try {
							installListener.onTaskFailure(moduleName, errorMsg);
						} catch (Throwable tr) {
							if (mDebug) {
								Log.e(TAG, "startInstall, onTaskFailure, Throwable: " + tr.toString());
							}
						}
					}
					requestWrapper.clear();
					mInstallRequestWrappers.remove(moduleName);
				}
				@Override
				public void onTaskSuccess(InstallRequestWrapper requestWrapper) {
					if (requestWrapper == null) {
						if (mDebug) {
							Log.e(TAG, "startInstall, onTaskSuccess, requestWrapper is null");
						}
						return;
					}
					String moduleName = requestWrapper.getModuleName();
					InstallListener installListener = requestWrapper.getInstallListener();
					if (installListener != null) {
						try {
							installListener.onTaskSuccess(moduleName);
						} catch (Throwable tr) {
							if (mDebug) {
								Log.e(TAG, "startInstall, onTaskSuccess, Throwable: " + tr.toString());
							}
						}
					}
				}
			};
		}
		
		// Registered once and kept until fini unregisters it, so every module's updates go through
		// this one listener.
		if (mSplitInstallStateUpdatedListener == null) {
			mSplitInstallStateUpdatedListener = new SplitInstallStateUpdatedListener() {
				@Override
				public void onStateUpdate(SplitInstallSessionState sessionState) {
					if (sessionState == null) {
						if (mDebug) {
							Log.e(TAG, "startInstall, onStateUpdate, splitInstallSessionState is null");
						}
						return;
					}
					
					// Guards against updates delivered after fini has nulled the map.
					if (mInstallRequestWrappers == null) {
						return;
					}
					
					int sessionId = sessionState.sessionId();
					// Linear scan for the wrapper whose recorded session id matches; updates for
					// sessions that no wrapper has recorded are ignored.
					for (Map.Entry<String, InstallRequestWrapper> entry: mInstallRequestWrappers.entrySet()) {
						InstallRequestWrapper requestWrapper = entry.getValue();
						if (requestWrapper == null) {
							continue;
						}
						
						if (requestWrapper.getSessionId() == sessionId) {
							String moduleName = requestWrapper.getModuleName();
							requestWrapper.setState(sessionState);
							InstallListener installListener = requestWrapper.getInstallListener();
							if (installListener != null) {
								try {
									installListener.onStateUpdate(moduleName, parseSplitInstallSessionState(moduleName, sessionState));
								} catch (Throwable tr) {
									if (mDebug) {
										Log.e(TAG, "startInstall, onStateUpdate, Throwable: " + tr.toString());
									}
								}
							}
							
							// Release the request when it is installed, canceled or failed
							int status = sessionState.status();
							if (status == SplitInstallSessionStatus.INSTALLED ||
								status == SplitInstallSessionStatus.CANCELED ||
								status == SplitInstallSessionStatus.FAILED) {
								// The loop breaks right after this removal, so the entry-set
								// iteration never continues past a modification of the map.
								mInstallRequestWrappers.remove(moduleName);
							}
							
							break;
						}
					}
				}
			};
			mSplitInstallManager.registerListener(mSplitInstallStateUpdatedListener);
		}
		
		// The wrapper enters the map only if startInstall returns without throwing; after a throw
		// nothing is stored, so a retry with the same module is not blocked.
		Task<Integer> startInstallTask = null;
		try {
			InstallRequestWrapper requestWrapper = new InstallRequestWrapper(moduleName, installListener);
			
			startInstallTask = mSplitInstallManager.startInstall(requestWrapper.getRequest());
			requestWrapper.setTaskRequestListener(startInstallTask, mInstallRequestListener);
			
			mInstallRequestWrappers.put(moduleName, requestWrapper);
		} catch (Throwable tr) {
			if (mDebug) {
				Log.e(TAG, "startInstall, Throwable: " + tr.toString());
			}
		}
	}
	
	//class DynamicDelivery end
}
