/*
 * Reads and writes the global settings as a properties file in a folder named by the
 * ixvetec.settings.dir system property, or .ixvetec under the user's home. saveGlobalSettings
 * rewrites the whole file from the settings, and loadGlobalSettings reads back the same keys.
 * These include the publication settings and the categories, stored as a count plus indexed short
 * and long names.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.PublicationSettings;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

// The global settings, in a properties file of the settings folder
public final class PlatformSettingsHandler {

    private PlatformSettingsHandler() {
    }

    static Path getSettingsFolder() {
        return Path.of(System.getProperty("ixvetec.settings.dir", System.getProperty("user.home") + "/.ixvetec"));
    }

    // a missing or unreadable file leaves the settings as they are
    public static void loadGlobalSettings(final GlobalSettings gs) {
        final Properties p = new Properties();
        try (Reader reader = Files.newBufferedReader(_file())) {
            p.load(reader);
        } catch (final IOException e) {
            return;
        }
        gs.setWorkingDirectoryPath(p.getProperty("workingDirectory"));
        gs.setBackupDirectoryPath(p.getProperty("backupDirectory"));
        // Boolean.parseBoolean gives false for a missing key as well as for "false".
        gs.setShortIndividualResultPrinting(Boolean.parseBoolean(p.getProperty("shortIndividualResultPrinting")));
        gs.setShortGlobalResultPrinting(Boolean.parseBoolean(p.getProperty("shortGlobalResultPrinting")));
        // The file must hold integer "port" and "categories" entries, as saveGlobalSettings always
        // writes them, for Integer.parseInt to succeed.
        gs.getPublicationSettings().save(new PublicationSettings(p.getProperty("host"),
                Integer.parseInt(p.getProperty("port")), p.getProperty("login"), p.getProperty("password"),
                p.getProperty("remoteDirectory")));
        final CategorieVector categories = new CategorieVector();
        // Example: categories=2 reads short0 and long0, then short1 and long1, into two categories
        // in that order.
        for (int i = 0; i < Integer.parseInt(p.getProperty("categories")); i++) {
            categories.add(new Categorie(p.getProperty("short" + i), p.getProperty("long" + i)));
        }
        gs.setCategoriesTemplate(categories);
    }

    public static void saveGlobalSettings(final GlobalSettings gs) {
        final PublicationSettings publication = gs.getPublicationSettings();
        final CategorieVector categories = gs.getCategoriesTemplate();
        // A fresh Properties on each save, and a writer that truncates the file, mean keys of a
        // longer earlier category list do not linger.
        final Properties p = new Properties();
        // Properties rejects null values, so each string getter used here must return a non-null
        // value.
        p.setProperty("workingDirectory", gs.getWorkingDirectoryPath());
        p.setProperty("backupDirectory", gs.getBackupDirectoryPath());
        p.setProperty("shortIndividualResultPrinting", String.valueOf(gs.isShortIndividualResultPrinting()));
        p.setProperty("shortGlobalResultPrinting", String.valueOf(gs.isShortGlobalResultPrinting()));
        p.setProperty("host", publication.getHost());
        p.setProperty("port", String.valueOf(publication.getPort()));
        p.setProperty("login", publication.getLogin());
        p.setProperty("password", publication.getPassword());
        p.setProperty("remoteDirectory", publication.getRemoteDirectory());
        p.setProperty("categories", String.valueOf(categories.size()));
        for (int i = 0; i < categories.size(); i++) {
            p.setProperty("short" + i, categories.get(i).getShortName());
            p.setProperty("long" + i, categories.get(i).getLongName());
        }
        try {
            // The folder is created first, since opening the writer does not create missing parent
            // directories.
            Files.createDirectories(getSettingsFolder());
            try (Writer writer = Files.newBufferedWriter(_file())) {
                p.store(writer, null);
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path _file() {
        return getSettingsFolder().resolve("settings.properties");
    }
}
