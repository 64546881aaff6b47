/*
 * Models one event: its name, hour zero, print header and footer, categories, and a tree of
 * parcours that own variantes holding equipes and etapes holding epreuves with balises. Equipes
 * are not stored on the raid itself. getEquipeVector rebuilds a flat list from every parcours on
 * each call, so lookups by dossard or puce walk the whole tree. Puce results and penalties live in
 * raid-wide vectors. Balise renaming, the HTML export and the JTree model all walk the same
 * parcours, etape and epreuve nesting.
 */
package fr.ixvetec.core;

import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.ParcoursVector;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.core.puce.Puce;
import fr.ixvetec.core.puce.PuceVector;
import fr.ixvetec.result.penalite.PenaliteVector;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.PuceResultVector;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The event: its definition, its equipes and their results.
 */
public class Raid {

    private String _currentFilename = "";
    private String _raidName = "";
    /**
     * resetData restores this same 00:00:00 value.
     */
    private Date _hourZero = DateTimeUtils.parseTime("00:00:00");
    private String _printHeader = "";
    private String _printFooter = "";
    private boolean _displayedWithEquipiers;
    /**
     * Unlike the other vectors, this one is not final: setCategorieVector and resetData replace
     * it, so callers should not keep the reference.
     */
    private CategorieVector _categorieVector = new CategorieVector();
    private final ParcoursVector _parcoursVector = new ParcoursVector();
    /**
     * Final because equipes are built with this vector, as CsvEquipeHelper does, so it has to stay
     * the same object for the raid's whole life.
     */
    private final PuceResultVector _puceResultVector = new PuceResultVector();
    private final PenaliteVector _penaliteVector = new PenaliteVector();

    /**
     * Puts everything back to empty. The vectors are cleared in place, since equipes keep the raid's
     * PuceResultVector.
     */
    public void resetData() {
        _currentFilename = "";
        _raidName = "";
        _hourZero = DateTimeUtils.parseTime("00:00:00");
        _printHeader = "";
        _printFooter = "";
        _displayedWithEquipiers = false;
        // Replaced rather than cleared, so a vector passed earlier to setCategorieVector keeps its
        // contents.
        _categorieVector = new CategorieVector();
        _parcoursVector.clear();
        _puceResultVector.clear();
        _penaliteVector.clear();
    }

    public String getCurrentFilename() {
        return _currentFilename;
    }

    public void setCurrentFilename(final String filename) {
        _currentFilename = filename;
    }

    public String getRaidName() {
        return _raidName;
    }

    public void setRaidName(final String name) {
        _raidName = name;
    }

    public Date getHourZero() {
        return _hourZero;
    }

    public void setHourZero(final Date hourZero) {
        _hourZero = hourZero;
    }

    public String getPrintHeader() {
        return _printHeader;
    }

    public void setPrintHeader(final String printHeader) {
        _printHeader = printHeader;
    }

    public String getPrintFooter() {
        return _printFooter;
    }

    public void setPrintFooter(final String printFooter) {
        _printFooter = printFooter;
    }

    public boolean isDisplayedWithEquipiers() {
        return _displayedWithEquipiers;
    }

    public void setIsDisplayedWithEquipiers(final boolean value) {
        _displayedWithEquipiers = value;
    }

    public CategorieVector getCategorieVector() {
        return _categorieVector;
    }

    public void setCategorieVector(final CategorieVector categories) {
        _categorieVector = categories;
    }

    public ParcoursVector getParcoursVector() {
        return _parcoursVector;
    }

    public PuceResultVector getPuceResultVector() {
        return _puceResultVector;
    }

    public PenaliteVector getPenaliteVector() {
        return _penaliteVector;
    }

    public void addParcours(final Parcours parcours) {
        _parcoursVector.add(parcours);
    }

    /**
     * Built anew on each call, in parcours order; adding to the result does not add an equipe to
     * the raid.
     */
    public EquipeVector getEquipeVector() {
        final EquipeVector equipes = new EquipeVector();
        for (final Parcours parcours : _parcoursVector) {
            for (final Equipe equipe : parcours.getEquipeVector()) {
                equipes.add(equipe);
            }
        }
        return equipes;
    }

    /**
     * Linear search that returns the first match or null; dossards are compared with equals, so
     * "7" and "07" are different.
     */
    public Equipe getEquipeFromDossard(final String dossard) {
        for (final Equipe equipe : getEquipeVector()) {
            if (equipe.getDossard().equals(dossard)) {
                return equipe;
            }
        }
        return null;
    }

    /**
     * Returns the first equipe whose PuceVector contains that id, or null.
     */
    public Equipe getEquipeFromPuceId(final String puceId) {
        for (final Equipe equipe : getEquipeVector()) {
            if (equipe.getPuceVector().contains(puceId)) {
                return equipe;
            }
        }
        return null;
    }

    /**
     * The equipe belongs to the first parcours that has a variante containing it; the result is
     * null when no parcours holds it.
     */
    public Parcours getParcoursOfEquipe(final Equipe equipe) {
        for (final Parcours parcours : _parcoursVector) {
            if (parcours.getVarianteFromEquipe(equipe) != null) {
                return parcours;
            }
        }
        return null;
    }

    /**
     * Returns the first parcours with an etape whose epreuve list contains this epreuve, or null.
     */
    public Parcours getParcoursFromEpreuve(final Epreuve epreuve) {
        for (final Parcours parcours : _parcoursVector) {
            for (final Etape etape : parcours.getEtapeVector()) {
                if (etape.getEpreuveVector().getVector().contains(epreuve)) {
                    return parcours;
                }
            }
        }
        return null;
    }

    /**
     * @return the first of these puce ids that another equipe owns, null when none
     */
    public String existsPuceOtherThanForEquipe(final PuceVector puces, final Equipe equipe) {
        for (final Puce puce : puces) {
            final Equipe owner = getEquipeFromPuceId(puce.getId());
            // A puce owned by this same equipe (compared by identity) or by nobody is skipped;
            // with puces A and B where only B belongs to another equipe, the result is B's id.
            if (owner != null && owner != equipe) {
                return puce.getId();
            }
        }
        return null;
    }

    /**
     * @return false, and nothing added, when another equipe of the raid has that dossard
     */
    public boolean addEquipe(final Variante variante, final Equipe equipe) {
        // The check covers every parcours of the raid, not only this variante.
        if (getEquipeVector().existsAnotherEquipeWithSameDossard(equipe.getDossard(), equipe)) {
            return false;
        }
        variante.getEquipeVector().add(equipe);
        return true;
    }

    /**
     * The puce results are dropped even when no variante of this parcours held the equipe.
     */
    public void removeEquipe(final Parcours parcours, final Equipe equipe) {
        final Variante variante = parcours.getVarianteFromEquipe(equipe);
        if (variante != null) {
            variante.getEquipeVector().removeEquipe(equipe);
        }
        removePuceResultForEquipe(equipe);
    }

    public void removePuceResultForEquipe(final Equipe equipe) {
        // Matching is by identity, so the results of another equipe with the same dossard are
        // kept.
        _puceResultVector.getVector().removeIf(result -> result.getEquipe() == equipe);
    }

    /**
     * Drops the results of the old puce ids that the equipe no longer holds.
     */
    public void cleanPuceResultForEquipe(final Equipe equipe, final List<String> oldPuceIds) {
        // Old ids the equipe still holds keep their results; with old ids A and B and current
        // puces B and C, only the results for A are removed.
        for (final String puceId : oldPuceIds) {
            if (!equipe.getPuceVector().contains(puceId)) {
                _puceResultVector.getVector().removeIf(result -> result.getEquipe() == equipe
                        && result.getPuceElectronique().getId().equals(puceId));
            }
        }
    }

    public boolean isCategoryUsedByEquipe(final Categorie categorie) {
        for (final Equipe equipe : getEquipeVector()) {
            // Categories are compared by short name, since the raid settings dialog edits copies.
            if (equipe.getCategorie() != null
                    && equipe.getCategorie().getShortName().equals(categorie.getShortName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return one HTML page: each parcours with its variantes, etapes, epreuves and balises
     */
    public String exportAllParcoursAsHTML() {
        // Names are escaped for &, < and >; balise codes, points and penalties are appended as
        // numbers.
        final StringBuilder html = new StringBuilder("<html><body><h1>").append(_escape(_raidName)).append("</h1>");
        for (final Parcours parcours : _parcoursVector) {
            html.append("<h2>").append(_escape(parcours.getName())).append("</h2>");
            for (final Variante variante : parcours.getVarianteVector()) {
                html.append("<h3>").append(_escape(variante.getName())).append("</h3><ul>");
                // Every etape of the parcours is listed under each variante, and the variante
                // decides which epreuves appear in it.
                for (final Etape etape : parcours.getEtapeVector()) {
                    html.append("<li>").append(_escape(etape.getName())).append("<ul>");
                    for (final Epreuve epreuve : variante.getEpreuvesOfEtape(etape)) {
                        html.append("<li>").append(_escape(epreuve.getName())).append(" :");
                        for (final Balise balise : epreuve.getBaliseVector()) {
                            html.append(' ').append(balise.getCode()).append(" (").append(balise.getPoints())
                                    .append(" pts, ").append(balise.getPenalty()).append(" min)");
                        }
                        html.append("</li>");
                    }
                    html.append("</ul></li>");
                }
                html.append("</ul>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /**
     * @return one line "parcours / etape / epreuve" per epreuve changed
     */
    public List<String> replaceBalise(final int oldCode, final int newCode) {
        final List<String> lines = new ArrayList<>();
        // In each epreuve, only the first balise with the old code is renamed; replacing 31 by 45
        // where two epreuves hold 31 gives two lines.
        _forEachEpreuve((parcours, etape, epreuve) -> {
            final Balise balise = epreuve.getBaliseVector().getBaliseFromCode(oldCode);
            if (balise != null) {
                balise.setCode(newCode);
                lines.add(parcours.getName() + " / " + etape.getName() + " / " + epreuve.getName());
            }
        });
        return lines;
    }

    public List<String> swapBalises(final int code1, final int code2) {
        final List<String> lines = new ArrayList<>();
        // Both balises are looked up before either code changes, so the second lookup cannot find
        // the balise that was just renamed; 31 and 45 in one epreuve end as 45 and 31, and an
        // epreuve holding only 31 ends with 45.
        _forEachEpreuve((parcours, etape, epreuve) -> {
            final Balise balise1 = epreuve.getBaliseVector().getBaliseFromCode(code1);
            final Balise balise2 = epreuve.getBaliseVector().getBaliseFromCode(code2);
            if (balise1 != null || balise2 != null) {
                if (balise1 != null) {
                    balise1.setCode(code2);
                }
                if (balise2 != null) {
                    balise2.setCode(code1);
                }
                lines.add(parcours.getName() + " / " + etape.getName() + " / " + epreuve.getName());
            }
        });
        return lines;
    }

    /**
     * @return raid name, then parcours, etapes and epreuves, the Epreuve objects as user objects
     */
    public DefaultMutableTreeNode buildRaidHierarchicalTree() {
        // The root holds the raid name as a string and the deeper nodes hold the model objects, so
        // a tree displays each of them through its toString.
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(_raidName);
        for (final Parcours parcours : _parcoursVector) {
            final DefaultMutableTreeNode parcoursNode = new DefaultMutableTreeNode(parcours);
            root.add(parcoursNode);
            for (final Etape etape : parcours.getEtapeVector()) {
                final DefaultMutableTreeNode etapeNode = new DefaultMutableTreeNode(etape);
                parcoursNode.add(etapeNode);
                for (final Epreuve epreuve : etape.getEpreuveVector()) {
                    etapeNode.add(new DefaultMutableTreeNode(epreuve));
                }
            }
        }
        return root;
    }

    /**
     * Callback for _forEachEpreuve, which visits epreuves by parcours, then by etape, then in list
     * order.
     */
    private interface EpreuveVisitor {
        void visit(Parcours parcours, Etape etape, Epreuve epreuve);
    }

    private void _forEachEpreuve(final EpreuveVisitor visitor) {
        for (final Parcours parcours : _parcoursVector) {
            for (final Etape etape : parcours.getEtapeVector()) {
                for (final Epreuve epreuve : etape.getEpreuveVector()) {
                    visitor.visit(parcours, etape, epreuve);
                }
            }
        }
    }

    /**
     * & is replaced first, so the entities added for < and > are not escaped a second time.
     */
    private static String _escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
