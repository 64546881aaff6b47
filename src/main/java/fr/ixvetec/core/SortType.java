/*
 * Sort choices whose toString fetches a localized label from L10n when called; a missing key shows
 * as !key!.
 */
package fr.ixvetec.core;

import fr.ixvetec.L10n;

public enum SortType {
    BY_DOSSARD("sort_type.dossard"),
    BY_NAME("sort_type.name"),
    BY_CATEGORIE("sort_type.categorie");

    private final String _key;

    SortType(final String key) {
        _key = key;
    }

    @Override
    public String toString() {
        return L10n.getString(_key);
    }
}
