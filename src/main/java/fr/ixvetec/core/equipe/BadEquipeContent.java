package fr.ixvetec.core.equipe;

/**
 * The puces given for the imported equipes are missing or already owned; the message names the line.
 */
public class BadEquipeContent extends Exception {

    private static final long serialVersionUID = 1L;

    public BadEquipeContent(final String message) {
        super(message);
    }
}
