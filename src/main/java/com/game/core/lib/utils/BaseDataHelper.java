/*
 * Collects app and device attributes into two static maps that are stamped onto outgoing requests.
 * initBaseConfig fills the maps at startup. Device details go into extParams only when
 * AccessPrivacyInfoManager reports consent. buildRequestDataMap copies commonParams, adds the
 * current time under "cts", and can add extParams serialized to JSON under "ext". When the
 * advertising id is not yet available, one delayed retry on a pool thread adds it to commonParams
 * later.
 */
package com.game.core.lib.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.game.core.lib.run.RunWrapper;

import java.util.HashMap;

/**
 * 记录静态数据，则不用每次都通过读写配置文件获取了
 */
public class BaseDataHelper {
    /**
     * Shared across threads: the delayed advertising-id retry writes into commonParams from a pool
     * thread, so the methods that touch the maps are synchronized.
     */
    public final static HashMap commonParams = new HashMap();//一些通用的参数
    public final static HashMap extParams = new HashMap();//一些通用的ext参数

    /**
     * Ensures repeated initBaseConfig calls schedule the advertising-id retry at most once per
     * process.
     */
    public static boolean gaidRequested = false;
    public static String channel;

    /**
     * An empty or null key or a null value is ignored without notice; an existing key is
     * overwritten.
     */
    public static synchronized void putCommonParam(String key, String value) {
        try {
            if (TextUtils.isEmpty(key) || value == null) {
                return;
            }
            commonParams.put(key, value);
        } catch (Throwable e) {

        }
    }

    public static synchronized void putExtParam(String key, String value) {
        try {
            if (TextUtils.isEmpty(key) || value == null) {
                return;
            }
            extParams.put(key, value);
        } catch (Throwable e) {

        }
    }

    /**
     * Returns a fresh map, so callers may change it without touching the shared maps. "cts" is
     * written after putAll and so replaces any stored "cts".
     */
    public static synchronized HashMap<String, String> buildRequestDataMap(boolean needExt) {
        HashMap<String, String> result = new HashMap<>();
        result.putAll(commonParams);
        result.put("cts", String.valueOf(System.currentTimeMillis()));
        if (needExt) {
            String extjs = LibUtils.convertMapToJson(extParams);
            result.put("ext", extjs);
        }
        return result;
    }

    /**
     * 初始化基础信息配置
     */
    public static void initBaseConfig(Context context, String partnerId, String channel) {
        // Must be assigned before isAmazon is called just below.
        BaseDataHelper.channel = channel;

        putCommonParam("oid", DeviceInfoUtils.getOpenId());

        // On channel "z" no "id1" is added here or later.
        if (!isAmazon()) {//亚马逊，不主动获取广告id
            String gaid = DeviceInfoUtils.getGaid(context);
            if (!TextUtils.isEmpty(gaid)) {
                putCommonParam("id1", gaid);
            } else {
                //获取不到gaid时，1s后继续尝试一次
                if (!gaidRequested) {
                    gaidRequested = true;
                    // Runs once on a pool thread after the delay; if the id is still empty,
                    // nothing more is tried.
                    RunWrapper getGpGaid = new RunWrapper(new Runnable() {
                        @Override
                        public void run() {
                            String gaid = DeviceInfoUtils.getGaid(null);
                            if (!TextUtils.isEmpty(gaid)) {
                                putCommonParam("id1", gaid);
                            }
                        }
                    });
                    // The 1000 ms delay is spent busy-waiting in RunWrapper on one of the pool's
                    // threads.
                    BaseThreadHelper.runInWorkThreadPool(getGpGaid, 1000);
                }
            }
        }

        // putCommonParam drops null values, so these keys may simply be absent from requests.
        putCommonParam("id2", DeviceInfoUtils.getAId(context));
        putCommonParam("sid", DeviceInfoUtils.getSessionId());
        putCommonParam("_pid", partnerId);

        putExtParam("pkg", DeviceInfoUtils.getPackageName(context));
        putExtParam("pv", "" + DeviceInfoUtils.getVersionCode(context));
        putCommonParam("pvn", "" + DeviceInfoUtils.getVersionName(context));

//------------------------------------------------SDCard---------------------------------------------------------------

        SDCardUtils.checkAvailableADSpace(context);
        StorageUtils.checkAvailableSpaceOfDesk();

        // Fetched outside the consent branch because it is logged either way.
        Point screenSize = DeviceInfoUtils.getRealScreenSize(context);
        LibLog.i("getRealScreenSize, width:" + screenSize.x + ", height:" + screenSize.y);

        // If BaseSharePrefer has not been created yet, status reads 0 and the check flag false,
        // which counts as accepted.
        if (AccessPrivacyInfoManager.isPrivacyInfoAccepted(context)){
            putExtParam("ca", DeviceInfoUtils.getCarrier(context));

            putExtParam("osv", "" + DeviceInfoUtils.getOsVersion());
            putExtParam("b", DeviceInfoUtils.getBrand());
            putExtParam("m", DeviceInfoUtils.getModel());

            putExtParam("w", "" + screenSize.x);
            putExtParam("h", "" + screenSize.y);

            putExtParam("lang", DeviceInfoUtils.getLanguage(context));
            putExtParam("loc", DeviceInfoUtils.getLocale());
            putExtParam("tz", DeviceInfoUtils.getTz());
            putExtParam("tza", DeviceInfoUtils.getTzAbb());

            putExtParam("ua", DeviceInfoUtils.getUserAgent(context));

            putExtParam("hafb", DeviceInfoUtils.hasFB(context));
            putExtParam("hagp", DeviceInfoUtils.hasGP(context));

            putExtParam("ast", "" + DeviceInfoUtils.getTotalSpace());
            putExtParam("est", "" + DeviceInfoUtils.getExStg());

            putExtParam("di", "" + DeviceInfoUtils.getDmDensity(context));
            putExtParam("cpn", "" + DeviceInfoUtils.getCpuN());
        }
    }

    /**
     * 是否是亚马逊通道
     */
    public static boolean isAmazon(){
        // Exact match on "z"; a null channel, i.e. before initBaseConfig, gives false.
        if (channel != null && channel.equals("z")) {
            return true;
        }
        return false;
    }
}
