/*
 * Checked exception carrying the filenames whose publishing failed; the list is stored as passed
 * and handed back by getFilenames.
 */
package fr.ixvetec.desktop.result_panel;

import java.util.List;

final class PublishingResultException extends Exception {

    private final List<String> _failureFilenames;

    PublishingResultException(final List<String> failureFilenames) {
        _failureFilenames = failureFilenames;
    }

    List<String> getFilenames() {
        return _failureFilenames;
    }
}
