/*
 * Declares no methods; implementers gain only the type itself.
 */
package base;

public interface TopBarListener {
}
