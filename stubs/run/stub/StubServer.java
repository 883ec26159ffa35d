/*
 * Runs a local HTTP server and a TLS server on loopback, routes each request by its scheme plus
 * Host header (port removed) to a registered Route, and answers a host with no Route with 404 and
 * a RuntimeException thrown by a Route with 500. start must run before any request: it registers
 * the routes, starts both servers, sets the JVM's http and https proxy properties, and installs a
 * keytool-made certificate as the default HTTPS socket factory, so connections made under the
 * hosts' usual names reach these servers. HTTPS traffic passes through a CONNECT tunnel thread
 * that skips the proxy request headers and pipes bytes both ways to the TLS server. Query and form
 * fields are URL-decoded into maps, and each answered request is printed to standard output.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers the app talks to: the channel SDK's server (https://sdk.example), the
 * update CDN (http://cdn.example) and the voice file store (http://voice.example). One HTTP and one
 * HTTPS server on 127.0.0.1; the JVM's http proxy properties point every plain http address at the
 * first, its https proxy properties at a tunnel to the second, whose certificate (made by keytool at
 * start) the JVM's https connections trust. So the code keeps its own addresses. Each scheme and host
 * gets its answers from a class beside this one.
 */
public final class StubServer {

    /** What one host answers. */
    public interface Route {
        Answer handle(Request request) throws IOException;
    }

    /** A request as the app sent it: the host it named, the path, query and form fields, the body. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> form = new HashMap<>();
        public byte[] body;
        public HttpExchange exchange;

        /** A field of the form, else of the query. */
        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }
    }

    /** The status, type and bytes sent back. */
    public static final class Answer {
        public final int status;
        public final String type;
        public final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer bytes(byte[] bytes) {
            return new Answer(200, "application/octet-stream", bytes);
        }

        public static Answer notFound() {
            return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static HttpsServer tlsServer;

    private StubServer() {
    }

    /** Starts the server once and points the JVM's http proxy at it. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        SdkServer.register();
        CdnServer.register();
        CosServer.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StubServer::serve);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");

        SSLContext tls = tlsContext();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", StubServer::serve);
        tlsServer.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    private interface IoTask {
        void run() throws Exception;
    }

    private static void daemon(IoTask task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // the connection ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** A key and certificate for sdk.example, made by the JDK's keytool, as key and trust store. */
    private static SSLContext tlsContext() throws Exception {
        File store = File.createTempFile("stub-tls", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "stubpass".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
                "-alias", "stub", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=sdk.example",
                "-ext", "SAN=dns:sdk.example").redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, pass);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** Answers a proxy's CONNECT and joins the client to the HTTPS server. */
    private static void tunnel(Socket client) throws IOException {
        try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int ends = 0;
            int b;
            while (ends < 4 && (b = in.read()) != -1) {
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                in.transferTo(tls.getOutputStream());
                tls.shutdownOutput();
            });
            tls.getInputStream().transferTo(c.getOutputStream());
        }
    }

    /** Answers the host (e.g. "https://sdk.example") with route. */
    public static void route(String schemeAndHost, Route route) {
        ROUTES.put(schemeAndHost, route);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.exchange = exchange;
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        request.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), request.query);
        try (InputStream in = exchange.getRequestBody()) {
            request.body = readAll(in);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.form);
        }
        Route route = ROUTES.get((exchange instanceof HttpsExchange ? "https://" : "http://") + request.host);
        Answer answer;
        try {
            answer = route == null ? Answer.notFound() : route.handle(request);
        } catch (RuntimeException e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder line = new StringBuilder("server: " + request.host + " " + request.path);
        for (Map<String, String> fields : List.of(request.query, request.form)) {
            fields.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
        }
        System.out.println(line + " -> " + answer.status);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
