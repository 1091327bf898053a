/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (Firebase ships only as AARs): it keeps and
 * prints (System.out) each event, the user id and the consent it is given instead of sending them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Firebase Analytics: events with parameters, the user id and consent settings. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private String userId;

    private FirebaseAnalytics() {
    }

    /** The kinds of storage and use the app asks consent for. */
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    /** Whether a consent type is granted. */
    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    /** Event parameter names. */
    public static class Param {
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    /** Event names. */
    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        loggedEvents.add(Pair.create(name, copy));
        StringBuilder text = new StringBuilder();
        for (String key : copy.keySet()) {
            text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(copy.get(key));
        }
        System.out.println("[FirebaseAnalytics] logEvent " + name + " {" + text + "}");
    }

    public synchronized void setUserId(String id) {
        userId = id;
        System.out.println("[FirebaseAnalytics] setUserId " + id);
    }

    /** Sets the given consent types; the others keep their earlier status. */
    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
        System.out.println("[FirebaseAnalytics] setConsent " + consent);
    }

    /** Stand-in hook: the events logged so far, as (name, parameters). */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /** Stand-in hook: the user id last set, or null. */
    public synchronized String getUserId() {
        return userId;
    }

    /** Stand-in hook: the consent status of each type set so far. */
    public synchronized Map<ConsentType, ConsentStatus> getConsent() {
        return new EnumMap<>(consent);
    }
}
