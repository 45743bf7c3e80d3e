/*
 * Keeps one registry of crash-reporting providers, keyed by type name, and fans calls out to them.
 * init loads a provider class by reflection from a CrashlyticsType's name and class name. It
 * passes the provider the debug flag and a listener that forwards to whatever listener the manager
 * holds, then runs the provider's init between a trace start and end call. Only providers whose
 * init returns are stored, and isAvailable, sendUncaughtException, setDid and setUserInfo act on
 * stored providers only. The String overloads parse JSON and lowercase type names before taking
 * the typed paths.
 */
package com.cynorix.msdk.crashlytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.crashlytics.base.CrashlyticsBase;
import com.cynorix.msdk.crashlytics.base.CrashlyticsType;
import com.cynorix.msdk.tools.ActivityUtil;
import com.cynorix.msdk.tools.ContextUtil;
import com.cynorix.msdk.tools.JsonUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CrashlyticsManager {
    private final String TAG = "CrashlyticsManager";

    // 日志开关
    private boolean mDebug = false;

    // 上下文
    private Context mContext = null;

    // CrashlyticsType1:CrashlyticsBase1
    private Map<String, CrashlyticsBase> mCrashlytics = null;

    // init crashlytics configs, CrashlyticsType1:configs
    private Map<String, String> mConfigs = null;

    // NotifyListener
    private CrashlyticsBase.NotifyListener mNotifyListener = null;

    // isInited
    private boolean isInited = false;

    /**
     * Created lazily by getInstance, which is the only code that assigns it.
     */
    private static CrashlyticsManager mInstance;

    public interface ReportCallback {
        void onCallback(String type, HashMap<String, String> result);
    }

    private CrashlyticsManager() {
        try {
            // A failure to load the native library is logged without the debug check and does not
            // stop construction, so the registry below is still built.
            System.loadLibrary("MSDK");
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary, MSDK, Throwable: " + e.toString());
        }
        // init params
        if (mCrashlytics == null) {
            // Created here so that init and isAvailable can use the map without a null check.
            mCrashlytics = new HashMap<>();
        }
        if (mContext == null) {
            // Only the application context of the current activity is kept, so the singleton never
            // holds an activity. The activity may be null here; init then falls back to
            // ContextUtil.
            Activity activity = ActivityUtil.getInstance().getCurrentActivity();
            mContext = activity == null ? null : activity.getApplicationContext();
        }
    }

    // getInstance
    public static CrashlyticsManager getInstance() {
        // The first call constructs the manager, which captures the current activity's application
        // context at that moment.
        if (mInstance == null) {
            mInstance = new CrashlyticsManager();
        }
        return mInstance;
    }

    // 开启子线程，抛出一个未捕获的异常
    public static void threadThrowable() {
        (new Thread(new Runnable() {
            // Sleeps 500 ms, then throws a RuntimeException stamped with the current GMT time;
            // nothing catches it on this new thread, so it reaches the thread's uncaught-exception
            // handling.
            public void run() {
                try {
                    Thread.sleep(500L);
                } catch (Throwable e) {
                }

                long currentTime = System.currentTimeMillis();
                Date date = new Date(currentTime);
                throw new RuntimeException("Test Thread Exception, " + date.toGMTString());
            }
        })).start();
    }

    // 主线程抛出一个未捕获的异常
    public void MainThreadThrowable() {
        ActivityUtil.getInstance();
        ActivityUtil.runTaskOnUIThread(new Runnable() {
            // Runs on the UI thread: the 500 ms sleep blocks that thread, and the exception thrown
            // afterwards escapes the posted runnable uncaught.
            public void run() {
                try {
                    Thread.sleep(500L);
                } catch (Throwable e) {
                }

                long currentTime = System.currentTimeMillis();
                Date date = new Date(currentTime);
                throw new RuntimeException("Test MainThread Exception, " + date.toGMTString());
            }
        });
    }

    // endTraceLog
    public void endTraceLog(String traceName) {
        // Every failure, from a missing trace class to a throwing endTrace, is swallowed and
        // logged only in debug mode, so tracing cannot make provider init fail.
        try {
            // 反射方式调用MSDKTrace, endTrace
            Class<?> clazz = Class.forName("com.cynorix.msdk.core.trace.MSDKTrace");
            Object obj = null;
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            if (getInstance != null) {
                // For a static getInstance the receiver argument is ignored; if the class has no
                // such method, getDeclaredMethod throws and the outer catch ends the call.
                obj = getInstance.invoke(clazz);
            }
            if (obj == null) {
                // The no-argument constructor is used only when getInstance returned null.
                obj = clazz.newInstance();
            }
            try {
                Method method = clazz.getMethod("endTrace", String.class, boolean.class);
                if (method != null) {
                    method.invoke(obj, traceName, true);
                }
            } catch (Throwable e) {
                if (this.mDebug) {
                    Log.e(TAG, "endTrace, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            if (this.mDebug) {
                Log.e(TAG, "endTrace, Throwable: " + e.toString());
            }
        }
    }

    // init
    public void init(CrashlyticsType crashlyticsType, HashMap<String, Object> parameters) {
        // 入参判断
        if (crashlyticsType == null) {
            if (mDebug) {
                Log.e(TAG, "init, crashlyticsType is null");
            }
            return;
        }
        // Empty parameters are rejected like null, so a provider is never initialised without
        // configuration.
        if (parameters == null || parameters.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }
        Throwable providerError = null;
        try {
            // Falls back to the application-wide context when no activity existed at the time the
            // singleton was built.
            if (mContext == null) {
                mContext = ContextUtil.getApplicationContext();
            }
            String typeName = crashlyticsType.getName();
            String clazzTraceName = crashlyticsType.getTraceName();
            // A type already in the registry is skipped, so repeated init calls initialise its
            // provider once; a type whose earlier init failed is not in the map and is tried
            // again.
            if (mCrashlytics.containsKey(typeName)) {
                if (mDebug) {
                    Log.w(TAG, "init, type: " + typeName + " is inited");
                }
                return;
            }
            String clazzName = crashlyticsType.getClazzName();
            Object obj = null;
            try {
                // 反射方式调用对应的crashlytics sdk
                Class<?> clazz = Class.forName("com.cynorix.msdk.crashlytics." + typeName + "." + clazzName);
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                if (getInstance != null) {
                    obj = getInstance.invoke(clazz);
                }
                if (obj == null) {
                    obj = clazz.newInstance();
                }
                try {
                    // mDebug
                    Method setDebug = clazz.getMethod("setDebug", boolean.class);
                    if (setDebug != null) {
                        // A provider that lacks setDebug, or throws from it, is still initialised;
                        // that failure is ignored without any log.
                        setDebug.invoke(obj, mDebug);
                    }
                } catch (Throwable e) {
                }
                try {
                    // NotifyListener
                    Method setNotifyListener = clazz.getMethod("setNotifyListener", CrashlyticsBase.NotifyListener.class);
                    if (setNotifyListener != null) {
                        // The wrapper reads the manager's listener on each callback, so a listener
                        // set after init still receives events, and nothing is delivered while it
                        // is null.
                        setNotifyListener.invoke(obj, new CrashlyticsBase.NotifyListener() {
                            @Override
                            public void onHandleANR(CrashlyticsType crashlyticsType, HashMap<String, String> hashMap) {
                                if (mNotifyListener != null) {
                                    mNotifyListener.onHandleANR(crashlyticsType, hashMap);
                                }
                            }

                            @Override
                            public void onHandleException(CrashlyticsType crashlyticsType, HashMap<String, String> hashMap) {
                                if (mNotifyListener != null) {
                                    mNotifyListener.onHandleException(crashlyticsType, hashMap);
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "init, setNotifyListener, Throwable: " + e.toString());
                    }
                }
                // The trace start and end bracket only the provider's own init; if that init
                // throws, endTraceLog is skipped and the error is kept for logging below.
                startTraceLog(clazzTraceName);
                // init must be declared on the loaded class itself with exactly Context and
                // HashMap parameters, because getDeclaredMethod does not find inherited methods.
                Method init = clazz.getDeclaredMethod("init", Context.class, HashMap.class);
                init.invoke(obj, mContext, parameters);
                // end trace
                endTraceLog(clazzTraceName);
                // Registered only after init returns; if the object is not a CrashlyticsBase the
                // cast throws, and the provider, though already initialised, stays out of the
                // registry.
                mCrashlytics.put(typeName, (CrashlyticsBase) obj);
            } catch (Throwable t) {
                providerError = t;
            }
        } catch (Throwable t) {
            // Failures outside provider loading, such as in the context lookup, end init silently
            // even in debug mode.
            return;
        }
        // 捕获异常
        if (providerError != null) {
            try {
                // A provider failure is always logged; the type stays unavailable (isAvailable).
                Log.e(TAG, "init, type: " + crashlyticsType.getName() + ", Throwable: " + providerError.toString());
            } catch (Throwable e) {
            }
        }
    }

    // init
    public void init(String crashlyticsType, String parametersJsonStr) {
        // Set on the first call, even when the arguments are then rejected.
        if (!isInited) {
            isInited = true;
        }
        if (crashlyticsType == null || TextUtils.isEmpty(crashlyticsType)) {
            if (mDebug) {
                Log.e(TAG, "init, crashlyticsType is null or empty");
            }
            return;
        }
        if (parametersJsonStr == null || TextUtils.isEmpty(parametersJsonStr)) {
            if (mDebug) {
                Log.e(TAG, "init, parametersJsonStr is null or empty");
            }
            return;
        }
        try {
            JSONObject parametersJson = new JSONObject(parametersJsonStr);
            HashMap<String, Object> parameters = JsonUtil.jsonToHashMap(parametersJson);
            // valueOf matches constant names exactly, so the input is lowercased first: "Firebase"
            // becomes firebase; an unknown name throws IllegalArgumentException, which the catch
            // below logs only in debug mode.
            CrashlyticsType type = Enum.valueOf(CrashlyticsType.class, crashlyticsType.toLowerCase());
            init(type, parameters);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
    }

    // isAvailable
    public boolean isAvailable(String crashlyticsType) {
        boolean result = false;
        try {
            if (crashlyticsType != null && !TextUtils.isEmpty(crashlyticsType)) {
                // Lowercasing matches the registry keys, which are the enum names: "GPM" checks
                // key gpm. A type counts only once its provider's init has completed.
                String typeName = crashlyticsType.toLowerCase();
                if (mCrashlytics.containsKey(typeName)) {
                    result = true;
                }
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "isAvailable, Throwable: " + e.toString());
            }
        }
        return result;
    }

    // sendUncaughtException
    public void sendUncaughtException(Thread thread, Throwable throwable) {
        // A null thread is replaced by the calling thread before any provider sees it.
        Thread sendThread = thread;
        if (sendThread == null) {
            sendThread = Thread.currentThread();
        }
        if (mCrashlytics != null && mCrashlytics.size() > 0) {
            // HashMap order decides which provider goes first; each call has its own catch, so one
            // provider failing does not keep the others from receiving the exception.
            Iterator<CrashlyticsBase> iterator = mCrashlytics.values().iterator();
            while (iterator.hasNext()) {
                CrashlyticsBase base = iterator.next();
                try {
                    base.SendUncaughtException(sendThread, throwable);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "sendUncaughtException, Throwable: " + e.toString());
                    }
                }
            }
        }
    }

    // setDid
    public void setDid(String did) {
        // Null and empty ids return at once, since isEmpty treats both as empty.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        if (mCrashlytics != null) {
            // The try wraps the whole loop, so an exception from one provider's setDid skips the
            // providers after it.
            try {
                Iterator<CrashlyticsBase> iterator = mCrashlytics.values().iterator();
                while (iterator.hasNext()) {
                    CrashlyticsBase base = iterator.next();
                    if (base != null) {
                        base.setDid(did);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    // setNotifyListener
    public void setNotifyListener(CrashlyticsBase.NotifyListener notifyListener) {
        // May be called before or after init; passing null stops the forwarding of ANR and
        // exception events.
        this.mNotifyListener = notifyListener;
    }

    // setUserinfo
    public void setUserInfo(String userInfoJsonStr) {
        if (userInfoJsonStr == null || TextUtils.isEmpty(userInfoJsonStr)) {
            if (mDebug) {
                Log.e(TAG, "setUserinfo, parameters is null or empty");
            }
            return;
        }
        // setUserinfo
        if (mCrashlytics != null) {
            try {
                // The JSON is parsed once and the same map goes to every provider; malformed JSON
                // throws before any provider is called.
                JSONObject parametersJson = new JSONObject(userInfoJsonStr);
                HashMap<String, Object> parameters = JsonUtil.jsonToHashMap(parametersJson);
                Iterator<CrashlyticsBase> iterator = mCrashlytics.values().iterator();
                while (iterator.hasNext()) {
                    CrashlyticsBase base = iterator.next();
                    if (base != null) {
                        try {
                            // Each provider has its own catch, so one failing setUserInfo does not
                            // stop the rest.
                            base.setUserInfo(parameters);
                        } catch (Throwable e) {
                        }
                    }
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "setUserinfo, Throwable: " + e.toString());
                }
            }
        }
    }

    // startTraceLog
    public void startTraceLog(String traceName) {
        // Finds the trace singleton the same way endTraceLog does, and likewise logs any failure
        // only in debug mode.
        try {
            Class<?> clazz = Class.forName("com.cynorix.msdk.core.trace.MSDKTrace");
            Object obj = null;
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            if (getInstance != null) {
                obj = getInstance.invoke(clazz);
            }
            if (obj == null) {
                obj = clazz.newInstance();
            }
            try {
                Method startTrace = clazz.getMethod("startTrace", String.class);
                if (startTrace != null) {
                    startTrace.invoke(obj, traceName);
                }
            } catch (Throwable e) {
                if (this.mDebug) {
                    Log.e(TAG, "startTrace, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            if (this.mDebug) {
                Log.e(TAG, "startTrace, Throwable: " + e.toString());
            }
        }
    }
}
