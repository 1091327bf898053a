/*
 * Holds the fixed strings that the analytics code and its back end must agree on: HTTP header
 * names and values, JSON reply fields, preference keys, event-table names and codes, login-type
 * codes and the keys of the install and referrer report. Every field is a public static final
 * String literal, so javac inlines each value into the classes that read it. A changed value takes
 * effect only where those classes are recompiled. The one method, refreshValues, checks by
 * reflection that none of these strings is empty.
 */
package app.constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names and values the analytics SDK shares with its back end: request headers and params,
 * JSON fields, preference keys, the events table and install-report keys.
 */
public class HttpConstants {
    // Request headers
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * The plain form type and its UTF-8 variant differ only by the charset parameter that the
     * second one adds.
     */
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_FORM_UTF8 = "application/x-www-form-urlencoded; charset=UTF-8";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "text/plain; charset=UTF-8";
    public static final String EXTRA_HEADER = "X-Report-Client";
    public static final String CONNECTION = "Connection";
    public static final String KEEP_ALIVE = "keep-alive";
    /**
     * ACCEPT_ENCODING is a header name and CONTENT_ENCODING is a value: identity is the HTTP
     * content coding that means no compression.
     */
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String CONTENT_ENCODING = "identity";
    public static final String AUTH_HEADER = "Authorization";
    public static final String CACHE_CONTROL_HEADER = "Cache-Control";
    public static final String CACHE_CONTROL_VALUE = "no-cache";
    public static final String LANGUAGE_HEADER = "Accept-Language";
    public static final String LANGUAGE_VALUE = "en";
    public static final String TOKEN_HEADER = "X-Token";
    public static final String DEFAULT_PARAM_KEY = "sdk_ctx";

    // Reply fields
    public static final String JSON_SUCCESS = "success";
    /**
     * The text user_id is also the value of EXTRA_USER_ID and PARAM_USER_ID. These are three
     * separate constants, so changing one leaves the other two as they are.
     */
    public static final String JSON_USER_ID = "user_id";
    public static final String JSON_CODE = "code";
    public static final String JSON_ENABLE = "enable";
    public static final String JSON_PAGE_TYPE = "page_type";
    public static final String JSON_EVENT_TYPE = "event_type";
    public static final String CONFIG_EVENT_SWITCHES = "event_switches";
    /**
     * CONFIG_PAGE_TYPE holds the same text as JSON_PAGE_TYPE.
     */
    public static final String CONFIG_PAGE_TYPE = "page_type";

    // Preferences
    public static final String KEY_USER_ID = "aly_user_id";
    public static final String KEY_USER_ID_STATUS = "aly_user_id_status";
    public static final String KEY_DISABLE_PRIVACY = "aly_disable_privacy";
    public static final String KEY_REFRESH_TIME = "aly_refresh_time";
    public static final String KEY_CI = "aly_ci";
    public static final String KEY_RECEIVE_REFERRER = "aly_receive_referrer";
    public static final String PREF_GAID = "aly_gaid";
    public static final String PREF_SECOND_GAID = "aly_second_gaid";

    // Events
    public static final String DB_NAME_PREFIX = "aly_events";
    public static final String TABLE_EVENTS = "events";
    public static final String ACTION_USER_ID = "com.zaltavik.analysis.ACTION_USER_ID";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EVENT_USER_ID = "A01";
    public static final String EVENT_TIMESTAMP = "A02";
    public static final String EVENT_FIREBASE_ID = "A03";
    /**
     * The outcome flags are the strings 1 and 0, not numbers, so they match only by string
     * equality.
     */
    public static final String VALUE_SUCCESS = "1";
    public static final String VALUE_FAIL = "0";

    // Log reports
    public static final String PARAM_GAID = "gaid";
    public static final String PARAM_SECOND_GAID = "gaid2";
    public static final String PARAM_APP_ID = "app_id";
    public static final String PARAM_VERSION_CODE = "version_code";
    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_PACKAGE_NAME = "package_name";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_ADSET = "adset";
    public static final String PARAM_MEDIA_SOURCE = "media_source";
    public static final String PARAM_EXTRA = "extra";
    public static final String PARAM_ANDROID_ID = "android_id";
    public static final String PARAM_VARIABLE = "variable";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_SDK_VERSION = "sdk_version";
    public static final String PARAM_ACTIVITY_NAME = "activity_name";
    public static final String PARAM_REASON = "reason";
    public static final String PARAM_CUSTOM = "custom";
    public static final String EXTRA_MAP_KEY = "extra";
    /**
     * The trailing space lets a count be appended directly, as in buffered reports: 3.
     */
    public static final String REPORT_COUNT_PREFIX = "buffered reports: ";
    public static final String REPORT_TYPE_BUFFER = "buffer";
    public static final String REPORT_TYPE_REQUEST = "request";
    public static final String REPORT_TYPE_GIVE_UP = "give_up";
    public static final String REPORT_TYPE_RESULT = "result";
    /**
     * A ready-made JSON object with a single message field; its quotes are escaped so that the
     * constant parses as JSON as it stands.
     */
    public static final String RESULT_RETRY_EXHAUSTED = "{\"message\":\"retry exhausted\"}";
    public static final String SEPARATOR = "|";

    // Login
    public static final String LOGIN_TYPE_GUEST = "1";
    /**
     * Login types are the numeric strings 1 to 5, one for each sign-in kind; a new kind needs a
     * value that is not already taken.
     */
    public static final String LOGIN_TYPE_FACEBOOK = "2";
    public static final String LOGIN_TYPE_PORTAL = "3";
    public static final String LOGIN_TYPE_TWITTER = "4";
    public static final String LOGIN_TYPE_HUAWEI = "5";
    public static final String KEY_TWITTER_ID = "twitter_id";
    public static final String KEY_TWITTER_USER_NAME = "twitter_user_name";
    public static final String KEY_TWITTER_AUTH_TOKEN = "twitter_auth_token";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_CP_ID = "cp_id";
    public static final String KEY_PLAYER_ID = "player_id";
    public static final String KEY_CP_RESERVED = "cp_reserved";
    public static final String KEY_HUAWEI_RESERVED = "huawei_reserved";
    public static final String KEY_HUAWEI_ALIAS = "huawei_alias";
    public static final String KEY_TS = "ts";
    public static final String KEY_AUTH_TYPE = "auth_type";

    // Install report and referrer
    public static final String INSTALL_TYPE = "install";
    public static final String KEY_INSTALL_COUNT = "aly_install_count";
    public static final String KEY_ENABLED_STATE = "aly_referrer_enabled";
    public static final String KEY_CAMPAIGN = "aly_campaign";
    public static final String KEY_STORED_MEDIA_SOURCE = "aly_media_source";
    public static final String KEY_STORED_ADSET = "aly_adset";
    public static final String KEY_INSTALL_SENT = "aly_install_sent";
    public static final String KEY_RESULT_A = "aly_result_a";
    public static final String KEY_RESULT_B = "aly_result_b";
    public static final String KEY_STORED_REFERRER = "aly_stored_referrer";
    public static final String KEY_REFERRER_DATA = "aly_referrer_data";
    public static final String CONFIG_FILE_NAME = "aly_referrer_config.json";
    public static final String KEY_CONFIG_PAYLOAD = "payload";
    public static final String KEY_ENABLED = "enabled";
    /**
     * KEY_MEDIA_SOURCE and KEY_ADSET hold the same text as PARAM_MEDIA_SOURCE and PARAM_ADSET. The
     * stored copies, at KEY_STORED_MEDIA_SOURCE and KEY_STORED_ADSET, carry the aly_ prefix
     * instead.
     */
    public static final String KEY_MEDIA_SOURCE = "media_source";
    public static final String KEY_ADSET = "adset";
    /**
     * UNSET_CAMPAIGN and UNSET_SOURCE hold the same text, so a value equal to one of them also
     * equals the other.
     */
    public static final String UNSET_CAMPAIGN = "unset";
    public static final String UNSET_SOURCE = "unset";
    public static final String KEY_GP_AVAILABLE = "gp";
    public static final String KEY_NETWORK_TYPE = "net";
    public static final String KEY_CACHED_VALUE_1 = "cv1";
    public static final String KEY_CACHED_VALUE_2 = "cv2";
    public static final String KEY_PACKAGE_NAME = "pkg";
    public static final String KEY_EMPTY_PARAM = "e1";
    public static final String KEY_BUILD_NUMBER = "build";
    public static final String KEY_BLANK_PARAM = "e2";
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_PRODUCT_ID = "pid";
    public static final String KEY_CONFIG_VERSION = "cfg_ver";
    public static final String KEY_CUSTOMER_ID = "cid";
    public static final String KEY_DEVICE_ID = "did";
    public static final String KEY_ANDROID_ID = "aid";
    public static final String KEY_MODEL = "model";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_SDK_INT = "sdk";
    public static final String KEY_OS_VERSION = "osv";
    public static final String KEY_DEVICE_NAME = "dev";
    public static final String KEY_SOURCE_ID = "sid";
    public static final String KEY_CALLBACK_VALUE = "lat";
    public static final String KEY_REPORT_COUNT = "count";
    public static final String KEY_SOURCE_VALUE = "source_value";
    public static final String KEY_HASHED_SOURCE = "source_hash";
    /**
     * These four values are the standard UTM campaign parameter names. Going by the values,
     * KEY_CHECK_SOURCE holds utm_medium and KEY_ADDITIONAL holds utm_content.
     */
    public static final String KEY_REFERRER_SOURCE = "utm_source";
    public static final String KEY_SOURCE_TYPE = "source_type";
    public static final String KEY_CHECK_SOURCE = "utm_medium";
    public static final String KEY_CHECK_CAMPAIGN = "utm_campaign";
    public static final String KEY_ADDITIONAL = "utm_content";
    /**
     * SHA-256 is a digest name that java.security.MessageDigest.getInstance is required to accept
     * on every Java platform; SALT is fixed text kept beside it.
     */
    public static final String SALT = "aly-install";
    public static final String HASH_ALGORITHM = "SHA-256";
    public static final String VALUE_UNKNOWN_SOURCE = "unknown";
    public static final String VALUE_ORGANIC = "organic";
    public static final String VALUE_NON_ORGANIC = "non_organic";
    public static final String VALUE_PARTIAL = "partial";
    /**
     * With these two separators, the pairs a=1 and b=2 join to a=1&b=2.
     */
    public static final String SEPARATOR_PAIRS = "&";
    public static final String SEPARATOR_KEY_VALUE = "=";

    /**
     * True when no String constant here is empty.
     */
    public static boolean refreshValues() {
        // getFields yields only public fields, and here that covers every constant. The order of
        // the fields is unspecified, but the result does not depend on which empty field the loop
        // meets first.
        for (Field field : HttpConstants.class.getFields()) {
            try {
                // The static test comes first because get(null) on an instance field throws, and
                // the type test guards the cast; the first empty value returns false at once.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                        && ((String) field.get(null)).isEmpty()) {
                    return false;
                }
            } catch (Exception e) {
                // Any reflective failure counts as a failed check. So does a null value, because
                // its isEmpty call throws a NullPointerException into this catch.
                return false;
            }
        }
        // This line is reached only after every public static String field has been read and found
        // non-empty.
        return true;
    }
}
