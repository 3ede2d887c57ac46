/*
 * Empty final class with no fields, methods or behaviour.
 */
package caldezo.barotool.barotool;

public final class Placeholder {
}
