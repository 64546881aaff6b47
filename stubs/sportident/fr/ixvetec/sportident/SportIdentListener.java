// Stand-in for the SportIdent driver (the device is not here): see SportIdentStation.
package fr.ixvetec.sportident;

import fr.ixvetec.result.puce.Punch;

import java.util.Date;
import java.util.List;

// Called on the station's own thread.
public interface SportIdentListener {

    void stationReady();

    // start and finish are null when the card holds no such punch
    void cardRead(String cardNumber, Date start, Date finish, List<Punch> punches);

    void error(String message);
}
