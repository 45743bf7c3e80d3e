/*
 * Drives DynamicDeliveryManager against APK files written under files/splits, one per module on
 * offer, and checks the messages sent to the "DD" object. A small module goes straight through
 * states 1 to 5, and an unknown one fails. A 20 MiB module stops at state 8 until its confirmation
 * dialog is accepted. A cancelled module keeps no state and can be started again. Deferred
 * uninstall and install flip IsInstalled.
 */
package com.weltara.sdk.googleplaycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.play.core.splitinstall.SplitInstallConfirmationActivity;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicDeliveryManagerTest {
    private Activity activity;

    /**
     * Writes files/splits/<module>.apk with the given length; in these tests 1000 bytes installs
     * directly, while 20 MiB (20,971,520 bytes) waits for confirmation.
     */
    private void offer(String module, long size) throws Exception {
        File apk = new File(activity.getFilesDir(), "splits/" + module + ".apk");
        // The splits folder does not exist in a fresh files dir; mkdirs returns false without
        // effect when it does.
        apk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength sizes the file without writing any content.
            file.setLength(size);
        }
    }

    /** Messages to the "DD" object since the last call, as "method message". */
    private List<String> sent() throws Exception {
        // Advances the main looper by five seconds of fake time so that posted and delayed updates
        // arrive before the messages are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.getMessages()) {
            if (m[0].equals("DD")) {
                // State updates carry JSON, so only their status is kept; other methods keep the
                // raw text, such as the module name.
                out.add(m[1] + " " + (m[1].endsWith("StateUpdate") ? new JSONObject(m[2]).optString("status") : m[2]));
            }
        }
        UnityPlayer.clearMessages();
        return out;
    }

    @Test
    public void installsModulesReportsStatesAndAsksForBigOnes() throws Exception {
        activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        offer("maps", 1000);
        offer("movies", 20L * 1024 * 1024);
        DynamicDeliveryManager.Init(activity, "DD", "{}");
        assertTrue(DynamicDeliveryManager.IsAvailable());

        DynamicDeliveryManager.StartInstall("maps");
        // The task's success comes first, then state updates 1 through 5 in order.
        assertEquals(List.of("OnDynamicDeliveryTaskSuccess maps",
                "OnDynamicDeliveryStateUpdate 1", "OnDynamicDeliveryStateUpdate 2", "OnDynamicDeliveryStateUpdate 3",
                "OnDynamicDeliveryStateUpdate 4", "OnDynamicDeliveryStateUpdate 5"), sent());
        assertTrue(DynamicDeliveryManager.IsInstalled("maps"));

        // With debug on, the failure is also logged under the DynamicDeliveryManager tag with
        // "Error(-2)", which is checked below.
        DynamicDeliveryManager.SetDebug(true);
        DynamicDeliveryManager.StartInstall("nothing");
        assertEquals(List.of("OnDynamicDeliveryTaskFailure nothing"), sent());
        assertTrue(ShadowLog.getLogsForTag("DynamicDeliveryManager").stream().anyMatch(log -> log.msg.contains("Error(-2)")));
        DynamicDeliveryManager.SetDebug(false);

        // A big download waits for the user; its state is answered meanwhile.
        DynamicDeliveryManager.StartInstall("movies");
        assertEquals(List.of("OnDynamicDeliveryTaskSuccess movies",
                "OnDynamicDeliveryStateUpdate 1", "OnDynamicDeliveryStateUpdate 8"), sent());
        // GetInstallState returns the module's latest state as JSON; its status is read back as
        // the string "8".
        assertEquals("8", new JSONObject(DynamicDeliveryManager.GetInstallState("movies")).getString("status"));
        assertFalse(DynamicDeliveryManager.IsInstalled("movies"));

        // The confirmation runs as its own activity: its intent is taken from the request started
        // for a result, that activity is built, its dialog's positive button is pressed, and its
        // result code is passed back to the Unity activity.
        DynamicDeliveryManager.StartConfirmationDialogForResult(activity, "movies");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Activity dialog = Robolectric.buildActivity(SplitInstallConfirmationActivity.class, asked.intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the dialog activity's result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
        // The result message comes first, then states 2 to 5; state 1 was already sent before the
        // dialog.
        assertEquals(List.of("OnDynamicDeliveryResult {\"canceled\":\"false\",\"moduleName\":\"movies\"}",
                "OnDynamicDeliveryStateUpdate 2", "OnDynamicDeliveryStateUpdate 3",
                "OnDynamicDeliveryStateUpdate 4", "OnDynamicDeliveryStateUpdate 5"), sent());
        assertTrue(DynamicDeliveryManager.IsInstalled("movies"));

        DynamicDeliveryManager.DeferredUninstall("maps");
        // Called only to advance the looper; the messages are not checked.
        sent();
        assertFalse(DynamicDeliveryManager.IsInstalled("maps"));
        DynamicDeliveryManager.DeferredInstall("maps");
        sent();
        assertTrue(DynamicDeliveryManager.IsInstalled("maps"));
    }

    @Test
    public void cancelledInstallEndsAndCanBeAskedAgain() throws Exception {
        activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        offer("music", 20L * 1024 * 1024);
        DynamicDeliveryManager.Init(activity, "DD", "{}");
        DynamicDeliveryManager.StartInstall("music");
        assertEquals(List.of("OnDynamicDeliveryTaskSuccess music",
                "OnDynamicDeliveryStateUpdate 1", "OnDynamicDeliveryStateUpdate 8"), sent());

        DynamicDeliveryManager.CancelInstall("music");
        assertEquals(List.of(), sent());
        // No state is kept after cancelling, so an empty string comes back instead of JSON.
        assertEquals("", DynamicDeliveryManager.GetInstallState("music"));
        assertFalse(DynamicDeliveryManager.IsInstalled("music"));

        DynamicDeliveryManager.StartInstall("music");
        // The same first messages as the first start, so the cancelled session left nothing
        // behind.
        assertEquals(List.of("OnDynamicDeliveryTaskSuccess music",
                "OnDynamicDeliveryStateUpdate 1", "OnDynamicDeliveryStateUpdate 8"), sent());
    }
}
