package report;

/**
 * Tracks interstitial events.
 */
public class InterstitialReportEvent extends ReportEvent {

    @Override
    protected String prefix() {
        return "il";
    }
}
