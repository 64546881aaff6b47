// Stand-in for the SportIdent station and its driver (the device is not here).
// A "port" is a text file of the folder named by the system property sportident.ports. Once opened, the file is
// followed like `tail -f` from its current end: each line appended is one card read at the station,
//     cardNumber;start;finish;code@HH:mm:ss;code@HH:mm:ss...      (start and finish may be empty)
// e.g.  echo '8001234;10:00:00;11:02:10;31@10:12:40;32@10:31:05' >> "$PORTS/COM1"
package fr.ixvetec.sportident;

import fr.ixvetec.result.puce.Punch;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SportIdentStation {

    private volatile Thread _thread;

    public static List<String> listPorts() {
        final String folder = System.getProperty("sportident.ports");
        final String[] names = folder == null ? null : new File(folder).list();
        return names == null ? List.of() : Arrays.stream(names).sorted().toList();
    }

    // Follows the port's file on a daemon thread, which first calls stationReady(); false when there is no such port.
    public boolean open(final String portName, final SportIdentListener listener) {
        final String folder = System.getProperty("sportident.ports");
        final File file = folder == null || portName == null ? null : new File(folder, portName);
        if (file == null || !file.isFile()) {
            return false;
        }
        close();
        final long start = file.length();
        final Thread thread = new Thread(() -> _follow(file, start, listener));
        thread.setDaemon(true);
        _thread = thread;
        thread.start();
        return true;
    }

    public void close() {
        final Thread thread = _thread;
        _thread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    // A line not yet ended when read counts as a whole card line, as `echo >>` appends each line in one write.
    private void _follow(final File file, final long start, final SportIdentListener listener) {
        listener.stationReady();
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            input.seek(start);
            while (_thread == Thread.currentThread()) {
                final String line = input.readLine();
                if (line == null) {
                    Thread.sleep(200);
                } else if (!line.isBlank()) {
                    _read(line.trim(), listener);
                }
            }
        } catch (final IOException e) {
            listener.error(e.getMessage());
        } catch (final InterruptedException e) {
            // closed
        }
    }

    private static void _read(final String line, final SportIdentListener listener) {
        final String[] fields = line.split(";", -1);
        try {
            final List<Punch> punches = new ArrayList<>();
            for (int i = 3; i < fields.length; i++) {
                final String[] punch = fields[i].split("@");
                punches.add(new Punch(Integer.parseInt(punch[0].trim()), DateTimeUtils.parseTimeStrictly(punch[1])));
            }
            listener.cardRead(fields[0].trim(), DateTimeUtils.parseOptionalTime(fields[1]), DateTimeUtils.parseOptionalTime(fields[2]), punches);
        } catch (final ParseException | IndexOutOfBoundsException | NumberFormatException e) {
            listener.error("Bad card line: " + line);
        }
    }
}
