package app.http;

import java.util.Map;

/**
 * A form POST to the analytics back end of the params put with putHeader; retried once.
 */
public abstract class BackendPoster extends HttpRequestTask {

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public Map getParams() {
        return headers;
    }

    @Override
    public boolean allowsNullParams() {
        return false;
    }

    @Override
    public String getExtraHeader() {
        return null;
    }

    @Override
    public boolean shouldRetry() {
        return getRetryCount() < 1;
    }
}
