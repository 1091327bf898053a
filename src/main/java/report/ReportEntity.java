package report;

import com.ms.sdk.adapter.common.MsAffInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What an ad event report says about the ad: its network entry, the game's placement, the request
 * id, and an extra value and the impression data where the event has them.
 */
public class ReportEntity {
    private final MsAffInfo affInfo;
    private final String placement;
    private final String requestId;
    private final String extra;
    private String impressData;

    public ReportEntity(MsAffInfo affInfo, String placement, String requestId) {
        this(affInfo, placement, requestId, null);
    }

    public ReportEntity(MsAffInfo affInfo, String placement, String requestId, String extra) {
        this.affInfo = affInfo;
        this.placement = placement;
        this.requestId = requestId;
        this.extra = extra;
    }

    public void setImpressData(String impressData) {
        this.impressData = impressData;
    }

    Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        if (affInfo != null) {
            params.put("aff", affInfo.mAffName);
            params.put("aff_key", affInfo.mAffKey);
        }
        params.put("placement", placement);
        params.put("request_id", requestId);
        params.put("extra", extra);
        params.put("impress", impressData);
        return params;
    }
}
