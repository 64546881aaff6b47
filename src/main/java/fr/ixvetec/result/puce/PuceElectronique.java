package fr.ixvetec.result.puce;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a card holds once read: its id, start and finish times (null when not punched) and its punches in order.
 */
public class PuceElectronique {

    private final String _id;
    private Date _startTime;
    private Date _finishTime;
    private final List<Punch> _punches = new ArrayList<>();

    public PuceElectronique(final String id, final Date startTime, final Date finishTime) {
        _id = id;
        _startTime = startTime;
        _finishTime = finishTime;
    }

    public String getId() {
        return _id;
    }

    public Date getStartTime() {
        return _startTime;
    }

    public void setStartTime(final Date startTime) {
        _startTime = startTime;
    }

    public Date getFinishTime() {
        return _finishTime;
    }

    public void setFinishTime(final Date finishTime) {
        _finishTime = finishTime;
    }

    public List<Punch> getPunches() {
        return _punches;
    }

    public void addPunch(final int code, final Date time) {
        _punches.add(new Punch(code, time));
    }
}
