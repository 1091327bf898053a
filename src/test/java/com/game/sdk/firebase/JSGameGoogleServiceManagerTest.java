/*
 * Checks that JSGameGoogleServiceManager forwards Firebase Cloud Messaging output to the
 * JSGameFcmMsgInterface passed to onCreate. Before each test, a listener is registered that
 * appends every token and every message string to its own list, and the tests read those lists.
 * One test compares the tokens with the installation's token. The other delivers a RemoteMessage
 * through the messaging service and parses what the listener received as JSON.
 */
package com.game.sdk.firebase;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** FCM tokens and messages reaching the listener given to onCreate, through the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class JSGameGoogleServiceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Before
    public void create() {
        // This runs before each test, so every test gets a fresh listener and empty lists. The
        // lists are CopyOnWriteArrayList, so appends from any thread are visible to the
        // assertions.
        JSGameGoogleServiceManager.onCreate(app, new JSGameFcmMsgInterface() {
            @Override
            public void sendToken(String token) {
                tokens.add(token);
            }

            @Override
            public void call(String msg) {
                messages.add(msg);
            }
        });
    }

    @Test
    public void onCreateHandsTheListenerTheInstallsToken() {
        // Comparing whole lists means a missing token callback or a repeated one also fails, not
        // only a wrong token.
        assertEquals(List.of(FirebaseMessaging.getInstance().getToken()), tokens);
    }

    @Test
    public void aMessageReachesTheListenerAsJsonOfItsData() throws Exception {
        JSGameFirebaseMessagingService service = Robolectric.setupService(JSGameFirebaseMessagingService.class);

        // The message carries only a data map, noti_id=n7 and title=Gift. The listener is expected
        // to receive that map serialized as one JSON object string.
        FirebaseMessaging.deliver(service, new RemoteMessage(Map.of("noti_id", "n7", "title", "Gift")));

        assertEquals(1, messages.size());
        JSONObject data = new JSONObject(messages.get(0));
        assertEquals("n7", data.getString("noti_id"));
        assertEquals("Gift", data.getString("title"));
    }
}
