/*
 * Fills a Raid from an XML file through DOM, in this order: root attributes, header and footer,
 * categories, parcours with their nested content, penalties, then puce results. Categories fall
 * back to a copy of the global template when the file has none. Penalties and results look up
 * equipes, parcours and etapes among what was already added, so they must come after the parcours.
 * Results whose puce id belongs to no equipe are skipped, collected in first-seen order without
 * repeats, and reported together in one UnassignedPuceException once everything else is loaded.
 * Malformed numbers surface as NumberFormatException.
 */
package fr.ixvetec.desktop.raid_file;

import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.epreuve.EpreuveVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.Equipier;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class RaidXmlFileReader {

    private RaidXmlFileReader() {
    }

    public static void readRaidFile(final Raid raid, final String filename, final GlobalSettings globalSettings)
            throws IOException, SAXException, ParserConfigurationException, UnassignedPuceException {
        // Parses the whole file into a DOM tree; a malformed file raises SAXException before the
        // raid is changed.
        final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename))
                .getDocumentElement();
        raid.setRaidName(root.getAttribute("name"));
        // An empty or missing heureZero gives a null hour zero through _time.
        raid.setHourZero(_time(root.getAttribute("heureZero")));
        raid.setIsDisplayedWithEquipiers(_bool(root, "equipiers"));
        // The file must hold a header and a footer element, or get(0) throws; only the first match
        // of each is used.
        raid.setPrintHeader(_elements(root, "header").get(0).getTextContent());
        raid.setPrintFooter(_elements(root, "footer").get(0).getTextContent());
        final CategorieVector categories = new CategorieVector();
        _elements(root, "categorie").forEach(element -> categories.add(new Categorie(element.getAttribute("short"),
                element.getAttribute("long"))));
        // For example, a file with no categorie element gets a copy of the global templates.
        // Categories are set before the parcours because equipes look up their categorie by short
        // name.
        raid.setCategorieVector(categories.isEmpty() ? globalSettings.getCategoriesTemplateCopy() : categories);
        // Reading the parcours also creates every equipe inside the variantes, which the penalties
        // and results below look up.
        _elements(root, "parcours").forEach(element -> raid.addParcours(_readParcours(raid, element)));
        for (final Element element : _elements(root, "penalite")) {
            // The equipe is found by dossard and the etape by its index within the parcours named
            // by the element.
            raid.getPenaliteVector().add(new Penalite(raid.getEquipeFromDossard(element.getAttribute("dossard")),
                    _etape(_parcours(raid, element), element), _int(element, "minutes"),
                    element.getAttribute("reason")));
        }
        // LinkedHashSet keeps first-seen order and drops repeats. For example, unassigned results
        // for puces "7", "9", "7" give the message "7, 9".
        final Set<String> unassigned = new LinkedHashSet<>();
        for (final Element element : _elements(root, "result")) {
            final String puceId = element.getAttribute("puce");
            final Equipe equipe = raid.getEquipeFromPuceId(puceId);
            if (equipe == null) {
                unassigned.add(puceId);
                continue;
            }
            final PuceElectronique puce = new PuceElectronique(puceId, _time(element.getAttribute("start")),
                    _time(element.getAttribute("finish")));
            // The text holds whitespace-separated "code@time" tokens; "31@t" adds code 31 at the
            // time parsed from t. Empty text splits into one empty token, which the isEmpty check
            // skips.
            for (final String punch : element.getTextContent().trim().split("\\s+")) {
                if (!punch.isEmpty()) {
                    final String[] parts = punch.split("@");
                    puce.addPunch(Integer.parseInt(parts[0]), _time(parts[1]));
                }
            }
            final Parcours parcours = _parcours(raid, element);
            raid.getPuceResultVector().add(new PuceResult(raid, puce, equipe, parcours, _etape(parcours, element)));
        }
        if (!unassigned.isEmpty()) {
            // Thrown only after every assigned result is added, so the raid keeps all the data
            // read so far.
            throw new UnassignedPuceException(String.join(", ", unassigned));
        }
    }

    private static Parcours _readParcours(final Raid raid, final Element parcoursElement) {
        final Parcours parcours = new Parcours(parcoursElement.getAttribute("name"));
        for (final Element etapeElement : _elements(parcoursElement, "etape")) {
            final Etape etape = new Etape(etapeElement.getAttribute("name"));
            for (final Element epreuveElement : _elements(etapeElement, "epreuve")) {
                final Epreuve epreuve = new Epreuve(epreuveElement.getAttribute("name"));
                epreuve.setToBeDoneAfterFinish(_bool(epreuveElement, "afterFinish"));
                if (_bool(epreuveElement, "neutralized")) {
                    epreuve.neutralize();
                }
                _elements(epreuveElement, "balise").forEach(balise -> epreuve.getBaliseVector()
                        .add(new Balise(_int(balise, "code"), _int(balise, "points"), _int(balise, "penalty"))));
                etape.getEpreuveVector().add(epreuve);
            }
            parcours.getEtapeVector().add(etape);
        }
        // the file holds every variante, the default one too
        parcours.getVarianteVector().clear();
        // Variantes refer to etapes and epreuves by index into the structures built above, so the
        // etapes must be complete first.
        for (final Element varianteElement : _elements(parcoursElement, "variante")) {
            final Variante variante = new Variante(varianteElement.getAttribute("name"), parcours);
            parcours.getVarianteVector().add(variante);
            for (final Element element : _elements(varianteElement, "epreuves")) {
                final Etape etape = _etape(parcours, element);
                final EpreuveVector epreuves = new EpreuveVector();
                // The indices are zero-based positions in the etape's epreuve vector; "0 2"
                // selects the first and third epreuves.
                for (final String index : element.getTextContent().trim().split("\\s+")) {
                    if (!index.isEmpty()) {
                        epreuves.add(etape.getEpreuveVector().get(Integer.parseInt(index)));
                    }
                }
                variante.setEpreuvesOfEtape(etape, epreuves);
            }
            for (final Element element : _elements(varianteElement, "equipe")) {
                // Each equipe shares the raid's puce result vector, so results added later in
                // readRaidFile are visible through it.
                final Equipe equipe = new Equipe(raid.getPuceResultVector());
                equipe.setDossard(element.getAttribute("dossard"));
                equipe.setName(element.getAttribute("name"));
                equipe.setPhone(element.getAttribute("phone"));
                equipe.setLicensed(_bool(element, "licensed"));
                equipe.setNotClassified(_bool(element, "notClassified"));
                equipe.setAbsent(_bool(element, "absent"));
                equipe.setCategorie(raid.getCategorieVector()
                        .getCategorieFromShortName(element.getAttribute("categorie")));
                _elements(element, "puce").forEach(puce -> equipe.addPuceId(puce.getAttribute("id")));
                _elements(element, "equipier").forEach(equipier -> equipe.getEquipierVector()
                        .add(new Equipier(equipier.getAttribute("name"))));
                variante.getEquipeVector().add(equipe);
            }
        }
        return parcours;
    }

    private static Parcours _parcours(final Raid raid, final Element element) {
        return raid.getParcoursVector().getParcoursFromName(element.getAttribute("parcours"));
    }

    private static Etape _etape(final Parcours parcours, final Element element) {
        // The "etape" attribute is a zero-based index into the parcours' etape vector.
        return parcours.getEtapeVector().get(_int(element, "etape"));
    }

    private static boolean _bool(final Element element, final String attribute) {
        // A missing attribute reads as "", which parses as false; only "true", in any case, gives
        // true.
        return Boolean.parseBoolean(element.getAttribute(attribute));
    }

    private static int _int(final Element element, final String attribute) {
        // A missing attribute reads as "", which makes parseInt throw NumberFormatException.
        return Integer.parseInt(element.getAttribute(attribute));
    }

    // null for an empty text (a puce without start or finish)
    private static Date _time(final String text) {
        return text.isEmpty() ? null : DateTimeUtils.parseTime(text);
    }

    // each tag of the file is used at one level only, so the descendants of that name are the children
    private static List<Element> _elements(final Element parent, final String tag) {
        final NodeList nodes = parent.getElementsByTagName(tag);
        // getElementsByTagName returns only elements, so the cast holds; toList gives an
        // unmodifiable list in document order.
        return IntStream.range(0, nodes.getLength()).mapToObj(i -> (Element) nodes.item(i)).toList();
    }
}
