package fr.ixvetec.desktop.raid_menu;

// A CSV line naming something the raid does not have.
public class InvalidCsvDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidCsvDataException(final String message) {
        super(message);
    }
}
