package app.http;

import android.text.TextUtils;

/**
 * Values every analytics request shares: the AB-test group the back end last gave, the channel
 * and advertiser ids, and the back-end setting.
 */
public class HttpDefaults {
    /**
     * System property naming the back end (scheme, host and port, e.g. "http://127.0.0.1:8080")
     * that replaces the host of every URL the SDKs call. Unset, the code's own URLs stand.
     */
    public static final String BACKEND_PROPERTY = "backend.url";
    public static final String DEFAULT_AB = "";
    public static volatile String abParam = DEFAULT_AB;
    public static volatile String channelId;
    public static volatile String advertiserId;

    /** The URL with its scheme and host replaced by the back-end setting, when one is set. */
    public static String resolve(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend) || TextUtils.isEmpty(url) || !url.contains("://")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return backend + (path < 0 ? "" : url.substring(path));
    }
}
