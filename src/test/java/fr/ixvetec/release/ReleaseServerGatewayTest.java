/*
 * Serves canned directory listings from a loopback HttpServer and checks which tarball name
 * ReleaseServerGateway picks, with the gateway pointed at the server through its URL system
 * property. The handler reads _answer and _status on each request, so the test changes them
 * between calls to script the next response.
 */
package fr.ixvetec.release;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ReleaseServerGatewayTest {

    private String _answer;
    private int _status = 200;

    @Test
    void returnsTheHighestTarballAndNullOnFailure() throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final byte[] body = _answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(_status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(ReleaseServerGateway.URL_PROPERTY, url);
        try {
            // Versions compare numerically: 3.10.0 beats 3.9.2, though it sorts first as text; the
            // -src tarball is ignored even at 3.11.0.
            _answer = "README\nixvetec-3.9.2-bin.tar.gz\nixvetec-3.10.0-bin.tar.gz\nixvetec-3.11.0-src.tar.gz\n";
            assertEquals("ixvetec-3.10.0-bin.tar.gz", ReleaseServerGateway.getTarballName());
            assertEquals(url + "ixvetec-3.10.0-bin.tar.gz", ReleaseServerGateway.getDownloadUri().toString());
            _answer = "README\n";
            // A listing without any -bin tarball gives null.
            assertNull(ReleaseServerGateway.getTarballName());
            _answer = "ixvetec-4.0.0-bin.tar.gz\n";
            // A 500 status gives null even though the body names a valid tarball.
            _status = 500;
            assertNull(ReleaseServerGateway.getTarballName());
        } finally {
            server.stop(0);
            System.clearProperty(ReleaseServerGateway.URL_PROPERTY);
        }
    }
}
