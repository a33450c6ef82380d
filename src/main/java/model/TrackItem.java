/*
 * Immutable: the text is fixed at construction and has no setter.
 */
package model;

/**
 * A route point of an order; its text is what the route list row shows.
 */
public class TrackItem {
    private final String text;

    public TrackItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
