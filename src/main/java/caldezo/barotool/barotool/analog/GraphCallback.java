/*
 * Lets GraphFragment's host activity hear of range changes, range updates and graph selection.
 */
package caldezo.barotool.barotool.analog;

public interface GraphCallback
{
    public void onRangeChanged(Double left, Double right);
    public void onRangeUpdated(Double left, Double right);
    public void onGraphSelected(String parent);
}
