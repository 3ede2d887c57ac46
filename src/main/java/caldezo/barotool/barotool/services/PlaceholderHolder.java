/*
 * Package-private class whose only member is an empty no-argument constructor.
 */
package caldezo.barotool.barotool.services;

class PlaceholderHolder {

    PlaceholderHolder() {
        super();

    }
}
