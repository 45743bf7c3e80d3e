// Stand-in for Tencent Mars xlog's Log facade (not served): hands each line to the LogImp that
// setLogImp installed (the Xlog appender), and nothing when none is set.
package com.tencent.mars.xlog;

public class Log {
    public interface LogImp {
        void appenderWrite(String level, String tag, String msg);

        void appenderFlush();

        void appenderClose();
    }

    private static volatile LogImp logImp;
    private static boolean consoleLogOpen;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void d(String tag, String msg) {
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        write("E", tag, msg);
    }

    private static void write(String level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderWrite(level, tag, msg);
        }
        if (consoleLogOpen) {
            System.out.println(level + "/" + tag + ": " + msg);
        }
    }

    public static void appenderFlush() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush();
        }
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
        logImp = null;
    }
}
