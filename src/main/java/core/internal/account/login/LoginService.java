package core.internal.account.login;

import android.text.TextUtils;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import app.constants.HttpConstants;
import app.context.AnalysisController;
import app.context.SessionState;
import app.http.BackendPoster;
import app.http.ResultCallback;
import login.LoginListener;

/**
 * Reports logins to the analytics back end: the login type, the player id (cpid) and what the
 * login carries, with the SDK's user, product and device ids. Each answer goes to ALYLogin's
 * listener.
 */
public class LoginService {
    private static final LoginService INSTANCE = new LoginService();

    public static LoginService getInstance() {
        return INSTANCE;
    }

    public void facebookLogin(String cpid, String openid, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("open_token", token);
        send(HttpConstants.LOGIN_TYPE_FACEBOOK, cpid, params);
    }

    public void guestLogin(String cpid) {
        send(HttpConstants.LOGIN_TYPE_GUEST, cpid, new HashMap<String, String>());
    }

    public void portalLogin(String cpid, String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openid);
        send(HttpConstants.LOGIN_TYPE_PORTAL, cpid, params);
    }

    public void twitterLogin(String cpid, String extra) {
        commonLogin(HttpConstants.LOGIN_TYPE_TWITTER, cpid, extra);
    }

    public void commonLogin(String type, String cpid, String extra) {
        commonLoginWithMap(type, cpid, "", extra, null);
    }

    /** The map's entries go along as params of their own. */
    public void commonLoginWithMap(String type, String cpid, String session, String extra, Map<String, String> map) {
        Map<String, String> params = map == null ? new HashMap<String, String>() : new HashMap<>(map);
        params.put("session", session);
        params.put("extra", extra);
        send(type, cpid, params);
    }

    private void send(String type, String cpid, Map<String, String> params) {
        SessionState state = AnalysisController.getInstance().getState();
        params.put("login_type", type);
        params.put("cpid", cpid);
        params.put("token", state.userId);
        params.put("pid", state.productId);
        params.put("did", DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
        new LoginRequest(params).start();
    }

    /** One login report; empty or null params are left out. */
    private static class LoginRequest extends BackendPoster implements ResultCallback {

        LoginRequest(Map<String, String> params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!TextUtils.isEmpty(param.getValue())) {
                    putHeader(param.getKey(), param.getValue());
                }
            }
            setCallback(this);
        }

        @Override
        public String getUrl() {
            return "https://stat.example/login";
        }

        @Override
        public void onSuccess(String result, int resultCode) {
            LoginListener listener = ALYLogin.getLoginListener();
            if (listener != null) {
                listener.onSuccess(result);
            }
        }

        @Override
        public void onError(String message, int errCode) {
            LoginListener listener = ALYLogin.getLoginListener();
            if (listener != null) {
                listener.onFail(errCode + " " + message);
            }
        }
    }
}
