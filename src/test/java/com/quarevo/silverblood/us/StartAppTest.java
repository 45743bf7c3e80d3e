/*
 * One test drives the whole start path. The launcher gets a MAIN intent, and the intent it starts
 * is taken as the start intent of the Unity activity, which Robolectric then builds and sets up.
 * The activity is passed to the reachability call, whose answer is polled for among the recorded
 * Unity messages.
 */
package com.quarevo.silverblood.us;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.privotix.unityplugin.StartTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: the manifest's launcher, as Android starts it, runs its load
 * chain and asks for the Unity activity, which is then started. As one example of the Unity side,
 * a plug-in call (is this host reachable?) follows; the UnitySendMessage stand-in prints each
 * line the app sends back. Run: mvn -B -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void start() throws Exception {
        // Cleared first so that only messages sent during this run are checked.
        UnityPlayer.clearMessages();
        StartTest.startLauncher(new Intent(Intent.ACTION_MAIN));
        Intent unityStart = StartTest.nextStarted();
        System.out.println("Launcher started " + unityStart.getComponent().getShortClassName()
                + " with tag " + unityStart.getIntExtra("__ACTIVITY_TAG_", 0));
        Activity unity = Robolectric.buildActivity(MobaGameUnityActivity.class, unityStart).setup().get();

        AndroidUtile.CheckInetAddressReachableAsync(unity, "localhost", 2000, "GameRoot", "OnInetAddressChecked");
        // Polls up to 100 times at 50 ms, about five seconds, for the asynchronous check's first
        // message; on timeout, get(0) below throws instead of a clean assertion.
        for (int i = 0; i < 100 && UnityPlayer.getMessages().isEmpty(); i++)
            Thread.sleep(50);
        // Only the method name is checked, not the reachability answer in entry [2], so the test
        // passes whether or not localhost answers.
        assertEquals("OnInetAddressChecked", UnityPlayer.getMessages().get(0)[1]);
    }
}
