/*
 * Drives AIHelp through GameSupportLib.protocolInvoke on a bare game Activity with the script
 * open. It checks init, the extras of the support screen, the user data passed to AIHelp, and the
 * unread count reported to the script.
 */
package com.game.sdk.aisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cocos.lib.CocosActivity;
import com.game.GameSupportLib;

import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.SupportScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.TestHost;

/**
 * AIHelp from the script's sdk_ai_help_* commands to the AIHelp stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JSAIHelperTest {

    @Test
    public void initShowsAnEntranceKeepsTheUserAndReportsUnreadMessages() throws Exception {
        Activity activity = Robolectric.buildActivity(CocosActivity.class).setup().get();
        // The script is opened and the mark taken before any command, so the unread message sent
        // at the end is recorded and counted.
        TestHost.openScript();
        int mark = TestHost.scriptMark();
        GameSupportLib.protocolInvoke("sdk_ai_help_init", "{\"app_key\":\"k\",\"domain\":\"help.example\",\"app_id\":\"a\"}");
        // Init sets the inited flag before protocolInvoke returns.
        assertEquals(true, JSAIHelper.inited);

        GameSupportLib.protocolInvoke("sdk_ai_help_show_config", "{\"entrance_id\":\"E1\",\"welcom\":\"Hi\"}");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportScreenActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("E1", shown.getStringExtra(SupportScreenActivity.EXTRA_ENTRANCE_ID));
        assertEquals("Hi", shown.getStringExtra(SupportScreenActivity.EXTRA_WELCOME_MESSAGE));
        // A second show without the welcom key must carry no welcome extra, so the earlier Hi does
        // not carry over.
        GameSupportLib.protocolInvoke("sdk_ai_help_show_config", "{\"entrance_id\":\"E2\"}");
        assertEquals(null, shadowOf(activity).getNextStartedActivity().getStringExtra(SupportScreenActivity.EXTRA_WELCOME_MESSAGE));

        // uid becomes the AIHelp user id and push_token becomes its push token.
        GameSupportLib.protocolInvoke("sdk_ai_help_update_userinfo", "{\"uid\":\"42\",\"tags\":\"vip\",\"push_token\":\"t1\"}");
        assertEquals("42", AIHelpSupport.getUserConfigForTest().getUserId());
        assertEquals("t1", AIHelpSupport.getPushTokenForTest());

        // The unread count is set before the thread starts. The thread then reports it to the
        // script asynchronously as {"count":3}, which pump waits for.
        AIHelpSupport.setUnreadCountForTest(3);
        GameSupportLib.protocolInvoke("sdk_ai_help_start_unread_thread", "");
        TestHost.pump(() -> TestHost.scriptMessages("aihelp_unread_msgs", mark).contains("{\"count\":3}"));
    }
}
