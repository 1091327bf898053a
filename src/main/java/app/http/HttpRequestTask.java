/*
 * Runs an HTTP GET or POST for a subclass on a shared background pool and reports the outcome
 * through ResultCallback. The subclass gives a URL, which is passed through
 * NetworkUtil.resolveUrl, and a parameter map. For GET the parameters are appended to the URL as a
 * query string; for POST the same encoded string is sent as the request body. start() queues a
 * RequestWorker, which reads a 200 response and then calls onSuccess, retries by calling start()
 * again, or calls onError. The volatile running flag is set in start() and cleared on every exit
 * path of the worker, allowing one run per task at a time.
 */
package app.http;

import android.text.TextUtils;

import com.peldetro.network.NetworkUtil;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.ParamUtils;
import com.zaltavik.analysis.utils.format.MapFormatter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.constants.HttpConstants;
import app.context.AnalysisController;

public abstract class HttpRequestTask {
    /**
     * Volatile because start() sets it on the caller's thread while the worker clears it on a pool
     * thread.
     */
    private volatile boolean running;
    private int retryCount;
    private ResultCallback callback;
    /**
     * Filled by putHeader() and addDefaultHeaders(). A ConcurrentHashMap rejects null keys and
     * values, and putHeader() filters these out first.
     */
    protected Map<String, String> headers = new ConcurrentHashMap<String, String>();
    private class RequestWorker implements Runnable {

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            // A null or empty result fails with -400 before any parameters are read.
            String url = NetworkUtil.resolveUrl(getUrl());

            if (TextUtils.isEmpty(url)) {
                markIdle();
                if (callback != null) {
                    callback.onError("url is null", -400);
                }
                return;
            }

            Map requestParam = null;
            // Any throwable from getParams() or from adding the default parameter is swallowed. If
            // it came from getParams(), requestParam stays null and the check below decides the
            // outcome.
            try {
                requestParam = getParams();
                if (requestParam != null && requestParam.size() > 0 && !requestParam.containsKey(HttpConstants.DEFAULT_PARAM_KEY)) {
                    requestParam.put(HttpConstants.DEFAULT_PARAM_KEY, ParamUtils.getDefaultParam(AnalysisController.getInstance().getContext()));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // With allowsNullParams() false, a null map ends the run silently, with no onError.
            if (requestParam == null && !allowsNullParams()) {
                markIdle();
                if (ALYSDKConstant.DEBUG) {
                    Logger.log("GetterTask fail: map is null");
                }
                return;
            }

            // Only GET puts the parameters in the URL; POST sends them as the body below. With
            // null parameters the URL is left as it is.
            if (!isPost()) {
                url = buildUrl(requestParam, url);
            }
            if (ALYSDKConstant.DEBUG) {
                Logger.log("GetterTask urlStr: " + url);
                Logger.log("GetterTask param: " + MapFormatter.format(requestParam));
            }

            URL fetchUrl = null;
            // A malformed URL leaves fetchUrl null, and the run fails below with code -400.
            try {
                fetchUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (fetchUrl == null) {
                markIdle();
                if (ALYSDKConstant.DEBUG) {
                    Logger.log("GetterTask fail: url is null");
                }
                if (callback != null) {
                    callback.onError("url is null", -400);
                }
                return;
            }

            int responseCode = 0;
            String body = "";
            try {
                urlConnection = (HttpURLConnection) fetchUrl.openConnection();
                urlConnection.setConnectTimeout(25000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod(isPost() ? "POST" : "GET");
                urlConnection.setInstanceFollowRedirects(false);
                // POST uses the UTF-8 form content type. GET uses the JSON type when
                // usesAltAccept() is true and the plain form type otherwise.
                if (isPost()) {
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_FORM_UTF8);
                } else {
                    urlConnection.setDoOutput(false);
                    if (usesAltAccept()) {
                        urlConnection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_JSON);
                    } else {
                        urlConnection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_FORM);
                    }
                }

                urlConnection.setRequestProperty(HttpConstants.CACHE_CONTROL_HEADER, HttpConstants.CACHE_CONTROL_VALUE);
                urlConnection.setRequestProperty(HttpConstants.LANGUAGE_HEADER, HttpConstants.LANGUAGE_VALUE);
                String headerStr = getExtraHeader();
                if (ALYSDKConstant.DEBUG) {
                    Logger.log(HttpConstants.EXTRA_HEADER + ": " + headerStr);
                }
                if (!TextUtils.isEmpty(headerStr)) {
                    urlConnection.setRequestProperty(HttpConstants.EXTRA_HEADER, headerStr);
                }

                if (isPost()) {
                    OutputStream out = urlConnection.getOutputStream();
                    // Example: {a="1"} sends the body "a=1". A null map sends an empty body, since
                    // buildUrl returns the empty string it was given.
                    out.write(buildUrl(requestParam, "").getBytes("UTF-8"));
                    out.close();
                }

                responseCode = urlConnection.getResponseCode();

                if (ALYSDKConstant.DEBUG) {
                    Logger.log("GetterTask http code: " + responseCode);
                }

                // Redirects are off and only a 200 is read, so any other code leaves body empty.
                // ByteArrayOutputStream.toString() decodes with the platform default charset.
                if (responseCode == 200) {
                    InputStream ins = urlConnection.getInputStream();
                    ByteArrayOutputStream array = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = ins.read(buffer)) != -1) {
                        array.write(buffer, 0, count);
                    }
                    body = array.toString();
                    ins.close();
                    array.close();
                }
            } catch (Exception e) {
                // Unlike the other logs, this one is written whether or not the DEBUG flag is set.
                Logger.log("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                try {
                    urlConnection.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // onSuccess is called before markIdle(), so the task still reports running inside the
            // callback and a start() made from there is ignored.
            if (!TextUtils.isEmpty(body)) {
                if (callback != null) {
                    callback.onSuccess(body, responseCode);
                }
                markIdle();
            } else if (responseCode == 200 && acceptsEmptyBody()) {
                if (callback != null) {
                    callback.onSuccess(body, responseCode);
                }
                markIdle();
            } else if (shouldRetry()) {
                // running is cleared before start() so the restart is not ignored. start() is
                // synchronized, so this call from the pool thread takes the task's lock.
                // retryCount keeps growing across retries for shouldRetry() to inspect.
                incrementRetry();
                markIdle();
                start();
            } else {
                markIdle();
                if (callback != null) {
                    // Code 10004 is reported when the network is unavailable; otherwise the HTTP
                    // code is reported, or 0 when the exception came before a response code was
                    // read.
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
     * Separate from the pool in HttpPostTask and shared by all HttpRequestTask instances.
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
     * Ignores an empty key or a null value, which also keeps nulls out of the ConcurrentHashMap.
     */
    public void putHeader(final String key, final String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        headers.put(key, value);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean acceptsEmptyBody() {
        return false;
    }

    public boolean isPost() {
        return false;
    }

    public boolean usesAltAccept() {
        return false;
    }

    /**
     * synchronized makes the running check and set atomic across callers, including the retry call
     * from a worker thread. running is set before queueing so that overlapping calls return at
     * once.
     */
    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        running = true;
        if (executor == null) {
            synchronized (HttpRequestTask.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        executor.execute(new RequestWorker());
        if (ALYSDKConstant.DEBUG) {
            Logger.log("startRequest...");
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public abstract String getExtraHeader();

    public abstract String getUrl();

    public void incrementRetry() {
        retryCount++;
    }

    public abstract boolean shouldRetry();

    public abstract Map getParams();

    public abstract boolean allowsNullParams();

    /**
     * Overwrites any existing "ab" entry in headers.
     */
    public void addDefaultHeaders() {
        headers.put("ab", HttpDefaults.DEFAULT_AB);
    }
}
