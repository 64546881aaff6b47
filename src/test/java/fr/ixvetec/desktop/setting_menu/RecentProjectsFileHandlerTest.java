/*
 * Points the recent-projects store at a temporary folder through the ixvetec.settings.dir
 * property, records thirteen visits (0 to 11, then 5 again), deletes 10.g and refreshes. The list
 * keeps the ten newest distinct files, newest first: 5,11,10,9,8,7,6,4,3,2, with 0 and 1 pushed
 * out and the second visit of 5 moving it to the front. The refresh then drops the missing 10.g,
 * leaving nine. The second label starts with the file name followed by " (".
 */
package fr.ixvetec.desktop.setting_menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecentProjectsFileHandlerTest {

    @Test
    void keepsTheTenNewestExistingFilesNewestFirst(@TempDir final Path dir) throws Exception {
        System.setProperty("ixvetec.settings.dir", dir.toString());
        for (final int i : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 5}) {
            RecentProjectsFileHandler.addVisitedFileToRecentFiles(Files.writeString(dir.resolve(i + ".g"), "")
                    .toString());
        }
        Files.delete(dir.resolve("10.g"));
        RecentProjectsFileHandler.updateRecentFiles();
        assertEquals("5 11 9 8 7 6 4 3 2 ", RecentProjectsFileHandler.getRecentFilePaths().stream()
                .map(path -> Path.of(path).getFileName().toString().replace(".g", " ")).reduce("", String::concat));
        assertEquals("11.g (", RecentProjectsFileHandler.getFileNamesAndDateFromRecentProjectsFile()[1]
                .substring(0, 6));
        System.clearProperty("ixvetec.settings.dir");
    }
}
