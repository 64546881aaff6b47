/*
 * A categorie with a short code used for matching and a long label returned by toString. The copy
 * constructor gives a distinct object with the same names.
 */
package fr.ixvetec.core.categorie;

public class Categorie {

    private String _shortName;
    private String _longName;

    /**
     * Empty names rather than null, so getShortName().equals calls in lookups never meet a null
     * name.
     */
    public Categorie() {
        this("", "");
    }

    public Categorie(final Categorie other) {
        this(other._shortName, other._longName);
    }

    public Categorie(final String shortName, final String longName) {
        _shortName = shortName;
        _longName = longName;
    }

    public String getShortName() {
        return _shortName;
    }

    public void setShortName(final String shortName) {
        _shortName = shortName;
    }

    public String getLongName() {
        return _longName;
    }

    public void setLongName(final String longName) {
        _longName = longName;
    }

    @Override
    public String toString() {
        return _longName;
    }
}
