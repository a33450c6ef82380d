/*
 * Declares an empty type with no methods for implementers to supply.
 */
package storage;

public interface DataStore {
}
