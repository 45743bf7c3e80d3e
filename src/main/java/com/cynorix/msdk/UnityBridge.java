/*
 * Passes its three strings on unchanged, so every outgoing message goes through this one static
 * method.
 */
package com.cynorix.msdk;

import com.unity3d.player.UnityPlayer;

/**
 * The MSDK's one way back to the game: hands each message to Unity's UnitySendMessage.
 */
public class UnityBridge {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
