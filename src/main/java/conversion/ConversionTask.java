package conversion;

import java.util.HashMap;
import java.util.Map;

import app.context.AnalysisController;
import app.http.HttpPoster;

/**
 * Posts encoded conversion data to the back end, which answers the campaign value it derives.
 * The user and product ids go in the query; retried once.
 */
public class ConversionTask extends HttpPoster {
    private final String encodedParam;

    public ConversionTask(String encodedParam) {
        this.encodedParam = encodedParam;
    }

    @Override
    public String getUrl() {
        return "https://stat.example/conversion";
    }

    @Override
    public String getRequestBody() {
        return encodedParam;
    }

    @Override
    public boolean allowsEmptyParams() {
        return false;
    }

    @Override
    public Map getParams() {
        Map<String, String> params = new HashMap<>();
        putIfPresent(params, "token", AnalysisController.getInstance().getState().userId);
        putIfPresent(params, "pid", AnalysisController.getInstance().getState().productId);
        return params;
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public boolean canRetry() {
        return getRetryCount() < 1;
    }
}
