/*
 * A lazy singleton with one mutable crew id. Nothing here clears it, so it keeps the last value
 * set until setCurrentCrewId(null).
 */
package crews;

/**
 * The crew serving the current order (null: none).
 */
public class CrewProvider {
    private static volatile CrewProvider instance;

    private String currentCrewId;

    /**
     * Double-checked locking on the volatile instance.
     */
    public static CrewProvider getInstance() {
        if (instance == null) {
            synchronized (CrewProvider.class) {
                if (instance == null) {
                    instance = new CrewProvider();
                }
            }
        }
        return instance;
    }

    public String getCurrentCrewId() {
        return currentCrewId;
    }

    public void setCurrentCrewId(String crewId) {
        currentCrewId = crewId;
    }
}
