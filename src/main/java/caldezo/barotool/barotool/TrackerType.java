/*
 * Keys for AnalyticsApplication's cache, each choosing which XML resource is loaded.
 */
package caldezo.barotool.barotool;

public enum TrackerType {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
