package aduser;

import app.http.BackendGetter;

/**
 * Asks the back end for the user's ad layer.
 */
public class AdUserLayerTask extends BackendGetter {
    @Override
    public String getUrl() {
        return "https://stat.example/aduserlayer";
    }
}
