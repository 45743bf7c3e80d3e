package com.weltara.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SDKReportClient {
    
    private static String mReportIP = "report.sample.example";
    private static int mReportPort = 30071;
    private static String mToken = "JavaActivity";
    private static String mClientVersion = "1.3.88.416.1";
    private static boolean mIsMUFSDKSetup = false;
    
    private static ReentrantLock mThreadLock = new ReentrantLock();
    private static boolean mThreadIsRunging = false;
    private static List<SDKReportClientItem> mWaitSendList = new ArrayList<SDKReportClientItem>();
    
    public static boolean mIsDebugMode = false;
    
    public static void Init(SharedPreferences sp, InputStream inputFile, String token){
    }
    
    public static void SendLog(String log){
    }
    
    public static void SendError(String log){
    }
    
    public static void MUFSendSDK(String eventName, HashMap<String, String> properties){
    }
    
    public static void MUFSend(String eventName, HashMap<String, String> properties){
    }
    
    private static void SendReport(String cardData, int mlType){
    }
    
    /**
     * Runs its lookups at most once. The flag is set even when both lookups fail, so a failure is
     * not retried. Both calls pass DeviceInformation.mStaticContext, which stays null until
     * DeviceInformation.Init has run.
     */
    private static void checkMUFSDKSetup(){
        if(mIsMUFSDKSetup){
            return;
        }
        // Optional SDK components are looked up by reflection; absence is ignored
        try{
            Class clazz = Class.forName("com.weltara.sdk.tools.ActivityUtil");
            Method instance = clazz.getDeclaredMethod("getInstance");
            Object entity = null;
            // getInstance is invoked as a static method. If it yields null, a new instance is
            // built with the no-argument constructor.
            if(instance != null){
                entity = instance.invoke(clazz);
            }
            if(entity == null){
                entity = clazz.newInstance();
            }
            Method setCurrentActivity = clazz.getDeclaredMethod("setCurrentActivity", Activity.class);
            setCurrentActivity.invoke(entity, DeviceInformation.mStaticContext);
        }
        catch(Throwable e){
        }
        // This block is independent of the first one: a failure above does not skip it.
        try{
            Class clazz = Class.forName("com.weltara.sdk.mufsdk.MufSDKManager");
            Method instance = clazz.getDeclaredMethod("getInstance");
            Object entity = null;
            if(instance != null){
                entity = instance.invoke(clazz);
            }
            if(entity == null){
                entity = clazz.newInstance();
            }
            Method initReadWritePath = clazz.getDeclaredMethod("initReadWritePath", Activity.class);
            initReadWritePath.invoke(entity, DeviceInformation.mStaticContext);
        }
        catch(Throwable e){
        }
        mIsMUFSDKSetup = true;
    }
    
    /**
     * One queued log line with its index and capture time.
     */
    public static class SDKReportClientItem{
        public String mLogItem;
        public int mLogIndex = 0;
        public long mCurrentTime = 0;
    }
}
