/*
 * Scans /sys/class/thermal for a zone whose type contains "cpu" and reads that zone's temp file.
 * readLine gives a trimmed first line or null, so a missing or unreadable file simply skips that
 * zone.
 */
package com.privotix.unityplugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** CPU temperature from the kernel's thermal zones. */
public class CPUTemperatureUtil {
    /** Degrees Celsius of the first thermal zone whose type names a CPU, -1 when none is readable. */
    public static float getTemperature() {
        // listFiles gives null when the directory is missing or cannot be read.
        File[] zones = new File("/sys/class/thermal").listFiles();
        if (zones == null)
            return -1.0f;
        for (File zone : zones) {
            // listFiles returns zones in no fixed order, so which CPU zone is reported first is
            // not guaranteed.
            String type = readLine(new File(zone, "type"));
            if (type == null || !type.toLowerCase().contains("cpu"))
                continue;
            String temp = readLine(new File(zone, "temp"));
            try {
                // A null temp throws here and the zone is skipped. Example: 45000 gives 45.0,
                // while 45 is taken as degrees already.
                float value = Float.parseFloat(temp);
                // most kernels give millidegrees
                return value > 1000 ? value / 1000 : value;
            } catch (Throwable e) {
            }
        }
        return -1.0f;
    }

    private static String readLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // An empty file gives null rather than an empty string.
            return line == null ? null : line.trim();
        } catch (Throwable e) {
            return null;
        }
    }
}
