/*
 * Unity's player activity with no added behavior; onCreate only calls the parent.
 */
package com.lanrevo.nova.unity.plugin;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPluginActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
