package userlayer;

import app.http.BackendGetter;

/**
 * Asks the back end for the user's layers.
 */
public class UserLayerTask extends BackendGetter {
    @Override
    public String getUrl() {
        return "https://stat.example/userlayer";
    }
}
