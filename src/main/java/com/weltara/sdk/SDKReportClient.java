/*
 * Queues reports as one-line JSON records and delivers them to a TCP report server from a
 * background thread. SendReport and Init share mThreadLock, which guards the queue, the running
 * flag and the running index. StartSendThread is always called with that lock held and starts a
 * thread only after Init, and only when none is running and the queue holds work. That thread
 * first tries, once, to hand DeviceInformation.mStaticContext to optional components found by
 * reflection, then drains the queue batch by batch until it finds it empty.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SDKReportClient {
    
    /**
     * Defaults used until Init supplies server settings, a version line or a token.
     */
    private static String mReportIP = "report.sample.example";
    private static int mReportPort = 30071;
    private static String mToken = "JavaActivity";
    private static String mClientVersion = "1.3.88.416.1";
    private static boolean mIsMUFSDKSetup = false;
    
    private static ReentrantLock mThreadLock = new ReentrantLock();
    /**
     * Set when a send thread starts and cleared by that thread under the lock once it sees an
     * empty queue, so at most one runs at a time.
     */
    private static boolean mThreadIsRunning = false;
    private static List<SDKReportClientItem> mWaitSendList = new ArrayList<SDKReportClientItem>();
    
    public static boolean mIsDebugMode = false;
    
    private static final String TAG = "SDKReportClient";
    private static final int TYPE_LOG = 1;
    private static final int TYPE_ERROR = 2;
    private static final int TYPE_MUF = 3;
    private static final int TYPE_MUF_SDK = 4;
    private static boolean mIsInited = false;
    /**
     * Pre-incremented per report, so the first index is 1; a report whose JSON fails still uses up
     * its index.
     */
    private static int mLogCount = 0;
    
    /**
     * The settings "ReportIP" and "ReportPort" in sp name the report server, the first line of
     * inputFile is the client version and token marks every report. Reports queued before Init
     * wait for it.
     */
    public static void Init(SharedPreferences sp, InputStream inputFile, String token){
        if(sp != null){
            mReportIP = sp.getString("ReportIP", mReportIP);
            mReportPort = sp.getInt("ReportPort", mReportPort);
        }
        if(inputFile != null){
            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputFile, StandardCharsets.UTF_8));
                String version = reader.readLine();
                // Only the first line counts, trimmed; a missing or blank line keeps the default.
                if(version != null && !version.trim().isEmpty()){
                    mClientVersion = version.trim();
                }
                reader.close();
            }
            catch(Throwable e){
                Log.e(TAG, "Init, read version: " + e.toString());
            }
        }
        if(token != null && !token.isEmpty()){
            mToken = token;
        }
        // Setting the flag and starting the thread under the lock keeps a concurrent SendReport
        // from starting a second thread; reports queued earlier are sent now.
        mThreadLock.lock();
        mIsInited = true;
        StartSendThread();
        mThreadLock.unlock();
    }
    
    public static void SendLog(String log){
        SendReport(log, TYPE_LOG);
    }
    
    public static void SendError(String log){
        SendReport(log, TYPE_ERROR);
    }
    
    public static void MUFSendSDK(String eventName, HashMap<String, String> properties){
        SendReport(EventToString(eventName, properties), TYPE_MUF_SDK);
    }
    
    public static void MUFSend(String eventName, HashMap<String, String> properties){
        SendReport(EventToString(eventName, properties), TYPE_MUF);
    }
    
    /**
     * For event open with properties {k=v} this builds {"event":"open","properties":{"k":"v"}}.
     * Null properties become an empty object. On a JSON failure only the event name is sent, as
     * "null" when it is null.
     */
    private static String EventToString(String eventName, HashMap<String, String> properties){
        try{
            JSONObject json = new JSONObject();
            json.put("event", eventName);
            json.put("properties", new JSONObject(properties == null ? new HashMap<String, String>() : properties));
            return json.toString();
        }
        catch(Throwable e){
            return String.valueOf(eventName);
        }
    }
    
    /**
     * Queues one report as a JSON line (token, version, type, index, time, log); the send thread
     * delivers the queue.
     */
    private static void SendReport(String log, int type){
        if(mIsDebugMode){
            Log.d(TAG, "SendReport, type: " + type + ", " + log);
        }
        SDKReportClientItem item = new SDKReportClientItem();
        // Taken before waiting on the lock, so time order can differ slightly from index order.
        item.mCurrentTime = System.currentTimeMillis();
        mThreadLock.lock();
        try{
            item.mLogIndex = ++mLogCount;
            JSONObject json = new JSONObject();
            json.put("token", mToken);
            json.put("version", mClientVersion);
            json.put("type", type);
            json.put("index", item.mLogIndex);
            json.put("time", item.mCurrentTime);
            json.put("log", log == null ? "" : log);
            item.mLogItem = json.toString();
            mWaitSendList.add(item);
            // Queueing and the start check happen under one lock hold, so a thread that has just
            // found the queue empty cannot miss this item.
            StartSendThread();
        }
        catch(Throwable e){
            Log.e(TAG, "SendReport: " + e.toString());
        }
        finally{
            mThreadLock.unlock();
        }
    }
    
    /**
     * Called with mThreadLock held: starts the send thread once Init has run, unless it runs.
     */
    private static void StartSendThread(){
        if(!mIsInited || mThreadIsRunning || mWaitSendList.isEmpty()){
            return;
        }
        mThreadIsRunning = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkMUFSDKSetup();
                // Each pass sends one batch; the loop ends only when SendWaitList finds the queue
                // empty.
                while(SendWaitList()){
                }
            }
        }, "SDKReportClient");
        thread.start();
    }
    
    /**
     * Sends what is queued over one connection to the report server; false when the queue was
     * empty, which ends the send thread. Reports that fail to go are dropped.
     */
    private static boolean SendWaitList(){
        List<SDKReportClientItem> items;
        mThreadLock.lock();
        try{
            if(mWaitSendList.isEmpty()){
                mThreadIsRunning = false;
                return false;
            }
            // The batch is copied and the queue cleared before unlocking, so the network work runs
            // without the lock and reports arriving meanwhile wait for the next pass.
            items = new ArrayList<SDKReportClientItem>(mWaitSendList);
            mWaitSendList.clear();
        }
        finally{
            mThreadLock.unlock();
        }
        Socket socket = new Socket();
        try{
            // Connecting waits at most 5000 ms; each report is written as one UTF-8 line ended by
            // a newline, and nothing is read back.
            socket.connect(new InetSocketAddress(mReportIP, mReportPort), 5000);
            OutputStream out = socket.getOutputStream();
            for(SDKReportClientItem item : items){
                out.write((item.mLogItem + "\n").getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        }
        catch(Throwable e){
            Log.e(TAG, "SendWaitList, " + items.size() + " reports not sent to " + mReportIP + ":" + mReportPort + ", " + e.toString());
        }
        finally{
            try{
                socket.close();
            }
            catch(Throwable e){
            }
        }
        // True even after a failed send, so the loop checks the queue again rather than ending.
        return true;
    }
    
    private static void checkMUFSDKSetup(){
        if(mIsMUFSDKSetup){
            return;
        }
        // Optional SDK components are looked up by reflection; absence is ignored
        try{
            Class clazz = Class.forName("com.weltara.sdk.tools.ActivityUtil");
            Method instance = clazz.getDeclaredMethod("getInstance");
            Object entity = null;
            // getInstance is invoked as a static method; if it yields null, the no-argument
            // constructor is used instead.
            if(instance != null){
                entity = instance.invoke(clazz);
            }
            if(entity == null){
                entity = clazz.newInstance();
            }
            Method setCurrentActivity = clazz.getDeclaredMethod("setCurrentActivity", Activity.class);
            // Passes the activity last given to DeviceInformation.Init, null if Init has not run.
            setCurrentActivity.invoke(entity, DeviceInformation.mStaticContext);
        }
        catch(Throwable e){
        }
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
        // Set whether or not either lookup succeeded, so the setup is tried only once.
        mIsMUFSDKSetup = true;
    }
    
    /**
     * One queued report: its JSON line plus the index and time that were also written into it.
     */
    public static class SDKReportClientItem{
        public String mLogItem;
        public int mLogIndex = 0;
        public long mCurrentTime = 0;
    }
}
