/*
 * Implements the instant voice plugin interface with methods that accept their input and take no
 * action, while the version getters return fixed strings and every boolean control returns false.
 * The constructor ignores its context, so instances hold no state and calls may come in any order.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

public class InstantVoiceSDK implements InterfaceInstantVoice {

    private static final String TAG = InstantVoiceSDK.class.getSimpleName();

    public InstantVoiceSDK(Context context) {
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getSDKVersion() {
        return "0.1.0";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.20190830.0";
    }

    @Override
    public void joinTeamRoom(String roomName) {

    }

    public void joinTeamRoom(final JSONObject joinRoomInfo) {

    }

    @Override
    public void quitTeamRoom() {

    }

    /**
     * Returns false for any uid, and so does disableMemberVoice, so callers see each member voice
     * change as not applied.
     */
    @Override
    public boolean enableMemberVoice(int uid) {
        return false;
    }

    @Override
    public boolean disableMemberVoice(int uid) {
        return false;
    }

    @Override
    public boolean openMicrophone() {
        return false;
    }

    @Override
    public boolean closeMicrophone() {
        return false;
    }

    @Override
    public boolean openSpeaker() {
        return false;
    }

    @Override
    public boolean closeSpeaker() {
        return false;
    }
}
