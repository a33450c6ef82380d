/*
 * Declares an empty interface, so implementers need provide no methods.
 */
package usecase;

public interface UseCase {
}
