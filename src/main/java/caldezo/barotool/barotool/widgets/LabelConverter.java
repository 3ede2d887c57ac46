/*
 * Declares no methods; the rim view stores one as its label converter.
 */
package caldezo.barotool.barotool.widgets;

public interface LabelConverter {

}
