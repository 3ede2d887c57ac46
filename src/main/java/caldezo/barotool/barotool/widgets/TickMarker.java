/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package caldezo.barotool.barotool.widgets;

public interface TickMarker {

}
