/*
 * Forwards strings to the Unity engine's AdsManager object through its Callback or GetIDCallback
 * method, and swallows any exception, so a failed send is silently lost.
 */
package com.priletec.ads;

import com.unity3d.player.UnityPlayer;

public class AdsCallbackCenter {

    public static void sendMessageToEngine(String Message){
        try {
            UnityPlayer.UnitySendMessage("AdsManager", "Callback", Message);
        } catch (Exception e) {
        }
    }

    public static void sendGoogleId(String id){
        try {
            UnityPlayer.UnitySendMessage("AdsManager", "GetIDCallback", id);
        } catch (Exception e) {
        }
    }
}
