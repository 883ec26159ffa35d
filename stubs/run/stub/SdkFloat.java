package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): the float window's answers of sdk.example. The
 * sign-in notice (/activity/gamenews) names a notice page only while {@link #notice} is on (system
 * property sdk.notice, off by default: no notice); the menu (/index/indexIconList) has four
 * entries, the first two http addresses with {login_token} and {game_id}; /contact/index gives the
 * contact; /user/getBindInfo tells whether the token's user has WeChat bound (User.wxBound).
 */
public final class SdkFloat {
    public static volatile boolean notice = Boolean.getBoolean("sdk.notice");

    private SdkFloat() {
    }

    static void register() {
        SdkServer.path("/activity/gamenews", r -> SdkServer.ok(map("url",
                notice ? "https://sdk.example/news/notice?game_id=" + r.param("game_id") : "")));
        SdkServer.path("/index/indexIconList", r -> SdkServer.ok(map("list", new JSONArray()
                .put(entry("公告", "https://sdk.example/news/index?{login_token}&{game_id}"))
                .put(entry("礼包", "https://sdk.example/gift/index?{login_token}&{game_id}"))
                .put(entry("客服", ""))
                .put(entry("账号", "")))));
        SdkServer.path("/contact/index", r -> SdkServer.ok(map("content", "客服QQ：800000602\n客服电话：400-000-0602")));
        SdkServer.path("/user/getBindInfo", r -> {
            SdkServer.User user = SdkServer.byToken(r);
            return user == null ? SdkServer.fail(1, "请先登录") : SdkServer.ok(map("wx_bind", user.wxBound ? 1 : 0));
        });
    }

    private static JSONObject entry(String title, String uri) {
        Map<String, Object> e = new HashMap<>();
        e.put("title", title);
        e.put("data", map("uri", uri));
        return new JSONObject(e);
    }

    private static JSONObject map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return new JSONObject(m);
    }
}
