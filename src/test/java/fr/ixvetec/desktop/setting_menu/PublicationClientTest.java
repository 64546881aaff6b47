/*
 * Checks PublicationClient.publish against an in-process SFTP server from Apache MINA SSHD that
 * listens on a free loopback port, serves the temporary directory as its file system root and
 * accepts only user raid with password secret. A first upload with the right password must return
 * null and leave the local file's exact content at www/results.html. A second upload with a wrong
 * password must return a non-null error message and write nothing. The server is stopped in the
 * finally block even when an assertion fails.
 */
package fr.ixvetec.desktop.setting_menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.ixvetec.core.PublicationSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublicationClientTest {

    @Test
    void publishUploadsIntoRemoteDirectoryAndReportsWrongPassword(@TempDir final Path root) throws Exception {
        Files.createDirectory(root.resolve("www"));
        final Path source = Files.writeString(root.resolve("local.html"), "<html>ok</html>");
        final SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back with getPort only after
        // start.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "raid".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        try {
            final int port = server.getPort();
            // A null return means success; any failure comes back as a message instead of an
            // exception.
            assertNull(PublicationClient.publish(new PublicationSettings("127.0.0.1", port, "raid", "secret", "www"),
                    "results.html", source.toString()));
            assertEquals("<html>ok</html>", Files.readString(root.resolve("www/results.html")));

            final String error = PublicationClient.publish(
                    new PublicationSettings("127.0.0.1", port, "raid", "wrong", "www"), "other.html", source.toString());
            assertNotNull(error);
            assertFalse(Files.exists(root.resolve("www/other.html")));
        } finally {
            server.stop(true);
        }
    }
}
