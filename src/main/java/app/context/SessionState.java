/*
 * Mutable holder of one run's identity and config values. It is shared through
 * AnalysisController.getState(), and its public fields are written directly.
 */
package app.context;

import java.util.Map;

public class SessionState {
    public Map<String, String> extras;
    /** The product id (app key) given to init. */
    public String productId;
    public String channelKey;
    /*用户id*/
    public String userId = "";
    public String deviceId = "";
    public int deviceState;
    /**
     * 行为开关配置
     */
    public Map<String, Object> sdkConfig;
    public long lastRefreshTime;
    public String customerId = "";
    //渠道id
    public String channelId;
    //广告商id
    public String advertiserId;
    //标识是否禁用获取设备隐私信息
    public boolean privacyAccessDisabled;
    public String afId;
    public String firebaseId;
    public int configVersion;
    public String sourceId;

}
