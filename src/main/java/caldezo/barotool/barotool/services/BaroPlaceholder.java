/*
 * Declares an empty package-private class with no members.
 */
package caldezo.barotool.barotool.services;

class BaroPlaceholder {
}
