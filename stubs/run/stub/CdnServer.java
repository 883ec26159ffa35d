package stub;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the update CDN (cdn.example): answers each path with the file of that path under
 * stubs/cdn (the folder can be moved with -Dcdn.dir), 404 when there is none. It holds the configs
 * (config/*.json), the DLL and resource pack under res/ and the APK under apk/.
 */
final class CdnServer {
    static final File ROOT = new File(System.getProperty("cdn.dir", "stubs/cdn"));

    private CdnServer() {
    }

    static void register() {
        StubServer.route("http://cdn.example", r -> {
            File file = new File(ROOT, r.path);
            if (r.path.contains("..") || !file.isFile()) {
                return StubServer.Answer.notFound();
            }
            return StubServer.Answer.bytes(Files.readAllBytes(file.toPath()));
        });
    }
}
