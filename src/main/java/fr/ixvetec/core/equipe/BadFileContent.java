package fr.ixvetec.core.equipe;

/**
 * An equipe file holds a line that cannot be imported; the message names it.
 */
public class BadFileContent extends Exception {

    private static final long serialVersionUID = 1L;

    public BadFileContent(final String message) {
        super(message);
    }
}
