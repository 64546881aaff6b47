package fr.ixvetec.core.equipe;

import fr.ixvetec.core.ItemVector;

public class EquipeVector extends ItemVector<Equipe> {

    public boolean existsAnotherEquipeWithSameDossard(final String dossard, final Equipe equipe) {
        for (final Equipe other : this) {
            if (other != equipe && other.getDossard().equals(dossard)) {
                return true;
            }
        }
        return false;
    }

    public void removeEquipe(final Equipe equipe) {
        remove(equipe);
    }

    /**
     * Numbers the equipes in list order from firstNumber, zero-padded to the digit count of the highest number the
     * raid may reach (firstNumber + totalEquipesOfRaid - 1).
     */
    public void renumberEquipeDossards(final String prefix, final int firstNumber, final String suffix,
                                       final int totalEquipesOfRaid) {
        final int digits = String.valueOf(firstNumber + totalEquipesOfRaid - 1).length();
        int number = firstNumber;
        for (final Equipe equipe : this) {
            equipe.setDossard(prefix + String.format("%0" + digits + "d", number) + suffix);
            number++;
        }
    }
}
