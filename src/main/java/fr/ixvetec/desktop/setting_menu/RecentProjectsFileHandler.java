/*
 * Keeps the recent-files list as one absolute path per line in a text file of the settings folder.
 * Each public method rereads the file, so indexes from getFileNamesAndDateFromRecentProjectsFile
 * match getRecentFilePathAtIndex only if nothing wrote the file in between.
 */
package fr.ixvetec.desktop.setting_menu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// The raid files last opened or saved, newest first, at most 10, in a text file of the settings folder
public final class RecentProjectsFileHandler {

    private RecentProjectsFileHandler() {
    }

    public static void addVisitedFileToRecentFiles(final String path) throws IOException {
        final String absolutePath = new File(path).getAbsolutePath();
        final List<String> paths = getRecentFilePaths();
        // Paths are compared as absolute-path strings, and removing before inserting moves a known
        // file to the top instead of listing it twice. Example: with 10 entries, a new path makes
        // 11, and subList keeps the first 10, dropping the oldest.
        paths.remove(absolutePath);
        paths.add(0, absolutePath);
        _write(paths.subList(0, Math.min(10, paths.size())));
    }

    public static void updateRecentFiles() throws IOException {
        final List<String> paths = getRecentFilePaths();
        // Entries that are gone or are not regular files are dropped; the file is rewritten only
        // when something was removed.
        if (paths.removeIf(path -> !new File(path).isFile())) {
            _write(paths);
        }
    }

    // a new list, empty when there is none yet
    public static List<String> getRecentFilePaths() {
        try {
            return new ArrayList<>(Files.readAllLines(_file()));
        } catch (final IOException e) {
            return new ArrayList<>();
        }
    }

    public static String getRecentFilePathAtIndex(final int index) {
        return getRecentFilePaths().get(index);
    }

    public static String[] getFileNamesAndDateFromRecentProjectsFile() {
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return getRecentFilePaths().stream().map(File::new)
                .map(file -> file.getName() + " (" + format.format(new Date(file.lastModified())) + ")")
                .toArray(String[]::new);
    }

    private static Path _file() {
        return PlatformSettingsHandler.getSettingsFolder().resolve("recent_files.txt");
    }

    private static void _write(final List<String> paths) throws IOException {
        Files.createDirectories(_file().getParent());
        Files.write(_file(), paths);
    }
}
