package stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the server stand-in (see StubServer): sign-in and start-up of sdk.example. An account is
 * made on its first password sign-in and keeps that password; each password sign-in hands out a
 * fresh login_token, which signs in again through /user/loginByToken. The start-up report is kept
 * in {@link #lastStartup} and answered with the float window's switches, from the system properties
 * sdk.float_view_location (1: left top), sdk.child_show (0), sdk.is_hb_fanli and sdk.show_icon (false).
 */
public final class SdkLogin {
    /** The form fields of the last start-up report. */
    public static volatile Map<String, String> lastStartup;
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100000);

    private SdkLogin() {
    }

    static void register() {
        SdkServer.path("/user/loginByPassword", r -> {
            String name = r.param("user_name");
            String password = r.param("password");
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                return SdkServer.fail(1001, "请输入账号和密码");
            }
            SdkServer.User user = SdkServer.USERS_BY_NAME.computeIfAbsent(name, n -> {
                SdkServer.User u = new SdkServer.User();
                u.userId = String.valueOf(NEXT_ID.incrementAndGet());
                u.userName = n;
                u.password = password;
                return u;
            });
            if (!user.password.equals(password)) {
                return SdkServer.fail(1002, "密码错误");
            }
            if (user.token != null) {
                SdkServer.USERS_BY_TOKEN.remove(user.token);
            }
            user.token = UUID.randomUUID().toString();
            SdkServer.USERS_BY_TOKEN.put(user.token, user);
            return signedIn(user);
        });
        SdkServer.path("/user/loginByToken", r -> {
            SdkServer.User user = SdkServer.byToken(r);
            String password = r.param("password");
            if (user == null || !user.userId.equals(r.param("user_id"))
                    || (password != null && !password.isEmpty() && !user.password.equals(password))) {
                return SdkServer.fail(1003, "登录已失效，请重新登录");
            }
            return signedIn(user);
        });
        SdkServer.path("/log/appStartup", r -> {
            lastStartup = new HashMap<>(r.form);
            Map<String, Object> data = new HashMap<>();
            data.put("float_view_location", Integer.getInteger("sdk.float_view_location", 1));
            data.put("child_show", Integer.getInteger("sdk.child_show", 0));
            data.put("is_hb_fanli", Boolean.getBoolean("sdk.is_hb_fanli"));
            data.put("show_icon", Boolean.getBoolean("sdk.show_icon"));
            return SdkServer.ok(new JSONObject(data));
        });
    }

    private static StubServer.Answer signedIn(SdkServer.User user) {
        Map<String, Object> data = new HashMap<>();
        data.put("user_id", user.userId);
        data.put("user_name", user.userName);
        data.put("login_token", user.token);
        data.put("session_token", UUID.randomUUID().toString());
        return SdkServer.ok(new JSONObject(data));
    }
}
