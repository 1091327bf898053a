/*
 * Keeps the referrer settings (enabled flag, media source, campaign, adset) in static fields
 * backed by GaidProvider preferences, and manages one shared InstallReporter task. loadConfig
 * reads a JSON configuration from the assets or from an absolute path, then applies its payload
 * through setEnabled, setMediaSource and setAdset. setEnabled(true) calls requestInstallReport.
 * requestInstallReport starts the task when the install is not yet marked sent and a customer id
 * exists, and registers a network listener that restarts the task when connectivity returns. A 200
 * response marks the install as sent and removes that listener. The class lock guards creating and
 * clearing the shared task.
 */
package app.referrer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.sdk.ALYAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

import app.constants.HttpConstants;
import app.context.AnalysisController;
import app.http.ResultCallback;
import app.network.NetworkChangeListener;
import app.network.NetworkManager;
import prefs.GaidProvider;

/**
 * A class for getting referrer info
 */
public class ReferrerManager {
    /**
     * Shared between requestInstallReport, its result callback and networkListener. It is cleared
     * under the class lock when a response arrives.
     */
    private static InstallReporter installTask;
    /**
     * A cache only: isEnabled overwrites it from preferences on every call.
     */
    private static boolean enabled;
    /**
     * Filled lazily by getMediaSource and updated by setMediaSource.
     */
    private static String mediaSource;
    private static String campaign;
    private static String adset;

    /**
     * Backed by the same preference key that setInstallCount writes.
     */
    public static int getInstallCount(Context context) {
        return GaidProvider.getInt(HttpConstants.KEY_INSTALL_COUNT);
    }

    public static void setInstallCount(int installCount) {
        GaidProvider.putInt(HttpConstants.KEY_INSTALL_COUNT, installCount);
    }

    /**
     * Only the stored string "1" means enabled; null, empty and any other value mean disabled.
     * Because the value is re-read each time, changes made to the preference elsewhere are seen at
     * once.
     */
    public static boolean isEnabled() {
        String enableState = GaidProvider.getString(HttpConstants.KEY_ENABLED_STATE);
        if (enableState == null || enableState.isEmpty()) {
            enabled = false;
        } else {
            enabled = enableState.equals("1");
        }
        return enabled;
    }

    /**
     * A non-empty cached value is returned as is. An empty cache is re-read from preferences on
     * each call.
     */
    public static String getCampaign() {
        if (!TextUtils.isEmpty(campaign)) {
            return campaign;
        }
        campaign = GaidProvider.getString(HttpConstants.KEY_CAMPAIGN);
        return campaign;
    }

    /**
     * Same caching as getCampaign. InstallReporter calls this to choose the referrer source.
     */
    public static String getMediaSource() {
        if (!TextUtils.isEmpty(mediaSource)) {
            return mediaSource;
        }

        mediaSource = GaidProvider.getString(HttpConstants.KEY_STORED_MEDIA_SOURCE);
        return mediaSource;
    }

    public static String getAdset() {
        if (!TextUtils.isEmpty(adset)) {
            return adset;
        }

        adset = GaidProvider.getString(HttpConstants.KEY_STORED_ADSET);
        return adset;
    }

    /**
     * When the flag goes from on to off, the "D1" event is logged before the new state is stored,
     * because isEnabled() re-reads the stored flag and would already see the new value afterwards.
     * The stored referrer has the form "source,sourceValue,additional", so fields[1] is the source
     * value: "fb,123," gives "123". The "unknow" fallback has no comma, so the event then carries
     * "".
     */
    private static void setEnabled(boolean enabled) {
        if (isEnabled() && !enabled) {
            String storedReferrer = getStoredReferrer();
            String[] fields = storedReferrer.split(",");
            String sourceValue = fields.length >= 2 ? fields[1] : "";
            ALYAnalysis.log("D1", getMediaSource() + "_" + sourceValue);
        }

        // The field and the preference are set together, so isEnabled and this field agree
        // afterwards.
        ReferrerManager.enabled = enabled;
        GaidProvider.putString(HttpConstants.KEY_ENABLED_STATE, enabled ? "1" : "0");

        // Each call with true requests a report, even if reporting was already enabled.
        if (ReferrerManager.enabled) {
            requestInstallReport();
        }
    }

    /**
     * Setting the cache here lets getMediaSource return the new value without reading preferences.
     */
    private static void setMediaSource(String source) {
        mediaSource = source;
        GaidProvider.putString(HttpConstants.KEY_STORED_MEDIA_SOURCE, mediaSource);
    }

    private static void setAdset(String adset) {
        ReferrerManager.adset = adset;
        GaidProvider.putString(HttpConstants.KEY_STORED_ADSET, ReferrerManager.adset);
    }

    /**
     * Sends install data to the server if it has not been sent yet.
     */
    public static void requestInstallReport() {
        // Only the exact string "1" marks the install as sent.
        String installSent = GaidProvider.getString(HttpConstants.KEY_INSTALL_SENT);
        boolean isSent = false;
        if (installSent != null && installSent.equals("1")) {
            isSent = true;
        }
        if (ALYSDKConstant.DEBUG) {
            Logger.debug("====> will sendInstall,isSend: " + isSent);
        }
        // Nothing happens after a successful send, or before a customer id exists, because
        // InstallReporter would then return null params.
        if (!isSent && !TextUtils.isEmpty(AnalysisController.getInstance().getState().customerId)) {
            // A running task is left alone; it keeps its callback and is not restarted.
            if (installTask == null || !installTask.isRunning()) {
                // Double-checked creation under the class lock, so concurrent callers share one
                // InstallReporter.
                if (installTask == null) {
                    synchronized (ReferrerManager.class) {
                        if (installTask == null) {
                            installTask = new InstallReporter();
                        }
                    }
                }
                installTask.setCallback(new ResultCallback() {
                    @Override
                    public void onSuccess(final String responseBody, int statusCode) {
                        try {
                            if (ALYSDKConstant.DEBUG) {
                                Logger.debug("===> Reffer GetterTask result: " + responseBody);
                            }

                            // The reference is cleared before the status check. After a non-200
                            // response, networkListener therefore sees null and does not restart
                            // the task until requestInstallReport is called again.
                            synchronized (ReferrerManager.class) {
                                installTask = null;
                            }
                            // Only 200 counts as success. Writing "0" to RESULT_A makes later
                            // InstallReporter builds take their isSent == 0 branches.
                            if (statusCode == 200) {
                                GaidProvider.putString(HttpConstants.KEY_RESULT_A, "0");
                                GaidProvider.putString(HttpConstants.KEY_RESULT_B, "0");
                                GaidProvider.putString(HttpConstants.KEY_INSTALL_SENT, "1");
                                NetworkManager.getInstance().removeListener(networkListener);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                    }
                });
                // When the controller is not yet initialized, the task is not started here, but
                // the listener is still registered so a later connection change can start it.
                if (AnalysisController.getInstance().isInitialized()) {
                    installTask.start();
                }
                NetworkManager.getInstance().addListener(networkListener);
            }
        }
    }

    /**
     * Restarts only an existing, idle task; it never creates one. It needs a connection and a
     * customer id, and the hasIp argument is not consulted.
     */
    private static NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(boolean connected, boolean hasIp) {
            if (connected && installTask != null && !installTask.isRunning()
                    && !TextUtils.isEmpty(AnalysisController.getInstance().getState().customerId)) {
                if (ALYSDKConstant.DEBUG) {
                    Logger.debug("===> Reffer GetterTask will restart after network ok.");
                }
                installTask.start();
            }
        }
    };

    /**
     * Reads the bundled configuration file and applies the referrer settings it holds.
     */
    @Deprecated
    public static void loadConfig() {
        // Without a context the resources cannot be opened. Once the install is sent, the
        // configuration is no longer applied.
        if (AnalysisController.getInstance().getContext() == null) {
            return;
        }
        String sent = GaidProvider.getString(HttpConstants.KEY_INSTALL_SENT);
        boolean isSent = false;
        if (sent != null && sent.equals("1")) {
            isSent = true;
        }
        if (isSent) {
            return;
        }

        String config = readConfigFile(HttpConstants.CONFIG_FILE_NAME, AnalysisController.getInstance().getContext().getResources());
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(config);
            // The payload is parsed as a second JSON text. optString returns an object node as its
            // JSON text, so the payload may be an embedded object or a string that holds JSON.
            String node = jsonObject.optString(HttpConstants.KEY_CONFIG_PAYLOAD);
            if (TextUtils.isEmpty(node)) {
                return;
            }
            JSONObject payloadObject = new JSONObject(node);
            // optBoolean gives false when the key is missing, so a payload without the flag
            // disables reporting, which may log "D1".
            setEnabled(payloadObject.optBoolean(HttpConstants.KEY_ENABLED));
            String mediaSource = payloadObject.optString(HttpConstants.KEY_MEDIA_SOURCE);
            // Empty values leave the previously stored media source and adset unchanged.
            if (!TextUtils.isEmpty(mediaSource)) {
                setMediaSource(mediaSource);
            }
            String adset = payloadObject.optString(HttpConstants.KEY_ADSET);
            if (!TextUtils.isEmpty(adset)) {
                setAdset(adset);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String readConfigFile(String configFile, Resources res) {
        String config = null;
        try {
            InputStream configStream;
            // Absolute paths are read from the file system, anything else from the assets
            if (configFile.startsWith("/") || configFile.startsWith("\\") || configFile.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                configStream = new FileInputStream(new File(configFile));
            } else {
                configStream = res.getAssets().open(configFile);
            }
            config = readStream(configStream);
        } catch (Exception ex) {
            // Any failure leaves config null, so loadConfig returns early.
            Log.i("===>", "Configuration file does not exist.");
        }
        return config;
    }

    /**
     * Reads one byte at a time, decodes the bytes as UTF-8 and converts CRLF to LF. If reading
     * fails, null is returned. The input stream is closed in every case.
     */
    private static String readStream(InputStream inputStream) {
        ByteArrayOutputStream dst = null;
        String result = null;
        try {
            dst = new ByteArrayOutputStream();
            int by = -1;
            while ((by = inputStream.read()) != -1) {
                dst.write(by);
            }
            byte[] data = dst.toByteArray();
            result = new String(data, "UTF-8");
            result = result.replaceAll("\\r\\n", "\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the URL-decoded summary that InstallReporter stored. If nothing is stored or
     * decoding throws, it returns "unknow".
     */
    private static String getStoredReferrer() {
        String res = "unknow";
        try {
            String referrerStored = GaidProvider.getString(HttpConstants.KEY_STORED_REFERRER);
            if (!TextUtils.isEmpty(referrerStored)) {
                //Decode
                return URLDecoder.decode(referrerStored);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Exact, case-sensitive matches. A null argument would throw, and InstallReporter passes only
     * non-empty values.
     */
    static boolean isUnsetCampaign(String campaign) {
        return campaign.equals(HttpConstants.UNSET_CAMPAIGN) || campaign.equals("(not set)") || campaign.equals("(not+set)");
    }

    static boolean isUnsetSource(String source) {
        return source.equals(HttpConstants.UNSET_SOURCE) || source.equals("(not set)") || source.equals("(not+set)");
    }
}
