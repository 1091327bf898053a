package userid;

import app.http.BackendGetter;

/**
 * Asks the back end for the user id of a device, made on its first request.
 */
public class UserIdTask extends BackendGetter {
    private final String deviceId;

    public UserIdTask(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getUrl() {
        return "https://stat.example/userid";
    }

    @Override
    protected void addParams() {
        addParam("did", deviceId);
    }
}
