/*
 * Captures a snapshot of the current device in the public constructor: identifiers, OS build,
 * model and brand, active network type, SIM country, screen size, locale language and time zone.
 * It renders that snapshot either as a JSON object string or as a separator-joined line. No
 * setters are shown, so both renderers reflect the state at the moment the object was built.
 * LogReporter builds a fresh instance for each report and embeds its JSON.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaltavik.analysis.utils.DeviceUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import app.constants.HttpConstants;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 6052268655231655894L;
    private String deviceId;

    private String imei;    // imei

    private String imsi;

    private String systemOs; // 系统版本 系统内部版本号:SDK版本号 例如 2.1:7

    private String productModel;  // 设备型号

    private String phoneModel;  // 厂商

    private String netStatus; // 网络状态

    private String localCountry; //本地国家


    private String resolution; // 分辨率
    private String language;
    private String timezone;

    /**
     * The no-argument constructor leaves every field null; only the Context constructor fills
     * them.
     */
    private DeviceInfo() {
    }

    /**
     * Values are written as quoted JSON strings; a null field is written as "".
     */
    public String toJson() {
        String json = "";
        // Keys come out in a fixed order, and each value goes through JSONObject.quote, which
        // escapes quotes, backslashes and control characters. A model name containing a double
        // quote therefore still yields valid JSON.
        json += "{" +
                "\"device_id\":"+JSONObject.quote(deviceId)+"," +
                "\"imei\":"+JSONObject.quote(imei)+"," +
                "\"imsi\":"+JSONObject.quote(imsi)+"," +
                "\"system_os\":"+JSONObject.quote(systemOs)+"," +
                "\"product_model\":"+JSONObject.quote(productModel)+"," +
                "\"phone_model\":"+JSONObject.quote(phoneModel)+"," +
                "\"net_status\":"+JSONObject.quote(netStatus)+"," +
                "\"local_country\":"+JSONObject.quote(localCountry)+"," +
                "\"resolution\":" + JSONObject.quote(resolution) +"," +
                "\"language\":"+JSONObject.quote(language)+"," +
                "\"timezone\":"+JSONObject.quote(timezone)+"" +
                "}";
        return json;
    }

    @Override
    public String toString() {
        // Fields are joined in the same order as toJson, with HttpConstants.SEPARATOR between
        // them. Unlike toJson, values are not escaped, and a null field appears as the text null.
        String split = HttpConstants.SEPARATOR;
        String string = deviceId + split +
                imei + split +
                imsi + split +
                systemOs + split +
                productModel + split +
                phoneModel + split +
                netStatus + split +
                localCountry + split +
                resolution + split +
                language + split +
                timezone;
        return string;
    }

    @SuppressLint("MissingPermission")
    public DeviceInfo(Context context) {
        deviceId = DeviceUtils.getDeviceId(context); //设备唯一码
        // Throwable is caught, so a missing telephony service or a security error leaves
        // localCountry null instead of failing construction. imei and imsi are only ever set to
        // empty strings here.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = "";
            imsi = "";
            localCountry = telephonyManager.getSimCountryIso();
        } catch (Throwable e) {

        }
        // Release name and API level are joined by a colon, so release 13 at API 33 gives 13:33.
        systemOs = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
        productModel = Build.MODEL; // 获取手机的型号
        phoneModel = Build.BRAND; //手机厂商
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // netStatus stays null when there is no active network or the lookup throws. Otherwise
            // it is the NetworkInfo type name, such as WIFI or MOBILE.
            netStatus = null;
            if (networkInfo != null) {
                netStatus = networkInfo.getTypeName();
            }
        } catch (Exception e) {

        }

        // Width comes first, then height, in pixels from the context's display metrics. For
        // example, 1080 and 2340 give 1080x2340.
        DisplayMetrics appDisplayMetrics = context.getResources()
                .getDisplayMetrics();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(appDisplayMetrics.widthPixels);
        sBuilder.append("x");
        sBuilder.append(appDisplayMetrics.heightPixels);
        resolution = sBuilder.toString();

        // Only the language code is kept, such as en, without the country.
        language = Locale.getDefault().getLanguage();

        // The time zone is stored as a phrase, not a bare id: the short standard-time name
        // followed by the id. For UTC this gives TimeZone UTC Timezone id UTC.
        StringBuilder sbb = new StringBuilder();
        TimeZone zone = TimeZone.getDefault();
        sbb.append("TimeZone ").append(zone.getDisplayName(false, TimeZone.SHORT));
        sbb.append(" Timezone id ").append(zone.getID());
        timezone = sbb.toString();
    }
}
