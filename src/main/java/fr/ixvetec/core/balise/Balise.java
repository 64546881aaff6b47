package fr.ixvetec.core.balise;

/**
 * A control point: its code, the points won when punched and the penalty in minutes when missed (PM).
 */
public class Balise {

    private int _code;
    private int _points;
    private int _penalty;

    public Balise(final int code) {
        this(code, 0, 0);
    }

    public Balise(final int code, final int points, final int penalty) {
        _code = code;
        _points = points;
        _penalty = penalty;
    }

    public int getCode() {
        return _code;
    }

    public void setCode(final int code) {
        _code = code;
    }

    public int getPoints() {
        return _points;
    }

    public void setPoints(final int points) {
        _points = points;
    }

    public int getPenalty() {
        return _penalty;
    }

    public void setPenalty(final int penalty) {
        _penalty = penalty;
    }

    @Override
    public String toString() {
        return String.valueOf(_code);
    }
}
