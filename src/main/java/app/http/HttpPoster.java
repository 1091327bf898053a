/*
 * Base class for one HTTP request. Subclasses supply the URL, parameters, body, token,
 * empty-parameter rule and retry rule. execute() starts a PosterWorker, which resolves the URL,
 * adds the default parameter and builds the query string. It then sends the request, reads a 200
 * body and calls handleResult. A retry calls execute() again on the same object, so it keeps its
 * retryCount and callback.
 */
package app.http;

import android.text.TextUtils;

import com.peldetro.network.NetworkUtil;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.ParamUtils;
import com.zaltavik.analysis.utils.format.MapFormatter;

import app.constants.HttpConstants;
import app.context.AnalysisController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Each execute() runs one request on a new thread. Retries go through canRetry() and
 * incrementRetry(), and handleResult reports to the callback. responseBody is cleared when a run
 * starts and written only when a 200 body is read.
 */
public abstract class HttpPoster {
    String responseBody = "";
    private int retryCount;
    /**
     * Set by execute on the caller's thread and cleared by handleResult on the worker thread.
     */
    private boolean running;
    private static ExecutorService workerPool;
    private ResultCallback callback;

    public abstract String getUrl();

    public abstract String getRequestBody();

    /**
     * When false, a null getParams() ends the run with "map is null" and code -400 before any
     * connection.
     */
    public abstract boolean allowsEmptyParams();

    public boolean isPostRequest() {
        return true;
    }

    /**
     * Skips the put when the map is null, the key is empty or the value is null; an empty value is
     * still stored.
     */
    public void putIfPresent(Map<String, String> param, String key, String value) {
        if (param != null && !TextUtils.isEmpty(key) && value != null) {
            param.put(key, value);
        }
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * With the default false, an empty 200 reply counts as a failure and may be retried; true
     * sends it to onSuccess.
     */
    public boolean isResponseValid() {
        return false;
    }

    private String buildQueryUrl(Map param, String path) {
        if (param == null) {
            return path;
        }
        StringBuilder sb = new StringBuilder();
        for (String key : (Set<String>) param.keySet()) {
            String value = (String) param.get(key);
            if (sb.length() > 0) {
                sb.append('&');
            }
            if (value == null) {
                value = "";
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (path.isEmpty()) {
            return sb.toString();
        }
        if (path.contains("?")) {
            return path + "&" + sb.toString();
        }
        return path + "?" + sb.toString();
    }

    private class PosterWorker implements Runnable {
        URL url = null;
        Map param = null;

        PosterWorker() {
        }

        public void run() {
            // Resolved again on every run, including retries; an empty result ends the run with
            // code -400.
            String spec = NetworkUtil.resolveUrl(HttpPoster.this.getUrl());
            int code = 0;
            HttpPoster.this.responseBody = "";
            if (TextUtils.isEmpty(spec)) {
                HttpPoster.this.handleResult("url is null", null, -400);
                return;
            }
            try {
                this.param = HttpPoster.this.getParams();
                if (this.param == null && !HttpPoster.this.allowsEmptyParams()) {
                    HttpPoster.this.handleResult("map is null", null, -400);
                    return;
                }
                // The default parameter goes only into a non-empty map that lacks it, so a null or
                // empty map is sent without it.
                if (this.param != null && this.param.size() > 0
                        && !this.param.containsKey(HttpConstants.DEFAULT_PARAM_KEY)) {
                    HttpPoster.this.putIfPresent(this.param, HttpConstants.DEFAULT_PARAM_KEY,
                            ParamUtils.getDefaultParam(AnalysisController.getInstance().getContext()));
                }
                // Parameters always go in the query string, for POST as well; the body comes only
                // from getRequestBody.
                String urlStr = HttpPoster.this.buildQueryUrl(this.param, spec);
                if (ALYSDKConstant.DEBUG) {
                    Logger.debug("PosterTask urlStr: " + urlStr);
                    Logger.debug("PosterTask param: " + MapFormatter.format(this.param));
                }
                this.url = new URL(urlStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) this.url.openConnection();
                // Timeouts are 25 s to connect and 15 s to read. Redirects are not followed, so a
                // 3xx reply reaches handleResult as a non-200 code with no body.
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setRequestMethod(HttpPoster.this.isPostRequest() ? "POST" : "GET");
                conn.setInstanceFollowRedirects(false);
                if (HttpPoster.this.isPostRequest()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_TEXT);
                } else {
                    conn.setDoOutput(false);
                    conn.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_TEXT);
                }
                conn.setRequestProperty(HttpConstants.CACHE_CONTROL_HEADER, HttpConstants.CACHE_CONTROL_VALUE);
                conn.setRequestProperty(HttpConstants.LANGUAGE_HEADER, HttpConstants.LANGUAGE_VALUE);
                String token = HttpPoster.this.getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    conn.setRequestProperty(HttpConstants.TOKEN_HEADER, token);
                }
                if (HttpPoster.this.isPostRequest()) {
                    OutputStream out = conn.getOutputStream();
                    // The body must be written before getResponseCode, which completes the
                    // request.
                    out.write(HttpPoster.this.getRequestBody().getBytes("UTF-8"));
                    out.close();
                }
                code = conn.getResponseCode();
                if (ALYSDKConstant.DEBUG) {
                    Logger.debug("PosterTask http code: " + code);
                }
                // Any code other than 200 leaves responseBody empty.
                if (code == 200) {
                    // Reads in 1024-byte chunks; baos.toString() decodes with the platform default
                    // charset.
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = is.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    HttpPoster.this.responseBody = baos.toString();
                    is.close();
                    baos.close();
                }
                try {
                    conn.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (ALYSDKConstant.DEBUG) {
                    Logger.debug("PosterTask exception: " + e);
                }
                e.printStackTrace();
                try {
                    conn.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Throwable t) {
                try {
                    conn.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                HttpPoster.this.handleResult("", HttpPoster.this.responseBody, code);
                throw sneakyThrow(t);
            }
            HttpPoster.this.handleResult("", HttpPoster.this.responseBody, code);
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * running is set before the thread starts, so calls made until handleResult clears it start
     * nothing.
     */
    public void execute() {
        if (!isRunning()) {
            this.running = true;
            synchronized (this) {
                Thread thread = new Thread(new PosterWorker());
                thread.setName(getThreadName());
                thread.start();
            }
            if (ALYSDKConstant.DEBUG) {
                Logger.debug("start " + getThreadName() + " Post Request...");
            }
        }
    }

    public abstract Map getParams();

    public abstract String getAuthToken();

    public boolean isRunning() {
        return this.running;
    }

    /**
     * running is cleared first so the retry's execute() call can start a new thread. Otherwise a
     * non-200 code, or an empty 200 while isResponseValid is false, retries while canRetry holds.
     * When no retry is left it reports "no network" with 10004 if offline, else strError and the
     * code. An empty 200 with isResponseValid true goes to onSuccess.
     */
    private void handleResult(String strError, String response, int code) {
        this.running = false;
        // The retry does not depend on a callback being set; only the reports do.
        if (!TextUtils.isEmpty(response)) {
            if (this.callback != null) {
                this.callback.onSuccess(response, code);
            }
        } else if (code != 200 || !isResponseValid()) {
            if (canRetry()) {
                incrementRetry();
                execute();
                return;
            }
            if (this.callback == null) {
                return;
            }
            if (!AnalysisController.getInstance().isNetworkAvailable()) {
                this.callback.onError("no network", 10004);
            } else {
                this.callback.onError(strError, code);
            }
        } else if (this.callback != null) {
            this.callback.onSuccess(response, code);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void incrementRetry() {
        this.retryCount++;
    }

    public String getThreadName() {
        return "normal";
    }

    /**
     * Asked after each failed run; true re-runs execute on the worker thread.
     */
    public abstract boolean canRetry();
}
