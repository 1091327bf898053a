/*
 * Runs one HTTP request on its own background thread and passes the outcome to a ResultCallback;
 * subclasses supply the URL, parameters, auth header and retry rule. start() sets the running flag
 * and launches FetchTask, which resolves the URL, asks for the parameters, and builds a query
 * string with buildUrl. It then opens the connection, reads the body only on HTTP 200, and ends in
 * onComplete. onComplete clears running and picks success, retry or error. The params map, the
 * running flag and retryCount are shared between the caller's thread and the request thread, and
 * setListener must come before start() for any result to be delivered.
 */
package app.http;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.peldetro.network.NetworkUtil;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.RequestUtils;
import com.zaltavik.analysis.utils.format.MapFormatter;

import app.context.AnalysisController;
import app.constants.HttpConstants;
import prefs.GaidProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class  HttpGetter {
	/**
	 * Receives the result; when null, onComplete only clears running and does not retry.
	 */
	private ResultCallback listener;
	/**
	 * Set by start() before the thread launches and cleared only in onComplete, so a second
	 * start() during a request does nothing.
	 */
	private boolean running;
	/**
	 * Only raised by retry(); shouldRetry() in a subclass decides when to stop.
	 */
	private int retryCount;
	/**
	 * ConcurrentHashMap rejects null keys and values, which is why addParam drops a null value
	 * instead of storing it.
	 */
	protected Map<String,String> params = new ConcurrentHashMap<String, String>();
	public HttpGetter() {
		super();

	}

	public void addParam(String key, String value) {
		if(TextUtils.isEmpty(key) || value == null) {
			return ;
		}
		params.put(key, value);
	}

	private class FetchTask implements Runnable {

		public void run() {
			String url = NetworkUtil.resolveUrl(getUrl());
			if(TextUtils.isEmpty(url)) {
				// An empty resolved URL is reported as code -400 without opening any connection.
				onComplete("url is null", null, -400);
				return;
			}
            try {
                Map map = getParams();
                request(map, url);
            }catch(Throwable t) {
                t.printStackTrace();
                // Still running only when request() never reached onComplete, e.g. getParams threw.
                if(running) {
                    onComplete(t.toString(), null, -400);
                }
            }
		}

        private void request(Map map, String url) {
            // A null map is accepted only when the subclass allows it, and buildUrl then returns
            // the URL unchanged.
            if(map == null && !allowNullParams()){
                onComplete("map is null", null, -400);
                return ;
            }
            String urlStr = buildUrl(map, url);
            if(ALYSDKConstant.DEBUG) {
                Logger.debug("GetterTask urlStr: " + urlStr);
                Logger.debug("GetterTask param: " + MapFormatter.format(map));

            }
            URL requestURL = null;
            try {
                requestURL = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection connection = null;
            String responseTxt = "";
            int code = 0;
            try {
                connection = (HttpURLConnection)requestURL.openConnection();
                // Two-second connect and read limits; a timeout is caught below and reported with
                // code 0.
                connection.setConnectTimeout(2*1000);
                connection.setReadTimeout(2*1000);
                connection.setUseCaches(false);
                // Only the method name changes: output is disabled and parameters always travel in
                // the query string, even for POST.
                connection.setRequestMethod(isPost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx status goes down the non-200 error or retry
                // path.
                connection.setInstanceFollowRedirects(false);
                connection.setDoOutput(false);
				if(useAltHeaders()) {
					connection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_JSON);
				}else {
					connection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, HttpConstants.CONTENT_TYPE_FORM);
				}
                connection.setRequestProperty(HttpConstants.CONNECTION, HttpConstants.KEEP_ALIVE);
                connection.setRequestProperty(HttpConstants.ACCEPT_ENCODING, HttpConstants.CONTENT_ENCODING);
				String auth = getAuthHeader();
				if(!TextUtils.isEmpty(auth)) {
					connection.setRequestProperty(HttpConstants.AUTH_HEADER, auth);
				}
                // Any exception from here on leaves code at 0 and responseTxt empty, and the
                // finally block reports that as a failure.
                code = connection.getResponseCode();

                if(ALYSDKConstant.DEBUG) {
                    Logger.debug("GetterTask http code: " + code);
                }

                // Other status codes leave responseTxt as "", so onComplete treats them as
                // failures.
                if (code == 200) {
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream resultOut = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        resultOut.write(buffer, 0, len);
                    }
                    // Decoded with the platform default charset.
                    responseTxt = resultOut.toString();
					inputStream.close();
                    resultOut.close();
                }
            }catch(Exception e) {
                Logger.debug("GetterTask exception: " + e);
                e.printStackTrace();
            }finally {
                // Reports the result on every path, then releases the connection
                onComplete("", responseTxt, code);
                try {
                    if(connection != null) {
                        connection.disconnect();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
	}

    private String buildUrl(Map map, String url) {
        if(map == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        Set<String> keys = map.keySet();
        for(String key : keys) {
            // Values are cast to String, so getParams must return a map of strings.
            String val = (String)map.get(key);
            if(sb.length()>0) {
                sb.append('&');
            }
            if(val==null) {
                val = "";
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(val, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        String urlStr = null;
        // An empty base URL yields only the encoded pairs.
        if(url.isEmpty()) {
            urlStr = sb.toString();
        }else if(url.contains("?")) {
            urlStr = url+"&"+sb.toString();
        } else {
            urlStr = url+"?"+sb.toString();
        }
        return urlStr;
    }

    /**
     * Checks are made in order: a non-empty body always counts as success, an empty body with 200
     * also succeeds, and any other case retries or fails. With no network the error code becomes
     * 10004 whatever the real code was. From request(), errorMsg is "", so a timeout reaches
     * onError("", 0).
     */
    private void onComplete(final String errorMsg, final String responseBody, final int code) {
        if(ALYSDKConstant.DEBUG) {
            Logger.debug("didComplete in " + getThreadName() + " body:"
                    + (responseBody == null ? "null" : responseBody) + ", code:" + code + ", errorMsg:" + errorMsg);
        }
        // Cleared before the retry branch so that the start() call below is not ignored.
        running = false;

        if(listener == null){
            return;
        }
        if(!TextUtils.isEmpty(responseBody)){
            listener.onSuccess(responseBody, code);
        } else{
            if(code == 200){
				listener.onSuccess(responseBody, code);
            } else{
				if(shouldRetry()) {
					retry();
					start();
				}else {
					if(AnalysisController.getInstance().isNetworkAvailable()==false) {
						listener.onError("no network", 10004);

					}else {
						listener.onError(errorMsg, code);

					}
				}
            }
        }
    }

	/**
	 * Returns at once while a request is in flight; each call that passes creates a new thread and
	 * FetchTask.
	 */
	public void start() {
		if(isRunning()) {
			return;
		}
		running = true;
		synchronized (this) {
			Thread thread = new Thread(new FetchTask());
			thread.setName(getThreadName());
			thread.start();
		}

		if(ALYSDKConstant.DEBUG) {
			Logger.debug("start " + getThreadName() + "  Request through HttpGet...");

		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

 	public int getRetryCount() {
 		return retryCount;
 	}

 	public void retry() {
 		this.retryCount++;
 	}

	/**
	 * Fills params with device, app and user identifiers read from AnalysisController and
	 * DeviceUtils. Appending +"" turns numbers and nulls into strings. The orientation key is set
	 * only for landscape or portrait and is left as it was otherwise.
	 */
	public void putDeviceInfo() {
		Context context = AnalysisController.getInstance().getContext();
		params.put("os", "android");
		params.put("androidId", DeviceUtils.getAndroidId(context));
		params.put("systemName", DeviceUtils.getSystemName());
		params.put("systemVersion", DeviceUtils.getOsVersion()+"");
		params.put("brand", DeviceUtils.getBrand());
		params.put("model", DeviceUtils.getModel());
		params.put("appVersion", DeviceUtils.getAppVersion(context)+"");
		params.put("width", DeviceUtils.getScreenWidth(context)+"");
		params.put("height", DeviceUtils.getScreenHeight(context)+"");
		params.put("pkg", DeviceUtils.getPackageName(context)+"");
		params.put("language", DeviceUtils.getLanguage(context));
		params.put("country", DeviceUtils.getCountry()+"");


		params.put("sdkVer", "4205");
		params.put("gaid", GaidProvider.getString(HttpConstants.PREF_GAID));
		params.put("pid", AnalysisController.getInstance().getState().productId);
		params.put("token", AnalysisController.getInstance().getState().userId);
		params.put("openId", DeviceUtils.getOpenId());
		params.put("platform","android");
		params.put("drmid", RequestUtils.getDrmId());
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			params.put("orieatation", "l");
		} else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			params.put("orieatation","p");
		}
		//AB
		try {
			// The ab value is URL-encoded once here, before buildUrl encodes all values again.
			String encodeStr = URLEncoder.encode(HttpDefaults.abParam, "utf-8");
			params.put("ab", encodeStr);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets only the ab entry, the same way as the end of putDeviceInfo.
	 */
	public void putAbParam() {
		try {
			String encodeStr = URLEncoder.encode(HttpDefaults.abParam, "utf-8");
			params.put("ab", encodeStr);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public boolean isCompressed(){
 		return false;
	}

	/**
	 * Subclass hooks read on the request thread during each attempt, including retries.
	 */
	abstract public boolean allowNullParams();
	abstract public Map getParams();
	abstract public String getUrl();
	abstract public boolean shouldRetry();
	abstract public String getAuthHeader();
	public boolean isPost() {
		return false;
	}

	/**
	 * True sends the JSON content type instead of the form type; nothing else in the request
	 * changes.
	 */
	public boolean useAltHeaders() {
		return false;
	}

    /**
     * Used both as the request thread's name and in debug logs.
     */
    public String getThreadName() {
        return "normal";
    }
}
