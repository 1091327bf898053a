/*
 * Static helpers for network classification, MD5 hashing and opening system screens.
 * getNetworkType maps the active network's type and subtype to a short label. textOfMd5 and
 * fileToMD5 share toHex. openWireLessSettingUI and postEmail share startActivity, which adds a
 * flag when the context is not an activity.
 */
package com.game.core.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.peldetro.network.NetworkUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Helpers the script reaches through ProtocolInvoke: network type, MD5, system screens and mail.
 */
public class LibUtils {

    /**
     * "none", "wifi", "2g", "3g", "4g", "5g" or "mobile", else the lower-case type name.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkUtil.getNetworkInfo(context);
        // With no network, or one that is not connected, the result is "none" before any type is
        // read.
        if (!NetworkUtil.isConnected(info)) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Other non-mobile types, such as ethernet, come back as their type name in lower
            // case.
            return info.getTypeName().toLowerCase();
        }
        // Mobile networks are grouped by radio subtype, so HSPA gives "3g" and LTE "4g"; unknown
        // subtypes fall through to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String textOfMd5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null text throws inside the try and so returns null, as does a missing MD5
            // algorithm.
            return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of a file, or of the app's asset at that path when no such file exists;
     * null when neither can be read.
     */
    public static String fileToMD5(String path, Context context) {
        try {
            File file = new File(path);
            // A path naming a real file is read from disk; otherwise it is opened as an asset, and
            // a missing asset throws into the outer catch, giving null.
            try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(path)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int read;
                // Reads in 8 KB chunks, so large files are hashed without being loaded whole.
                while ((read = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, read);
                }
                return toHex(md5.digest());
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes positive, so byte -1 gives "ff" and every
            // byte gives two digits; the 16 MD5 bytes become 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void openWireLessSettingUI(Context context) {
        startActivity(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /** Opens a mail client with the address, subject and body filled in. */
    public static void postEmail(Context context, String address, String subject, String body) {
        // The address goes both in the mailto URI and in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String convertMapToJson(Map map) {
        // An empty map gives "{}".
        return new JSONObject(map).toString();
    }
}
