package fr.ixvetec.core.parcours;

import fr.ixvetec.core.epreuve.EpreuveVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.etape.Etape;

import java.util.HashMap;
import java.util.Map;

/**
 * A variant of a parcours: for each etape of its parcours, the epreuves its equipes run.
 */
public class Variante {

    private String _name;
    private final Parcours _parcours;
    private final EquipeVector _equipeVector = new EquipeVector();
    private final Map<Etape, EpreuveVector> _epreuvesByEtape = new HashMap<>();

    public Variante(final String name, final Parcours parcours) {
        _name = name;
        _parcours = parcours;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public Parcours getParcours() {
        return _parcours;
    }

    public EquipeVector getEquipeVector() {
        return _equipeVector;
    }

    /**
     * @return the epreuves of that etape run by this variante: its own choice when it has one, else all of them
     */
    public EpreuveVector getEpreuvesOfEtape(final Etape etape) {
        return _epreuvesByEtape.getOrDefault(etape, etape.getEpreuveVector());
    }

    public void setEpreuvesOfEtape(final Etape etape, final EpreuveVector epreuves) {
        _epreuvesByEtape.put(etape, epreuves);
    }

    public boolean hasOwnEpreuvesOfEtape(final Etape etape) {
        return _epreuvesByEtape.containsKey(etape);
    }

    public int getNumberOfEquipes() {
        return _equipeVector.size();
    }

    public void transferEquipe(final Equipe equipe) {
        _equipeVector.add(equipe);
    }

    @Override
    public String toString() {
        return _name;
    }
}
