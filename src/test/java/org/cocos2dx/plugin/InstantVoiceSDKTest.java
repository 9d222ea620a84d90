package org.cocos2dx.plugin;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstantVoiceSDKTest {

    @Test
    public void reportsVersionsAndRefusesVoiceActions() {
        InterfaceInstantVoice v = new InstantVoiceSDK(RuntimeEnvironment.getApplication());
        v.configDeveloperInfo(null);
        v.joinTeamRoom("r");
        v.quitTeamRoom();
        assertEquals("0.1.0 1.0.20190830.0", v.getSDKVersion() + " " + v.getPluginVersion());
        assertFalse(v.enableMemberVoice(1) || v.disableMemberVoice(1) || v.openMicrophone() || v.closeMicrophone()
                || v.openSpeaker() || v.closeSpeaker());
    }
}
