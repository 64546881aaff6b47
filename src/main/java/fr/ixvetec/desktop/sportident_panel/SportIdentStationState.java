/*
 * Lists the states of a SportIdent station; each one displays its localized name under
 * sportident_station_state plus its lowercase constant name.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;

public enum SportIdentStationState {
    STOPPED, WAITING_FOR_INITIALIZATION, READY, ERROR;

    @Override
    public String toString() {
        return L10n.getString("sportident_station_state." + name().toLowerCase());
    }
}
