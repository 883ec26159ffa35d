/*
 * Checks CosFileTransfer against the voice.example store that StubServer serves, which requests
 * reach through the HTTP proxy named by the http.proxyPort system property. The upload and
 * download helpers turn the listener callbacks into return values by blocking on a latch for up to
 * 10 seconds. The tests then compare error codes, the returned address and the stored bytes.
 */
package com.tencent.av;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.av.utils.CosFileTransfer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import support.AppTest;

public class CosFileTransferTest extends AppTest {
    private static final String STORE = "http://voice.example/files/v1/10001/voice/";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** errCode, sourceUrl, param of the listener's call. */
    private static Object[] upload(String path, String url, String sign, int maxSize) throws Exception {
        // The slots stay null if the listener is never called, so a timed-out upload fails on its
        // assertions rather than hanging.
        final Object[] got = new Object[3];
        final CountDownLatch done = new CountDownLatch(1);
        CosFileTransfer.uploadFile(path, url, sign, maxSize, "p", new CosFileTransfer.UploadCosFileListener() {
            @Override
            public void onCompleted(int errCode, String sourceUrl, Object param) {
                got[0] = errCode;
                got[1] = sourceUrl;
                got[2] = param;
                done.countDown();
            }
        });
        // The result of await is ignored, so after 10 seconds whatever got holds is returned.
        done.await(10, TimeUnit.SECONDS);
        return got;
    }

    private static int download(String url, String savePath) throws Exception {
        // If the listener never fires, -1 is returned, and -1 matches no code the tests expect.
        final int[] got = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        CosFileTransfer.downloadFile(url, savePath, "sign", null, new CosFileTransfer.DownloadCosFileListener() {
            @Override
            public void onCompleted(int errCode, Object param) {
                got[0] = errCode;
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return got[0];
    }

    private File voice(int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast wraps, so the content varies and is not all zero, and a round trip that
            // drops or reorders bytes shows up. For example, i = 37 gives 259, which is stored as
            // 3.
            bytes[i] = (byte) (i * 7);
        }
        File f = dir.newFile();
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void uploadThenDownloadGivesSameBytes() throws Exception {
        File f = voice(3000);
        // 3000 bytes is under the 4096 limit, so the upload succeeds and reports the address it
        // was posted to, along with the "p" param passed through unchanged.
        Object[] up = upload(f.getPath(), STORE + "a.amr", "sign", 4096);
        assertEquals(0, up[0]);
        assertEquals(STORE + "a.amr", up[1]);
        assertEquals("p", up[2]);

        File saved = new File(dir.getRoot(), "saved.amr");
        assertEquals(0, download((String) up[1], saved.getPath()));
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void uploadErrors() throws Exception {
        // A missing file and a 5000-byte file over the 4096 limit both give 8193. An empty sign
        // reaches the store, which refuses it, and the upload then gives 8195 with no source URL.
        assertEquals(8193, upload(new File(dir.getRoot(), "none.amr").getPath(), STORE + "b.amr", "sign", 4096)[0]);
        assertEquals(8193, upload(voice(5000).getPath(), STORE + "b.amr", "sign", 4096)[0]);
        Object[] refused = upload(voice(100).getPath(), STORE + "b.amr", "", 4096);
        assertEquals(8195, refused[0]);
        assertNull(refused[1]);
    }

    @Test
    public void downloadErrors() throws Exception {
        String save = new File(dir.getRoot(), "x.amr").getPath();
        // An address the store never received gives 404, reported as 12292, and so does an empty
        // URL. An empty save path gives 12289 even for an unknown address, so the save path is
        // judged before the fetch result.
        assertEquals(12292, download(STORE + "unknown.amr", save));
        assertEquals(12292, download("", save));
        assertEquals(12289, download(STORE + "unknown.amr", ""));
    }

    @Test
    public void aStoreThatRefusesTheConnectionIsANetworkError() throws Exception {
        // The current proxy port is saved so that the finally block can put it back for later
        // tests.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // A refused connection on upload gives the same 8195 as a refused sign, while download
            // reports 12291, apart from 12292 for a missing file.
            assertEquals(8195, upload(voice(100).getPath(), STORE + "c.amr", "sign", 4096)[0]);
            assertEquals(12291, download(STORE + "c.amr", new File(dir.getRoot(), "c.amr").getPath()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
