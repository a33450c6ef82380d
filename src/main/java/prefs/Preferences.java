/*
 * Declares an empty Preferences interface with no members to implement.
 */
package prefs;

public interface Preferences {
}
