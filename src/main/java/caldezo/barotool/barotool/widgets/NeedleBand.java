/*
 * Holds a color and a start and end value, exposed only through getters.
 */
package caldezo.barotool.barotool.widgets;

public class NeedleBand {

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
