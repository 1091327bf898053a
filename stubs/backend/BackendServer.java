/*
 * Stand-in for the maker's back end (a server that can't be had): one small HTTP server on
 * loopback that answers every request the analytics SDK and the ad SDK make, in the shape their
 * code parses, from what the request carries and what the server has kept in memory: an id per
 * device, the ad config, and the events, log reports, logins, install reports, conversion data
 * and ad tracking it was sent. Tests and the example start it on a
 * free port and point the SDKs at it with the system property "backend.url". It prints one line
 * per request: the method, the path with its query, and the body cut to 300 characters.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    private final HttpServer server;
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, String> afIds = new ConcurrentHashMap<>();
    private final Map<String, Boolean> eventSwitches = new ConcurrentHashMap<>();
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> conversions = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger failingReports = new AtomicInteger();
    private final AtomicInteger emptyUserIds = new AtomicInteger();
    private final List<JSONObject> adEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile String adConfig = "{\"log\":false,\"placements\":["
            + "{\"format\":\"INTERSTITIAL\",\"name\":\"default_il\",\"affs\":["
            + "{\"aff\":\"max\",\"key\":\"il-max\",\"revenue\":0.0015,\"format\":\"INTERSTITIAL\"},"
            + "{\"aff\":\"admob\",\"key\":\"il-admob\",\"revenue\":0.0012,\"format\":\"INTERSTITIAL\"}]},"
            + "{\"format\":\"REWARDVIDEO\",\"name\":\"reward_video\",\"affs\":["
            + "{\"aff\":\"max\",\"key\":\"rv-max\",\"revenue\":0.004,\"format\":\"REWARDVIDEO\",\"duration\":5}]},"
            + "{\"format\":\"BANNER\",\"name\":\"default_banner\",\"affs\":["
            + "{\"aff\":\"max\",\"key\":\"bn-max\",\"revenue\":0.0003,\"format\":\"BANNER\"}]}]}";

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static BackendServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendServer backend = new BackendServer(http);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    /** The value for the "backend.url" property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Switches an event key on or off in the SDK config the server hands out. */
    public void setEventEnabled(String key, boolean enabled) {
        eventSwitches.put(key, enabled);
    }

    /** The next count log reports are answered with HTTP 500. */
    public void failNextReports(int count) {
        failingReports.set(count);
    }

    /** The next count user-id requests are answered 200 with an empty body. */
    public void emptyNextUserIds(int count) {
        emptyUserIds.set(count);
    }

    /** The ad config handed out from now on. */
    public void setAdConfig(String json) {
        adConfig = json;
    }

    /** Ad tracking events received, each with its key, params and the SDK's config entries. */
    public List<JSONObject> adEvents() {
        return snapshot(adEvents);
    }

    /** Events received, each with its key, mode, level, ts, decoded value and the sender's token. */
    public List<JSONObject> events() {
        return snapshot(events);
    }

    public List<Map<String, String>> reports() {
        return snapshot(reports);
    }

    public List<Map<String, String>> logins() {
        return snapshot(logins);
    }

    public List<Map<String, String>> installs() {
        return snapshot(installs);
    }

    /** Conversion data received for a campaign value, each with the sender's token. */
    public List<JSONObject> conversions() {
        return snapshot(conversions);
    }

    public String afId(String userId) {
        return afIds.get(userId);
    }

    private static <T> List<T> snapshot(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        String path = exchange.getRequestURI().getPath();
        String shown = body.replace('\n', ' ');
        System.out.println("[Backend] " + exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (shown.isEmpty() ? "" : " " + (shown.length() > 300 ? shown.substring(0, 300) + "…" : shown)));
        int status = 200;
        String reply;
        try {
            switch (path) {
                case "/campaign":
                    reply = config();
                    break;
                case "/userid":
                    reply = emptyUserIds.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? "" : userId(params.get("did"));
                    break;
                case "/afid":
                    afIds.put(params.getOrDefault("token", ""), params.getOrDefault("af_id", ""));
                    reply = ok();
                    break;
                case "/payuserlayer":
                    reply = keyed("PAY_USER_LAYER_OUT_V1", String.valueOf(countReports(params.get("token"))));
                    break;
                case "/aduserlayer":
                    reply = keyed("AD_USER_LAYER_OUT_V1", String.valueOf(countAdEvents(params.get("token"))));
                    break;
                case "/userlayer":
                    reply = ok().replace("}", ",\"pay\":" + countReports(params.get("token"))
                            + ",\"ad\":" + countAdEvents(params.get("token")) + "}");
                    break;
                case "/abtest":
                    reply = abTest(params.getOrDefault("token", ""), params.getOrDefault("rest_id", ""));
                    break;
                case "/conversion":
                    JSONObject conversion = new JSONObject(decode(body));
                    reply = conversion(conversion, "SCTYPE_CAMPAIGN_OUT");
                    conversions.add(conversion.put("token", params.get("token")));
                    break;
                case "/dllayer":
                    reply = conversion(new JSONObject(decode(body)), "DL_PARAMS");
                    break;
                case "/events":
                    reply = events(parse(body));
                    break;
                case "/login":
                    logins.add(parse(body));
                    reply = ok();
                    break;
                case "/p/ggdirect":
                    if (failingReports.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                        status = 500;
                        reply = "";
                    } else {
                        reports.add(parse(body));
                        reply = "{\"message\":\"ok\"}";
                    }
                    break;
                case "/adconfig":
                    reply = adConfig;
                    break;
                case "/adtrack":
                    adEvents.add(new JSONObject(body));
                    reply = ok();
                    break;
                case "/install":
                    installs.add(params);
                    reply = "";
                    break;
                default:
                    status = 404;
                    reply = "";
            }
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String config() throws JSONException {
        JSONObject switches = new JSONObject();
        for (Map.Entry<String, Boolean> entry : eventSwitches.entrySet()) {
            switches.put(entry.getKey(), new JSONObject().put("enable", entry.getValue() ? "1" : "0"));
        }
        return new JSONObject().put("page_type", "default").put("event_type", switches.toString()).toString();
    }

    private String userId(String deviceId) throws JSONException {
        if (deviceId == null || deviceId.isEmpty()) {
            return new JSONObject().put("success", false).put("code", 400).toString();
        }
        String id = userIds.computeIfAbsent(deviceId, d -> "u" + (userIds.size() + 1));
        return new JSONObject().put("success", true).put("user_id", id).put("code", 200).toString();
    }

    private int countReports(String userId) {
        int count = 0;
        for (Map<String, String> report : reports()) {
            if (report.get("user_id") != null && report.get("user_id").equals(userId)) {
                count++;
            }
        }
        return count;
    }

    private int countAdEvents(String userId) {
        int count = 0;
        for (JSONObject event : events()) {
            if (event.optString("token").equals(userId) && event.optString("key").startsWith("ad")) {
                count++;
            }
        }
        return count;
    }

    /** The group is the same for the same user and key: "A" or "B". */
    private String abTest(String userId, String restId) throws JSONException {
        String group = Math.floorMod((userId + "|" + restId).hashCode(), 2) == 0 ? "A" : "B";
        JSONObject data = new JSONObject().put("ab", group).put("rest_id", restId);
        return new JSONObject().put("code", 200).put("data", data).toString();
    }

    /**
     * The campaign value is the campaign, else the media source, else the attribution status; the
     * DL params are the deep-link fields of the conversion data.
     */
    private String conversion(JSONObject data, String key) throws JSONException {
        if (!data.has("af_status")) {
            return new JSONObject().put("code", 400).toString();
        }
        if (key.equals("DL_PARAMS")) {
            JSONObject dl = new JSONObject();
            for (String field : new String[]{"deep_link_value", "af_sub1", "af_sub2", "af_sub3"}) {
                if (data.has(field)) {
                    dl.put(field, data.get(field));
                }
            }
            return keyed(key, dl.toString());
        }
        String value = data.optString("campaign", data.optString("media_source", data.getString("af_status")));
        return keyed(key, value);
    }

    private String events(Map<String, String> form) throws JSONException {
        JSONArray batch = new JSONArray(form.get("events"));
        for (int i = 0; i < batch.length(); i++) {
            JSONObject event = batch.getJSONObject(i);
            event.put("value", decode(event.optString("value")));
            event.put("token", form.get("token"));
            events.add(event);
        }
        return new JSONObject().put("code", 200).put("count", batch.length()).toString();
    }

    private static String keyed(String key, String value) throws JSONException {
        JSONObject data = new JSONObject().put(key, new JSONObject().put("val", value));
        return new JSONObject().put("code", 200).put("data", data).toString();
    }

    private static String ok() {
        return "{\"code\":200}";
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
