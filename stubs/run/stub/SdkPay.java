package stub;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK server's billing, real-name, role, exit and online-time answers. Billing
 * answers unpaid; only a test sets {@link #paid}.
 */
public final class SdkPay {
    static final String EXIT_PICTURE = "https://sdk.example/img/exit.png";
    /** Set only by a test: billing then answers paid. */
    public static volatile boolean paid = false;
    /** The last order and role report received (form fields). */
    public static volatile Map<String, String> lastOrder;
    public static volatile Map<String, String> lastRole;
    public static volatile int onlineReports;

    private SdkPay() {
    }

    static void register() {
        SdkServer.path("/order/payCenter", r -> {
            if (SdkServer.byToken(r) == null) {
                return SdkServer.fail(1, "请先登录");
            }
            lastOrder = new HashMap<>(r.form);
            return SdkServer.ok(new JSONObject(Map.of("order_sn", "o" + System.nanoTime(), "status", paid ? "paid" : "unpaid")));
        });
        SdkServer.path("/user/bindIdCard", r -> {
            SdkServer.User user = SdkServer.byToken(r);
            String name = r.param("true_name");
            String id = r.param("id_card");
            if (user == null) {
                return SdkServer.fail(1, "请先登录");
            }
            if (name == null || name.trim().isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]")) {
                return SdkServer.fail(2, "身份证号格式不正确");
            }
            user.trueName = name;
            user.idCard = id;
            return SdkServer.ok(null);
        });
        SdkServer.path("/user/getUserInfoByToken", r -> {
            SdkServer.User user = SdkServer.byToken(r);
            if (user == null) {
                return SdkServer.fail(1, "请先登录");
            }
            Map<String, String> data = new HashMap<>();
            data.put("user_name", user.userName);
            data.put("is_set_password", user.password == null ? "0" : "1");
            data.put("mobile", "");
            data.put("fcm", user.idCard == null ? "1" : "0");
            data.put("idcard", user.idCard == null ? "" : user.idCard);
            return SdkServer.ok(new JSONObject(data));
        });
        SdkServer.path("/api/log_role", r -> {
            if (SdkServer.byToken(r) == null) {
                return SdkServer.fail(1, "请先登录");
            }
            lastRole = new HashMap<>(r.form);
            return SdkServer.ok(null);
        });
        SdkServer.path("/log/appExit", r -> SdkServer.ok(new JSONObject(Map.of("key", EXIT_PICTURE, "value", "https://sdk.example/index"))));
        SdkServer.path("/img/exit.png", r -> new StubServer.Answer(200, "image/png", picture()));
        SdkServer.path("/log/onLineTime", r -> {
            onlineReports++;
            return SdkServer.ok(null);
        });
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(36, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 36; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0xE0A030);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
