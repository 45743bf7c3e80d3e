/*
 * Gates startup of MobaGameUnityActivity and relays deep links and notification data to it. Load
 * steps report to CheckNextLoadStep, which waits until the dex, extraction, splash and percent
 * flags are all false and then calls LoadAllPreFinished. LoadAllPreFinished records the intent's
 * deep link and extras in PushNotification, then either ends the process or forwards with tag 400.
 * onNewIntent waits for any dex load and then dispatches on the new intent's tag in
 * onNewIntentCompleted. Regaining focus re-runs a shared start runnable after 500 ms. Once
 * ShowErrorDialog sets m_bIsApplicationCrashed, most methods return at once.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.privotix.unityplugin.ui.PromptDialog;
import com.weltara.sdk.SDKReportClient;
import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Subclasses can override NeedImportDex, CheckNeedReExtractResources and GetThemeStyle, whose
 * defaults here return false, false and a black fullscreen theme.
 */
public class MobaGameMainActivity extends Activity
{
	public static final String TAG="MobaGameMainActivity";
	
	/**
	 * Static, so it is shared by every instance of this activity in the process and survives the
	 * activity being recreated.
	 */
	private static String mDeepLinkUrl = "";
	
	public static String GetDeepLinkUrl()
	{
		return mDeepLinkUrl;
	}
	/**
	 * Only non-null values are logged, but null is stored too, so GetDeepLinkUrl can return null
	 * after this.
	 */
	public static void SetDeepLinkUrl(String url)
	{
		if(url != null)
			Utile.LogDebug("AdjustHelper", "MobaGameMainActivity, SetDeepLinkUrl: " + url);
		mDeepLinkUrl = url;
	}
	
	public static void SetDebug(boolean bDebug)
	{
		if(bDebug)
			Log.d(TAG, "SetDebug: true");
    }
		
	/**
	 * Last step of the load chain, reached only through CheckNextLoadStep once no wait flag is
	 * set; a later call to CheckNextLoadStep runs it again.
	 */
	private void LoadAllPreFinished(String caller)
	{
		if(m_bIsApplicationCrashed)
			return;

		try{
			Log.d(TAG, "LoadAllPreFinished, info: " + (caller == null ? "" : caller));
			
			// Clearing mIsLoadingDex makes the posted dex completion and the 8000 ms watchdog skip
			// their work, and ends the wait loop in onNewIntent.
			mIsLoadingDex = false;
			mLoadingDexThread = null;
			
			// The no-argument Handler binds to the calling thread's Looper; until this line
			// mkFocusTimeout is null, so focus changes and new intents schedule or cancel nothing.
			mkFinishHandler = new Handler();
			mkFocusTimeout = new Handler();

			// Runs before the tag check so PushNotification holds the launch notification and
			// extras before MobaGameUnityActivity starts.
			ParseDeeplink();
			
			int tag = Utile.GetBuddleTag(this);
			if(Utile.isDebug())
				Log.d(TAG, "LoadAllPreFinished, tag: " + tag);
			
			// Tag 600 ends the process through killMe; every other tag arms the start runnable and
			// forwards.
			if(tag == 600)
			{
				Log.d(TAG, "LoadAllPreFinished, tag: MobaGameActivityTags.MAIN_KILL");
				killMe("LoadAllPreFinished-MAIN_KILL");
			}
			else
			{
				Log.d(TAG, "LoadAllPreFinished, tag: MobaGameActivityTags.MAIN_START_UNITY");
				// Order matters: the runnable exists before forwarding so a later focus gain can
				// resend, and older tasks are removed before the new activity starts.
				createUnityStartRunable("LoadAllPreFinished");
				finishAndRemoveNoAvailableTask();
				SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
			}
		}catch(Throwable e)
		{
			Log.e(TAG, "LoadAllPreFinished, Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
		}
    }
		
	/**
	 * Reads getIntent(), which onNewIntent updates first, so the newest intent is parsed. A data
	 * URI replaces the stored deep link, but an absent one leaves the old value in place.
	 * setLaunchExtras is called whenever an intent exists, with an empty string when there are no
	 * extras or the JSON step fails.
	 */
	private void ParseDeeplink()
	{
		Intent intent = getIntent();
		if(intent != null)
		{
			Uri data = intent.getData();
			if(data != null)
				SetDeepLinkUrl(data.toString());

			Bundle bundle = intent.getBundleExtra("NotificationClickReceiver-bundle");
			String name = "";
			String extras = "";
			
			if(bundle != null)
			{
				name = bundle.getString("name", "");
				if(Utile.isDebug())
					Utile.LogDebug("NotificationClickReceiver", "MobaGameMainActivity, ParseDeeplink, hasExtra: " + name);
				
				PushNotification.getInstance().setLaunchNotification(name);
			}

			// Every extra is flattened, including the notification bundle itself, whose value
			// becomes its Bundle.toString() text. For example extras a=1 and b=true become the
			// JSON object {"a":"1","b":"true"}, in HashMap order.
			bundle = intent.getExtras();
			if(bundle != null)
			{
				Set<String> paramsSet = bundle.keySet();
				if(paramsSet.size() > 0)
				{
					HashMap<String, String> value = new HashMap<String, String>();
					for(String key : paramsSet)
					{
						if(Utile.isDebug())
							Log.d(TAG, "ParseDeeplink, extras, key: " + key + ", value: " + bundle.get(key));
						
						try{
							// A null extra value throws inside toString(); the catch leaves that
							// key out and goes on to the next.
							value.put(key, bundle.get(key).toString());
						}catch(Throwable e)
						{
							if(Utile.isDebug())
								Utile.LogError(TAG, "ParseDeeplink, extras, Throwable: " + e.toString());
						}
					}		
					try{
						JSONObject obj = new JSONObject(value);
						extras = obj.toString();
					}catch(Throwable e)
					{
						if(Utile.isDebug())
							Utile.LogError(TAG, "ParseDeeplink, extras, JSONObject, Throwable: " + e.toString());
					}
				}	
			}
			PushNotification.getInstance().setLaunchExtras(extras);
		}
    }
	
	/**
	 * With no source intent, neither the deep link nor the notification name is forwarded.
	 */
	public static void SendTag2Activity(Activity activity, int tag, Class<?> tagetClass)
	{
		SendTag2ActivityWithIntent(activity, tag, tagetClass, null);
	}
	
	/**
	 * Builds an explicit intent for the target class with NEW_TASK and SINGLE_TOP and the tag in
	 * the "__ACTIVITY_TAG_" extra. Any failure, including from startActivity, is swallowed and
	 * logged only in debug builds.
	 */
	public static void SendTag2ActivityWithIntent(Activity activity, int tag, Class<?> tagetClass, Intent sourceIntent)
	{
		try{
			Intent intent = new Intent(activity, tagetClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("__ACTIVITY_TAG_", tag);
			
			if(sourceIntent != null)
			{
				// The URI moves into the "__DEEP_LINK_TAG_" extra and is cleared on the source
				// intent. Callers pass getIntent(), so a later ParseDeeplink on that intent finds
				// no data and keeps the stored URL.
				Uri data = sourceIntent.getData();
				sourceIntent.setData(null);
				if(data != null)
					intent.putExtra("__DEEP_LINK_TAG_", data.toString());
				
				Bundle bundle = sourceIntent.getBundleExtra("NotificationClickReceiver-bundle");
				String name = "";
				if(bundle != null)
				{
					name = bundle.getString("name", "");
					if(Utile.isDebug())
						Utile.LogDebug("NotificationClickReceiver", "SendTag2ActivityWithIntent, hasExtra: " + name);
					
					PushNotification.getInstance().setLaunchNotification(name);
				}
			}
			
			activity.startActivity(intent);
		}catch(Throwable e)
		{
			if(Utile.isDebug())
				Utile.LogError("SendTag2ActivityWithIntent, Throwable: " + e.toString());
		}
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		// checkAppReplacingState runs right after super, and the theme and system bars are applied
		// before any content is shown.
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		Utile.checkAppReplacingState(this, true);
		
		GetThemeStyle();
		ChechBackGroundTransparent();
		
		AndroidUtile.webviewSetPath(this);
	}

	/**
	 * Below KitKat it returns at once, since the immersive sticky flag needs API 19. With
	 * isFocused the flags are first reset to 0 and then set again, so they are reapplied even when
	 * unchanged. Otherwise they are written only when they differ from the current ones. The only
	 * caller here passes true.
	 */
	private void dismissSystemBar(boolean isFocused)
	{
		if(m_bIsApplicationCrashed)
			return;

		try{
		if(Utile.GetAndroidVersionCode() < Build.VERSION_CODES.KITKAT)
			return;
		
		Log.d(TAG, "dismissSystemBar, forceSet: " + isFocused);
		if(isFocused){
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		
		int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int adjustUiOptions=getSystemUiVisibility();
		if(adjustUiOptions!=newUiOptions || isFocused){
			getWindow().getDecorView().setSystemUiVisibility(adjustUiOptions);
		}
		}catch(Throwable e)
		{
			Log.e("MobaGameMainActivity", "dismissSystemBar, Throwable:" + e.toString());
			if(Utile.isDebug())
				ShowErrorDialog(e.toString());
			SDKReportClient.SendError("dismissSystemBar" + e.toString());
		}
	}
		
	/**
	 * Lays content out under the bars and hides both the status and navigation bars; with
	 * IMMERSIVE_STICKY, bars that are swiped in hide again on their own.
	 */
	private int getSystemUiVisibility()
	{
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN
			;
	}
		
	/**
	 * Last focus value recorded by onWindowFocusChanged, read by the start runnable when it runs
	 * rather than when it is posted.
	 */
	protected boolean mHasFocus = false;
	protected Handler mkFinishHandler = null;
	/**
	 * Runs the delayed start runnable. It stays null until LoadAllPreFinished creates it.
	 */
	protected Handler mkFocusTimeout = null;
	/**
	 * The only pending start runnable. It is null when none is armed, and the runnable sets it
	 * back to null when it runs.
	 */
	protected Runnable mUnityStartRunable = null;
	protected int mThemeStyle = 0;
	/**
	 * onCreate ignores the return value, and ChechBackGroundTransparent applies mThemeStyle, so an
	 * override has to assign mThemeStyle as well.
	 */
	protected int GetThemeStyle()
	{
		// 默认启动界面样式
		mThemeStyle = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
		return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
	}
	
	/**
	 * True while the dex thread may still be running. onLoadDexCompleted and LoadAllPreFinished
	 * clear it.
	 */
	private boolean mIsLoadingDex = false;
	private Thread mLoadingDexThread = null;
	/**
	 * At most one wait thread exists at a time; onNewIntentCompleted clears this. New intents that
	 * arrive while it waits still replace getIntent(), but are not dispatched on their own.
	 */
	private Thread mAsyncNewIntentThread = null;
	protected boolean NeedImportDex()
	{
		return false;
	}

	/**
	 * When NeedImportDex is true, it starts one background load thread plus an 8000 ms watchdog on
	 * the main looper. Otherwise it completes at once. A repeat call while the thread exists only
	 * raises mNeedWaitDexLoad again and starts nothing.
	 */
	protected void LoadDexFromAPK(final String info)
	{
		mIsLoadingDex = NeedImportDex();
		Log.d(TAG, "LoadDexFromAPK, info: " + (info == null ? "" : info) + ", is loading dex: " + mIsLoadingDex);
		if(mIsLoadingDex)
		{
			mNeedWaitDexLoad = true;
			if(mLoadingDexThread == null)
			{
				try{
					mLoadingDexThread = new Thread(new Runnable(){
						@Override
						public void run()
						{
							try{
								AddtionDexLoader.Load(MobaGameMainActivity.this,"AdditionDex.apk");
								if(Utile.isDebug())
									Log.d(TAG, "LoadDexFromAPK, AddtionDexLoader Load Completed");
							}catch(Throwable e)
							{	
								if(Utile.isDebug())
									Log.e(TAG, "LoadDexFromAPK, AddtionDexLoader Load Throwable: " + e.toString());
							}
							
							// The completion is posted to the main looper, so onLoadDexCompleted
							// runs on the same thread as the watchdog and the two checks of
							// mIsLoadingDex cannot interleave.
							Handler h = new Handler(Looper.getMainLooper());
							h.post(new Runnable()  
							{  
								@Override  
								public void run()
								{  
									// Skipped once the load chain has finished, as when the watchdog below moved on first.
									if(MobaGameMainActivity.this.mIsLoadingDex)
										onLoadDexCompleted("DexLoadCompleted");
								}
							});
						}
					},"MobaGameMainActivity-AsyncLoadingDex");
					mLoadingDexThread.start();
					
					Handler h = new Handler(Looper.getMainLooper());	
					// Example: a load that takes 9 s trips this at 8 s. It clears the dex wait and
					// calls CheckNextLoadStep. If no other wait flag is set, LoadAllPreFinished
					// clears mIsLoadingDex and the completion posted at 9 s is skipped. If other
					// flags are still set, mIsLoadingDex stays true and the late completion still
					// runs.
					h.postDelayed(new Runnable(){
						@Override
						public void run()
						{
							if(MobaGameMainActivity.this.mIsLoadingDex)
							{
								Log.e(TAG, "LoadDexFromAPK, loading for too long time");
								SDKReportClient.SendError("LoadDexFromAPK, loading for too long time");
								MobaGameMainActivity.this.mNeedWaitDexLoad = false;
								CheckNextLoadStep("LoadDexFromAPK-LongTime");
							}
						}
					}, 8000);
				}catch(Throwable e)
				{
					if(Utile.isDebug())
						Log.e(TAG, "LoadDexFromAPK, start Thread Throwable: " + e.toString());
					
					// If the thread cannot be started, the chain goes on at once, as though the
					// dex had loaded.
					onLoadDexCompleted("Thread-Throwable");
				}
			}
		}
		else
		{
			onLoadDexCompleted("NoNeedDex");
		}
		if(Utile.isDebug())
			Log.d(TAG, "LoadDexFromAPK, end");
	}
	
	/**
	 * Clears both dex flags before rechecking, so CheckNextLoadStep no longer waits on the dex
	 * step.
	 */
	private void onLoadDexCompleted(String info)
	{
		mNeedWaitDexLoad = false;
		mIsLoadingDex = false;
		
		if(info == null)
			info = "";
		
		Log.d(TAG, "----onLoadDexCompleted----, info: " + info);
		
		CheckNextLoadStep("onLoadDexCompleted-" + info);
	}
	
	private boolean mNeedWaitDexLoad = false;
	/**
	 * When this returns true, every path that starts Unity returns early without forwarding.
	 */
	protected boolean CheckNeedReExtractResources()
	{
		return false;
	}
	
	/**
	 * Acts only on tags 30001 (post a notification built from all non-null extras as strings),
	 * 30002 (remove the one named by the "PushName" extra, which is null if absent) and 30003
	 * (remove all). Any other tag does nothing.
	 */
	protected void PushNoticationProcess(Intent intent)
	{
		if(m_bIsApplicationCrashed)
			return;

		try{
		
		int tag = Utile.GetBuddleTag(intent);
		if(tag == 30001)
		{
			if(Utile.isDebug())
				Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH");
			
			try{
				Bundle bundle = intent.getExtras();
				if(bundle == null)
				{
					if(Utile.isDebug())
						Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, Bundle is null");
					return;
				}
				HashMap<String, String> newBundle = new HashMap<String, String>();
				
				Set<String> keySet = bundle.keySet();
				for(String key : keySet)
				{
					try{
						Object value = bundle.get(key);
						if(value != null) {
							newBundle.put(key, value.toString());
						}
					}catch(Throwable e)
					{
						if(Utile.isDebug())
							Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, metaData, Throwable: " + e.toString());
					}
				}
				PushNotification.getInstance().createPushNotifacation(newBundle);
			}catch(Throwable e)
			{
				if(Utile.isDebug())
					Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, error: " + e.toString());
			}
		}
		else if(tag == 30002)
		{
			if(Utile.isDebug())
				Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE");
			
			try{
				Bundle bundle = intent.getExtras();
				if(bundle == null)
				{
					if(Utile.isDebug())
						Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Bundle is null");
					return;
				}
				String pushName = bundle.getString("PushName");
				PushNotification.getInstance().removePushNotifacation(pushName);
			}catch(Throwable e)
			{
				if(Utile.isDebug())
					Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Throwable: " + e.toString());
			}
		}
		else if(tag == 30003)
		{
			if(Utile.isDebug())
				Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL");
			
			try{
				PushNotification.getInstance().removeAllNotifacation();
			}catch(Throwable e)
			{
				if(Utile.isDebug())
					Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL, Throwable: " + e.toString());
			}
		}
		
		}catch(Throwable e)
		{
			if(Utile.isDebug())
			{
				Log.e(TAG, "PushNoticationProcess exception:"+e.toString());
				ShowErrorDialog(e.toString());
			}
			SDKReportClient.SendError("PushNoticationProcess"+e.toString());
		}
	}
	
	/**
	 * Nothing in this class sets these three to true. Code that does set one must call
	 * CheckNextLoadStep after clearing it, or the chain never reaches LoadAllPreFinished.
	 */
	protected boolean mNeedWaitExtrat = false;
	protected boolean mNeedWaitPercentFinished = false;
	protected boolean mNeedWaitSplashFinished = false;
	/**
	 * Set only by ShowErrorDialog and never reset, so once true the activity stops acting on
	 * intents, focus and timers.
	 */
	protected boolean m_bIsApplicationCrashed = false;
	private boolean m_bIsErrorDialogShown = false;
	/**
	 * Never reset here, so the no-space dialog appears at most once per activity instance.
	 */
	protected boolean m_bIsNoSpaceErrorShown = false;

	/**
	 * Marks the activity crashed, shows an "oops" dialog and then throws. The text shown is the
	 * generic restart message unless Utile.isDebug() is true, in which case it is the error. A
	 * null or empty error becomes that same generic text in the exception message. While a dialog
	 * is shown, further calls return without throwing; tapping Exit re-enables both.
	 */
	protected void ShowErrorDialog(String error)
	{
		m_bIsApplicationCrashed = true;
		if(m_bIsErrorDialogShown)
			return;
		
		String showError = "Please restart game";
		if(error == null || error.isEmpty())
			error = "Please restart game";
		
		if(Utile.isDebug())
			showError = error;
		
		m_bIsErrorDialogShown = true;
		final String showMsg = showError;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MobaGameMainActivity.this);
				builder.setTitle("oops")
					.setMessage(showMsg)
					.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_bIsErrorDialogShown = false;
						}
					}).show();
				}
			}
		);

		// On the UI thread runOnUiThread runs the builder at once, so the dialog is already up
		// when this throws; off it, the builder is only queued. The throw leaves the caller, so
		// code after the call in the caller does not run.
		throw new RuntimeException("!!Sth wrong!!" + error);
	}
	
	@Override
	protected void onNewIntent(final Intent intent) 
	{
		if(m_bIsApplicationCrashed)
			return;
		
		try {
			super.onNewIntent(intent);			
			// setIntent comes first so getIntent(), ParseDeeplink and forwarding all see this
			// intent.
			setIntent(intent);
			ChechBackGroundTransparent();

			if(Utile.isDebug())
				Log.d(TAG, "onNewIntent, begin, is loading dex: " + mIsLoadingDex);
			
			// Cancels any pending start so the new intent alone decides what happens next.
			if(mkFocusTimeout != null && mUnityStartRunable != null) {
				try{
					Log.d(TAG, "onNewIntent, removeCallbacks");
					mkFocusTimeout.removeCallbacks(mUnityStartRunable);
				}catch(Throwable e)
				{
					Log.e(TAG, "onNewIntent, removeCallbacks, Throwable: " + e.toString());
				}
			}
			
			if(mIsLoadingDex)
			{
				if(mAsyncNewIntentThread == null)
				{
					try{
						mAsyncNewIntentThread = new Thread(new Runnable(){
							@Override
							public void run()
							{
								// Polls every 100 ms until the dex load ends or 500 rounds pass,
								// about 50 s. It then completes either way.
								for(int i = 0; MobaGameMainActivity.this.mIsLoadingDex && i < 500; ++ i)
								{
									Log.d(TAG, "onNewIntent, waiting for AddtionDexLoader Load Complete...");
									try{
										Thread.sleep(100);
									}catch(Throwable e)
									{
										if(Utile.isDebug())
											Log.e(TAG, "onNewIntent, sleep Throwable: " + e.toString());
									}
								}
								
								Handler h = new Handler(Looper.getMainLooper());
								h.post(new Runnable()  
								{  
									@Override  
									public void run()
									{
										onNewIntentCompleted(intent);
									}
								});
							}
						},"MobaGameMainActivity-AsyncNewIntent");
						mAsyncNewIntentThread.start();
					}catch(Throwable e)
					{
						Log.e(TAG, "onNewIntent, start Thread Throwable: " + e.toString());
						onNewIntentCompleted(intent);
					}
				}
			}
			else
			{
				onNewIntentCompleted(intent);
			}

			if(Utile.isDebug())
				Log.d(TAG, "onNewIntent, end");

		} catch (Throwable e) {
			Log.e(TAG, "onNewIntent Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
			SDKReportClient.SendError("onNewIntent" + e.toString());
		}
	}
	
	/**
	 * Dispatches on the tag of the intent passed in, but parses and forwards getIntent(). Tags 0
	 * and 2000 forward with tag 400; 2000 first checks for re-extraction. 600 kills the process;
	 * 30001 to 30099 go to PushNoticationProcess and then send tag 700 without the intent. Any
	 * other tag re-checks extraction and forwards.
	 */
	protected void onNewIntentCompleted(final Intent intent)
	{
		if(m_bIsApplicationCrashed)
			return;
		
		try{
		if(Utile.isDebug())
			Log.d(TAG, "onNewIntentCompleted, begin");
		
		mAsyncNewIntentThread = null;
		
		ParseDeeplink();
		// PushNotification is initialised before any tag branch can post or remove notifications.
		PushNotification.getInstance().init(this);
		
		int tag = Utile.GetBuddleTag(intent);
		Log.d(TAG, "onNewIntentCompleted, tag: " + tag);

		if(tag == 0 ||
			tag == 2000)
		{
			if(tag == 2000)
			{
				Log.d(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.UNITY_DESTROYED");
				if(CheckNeedReExtractResources())
				{
					Log.d(TAG, "onNewIntentCompleted, 1, CheckNeedReExtractResources...");
					return;
				}
			}
			
			createUnityStartRunable("onNewIntentCompleted1");
			
			finishAndRemoveNoAvailableTask();
			SendTag2ActivityWithIntent(MobaGameMainActivity.this, 400, MobaGameUnityActivity.class, getIntent());
		}
		else if(tag == 600)
		{
			Log.d(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_KILL");
			
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						killMe("onNewIntentCompleted-MAIN_KILL");
					}
				}
			);
		}
		else if(tag > 30000 && tag < 30100)
		{
			if(Utile.isDebug())
				Log.d(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_ALIVE_PUSH");
			
			PushNoticationProcess(intent);
			SendTag2Activity(this, 700, MobaGameUnityActivity.class);
		}
		else
		{
			if(CheckNeedReExtractResources())
			{
				Log.d(TAG, "onNewIntentCompleted, 2, CheckNeedReExtractResources...");
				return;
			}
			
			createUnityStartRunable("onNewIntentCompleted2");
			
			finishAndRemoveNoAvailableTask();
			
			SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
		}
			
		if(Utile.isDebug())
			Log.d(TAG, "onNewIntentCompleted, end");
		
		}catch(Throwable e)
		{
			Log.e(TAG, "onNewIntentCompleted, Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
			SDKReportClient.SendError("onNewIntentCompleted" + e.toString());
		}
	}
	
	/**
	 * While a delayed start is pending, focus changes are ignored and mHasFocus is not updated, so
	 * the runnable sees the focus held when it was scheduled. A focus gain with no extraction wait
	 * reapplies the theme and reschedules the runnable 500 ms later, replacing any earlier post.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if(m_bIsApplicationCrashed)
			return;

		try{
		super.onWindowFocusChanged(hasFocus);
		
		Log.d(TAG, "onWindowFocusChanged, " +
						"hasFocus: " + hasFocus +
						", mIsFocusProcessing: " + mIsFocusProcessing + 
						", mNeedWaitExtrat: " + mNeedWaitExtrat +
						", mkFocusTimeout: " + (mkFocusTimeout != null) + 
						", mUnityStartRunable: " + (mUnityStartRunable != null));
		
		if(mIsFocusProcessing)
			return;

		this.mHasFocus = hasFocus;
		
		if(mHasFocus && !mNeedWaitExtrat)
		{
			ChechBackGroundTransparent();
						
			try{
				if(mkFocusTimeout != null && mUnityStartRunable != null)
				{
					Log.d(TAG, "onWindowFocusChanged, removeCallbacks, mHasFocus: " + this.mHasFocus);
					mkFocusTimeout.removeCallbacks(mUnityStartRunable);
					mIsFocusProcessing = true;
					mkFocusTimeout.postDelayed(mUnityStartRunable, 500);
				}
			}catch(Throwable e)
			{
				Log.e(TAG, "onWindowFocusChanged, removeCallbacks, Throwable: " + e.toString());
			}
		}
		}catch(Throwable e)
		{
			Log.e(TAG, "onWindowFocusChanged, Throwable:" + e.toString());
			if(Utile.isDebug())
				ShowErrorDialog(e.toString());
			SDKReportClient.SendError("onWindowFocusChanged" + e.toString());
		}
	}
	
	/**
	 * Reapplies mThemeStyle and the immersive flags. It is called from onCreate, onNewIntent,
	 * onResume and each handled focus gain.
	 */
	protected void ChechBackGroundTransparent()
	{
		if(m_bIsApplicationCrashed)
			return;

		try{
		setTheme(mThemeStyle);
		dismissSystemBar(true);
		}catch(Throwable e)
		{
			Log.e(TAG, "ChechBackGroundTransparent, Throwable:" + e.toString());
			if(Utile.isDebug())
				ShowErrorDialog(e.toString());
			SDKReportClient.SendError("ChechBackGroundTransparent" + e.toString());
		}
	}
	
	@Override 
	public void onStart() 
	{
		// super is still called when crashed, because Android throws SuperNotCalledException if a
		// lifecycle override skips it; the same holds in onResume, onPause and onDestroy.
		if(m_bIsApplicationCrashed)
		{
			super.onStart();
			return;
		}
		
		try{
		super.onStart();	
		if(Utile.isDebug())
			Log.d(TAG, "onStart");
		}catch(Throwable e)
		{
			Log.e(TAG, "onStart, Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
			SDKReportClient.SendError("onStart" + e.toString());
		}
	}
	
	@Override
	public void onResume()
	{
		if(m_bIsApplicationCrashed)
		{
			super.onResume();
			return;
		}
		
		try{
		super.onResume();
		if(Utile.isDebug())
			Log.d(TAG, "onResume");
		
		ChechBackGroundTransparent();
		}catch(Throwable e)
		{
			Log.e(TAG, "onResume, Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
			SDKReportClient.SendError("onResume" + e.toString());
		}
	}
	
	@Override
	public void onPause()
	{
		if(m_bIsApplicationCrashed)
		{
			super.onPause();
			return;
		}
		
		try{
		super.onPause();

		if(Utile.isDebug())
			Log.d(TAG, "onPause");
		}catch(Throwable e)
		{
			Log.e(TAG, "onPause, Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
			SDKReportClient.SendError("onPause" + e.toString());
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if(m_bIsApplicationCrashed)
		{
			super.onDestroy();
			return;
		}
		
		try{
		super.onDestroy();
		
		if(Utile.isDebug())
			Log.d(TAG, "onDestroy");
		}catch(Throwable e)
		{
			Log.e(TAG, "onDestroy, Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
			SDKReportClient.SendError("onDestroy" + e.toString());
		}
	}
			

	/**
	 * Each load step calls this when it finishes, and it moves on only when all four wait flags
	 * are false. Example: the dex finishes while mNeedWaitExtrat is true, so this logs and
	 * returns. The later call from whatever clears extraction runs LoadAllPreFinished.
	 */
	protected void CheckNextLoadStep(String info)
	{
		if(mNeedWaitDexLoad || mNeedWaitExtrat || mNeedWaitSplashFinished || mNeedWaitPercentFinished)
		{
			if(mNeedWaitPercentFinished)
				Log.d(TAG, "CheckNextLoadStep, info: " + info + ", mNeedWaitPercentFinished is true");
			if(mNeedWaitDexLoad)
				Log.d(TAG, "CheckNextLoadStep, info: " + info + ", mNeedWaitDexLoad is true");
			if(mNeedWaitExtrat)
				Log.d(TAG, "CheckNextLoadStep, info: " + info + ", mNeedWaitExtrat is true");
			if(mNeedWaitSplashFinished)
				Log.d(TAG, "CheckNextLoadStep, info: " + info + ", mNeedWaitSplashFinished is true");
			return;
		}
		
		Log.d(TAG,"CheckNextLoadStep, LoadAllPreFinished, info: " + info);
		LoadAllPreFinished(info);
    }
	
	/**
	 * True from the moment a focus gain posts the start runnable until that runnable runs.
	 */
	private boolean mIsFocusProcessing = false;
	/**
	 * Builds the runnable only when none exists and never posts it; only onWindowFocusChanged
	 * schedules it.
	 */
	protected void createUnityStartRunable(String info)
	{		
		if(m_bIsApplicationCrashed)
			return;

		try{
		if(mUnityStartRunable == null)
		{
			Log.d(TAG, "createUnityStartRunable, from: " + info);			
			// starts the Unity activity only when this activity has focus
			mUnityStartRunable = new Runnable(){
				@Override
				public void run(){
					
					// Removes itself and clears the field so the next createUnityStartRunable
					// builds a fresh one. mkFocusTimeout is non-null here because only that
					// handler posts this runnable.
					if(mUnityStartRunable != null) {
						try{
							Log.d(TAG, "createUnityStartRunable, removeCallbacks");
							mkFocusTimeout.removeCallbacks(mUnityStartRunable);
							mUnityStartRunable = null;
						}catch(Throwable e)
						{
							Log.e(TAG, "createUnityStartRunable, removeCallbacks, Throwable: " + e.toString());
						}
					}
					
					Log.d(TAG, "createUnityStartRunable, run...");
					int tag = Utile.GetBuddleTag(MobaGameMainActivity.this);
					if(tag == 600)
					{
						Log.w(TAG, "createUnityStartRunable, run, tag: MobaGameActivityTags.MAIN_KILL");
						killMe("createUnityStartRunable-MAIN_KILL");
						return;
					}
					
					boolean hasFocus = mHasFocus;
					Log.d(TAG, "createUnityStartRunable, run, hasFocus: " + hasFocus);
					
					mIsFocusProcessing = false;
					// If focus is false when it runs, nothing is sent. With the field now null,
					// later focus gains schedule nothing until createUnityStartRunable is called
					// again.
					if(hasFocus)
					{
						boolean canRestart = Utile.canRestart(MobaGameMainActivity.this);
						Log.d(TAG, "createUnityStartRunable, run, canRestart: " + canRestart);
						if(canRestart)
						{
							if(CheckNeedReExtractResources())
							{
								Log.d(TAG, "createUnityStartRunable, run, CheckNeedReExtractResources...");
								return;
							}
													
							finishAndRemoveNoAvailableTask();
							SendTag2ActivityWithIntent(MobaGameMainActivity.this, 400, MobaGameUnityActivity.class, getIntent());
						}
						else
						{
							killMe("createUnityStartRunable-hasFocus-canNotRestart");
						}
					}
				}
			};
		}
		}catch(Throwable e)
		{
			Log.e(TAG, "createUnityStartRunable, Throwable:" + e.toString());
			ShowErrorDialog(e.toString());
			SDKReportClient.SendError("createUnityStartRunable" + e.toString());
		}
	}

	/**
	 * Collects this package's app tasks whose origActivity is set and finishes every one except
	 * the last in the list. Example: three matches finish indices 0 and 1 and keep 2; with zero or
	 * one match nothing is finished.
	 */
	protected void finishAndRemoveNoAvailableTask()
	{    
		if(m_bIsApplicationCrashed)
			return;

		try{
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> appTasks = am.getAppTasks();
		
		List<ActivityManager.AppTask> noAvailableTasks = null;
		for(ActivityManager.AppTask appTask : appTasks)
		{			
			if(appTask.getTaskInfo().origActivity != null &&
				appTask.getTaskInfo().origActivity.getPackageName().equals(getPackageName()))
			{
				if(noAvailableTasks == null)
					noAvailableTasks = new ArrayList<ActivityManager.AppTask>();
				
				noAvailableTasks.add(appTask);
			}
		}
			
		if(noAvailableTasks != null)
		{
			for(int i = 0; i < noAvailableTasks.size() - 1; ++ i)
			{
				try{
					noAvailableTasks.get(i).finishAndRemoveTask();
				}catch(Throwable e)
				{
					if(Utile.isDebug() )
					{
						Log.e(TAG, "finishAndRemoveNoAvailableTask, finishAndRemoveTask, Throwable: " + e.toString());
					}
				}
			}
		}
		}catch(Throwable e)
		{
			try{
				if(Utile.isDebug() )
					Log.e(TAG, "finishAndRemoveNoAvailableTask, Throwable: " + e.toString());
			}
			catch(Throwable e1) 
			{
				if(Utile.isDebug())
				{
					Log.e(TAG, "finishAndRemoveNoAvailableTask exception:"+e1.toString());
					ShowErrorDialog(e1.toString());
				}
				SDKReportClient.SendError("finishAndRemoveNoAvailableTask"+e1.toString());
			}
		}
    }
	
	/**
	 * The call is logged even when crashed, but then it returns without reporting or exiting.
	 */
	protected void killMe(String info)
	{
		Log.d(TAG, "killMe, info: " + (info == null ? "" : info));
		
		if(m_bIsApplicationCrashed)
			return;

		HashMap<String, String> map = new HashMap<>();
		map.put("className", MobaGameMainActivity.class.toString());
		map.put("methodName","killMe");
		map.put("rank","className,methodName");
		SDKReportClient.MUFSend("Java", map);
		try{
		Utile.onExit(this);
		Intent intent = getIntent();
		// Sets the "__ACTIVITY_TAG_" extra on the current intent to -1, replacing the tag it
		// carried.
		if(intent != null)
			intent.putExtra("__ACTIVITY_TAG_", -1);
		
		// The pending start is removed before finish(), so it cannot resend MobaGameUnityActivity
		// during shutdown.
		if(mkFocusTimeout != null && mUnityStartRunable != null)
		{
			Log.d(TAG, "killMe: removeCallbacks");
			mkFocusTimeout.removeCallbacks(mUnityStartRunable);
		}
		mUnityStartRunable = null;
		finish();
		
		try{
			// killProcess ends this process, so normally nothing after it runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}catch(Throwable e)
		{
			Log.e(TAG, "killMe, killProcess, Throwable: " + e.toString());
		}	
		}catch(Throwable e)
		{
			Log.e(TAG, "killMe, Throwable:" + e.toString());
			if(Utile.isDebug())
				ShowErrorDialog(e.toString());
			SDKReportClient.SendError("killMe" + e.toString());
		}
	}
	
	 /**
	  * Can be called from any thread, since the dialog is built through runOnUiThread. The flag is
	  * set before posting, so calls made before the dialog appears are also dropped. The OK button
	  * opens internal storage settings, dismisses the dialog and finishes every activity in this
	  * task affinity.
	  */
	 public void ShowNoSpaceError(){
	        if(m_bIsNoSpaceErrorShown){
	        return;
	        }
	        m_bIsNoSpaceErrorShown=true;
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	SDKReportClient.SendError("Show No space left error!!!");
	                PromptDialog promptDialog = new PromptDialog(MobaGameMainActivity.this);
	                    promptDialog.setDialogType(4)
	                    .setAnimationEnable(true)
	                    .setContentText(R.string.SpaceTips)
	                    .setPositiveListener(R.string.button_ok, new PromptDialog.OnPositiveListener() {
	                        @Override
	                        public void onClick(PromptDialog dialog) {
	                        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
	                        MobaGameMainActivity.this.startActivity(intent);
	                        dialog.dismiss();
	                        finishAffinity();
	                        }
	                    }).show();
	                }
	        });
	    }

}
