/*
 * Holds the program-wide settings: the working and backup folders, the SFTP publication settings,
 * the template of categories that raids copy, and two short-printing flags. The folder fields stay
 * null and the template stays empty until setDefaultValues runs. That method points both folders
 * at the user's home and builds an H/F/M template. Categories should be handed out through
 * getCategoriesTemplateCopy, because the plain getter returns the template object itself.
 */
package fr.ixvetec.core;

import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;

public class GlobalSettings {

    private String _workingDirectoryPath;
    private String _backupDirectoryPath;
    /**
     * Final and returned as is, so callers change publication values through
     * PublicationSettings.save on this same object; there is no setter to replace it.
     */
    private final PublicationSettings _publicationSettings = new PublicationSettings();
    /**
     * Starts empty rather than null, so a copy taken before setDefaultValues is an empty vector.
     */
    private CategorieVector _categoriesTemplate = new CategorieVector();
    private boolean _shortIndividualResultPrinting;
    private boolean _shortGlobalResultPrinting;

    public void setDefaultValues() {
        _workingDirectoryPath = System.getProperty("user.home");
        _backupDirectoryPath = System.getProperty("user.home");
        // A new vector is built, so a vector already handed out by getCategoriesTemplate keeps its
        // old contents.
        _categoriesTemplate = new CategorieVector();
        _categoriesTemplate.add(new Categorie("H", "Hommes"));
        _categoriesTemplate.add(new Categorie("F", "Femmes"));
        _categoriesTemplate.add(new Categorie("M", "Mixte"));
        _shortIndividualResultPrinting = false;
        _shortGlobalResultPrinting = false;
    }

    public String getWorkingDirectoryPath() {
        return _workingDirectoryPath;
    }

    public void setWorkingDirectoryPath(final String path) {
        _workingDirectoryPath = path;
    }

    public String getBackupDirectoryPath() {
        return _backupDirectoryPath;
    }

    public void setBackupDirectoryPath(final String path) {
        _backupDirectoryPath = path;
    }

    public PublicationSettings getPublicationSettings() {
        return _publicationSettings;
    }

    public CategorieVector getCategoriesTemplate() {
        return _categoriesTemplate;
    }

    public void setCategoriesTemplate(final CategorieVector categories) {
        _categoriesTemplate = categories;
    }

    /**
     * @return new categorie objects, so that a raid may change its own without touching the template
     */
    public CategorieVector getCategoriesTemplateCopy() {
        final CategorieVector copy = new CategorieVector();
        for (final Categorie categorie : _categoriesTemplate) {
            // The copy constructor gives a distinct object with the same short and long names, so
            // editing it leaves the template unchanged.
            copy.add(new Categorie(categorie));
        }
        return copy;
    }

    public boolean isShortIndividualResultPrinting() {
        return _shortIndividualResultPrinting;
    }

    public void setShortIndividualResultPrinting(final boolean value) {
        _shortIndividualResultPrinting = value;
    }

    public boolean isShortGlobalResultPrinting() {
        return _shortGlobalResultPrinting;
    }

    public void setShortGlobalResultPrinting(final boolean value) {
        _shortGlobalResultPrinting = value;
    }
}
