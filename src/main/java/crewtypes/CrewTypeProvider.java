/*
 * A lazy singleton with one mutable selection. It stays null until a screen sets it and keeps the
 * last value until it is set again.
 */
package crewtypes;

import ru.taximaster.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * The crew type (tariff) chosen for the order (null: none).
 */
public class CrewTypeProvider {
    private static volatile CrewTypeProvider instance;

    private CrewType selectedCrewType;

    /**
     * Double-checked locking on the volatile instance.
     */
    public static CrewTypeProvider getInstance() {
        if (instance == null) {
            synchronized (CrewTypeProvider.class) {
                if (instance == null) {
                    instance = new CrewTypeProvider();
                }
            }
        }
        return instance;
    }

    public CrewType getSelectedCrewType() {
        return selectedCrewType;
    }

    /**
     * Stores the reference as given, so later changes to that CrewType object show through
     * getSelectedCrewType.
     */
    public void setSelectedCrewType(CrewType crewType) {
        selectedCrewType = crewType;
    }
}
