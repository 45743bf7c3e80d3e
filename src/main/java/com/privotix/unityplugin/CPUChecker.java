/*
 * Checks at startup that the APK holds a native library this device can load, and shows an exit
 * dialog when it does not. IsApkValidate tries the ARM asset, then on x86 devices the x86 asset
 * and the app's own library through the class loader, then on other devices the ARM asset again.
 * Asset checks use the static mAssetManager, which is stored only after the first HasArmSO call,
 * so that call returns false unless an earlier call already stored it.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class CPUChecker {

  private static AssetManager mAssetManager = null;
  public static final String  META_DATA_LIB_NAME = "android.app.lib_name";

  public static boolean HasArmSO()
  {
    return IsFileExist("comlibs/armeabi-v7a/libmoba.bytes");
  }
  public static boolean HasX86SO()
  {
    return IsFileExist("comlibs/x86/libmoba.bytes");
  }

  public static boolean IsApkValidate(final Activity kActivity, final AssetManager am)
  {
    if (HasArmSO())
    {
      return true;
    }

    mAssetManager = am;

    boolean bIsX86 = IsX86();
    if(bIsX86 && HasX86SO())
    {
      return true;
    }

    if(bIsX86)
    {
      try
      {
        // The library name comes from the launching activity's android.app.lib_name meta-data,
        // falling back to "main" when the meta-data or the key is absent.
        ActivityInfo ai = kActivity.getPackageManager().getActivityInfo(kActivity.getIntent().getComponent(), PackageManager.GET_META_DATA);
        String libName = "main";
        if (ai.metaData != null)
        {
          String ln = ai.metaData.getString(META_DATA_LIB_NAME);
          if (ln != null) libName = ln;
        }

        BaseDexClassLoader classLoader = (BaseDexClassLoader)kActivity.getClassLoader();
        // A non-null path means the class loader found that library, which is enough to accept the
        // APK; only NameNotFoundException is caught, and that case falls through to the dialog.
        String path = classLoader.findLibrary(libName);
        if (path != null)
        {
          // Every thing is good
          return true;
        }
      } catch (PackageManager.NameNotFoundException e) {

      }
    }
    //arm device
    else if(!bIsX86)
    {
      // Rechecked here because mAssetManager has been set by now.
      if(HasArmSO())
      {
        return true;
      }
    }


    AlertDialog.Builder builder = new AlertDialog.Builder(kActivity);
    // Exit finishes the activity, so the invalid APK goes no further.
    builder.setTitle("oops").setMessage("Please download game from store again!!!").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

        kActivity.finish();
        return;
      }
    }).show();

    return false;
  }

  public static boolean IsX86()
  {
      try
      {
        File libc = new File(Environment.getRootDirectory(), "lib/libc.so");

        RandomAccessFile raf = new RandomAccessFile(libc, "r");
        // Reads the 16-bit little-endian value at byte offset 18, e.g. bytes 0x3E 0x00 give 62 and
        // so true; any error, such as a missing file, leaves the result false.
        raf.seek(18);
        byte[] buffer = new byte[2];
        raf.readFully(buffer);
        int value = ((buffer[0] & 0xff)) | ((buffer[1] & 0xff) << 8);
        raf.close();

        if (value == 3 || value == 62)
        {
          return true;
        }

      }
      catch (Throwable t)
      {

      }

      return false;
  }

  public static boolean IsFileExist(String fileName)
  {
    if (mAssetManager == null)
    {
      return false;
    }

    boolean bRet = false;
    InputStream fileStream = null;

    try
    {
      fileStream = mAssetManager.open(fileName);
      if (fileStream == null)
      {
        return false;
      }
    } catch (Throwable t) {

    }

    if (fileStream != null)
    {
      try
      {
        int len = fileStream.available();
        // An asset that opens but reports zero available bytes counts as missing.
        if (len > 0)
          bRet = true;

        fileStream.close();
      } catch (Throwable t) {

      }

    }

    return bRet;
  }
}
