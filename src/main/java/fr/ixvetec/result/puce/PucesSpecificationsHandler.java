package fr.ixvetec.result.puce;

import fr.ixvetec.L10n;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Variante;

/**
 * The SportIdent card types, known from the card number (public ranges), and how many punches each holds.
 */
public class PucesSpecificationsHandler {

    // first number, last number, punches held
    private static final long[][] RANGES = {{1, 499_999, 30}, {500_000, 999_999, 64}, {1_000_000, 1_999_999, 50},
            {2_000_000, 2_999_999, 30}, {4_000_000, 4_999_999, 20}, {7_000_000, 7_999_999, 128},
            {8_000_000, 8_999_999, 128}, {9_000_000, 9_999_999, 128}};
    private static final String[] NAMES = {"SI-Card 5", "SI-Card 6", "SI-Card 9", "SI-Card 8", "pCard", "SI-Card 10",
            "SIAC", "SI-Card 11"};

    /**
     * @return true, with the reason appended to errorMessage, when the number is not a card number or an etape of
     * the variante has more balises than the card holds
     */
    public boolean isPuceIncompatibleWithParcours(final String puceId, final Variante variante,
                                                  final StringBuilder errorMessage) {
        final int type = _cardType(puceId);
        if (type < 0) {
            errorMessage.append(L10n.getString("puces_specifications.not_a_card"));
            return true;
        }
        for (final Etape etape : variante.getParcours().getEtapeVector()) {
            int balises = 0;
            for (final Epreuve epreuve : variante.getEpreuvesOfEtape(etape)) {
                balises += epreuve.getBaliseVector().size();
            }
            if (balises > RANGES[type][2]) {
                errorMessage.append(L10n.getString("puces_specifications.too_small", NAMES[type], RANGES[type][2],
                        etape.getName(), balises));
                return true;
            }
        }
        return false;
    }

    private static int _cardType(final String puceId) {
        if (puceId == null || !puceId.matches("\\d{1,9}")) {
            return -1;
        }
        final long number = Long.parseLong(puceId);
        for (int i = 0; i < RANGES.length; i++) {
            if (number >= RANGES[i][0] && number <= RANGES[i][1]) {
                return i;
            }
        }
        return -1;
    }
}
