/*
 * Declares no methods, so implementing it imposes no contract.
 */
package schedulers;

public interface SchedulerProvider {
}
