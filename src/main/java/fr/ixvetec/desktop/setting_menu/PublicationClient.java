/*
 * Uploads one local file by SFTP using the host, port, login, password and remote directory of a
 * PublicationSettings. Any JSch or SFTP failure becomes its message text instead of an exception.
 */
package fr.ixvetec.desktop.setting_menu;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import fr.ixvetec.core.PublicationSettings;

public final class PublicationClient {

    // null on success, else the error message.
    public static String publish(final PublicationSettings settings, final String filename, final String sourcePath) {
        Session session = null;
        try {
            session = new JSch().getSession(settings.getLogin(), settings.getHost(), settings.getPort());
            session.setPassword(settings.getPassword());
            session.setConfig("StrictHostKeyChecking", "no");
            // Both connects wait at most 15000 ms, that is 15 seconds, before failing.
            session.connect(15000);
            final ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(15000);
            final String directory = settings.getRemoteDirectory();
            // With an empty remote directory the filename is a relative path, resolved against the
            // SFTP channel's working directory.
            channel.put(sourcePath, directory.isEmpty() ? filename : directory + "/" + filename);
            return null;
        } catch (final JSchException | SftpException e) {
            return e.toString();
        } finally {
            if (session != null) {
                // Runs on success and on failure alike, so no session is left connected after the
                // call.
                session.disconnect();
            }
        }
    }
}
