/*
 * Memberless interface; any class may implement it with no extra code.
 */
package source;

public interface DataSource {
}
