/*
 * Starts the Swing desktop by queueing the creation of DesktopView on the event dispatch thread
 * and keeping it as the root frame. It also reads the build version from a properties resource on
 * demand. Because main only schedules the work, getRootFrame returns null until the queued task
 * has run.
 */
package fr.ixvetec;

import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@ExcludeFromJacocoGeneratedReport
public final class IxveTec {

    private static JFrame _rootFrame;

    private IxveTec() {
    }

    public static void main(final String[] args) {
        // The frame is built inside invokeLater because Swing components belong on the event
        // dispatch thread.
        SwingUtilities.invokeLater(() -> {
            final DesktopView desktopView = new DesktopView();
            _rootFrame = desktopView;
            desktopView.start();
        });
    }

    public static JFrame getRootFrame() {
        return _rootFrame;
    }

    public static final class SessionLauncher {

        private SessionLauncher() {
        }

        // The version of the build, in a resource the build filters.
        public static String getVersion() {
            final Properties properties = new Properties();
            // The resource name is relative, so it is looked up in IxveTec's package; an absent
            // version key makes the method return null.
            try (InputStream stream = IxveTec.class.getResourceAsStream("version.properties")) {
                properties.load(stream);
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
            return properties.getProperty("version");
        }
    }
}
