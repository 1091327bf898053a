/*
 * Runs an HTTP request for a subclass on a shared background thread pool and reports the outcome
 * through a ResultCallback. The subclass supplies the URL, query parameters, body, extra header
 * and retry policy. start() queues a PostWorker, which builds the URL with the parameters as a
 * query string and sends getBody() as the request body when isPost() holds. The worker reads a 200
 * response into responseBody, then calls onSuccess, retries through start(), or calls onError. The
 * running flag allows one run per task at a time and is cleared on every exit path of the worker.
 */
package app.http;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.ParamUtils;
import com.zaltavik.analysis.utils.format.MapFormatter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.constants.HttpConstants;
import app.context.AnalysisController;

public abstract class HttpPostTask {
    /**
     * Set by start() and cleared by markIdle(); while it is true, further start() calls are
     * ignored.
     */
    private boolean running;
    private int retryCount;
    private ResultCallback callback;
    String responseBody = "";

    /**
     * A new worker is created on each start() call, so its url and params begin null on every run.
     */
    private class PostWorker implements Runnable {

        java.net.URL url = null;
        Map params = null;

        @Override
        public void run() {
            HttpURLConnection connection = null;
            String urlStr = getUrl();
            responseBody = "";

            if (TextUtils.isEmpty(urlStr)) {
                markIdle();
                if (callback != null) {
                    callback.onError("url is null", -400);
                }
                return;
            }

            try {
                params = getParams();
                // A null map with allowsNullParams() false ends the run with no callback at all.
                if (params == null && !allowsNullParams()) {
                    markIdle();
                    if (ALYSDKConstant.DEBUG) {
                        Logger.log("PosterTask fail: map is null");
                    }
                    return;
                }
                // The default parameter is only added to a non-empty map that lacks it, so an
                // empty map stays empty.
                if (params != null && params.size() > 0 && !params.containsKey(HttpConstants.DEFAULT_PARAM_KEY)) {
                    putParam(params, HttpConstants.DEFAULT_PARAM_KEY, ParamUtils.getDefaultParam(AnalysisController.getInstance().getContext()));
                }
                // Parameters go into the query string for both GET and POST; the POST body comes
                // separately from getBody(). A value that is not a String throws
                // ClassCastException inside buildUrl, which the catch below turns into the -400
                // failure.
                urlStr = buildUrl(params, urlStr);
                if (ALYSDKConstant.DEBUG) {
                    Logger.log("PosterTask urlStr: " + urlStr);
                    Logger.log("PosterTask param: " + MapFormatter.format(params));
                }
                url = new URL(urlStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any exception above, including a malformed URL. The run fails with
            // code -400.
            if (url == null) {
                markIdle();
                if (ALYSDKConstant.DEBUG) {
                    Logger.log("PosterTask fail: url is null");
                }
                if (callback != null) {
                    callback.onError("url is null", -400);
                }
                return;
            }
            int responseCode = 0;
            try {
                // The connect timeout is 25 seconds and the read timeout 15 seconds. Redirects are
                // not followed, so a 3xx reply leaves the body empty and goes to the retry or
                // error branch.
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(25000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setRequestMethod(isPost() ? "POST" : "GET");
                connection.setInstanceFollowRedirects(false);
                if (isPost()) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_FORM);
                } else {
                    connection.setDoOutput(false);
                    connection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_FORM);
                }
                connection.setRequestProperty(HttpConstants.CACHE_CONTROL_HEADER, HttpConstants.CACHE_CONTROL_VALUE);
                connection.setRequestProperty(HttpConstants.LANGUAGE_HEADER, HttpConstants.LANGUAGE_VALUE);
                String headerStr = getExtraHeader();
                if (ALYSDKConstant.DEBUG) {
                    Logger.log(HttpConstants.EXTRA_HEADER + ": " + headerStr);
                }
                if (!TextUtils.isEmpty(headerStr)) {
                    connection.setRequestProperty(HttpConstants.EXTRA_HEADER, headerStr);
                }
                if (isPost()) {
                    OutputStream out = connection.getOutputStream();
                    out.write(getBody().getBytes("UTF-8"));
                    out.close();
                }
                // Any code other than 200 leaves responseBody empty.
                responseCode = connection.getResponseCode();
                if (ALYSDKConstant.DEBUG) {
                    Logger.log("PosterTask http url: " + url);
                    Logger.log("PosterTask http method: " + (isPost() ? "POST" : "GET"));
                    String requestParam = buildUrl(params, "");
                    Logger.log("PosterTask http param: " + requestParam);
                }
                if (ALYSDKConstant.DEBUG) {
                    Logger.log("PosterTask http code: " + responseCode);
                }
                if (responseCode == 200) {
                    InputStream ins = connection.getInputStream();
                    ByteArrayOutputStream array = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = ins.read(buffer)) != -1) {
                        array.write(buffer, 0, count);
                    }
                    // Stored on the task rather than the worker, and cleared when a run starts.
                    responseBody = array.toString();
                    ins.close();
                    array.close();
                }
            } catch (Exception e) {
                if (ALYSDKConstant.DEBUG) {
                    Logger.log("PosterTask exception: " + e);
                }
                e.printStackTrace();
            } finally {
                try {
                    connection.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // On success the callback runs before markIdle(), so isRunning() is still true inside
            // onSuccess and a start() call made from there is ignored.
            if (!TextUtils.isEmpty(responseBody)) {
                if (callback != null) {
                    callback.onSuccess(responseBody, responseCode);
                }
                markIdle();
            } else if (responseCode == 200 && acceptsEmptyBody()) {
                if (callback != null) {
                    callback.onSuccess(responseBody, responseCode);
                }
                markIdle();
            } else if (shouldRetry()) {
                incrementRetry();
                markIdle();
                start();
            } else {
                markIdle();
                if (callback != null) {
                    // Code 10004 is reported when no network is available; otherwise the HTTP code
                    // is reported, or 0 if none was read.
                    if (!AnalysisController.getInstance().isNetworkAvailable()) {
                        callback.onError("no network", 10004);
                    } else {
                        callback.onError("", responseCode);
                    }
                }
            }
        }
    }

    /**
     * Shared by every HttpPostTask instance and created lazily by start(); a cached pool adds
     * threads as needed.
     */
    private static ExecutorService executor;

    private String buildUrl(Map params, String url) {
        if (params == null) {
            return url;
        }
        StringBuilder paramsBuilder = new StringBuilder();
        for (Object key : params.keySet()) {
            String value = (String) params.get(key);
            if (paramsBuilder.length() > 0) {
                paramsBuilder.append('&');
            }
            if (value == null) {
                value = "";
            }
            try {
                paramsBuilder.append(URLEncoder.encode((String) key, "UTF-8"));
                paramsBuilder.append('=');
                paramsBuilder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (url.isEmpty()) {
            return paramsBuilder.toString();
        } else {
            if (url.contains("?")) {
                return url + "&" + paramsBuilder.toString();
            } else {
                return url + "?" + paramsBuilder.toString();
            }
        }
    }

    private void markIdle() {
        running = false;
    }

    /**
     * Skips a null map, an empty key or a null value instead of storing it.
     */
    public void putParam(Map<String, String> params, final String key, final String value) {
        if (params == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        params.put(key, value);
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Subclasses override this to treat a 200 with an empty body as success.
     */
    public boolean acceptsEmptyBody() {
        return false;
    }

    public abstract String getExtraHeader();

    public boolean isPost() {
        return true;
    }

    /**
     * running is set before the worker is queued, so a second call made during the run returns at
     * once.
     */
    public void start() {
        if (isRunning()) {
            return;
        }
        running = true;
        if (executor == null) {
            synchronized (HttpPostTask.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        executor.execute(new PostWorker());
        if (ALYSDKConstant.DEBUG) {
            Logger.log("startRequest...");
        }
    }

    public abstract String getBody();

    public boolean isRunning() {
        return running;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public abstract String getUrl();

    public void incrementRetry() {
        retryCount++;
    }

    public abstract boolean shouldRetry();

    public abstract Map getParams();

    public abstract boolean allowsNullParams();

}
