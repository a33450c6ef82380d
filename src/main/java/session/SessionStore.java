/*
 * An empty interface: implementers need to provide nothing at all.
 */
package session;

public interface SessionStore {
}
