/*
 * Holds a zone's color and its start and end values; the rim view maps these values to arc angles.
 */
package caldezo.barotool.barotool.widgets;

public class ZoneBand {

    private int color;
    private double start;
    private double end;

    public int getColor() {
        return color;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }
}
