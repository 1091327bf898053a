package testing;

import com.game.GameSupportLib;
import com.game.example.Console;
import com.game.example.GameActivity;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Tests that run as the example host does: its console starts the game's Activity, whose script
 * registers its callback; the Activity is destroyed afterwards unless the test did it.
 */
public abstract class GameOnConsole {
    protected final Console console = new Console();
    protected GameActivity game;
    /** The script events before this test's. */
    protected int mark;

    @Before
    public void startTheGame() throws Exception {
        game = console.start().get();
        mark = TestHost.scriptMark();
        console.call("setInvokeFunction 1");
    }

    /** The script's initAsyn, the first of the process doing the work; waits for the ALY user id and ThinkingData. */
    protected void initAsyn() throws Exception {
        console.call("initAsyn pid-1 ch-1 td-app td-url");
        TestHost.pump(() -> !GameSupportLib.getALYToken().isEmpty() && !GameSupportLib.getTADevId().isEmpty());
    }

    /** The last event of this name that ThinkingData tracked for the app id "td-app". */
    protected JSONObject lastTracked(String event) throws JSONException {
        return TestHost.lastTracked(ThinkingAnalyticsSDK.sharedInstance(game, "td-app", ""), event);
    }

    @After
    public void destroyTheGame() {
        if (!game.isDestroyed()) {
            console.game.pause().stop().destroy();
        }
    }
}
