package monitor;

/**
 * Declares no methods; it serves only as a type that ScreenDependencies holds.
 */
public interface Monitor {
}
