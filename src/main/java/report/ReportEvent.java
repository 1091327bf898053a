package report;

import com.ms.sdk.AdImpressionInfo;
import com.peldetro.common.base.utils.BaseTrackingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the events of one ad format, each under the format's prefix ("il_to_show", ...). A null
 * entity, which the wrappers pass when the ad's data is incomplete, is tracked without ad params.
 */
public abstract class ReportEvent {

    protected abstract String prefix();

    private void track(String event, Map<String, String> params) {
        BaseTrackingHelper.build().setKey(prefix() + "_" + event).addParams(params).log();
    }

    private void track(String event, ReportEntity entity) {
        track(event, entity == null ? null : entity.toParams());
    }

    public void onToShow(ReportEntity entity) {
        track("to_show", entity);
    }

    public void onDidShow(ReportEntity entity) {
        track("did_show", entity);
    }

    public void onFailedShow(ReportEntity entity) {
        track("failed_show", entity);
    }

    public void onClick(ReportEntity entity) {
        track("click", entity);
    }

    public void onClose(ReportEntity entity) {
        track("close", entity);
    }

    public void onGivenReward(ReportEntity entity) {
        track("given_reward", entity);
    }

    /** eventKey names the miss, e.g. "il_not_found". */
    public void onNotFound(String eventKey, String placement) {
        Map<String, String> params = new HashMap<>();
        params.put("placement", placement);
        BaseTrackingHelper.build().setKey(eventKey).addParams(params).log();
    }

    public void onAdRevenue(AdImpressionInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("revenue", String.valueOf(info.getRevenue()));
        params.put("network", info.getNetworkName());
        params.put("mediation", info.getMediation());
        params.put("ad_unit", info.getAdUnitId());
        params.put("request_id", info.getRequestId());
        track("ad_rev", params);
    }
}
