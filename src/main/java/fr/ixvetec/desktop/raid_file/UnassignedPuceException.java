package fr.ixvetec.desktop.raid_file;

// the message lists the puce ids whose results no equipe owns
public class UnassignedPuceException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnassignedPuceException(final String puceIds) {
        super(puceIds);
    }
}
