package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ms.sdk.privacy.PrivacyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsSDKTest {

    @Test
    public void initFailsWithoutANetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdTestSupport.Calls init = new AdTestSupport.Calls();
        MsSDK.init(activity, init);
        assertEquals(List.of("init failed: no network"), init.calls);
        assertFalse(MsSDK.isSdkInited());
    }

    @Test
    public void privacyConsentIsKeptPerRegulation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsSDK.setAccessPrivacyInfoStatus(activity, PrivacyManager.AccessPrivacyNameEnum.CCPA,
                PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied,
                MsSDK.getAccessPrivacyInfoStatus(activity, PrivacyManager.AccessPrivacyNameEnum.CCPA));
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown,
                MsSDK.getAccessPrivacyInfoStatus(activity, PrivacyManager.AccessPrivacyNameEnum.COPPA));
    }
}
