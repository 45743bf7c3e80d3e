/*
 * Gives Unity access to files in the APK's assets and to folder work on disk. SetAssetManager must
 * be called first; until then the asset methods return false or null and the unzip thread reports
 * failure. UnzipResToFolder shows a spinner, unpacks a zip asset into a folder on a background
 * thread, and reports the outcome through a Handler on the main looper, which dismisses the
 * spinner and calls UnitySendMessage with the given object and method names. The dialog and
 * handler are static fields shared by all calls.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtile
{
  private static AssetManager mAssetManager = null;
  private static ProgressDialog mProgressDialog = null;
  private static Handler mHandler = null;

  private static final String TAG = "MobaGame-FileUtile";


  public static void DeleteFolder(String strPathFolder)
  {
    try
    {
      File file = new File(strPathFolder);
      // Exceptions from the delete are logged when Utile.isDebug() is true and otherwise
      // swallowed, so callers get no failure signal.
      DirectoryUtil.DeleteDirectory(file);
    }
    catch (Throwable throwable)
    {
      if(Utile.isDebug())
      Utile.LogError("MobaGame-FileUtile", "DeleteFolder, Throwable: " + throwable.toString());
    }
  }

  /**
   * Stores the manager used by every asset method here; it is separate from the one CPUChecker
   * keeps.
   */
  public static void SetAssetManager(AssetManager am)
  {
    mAssetManager = am;
  }

  public static void ListAllFiles(String path)
  {
    if (mAssetManager == null)
    {
      return;
    }

    try
    {
      mAssetManager.list(path);
    }
    catch (Throwable throwable)
    {
      if(Utile.isDebug())
      Utile.LogError( "MobaGame-FileUtile", "ListAllFiles, Throwable: " + throwable.toString());
    }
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
      // Opening a missing asset throws; the exception is swallowed and leaves fileStream null, so
      // the result stays false.
      fileStream = mAssetManager.open(fileName);
      if (fileStream == null)
      {
        return false;
      }
    }
    catch (Throwable t)
    {

    }

    if (fileStream != null)
    {
      try
      {
        int len = fileStream.available();
        // An asset with zero available bytes is reported as absent.
        if (len > 0)
          bRet = true;
      }
      catch (Throwable throwable)
      {

        if(Utile.isDebug())
        Utile.LogError("MobaGame-FileUtile", "IsFileExist, available Throwable: " + throwable.toString());
      }


      try
      {
        // Closed in its own try so a failing available() still releases the stream.
        fileStream.close();
      }
      catch (Throwable throwable)
      {
        if(Utile.isDebug())
        Utile.LogError("MobaGame-FileUtile", "IsFileExist, close Throwable: " + throwable.toString());
      }
    }

    return bRet;
  }

  public static byte[] ReadFile(String fileName)
  {
    if (mAssetManager == null)
    {
      return null;
    }

    // Returns null when no asset manager is set, the asset cannot be opened, or its available
    // length is zero or cannot be read.
    byte[] fileContent = null;
    InputStream fileStream = null;

    try
    {
      fileStream = mAssetManager.open(fileName);
      if (fileStream == null)
      {
        return null;
      }
    }
    catch (Throwable t)
    {

    }

    if (fileStream != null)
    {
      int len = 0;

      try
      {
        len = fileStream.available();
      }
      catch (Throwable throwable)
      {
        if(Utile.isDebug())
          Utile.LogError("MobaGame-FileUtile", "ReadFile, available Throwable: " + throwable.toString());
      }

      if (len > 0)
      {
        try
        {
          // The buffer is sized from available() and filled by one read call.
          fileContent = new byte[len];
          fileStream.read(fileContent);
        }
        catch (Throwable throwable)
        {
          if(Utile.isDebug())
            Utile.LogError("MobaGame-FileUtile", "ReadFile, read Throwable: " + throwable.toString());
        }
      }

      try
      {
        fileStream.close();
      }
      catch (Throwable throwable)
      {
        if(Utile.isDebug())
          Utile.LogError("MobaGame-FileUtile", "ReadFile, close Throwable: " + throwable.toString());
      }
    }

    return fileContent;
  }


  public static void UnzipResToFolder(final Activity activity, final String filePath, final String desFolder, final String UnityGameObjectName, final String UnityFunctionName)
  {
    // show dialog
    if (mProgressDialog == null)
    {
      mProgressDialog = new ProgressDialog(activity);
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      mProgressDialog.setIndeterminate(false);
      mProgressDialog.setCancelable(true);
      mProgressDialog.show();
    }

    // Each call replaces the static handler; the worker looks up FileUtile.mHandler when it sends,
    // so results go to the handler from the latest call.
    mHandler = new Handler(activity.getMainLooper())
    {
      @Override
      public void handleMessage(Message msg)
      {
        // The message code is 0 done, 1 no asset manager, 2 null stream, 3 exception. Unity gets
        // an empty string on success and the code on failure.
        if (mProgressDialog != null)
        {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }

        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityFunctionName, msg.what == 0 ? "" : String.valueOf(msg.what));
      }
    };

    new Thread()
    {
      public void run()
      {
        try
        {
          // A failure to lower the priority is ignored and the unzip goes on.
          Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        catch (Throwable t)
        {

        }

        if (mAssetManager == null)
        {
          Log.e("Native", "mAssetManager is nil");
          FileUtile.mHandler.sendEmptyMessage(1);
          return;
        }

        try
        {
          InputStream is = mAssetManager.open(filePath);
          if (is == null)
          {
            Log.e("Native", "Cant open " + filePath);
            FileUtile.mHandler.sendEmptyMessage(2);
            return;
          }

          BufferedInputStream bis = new BufferedInputStream(is); // 输入缓冲流

          ZipInputStream zip = new ZipInputStream(bis);         // 输入流读取ZIP
          ZipEntry ze = zip.getNextEntry();                     // 读取ZIP包中的单个实体
          byte[] buffer = new byte[1024 * 4];
          int count = 0;

          while (ze != null)
          {
            String name = ze.getName();                           // 获取单个实体名称
            // E.g. desFolder /d and entry a/b.txt give /d/a/b.txt, and /d/a is created first
            // below.
            String tmp = desFolder + File.separator + name;     // 将呀解压的路径
            File file = new File(tmp);                          // 构造File类

            // Entries named with a trailing slash are directories: they are created and skipped
            // with no data written.
            if (name.endsWith("/"))                             // 若是文件夹，则创建文件夹
            {
              file.mkdirs();
              ze = zip.getNextEntry();
              continue;
            }

            File parent = file.getParentFile();
            if (parent != null)
            {
              parent.mkdirs();                                  // 创建父目录
            }

            FileOutputStream fout = new FileOutputStream(file); // 构造文件输出流

            // zip.read returns -1 at the end of the current entry, not of the whole archive, so
            // this loop copies one file.
            while ((count = zip.read(buffer)) != -1)            // 读取一个实体中的内容
            {
              fout.write(buffer, 0, count);                   // 调用 write 写入文件中
            }

            fout.flush();                                       // 清理缓冲区
            fout.close();                                       // 关闭文件流
            ze = zip.getNextEntry();                            // 读取下一个实体
          }

          bis.close();                                            // 关闭读取流
          zip.closeEntry();                                       // 关闭 Entry
          zip.close();  // 关闭解压文件的输入流

          // Reached only after every entry is written; files extracted before an exception are
          // left in place when code 3 is sent.
          FileUtile.mHandler.sendEmptyMessage(0);
        }
        catch (Throwable e)
        {
          Log.v("AssetsHandler.unZip EX", e.toString());
          FileUtile.mHandler.sendEmptyMessage(3);
          return;
        }

      }
    }.start();
  }
}
