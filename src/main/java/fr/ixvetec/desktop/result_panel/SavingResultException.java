/*
 * Checked exception that carries the list of files that could not be saved. The list is kept and
 * returned as given, with no message attached.
 */
package fr.ixvetec.desktop.result_panel;

import java.util.List;

final class SavingResultException
        extends Exception
{
    private final List<String> _failureFilenames;

    public SavingResultException(List<String> failureFilenames)
    {
        _failureFilenames = failureFilenames;
    }

    List<String> getFilenames()
    {
        return _failureFilenames;
    }
}
