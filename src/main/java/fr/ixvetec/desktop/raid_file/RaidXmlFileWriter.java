/*
 * Builds an in-memory XML document describing the whole raid and writes it, indented, to the given
 * file. writeIntoRaidFile fills the root with the raid attributes, header, footer and categories.
 * _addParcours then adds each parcours, then penalites and puce results are added. Every element
 * is created and attached through _add, which takes its attributes as alternating name/value
 * pairs. Etapes and epreuves in penalites, results and variante choices are written as positions
 * in their parcours or etape rather than by name. That makes the order of those vectors at write
 * time part of what the file means.
 */
package fr.ixvetec.desktop.raid_file;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.StringJoiner;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RaidXmlFileWriter {

    private RaidXmlFileWriter() {
    }

    /**
     * Nothing touches the file until the final transform, so an exception while the document is
     * built leaves any existing file as it was.
     */
    public static void writeIntoRaidFile(final Raid raid, final String filename)
            throws IOException, TransformerException, ParserConfigurationException {
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The document itself is passed as parent so the raid element becomes the document root;
        // the boolean equipiers flag becomes "true" or "false" through String.valueOf in _add.
        final Element root = _add(doc, "raid", "name", raid.getRaidName(), "heureZero", DateTimeUtils.formatTime(raid.getHourZero()),
                "equipiers", raid.isDisplayedWithEquipiers());
        _add(root, "header").setTextContent(raid.getPrintHeader());
        _add(root, "footer").setTextContent(raid.getPrintFooter());
        raid.getCategorieVector().forEach(categorie -> _add(root, "categorie", "short", categorie.getShortName(),
                "long", categorie.getLongName()));
        raid.getParcoursVector().forEach(parcours -> _addParcours(root, parcours));
        // The etape is stored as its index in the equipe's current parcours; for example a
        // penalite on the third etape is written with etape="2".
        for (final Penalite penalite : raid.getPenaliteVector()) {
            // penalites of equipes removed since, or moved to another parcours, are dropped
            final Parcours parcours = raid.getParcoursOfEquipe(penalite.getEquipe());
            if (parcours != null && parcours.getEtapeVector().contains(penalite.getEtape())) {
                _add(root, "penalite", "dossard", penalite.getEquipe().getDossard(),
                        "parcours", parcours.getName(), "etape", parcours.getEtapeVector().indexOf(penalite.getEtape()),
                        "minutes", penalite.getMinutes(), "reason", penalite.getReason());
            }
        }
        // Punches go into the element text as code@time pairs separated by single spaces, in the
        // order the puce holds them.
        for (final PuceResult result : raid.getPuceResultVector()) {
            final PuceElectronique puce = result.getPuceElectronique();
            final StringJoiner punches = new StringJoiner(" ");
            puce.getPunches().forEach(punch -> punches.add(punch.getCode() + "@" + DateTimeUtils.formatTime(punch.getTime())));
            // If the result's etape is not in its parcours, indexOf gives -1 and that value is
            // written.
            _add(root, "result", "puce", puce.getId(), "parcours", result.getParcours().getName(),
                    "etape", result.getParcours().getEtapeVector().indexOf(result.getEtape()),
                    "start", DateTimeUtils.formatTime(puce.getStartTime()), "finish", DateTimeUtils.formatTime(puce.getFinishTime()))
                    .setTextContent(punches.toString());
        }
        // A transformer created without a stylesheet copies the DOM as it is; INDENT only adds
        // line breaks and indentation to the output.
        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(new File(filename)));
    }

    /**
     * Writes etapes with their epreuves and balises first, then each variante with its per-etape
     * epreuve choices and its equipes.
     */
    private static void _addParcours(final Element root, final Parcours parcours) {
        final Element parcoursElement = _add(root, "parcours", "name", parcours.getName());
        for (final Etape etape : parcours.getEtapeVector()) {
            final Element etapeElement = _add(parcoursElement, "etape", "name", etape.getName());
            for (final Epreuve epreuve : etape.getEpreuveVector()) {
                final Element epreuveElement = _add(etapeElement, "epreuve", "name", epreuve.getName(),
                        "afterFinish", epreuve.isToBeDoneAfterFinish(), "neutralized", epreuve.isNeutralized());
                epreuve.getBaliseVector().forEach(balise -> _add(epreuveElement, "balise", "code", balise.getCode(),
                        "points", balise.getPoints(), "penalty", balise.getPenalty()));
            }
        }
        for (final Variante variante : parcours.getVarianteVector()) {
            final Element varianteElement = _add(parcoursElement, "variante", "name", variante.getName());
            // An index loop is used because the epreuves element identifies its etape by position
            // rather than by name.
            for (int i = 0; i < parcours.getEtapeVector().size(); i++) {
                final Etape etape = parcours.getEtapeVector().get(i);
                // Etapes where the variante has no choice of its own get no epreuves element.
                if (variante.hasOwnEpreuvesOfEtape(etape)) {
                    // the variante's own choice: indexes of the epreuves in the etape
                    final StringJoiner indexes = new StringJoiner(" ");
                    // For example, an etape with epreuves A, B, C where the variante keeps A and C
                    // gives the text "0 2".
                    variante.getEpreuvesOfEtape(etape).forEach(epreuve -> indexes
                            .add(String.valueOf(etape.getEpreuveVector().getVector().indexOf(epreuve))));
                    _add(varianteElement, "epreuves", "etape", i).setTextContent(indexes.toString());
                }
            }
            for (final Equipe equipe : variante.getEquipeVector()) {
                // An equipe without categorie gets an empty categorie attribute, not the text
                // "null".
                final Element element = _add(varianteElement, "equipe", "dossard", equipe.getDossard(),
                        "name", equipe.getName(), "phone", equipe.getPhone(), "licensed", equipe.isLicensed(),
                        "notClassified", equipe.isNotClassified(), "absent", equipe.isAbsent(),
                        "categorie", equipe.getCategorie() == null ? "" : equipe.getCategorie().getShortName());
                // Each puce id and each equipier becomes a child element of the equipe, in vector
                // order.
                equipe.getPuceIds().forEach(puceId -> _add(element, "puce", "id", puceId));
                equipe.getEquipierVector().forEach(equipier -> _add(element, "equipier", "name", equipier.getName()));
            }
        }
    }

    // attributes given as name, value, ...
    private static Element _add(final Node parent, final String tag, final Object... attributes) {
        // A Document has no owner document, so the parent is used directly when it is the document
        // itself.
        final Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        final Element element = doc.createElement(tag);
        // Attributes must come in pairs, since an odd count reads past the array end. Names are
        // cast to String, and a null value is written as the text "null" by String.valueOf.
        for (int i = 0; i < attributes.length; i += 2) {
            element.setAttribute((String) attributes[i], String.valueOf(attributes[i + 1]));
        }
        // The element is attached before returning, so callers can add children or text to it
        // afterwards.
        parent.appendChild(element);
        return element;
    }
}
