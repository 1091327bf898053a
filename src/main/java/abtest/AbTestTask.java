package abtest;

import app.http.BackendGetter;

/**
 * Asks the back end for the user's AB-test data, for a player id or "" for the device's user.
 */
public class AbTestTask extends BackendGetter {
    private final String ifaAndRestid;

    public AbTestTask(String ifaAndRestid) {
        this.ifaAndRestid = ifaAndRestid;
    }

    @Override
    public String getUrl() {
        return "https://stat.example/abtest";
    }

    @Override
    protected void addParams() {
        addParam("rest_id", ifaAndRestid);
    }
}
