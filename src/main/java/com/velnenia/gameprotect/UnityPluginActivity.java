/*
 * A Unity activity subclass whose onCreate only delegates to the Unity player activity and adds
 * nothing of its own.
 */
package com.velnenia.gameprotect;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPluginActivity extends UnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
