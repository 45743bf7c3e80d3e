/*
 * Checks that DeviceInformation has its parameters only after Init. Before Init, "model" reads as
 * empty. Init works asynchronously and is polled through IsFinished. Model, package and SDK level
 * are then compared with Robolectric's Build and context values, both by key and in the '&'-joined
 * text from LazyGetAll.
 */
package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {
    @Test
    public void initCollectsTheDeviceParameters() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("", DeviceInformation.GetParams("model"));
        DeviceInformation.Init(activity.getApplicationContext(), activity);
        // Up to 100 waits of 50 ms, about five seconds; the assertTrue after the loop reports a
        // timeout.
        for (int i = 0; i < 100 && !DeviceInformation.IsFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(DeviceInformation.IsFinished());
        assertEquals(Build.MODEL, DeviceInformation.GetParams("model"));
        assertEquals(activity.getPackageName(), DeviceInformation.GetParams("package"));
        // Entries are compared as whole key=value strings, so sdk_int must appear as its plain
        // decimal number.
        List<String> all = Arrays.asList(DeviceInformation.LazyGetAll().split("&"));
        assertTrue(all.toString(), all.contains("sdk_int=" + Build.VERSION.SDK_INT));
        assertTrue(all.toString(), all.contains("model=" + Build.MODEL));
    }
}
