package app.http;

import java.util.Map;

/**
 * A GET to the analytics back end carrying the device info params, the channel and advertiser ids
 * and whatever a subclass adds in addParams; retried once.
 */
public abstract class BackendGetter extends HttpGetter {

    /** Puts the request's own params. */
    protected void addParams() {
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

    @Override
    public Map getParams() {
        putDeviceInfo();
        addParam("channel", HttpDefaults.channelId);
        addParam("advertiser", HttpDefaults.advertiserId);
        addParams();
        return params;
    }

    @Override
    public boolean shouldRetry() {
        return getRetryCount() < 1;
    }

    @Override
    public String getAuthHeader() {
        return null;
    }
}
