package payuser;

import app.http.BackendGetter;

/**
 * Asks the back end for the user's pay layer.
 */
public class PayUserLayerTask extends BackendGetter {
    @Override
    public String getUrl() {
        return "https://stat.example/payuserlayer";
    }
}
