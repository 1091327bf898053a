package afid;

import app.http.BackendGetter;

/**
 * Registers the user's AppsFlyer id with the back end.
 */
public class AfidTask extends BackendGetter {
    private final String afId;

    public AfidTask(String afId) {
        this.afId = afId;
    }

    @Override
    public String getUrl() {
        return "https://stat.example/afid";
    }

    @Override
    protected void addParams() {
        addParam("af_id", afId);
    }
}
