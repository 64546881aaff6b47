// Stand-in for the project's release server (not in the build): see the class comment below.
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the release server: {@code java stubs/release-server/ReleaseServer.java PORT FOLDER}, then start the
 * program with {@code -Drelease.server.url=http://127.0.0.1:PORT/}. Every request gets the names of the files in
 * FOLDER, one per line. Listens on 127.0.0.1 only.
 */
public final class ReleaseServer {

    public static void main(final String[] args) throws IOException {
        final File folder = new File(args[1]);
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            final String[] names = folder.list();
            final byte[] body = String.join("\n", names == null ? new String[0] : names)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Release server on http://127.0.0.1:" + args[0] + "/");
    }
}
