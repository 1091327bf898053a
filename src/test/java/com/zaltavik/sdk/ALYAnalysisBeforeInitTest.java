/*
 * The test sends a conversion request and registers an AnalysisSdk listener before any init, then
 * waits for both to answer. Next, the back end returns an empty user id for one request, so init
 * reports a failure. A later init through TestHost still yields an id starting with u.
 */
package com.zaltavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltavik.analysis.sdk.api.AnalysisSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import testing.TestHost;

/** The analytics SDK asked for data before its init, then started against a back end that answers no user id. */
@RunWith(RobolectricTestRunner.class)
public class ALYAnalysisBeforeInitTest {

    @Test
    public void requestsBeforeInitAndAnEmptyUserIdAnswerTheirCallers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.registerAdvertisingIdService(app);
        BackendServer server = TestHost.startBackend();
        ALYAnalysisTest.Answers conversion = new ALYAnalysisTest.Answers();
        ALYAnalysis.getConversionData("{\"af_status\":\"Organic\"}", conversion);
        ALYAnalysisTest.Answers ab = new ALYAnalysisTest.Answers();
        AnalysisSdk.registerListener(ab);
        // Only the count of answers is awaited, so a value and a failure both count.
        TestHost.pump(() -> conversion.values.size() + ab.values.size() == 2);

        // The empty answer is limited to one, so the TestHost init at the end gets a normal user
        // id.
        server.emptyNextUserIds(1);
        ALYAnalysisTest.Answers init = new ALYAnalysisTest.Answers();
        ALYAnalysis.init(app, "pid-1", "ch-1", init);
        TestHost.pump(() -> !init.values.isEmpty());
        assertEquals(List.of("fail: empty response"), init.values);
        assertTrue(TestHost.initAnalytics(app, "pid-1", "ch-1").get(0).startsWith("u"));
    }
}
