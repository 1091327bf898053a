package campaign;

import app.http.BackendGetter;

/**
 * Asks the back end for the SDK config: the page type and the event switches.
 */
public class CampaignTask extends BackendGetter {
    @Override
    public String getUrl() {
        return "https://stat.example/campaign";
    }
}
