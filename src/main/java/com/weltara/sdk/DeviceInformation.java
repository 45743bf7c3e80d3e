/*
 * Holds a process-wide map of device parameters behind one static lock and hands it out by key or
 * as one query-like string. Init stores the activity and, only on its first call, runs a
 * RunnableThread built from the context on a single-thread executor. Until SetParams stores a map,
 * GetParams and LazyGetAll return an empty string. The add helpers write into any map under the
 * same lock, turning null, negative or boolean values into strings.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceInformation {
    
    private static ReentrantLock mThreadLock = new ReentrantLock();
    /**
     * Set by the first Init and never cleared, so later Init calls only refresh mStaticContext.
     */
    private static boolean mIsInited = false;
    private static Map<String, String> mDeviceParameters;
    private static RunnableThread mRunnableThread = null;
    /**
     * Replaced on every Init call, even a repeated one; SDKReportClient reads it for its
     * reflective setup.
     */
    public static Activity mStaticContext = null;
    
    public static String GetParams(String keyName) {
        if(mIsInited == false){
            MufLog.error("Must init first");
            return "";
        }
        if(mDeviceParameters == null){
            MufLog.error("Please wait util thread finish");
            return "";
        }
        if(keyName == null || keyName.isEmpty()){
            MufLog.error("param must not be nil or empty");
            return "";
        }
        String value = "";
        mThreadLock.lock();
        if(mDeviceParameters.containsKey(keyName)){
            value = mDeviceParameters.get(keyName);
        }
        else{
            MufLog.error("Don't have key " + keyName);
        }
        mThreadLock.unlock();
        return value;
    }
    
    public static void SetParams(Map<String, String> parameters) {
        mThreadLock.lock();
        mDeviceParameters = parameters;
        mThreadLock.unlock();
    }
    
    public static String LazyGetAll() {
        if(mIsInited == false){
            Log.e("Native", "Must init first");
            return "";
        }
        if(mDeviceParameters == null){
            Log.e("Native", "Please wait util thread finish");
            return "";
        }
        String value = "";
        mThreadLock.lock();
        // Joins entries as key=value with &, in the map's iteration order: {a=1, b=2} gives
        // a=1&b=2, and an empty map gives an empty string.
        for(Map.Entry<String, String> entry : mDeviceParameters.entrySet()){
            String temp = entry.getKey() + "=" + entry.getValue();
            if(value.isEmpty() == false){
                temp = value + "&" + temp;
            }
            value = temp;
        }
        mThreadLock.unlock();
        return value;
    }
    
    public static void Init(Context context, Activity activity) {
        mStaticContext = activity;
        if(true == mIsInited){
            return;
        }
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        mRunnableThread = new RunnableThread(context);
        threadPool.execute(mRunnableThread);
        // shutdown lets the one queued task run to the end and then releases the executor's
        // thread.
        threadPool.shutdown();
        mIsInited = true;
    }
    
    public static boolean IsFinished(){
        boolean result = false;
        mThreadLock.lock();
        // True once SetParams has stored a non-null map.
        result = mDeviceParameters != null;
        mThreadLock.unlock();
        return result;
    }
    
    public static void addString(Map<String, String> target, String key, String value){
        mThreadLock.lock();
        try{
            // A null value is stored as an empty string; an exception from put is swallowed,
            // leaving the key unset.
            if(value == null){
                target.put(key, "");
            }
            else{
                target.put(key, value);
            }
        }
        catch(Exception ex){
            
        }
        mThreadLock.unlock();
    }
    
    public static void addLong(Map<String, String> target, String key, long value){
        // Negative numbers are stored as empty: -1 gives "", 42 gives "42".
        if(value < 0){
            DeviceInformation.addString(target, key, "");
        }
        else{
            DeviceInformation.addString(target, key, Long.toString(value));
        }
    }
    
    public static void addBoolean(Map<String, String> target, String key, Boolean value){
        if(value == null){
            DeviceInformation.addString(target, key, "");
        }
        else{
            // true becomes "1", false "0", and null an empty string.
            DeviceInformation.addLong(target, key, (value ? 1 : 0));
        }
    }
}
