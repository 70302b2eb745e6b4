/*
 * Two-sided location flag; getOppositeLocation swaps SOURCE and TARGET.
 */
package app.utils.meta;

public enum Location {
    SOURCE, TARGET;

    public Location getOppositeLocation() {
        return this.equals(Location.TARGET) ? Location.SOURCE : Location.TARGET;
    }
}
