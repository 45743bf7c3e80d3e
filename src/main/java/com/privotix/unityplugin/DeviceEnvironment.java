/*
 * Works out, once per process, a writable root folder for persistent game data and derives the
 * asset and mini-patch folders under it. GetPersistentDataPath tries the path saved in the
 * "DeviceSettings" preferences, then the app's external files folder, then the internal files
 * folder, caching the choice in mPersistentDataPath and saving it back to preferences. The
 * mini-patch version is read from a JSON file under the mini-patch folder, and
 * GetFinalPersistentAssetsDataPath uses it to pick between the versioned mini-patch folder and the
 * plain assets folder. The current Activity must have been stored in ActivityInstanceManager
 * before any path is resolved.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.weltara.sdk.Utile;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class DeviceEnvironment
{
    private static String mPersistentDataPath = "";


    static private String TAG="MobaGame-DeviceEnvironment";

    public static native int NativeGetIL2CPPVersion();
    public static native int NativeGetCPUArchitecture();
    public static String GetPersistentDataPath()
    {
        // A non-empty cache means a path was already chosen; it is returned without checking again
        // that it is still writable.
        if(mPersistentDataPath.isEmpty() == false)
        {
            return mPersistentDataPath;
        }

        SharedPreferences sharedPreferences = null;

        try
        {
            Activity curActivity = ActivityInstanceManager.GetCurrentActivity();
            // If this throws, sharedPreferences stays null and the later saves are skipped
            // silently.
            sharedPreferences = curActivity.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);

            // get from sharedPreferences
            String persistentDataPath = sharedPreferences.getString("__x__PersistPath_x__KEY__", "");
            if (persistentDataPath.isEmpty() == false)
            {
                // A saved path is reused only if a probe file can still be created there;
                // otherwise the search goes on.
                if (IsPathWriteable(persistentDataPath))
                {
                    mPersistentDataPath = persistentDataPath;
                    return persistentDataPath;
                }
            }
        }
        catch (Throwable throwable)
        {
            if(Utile.isDebug())
                Utile.LogError("Native", throwable.toString());
        }

        // construct external storage:  /sdcard/Android/data/packagename/files
        try
        {
            Activity curActivity = ActivityInstanceManager.GetCurrentActivity();
            File externalFilesDir=curActivity.getExternalFilesDir("");
            String strExternalFile = externalFilesDir.getAbsolutePath();
            if (strExternalFile.isEmpty() == false)
            {

                if (IsPathWriteable(strExternalFile))
                {
                    mPersistentDataPath = strExternalFile;
                    // Saves the new choice so the next launch finds it under the same key.
                    SavePersistentDataPathToSharedPreferences(sharedPreferences, "__x__PersistPath_x__KEY__", mPersistentDataPath);
                    return mPersistentDataPath;
                }
            }
        }
        catch (Throwable throwable)
        {
            if(Utile.isDebug())
                Utile.LogError("Native", throwable.toString());
        }

        // Last resort: the internal files folder is cached and saved without a writability check
        // and outside any try.
        Activity curActivity = ActivityInstanceManager.GetCurrentActivity();
        mPersistentDataPath = curActivity.getFilesDir().getAbsolutePath(); // constuct internal path /data/data/package name/files
        SavePersistentDataPathToSharedPreferences(sharedPreferences, "__x__PersistPath_x__KEY__", mPersistentDataPath);

        return mPersistentDataPath;
    }

    public static String GetPersistentAssetsDataPath()
    {
        String assetsDir = "/dragon2019/assets/";
        // E.g. a root of /r gives /r/dragon2019/assets/.
        return GetPersistentDataPath() + assetsDir;
    }

    public static String GetPersistentMiniPatchAssetsDataPath()
    {
        String miniPatchDir = "/dragon2019/mini_patch/";
        return GetPersistentDataPath() + miniPatchDir;
    }

    public static String GetPersistentMiniPatchAssetsDataPathWithVersion(String version)
    {
        // E.g. root /r and version 12 give /r/dragon2019/mini_patch/12/.
        return GetPersistentMiniPatchAssetsDataPath() + version +"/";
    }

    public static String GetFinalPersistentAssetsDataPath(){
        String miniPatchVersion = getMiniPatchVersion();

        // A null or empty version (missing file, missing key or bad JSON) falls back to the plain
        // assets folder.
        if (miniPatchVersion != null && !miniPatchVersion.isEmpty()){
            if(Utile.isDebug())
                Utile.LogDebug("miniPatchVersion: " + miniPatchVersion);
            String mini_patch_data_path = GetPersistentMiniPatchAssetsDataPathWithVersion(miniPatchVersion);
            if(Utile.isDebug())
                Utile.LogDebug("mini_patch_data_path: " + mini_patch_data_path);
            return mini_patch_data_path;
        }
        else{
            String data_path = GetPersistentAssetsDataPath();
            if(Utile.isDebug())
                Utile.LogDebug("Failed to get miniPatchVersion,fallback to data_path");
            return data_path;
        }
    }

    public static boolean IsMiniPatchEnable(){
        String miniPatchJsonFilePath = GetMiniPatchSOConfigPath();
        // Mini-patch counts as enabled whenever the config file exists, whatever it contains.
        return IsFileExists(miniPatchJsonFilePath);

    }

    public static String getMiniPatchVersion(){
        String result = null;
        String miniPatchJsonFilePath = GetMiniPatchSOConfigPath();

       String miniPatchJsonString = readJsonFile(miniPatchJsonFilePath);

       // readJsonFile gives null for a missing file and possibly an empty string after a read
       // error; both leave the result null.
       if(miniPatchJsonString !=null && !miniPatchJsonString.isEmpty()){
           try {
               JSONObject jsonObject = new JSONObject(miniPatchJsonString);
               // A JSON without the mini_patch_version key leaves the result null; a parse error
               // is logged and also gives null.
               if (jsonObject.has("mini_patch_version")){
                   result = jsonObject.getString("mini_patch_version");
               }
           } catch (Exception e) {
               Utile.LogError(TAG, "getMiniPatchVersion: Exception" + e.toString());
           }
       }
        return result;
    }

    public static String GetMiniPatchSOConfigPath(){
        return GetPersistentMiniPatchAssetsDataPath()+"mini_patch_code.json";
    }

    private static void SavePersistentDataPathToSharedPreferences(SharedPreferences sharedPreferences, String key, String path)
    {
        // Null or empty arguments make this a no-op, which covers the case where preferences could
        // not be opened.
        if(sharedPreferences == null || key == null || path == null)
        {
            return;
        }

        if(key.isEmpty() || path.isEmpty())
        {
            return;
        }

        try
        {
            // apply() writes asynchronously, so the value may not be on disk yet when this
            // returns.
            sharedPreferences.edit().putString(key, path).apply();
        }
        catch (Throwable throwable)
        {
            if(Utile.isDebug())
                Utile.LogError("Native", throwable.toString());
        }
    }

    public static boolean IsPathWriteable(String path)
    {
        if(path == null)
        {
            return false;
        }

        if(path.isEmpty())
        {
            return false;
        }

        try
        {
            // Writability is tested by deleting any leftover probe file, then creating and
            // deleting it again; the result is true whenever none of these calls throws, since
            // their boolean results are not checked.
            File testFile = new File(path, "____x_y_z____");
            if(testFile.exists())
            {
                testFile.delete();
            }

            testFile.createNewFile();
            testFile.delete();
            return true;
        }
        catch (Throwable throwable)
        {
            if(Utile.isDebug())
                Utile.LogError("Native", throwable.toString());
        }

        return false;
    }

    public static boolean checkSDCardStatus(){
        // True only when external storage reports MEDIA_MOUNTED; a read-only mount gives false.
        return  Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean IsFileExists(String path){
        try{
            File file = new File(path);
            if(!file.exists()){
               if(Utile.isDebug())
                   Utile.LogError("Check File Failed: " + path);
                return false;
            }else{
                if(Utile.isDebug())
                Utile.LogDebug( "File IS OK " + path);
                return true;
            }
        }
        catch (Throwable throwable)
        {
            if(Utile.isDebug())
            Utile.LogError(TAG,"7:" + throwable.toString());
            return false;
        }
    }

    private static String readJsonFile(String jsonPath){
        StringBuilder jsonString=new StringBuilder();

        // A missing file returns null, which callers treat as no mini-patch.
        if(!IsFileExists(jsonPath)){
            return null;
        }

        try{
            FileInputStream inputStream =new FileInputStream(jsonPath);
            byte[] bytes=new byte[1024];
            while(true){
                int res=inputStream.read(bytes);
                if(res!=-1){
                    // Each chunk of up to 1024 bytes is decoded with the platform default charset
                    // and appended.
                    jsonString.append(new String(bytes,0,res));
                }else{
                    inputStream.close();
                    break;//读完。
                }
            }
        }catch(Exception e){
            // On an error the text read so far is returned, possibly empty.
            Utile.LogError(TAG, "readJsonFile: Exception" + e.toString());
        }
        return jsonString.toString();
    }

}
