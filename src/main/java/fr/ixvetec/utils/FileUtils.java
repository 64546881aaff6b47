/*
 * String helpers for files: adding an extension that is missing, ignoring case, and choosing a CSV
 * delimiter from a header line.
 */
package fr.ixvetec.utils;

import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    public static String ensureExtension(final String path, final String extension) {
        if (path.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT))) {
            return path;
        }
        return path + extension;
    }

    public static String extractDelimiterFromCsvHeader(final String headerLine) {
        // A header containing any semicolon gives ";"; any other header, null included, gives ",".
        return headerLine != null && headerLine.contains(";") ? ";" : ",";
    }
}
