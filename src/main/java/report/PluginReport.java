package report;

import com.peldetro.common.base.utils.BaseTrackingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewarded-video events that a game plug-in reports itself, each with the game's placement, the
 * shown entry's JSON, the plug-in's position id and the request id.
 */
public class PluginReport {

    private static void report(String event, String cpPlacement, String affJson, String positionId, String requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("placement", cpPlacement);
        params.put("aff_json", affJson);
        params.put("position_id", positionId);
        params.put("request_id", requestId);
        BaseTrackingHelper.build().setKey("plugin_" + event).addParams(params).log();
    }

    public static void reportPluginShow(String cpPlacement, String affJson, String positionId, String requestId) {
        report("show", cpPlacement, affJson, positionId, requestId);
    }

    public static void reportPluginShowDid(String cpPlacement, String affJson, String positionId, String requestId) {
        report("show_did", cpPlacement, affJson, positionId, requestId);
    }

    public static void reportRewardClick(String cpPlacement, String affJson, String positionId, String requestId) {
        report("reward_click", cpPlacement, affJson, positionId, requestId);
    }

    public static void reportRewardClose(String cpPlacement, String affJson, String positionId, String requestId) {
        report("reward_close", cpPlacement, affJson, positionId, requestId);
    }

    public static void reportRewardCancel(String cpPlacement, String affJson, String positionId, String requestId) {
        report("reward_cancel", cpPlacement, affJson, positionId, requestId);
    }

    public static void reportRewardGiven(String cpPlacement, String affJson, String positionId, String requestId) {
        report("reward_given", cpPlacement, affJson, positionId, requestId);
    }
}
