package com.zaltavik.analysis.utils;

import android.content.Context;
import android.media.MediaDrm;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.crypto.CryptoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.context.AnalysisController;
import app.context.SessionState;

/**
 * Values every log report carries.
 */
public class RequestUtils {
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static String drmId;

    /**
     * SHA-256 of the device's Widevine id, worked out once; "" where the device has no Widevine
     * or privacy access is disabled.
     */
    public static synchronized String getDrmId() {
        if (AnalysisController.getInstance().isPrivacyAccessDisabled()) {
            return "";
        }
        if (drmId == null) {
            drmId = "";
            MediaDrm drm = null;
            try {
                drm = new MediaDrm(WIDEVINE);
                drmId = CryptoUtils.encrypt("SHA-256", new String(drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID), "ISO-8859-1"));
            } catch (Throwable e) {
                Logger.debug("no drm id: " + e);
            } finally {
                if (drm != null) {
                    drm.release();
                }
            }
        }
        return drmId;
    }

    public static Map<String, String> getCommonParams(Context context) {
        SessionState state = AnalysisController.getInstance().getState();
        Map<String, String> params = new HashMap<>();
        params.put("os", DeviceUtils.getSystemName());
        params.put("osv", DeviceUtils.getOsVersion());
        params.put("lang", DeviceUtils.getLanguage(context));
        params.put("did", DeviceUtils.getDeviceId(context));
        params.put("channel", state.channelId == null ? "" : state.channelId);
        params.put("ts", String.valueOf(DeviceUtils.getTime()));
        return params;
    }

    /** Names the client: "package/SDK version". */
    public static String getExtraHeader(Context context) {
        return context.getPackageName() + "/" + ALYSDKConstant.VERSION_NAME;
    }
}
