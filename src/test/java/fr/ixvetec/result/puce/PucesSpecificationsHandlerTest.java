/*
 * Checks that PucesSpecificationsHandler refuses a card whose number does not fit the variante's
 * etapes, here one etape E1 of 40 balises. A card number in the 2000000 range is refused with a
 * message naming E1, one in the 1000000 range is accepted, and a number in the 3000000 range and
 * the non-numeric "12a" are refused.
 */
package fr.ixvetec.result.puce;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;

import org.junit.jupiter.api.Test;

class PucesSpecificationsHandlerTest {

    @Test
    void refusesACardTooSmallForAnEtapeAndANonCardNumber() {
        final Parcours parcours = new Parcours("P");
        final Etape etape = new Etape("E1");
        final Epreuve epreuve = new Epreuve("A");
        // Codes 31 to 70: 40 balises in a single etape, more than 30 and fewer than 50.
        for (int code = 31; code < 31 + 40; code++) {
            epreuve.getBaliseVector().add(new Balise(code));
        }
        etape.getEpreuveVector().add(epreuve);
        parcours.getEtapeVector().add(etape);
        final Variante variante = parcours.getVarianteVector().get(0);
        final PucesSpecificationsHandler handler = new PucesSpecificationsHandler();

        final StringBuilder message = new StringBuilder();
        assertTrue(handler.isPuceIncompatibleWithParcours("2000123", variante, message)); // SI-Card 8: 30
        assertTrue(message.toString().contains("E1"), message.toString());
        assertFalse(handler.isPuceIncompatibleWithParcours("1000123", variante, new StringBuilder())); // SI-Card 9: 50
        // The message builder is not checked here; only the refusal counts.
        assertTrue(handler.isPuceIncompatibleWithParcours("3000123", variante, new StringBuilder()));
        assertTrue(handler.isPuceIncompatibleWithParcours("12a", variante, new StringBuilder()));
    }
}
