/*
 * Stored files live only in FILES for the life of the process and are gone on the next start,
 * unlike the COS service, which keeps them.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the voice file store (Tencent COS) that CosFileTransfer talks to, host voice.example:
 * a signed multipart POST (op, sha, biz_attr, filecontent) stores the file in memory under the path it
 * was posted to; a GET of that address answers the bytes.
 */
final class CosServer {
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private CosServer() {
    }

    static void register() {
        StubServer.route("http://voice.example", CosServer::handle);
    }

    private static StubServer.Answer handle(StubServer.Request r) {
        String address = "http://voice.example" + r.path;
        if (!"POST".equals(r.method)) {
            byte[] bytes = FILES.get(address);
            return bytes == null ? StubServer.Answer.notFound() : StubServer.Answer.bytes(bytes);
        }
        // Any non-empty Authorization header is accepted here; the COS service itself verifies the
        // signature.
        String sign = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (sign == null || sign.isEmpty()) {
            return fail(-1, "no sign");
        }
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fail(-2, "not multipart");
        }
        Map<String, String> parts = parts(r.body, type.substring(at + 9));
        String file = parts.get("filecontent");
        if (!"upload".equals(parts.get("op")) || file == null) {
            return fail(-3, "bad request");
        }
        byte[] bytes = file.getBytes(StandardCharsets.ISO_8859_1);
        if (!sha1(bytes).equals(parts.get("sha"))) {
            return fail(-4, "sha mismatch");
        }
        FILES.put(address, bytes);
        return StubServer.Answer.json("{\"code\":0,\"message\":\"ok\",\"data\":{\"source_url\":\"" + address + "\"}}");
    }

    /** The parts by name; each value keeps its bytes one char per byte (ISO-8859-1). */
    private static Map<String, String> parts(byte[] body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("(\r\n)?--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4));
        }
        return parts;
    }

    private static StubServer.Answer fail(int code, String message) {
        return StubServer.Answer.json("{\"code\":" + code + ",\"message\":\"" + message + "\"}");
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
