/*
 * Callback the host activity must implement to receive page-visibility notices.
 */
package caldezo.barotool.barotool.analog;

public interface FragmentInteractionListener {
    void onFragmentInteraction(String uri);
}
