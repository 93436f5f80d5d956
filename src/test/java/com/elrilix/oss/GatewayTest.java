/*
 * Base for the integration tests. Once per test class it launches a gateway stub as a separate
 * Java process on a free port, waits for its first output line, and shares the URL and key pair
 * with every test. It stops the process after the class.
 */
package com.elrilix.oss;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Starts stubs/OssGateway.java on a free port before a test class and stops it afterwards. */
abstract class GatewayTest {
    static final String KEY = "YOUR_ACCESS_KEY";
    static final String SECRET = "YOUR_SECRET_KEY";
    static String url;
    private static Process gateway;

    @BeforeAll
    static void startGateway() throws Exception {
        int port = freePort();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        gateway = new ProcessBuilder(java, "stubs/OssGateway.java", String.valueOf(port), KEY, SECRET)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the stub prints a line. A null means its output ended, so the class fails
        // at once instead of testing against no server.
        assertNotNull(new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine(), "gateway did not start");
        url = "http://127.0.0.1:" + port;
    }

    @AfterAll
    static void stopGateway() throws Exception {
        gateway.destroy();
        gateway.waitFor();
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A plain substring check on the JSON answer, which relies on the compact output having no
     * space after the colon.
     */
    static boolean ok(String json) {
        return json.contains("\"success\":true");
    }
}
