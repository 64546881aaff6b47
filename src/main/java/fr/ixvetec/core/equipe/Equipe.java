/*
 * Holds one equipe's entry data: name, dossard, phone, three flags, categorie, puces and
 * equipiers, plus a result collection shared with the raid and given at construction. Puces can be
 * handled as plain id strings: addPuceId skips ids already present, removePuceId drops every puce
 * with that id, and getPuceIds lists the ids in puce order. isArrived asks the shared result
 * collection, puce by puce, for a result on a given parcours and etape. toString joins dossard and
 * name, as "12 - Les Loups".
 */
package fr.ixvetec.core.equipe;

import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.puce.Puce;
import fr.ixvetec.core.puce.PuceVector;
import fr.ixvetec.result.puce.PuceResultVector;

import java.util.ArrayList;
import java.util.List;

public class Equipe {

    /**
     * Set once at construction and never replaced; isArrived is the only method here that consults
     * it.
     */
    private final PuceResultVector _puceResultVector;
    /**
     * Name, dossard and phone start as empty strings, so a fresh equipe prints as " - ".
     */
    private String _name = "";
    private String _dossard = "";
    private String _phone = "";
    private boolean _licensed;
    private boolean _notClassified;
    private boolean _absent;
    /**
     * Null until set; the sort by categorie and the editor both check for null.
     */
    private Categorie _categorie;
    private PuceVector _puceVector = new PuceVector();
    private EquipierVector _equipierVector = new EquipierVector();

    /**
     * @param puceResultVector the raid's puce results, where the equipe looks for its own
     */
    public Equipe(final PuceResultVector puceResultVector) {
        _puceResultVector = puceResultVector;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public String getDossard() {
        return _dossard;
    }

    public void setDossard(final String dossard) {
        _dossard = dossard;
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(final String phone) {
        _phone = phone;
    }

    public boolean isLicensed() {
        return _licensed;
    }

    public void setLicensed(final boolean licensed) {
        _licensed = licensed;
    }

    public boolean isNotClassified() {
        return _notClassified;
    }

    public void setNotClassified(final boolean notClassified) {
        _notClassified = notClassified;
    }

    public boolean isAbsent() {
        return _absent;
    }

    public void setAbsent(final boolean absent) {
        _absent = absent;
    }

    public Categorie getCategorie() {
        return _categorie;
    }

    public void setCategorie(final Categorie categorie) {
        _categorie = categorie;
    }

    public PuceVector getPuceVector() {
        return _puceVector;
    }

    public void setPuceVector(final PuceVector puceVector) {
        _puceVector = puceVector;
    }

    public EquipierVector getEquipierVector() {
        return _equipierVector;
    }

    public void setEquipierVector(final EquipierVector equipierVector) {
        _equipierVector = equipierVector;
    }

    public List<String> getPuceIds() {
        final List<String> ids = new ArrayList<>();
        for (final Puce puce : _puceVector) {
            ids.add(puce.getId());
        }
        return ids;
    }

    public void addPuceId(final String puceId) {
        // Duplicates are ignored: adding "8001" twice leaves one puce.
        if (!_puceVector.contains(puceId)) {
            _puceVector.add(new Puce(puceId));
        }
    }

    public void removePuceId(final String puceId) {
        // Removes every puce whose id equals puceId, not only the first; an unknown id changes
        // nothing.
        _puceVector.getVector().removeIf(puce -> puce.getId().equals(puceId));
    }

    /**
     * @return true when one of the equipe's puces has a result on that parcours and etape
     */
    public boolean isArrived(final Parcours parcours, final Etape etape) {
        for (final Puce puce : _puceVector) {
            // The first non-null result ends the search; an equipe with no puce is never arrived.
            if (_puceResultVector.getPuceResult(parcours, etape, puce.getId()) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return _dossard + " - " + _name;
    }
}
