package stub;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the channel SDK's server (https://sdk.example/...). Answers
 * {"code":0,"msg":"ok","data":...}, or a non-zero code with the refusal's msg. Accounts and
 * tokens are kept in memory; each answer is computed from the request. Billing answers unpaid.
 */
public final class SdkServer {

    /** A signed-up account. */
    public static final class User {
        public String userId;
        public String userName;
        public String password;
        public String token;
        public String trueName;
        public String idCard;
        public boolean wxBound;
    }

    public static final Map<String, User> USERS_BY_NAME = new ConcurrentHashMap<>();
    public static final Map<String, User> USERS_BY_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, StubServer.Route> PATHS = new ConcurrentHashMap<>();

    private SdkServer() {
    }

    static void register() {
        SdkLogin.register();
        SdkPay.register();
        SdkFloat.register();
        StubServer.route("https://sdk.example", new StubServer.Route() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws IOException {
                StubServer.Route route = PATHS.get(request.path);
                return route == null ? StubServer.Answer.notFound() : route.handle(request);
            }
        });
    }

    /** Answers the path (e.g. "/user/loginByPassword") of sdk.example. */
    static void path(String path, StubServer.Route route) {
        PATHS.put(path, route);
    }

    static StubServer.Answer ok(Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("msg", "ok");
            json.put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return StubServer.Answer.json(json.toString());
    }

    static StubServer.Answer fail(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return StubServer.Answer.json(json.toString());
    }

    /** The user that the request's login_token names, or null. */
    static User byToken(StubServer.Request request) {
        String token = request.param("login_token");
        return token == null ? null : USERS_BY_TOKEN.get(token);
    }
}
