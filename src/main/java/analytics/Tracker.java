/*
 * Declares no methods; it serves only as a type that ScreenDependencies holds.
 */
package analytics;

public interface Tracker {
}
