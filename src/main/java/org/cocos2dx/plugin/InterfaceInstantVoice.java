/*
 * Contract for a team voice chat plugin: developer setup and debug mode, version queries, joining
 * or leaving one team room, and switching microphone, speaker or a single member's voice, each
 * switch reporting success.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Team voice chat plugin of the game runtime.
 */
public interface InterfaceInstantVoice {

    public void configDeveloperInfo(Hashtable<String, String> devInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();

    public void joinTeamRoom(String roomName);

    public void quitTeamRoom();

    public boolean enableMemberVoice(int uid);

    public boolean disableMemberVoice(int uid);

    public boolean openMicrophone();

    public boolean closeMicrophone();

    public boolean openSpeaker();

    public boolean closeSpeaker();
}
