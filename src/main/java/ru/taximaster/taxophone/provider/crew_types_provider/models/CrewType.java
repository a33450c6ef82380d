/*
 * Identifies a crew type by an int id, which is 0 unless set.
 */
package ru.taximaster.taxophone.provider.crew_types_provider.models;

public class CrewType {
    private int id;

    public int getId() {
        return id;
    }
}
