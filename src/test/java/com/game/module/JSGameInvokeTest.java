/*
 * Checks the queue that JSGameInvoke keeps between the library and the script. Messages sent
 * before the script registers its callback, and messages sent while the Activity is paused, are
 * held and then delivered in send order after resume.
 */
package com.game.module;

import static org.junit.Assert.assertEquals;

import com.game.example.Console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.TestHost;

/** The event pump between the library and the script, on the example's game Activity. */
@RunWith(RobolectricTestRunner.class)
public class JSGameInvokeTest {

    @Test
    public void eventsHeldBeforeTheCallbackAndWhilePausedReachTheScriptInOrderAfterResume() throws Exception {
        Console console = new Console();
        console.start();
        // The mark is taken before the first event, so only this test's pump messages are counted.
        int mark = TestHost.scriptMark();
        JSGameInvoke.doInvokeMessageToLua("pump", "1");
        JSGameInvoke.doInvokeMessageToLua("pump", "2");
        console.call("pause");
        // The callback is registered while paused. settle(500) then shows that registering alone
        // does not flush the held events.
        console.call("setInvokeFunction 1");
        JSGameInvoke.doInvokeMessageToLua("pump", "3");
        console.settle(500);
        assertEquals(List.of(), TestHost.scriptMessages("pump", mark));

        console.call("resume");
        // After resume all three held events arrive, in the order 1, 2, 3.
        TestHost.pump(() -> TestHost.scriptMessages("pump", mark).size() == 3);
        assertEquals(List.of("1", "2", "3"), TestHost.scriptMessages("pump", mark));

        // With the switch off, events held while paused go out at resume, before a newer one.
        console.call("protocolInvoke sdk_thread_lua_event 0");
        console.call("pause");
        JSGameInvoke.doInvokeMessageToLua("pump", "4");
        JSGameInvoke.doInvokeMessageToLua("pump", "5");
        console.call("resume");
        // Event 6 is sent after resume and must arrive after 4 and 5.
        JSGameInvoke.doInvokeMessageToLua("pump", "6");
        TestHost.pump(() -> TestHost.scriptMessages("pump", mark).size() == 6);
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), TestHost.scriptMessages("pump", mark));
    }
}
