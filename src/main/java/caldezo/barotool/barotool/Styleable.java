package caldezo.barotool.barotool;

/**
 * Attribute array the gauge views pass to obtainStyledAttributes. They read no attribute back, so
 * it is empty.
 */
public class Styleable {

    public static final int[] AnalogView = {};
}
