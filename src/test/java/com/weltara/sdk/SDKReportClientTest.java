/*
 * Starts a local ReportServer on a free port and stores its address in the "report" preferences.
 * It then sends an error before Init, and a log, an event map and a ReStart after it. Each JSON
 * line the server receives is checked: type 2 for errors and 1 for logs, the token and the version
 * taken from the first line of the stream given to Init, and event maps carried as JSON text in
 * the "log" field.
 */
package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.privotix.unityplugin.AndroidUtile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import report.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SDKReportClientTest {
    /**
     * Waits up to ten seconds for a server line containing text and parses it; when no such line
     * arrives, the test fails with text as the message.
     */
    private static JSONObject report(ReportServer server, String text) throws Exception {
        String line = server.awaitLine(text, 10000);
        assertNotNull(text, line);
        return new JSONObject(line);
    }

    @Test
    public void reportsReachTheServerNamedInTheSettings() throws Exception {
        // Port 0 lets the system choose a free port, and getPort supplies the chosen one for the
        // preferences; try-with-resources closes the server even when an assertion fails.
        try (ReportServer server = new ReportServer(0)) {
            SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("report", Context.MODE_PRIVATE);
            sp.edit().putString("ReportIP", "127.0.0.1").putInt("ReportPort", server.getPort()).commit();
            // Queued before Init, sent once Init has named the server.
            SDKReportClient.SendError("onResume boom");
            // The version is the stream's first line, here "2.0.7"; the newline ends it.
            SDKReportClient.Init(sp, new ByteArrayInputStream("2.0.7\n".getBytes(StandardCharsets.UTF_8)), "tok");
            SDKReportClient.SendLog("hello");
            HashMap<String, String> map = new HashMap<>();
            map.put("methodName", "killMe");
            SDKReportClient.MUFSend("Java", map);
            // ReStart reports through the same client; its event is found below by the text
            // "ReStart".
            AndroidUtile.ReStart(Robolectric.setupActivity(Activity.class), 0);

            // The launcher's own reports, queued before Init, may come first.
            JSONObject error = report(server, "onResume boom");
            assertEquals(2, error.getInt("type"));
            JSONObject log = report(server, "hello");
            assertEquals(1, log.getInt("type"));
            assertEquals("tok", log.getString("token"));
            assertEquals("2.0.7", log.getString("version"));
            JSONObject event = new JSONObject(report(server, "killMe").getString("log"));
            assertEquals("Java", event.getString("event"));
            assertEquals("killMe", event.getJSONObject("properties").getString("methodName"));
            JSONObject launcher = new JSONObject(report(server, "ReStart").getString("log"));
            assertEquals("className,methodName", launcher.getJSONObject("properties").getString("rank"));
        }
    }
}
