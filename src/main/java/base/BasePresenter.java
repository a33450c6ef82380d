/*
 * Generic over the view type V; it declares no methods itself.
 */
package base;

public interface BasePresenter<V> {
}
