/*
 * Declares an empty interface, so implementers need provide no methods.
 */
package ui;

public interface Logger {
}
