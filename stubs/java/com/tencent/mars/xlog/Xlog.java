// Stand-in for Tencent Mars xlog's appender (not served): writes plain-text lines to
// <logDir>/<prefix>_<yyyyMMdd>.xlog, starting <prefix>_<yyyyMMdd>_<n>.xlog when a file passes the
// size limit, and deletes files older than the maximum age. No encryption, as with an empty pubkey.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Xlog implements Log.LogImp {
    private static String logDir;
    private static String prefix;
    private static long maxFileSize = 0;

    /**
     * Level, mode and pubkey are ignored in this stub, so every line is written as plain text,
     * whereas xlog filters lines by level and can encrypt them.
     */
    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String prefix, String pubkey) {
        new File(cacheDir).mkdirs();
        new File(logDir).mkdirs();
        Xlog.logDir = logDir;
        Xlog.prefix = prefix;
    }

    public void setConsoleLogOpen(long logInstancePtr, boolean isOpen) {
        Log.setConsoleLogOpen(isOpen);
    }

    public void setMaxAliveTime(long logInstancePtr, long aliveSeconds) {
        File[] files = new File(logDir).listFiles();
        long oldest = System.currentTimeMillis() - aliveSeconds * 1000;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].lastModified() < oldest) {
                files[i].delete();
            }
        }
    }

    public void setMaxFileSize(long logInstancePtr, long maxBytes) {
        maxFileSize = maxBytes;
    }

    @Override
    public synchronized void appenderWrite(String level, String tag, String msg) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File file = new File(logDir, prefix + "_" + day + ".xlog");
        for (int n = 1; maxFileSize > 0 && file.length() >= maxFileSize; n++) {
            file = new File(logDir, prefix + "_" + day + "_" + n + ".xlog");
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write("[" + level + "][" + time + "][" + tag + "] " + msg + "\n");
        } catch (IOException e) {
            System.err.println("Xlog: " + e);
        }
    }

    /**
     * Empty, because each write here opens and closes its file; xlog's appender buffers lines and
     * flushes that buffer.
     */
    @Override
    public void appenderFlush() {
    }

    @Override
    public void appenderClose() {
    }
}
