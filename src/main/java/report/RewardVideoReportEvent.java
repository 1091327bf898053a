/*
 * Sets the event-key prefix that ReportEvent uses for rewarded-video events.
 */
package report;

/**
 * Tracks rewarded-video events.
 */
public class RewardVideoReportEvent extends ReportEvent {

    @Override
    protected String prefix() {
        // ReportEvent joins it with "_" and the event, giving e.g. "rv_given_reward".
        return "rv";
    }
}
