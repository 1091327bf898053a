package app.http;

/**
 * Values every analytics request shares: the AB-test group the back end last gave and the channel
 * and advertiser ids.
 */
public class HttpDefaults {
    public static final String DEFAULT_AB = "";
    public static volatile String abParam = DEFAULT_AB;
    public static volatile String channelId;
    public static volatile String advertiserId;
}
