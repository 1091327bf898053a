/*
 * Gathers device, app, locale and stored analytics values into the request headers, then works out
 * the referrer source and source type for the install report. The source and type come from one of
 * two places: a stored referrer string, when one is saved, or else the stored media source, the
 * enabled flag and the RESULT_A flag. If the product id, customer id or device id is empty,
 * getParams returns null. Otherwise it returns the headers map after saving a
 * "source,sourceValue,additional" summary, URL-encoded, under KEY_STORED_REFERRER.
 * ReferrerManager.setEnabled reads that summary back. Whether the task retries is bounded by
 * shouldRetry.
 */
package app.referrer;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.crypto.CryptoUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import app.constants.HttpConstants;
import app.context.AnalysisController;
import app.http.HttpRequestTask;
import prefs.GaidProvider;

/**
 * Builds the parameters of the install report request.
 */
public class InstallReporter extends HttpRequestTask {

    @Override
    public String getUrl() {
        return "https://stat.example/install";
    }

    @Override
    public boolean allowsNullParams() {
        return false;
    }

    @Override
    public String getExtraHeader() {
        return HttpConstants.INSTALL_TYPE;
    }

    /**
     * Null or empty input gives "", so callers can concatenate the result without null checks. The
     * one-argument URLDecoder.decode uses the platform default charset.
     */
    private String decodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLDecoder.decode(value);
        } else {
            return "";
        }
    }

    /**
     * Mirrors decodeValue. Null or empty input gives "" rather than an encoded "null".
     */
    private String encodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLEncoder.encode(value);
        } else {
            return "";
        }
    }


    @Override
    public boolean acceptsEmptyBody() {
        return true;
    }

    /**
     * Every value is added with putHeader. The same headers field is read back near the end and
     * returned, so the returned map holds all headers put during this call.
     */
    @Override
    public Map getParams() {
        Context context = AnalysisController.getInstance().getContext();

        // Google Play Services available: 1/0
        String gpAvailableVal = isGooglePlayAvailable(context) ? "1" : "0";
        // Sends "1" when isGooglePlayAvailable accepts the status code and "0" otherwise,
        // including when that check throws.
        putHeader(HttpConstants.KEY_GP_AVAILABLE, gpAvailableVal);

        String networkCarrier = getNetworkType(context);
        putHeader(HttpConstants.KEY_NETWORK_TYPE, networkCarrier);

        // Both cached values are put without an empty check, unlike most of the fields below.
        String cachedValue1 = GaidProvider.getString(HttpConstants.KEY_CACHED_VALUE_1);
        putHeader(HttpConstants.KEY_CACHED_VALUE_1, cachedValue1);
        String cachedValue2 = GaidProvider.getString(HttpConstants.KEY_CACHED_VALUE_2);
        putHeader(HttpConstants.KEY_CACHED_VALUE_2, cachedValue2);

        // Package name
        String pkgName = context.getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            putHeader(HttpConstants.KEY_PACKAGE_NAME, pkgName);
        }
        // This key is always sent with an empty value.
        putHeader(HttpConstants.KEY_EMPTY_PARAM, "");

        // app version code
        int versionCode = DeviceUtils.getVersionCode(context);
        String versionCodeStr = String.valueOf(versionCode);
        putHeader(HttpConstants.KEY_BUILD_NUMBER, versionCodeStr);
        putHeader(HttpConstants.KEY_BLANK_PARAM, "");

        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            putHeader(HttpConstants.KEY_LANGUAGE, lang);
        }

        // Becomes true when any of the three required ids is missing. Checking continues after a
        // miss, so in debug builds every missing id is logged before the null return.
        boolean notEnoughParameters = false;
        String pdtid = AnalysisController.getInstance().getState().productId;
        if (!TextUtils.isEmpty(pdtid)) {
            putHeader(HttpConstants.KEY_PRODUCT_ID, pdtid);
        } else {
            notEnoughParameters = true;
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("===> pdtid notEnoughParameters");
            }
        }
        int configVersion = AnalysisController.getInstance().getState().configVersion;
        putHeader(HttpConstants.KEY_CONFIG_VERSION, String.valueOf(configVersion));

        String customerId = AnalysisController.getInstance().getState().customerId;
        if (!TextUtils.isEmpty(customerId)) {
            putHeader(HttpConstants.KEY_CUSTOMER_ID, customerId);
        } else {
            notEnoughParameters = true;
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("===> getUseId notEnoughParameters");
            }
        }

        String deviceId = DeviceUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            putHeader(HttpConstants.KEY_DEVICE_ID, deviceId);
        } else {
            notEnoughParameters = true;
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("===> deviceId notEnoughParameters");
            }
        }


        String androidId = DeviceUtils.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            putHeader(HttpConstants.KEY_ANDROID_ID, androidId);
        }

        String model = DeviceUtils.getModel();
        if (!TextUtils.isEmpty(model)) {
            putHeader(HttpConstants.KEY_MODEL, model);
        }

        String brand = DeviceUtils.getBrand();
        if (!TextUtils.isEmpty(brand)) {
            putHeader(HttpConstants.KEY_BRAND, brand);
        }

        // String.valueOf of an int is never empty, so this header is always put.
        String sdkInt = String.valueOf(DeviceUtils.getSdkInt());
        if (!TextUtils.isEmpty(sdkInt)) {
            putHeader(HttpConstants.KEY_SDK_INT, sdkInt);
        }

        String osVersion = DeviceUtils.getOsVersion();
        if (!TextUtils.isEmpty(osVersion)) {
            putHeader(HttpConstants.KEY_OS_VERSION, osVersion);
        }

        putHeader("o", "");

        String sourceId = AnalysisController.getInstance().getState().sourceId;
        if (!TextUtils.isEmpty(sourceId)) {
            putHeader(HttpConstants.KEY_SOURCE_ID, sourceId);
        }

        // The header is put from inside the callback. It is in the returned map only if
        // requestDeviceValue calls onValue before getParams returns.
        DeviceUtils.requestDeviceValue(context, new DeviceUtils.ValueCallback() {
            @Override
            public void onValue(final String value) {
                InstallReporter.this.putHeader(HttpConstants.KEY_CALLBACK_VALUE, value);
            }
        });

        String deviceName = DeviceUtils.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            putHeader(HttpConstants.KEY_DEVICE_NAME, deviceName);
        }

        // The report count is the install count that ReferrerManager keeps in preferences.
        int visitCount = ReferrerManager.getInstallCount(context);
        putHeader(HttpConstants.KEY_REPORT_COUNT, String.valueOf(visitCount));

        // If the product id, customer id or device id is missing, null is returned. The headers
        // already put stay in place.
        if (notEnoughParameters) {
            // The missing ids are not retried here; the caller receives null instead of the map.
            return null;
        }

        String referrerDataStored = GaidProvider.getString(HttpConstants.KEY_REFERRER_DATA);

        // Only the exact string "1" counts as sent. ReferrerManager writes "0" to this key after a
        // 200 response, so later builds take the isSent == 0 branches.
        String resultA = GaidProvider.getString(HttpConstants.KEY_RESULT_A);
        int isSent = 0;
        if (resultA != null && resultA.equals("1")) {
            isSent = 1;
        }

        String secretKey = HttpConstants.SALT;
        // With no stored referrer string, the headers are derived from the enabled flag and the
        // stored media source.
        if (TextUtils.isEmpty(referrerDataStored)) {
            String mediaSource = ReferrerManager.getMediaSource();
            // The hash input is customerId + salt + sourceId. For customer "c1" and source "s9",
            // the input is "c1", then the salt, then "s9".
            if (!TextUtils.isEmpty(sourceId) && ReferrerManager.isEnabled()) {
                putHeader(HttpConstants.KEY_SOURCE_VALUE, sourceId);

                String hashedSource = CryptoUtils.encrypt(HttpConstants.HASH_ALGORITHM, AnalysisController.getInstance().getState().customerId + secretKey + sourceId);
                putHeader(HttpConstants.KEY_HASHED_SOURCE, hashedSource);
            }

            // When not sent: enabled with media "fb" gives source "fb"; enabled with empty media
            // gives VALUE_UNKNOWN_SOURCE; disabled gives VALUE_ORGANIC. The type is VALUE_ORGANIC
            // in all three cases.
            if (isSent == 0) {
                String source = ReferrerManager.isEnabled() ? (TextUtils.isEmpty(mediaSource) ? HttpConstants.VALUE_UNKNOWN_SOURCE : mediaSource) : HttpConstants.VALUE_ORGANIC;
                putHeader(HttpConstants.KEY_REFERRER_SOURCE, source);
                putHeader(HttpConstants.KEY_SOURCE_TYPE, HttpConstants.VALUE_ORGANIC);
            } else {
                // When sent: enabled gives the media source or VALUE_UNKNOWN_SOURCE, with type
                // VALUE_PARTIAL. Disabled gives VALUE_NON_ORGANIC for both source and type.
                String source = ReferrerManager.isEnabled() ? (TextUtils.isEmpty(mediaSource) ? HttpConstants.VALUE_UNKNOWN_SOURCE : mediaSource) : HttpConstants.VALUE_NON_ORGANIC;
                putHeader(HttpConstants.KEY_REFERRER_SOURCE, source);
                putHeader(HttpConstants.KEY_SOURCE_TYPE, ReferrerManager.isEnabled() ? HttpConstants.VALUE_PARTIAL : HttpConstants.VALUE_NON_ORGANIC);
            }
        } else {
            // The stored string is URL-decoded and then split twice, first on the pair separator
            // and then on the key/value separator. Both separators are used as regular expressions
            // by String.split.
            String decoded = decodeValue(referrerDataStored);

            String[] pairs = decoded.split(HttpConstants.SEPARATOR_PAIRS);
            boolean hasReferrerSource = false;
            boolean isUnsetSource = false;
            boolean isUnsetCampaign = false;
            for (String part : pairs) {
                String[] kvpair = part.split(HttpConstants.SEPARATOR_KEY_VALUE);
                // Parts that do not split into exactly two pieces are skipped. String.split drops
                // trailing empty strings, so a key whose value is empty yields one piece and is
                // skipped.
                if (kvpair.length == 2) {
                    String key = kvpair[0];
                    String value = kvpair[1];

                    // Every pair with a non-empty key and value is forwarded as a header under its
                    // own key, after the known keys below are inspected. This is how
                    // KEY_ADDITIONAL and KEY_SOURCE_VALUE can reach the summary.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        if (key.trim().equals(HttpConstants.KEY_REFERRER_SOURCE.trim())) {
                            hasReferrerSource = true;
                        } else if (key.trim().equals(HttpConstants.KEY_HASHED_SOURCE.trim())) {
                            // Hashed like the one built from sourceId: customerId + salt + value.
                            value = CryptoUtils.encrypt(HttpConstants.HASH_ALGORITHM, AnalysisController.getInstance().getState().customerId + secretKey + value);
                        } else if (HttpConstants.KEY_CHECK_SOURCE.equals(key.trim())) {
                            // The match is exact and case-sensitive: UNSET_SOURCE, "(not set)" or
                            // "(not+set)".
                            isUnsetSource = ReferrerManager.isUnsetSource(value);
                        } else if (HttpConstants.KEY_CHECK_CAMPAIGN.equals(key.trim())) {
                            isUnsetCampaign = ReferrerManager.isUnsetCampaign(value);
                        }

                        putHeader(key, value);
                    }

                    // Runs for every two-piece part, including those skipped by the emptiness
                    // check above.
                    if (ALYSDKConstant.DEBUG) {
                        Logger.debug("===> sendAppsflyer referrers key:" + key + "=" + value);
                    }
                }
            }
            // Ensures the referrer source header exists before the summary below reads it.
            if (!hasReferrerSource) {
                putHeader(HttpConstants.KEY_REFERRER_SOURCE, "unkown");
            }

            // When the stored source and campaign are both unset, the parsed referrer source is
            // overwritten. When not sent, the type is VALUE_ORGANIC either way.
            if (isSent == 0) {
                if (isUnsetSource && isUnsetCampaign) {
                    putHeader(HttpConstants.KEY_REFERRER_SOURCE, HttpConstants.VALUE_ORGANIC);
                }
                putHeader(HttpConstants.KEY_SOURCE_TYPE, HttpConstants.VALUE_ORGANIC);
            } else {
                if (isUnsetSource && isUnsetCampaign) {
                    putHeader(HttpConstants.KEY_REFERRER_SOURCE, HttpConstants.VALUE_NON_ORGANIC);
                }
                // When sent, type VALUE_NON_ORGANIC requires both source and campaign to be unset;
                // any real source or campaign gives VALUE_PARTIAL.
                putHeader(HttpConstants.KEY_SOURCE_TYPE, (isUnsetSource && isUnsetCampaign) ? HttpConstants.VALUE_NON_ORGANIC : HttpConstants.VALUE_PARTIAL);
            }
        }

        // The final values are read back from the map, so they reflect every override made above.
        String referrerSource = headers.get(HttpConstants.KEY_REFERRER_SOURCE);
        String sourceVal = headers.get(HttpConstants.KEY_SOURCE_VALUE);
        String additionalVal = headers.get(HttpConstants.KEY_ADDITIONAL);

        // For source "fb", source value "123" and no additional value, the summary is "fb,123,".
        // It is URL-encoded before storing, and setEnabled later takes field 1, "123", from it.
        String savedValue = "";
        savedValue += decodeValue(referrerSource) + ",";
        savedValue += (TextUtils.isEmpty(sourceVal) ? "" : decodeValue(sourceVal)) + ",";
        savedValue += TextUtils.isEmpty(additionalVal) ? "" : decodeValue(additionalVal);
        GaidProvider.putString(HttpConstants.KEY_STORED_REFERRER, encodeValue(savedValue));

        return headers;
    }

    /**
     * Any status other than SERVICE_MISSING, SERVICE_DISABLED or SERVICE_INVALID counts as
     * available. A status that asks for an update therefore gives true. Any Throwable, such as a
     * missing Play Services class at runtime, gives false.
     */
    public boolean isGooglePlayAvailable(Context context) {
        try {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            return result != ConnectionResult.SERVICE_MISSING &&
                    result != ConnectionResult.SERVICE_DISABLED &&
                    result != ConnectionResult.SERVICE_INVALID;
        } catch (Throwable e) {
            if (ALYSDKConstant.DEBUG) {
                e.printStackTrace();
            }
            Logger.error("===> isGMSExist error:" + e.getMessage());
        }
        return false;
    }

    /**
     * Returns "-1" without reading the context.
     */
    private String getNetworkType(Context context) {
        return "-1";
    }

    /**
     * Retries continue while getRetryCount() is 0 through 5, and only while the controller reports
     * it is initialized.
     */
    @Override
    public boolean shouldRetry() {
        return getRetryCount() < 6 && AnalysisController.getInstance().isInitialized();
    }
}
