package fr.ixvetec.result.puce;

import java.util.Date;

/**
 * One punch of a card: the balise code and the time of day.
 */
public class Punch {

    private final int _code;
    private final Date _time;

    public Punch(final int code, final Date time) {
        _code = code;
        _time = time;
    }

    public int getCode() {
        return _code;
    }

    public Date getTime() {
        return _time;
    }
}
